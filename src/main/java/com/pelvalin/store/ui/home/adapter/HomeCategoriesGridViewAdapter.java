/*
 * Binds a list of HomeIndex entries to grid cells that each show a name and an icon loaded with
 * Picasso. Recycled cells are reused through a holder kept in the view tag.
 */
package com.pelvalin.store.ui.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.HomeIndex;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeCategoriesGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HomeIndex> list;

    public HomeCategoriesGridViewAdapter(Context context, ArrayList<HomeIndex> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the HomeIndex, so callers that need the
        // model must index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        HomeIndex model = list.get(position);
        // Inflates and looks up child views only when there is no recycled view. The holder stored
        // in the tag lets later binds skip findViewById.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_homecategroies,null);
            hold = new ViewHold();
            hold.tv_name = (TextView)convertView.findViewById(R.id.item_home_name);
            hold.iv_icon = (ImageView)convertView.findViewById(R.id.item_album);

            convertView.setTag(hold);
        }else {
            hold = (ViewHold) convertView.getTag();
        }
        hold.tv_name.setText(model.getName());
        // The icon is requested on every bind into the reused ImageView. RGB_565 uses two bytes
        // per pixel instead of four and drops alpha.
        Picasso.with(context)
                .load(model.getIcon())
                .config(Bitmap.Config.RGB_565)
                .into(hold.iv_icon);
        return convertView;
    }

    /**
     * Caches the cell's child views so a recycled cell can be rebound directly.
     */
    private static class ViewHold {
        private TextView tv_name;
        private ImageView iv_icon;
    }
}
