/*
 * Turns a list of Freeze records into item_freeze_list rows. Each row shows the order id, amount,
 * status text, unfreeze text, buyer nickname and creation time. The list arrives only through
 * setData, and views are recycled through a ViewHolder stored in each view's tag.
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
import com.pelvalin.store.model.Freeze;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FreezeListAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<Freeze> list;

    /**
     * Starts with no list, so getCount reports 0 until setData is called.
     */
    public FreezeListAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference and redraws. Passing null empties the view again.
     */
    public void setData(List<Freeze> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The null check lets the adapter be attached before data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Freeze at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Freeze freeze = list.get(position);
        // Inflates and looks up the row's views once, then reuses them through the tag on later
        // binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_freeze_list, null);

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
            holder.typeTextView = (TextView) convertView.findViewById(R.id.txt_type);
            holder.infoTv = (TextView) convertView.findViewById(R.id.txt_info);
            holder.userTv = (TextView) convertView.findViewById(R.id.txt_user);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title slot shows the order id, and the status, unfreeze text and buyer nickname go
        // to their own views.
        holder.titleTextView.setText(freeze.getOrder_id());
        holder.priceTextView.setText("金额：" + freeze.getAmount());
        holder.typeTextView.setText(freeze.getOrder_status_text());
        holder.infoTv.setText(freeze.getUnfreeze_text());
        holder.userTv.setText(freeze.getOrder_user_nickname());

        // create time is in seconds; convert to milliseconds
        String timetemp = freeze.getCreated_at() + "";
        long timestamp = Long.valueOf(timetemp + "000");
        Date date = new Date(timestamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        holder.salenumTextView.setText(simpleDateFormat.format(date));
        return convertView;
    }

    class ViewHolder {
        ImageView pictureImageView;
        TextView titleTextView, subtitleTextView, priceTextView, salenumTextView,
                typeTextView, infoTv, userTv;
    }
}
