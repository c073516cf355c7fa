package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodCategory;

import java.util.ArrayList;

/**
 * Top-level category names. The selected row (the first until setSelectItem) is white with pink
 * text, the others gray.
 */
public class LeftGoodsCategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GoodCategory> list;
    private int selectItem = 0;

    public LeftGoodsCategoryAdapter(Context context, ArrayList<GoodCategory> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHold holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_leftgoodcategory, null);
            holder = new ViewHold();
            holder.tv_name = view.findViewById(R.id.txt_name);
            view.setTag(holder);
        } else {
            holder = (ViewHold) view.getTag();
        }
        holder.tv_name.setText(list.get(i).getName());
        if (i == selectItem) {
            holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.pink));
        } else {
            holder.tv_name.setBackgroundColor(Color.parseColor("#F2F2F2"));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        return view;
    }

    private static class ViewHold {
        private TextView tv_name;
    }
}
