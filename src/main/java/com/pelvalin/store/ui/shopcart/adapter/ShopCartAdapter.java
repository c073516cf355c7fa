/*
 * Binds a list of ShopCart entries to recycled rows, showing each item's image, name, title,
 * price, quantity and check state. The caller supplies three click listeners that are shared by
 * every row and attached to each row's minus, plus and check controls. getView stores the row
 * position as each control's tag. The abstract click classes read that tag back and hand the
 * position to myOnClick. The adapter keeps the caller's list object instead of copying it.
 */
package com.pelvalin.store.ui.shopcart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.ShopCart;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 购物车列表适配器
 */
public class ShopCartAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Replaced in the constructor by the caller's own list object, so later edits to that list
     * show up on the next redraw.
     */
    ArrayList<ShopCart> shopcartlist = new ArrayList<>();
    /**
     * After construction this refers to the very same list object as shopcartlist.
     */
    ArrayList<ShopCart> chooselist = new ArrayList<>();
    private addClick addClicklis;
    private subClick subClicklis;
    private selectClick selectClicklis;


    /**
     * One instance of each listener serves all rows; getView only retags the views with positions,
     * so the listeners never need to know about rows.
     */
    public ShopCartAdapter(Context context, ArrayList<ShopCart> shopcartlist, selectClick selectClicklis, subClick subClicklis, addClick mAddClickListener) {
        this.shopcartlist.clear();
        this.context = context;
        this.shopcartlist = shopcartlist;
        this.addClicklis = mAddClickListener;
        this.subClicklis = subClicklis;
        this.selectClicklis = selectClicklis;
        this.chooselist = shopcartlist;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return shopcartlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, and not the ShopCart stored there.
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopCart shopCart = shopcartlist.get(position);
        ViewHolder viewHolder = null;
        // With no recycled row, inflate one and cache its child views in a ViewHolder kept as the
        // row's tag; a recycled row reuses that holder and skips the findViewById lookups.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_shopcart, null);
            viewHolder = new ViewHolder();

            viewHolder.selectImageView = (CheckBox) convertView.findViewById(R.id.img_select);
            viewHolder.pictureImageView = (ImageView) convertView.findViewById(R.id.img_picture);
            viewHolder.addImageView = (ImageView) convertView.findViewById(R.id.img_add);
            viewHolder.subImageView = (ImageView) convertView.findViewById(R.id.img_sub);
            viewHolder.titleTextview = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.subtitleTextview = (TextView) convertView.findViewById(R.id.txt_subtitle);
            viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.txt_price);
            viewHolder.pointTextView = (TextView) convertView.findViewById(R.id.txt_point);
            viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.txt_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(context).load(shopCart.getImage()).into(viewHolder.pictureImageView);
        viewHolder.titleTextview.setText(shopCart.getName());
        viewHolder.subtitleTextview.setText(shopCart.getTitle());
        // The price is shown after a yuan sign and a space, so a price of 12 reads as ¥ 12.
        viewHolder.priceTextView.setText("¥ " + shopCart.getPrice() + "");
        // Appending an empty string turns the quantity into text before it reaches setText.
        viewHolder.numberTextView.setText(shopCart.getQty() + "");
        viewHolder.selectImageView.setChecked(shopCart.isChecks());

        // Tags are reset on every bind, not only on inflation, because a recycled row may now show
        // a different position and the listeners read this tag to find the tapped item.
        viewHolder.subImageView.setOnClickListener(subClicklis);
        viewHolder.subImageView.setTag(position);

        viewHolder.addImageView.setOnClickListener(addClicklis);
        viewHolder.addImageView.setTag(position);

        viewHolder.selectImageView.setOnClickListener(selectClicklis);
        viewHolder.selectImageView.setTag(position);

        return convertView;
    }

    class ViewHolder {
        CheckBox selectImageView;
        ImageView pictureImageView;
        ImageView addImageView;
        ImageView subImageView;
        TextView titleTextview;
        TextView subtitleTextview;
        TextView priceTextView;
        TextView pointTextView;
        TextView numberTextView;
    }


    /**
     * Turns a click into myOnClick(position, view) by reading the Integer tag that getView put on
     * the view; a view with no such tag fails the cast or the unboxing.
     */
    public static abstract class addClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick(((Integer) v.getTag()), v);
        }

        public abstract void myOnClick(int position, View v);
    }


    /**
     * Works the same way as addClick but is attached to the minus control.
     */
    public static abstract class subClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick(((Integer) v.getTag()), v);
        }

        public abstract void myOnClick(int position, View v);
    }


    /**
     * Works the same way as addClick but is attached to the row's check box.
     */
    public static abstract class selectClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick(((Integer) v.getTag()), v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
