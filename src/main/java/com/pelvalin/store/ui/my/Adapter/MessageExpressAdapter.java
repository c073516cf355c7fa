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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Express messages: time, title, the goods picture, the text and the tracking number.
 */
public class MessageExpressAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<Message> list;

    public MessageExpressAdapter(Context context, ArrayList<Message> list) {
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
            view = inflater.inflate(R.layout.item_messageexpress, null);
            holder = new ViewHolder();
            holder.time = (TextView) view.findViewById(R.id.txt_time);
            holder.title = (TextView) view.findViewById(R.id.txt_title);
            holder.image = (ImageView) view.findViewById(R.id.img_good);
            holder.content = (TextView) view.findViewById(R.id.txt_content);
            holder.number = (TextView) view.findViewById(R.id.txt_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // created_at is in Unix seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.time.setText(sdf.format(new Date(Long.valueOf(model.getCreated_at()) * 1000)));
        holder.title.setText(model.getTitle());
        Picasso.with(context).load(model.getImage()).placeholder(R.mipmap.icon_imagebackground).error(R.mipmap.icon_imagebackground).into(holder.image);
        holder.content.setText(model.getContent());
        holder.number.setText("运单号：" + model.getExpress_number());
        return view;
    }

    class ViewHolder {
        ImageView image;
        TextView time, title, content, number;
    }
}
