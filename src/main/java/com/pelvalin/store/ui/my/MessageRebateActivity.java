/*
 * Shows the logged-in member's rebate messages in pages of ten, with pull-up load-more, or a
 * no-data view when the first page is empty. initData requests page 1 through getList, and the
 * reply goes to lis, which turns it into the shared list and a MessageRebateAdapter. Each
 * load-more raises page and sends it through getmoreList, and the reply goes to morelist, which
 * appends to that same list. The fields list, adapter, page and hasmoredata are shared by both
 * listeners and the load-more runnable, and hasmoredata decides whether another page is requested.
 */
package com.pelvalin.store.ui.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.Message;
import com.pelvalin.store.net.MessageNet;
import com.pelvalin.store.ui.my.Adapter.MessageRebateAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MessageRebateActivity extends BaseActivity {

    private ListView listView;
    ImageView backImageView;

    /**
     * Null until a non-empty first page arrives. After that it is the ArrayList the adapter was
     * built on, so appends to it show after a notify.
     */
    ArrayList<Message> list;
    MessageRebateAdapter adapter;
    MessageNet net;
    private RefreshLayout mRefreshLayout;
    /**
     * Last page asked for by load-more. getList always requests page 1 and does not reset this
     * value.
     */
    int page = 1;
    /**
     * Taken from the hasmore flag of every load-more reply and of each non-empty first page. When
     * false, load-more shows a toast instead of sending a request.
     */
    boolean hasmoredata = true;
    int userid;
    LinearLayout nodataTextView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_message_rebate);
        nodataTextView = (LinearLayout) findViewById(R.id.txt_nodata);
        listView = (ListView) findViewById(R.id.listview);
        backImageView = (ImageView) findViewById(R.id.img_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        Member member = new Member();
        MemberDAO memberDAO = new MemberDAO(this);
        member = memberDAO.getLoginMember();
        // Needs a logged-in member, since getMemberid is called on the DAO result with no check.
        userid = member.getMemberid();

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        hasmoredata = true;
        // The first page is sent before the refresh layout's listeners are attached; its reply
        // goes to lis.
        getList();
        mRefreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        mRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //延迟1000毫秒
                mRefreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getList();
                    }
                }, 1000);
            }
        });
        //上拉加载更多
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is raised before sending, so the first load-more asks for page 2,
                        // and lowered again if the request fails.
                        if (hasmoredata) {
                            page++;
                            getmoreList();
                            // The indicator is closed as soon as the request is sent, not when its
                            // reply arrives.
                            mRefreshLayout.finishLoadMore();
                        } else {
                            Toast.makeText(MessageRebateActivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Always asks for page 1 with 10 items and sends the reply to lis, which replaces list rather
     * than appending to it.
     */
    private void getList() {
        net = new MessageNet();
        net.GetRebateMessageList(userid, 1, 10);
        net.onSetMessageListener(new lis());
    }

    /**
     * Uses the page value the load-more runnable has just raised and sends the reply to morelist.
     */
    private void getmoreList() {
        net = new MessageNet();
        net.GetRebateMessageList(userid, page, 10);
        net.onSetMessageListener(new morelist());
    }

    /**
     * Appends load-more results to list, the same ArrayList the adapter was built with, then
     * notifies it; before any first page there is no list, and the page goes to lis. onSystemFail
     * shows nothing here.
     */
    class morelist implements MessageNet.onMessageListener {

        @Override
        public void onSystemFail(int errorCode, String msg) {
            page--;
        }

        @Override
        public void onGetMessageTypeSuccess(ArrayList<Message> messageTypes) {

        }

        @Override
        public void onGetMessageTypeFail(int errorCode, String msg) {
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetUpgradeListSuccess(ArrayList<Message> messages, boolean hasmore) {

        }

        @Override
        public void onGetUpgradeListFail(int errorCode, String msg) {
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetRebateListSuccess(ArrayList<Message> messages, boolean hasmore) {
            // Stored before the null check, so the flag is kept even when the page is passed on to
            // lis.
            hasmoredata = hasmore;
            if (list == null) {
                new lis().onGetRebateListSuccess(messages, hasmore);
                return;
            }
            // Example: with 10 rows shown, a page of 10 more makes list 20 long, and the notify
            // redraws the view. An empty page only updates the flag.
            if (messages.size() > 0) {
                for (Message message : messages) {
                    list.add(message);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetRebateListFail(int errorCode, String msg) {
            // Reverses the raise done before sending; from page 2 this goes back to 1, so the next
            // load-more asks for page 2 again.
            page--;
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetExpressListSuccess(ArrayList<Message> messages, boolean hasmore) {

        }

        @Override
        public void onGetExpressListFail(int errorCode, String msg) {
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles first-page replies, and also pages forwarded by morelist while list is still null.
     * Only the rebate-list success and the failure callbacks act.
     */
    class lis implements MessageNet.onMessageListener {

        @Override
        public void onSystemFail(int errorCode, String msg) {
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onGetMessageTypeSuccess(ArrayList<Message> messageTypes) {

        }

        @Override
        public void onGetMessageTypeFail(int errorCode, String msg) {
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetUpgradeListSuccess(ArrayList<Message> messages, boolean hasmore) {

        }

        @Override
        public void onGetUpgradeListFail(int errorCode, String msg) {
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetRebateListSuccess(ArrayList<Message> messages, boolean hasmore) {
            if (messages.size() > 0) {
                // The received list becomes the shared list, and a fresh adapter is built on it,
                // replacing any previous one.
                list = messages;
                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                hasmoredata = hasmore;
                adapter = new MessageRebateAdapter(MessageRebateActivity.this, list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetRebateListFail(int errorCode, String msg) {
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetExpressListSuccess(ArrayList<Message> messages, boolean hasmore) {

        }

        @Override
        public void onGetExpressListFail(int errorCode, String msg) {
            Toast.makeText(MessageRebateActivity.this, msg, Toast.LENGTH_SHORT).show();

        }
    }
}
