/*
 * Shows the logged-in member's orders with status "wait_comment" in a list, ten rows per request.
 * initData reads the member id, loads the first page through lis and wires load-more to fetch
 * later pages through morelist, which appends to the same list and adapter. The page and
 * hasmoredata fields are shared between the load-more handler and both callbacks. onResume calls
 * initData again, so each return to the fragment resets paging and reloads from the first page.
 * Tapping a row opens OrderDetailActivity with that row's order id.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.os.Bundle;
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

public class OrderFragment5 extends Fragment {
    int userid;
    View view;
    MyOrderListNet net;
    LinearLayout nodataTextView;
    private ListView listView;
    MyOrderListAdapter adapter;
    private RefreshLayout mRefreshLayout;
    ArrayList<MyOrderListIntem> list;
    /**
     * Number of the last page asked for by load-more; getList always asks for page 1 and ignores
     * this field.
     */
    int page=1;
    boolean hasmoredata=true;
    /**
     * Status string sent with every list request made here.
     */
    String status="wait_comment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.frag_myorder, container,false);
        nodataTextView= (LinearLayout) view.findViewById(R.id.txt_nodata);
        listView= (ListView)view.findViewById(R.id.listview);
        initData();
        return view;
    }

    public void initData() {
        Member member=new Member();
        MemberDAO dao=new MemberDAO(getActivity());
        member=dao.getLoginMember();
        userid=member.getMemberid();
        mRefreshLayout= (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Reset paging so that a reload from onResume starts over; without it load-more would go
        // on from the old page count.
        hasmoredata=true;
        page=1;
        getList();
        //关闭刷新头部
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);
        // A refresh reloads the first page after one second, through the same path as the initial
        // load.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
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
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to load or tell once the fragment has left its activity.
                        if (getActivity() == null) return;
                        // hasmoredata holds the flag from the last reply. page is advanced only
                        // when the server said more rows exist, and lowered again if the request
                        // fails.
                        if(hasmoredata==true){
                            page++;
                            getmoreList();
                            // finishLoadMore runs as soon as the request is sent, not when its
                            // reply arrives, so the footer closes before the new rows appear.
                            mRefreshLayout.finishLoadMore();
                        }else{
                            Toast.makeText(getActivity(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }

                    }
                }, 1000);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), OrderDetailActivity.class);
                // list is the list the adapter shows, so position also indexes rows appended by
                // later pages.
                intent.putExtra("orderid",list.get(position).getOrder_id());
                startActivity(intent);
            }
        });
    }

    /**
     * Always page 1 with 10 rows; its reply goes to lis, which replaces the shown list.
     */
    private void getList() {
        net=new MyOrderListNet();
        net.GetOrderList(userid,status,1,10);
        net.onSetOrderListListener(new lis());
    }
    private void getmoreList() {
        net=new MyOrderListNet();
        net.GetOrderList(userid,status,page,10);
        net.onSetOrderListListener(new morelist());
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    class lis implements MyOrderListNet.onGetOrderListListener {

        @Override
        public void onSystemFail(int id, String msg) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetOrderListSuccess(ArrayList<MyOrderListIntem> _list, boolean _hasmoredata) {
            // A reply that comes after the fragment has left its activity is dropped, here and in
            // the other callbacks.
            if (getActivity() == null) return;
            if(_list.size()>0){

                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                hasmoredata=_hasmoredata;
                // The reply replaces the old list and a new adapter is built, so a reload drops
                // any pages appended before it.
                list=_list;
                adapter=new MyOrderListAdapter(getActivity(),list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else{

                // An empty reply only swaps in the no-data view; list, adapter and hasmoredata
                // keep their values.
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

            }
        }

        @Override
        public void onGetOrderListFail(int id, String msg) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    class morelist implements MyOrderListNet.onGetOrderListListener{

        @Override
        public void onSystemFail(int id, String msg) {
            // Undo the page++ of the load-more handler, so a failed page 3 sets page back to 2 and
            // the next load-more asks for page 3 again.
            page--;
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetOrderListSuccess(ArrayList<MyOrderListIntem> _list, boolean _hasmoredata) {
            // Set even when the page is empty, so a last page that reports no more rows stops
            // further requests.
            hasmoredata=_hasmoredata;
            // Before a non-empty first page there are no list and adapter yet, so this page is
            // shown as the first.
            if(list==null){
                new lis().onGetOrderListSuccess(_list,_hasmoredata);
                return;
            }
            if(_list.size()>0){
                // Appending in place keeps the list the adapter already holds, so
                // notifyDataSetChanged is enough to show the new rows.
                for(MyOrderListIntem intem:_list){
                    list.add(intem);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetOrderListFail(int id, String msg) {
            page--;
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

        }
    }
}
