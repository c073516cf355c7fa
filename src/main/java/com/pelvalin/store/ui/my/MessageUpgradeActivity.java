/*
 * Shows the logged-in member's upgrade messages in a list and loads further pages of ten when the
 * user pulls up. initData reads the member id from the local member store, requests page 1 through
 * a new MessageNet and turns pull-down refresh off and load-more on. The first-page listener lis
 * replaces the list and adapter, or shows the empty view when nothing comes back. Later pages go
 * to morelist, which appends to that same list. Both listeners share the list, adapter, page and
 * hasmoredata fields, and each request creates its own MessageNet and registers the listener right
 * after issuing the call.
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
import com.pelvalin.store.ui.my.Adapter.MessageUpgradeAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MessageUpgradeActivity extends BaseActivity {

    ImageView backImageView;
    private ListView listView;
    LinearLayout nodataTextView;
    ArrayList<Message> list;
    MessageUpgradeAdapter adapter;
    MessageNet net;
    int userid;
    /**
     * getList always asks for page 1 and leaves this counter alone. Only load-more advances it, so
     * the first load-more requests page 2; a failed load-more lowers it again.
     */
    int page=1;
    /**
     * Gate for load-more. It starts true so the first pull-up always sends a request; lis
     * overwrites it only when a non-empty first page arrives, while morelist overwrites it on
     * every later success.
     */
    boolean hasmoredata=true;

    private RefreshLayout mRefreshLayout;

    @Override
    public void initView() {
        setContentView(R.layout.activity_message_upgrade);
        nodataTextView= (LinearLayout) findViewById(R.id.txt_nodata);
        listView= (ListView) findViewById(R.id.listview);
        backImageView= (ImageView) findViewById(R.id.img_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        Member member=new Member();
        MemberDAO dao=new MemberDAO(MessageUpgradeActivity.this);
        member= dao.getLoginMember();
        // This id identifies whose messages both getList and getmoreList request.
        userid=member.getMemberid();
        mRefreshLayout=(RefreshLayout) findViewById(R.id.refreshLayout);
        hasmoredata=true;
        // The first page is requested before the refresh listeners exist; its response is handled
        // by lis, not by any gesture.
        getList();

        // Only the pull-up gesture is active, so the onRefresh listener below is not reached
        // through the pull-down gesture.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mRefreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                         getList();
                    }
                },1000);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // After a 1000 ms delay the next page is requested. finishLoadMore is called as
                // soon as the request is sent, not when the response arrives, so the footer
                // spinner stops before new rows appear.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // page is raised before the request so getmoreList asks for the next page:
                        // after the first page it becomes 2, then 3.
                        if (hasmoredata) {
                            page++;
                            getmoreList();
                            mRefreshLayout.finishLoadMore();
                        } else {
                            // With no more data, no request is made and only a toast is shown.
                            Toast.makeText(MessageUpgradeActivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);

            }
        });
    }
    /**
     * Always asks for page 1 with size 10 and never touches page; the response replaces whatever
     * is shown.
     */
    private void getList(){
        net=new MessageNet();
        net.GetUpgradeMessageList(userid,1,10);
        net.onSetMessageListener(new lis());
    }

    /**
     * Uses the current page value, which onLoadMore has already raised, with the same size of 10.
     */
    private void getmoreList(){
        net=new MessageNet();
        net.GetUpgradeMessageList(userid,page,10);
        net.onSetMessageListener(new morelist());
    }
    /**
     * Handles only the first page: failures show the server message as a toast, and only the
     * upgrade-list success callback changes the screen.
     */
    class lis implements MessageNet.onMessageListener{

        @Override
        public void onSystemFail(int errorCode, String message) {
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetMessageTypeFail(int errorCode, String message) {
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetMessageTypeSuccess(ArrayList<Message> list) {

        }

        @Override
        public void onGetUpgradeListSuccess(ArrayList<Message> list, boolean hasmoredata) {
            // A non-empty result replaces the list, binds a new adapter and stores the server's
            // more-data flag. An empty result only swaps to the empty view and leaves hasmoredata
            // as it was, so a later pull-up can still send a request.
            if(list.size()>0){
                MessageUpgradeActivity.this.list=list;
                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                MessageUpgradeActivity.this.hasmoredata=hasmoredata;
                adapter=new MessageUpgradeAdapter(MessageUpgradeActivity.this,MessageUpgradeActivity.this.list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else{
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetUpgradeListFail(int errorCode, String message) {
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetRebateListSuccess(ArrayList<Message> list, boolean hasmoredata) {

        }

        @Override
        public void onGetRebateListFail(int errorCode, String message) {
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetExpressListSuccess(ArrayList<Message> list, boolean hasMoreData) {

        }

        @Override
        public void onGetExpressListFail(int errorCode, String message) {
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Handles pages after the first, appending to the list and adapter lis set; before any first
     * page there are none, and the page goes to lis. A system failure shows nothing here.
     */
    class morelist implements MessageNet.onMessageListener{

        @Override
        public void onSystemFail(int errorCode, String message) {
            page--;

        }

        @Override
        public void onGetMessageTypeFail(int errorCode, String message) {
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetMessageTypeSuccess(ArrayList<Message> list) {

        }

        @Override
        public void onGetUpgradeListSuccess(ArrayList<Message> list, boolean hasmoredata) {
            // The flag is stored before any branch, so a later page that reports no more data
            // stops further requests even if it is empty.
            MessageUpgradeActivity.this.hasmoredata=hasmoredata;
            if(MessageUpgradeActivity.this.list==null){
                new lis().onGetUpgradeListSuccess(list,hasmoredata);
                return;
            }
            // Items are added to the very list the adapter was built on, so notifyDataSetChanged
            // is enough to show them. An empty page adds nothing and leaves the view alone.
            if(list.size()>0){
                for(Message message:list){
                    MessageUpgradeActivity.this.list.add(message);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetUpgradeListFail(int errorCode, String message) {
            // Undoing the increment makes the next pull-up retry the same page: if page 3 fails,
            // page drops back to 2 and the next load-more asks for 3 again.
            page--;
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetRebateListSuccess(ArrayList<Message> list, boolean hasmoredata) {

        }

        @Override
        public void onGetRebateListFail(int errorCode, String message) {
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetExpressListSuccess(ArrayList<Message> list, boolean hasMoreData) {

        }

        @Override
        public void onGetExpressListFail(int errorCode, String message) {
            Toast.makeText(MessageUpgradeActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
