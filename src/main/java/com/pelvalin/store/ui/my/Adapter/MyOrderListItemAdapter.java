/*
 * Lists the goods inside one order with a Picasso-loaded picture, name, yen price and an "x"
 * quantity. MyOrderListAdapter builds one of these for each order row from that order's items. It
 * reuses the MyOrderListIntem model and reads only its item-prefixed getters.
 */
package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.MyOrderListIntem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyOrderListItemAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    ArrayList<MyOrderListIntem> list = new ArrayList<MyOrderListIntem>();


    public MyOrderListItemAdapter(Context conext, ArrayList<MyOrderListIntem> list1) {
        // Clears the newly created empty list just before the caller's list replaces it. The
        // caller's list is kept by reference.
        list.clear();
        this.context = conext;
        this.list = list1;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE); //取得布局服务

    }

    class ViewHolder {
        TextView nameTextview, priceTextView, qtyTextView;
        ImageView picture;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the item; the order adapter's click handler indexes the items
        // itself.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        MyOrderListIntem model = list.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_myorderlistitem, null);
            holder = new ViewHolder();
            holder.nameTextview = (TextView) view.findViewById(R.id.txt_title);
            holder.priceTextView = (TextView) view.findViewById(R.id.txt_price);
            holder.qtyTextView = (TextView) view.findViewById(R.id.txt_qty);
            holder.picture = (ImageView) view.findViewById(R.id.img_picture);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Picasso replaces any earlier request on this recycled ImageView, so a previous item's
        // picture is not shown late.
        Picasso.with(context).load(model.getItemimage()).into(holder.picture);

        holder.nameTextview.setText(model.getItemname());
        holder.priceTextView.setText("¥" + model.getItemprice());
        // Quantity 2 shows as "x2", and price 12.5 above shows as "¥12.5", each concatenated
        // without formatting.
        holder.qtyTextView.setText("x" + model.getItemqty());


        return view;
    }
}
