package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalin.store.R;

import java.util.List;

/**
 * The cancel reasons of the order detail's bottom sheet, one per row.
 */
public class CancelorderDialogAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<String> list;

    public CancelorderDialogAdapter(Context context, List<String> list) {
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
        if (view == null) {
            view = inflater.inflate(R.layout.item_cancelreason, null);
            holder = new ViewHolder();
            holder.reason = (TextView) view.findViewById(R.id.txt_reason);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.reason.setText(list.get(position));
        return view;
    }

    class ViewHolder {
        TextView reason;
    }
}
