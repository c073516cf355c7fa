/*
 * Binds HomeIndex entries to list rows showing a name, a market price, a selling price and a cover
 * image. Recycled rows are reused through a holder stored in the view tag.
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

public class HomeGuessYouLikeListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HomeIndex> list;

    public HomeGuessYouLikeListAdapter(Context context, ArrayList<HomeIndex> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the HomeIndex at that position.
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
        // Child views are looked up only when a new row is inflated. Reused rows take them from
        // the tag.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_guessyoulike,null);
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
        // Both prices are shown by string concatenation with a "¥ " prefix, so a price of 59.9
        // becomes "¥ 59.9" with no rounding or formatting.
        hold.marketpriceTextView.setText("¥ "+model.getMarket_price());
        hold.priceTextView.setText("¥ "+model.getPrice());
        // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the decoded bitmap out of it,
        // so each bind decodes the cover again. RGB_565 halves the bytes per pixel.
        Picasso.with(context)
                .load(model.getCover_image())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .into(hold.iv_icon);
        return convertView;
    }

    /**
     * Holds the four child views of a row so rebinding avoids repeated lookups.
     */
    private static class ViewHold {
        private TextView tv_name;
        private ImageView iv_icon;
        private TextView marketpriceTextView, priceTextView;
    }

}
