/*
 * Feeds a ListView with one row per GoodDetail, showing its name and content in two text views of
 * the item_goodservice layout. The list given to the constructor is held by reference and read on
 * every getCount and getView call, so a caller that changes it must call notifyDataSetChanged for
 * the view to see the change. Rows are recycled through a ViewHolder stored as each row's tag.
 */
package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodDetail;

import java.util.ArrayList;

public class GoodServiceListViewAdapter extends BaseAdapter {

    private ArrayList<GoodDetail> list;
    private Context context = null;
    private LayoutInflater inflater = null;

    public GoodServiceListViewAdapter(Context context, ArrayList<GoodDetail> list) {
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself rather than the GoodDetail at it; getItemId does the same, so
     * ids equal positions.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {

        ViewHolder holder = null;
        GoodDetail product = list.get(i);
        // Only a freshly inflated row looks up its text views; a recycled row takes them from its
        // tag, which avoids findViewById on each scroll.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.item_goodservice, null);
            holder = new ViewHolder();
            holder.nameTextView =   view
                    .findViewById(R.id.txt_name);
            holder.contantTextView =   view
                    .findViewById(R.id.txt_contant);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameTextView.setText(product.getName());
        holder.contantTextView.setText(product.getContent());

        return view;
    }

    class ViewHolder {
        TextView nameTextView;
        TextView contantTextView;

    }

}
