/*
 * Shows a product's detail content and attribute lists inside a fragment. onCreateView reads
 * goods_id and user_id from the arguments, defaulting to 0. It finds both lists and stretches the
 * content list to the screen size, then asks GoodDetailNet for the detail. The success callback
 * fills each list whose data is non-empty, and both failure callbacks show the message as a toast.
 */
package com.pelvalin.store.ui.classify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodDetail;
import com.pelvalin.store.net.GoodDetailNet;
import com.pelvalin.store.tools.Utility;
import com.pelvalin.store.ui.classify.adapter.GoodAttributeAdapter;
import com.pelvalin.store.ui.classify.adapter.GoodContentAdapter;
import com.pelvalin.store.widget.ListViewForScrollView;

public class ImageDetailFragment extends Fragment {
    ListViewForScrollView listview,attributelistview;
    View view;
    int goodsid,userid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_imagedetail, container, false);
        // The fragment must be created with an arguments bundle, since getArguments returns null
        // when none was set.
        Bundle args = getArguments();
        goodsid = args.getInt("goods_id",0);
        userid = args.getInt("user_id",0);
        // initUI has to run before initData, because the detail callback uses both list fields
        // that initUI assigns.
        initUI();
        initData();
        return view;
    }

    private void initUI() {
        listview = view.findViewById(R.id.listview);
        attributelistview = view.findViewById(R.id.attributelistview);
        DisplayMetrics dm1 = getActivity().getResources().getDisplayMetrics();  //取得屏幕参数
        int winWidth =dm1.widthPixels;
        int winHeight =dm1.heightPixels;

        // The content list gets the full screen width and height before any data arrives.
        ViewGroup.LayoutParams mParams = listview.getLayoutParams();
        mParams.width = winWidth;
        mParams.height = winHeight;
        listview.setLayoutParams(mParams);
    }

    private void initData() {
        GoodDetailNet goodDetailNet = new GoodDetailNet();
        goodDetailNet.GetGoodDetail(goodsid,userid);
        goodDetailNet.onSetGoodDetailListener(new GoodDetailNet.onGetGoodDetailListener() {
            @Override
            public void onSystemFail(int code, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGetDetailSuccess(GoodDetail detail) {
                // A null detail, or an empty content or attribute list, leaves that list without
                // an adapter.
                if(detail!=null)
                {
                    if (detail.getContentlist().size()>0) {
                        GoodContentAdapter goodContentAdapter = new GoodContentAdapter(getActivity(), detail.getContentlist());
                        listview.setAdapter(goodContentAdapter);
                        // Only the content list is passed to this call after its adapter is set;
                        // the attribute list is not.
                        Utility.setListViewHeightBasedOnChildren(listview);
                    }
                    if (detail.getAttributeslist().size()>0) {
                        GoodAttributeAdapter goodAttributeAdapter = new GoodAttributeAdapter(getActivity(), detail.getAttributeslist());
                        attributelistview.setAdapter(goodAttributeAdapter);
                    }
                }
            }

            @Override
            public void onGetDetailListFail(int code, String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
