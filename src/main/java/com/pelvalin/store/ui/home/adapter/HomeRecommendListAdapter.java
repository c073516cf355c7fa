/*
 * Binds HomeIndex entries to recommended-goods cells showing a name, a market price, a selling
 * price and a cover image. Cells are reused through a holder stored in the view tag.
 */
package com.pelvalin.store.ui.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class HomeRecommendListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HomeIndex> list;

    public HomeRecommendListAdapter(Context context, ArrayList<HomeIndex> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, so the model must be taken from the list by index.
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
        // Inflation and child lookups happen only for a new cell. A recycled cell gets its holder
        // back from the tag.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_homerecommendgridview,null);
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
        // Both prices are concatenated after "¥ " without formatting, so 88.5 shows as "¥ 88.5".
        // Unlike the hot strip, the market price is not struck through here.
        hold.marketpriceTextView.setText("¥ "+model.getMarket_price());
        hold.priceTextView.setText("¥ "+model.getPrice());
        // The memory cache is neither read nor written, so every bind decodes the cover again.
        // RGB_565 drops alpha and halves memory per pixel.
        Picasso.with(context)
                .load(model.getCover_image())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .into(hold.iv_icon);
        return convertView;
    }

    /**
     * Holds a cell's four child views so rebinding avoids findViewById.
     */
    private static class ViewHold {
        private TextView tv_name;
        private ImageView iv_icon;
        private TextView marketpriceTextView, priceTextView;
    }

}
