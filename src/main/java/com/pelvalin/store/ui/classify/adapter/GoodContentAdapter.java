/*
 * Shows a product's detail images as full-width rows in an item_goodcontant list. Each row's
 * height is derived from the item's ratio string. Images load through Picasso without using the
 * memory cache and are decoded as RGB_565.
 */
package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodDetail;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GoodContentAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<GoodDetail> list;

    /**
     * The list must be non-null, because getCount calls size on it directly.
     */
    public GoodContentAdapter(Context c, ArrayList<GoodDetail> list) {
        this.list = list;
        context = c;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the GoodDetail at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        GoodDetail detail = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goodcontant, null);

            holder = new ViewHolder();
            holder.pictureImageView = (ImageView) convertView
                    .findViewById(R.id.img_picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Screen width in pixels is read on each bind and used as the row width.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthpix = dm.widthPixels;

        // height follows the image's width/height ratio at full screen width
        int herightpix = 0;
        try {
            // The ratio is width over height. For example, a 1080-pixel width with ratio "1.5"
            // gives a height of 720. An unparseable ratio is logged and leaves the height at 0.
            herightpix = Math.round(widthpix/ Float.parseFloat(detail.getRatio()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        android.view.ViewGroup.LayoutParams lp = holder.pictureImageView.getLayoutParams();
        lp.width = widthpix;
        lp.height = herightpix;
        // Setting the params before loading fixes the row size ahead of the image arriving.
        holder.pictureImageView.setLayoutParams(lp);

        // NO_CACHE skips reading and NO_STORE skips writing Picasso's memory cache. RGB_565 uses
        // two bytes per pixel instead of four, which halves the memory for large images.
        Picasso.with(context).load(detail.getUrl())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565).into(holder.pictureImageView);

        return convertView;
    }

    class ViewHolder {
        ImageView pictureImageView;
    }
}
