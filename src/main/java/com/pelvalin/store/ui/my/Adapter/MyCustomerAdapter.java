/*
 * Lists invited users (Children records), each with a circular avatar loaded by Picasso, nickname,
 * an "ID:" line, level name and invite date. The invite date is converted by
 * Tools.jsonToDateinChinese. After construction, setData is the way to swap in a new list and have
 * the list view redraw.
 */
package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Children;
import com.pelvalin.store.tools.Tools;
import com.pelvalin.store.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyCustomerAdapter extends BaseAdapter {


    private Context context = null;
    private LayoutInflater inflater = null;
    ArrayList<Children> list;

    public MyCustomerAdapter(Context conext, ArrayList<Children> list1) {
        this.context = conext;
        this.list = list1;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE); //取得布局服务

    }

    class ViewHolder {
        CircleImageView avatar;
        TextView title, contant, createat, level_name;

    }

    /**
     * Replaces the reference instead of copying into the old list, so later changes to
     * childrenList appear on the next redraw. Passing null gives an empty list view, since
     * getCount treats null as zero.
     */
    public void setData(ArrayList<Children> childrenList) {
        this.list = childrenList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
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
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // Runs only for positions below getCount, so a null list never reaches this line.
        Children model = list.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_customer, null);

            holder = new ViewHolder();
            holder.avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
            holder.title = (TextView) view.findViewById(R.id.txt_title);
            holder.contant = (TextView) view.findViewById(R.id.txt_contant);
            // The invitation date goes into txt_createat.
            holder.createat = (TextView) view.findViewById(R.id.txt_createat);
            holder.level_name = (TextView) view.findViewById(R.id.level_name);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }
        Picasso.with(context).load(model.getAvatar()).into(holder.avatar);

        // User id 1024 reads "ID:1024".
        holder.contant.setText("ID:" + model.getUser_id());
        holder.title.setText(model.getNickname());
        holder.level_name.setText(model.getLevel_name());
        holder.createat.setText("邀请日期:" + Tools.jsonToDateinChinese(model.getCreated_at()));

        return view;
    }
}
