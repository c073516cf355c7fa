/*
 * Shows collected goods as rows with a cover image loaded by Picasso, the name, a yen-prefixed
 * price and a cancel control. The cancel control's tag carries the row position. The
 * caller-supplied cancleClick reads that tag back and passes the position to its myOnClick.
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
import com.pelvalin.store.model.GoodCollect;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyCollectAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    ArrayList<GoodCollect> list = new ArrayList<GoodCollect>();


    cancleClick cancleClicklis;


    public MyCollectAdapter(Context conext, ArrayList<GoodCollect> list1, cancleClick cancleClick) {
        // Clears only the freshly created empty list, which the next line replaces with the
        // caller's list; that list is kept by reference, not copied.
        list.clear();
        this.context = conext;
        this.list = list1;
        this.cancleClicklis = cancleClick;
        inflater = (LayoutInflater) conext.getSystemService(context.LAYOUT_INFLATER_SERVICE); //取得布局服务

    }

    class ViewHolder {
        ImageView pictureImageView;
        TextView titleTextview, priceTextView, cancelTextView;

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
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;

        // A position past the list size makes ArrayList.get throw IndexOutOfBoundsException.
        GoodCollect model = list.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_collect, null);
            holder = new ViewHolder();
            holder.pictureImageView = (ImageView) view.findViewById(R.id.img_picture);
            holder.titleTextview = (TextView) view.findViewById(R.id.txt_title);
            holder.priceTextView = (TextView) view.findViewById(R.id.txt_price);
            holder.cancelTextView = (TextView) view.findViewById(R.id.txt_cancle);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        // Picasso cancels any earlier request bound to this ImageView, so a late load for a
        // previous item does not land in a recycled row.
        Picasso.with(context).load(model.getCover_image()).into(holder.pictureImageView);
        holder.titleTextview.setText(model.getName());
        // The price is concatenated as returned, with no number formatting, so 59.9 shows as "¥
        // 59.9".
        holder.priceTextView.setText("¥ " + model.getPrice());
        holder.cancelTextView.setOnClickListener(cancleClicklis);
        holder.cancelTextView.setTag(position);


        return view;
    }

    /**
     * Reads the Integer position tag set in getView and forwards it. The same listener instance
     * serves every row.
     */
    public abstract static class cancleClick implements View.OnClickListener {
        public void onClick(View v) {
            myOnClick((int) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
