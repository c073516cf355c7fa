/*
 * Shows a two-pane category browser: top-level categories in a list on the left and the selected
 * one's children in a grid on the right. Both panes are filled from one GoodCategoryNet request
 * started in onCreateView. Its reply arrives in CategoryListener, which stores the top-level list
 * and shows the first entry's children in the grid. Later taps on the left list swap the grid to
 * another entry's children. A grid tap, the search box's editor action and the show-all row each
 * open GoodsListAvtivity with a category_id and a keyword extra: a child id with an empty keyword,
 * 0 with the typed text, or 0 with an empty keyword.
 */
package com.pelvalin.store.ui.classify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodCategory;
import com.pelvalin.store.model.GoodsList;
import com.pelvalin.store.net.GoodCategoryNet;
import com.pelvalin.store.ui.classify.adapter.LeftGoodsCategoryAdapter;
import com.pelvalin.store.ui.classify.adapter.RightGoodsCategoryAdapter;
import com.pelvalin.store.widget.CircleLoading;

import java.util.ArrayList;

public class ClassifyMainFragment extends Fragment implements View.OnClickListener {
    EditText editText;
    ListView leftListView;
    LeftGoodsCategoryAdapter leftadapter;
    RightGoodsCategoryAdapter rightadapter;

    GoodCategoryNet goodCategoryNet;
    /**
     * Top-level categories from the last non-empty reply; the left adapter is built over this
     * list, and left-list positions index it.
     */
    ArrayList<GoodCategory> leftgoodCategories;
    /**
     * Children of the selected top-level entry; it is replaced, never edited, on each selection,
     * and grid positions index it.
     */
    ArrayList<GoodCategory> rightgoodCategories;
    RelativeLayout showallLayout;
    GridView gridview;
    View view;
    CircleLoading loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_classify_main, container, false);
        loading = CircleLoading.getInstance(getActivity());

        initView();
        initData();

        return view;

    }

    private void initView() {
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);

        editText = (EditText) view.findViewById(R.id.edt_search);
        // 初始化
        leftListView = (ListView) view.findViewById(R.id.leftlistview);
        showallLayout = (RelativeLayout) view.findViewById(R.id.rl_showall);
        gridview = (GridView) view.findViewById(R.id.gridview);
        // 添加选项卡点击事件
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected in the adapter, then invalidates the list so
                // the highlight is redrawn.
                leftadapter.setSelectItem(position);
                leftadapter.notifyDataSetInvalidated();
                // A new right adapter is built for each selection, so the grid always matches
                // rightgoodCategories; for example, tapping row 2 shows the children of
                // leftgoodCategories.get(2).
                rightgoodCategories = leftgoodCategories.get(position).getChildrenlist();

                rightadapter = new RightGoodsCategoryAdapter(getActivity(), rightgoodCategories);
                gridview.setAdapter(rightadapter);

            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsListAvtivity.class);
                // The grid position indexes rightgoodCategories, the list behind the
                // current grid adapter.
                intent.putExtra("category_id", rightgoodCategories.get(position).getCategory_id());
                intent.putExtra("keyword", "");
                startActivity(intent);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {

                String keyword = editText.getText().toString();
                Intent intent = new Intent(getActivity(), GoodsListAvtivity.class);
                // Category 0 is sent with the typed keyword here, the same 0 that the show-all row
                // sends with an empty keyword.
                intent.putExtra("category_id", 0);
                intent.putExtra("keyword", keyword);
                startActivity(intent);
                // Returning false leaves the event unconsumed, so the editor's own handling of the
                // action still runs after the list screen is started.
                return false;
            }
        });
        showallLayout.setOnClickListener(this);


    }

    private void initData() {
        // The spinner is shown before the request, and every CategoryListener callback dismisses
        // it.
        loading.show();
        goodCategoryNet = new GoodCategoryNet();
        goodCategoryNet.GetGoodCategoryList();
        goodCategoryNet.onSetGoodCategory(new CategoryListener());

    }

    /**
     * Receives the category reply. The failure callbacks skip the toast once the fragment has no
     * host activity.
     */
    class CategoryListener implements GoodCategoryNet.onGetGoodCategoryListener {

        @Override
        public void onSystemFail(int errorcode, String errormsg) {
            loading.dismiss();
            // getActivity() returns null after the fragment detaches, and Toast needs a context.
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGoodCategoryListSuccess(ArrayList<GoodCategory> list) {
            loading.dismiss();
            // An empty reply leaves both panes with whatever adapters they already had.
            if (list.size() > 0) {
                leftgoodCategories = list;
                leftadapter = new LeftGoodsCategoryAdapter(getActivity(), leftgoodCategories);
                leftListView.setAdapter(leftadapter);
                // Preselects the first top-level entry, so the grid is filled before any tap.
                rightgoodCategories = leftgoodCategories.get(0).getChildrenlist();
                rightadapter = new RightGoodsCategoryAdapter(getActivity(), rightgoodCategories);
                gridview.setAdapter(rightadapter);


            }

        }

        @Override
        public void onGetGoodCategoryListFail(int errorCode, String errorMessage) {

            loading.dismiss();
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }

        /**
         * Required by the listener interface; this screen only requests categories, so it just
         * closes the spinner.
         */
        @Override
        public void onGetGoodListSuccess(ArrayList<GoodsList> list, Boolean hasmoredata) {
            loading.dismiss();

        }

        @Override
        public void onGetGoodListFail(int errorCode, String errorMessage) {
            loading.dismiss();
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Only the show-all row is registered with this listener; it opens the full goods list with
     * category 0 and no keyword.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_showall:
                Intent intent = new Intent(getActivity(), GoodsListAvtivity.class);
                intent.putExtra("category_id", 0);
                intent.putExtra("keyword", "");
                startActivity(intent);
                break;

            default:
                break;

        }
    }
}
