/*
 * Shows a two-level goods category browser: a left list of top categories and a right grid of the
 * selected category's children, plus a search box. initView builds the loading dialog and wires
 * the click handlers. initData then shows that dialog, requests the category list and registers
 * lis, which fills both adapters from the response. The two lists share state: rightgoodCategories
 * holds the children of the left row last shown, and the grid click reads it by position. Tapping
 * a child or submitting a search opens GoodsListAvtivity, passing either a category id or a
 * keyword.
 */
package com.pelvalin.store.ui.home;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodCategory;
import com.pelvalin.store.model.GoodsList;
import com.pelvalin.store.net.GoodCategoryNet;
import com.pelvalin.store.ui.classify.GoodsListAvtivity;
import com.pelvalin.store.ui.classify.adapter.LeftGoodsCategoryAdapter;
import com.pelvalin.store.ui.classify.adapter.RightGoodsCategoryAdapter;
import com.pelvalin.store.widget.CircleLoading;

import java.util.ArrayList;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView;
    EditText editText;
    LeftGoodsCategoryAdapter leftadapter;
    /**
     * Top-level categories from the last non-empty response. It is null until then, and the left
     * list's click handler indexes into it by position.
     */
    ArrayList<GoodCategory> leftgoodCategories;
    /**
     * Children of the selected top category. It is replaced on each left click, so the grid
     * adapter and the grid click handler read the same list.
     */
    ArrayList<GoodCategory> rightgoodCategories;
    RightGoodsCategoryAdapter rightadapter;
    ListView leftListView;
    GridView gridview;
    CircleLoading loading;
    GoodCategoryNet goodCategoryNet;
    @Override
    public void initView() {
        setContentView(R.layout.activity_classify);
        loading = CircleLoading.getInstance(this);
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);

        backImageView = findViewById(R.id.img_back);
        editText = findViewById(R.id.edt_search);
        leftListView = findViewById(R.id.leftlistview);
        gridview = findViewById(R.id.gridview);

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected in the adapter, then invalidates so every row
                // redraws with the new selection. The grid is then given a fresh adapter over that
                // row's children.
                leftadapter.setSelectItem(position);
                leftadapter.notifyDataSetInvalidated();
                rightgoodCategories=leftgoodCategories.get(position).getChildrenlist();
                rightadapter=new RightGoodsCategoryAdapter(ClassifyActivity.this,rightgoodCategories);

                gridview.setAdapter(rightadapter);

            }
        });
        backImageView.setOnClickListener(this);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ClassifyActivity.this,GoodsListAvtivity.class);
                // A category tap sends the child's id with an empty keyword. The search path below
                // does the reverse: it sends category 0 with the typed text.
                intent.putExtra("category_id",rightgoodCategories.get(position).getCategory_id());
                intent.putExtra("keyword","");
                startActivity(intent);
            }
        });


        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword=editText.getText().toString();
                Intent intent=new Intent(ClassifyActivity.this,GoodsListAvtivity.class);
                intent.putExtra("category_id",0);
                intent.putExtra("keyword",keyword);
                startActivity(intent);
                // Returning false leaves the editor action unconsumed, so the default handling of
                // the IME action still runs after the list opens.
                return false;
            }
        });

    }

    @Override
    public void initData() {
        // Depends on initView having run first, because loading is created there.
        loading.show();
        goodCategoryNet=new GoodCategoryNet();
        goodCategoryNet.GetGoodCategoryList();
        goodCategoryNet.onSetGoodCategory(new lis());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                this.finish();
                break;
        }
    }

    class lis implements GoodCategoryNet.onGetGoodCategoryListener{

        @Override
        public void onSystemFail(int code, String reason) {
            loading.dismiss();
            Toast.makeText(ClassifyActivity.this,reason,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodCategoryListSuccess(ArrayList<GoodCategory> goodCategories) {
            loading.dismiss();
            // An empty response only hides the dialog and leaves both lists without adapters.
            // Otherwise the grid starts on the first category's children, matching the first left
            // row.
            if(goodCategories.size()>0){
                leftgoodCategories=goodCategories;
                leftadapter=new LeftGoodsCategoryAdapter(ClassifyActivity.this,leftgoodCategories);
                leftListView.setAdapter(leftadapter);

                rightgoodCategories=leftgoodCategories.get(0).getChildrenlist();
                rightadapter=new RightGoodsCategoryAdapter(ClassifyActivity.this,rightgoodCategories);
                gridview.setAdapter(rightadapter);
            }
        }

        @Override
        public void onGetGoodCategoryListFail(int code, String reason) {
            loading.dismiss();
            Toast.makeText(ClassifyActivity.this,reason,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodListSuccess(ArrayList<GoodsList> goodsLists, Boolean hasmoredata) {
            loading.dismiss();
        }

        @Override
        public void onGetGoodListFail(int code, String reason) {
            loading.dismiss();
            Toast.makeText(ClassifyActivity.this,reason,Toast.LENGTH_SHORT).show();
        }
    }
}
