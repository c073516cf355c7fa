package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * One area name (province, city or district) per row: the text rows of CancelorderDialogAdapter.
 */
public class ChooseAddressAdapter extends CancelorderDialogAdapter {

    public ChooseAddressAdapter(Context context, ArrayList<String> list) {
        super(context, list);
    }
}
