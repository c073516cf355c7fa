package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;

import com.pelvalin.store.model.GoodDetail;

import java.util.ArrayList;

/**
 * A good's attributes, one name and its value per row: the rows of GoodServiceListViewAdapter.
 */
public class GoodAttributeAdapter extends GoodServiceListViewAdapter {

    public GoodAttributeAdapter(Context context, ArrayList<GoodDetail> list) {
        super(context, list);
    }
}
