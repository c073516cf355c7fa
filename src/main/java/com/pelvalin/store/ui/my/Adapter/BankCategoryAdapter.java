package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.BankCategory;

import java.util.ArrayList;

/**
 * Banks in groups: each group's name row, then one row per bank. getItem gives the row's text.
 */
public class BankCategoryAdapter extends BaseAdapter {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<BankCategory> list;

    public BankCategoryAdapter(Context context, ArrayList<BankCategory> list) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (BankCategory category : list) {
            count += category.getItemCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (BankCategory category : list) {
            if (position < category.getItemCount()) {
                return category.getItem(position);
            }
            position -= category.getItemCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        for (BankCategory category : list) {
            if (position < category.getItemCount()) {
                return position == 0 ? TYPE_TITLE : TYPE_ITEM;
            }
            position -= category.getItemCount();
        }
        return TYPE_ITEM;
    }

    /**
     * Group name rows take no taps.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(getItemViewType(position) == TYPE_TITLE
                    ? R.layout.item_bankcategory_title : R.layout.item_bankcategory, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.txt_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText((String) getItem(position));
        return view;
    }

    class ViewHolder {
        TextView name;
    }
}
