/*
 * Shows the signed-in member's orders for the status string "wait_pay", ten per page, in a list
 * that loads more pages on pull-up. onCreateView finds the views and calls initData, which reads
 * the member id, asks for page 1 through getList and attaches the load-more and item-click
 * listeners; onResume runs initData again. lis takes first-page replies and either installs a new
 * list and adapter or shows the no-data view, while morelist appends later pages to that list.
 * Both listeners and the scroll callback share page, hasmoredata, list and adapter.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.MyOrderListIntem;
import com.pelvalin.store.net.MyOrderListNet;
import com.pelvalin.store.ui.my.Adapter.MyOrderListAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class OrderFragment2 extends Fragment {
    private RefreshLayout mRefreshLayout;
    View view;
    private ListView listView;
    /**
     * Rows behind the adapter and indexed by item clicks; null until a non-empty first page
     * arrives, then replaced by each later non-empty first page.
     */
    ArrayList<MyOrderListIntem> list;
    MyOrderListAdapter adapter;
    LinearLayout nodataTextView;
    MyOrderListNet net;
    int userid;
    /**
     * Last page asked for: 1 after getList, raised by each load-more and lowered again by its
     * failure.
     */
    int page=1;
    /**
     * Decides in the load-more callback whether another page is asked for.
     */
    boolean  hasmoredata=true;
    /**
     * Passed as the status argument of every request, for first and later pages alike.
     */
    String status ="wait_pay";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_myorder, container, false);
        nodataTextView=(LinearLayout) view.findViewById(R.id.txt_nodata);
        listView = (ListView) view.findViewById(R.id.listview);

        // Runs only after view and listView are found, because initData looks up the refresh
        // layout in view and attaches its click listener to listView.
        initData();

        return view;

    }

    public void initData() {
        Member member=new Member();
        MemberDAO memberDAO=new MemberDAO(getActivity());
        member=memberDAO.getLoginMember();
        userid=member.getMemberid();
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Reset so a fresh load can page again after an earlier list ran out.
        hasmoredata=true;
        getList();

        // Only pull-up loading is active; with pull-down off, the refresh listener below stays
        // idle unless refresh is enabled elsewhere.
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
                }, 1000);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to load or tell once the fragment has left its activity.
                        if (getActivity() == null) return;
                        if (hasmoredata){
                            // Raised before the request and lowered again if it fails, so the
                            // next pull asks for the same page. After page 1, the first load-more
                            // asks for page 2 of size 10.
                            page++;
                            getmoreList();
                            // The footer closes right after the request is sent, without waiting
                            // for the reply.
                            mRefreshLayout.finishLoadMore();

                        }
                        else{
                            // The last reply said no more data, so nothing is requested and page
                            // stays unchanged.
                            Toast.makeText(getActivity(),"数据全部加载完毕",Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();

                        }

                    }
                }, 1000);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent1 = new Intent(getActivity(), OrderDetailActivity.class);

                // The list field is the object the adapter was built on, so position also reaches
                // rows appended by morelist.
                intent1.putExtra("orderid", list.get(position).getOrder_id());
                startActivity(intent1);


            }
        });


    }
    /**
     * First-page request; the reply goes to lis, which replaces the shown rows.
     */
    private void getList() {
        // reloading starts from the first page again
        page=1;
        net= new MyOrderListNet();
        net.GetOrderList(userid,status,1,10);
        net.onSetOrderListListener(new lis());

    }
    /**
     * Requests whatever page holds, so the caller raises it first; the reply goes to morelist,
     * which appends.
     */
    private void getmoreList() {
        net= new MyOrderListNet();
        net.GetOrderList(userid,status,page,10);
        net.onSetOrderListListener(new morelist());

    }
    /**
     * Because onCreateView also calls initData, the first display sends two first-page requests;
     * every later resume reloads page 1 and attaches the listeners again.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
    /**
     * Appends a load-more page to the list and adapter set by a non-empty lis result. Until there
     * is one, both are null and the page is handed to lis as the first.
     */
    class  morelist implements MyOrderListNet.onGetOrderListListener{

        @Override
        public void onSystemFail(int nType, String str) {
            // Done before the activity check, so the counter rolls back even if the fragment is
            // detached.
            page--;
            if (getActivity() == null) return;
            Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetOrderListSuccess(ArrayList<MyOrderListIntem> list, boolean hasmoredata) {

            // Set before the null check, so an empty page or one handed to lis still updates the
            // flag.
            OrderFragment2.this.hasmoredata=hasmoredata;
            if (OrderFragment2.this.list == null) {
                new lis().onGetOrderListSuccess(list, hasmoredata);
                return;
            }
            // Nothing is appended for an empty page; only the flag above changes.
            if (list.size() > 0){
                for (MyOrderListIntem intem : list) {
                    OrderFragment2.this.list.add(intem);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetOrderListFail(int nType, String str) {
            page--;
            if (getActivity() == null) return;
            Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Handles first-page replies: a non-empty page replaces the shown list and gets a fresh
     * adapter, dropping appended rows; an empty page shows the no-data view and leaves list,
     * adapter and flag as they were.
     */
    class  lis implements MyOrderListNet.onGetOrderListListener{

        @Override
        public void onSystemFail(int nType, String str) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetOrderListSuccess(ArrayList<MyOrderListIntem> list, boolean hasmoredata) {
            // A reply that comes after the fragment has left its activity is dropped, here and in
            // the other callbacks.
            if (getActivity() == null) return;
            if (list.size() > 0){
                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                OrderFragment2.this.hasmoredata=hasmoredata;
                OrderFragment2.this.list = list;
                adapter = new MyOrderListAdapter(getActivity(), OrderFragment2.this.list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else{
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetOrderListFail(int nType, String str) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
        }
    }
}
