/*
 * Turns a list of Bill records into item_billlist rows showing the content, the amount and the
 * creation time as a date string. Rows are recycled through a ViewHolder kept in each view's tag.
 * setData swaps in a new list and redraws.
 */
package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Bill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillListAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<Bill> list;

    /**
     * The list must be non-null, because getCount calls size on it directly.
     */
    public BillListAdapter(Context c, ArrayList<Bill> list) {
        this.list = list;
        context = c;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference and tells the attached view to redraw all rows.
     */
    public void setData(List<Bill> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Bill at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Bill bill = list.get(position);
        // A layout is inflated only when no recycled view is offered. Otherwise the cached holder
        // is reused, which saves repeated findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_billlist, null);

            holder = new ViewHolder();
            holder.pictureImageView = (ImageView) convertView
                    .findViewById(R.id.img_picture);
            holder.titleTextView = (TextView) convertView
                    .findViewById(R.id.txt_title);
            holder.subtitleTextView = (TextView) convertView
                    .findViewById(R.id.txt_subtitle);
            holder.priceTextView = (TextView) convertView
                    .findViewById(R.id.txt_price);
            holder.salenumTextView = (TextView) convertView
                    .findViewById(R.id.txt_salenum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTextView.setText(bill.getContent());
        holder.priceTextView.setText("金额："+bill.getAmount());

        // create time is in seconds; convert to milliseconds
        String timetemp = bill.getCreateTime();
        // For example, "1500000000" becomes 1500000000000 ms. A null time would become "null000"
        // and throw NumberFormatException.
        long timestamp = Long.valueOf(timetemp + "000");
        Date date = new Date(timestamp);
        // Formats in the device's default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        holder.salenumTextView.setText(simpleDateFormat.format(date));
        return convertView;
    }

    class ViewHolder {
        ImageView pictureImageView;
        TextView titleTextView, subtitleTextView, priceTextView, salenumTextView;
    }
}
