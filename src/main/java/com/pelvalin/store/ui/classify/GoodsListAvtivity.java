/*
 * Shows a paged list of goods for the category id and keyword passed in the launching intent. The
 * list can be re-sorted by the recommend, price and sales tabs, or searched again from the search
 * box. Page 1 is fetched by getList with the lis listener, which replaces the list and adapter.
 * Later pages come from load-more through getmoreList and morelist, which append to that same
 * list. The tabs and the search key reset page, hasmoredata, sort and the arrow icons, then call
 * initData, which fetches page 1 again and re-attaches the refresh, load-more and item-click
 * listeners. Tapping an item opens GoodDetailActivity with that goods id.
 */
package com.pelvalin.store.ui.classify;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodCategory;
import com.pelvalin.store.model.GoodsList;
import com.pelvalin.store.net.GoodCategoryNet;
import com.pelvalin.store.ui.classify.adapter.GoodsListAdapter;
import com.pelvalin.store.widget.CircleLoading;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GoodsListAvtivity extends BaseActivity implements View.OnClickListener {

    private RefreshLayout mRefreshLayout;
    private ListView listView;
    RelativeLayout recommandLayout,priceLayout,salenumLayout;
    ImageView pricedownImageView,priceupImageView,salenumupImageView,salenumdownImageView,backImageView;
    TextView recommandTextView,priceTextview,salenumTextview;
    EditText editText;
    ArrayList<GoodsList> list;
    GoodsListAdapter adapter;
    CircleLoading loading;
    /**
     * page is the last page requested, lowered again when a load-more fails. getList always asks
     * for page 1 itself, and load-more increments page before calling getmoreList.
     */
    int page=1,category_id = 0;
    /**
     * getList and getmoreList replace this with a fresh instance on every request, each with its
     * own listener, so this first instance is replaced before any request is made on it.
     */
    GoodCategoryNet goodCategoryNet = new GoodCategoryNet();
    /**
     * Set from the hasmore flag after a page arrives, and set back to true by every reset;
     * load-more asks for another page only while it is true.
     */
    boolean hasmoredata = true;
    /**
     * sort is "" for the recommend tab, or "+price", "-price", "+sale_num" or "-sale_num" from the
     * other tabs. keyword starts as the intent's "keyword" extra, which getStringExtra returns as
     * null when absent, and is replaced by the search box text on enter.
     */
    String sort= "",keyword = "";
    /**
     * When a flag is false, the next tap on its tab sorts ascending ("+"); when it is true, the
     * next tap sorts descending ("-"). Both start true, so the first price or sales tap after
     * launch gives a descending sort.
     */
    boolean saleup = true,priceup = true;
    @Override
    public void initView() {
        setContentView(R.layout.activity_goods_list_avtivity);
        Intent intent = getIntent();
        // category_id falls back to 0 when the extra is missing.
        category_id = intent.getIntExtra("category_id",0);
        keyword = intent.getStringExtra("keyword");
        // getList and getmoreList show this spinner; every listener callback except the two
        // category callbacks dismisses it.
        loading = CircleLoading.getInstance(this);
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);
        listView = findViewById(R.id.listview);
        backImageView =  findViewById(R.id.img_back);
        recommandLayout = findViewById(R.id.rl_recommand);
        priceLayout = findViewById(R.id.rl_price);
        salenumLayout = findViewById(R.id.rl_salenum);
        pricedownImageView = findViewById(R.id.img_price_down);
        priceupImageView = findViewById(R.id.img_price_up);
        salenumupImageView = findViewById(R.id.img_sale_up);
        salenumdownImageView = findViewById(R.id.img_sale_down);
        recommandTextView = findViewById(R.id.txt_recommand);
        priceTextview = findViewById(R.id.txt_price);
        salenumTextview = findViewById(R.id.txt_sale);
        editText = findViewById(R.id.edt_search);
        nodataTextView = findViewById(R.id.txt_nodata);
        // Recommend starts as the highlighted tab, matching the empty sort.
        recommandTextView.setTextColor(getResources().getColor(R.color.pink));

        // All four arrows start in their unselected images; the tab handlers put class_up_s or
        // class_down_s on the arrow for the chosen direction.
        Picasso.with(this).load(R.mipmap.class_up_n).into(priceupImageView);
        Picasso.with(this).load(R.mipmap.class_down_n).into(pricedownImageView);
        Picasso.with(this).load(R.mipmap.class_down_n).into(salenumdownImageView);
        Picasso.with(this).load(R.mipmap.class_up_n).into(salenumupImageView);
        backImageView.setOnClickListener(this);
        recommandLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        salenumLayout.setOnClickListener(this);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the enter key starts a search; other keys return false, so the EditText
                // still handles normal typing.
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    // A search goes back to the recommend order and page 1. Both direction flags
                    // become false, so the next price or sales tap sorts ascending.
                    keyword = editText.getText().toString();
                    page =1;
                    recommandTextView.setTextColor(getResources().getColor(R.color.pink));
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(priceupImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(pricedownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(salenumdownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(salenumupImageView);
                    saleup = false;
                    priceup = false;
                    hasmoredata = true;
                    sort = "";
                    // initData only sends the request, and the result arrives later in lis, so the
                    // keyboard is hidden without waiting for it.
                    initData();
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    //判断是否是打开状态
                    if (imm.isActive())
                    {
                        // 隐藏软键盘，注意hideSoftInputFromWindow调用者:v
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Returning true consumes the enter key, so the EditText's default handling
                    // does not also receive it.
                    return true;
                }
                return false;
            }
        });
    }

    LinearLayout nodataTextView;
    @Override
    public void initData() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Reset so that load-more works again for the new query or order.
        hasmoredata = true;
        // page 1 is requested before the listeners below are attached; its response is delivered
        // later through lis.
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
                        if(hasmoredata)
                        {
                            // page is raised before the request, so getmoreList asks for the next
                            // page. After any reset page is 1, so the first load-more asks for
                            // page 2.
                            page++;
                            getmoreList();
                            // The footer is closed as soon as the request is sent; morelist adds
                            // the page when the response arrives.
                            mRefreshLayout.finishLoadMore();
                        }
                        else {
                            Toast.makeText(GoodsListAvtivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsListAvtivity.this,GoodDetailActivity.class);
                // position indexes list directly because the adapter was built on this same list
                // instance, and morelist appends into it.
                intent.putExtra("goodsid",list.get(position).getGoods_id());
                startActivity(intent);
            }
        });
    }

    /**
     * Always asks for page 1 with 10 items and leaves the page field alone; the callers that reset
     * the query set page to 1 themselves.
     */
    private void getList() {
        loading.show();
        goodCategoryNet = new GoodCategoryNet();
        goodCategoryNet.GetGoodListList(1,10,sort,keyword,category_id);
        goodCategoryNet.onSetGoodCategory(new lis());
    }

    /**
     * Uses the current page with the same size, sort, keyword and category that getList sends.
     */
    private void getmoreList() {
        loading.show();
        goodCategoryNet = new GoodCategoryNet();
        goodCategoryNet.GetGoodListList(page,10,sort,keyword,category_id);
        goodCategoryNet.onSetGoodCategory(new morelist());
    }

    /**
     * Handles page 1, or a later page while there is no list yet. A non-empty result replaces the
     * list and the adapter. An empty result only shows the no-data view and leaves hasmoredata as
     * it was (true after initData).
     */
    class lis implements GoodCategoryNet.onGetGoodCategoryListener{
        @Override
        public void onSystemFail(int code, String msg) {
            loading.dismiss();
            Toast.makeText(GoodsListAvtivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodListSuccess(ArrayList<GoodsList> list, Boolean hasmore) {
            loading.dismiss();
            if(list.size()>0)
            {
                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                // The adapter wraps this exact list instance, so morelist can append to it and
                // then only needs notifyDataSetChanged.
                GoodsListAvtivity.this.list = list;
                hasmoredata = hasmore;
                adapter = new GoodsListAdapter(GoodsListAvtivity.this,GoodsListAvtivity.this.list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else {
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetGoodListFail(int code, String msg) {
            loading.dismiss();
            Toast.makeText(GoodsListAvtivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodCategoryListSuccess(ArrayList<GoodCategory> list) {

        }

        @Override
        public void onGetGoodCategoryListFail(int code, String msg) {

        }
    }

    /**
     * Handles later pages by appending to the list and adapter that lis created, or hands the page
     * to lis while there is no list yet. A failed page is asked for again on the next load-more.
     */
    class morelist implements GoodCategoryNet.onGetGoodCategoryListener{
        @Override
        public void onSystemFail(int code, String msg) {
            // Undoes the increment made before the request. If page 3 fails, page drops back to 2,
            // and the next load-more asks for 3 again.
            page--;
            loading.dismiss();
            Toast.makeText(GoodsListAvtivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodListSuccess(ArrayList<GoodsList> list, Boolean hasmore) {
            loading.dismiss();
            // Stored before the null check. A final page with hasmore false stops later load-more
            // even when it adds nothing.
            hasmoredata = hasmore;
            // list is still null when page 1 failed or came back empty, so there is no adapter to
            // append to yet.
            if (GoodsListAvtivity.this.list == null) {
                new lis().onGetGoodListSuccess(list, hasmore);
                return;
            }
            // An empty later page appends nothing and leaves the list view unchanged.
            if(list.size()>0)
            {
                for (GoodsList item:list) {
                    GoodsListAvtivity.this.list.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetGoodListFail(int code, String msg) {
            page--;
            loading.dismiss();
            Toast.makeText(GoodsListAvtivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodCategoryListSuccess(ArrayList<GoodCategory> list) {

        }

        @Override
        public void onGetGoodCategoryListFail(int code, String msg) {
        }
    }

    @Override
    public void onClick(View v) {
        // The back button and the three tabs share this handler, which is keyed on the view id.
        switch (v.getId())
        {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_recommand:
                // Recommend leaves priceup and saleup as they were, so the next price or sales tap
                // continues from that tab's last direction.
                sort = "";
                page = 1;
                hasmoredata = true;
                initData();

                Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(priceupImageView);
                Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(pricedownImageView);
                Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(salenumdownImageView);
                Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(salenumupImageView);

                recommandTextView.setTextColor(getResources().getColor(R.color.pink));
                priceTextview.setTextColor(getResources().getColor(R.color.text_black));
                salenumTextview.setTextColor(getResources().getColor(R.color.text_black));
                break;
            case R.id.rl_price:
                page = 1;
                // Clearing saleup makes the next sales tap start with an ascending sort.
                saleup = false;
                hasmoredata = true;
                // At launch priceup is true, so the first price tap takes the else branch: sort
                // becomes "-price", priceup becomes false and the down arrow is selected. A second
                // tap then sets "+price" and selects the up arrow.
                if(!priceup)
                {
                    priceup = true;
                    sort = "+price";
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_s).into(priceupImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(pricedownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(salenumdownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(salenumupImageView);
                }
                else {
                    sort = "-price";
                    priceup = false;
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_s).into(pricedownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(priceupImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(salenumdownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(salenumupImageView);
                }

                priceTextview.setTextColor(getResources().getColor(R.color.pink));
                recommandTextView.setTextColor(getResources().getColor(R.color.text_black));
                salenumTextview.setTextColor(getResources().getColor(R.color.text_black));
                Log.i("hasmoredata",""+hasmoredata);
                // initData runs after sort is set, so the new page 1 request uses the new order.
                initData();
                break;
            case R.id.rl_salenum:
                page=1;
                // Clearing priceup makes the next price tap start with an ascending sort.
                priceup = false;
                hasmoredata = true;
                // The same toggle as the price tab. Starting from saleup true, the first tap gives
                // "-sale_num" and the next gives "+sale_num".
                if(!saleup)
                {
                    saleup = true;
                    sort = "+sale_num";
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_s).into(salenumupImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(pricedownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(salenumdownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(priceupImageView);
                }
                else {
                    sort = "-sale_num";
                    saleup = false;
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_s).into(salenumdownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_down_n).into(pricedownImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(salenumupImageView);
                    Picasso.with(GoodsListAvtivity.this).load(R.mipmap.class_up_n).into(priceupImageView);
                }
                priceTextview.setTextColor(getResources().getColor(R.color.text_black));
                recommandTextView.setTextColor(getResources().getColor(R.color.text_black));
                salenumTextview.setTextColor(getResources().getColor(R.color.pink));
                initData();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
