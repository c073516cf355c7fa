package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Message;
import com.pelvalin.store.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rebate messages: the buyer's avatar, title, text, order amount, rebate and its status.
 */
public class MessageRebateAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<Message> list;

    public MessageRebateAdapter(Context context, ArrayList<Message> list) {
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
            view = inflater.inflate(R.layout.item_messagerebate, null);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
            holder.title = (TextView) view.findViewById(R.id.txt_title);
            holder.content = (TextView) view.findViewById(R.id.txt_content);
            holder.orderamount = (TextView) view.findViewById(R.id.txt_orderamount);
            holder.rebateamount = (TextView) view.findViewById(R.id.txt_rebateamount);
            holder.status = (TextView) view.findViewById(R.id.txt_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Picasso.with(context).load(model.getAvatar()).placeholder(R.mipmap.icon_imagebackground).error(R.mipmap.icon_imagebackground).into(holder.avatar);
        holder.title.setText(model.getTitle());
        holder.content.setText(model.getContent());
        holder.orderamount.setText("订单金额：¥ " + model.getOrder_amount());
        holder.rebateamount.setText("返利：¥ " + model.getRebate_amount());
        holder.status.setText(model.getStatus());
        return view;
    }

    class ViewHolder {
        CircleImageView avatar;
        TextView title, content, orderamount, rebateamount, status;
    }
}
