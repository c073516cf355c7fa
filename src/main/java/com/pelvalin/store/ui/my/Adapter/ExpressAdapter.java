package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Express;

import java.util.ArrayList;

/**
 * Tracking steps of a parcel: what happened and when, one step per row.
 */
public class ExpressAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<Express> list;

    public ExpressAdapter(Context context, ArrayList<Express> list) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        Express model = list.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_express, null);
            holder = new ViewHolder();
            holder.context = (TextView) view.findViewById(R.id.txt_context);
            holder.time = (TextView) view.findViewById(R.id.txt_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.context.setText(model.getContext());
        holder.time.setText(model.getFtime());
        return view;
    }

    class ViewHolder {
        TextView context, time;
    }
}
