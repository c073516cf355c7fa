/*
 * Lists MitangItem records in rows of the item_mitang_list layout, showing the content as title,
 * the amount with a money label, the type, and the creation time as a formatted date string.
 * Unlike the other adapters here, the data arrives through setData after construction. setData
 * stores the list and asks the attached view to redraw. Until then getCount reports zero, so no
 * rows are requested. Row views are cached in a ViewHolder tag and rewritten on every bind.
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
import com.pelvalin.store.model.MitangItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MitangListAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<MitangItem> list;

    public MitangListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Stores the caller's list reference rather than a copy; passing null makes the view empty.
     */
    public void setData(List<MitangItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return  list == null ? 0 : list.size();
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
        MitangItem item = list.get(i);
        if (view == null) {
            view = inflater.inflate(
                    R.layout.item_mitang_list, null);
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
            holder.typeTextView =   view
                    .findViewById(R.id.txt_type);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleTextView.setText(item.getContent());
        holder.priceTextView.setText("金额："+item.getAmount());
        holder.typeTextView.setText(item.getType());
        // created_at must be all digits: any other text, or null, which the concatenation below
        // turns into null000, makes Long.valueOf throw NumberFormatException.
        String time = item.getCreated_at();

        // created_at 为秒级时间戳，补三个 0 转为毫秒
        Date date=new Date(Long.valueOf(time+"000"));
        // Formats in the device's default time zone, so a stamp of 1600000000 seconds, made
        // 1600000000000 ms above, prints as that instant's local wall-clock time; a new formatter
        // is built for each bind.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr= format.format(date);
        holder.salenumTextView.setText(timeStr);

        return view;
    }

    class ViewHolder {
        ImageView pictureImageView;
        TextView titleTextView;
        TextView subtitleTextView;
        TextView priceTextView;
        TextView salenumTextView;
        TextView typeTextView;

    }

}
