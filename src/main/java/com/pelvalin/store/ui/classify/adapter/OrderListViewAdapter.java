/*
 * Renders the items of an order as rows of the item_orderlist layout: product image, name, SKU
 * title, price with a ¥ sign, and quantity. Each bind either inflates a row and stores its views
 * in a ViewHolder tag, or reuses the tag of a recycled row. It then sets every text and starts a
 * Picasso image load, so no value from a previous item survives on a reused row.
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
import com.pelvalin.store.model.OrderItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderListViewAdapter extends BaseAdapter {

    private ArrayList<OrderItem> list;
    private Context context = null;
    private LayoutInflater inflater = null;



    public OrderListViewAdapter(Context context,ArrayList<OrderItem> list) {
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
        OrderItem orderItem = list.get(i);
        if (view == null) {
            view = inflater.inflate(
                    R.layout.item_orderlist, null);
            holder = new ViewHolder();
            holder.pictureImageView =   view.findViewById(R.id.img_picture);
            holder.titleTextView =   view
                    .findViewById(R.id.txt_title);
            holder.skuTextView =   view
                    .findViewById(R.id.txt_sku);
            holder.priceTextView =   view
                    .findViewById(R.id.txt_price);
            holder.salenumTextView =   view
                    .findViewById(R.id.txt_num);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleTextView.setText(orderItem.getName());
        // The SKU title may be null or the literal text null, and both show as blank; the else
        // branch clears the text explicitly because a recycled row would otherwise keep the
        // previous item's SKU.
        if (orderItem.getTitle()!= null && !"null".equals(orderItem.getTitle())) {
            holder.skuTextView.setText(orderItem.getTitle());
        }else
            holder.skuTextView.setText("");
        // Both values are appended as they come: a price of 25 with quantity 2 shows as ¥25 and
        // x2.
        holder.priceTextView.setText("¥"+orderItem.getPrice());
        holder.salenumTextView.setText("x"+orderItem.getQty());

        Picasso.with(context).load(orderItem.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(holder.pictureImageView);

        return view;
    }

    class ViewHolder {
        ImageView pictureImageView;
        TextView titleTextView;
        TextView skuTextView;
        TextView priceTextView;
        TextView salenumTextView;

    }

}
