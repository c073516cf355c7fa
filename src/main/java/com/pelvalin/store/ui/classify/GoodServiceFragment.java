/*
 * Lists the services attached to one goods item, fetched through GoodDetailNet with goods_id and
 * user_id from the fragment arguments. initUI sizes both the list and the no-data text to the full
 * screen. initData then requests the detail and shows either the service list or the no-data text,
 * depending on whether the detail's services list is empty.
 */
package com.pelvalin.store.ui.classify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodDetail;
import com.pelvalin.store.net.GoodDetailNet;
import com.pelvalin.store.ui.classify.adapter.GoodServiceListViewAdapter;
import com.pelvalin.store.widget.ListViewForScrollView;

public class GoodServiceFragment extends Fragment {
    View view;
    ListViewForScrollView listView;
    int goodsid, userid;
    TextView nodata;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_goodservice, container, false);
        Bundle bundle = getArguments();
        // Both ids fall back to 0 when missing, but the arguments Bundle itself must be present.
        goodsid = bundle.getInt("goods_id", 0);
        userid = bundle.getInt("user_id", 0);
        initUI();
        initData();

        return view;
    }

    private void initUI() {
        listView = (ListViewForScrollView) view.findViewById(R.id.listview);
        nodata = (TextView) view.findViewById(R.id.txt_nodata);

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        //动态修改listview的大小
        ViewGroup.LayoutParams lps = listView.getLayoutParams();
        ViewGroup.LayoutParams lpst = nodata.getLayoutParams();

        // Both views get the screen's full pixel width and height, so each one takes up a whole
        // screen of space whichever is shown.
        lps.width = screenWidth;
        lpst.width = screenWidth;
        lps.height = screenHeight;
        lpst.height = screenHeight;

        listView.setLayoutParams(lps);
        nodata.setLayoutParams(lpst);
    }

    private void initData() {
        GoodDetailNet goodDetailNet = new GoodDetailNet();
        goodDetailNet.GetGoodDetail(goodsid, userid);
        goodDetailNet.onSetGoodDetailListener(new GoodDetailNet.onGetGoodDetailListener() {
            @Override
            public void onGetDetailSuccess(GoodDetail detail) {
                if (detail != null) {
                    // After a reply with a detail, exactly one of the two views is visible; a null
                    // detail or a failure leaves the layout's initial visibility.
                    if (detail.getServiceslist().size() > 0) {
                        nodata.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        GoodServiceListViewAdapter adapter = new GoodServiceListViewAdapter(getActivity(), detail.getServiceslist());
                        listView.setAdapter(adapter);

                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onGetDetailListFail(int errorcode, String errormsg) {
            }

            @Override
            public void onSystemFail(int errorcode, String errormsg) {

            }
        });


    }


}
