/*
 * Binds a list of GoodsList entries to rows of the item_goodslist layout, each showing a cover
 * image, name, subtitle, labelled price and labelled sales count. getView inflates a row once and
 * caches its views in a ViewHolder set as the row's tag. On every call, for a new or recycled row,
 * it rewrites all the texts and starts a Picasso load of the cover into the image view. The list
 * given to the constructor is used directly, so its size decides getCount.
 */
package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodsList;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GoodsListAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<GoodsList> list;

    public GoodsListAdapter(Context context, ArrayList<GoodsList> list) {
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
    public View getView(final int i, View view, ViewGroup viewgroup) {

        ViewHolder holder = null;
        GoodsList goods = list.get(i);
        if (view == null) {
            view = inflater.inflate(
                    R.layout.item_goodslist, null);
            holder = new ViewHolder();
            holder.pictureImageView =   view.findViewById(R.id.img_picture);
            holder.titleTextView =   view
                    .findViewById(R.id.txt_title);
            holder.subtitleTextView =   view
                    .findViewById(R.id.txt_subtitle);
            holder.priceTextView =   view
                    .findViewById(R.id.txt_price);
            holder.salenumTextView =   view
                    .findViewById(R.id.txt_salenum);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleTextView.setText(goods.getName());
        holder.subtitleTextView.setText(goods.getSubtitle());
        // Price and sales count are appended after their labels as they come, so a price of 19.9
        // shows as 价格：19.9.
        holder.priceTextView.setText("价格："+goods.getPrice());
        holder.salenumTextView.setText("销量："+goods.getSale_num());

        // Picasso neither reads nor writes its memory cache here and decodes to RGB_565, two bytes
        // per pixel instead of four, which keeps bitmap memory low but reloads the cover every
        // time a row is bound; a new request into the same ImageView replaces the earlier one of a
        // recycled row.
        Picasso.with(context).load(goods.getCover_image()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565).into(holder.pictureImageView);
        return view;
    }

    class ViewHolder {
        ImageView pictureImageView;
        TextView titleTextView;
        TextView subtitleTextView;
        TextView priceTextView;
        TextView salenumTextView;

    }

}
