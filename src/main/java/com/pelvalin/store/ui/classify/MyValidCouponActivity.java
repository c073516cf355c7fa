/*
 * Lists the logged-in member's coupons with status "valid", in pages of 10, and lets the user pick
 * one. initData takes the member id from MemberDAO's login member and fetches page 1 through
 * getList and the lis listener, which replaces the list and adapter. It also sets up load-more,
 * which fetches later pages through getmoreList and morelist, appending to the same list. Tapping
 * a coupon returns its id and amount as result code 2 and closes the screen.
 */
package com.pelvalin.store.ui.classify;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Coupon;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.MyCouponNet;
import com.pelvalin.store.ui.my.Adapter.MyCouponAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MyValidCouponActivity extends BaseActivity {
    private RefreshLayout mRefreshLayout;
    MyCouponNet couponNet;
    private ListView listView;
    LinearLayout nodataTextView;
    /**
     * The last page requested. Load-more raises it before asking, and morelist lowers it again on
     * failure; getList asks for page 1 without touching it.
     */
    int page = 1;
    MyCouponAdapter adapter;
    int userid,couponid;
    boolean hasmoredata = true;
    ArrayList<Coupon> list;
    /**
     * Sent with every request and handed to MyCouponAdapter.
     */
    String status = "valid";
    @Override
    public void initView() {
        setContentView(R.layout.activity_my_valid_coupon);
        nodataTextView = findViewById(R.id.txt_nodata);
        listView = findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        Member member = new Member();
        MemberDAO memberDAO = new MemberDAO(this);
        member = memberDAO.getLoginMember();
        // userid is read here, before getList, because getList sends it with the request.
        userid = member.getMemberid();
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        hasmoredata = true;
        getList();
        // Pull-to-refresh is off, so the pull gesture does not reach the onRefresh handler below
        // while this stays false.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);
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
                        if (hasmoredata) {
                            // page is raised before the request. Starting from 1, the first
                            // load-more asks for page 2.
                            page++;
                            getmoreList();
                            // The footer is closed as soon as the request is sent; morelist
                            // appends the page when the response arrives.
                            mRefreshLayout.finishLoadMore();
                        } else {
                            Toast.makeText(MyValidCouponActivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly because the adapter was built on this same
                // instance, which morelist extends in place.
                couponid = list.get(position).getCoupon_id();
                Intent intent = new Intent();
                intent.putExtra("couponid",couponid);
                intent.putExtra("amount",list.get(position).getAmount());
                // Result code 2 carries the "couponid" and "amount" extras. finish() hands them
                // back to the activity that started this one for a result.
                setResult(2,intent);
                finish();
            }
        });
    }
    private void getList() {
        couponNet = new MyCouponNet();
        // Always page 1 with 10 coupons, whatever the page field holds.
        couponNet.GetCouponList(userid, status, 1, 10);
        couponNet.onSetCouponListener(new lis());
    }

    private void getmoreList() {
        couponNet = new MyCouponNet();
        couponNet.GetCouponList(userid, status, page, 10);
        couponNet.onSetCouponListener(new morelist());
    }

    /**
     * Handles page 1, or a later page while there is no list yet. It replaces the list and
     * adapter. An empty result shows the no-data view and leaves hasmoredata as it was.
     */
    class lis implements MyCouponNet.onGetCouponListener{

        @Override
        public void onSystemFail(int code, String msg) {
            Toast.makeText(MyValidCouponActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetCouponListSuccess(ArrayList<Coupon> list, boolean hasMoreData) {
            if(list.size()>0)
            {
                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                // hasmoredata is taken only from a non-empty first page.
                MyValidCouponActivity.this.hasmoredata = hasMoreData;
                MyValidCouponActivity.this.list = list;
                adapter = new MyCouponAdapter(MyValidCouponActivity.this,status,MyValidCouponActivity.this.list);
                // The adapter wraps this exact list instance, so morelist only has to add items
                // and call notifyDataSetChanged.
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else{
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetCouponListFail(int code, String msg) {
            Toast.makeText(MyValidCouponActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends later pages to the list from lis, or hands the page to lis while there is no list
     * yet (the first page failed or was empty). hasmoredata is updated even when the page is
     * empty. A failed page is asked for again on the next load-more.
     */
    class morelist implements MyCouponNet.onGetCouponListener{

        @Override
        public void onSystemFail(int code, String msg) {
            // Undoes the increment made before the request. If page 3 fails, page returns to 2,
            // and the next load-more asks for 3 again.
            page--;
            Toast.makeText(MyValidCouponActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetCouponListSuccess(ArrayList<Coupon> list, boolean hasMoreData) {
            MyValidCouponActivity.this.hasmoredata = hasMoreData;
            if (MyValidCouponActivity.this.list == null) {
                new lis().onGetCouponListSuccess(list, hasMoreData);
                return;
            }
            // An empty later page appends nothing; its hasMoreData flag has already been stored
            // above.
            if(list.size()>0) {

                for (Coupon item : list) {
                    MyValidCouponActivity.this.list.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetCouponListFail(int code, String msg) {
            page--;
            Toast.makeText(MyValidCouponActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
    }
}
