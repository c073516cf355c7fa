/*
 * Lists the logged-in member's collected goods ten at a time with pull-up paging, opens a good's
 * detail page on tap, and deletes a collection after confirmation. initData reads the member id
 * and requests page 1 through GoodCollectNet with a lis listener, which builds a fresh adapter. It
 * also wires load-more to request the next page with a morelist listener, which appends to the
 * same list. Both listeners share the fields list, page and hasmoredata, and a successful delete
 * calls initData again, which resets them and reloads from page 1. initData uses views found in
 * initView, so initView must run first.
 */
package com.pelvalin.store.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.GoodCollect;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.GoodCollectNet;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.my.Adapter.MyCollectAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MyCollectActivity extends BaseActivity {

    /**
     * Member id of the logged-in member, set in initData and sent with every list and delete
     * request.
     */
    int userid;
    ImageView backImageView;
    LinearLayout nodataTextView;
    MyCollectAdapter adapter;
    private ListView listView;
    private RefreshLayout mRefreshLayout;
    /**
     * Last page requested; load-more raises it before asking and morelist lowers it again on
     * failure.
     */
    int page = 1;
    /**
     * Mirrors the server's hasmore flag from the latest non-empty first page or any successful
     * load-more page; while false, load-more only shows a toast.
     */
    boolean hasmoredata = true;
    /**
     * Rows behind the adapter; stays null until a first page with at least one row arrives, and is
     * replaced by each such page.
     */
    ArrayList<GoodCollect> list;
    /**
     * Holds the most recent request object; each request creates a new one.
     */
    GoodCollectNet net;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_collect);
        backImageView = (ImageView) findViewById(R.id.img_back);
        nodataTextView = (LinearLayout) findViewById(R.id.txt_nodata);
        listView = (ListView) findViewById(R.id.listview);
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
        MemberDAO dao=new MemberDAO(MyCollectActivity.this);
        // userid comes from the member the DAO returns as logged in; the Member built above is
        // overwritten.
        member=dao.getLoginMember();
        userid=member.getMemberid();
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Resetting page and hasmoredata here makes a reload after a delete start paging over from
        // page 1.
        hasmoredata = true;
        page = 1;
        getList();
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);
        // When triggered, waits one second and reloads page 1 through getList without resetting
        // page or hasmoredata.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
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
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // The work runs one second later on the layout's view, and both branches close the
                // load-more spinner.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasmoredata == true) {
                            // The page number is advanced before the request and lowered again if
                            // that request fails. The first load is page 1, so the first pull-up
                            // asks for page 2.
                            page++;
                            getmoreList();
                            mRefreshLayout.finishLoadMore();
                        } else {
                            // Once the server has reported no more rows, pulling up only shows
                            // this toast and closes the spinner.
                            Toast.makeText(MyCollectActivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCollectActivity.this, GoodDetailActivity.class);
                // Position indexes list directly, matching the adapter built from it; the goods id
                // is a string in GoodCollect and is parsed to an int, so a non-numeric id would
                // throw NumberFormatException.
                intent.putExtra("goodsid", Integer.parseInt(list.get(position).getGoods_id()));
                startActivity(intent);
            }
        });

    }

    /**
     * Always asks for page 1 with page size 10, whatever the page field holds; the result goes to
     * lis, which replaces the whole list.
     */
    private void getList() {
        net = new GoodCollectNet();
        net.GetGoodsCollectList(userid, 1, 10);
        net.onSetGoodCollectListener(new lis());
    }

    /**
     * Requests the page held in the page field with size 10; morelist appends the result or rolls
     * page back on failure.
     */
    private void getmoreList() {
        net = new GoodCollectNet();
        net.GetGoodsCollectList(userid, page, 10);
        net.onSetGoodCollectListener(new morelist());
    }

    /**
     * Handles first-page loads and delete results: a non-empty page replaces list and builds a new
     * adapter, and an empty page shows the no-data view.
     */
    class lis implements GoodCollectNet.onGoodCollectListener {

        @Override
        public void onSystemFail(int errCode, String errMessage) {
            Toast.makeText(MyCollectActivity.this, errMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodCollectListSuccess(ArrayList<GoodCollect> list_1, Boolean hasmore) {
            // With zero rows, hasmoredata and list keep their previous values and only the
            // visibility flips.
            if (list_1.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                hasmoredata = hasmore;
                list = list_1;
                // Each first page gets a new adapter bound to cancelClicklis, so delete taps
                // report positions in this list.
                adapter = new MyCollectAdapter(MyCollectActivity.this, list, cancelClicklis);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetGoodCollectListFail(int errCode, String errMessage) {
            Toast.makeText(MyCollectActivity.this, errMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAddGoodCollectSuccess(String message) {

        }

        @Override
        public void onAddGoodCollectFail(int errCode, String errMessage) {

        }

        @Override
        public void onDeleteGoodCollectSuccess(String message) {
            // After a delete, the whole screen reloads from page 1 rather than removing one row.
            initData();
        }

        @Override
        public void onDeleteGoodCollectFail(int errCode, String errMessage) {
            Toast.makeText(MyCollectActivity.this, errMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles load-more results; only the list callbacks act, and the add and delete callbacks do
     * nothing.
     */
    class morelist implements GoodCollectNet.onGoodCollectListener {

        @Override
        public void onSystemFail(int errCode, String errMessage) {
            // Undoing the increment made before the request lets the next pull-up ask for the same
            // page again: if page 3 fails, page goes back to 2, and the next pull asks for 3.
            page--;
            Toast.makeText(MyCollectActivity.this, errMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodCollectListSuccess(ArrayList<GoodCollect> list_1, Boolean hasmore) {
            hasmoredata = hasmore;
            // While no first page has built the list (it was empty or failed), this page is one.
            if (list == null) {
                new lis().onGetGoodCollectListSuccess(list_1, hasmore);
                return;
            }
            // An empty later page adds nothing and leaves the adapter untouched, though
            // hasmoredata was still updated above.
            if (list_1.size() > 0) {
                for (GoodCollect collect : list_1) {
                    list.add(collect);
                }
                // Rows are appended to the list the adapter was built with, and then the adapter
                // is told to redraw.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetGoodCollectListFail(int errCode, String errMessage) {
            page--;
            Toast.makeText(MyCollectActivity.this, errMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAddGoodCollectSuccess(String message) {

        }

        @Override
        public void onAddGoodCollectFail(int errCode, String errMessage) {

        }

        @Override
        public void onDeleteGoodCollectSuccess(String message) {

        }

        @Override
        public void onDeleteGoodCollectFail(int errCode, String errMessage) {

        }
    }

    /**
     * Adapter callback for a row's cancel control; the position indexes list to find the goods id
     * to delete.
     */
    private MyCollectAdapter.cancleClick cancelClicklis = new MyCollectAdapter.cancleClick() {
        @Override
        public void myOnClick(int position, View v) {
            showDeleteDialog(list.get(position).getGoods_id());
        }
    };

    /**
     * Asks for confirmation before deleting: cancel only dismisses, and confirm sends the delete
     * for this member and goods id.
     */
    private void showDeleteDialog(final String ids) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectActivity.this);
        builder.setTitle("注意");
        builder.setMessage("确定取消收藏吗");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                net = new GoodCollectNet();
                net.DeleteGoodCollect(userid, Integer.parseInt(ids));
                // lis handles the delete result, so success reloads the list through initData and
                // failure shows the error message.
                net.onSetGoodCollectListener(new lis());
            }
        });
        builder.show();
    }
}
