/*
 * Shows a list of goods fetched through GoodCategoryNet, with a loading spinner while the request
 * runs and a "no data" text when the result is empty. initView builds the views and the spinner,
 * and initData shows the spinner, starts the request and registers GoodListCallback. initView must
 * therefore run before initData. The callback fills the list and adapter, and the row click
 * listener later reads that same list by position to open GoodDetailActivity with the row's goods
 * id.
 */
package com.pelvalin.store.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodCategory;
import com.pelvalin.store.model.GoodsList;
import com.pelvalin.store.net.GoodCategoryNet;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.classify.adapter.GoodsListAdapter;
import com.pelvalin.store.widget.CircleLoading;

import java.util.ArrayList;

public class UpgradeGoodListActivity extends BaseActivity implements View.OnClickListener {

    // 获取商品列表
    GoodCategoryNet goodCategoryNet = new GoodCategoryNet();

    ListView listView;
    ImageView backImageView;
    CircleLoading loading;
    TextView nodataTextView;

    /**
     * Rows currently shown. Only onGetGoodListSuccess assigns it, and only for a non-empty result,
     * so it stays null until the first such result.
     */
    ArrayList<GoodsList> list;

    GoodsListAdapter adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_upgrade_good_list);
        // The spinner is created here because initData and every callback method call show or
        // dismiss on it.
        loading = CircleLoading.getInstance(UpgradeGoodListActivity.this);
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);
        this.listView = (ListView) this.findViewById(R.id.listview);
        this.backImageView = (ImageView) this.findViewById(R.id.img_back);
        this.nodataTextView = (TextView) this.findViewById(R.id.txt_nodata);


        backImageView.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UpgradeGoodListActivity.this, GoodDetailActivity.class);
                // The click position indexes list directly, which works because the adapter was
                // built over this same list object.
                intent.putExtra("goodsid", list.get(position).getGoods_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        loading.show();
        goodCategoryNet = new GoodCategoryNet();
        goodCategoryNet.GetUpgradeGoodListList();
        goodCategoryNet.onSetGoodCategory(new GoodListCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
        }
    }

    /**
     * Receives results from GoodCategoryNet. The category callbacks are left empty, since this
     * screen only calls GetUpgradeGoodListList.
     */
    class GoodListCallback implements GoodCategoryNet.onGetGoodCategoryListener {

        @Override
        public void onGetGoodCategoryListSuccess(ArrayList<GoodCategory> arrayList) {

        }

        @Override
        public void onGetGoodCategoryListFail(int code, String msg) {

        }

        @Override
        public void onGetGoodListSuccess(ArrayList<GoodsList> goodsLists, Boolean hasmoredata) {
            loading.dismiss();
            // An empty result hides the list and shows the no-data text, but leaves list and
            // adapter holding any earlier values.
            if (goodsLists.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                nodataTextView.setVisibility(View.GONE);
                list = goodsLists;
                // A new adapter is built on each success rather than updating the old one.
                adapter = new GoodsListAdapter(UpgradeGoodListActivity.this, list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                nodataTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetGoodListFail(int code, String message) {
            // Both failure paths dismiss the spinner and show the server message, without changing
            // which views are visible.
            loading.dismiss();
            Toast.makeText(UpgradeGoodListActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSystemFail(int code, String message) {
            loading.dismiss();
            Toast.makeText(UpgradeGoodListActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
