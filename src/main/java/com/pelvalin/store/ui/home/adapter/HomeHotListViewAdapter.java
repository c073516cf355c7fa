/*
 * Binds goods to the cells of the horizontal strip that HomeHotListAdapter places inside each hot
 * row. Each cell shows a name, a struck-through market price, a selling price and a cover image,
 * and cells are reused through a holder in the view tag.
 */
package com.pelvalin.store.ui.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.HomeIndex;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeHotListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HomeIndex> list;

    public HomeHotListViewAdapter(Context context, ArrayList<HomeIndex> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the HomeIndex.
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
        // A new cell is inflated and its child views looked up only when no recycled view is
        // passed in.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_homehotlistview,null);
            hold = new ViewHold();
            hold.tv_name = (TextView)convertView.findViewById(R.id.item_home_name);
            hold.marketpriceTextView = (TextView)convertView.findViewById(R.id.txt_marketprice);
            hold.priceTextView = (TextView)convertView.findViewById(R.id.txt_price);
            hold.iv_icon = (ImageView)convertView.findViewById(R.id.item_album);

            convertView.setTag(hold);
        }else {
            hold = (ViewHold) convertView.getTag();
        }
        hold.tv_name.setText(model.getName());
        // Prices are concatenated after "¥ " unformatted, for example 120 becomes "¥ 120".
        hold.marketpriceTextView.setText("¥ "+model.getMarket_price());
        // setFlags replaces the paint's whole flag set with strike-through alone, so any other
        // flags that paint had are cleared. It is reapplied on every bind.
        hold.marketpriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        hold.priceTextView.setText("¥ "+model.getPrice());
        // The cover bypasses the memory cache in both directions and is decoded as RGB_565, two
        // bytes per pixel.
        Picasso.with(context)
                .load(model.getCover_image())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .into(hold.iv_icon);
        return convertView;
    }

    /**
     * Caches the cell's child views for rebinding.
     */
    private static class ViewHold {
        private TextView tv_name;
        private ImageView iv_icon;
        private TextView marketpriceTextView, priceTextView;
    }

}
