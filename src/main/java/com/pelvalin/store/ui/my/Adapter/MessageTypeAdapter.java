package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Message types: icon, title, time and the unread count, shown only when above 0.
 */
public class MessageTypeAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<Message> list;

    public MessageTypeAdapter(Context context, ArrayList<Message> list) {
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
        Message model = list.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_messagetype, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.img_icon);
            holder.title = (TextView) view.findViewById(R.id.txt_title);
            holder.time = (TextView) view.findViewById(R.id.txt_time);
            holder.num = (TextView) view.findViewById(R.id.txt_num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Picasso.with(context).load(model.getIcon()).placeholder(R.mipmap.icon_imagebackground).error(R.mipmap.icon_imagebackground).into(holder.icon);
        holder.title.setText(model.getTitle());
        holder.time.setText(model.getTime());
        if (model.getNum() > 0) {
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText(model.getNum() + "");
        } else {
            holder.num.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView title, time, num;
    }
}
