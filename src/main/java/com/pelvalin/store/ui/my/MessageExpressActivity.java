/*
 * Shows the logged-in member's express messages in pages of ten. When a row is tapped, it fetches
 * that row's order detail and opens ExpressActivity with the detail's express number and address.
 * initData requests page 1 through getList, and the reply goes to lis, which builds the shared
 * list and adapter or shows the no-data view. Pull-up load-more raises page and requests that page
 * through morelist, which appends to the same list. The fields list, adapter, page and hasmoredata
 * are shared by both listeners and the load-more runnable.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.Message;
import com.pelvalin.store.model.OrderDetail;
import com.pelvalin.store.net.MessageNet;
import com.pelvalin.store.net.OrderDetailNet;
import com.pelvalin.store.ui.my.Adapter.MessageExpressAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MessageExpressActivity extends BaseActivity {

    private ListView listView;
    ImageView backImageView;

    /**
     * Null until the first non-empty page arrives. After that it is the same ArrayList the adapter
     * shows, so items appended to it reach the screen.
     */
    ArrayList<Message> list;
    MessageExpressAdapter adapter;
    MessageNet net;
    private RefreshLayout mRefreshLayout;
    /**
     * Last page asked for by load-more. getList always requests page 1 and leaves this value as it
     * is.
     */
    int page = 1;
    /**
     * Set from the hasmore flag by each non-empty first page and by every load-more reply. When
     * false, load-more only shows a toast and requests nothing.
     */
    boolean hasmoredata = true;
    /**
     * Order id of the last tapped row, passed to OrderDetailNet.
     */
    String orderid = "";
    int userid;
    LinearLayout nodataTextView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_message_express);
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
        userid = member.getMemberid();

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        hasmoredata = true;
        // The first page is requested before the refresh listeners below are attached; its reply
        // is handled by lis.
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
                        // page is raised before the request, so the first load-more asks for page
                        // 2, and lowered again if the request fails.
                        if (hasmoredata) {
                            page++;
                            getmoreList();
                            // finishLoadMore runs right after the request is sent, so the loading
                            // indicator closes without waiting for the reply.
                            mRefreshLayout.finishLoadMore();

                        } else {
                            Toast.makeText(MessageExpressActivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, because list is the ArrayList the adapter shows.
                // The row's order id is then used to fetch the order detail.
                orderid = list.get(position).getOrder_id();
                OrderDetailNet orderDetailNet = new OrderDetailNet();
                orderDetailNet.GetOrderDetail(orderid);
                orderDetailNet.onSetOrderDetailListener(new orderlis());
            }
        });
    }

    /**
     * Always asks for page 1 with 10 items and routes the reply to lis, which replaces list rather
     * than appending to it.
     */
    private void getList() {
        net = new MessageNet();
        net.GetExpressMessageList(userid, 1, 10);
        net.onSetMessageListener(new lis());
    }

    /**
     * Asks for the current page, which the caller has already raised, and routes the reply to
     * morelist.
     */
    private void getmoreList() {
        net = new MessageNet();
        net.GetExpressMessageList(userid, page, 10);
        net.onSetMessageListener(new morelist());
    }

    /**
     * Turns an order-detail reply into navigation: a non-null detail opens ExpressActivity with
     * the extras number and address, and either failure is logged and shown as a toast.
     */
    class orderlis implements OrderDetailNet.onGetOrderDetailListener {

        @Override
        public void onSystemFail(int errorCode, String msg) {
            Log.i("////////", msg);
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetOrderDetailSuccess(OrderDetail orderDetail) {
            // A null detail is ignored with no toast.
            if (orderDetail != null) {
                Intent intent = new Intent(MessageExpressActivity.this, ExpressActivity.class);
                intent.putExtra("number", orderDetail.getExpress_number());
                intent.putExtra("address", orderDetail.getAddress());
                startActivity(intent);
            }

        }

        @Override
        public void onGetOrderDetailFail(int errorCode, String msg) {
            Log.i("////////", msg);
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles load-more pages. New items are appended to list, which is the same ArrayList the
     * adapter holds, so notifyDataSetChanged is enough to show them; before any first page there is
     * no list, and the page goes to lis. onSystemFail shows nothing here.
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
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetUpgradeListSuccess(ArrayList<Message> messages, boolean hasmore) {

        }

        @Override
        public void onGetUpgradeListFail(int errorCode, String msg) {
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetRebateListSuccess(ArrayList<Message> messages, boolean hasmore) {

        }

        @Override
        public void onGetRebateListFail(int errorCode, String msg) {
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetExpressListSuccess(ArrayList<Message> messages, boolean hasmore) {
            // The flag is stored before the null check, so it is kept even when the page is handed
            // on to lis.
            hasmoredata = hasmore;
            if (list == null) {
                new lis().onGetExpressListSuccess(messages, hasmore);
                return;
            }
            // Example: list holds 10 rows and page 2 returns 10 more, so list grows to 20 and
            // notifyDataSetChanged redraws the view. An empty page changes only the flag.
            if (messages.size() > 0) {
                for (Message message : messages) {
                    list.add(message);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetExpressListFail(int errorCode, String msg) {
            // Undoes the raise made before sending, so the next load-more asks for the same page
            // again.
            page--;
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles first-page replies, and also pages that morelist forwards when no list exists yet.
     * Only the express-list success and the failure callbacks act; the other success callbacks are
     * empty.
     */
    class lis implements MessageNet.onMessageListener {

        @Override
        public void onSystemFail(int errorCode, String msg) {
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onGetMessageTypeSuccess(ArrayList<Message> messageTypes) {

        }

        @Override
        public void onGetMessageTypeFail(int errorCode, String msg) {
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetUpgradeListSuccess(ArrayList<Message> messages, boolean hasmore) {

        }

        @Override
        public void onGetUpgradeListFail(int errorCode, String msg) {
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetRebateListSuccess(ArrayList<Message> messages, boolean hasmore) {

        }

        @Override
        public void onGetRebateListFail(int errorCode, String msg) {
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetExpressListSuccess(ArrayList<Message> messages, boolean hasmore) {
            if (messages.size() > 0) {
                // The received ArrayList becomes list, and a new adapter is built on it, replacing
                // any earlier adapter.
                list = messages;
                listView.setVisibility(View.VISIBLE);
               nodataTextView.setVisibility(View.GONE);
                hasmoredata = hasmore;
                adapter = new MessageExpressAdapter(MessageExpressActivity.this, list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetExpressListFail(int errorCode, String msg) {
            Toast.makeText(MessageExpressActivity.this, msg, Toast.LENGTH_SHORT).show();

        }
    }
}
