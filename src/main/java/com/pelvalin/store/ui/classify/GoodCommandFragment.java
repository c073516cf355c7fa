/*
 * Shows a paged list of comments for one goods item, whose id comes from the fragment arguments
 * under goods_id. initData resets paging and loads the first page through CommandListener, which
 * replaces the list and adapter or shows the empty view. Pulling up to load more bumps page and
 * fetches the next page through MoreCommandListener, which appends to the same list. The page
 * counter, hasmoredata and the backing list are shared by these paths, so initData resets the
 * counters each time a header tab restarts the list.
 */
package com.pelvalin.store.ui.classify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Command;
import com.pelvalin.store.net.CommandNet;
import com.pelvalin.store.ui.classify.adapter.GoodCommandFragmentAdapter;
import com.pelvalin.store.widget.CircleLoading;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class GoodCommandFragment extends Fragment implements View.OnClickListener {
    View view;
    ListView listView;
    TextView text1, text2;
    GoodCommandFragmentAdapter adapter;
    /**
     * Filled from the arguments in onCreateView and sent with every request.
     */
    int goods_id = 0;
    CommandNet commandnet;
    CircleLoading loading;
    LinearLayout nodataTextview;
    //控制刷新和加载更多
    private RefreshLayout mRefreshLayout;
    //分页
    int page = 1;
    /**
     * Sent as the page size with both first-page and load-more requests.
     */
    int pagesize = 5;
    /**
     * Backing list for the adapter; CommandListener replaces it with the first page, and
     * MoreCommandListener appends later pages to it.
     */
    ArrayList<Command> list = new ArrayList<Command>();
    /**
     * Taken from the server's reply; while false, load-more shows a toast instead of requesting.
     */
    boolean hasmoredata = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_goodcommand, container, false);
        Bundle bundle = getArguments();
        // getArguments() must be non-null here; GoodDetailActivity supplies a Bundle holding
        // goods_id.
        goods_id = bundle.getInt("goods_id");

        loading = CircleLoading.getInstance(getActivity());

        initUI();
        initData();

        return view;

    }

    private void initUI() {
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);
        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        listView = (ListView) view.findViewById(R.id.listview);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        nodataTextview = (LinearLayout) view.findViewById(R.id.txt_nodata);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);


    }

    private void initData() {

        //页数在fragment中初始化  每次调用本方法都要重新设置为1 不然调用更多列表后会把页数加一。
        page = 1;
        hasmoredata = true;
        getList();
        // Pull-down refresh is off, so the refresh listener below is not triggered by a pull-down
        // while this setting holds.
        mRefreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        mRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //获取数据 新增数据
                mRefreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getList always requests page 1 and does not touch the page counter.
                        getList();
                    }
                }, 1000);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //获取数据 刷新列表
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //是否有更多数据


                        if (hasmoredata) {
                            page++;
                            getmoreList();
                            // The indicator closes right after the request is sent, not when the
                            // reply arrives; the 1000 ms post delay is the only visible wait.
                            mRefreshLayout.finishLoadMore();
                        } else {
                            Toast.makeText(getActivity(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }

                    }
                }, 1000);

            }

        });


    }

    /**
     * A fresh CommandNet is made per request, so each reply goes to the listener attached to that
     * instance.
     */
    private void getList() {
        commandnet = new CommandNet();
        commandnet.GetCommandList(goods_id, 1, pagesize);
        commandnet.onSetCommandListener(new CommandListener());
    }

    //加载更多
    private void getmoreList() {
        commandnet = new CommandNet();
        commandnet.GetCommandList(goods_id, page, pagesize);
        commandnet.onSetCommandListener(new MoreCommandListener());

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text1:
                text1.setTextColor(getResources().getColor(R.color.pink));
                text2.setTextColor(getResources().getColor(R.color.text_black));
                // Either tab recolours both labels and restarts paging through initData, with page
                // back at 1 and hasmoredata true.
                initData();
                break;
            case R.id.text2:
                text1.setTextColor(getResources().getColor(R.color.text_black));
                text2.setTextColor(getResources().getColor(R.color.pink));
                initData();
                break;
        }

    }

    //加载更多
    class MoreCommandListener implements CommandNet.onGetCommandListener {

        @Override
        public void onSystemFail(int errorcode, String errormsg) {
            loading.dismiss();
        }

        @Override
        public void onGetCommandListSuccess(ArrayList<Command> list, boolean hasmoredata) {
            loading.dismiss();
            // hasmoredata is updated even when the page is empty, so an empty page reporting false
            // stops further requests.
            GoodCommandFragment.this.hasmoredata = hasmoredata;

            if (list.size() > 0) {

                for (Command good : list) {
                    // Appends to the list instance that CommandListener handed to the adapter,
                    // then notifies the adapter so the new rows appear.
                    GoodCommandFragment.this.list.add(good);
                }
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onGetCommandListFail(int errorCode, String errorMessage) {
            loading.dismiss();


        }

        @Override
        public void onZanSuccess(int zannum, int zanstatus) {
        }

        @Override
        public void onZanFail(int errorCode, String errorString) {

        }
    }

    class CommandListener implements CommandNet.onGetCommandListener {

        @Override
        public void onSystemFail(int errorcode, String errormsg) {
            loading.dismiss();
        }

        @Override
        public void onGetCommandListSuccess(ArrayList<Command> list, boolean hasmoredata) {
            loading.dismiss();
            // Only a non-empty first page replaces the list and hasmoredata; an empty one shows
            // the no-data view and leaves both fields as they were.
            if (list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                nodataTextview.setVisibility(View.GONE);
                GoodCommandFragment.this.list = list;
                GoodCommandFragment.this.hasmoredata = hasmoredata;


                // A new adapter is bound on every first-page load, so pages appended before a tab
                // switch are dropped.
                adapter = new GoodCommandFragmentAdapter(getActivity(), list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                nodataTextview.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }


        }

        @Override
        public void onGetCommandListFail(int errorCode, String errorMessage) {
            loading.dismiss();
        }

        @Override
        public void onZanSuccess(int zannum, int zanstatus) {
        }

        @Override
        public void onZanFail(int errorCode, String errorString) {

        }
    }

}
