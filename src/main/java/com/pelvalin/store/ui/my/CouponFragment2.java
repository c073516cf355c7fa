/*
 * Shows the logged-in member's coupons with the "invalid" status in a list, loaded from
 * MyCouponNet page by page. onCreateView inflates the layout, finds the views and calls initData,
 * which reads the member id and asks for page 1. Every request uses a new MyCouponNet with its own
 * listener. lis puts a first page into the list and adapter fields, and morelist adds later pages
 * to them. The page, hasmoredata, list and adapter fields are shared between the load-more handler
 * and both listeners.
 */
package com.pelvalin.store.ui.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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

public class CouponFragment2 extends Fragment {
    /**
     * Only load-more raises this, and it does so before its request: the first load-more asks for
     * page 2, the next for page 3. A failed load-more lowers it again, so the next pull asks for
     * the same page. getList always asks for page 1.
     */
    int page = 1;
    private ListView listView;
    MyCouponNet couponNet;
    ArrayList<Coupon> list;
    MyCouponAdapter adapter;
    int userid;
    private RefreshLayout mRefreshLayout;
    /**
     * Copied from each answer's morepage flag. The load-more handler checks it to decide between
     * asking for the next page and only showing a toast.
     */
    boolean hasmoredata = true;
    LinearLayout nodataTextView;
    View view;
    /**
     * Passed with every request and also to MyCouponAdapter.
     */
    String status = "invalid";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_coupon, container,false);

        // initUI comes first, because lis, which answers the request initData sends, changes the
        // visibility of the views found there.
        initUI();
        initData();

        return view;
    }

    public void initUI() {
        nodataTextView = view.findViewById(R.id.txt_nodata);
        listView = view.findViewById(R.id.listview);
    }

    public void initData() {
        Member member = new Member();
        MemberDAO memberDAO = new MemberDAO(getActivity());
        member = memberDAO.getLoginMember();
        // A logged-in member is required; this id goes with every later request.
        userid = member.getMemberid();

        mRefreshLayout =  view.findViewById(R.id.refreshLayout);

        // Reset before the first request, so load-more stays allowed until an answer says no more
        // pages follow.
        hasmoredata = true;
        getList();
        // Pull-down refresh is turned off; only load-more at the bottom remains.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);

        // After one second, reloads page 1 via getList, which on a non-empty answer swaps in a new
        // list field and adapter instead of appending.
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
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left the screen during the delay.
                        if (getActivity() == null) return;
                        if (hasmoredata) {
                            page++;
                            getmoreList();
                            // The indicator is closed as soon as the request goes out, not when
                            // its answer comes back.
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
     * Asks for page 1 with a fresh MyCouponNet and lis as listener, and does not touch the page
     * field.
     */
    private void getList() {

        couponNet = new MyCouponNet();
        couponNet.GetCouponList(userid, status, 1, 10);

        couponNet.onSetCouponListener(new lis());

    }

    /**
     * Asks for the page the load-more handler just raised, with morelist as listener and the same
     * fixed 10 as getList.
     */
    private void getmoreList() {

        couponNet = new MyCouponNet();
        couponNet.GetCouponList(userid, status, page, 10);

        couponNet.onSetCouponListener(new morelist());

    }

    /**
     * Appends a later page to the list field the adapter was built on; while the first page has
     * built none (it was empty or failed), the page is handled as a first page.
     */
    class morelist implements MyCouponNet.onGetCouponListener {

        @Override
        public void onSystemFail(int errorNo, String message) {
            page--;
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetCouponListSuccess(ArrayList<Coupon> list, boolean morepage) {

            // Written before the null check, so a page handled through the first-page fallback
            // still records whether more follow.
            hasmoredata = morepage;
            if (CouponFragment2.this.list == null) {
                new lis().onGetCouponListSuccess(list, morepage);
                return;
            }
            // For example, page 3 returning 2 coupons with morepage true appends them, and the
            // next pull asks for page 4. An empty page adds nothing and skips the refresh.
            if (list.size() > 0) {
                for (Coupon coupon : list) {
                    CouponFragment2.this.list.add(coupon);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetCouponListFail(int errorNo, String message) {
            page--;
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles the answer for page 1, and also a later page that arrives while the list field is
     * still unset.
     */
    class lis implements MyCouponNet.onGetCouponListener {
        @Override
        public void onSystemFail(int errorNo, String message) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetCouponListSuccess(ArrayList<Coupon> list, boolean morepage) {
            // The parameter shadows the list field, so the field is reached through
            // CouponFragment2.this below.
            if (list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                hasmoredata = morepage;
                CouponFragment2.this.list = list;
                adapter = new MyCouponAdapter(getActivity(), status, CouponFragment2.this.list);
                listView.setAdapter(adapter);

            } else {
                // An empty page leaves the old list field and hasmoredata in place, so load-more
                // still asks for the next page.
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onGetCouponListFail(int errorNo, String message) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

    }
}
