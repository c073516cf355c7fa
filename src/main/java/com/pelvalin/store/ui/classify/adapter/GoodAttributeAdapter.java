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

/**
 * A good's attributes, one name and its value per row.
 */
public class GoodAttributeAdapter extends BaseAdapter {

    private ArrayList<GoodDetail> list;
    private Context context = null;
    private LayoutInflater inflater = null;

    public GoodAttributeAdapter(Context context, ArrayList<GoodDetail> list) {
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder = null;
        GoodDetail attribute = list.get(i);
        if (view == null) {
            view = inflater.inflate(R.layout.item_goodattribute, null);
            holder = new ViewHolder();
            holder.nameTextView = view.findViewById(R.id.txt_name);
            holder.contantTextView = view.findViewById(R.id.txt_contant);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameTextView.setText(attribute.getName());
        holder.contantTextView.setText(attribute.getContent());
        return view;
    }

    class ViewHolder {
        TextView nameTextView;
        TextView contantTextView;
    }
}
