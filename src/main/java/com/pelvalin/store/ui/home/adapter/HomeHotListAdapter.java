/*
 * Each row of this outer list shows a banner image and a horizontal strip of goods taken from
 * model.getHomeIndexArrayList(). The strip is driven by a HomeHotListViewAdapter. Tapping a strip
 * item opens GoodDetailActivity with that item's goods id. Row views are recycled through a holder
 * stored in the view tag.
 */
package com.pelvalin.store.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.HomeIndex;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.widget.HorizontalListView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeHotListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HomeIndex> list;

    public HomeHotListAdapter(Context context, ArrayList<HomeIndex> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the HomeIndex row model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        // Declared final so the anonymous click listener below can capture this row's model.
        final HomeIndex model = list.get(position);
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_homehotlist,null);
            hold = new ViewHold();
            hold.listView = (HorizontalListView) convertView.findViewById(R.id.lv_hot);
            hold.iv_icon = (ImageView)convertView.findViewById(R.id.item_album);

            convertView.setTag(hold);
        }else {
            hold = (ViewHold) convertView.getTag();
        }
        // A new inner adapter and click listener are set on every bind, including for recycled
        // rows. This keeps the strip and its clicks tied to the current row's model rather than
        // the row the view last showed.
        HomeHotListViewAdapter hhlva = new HomeHotListViewAdapter(context, model.getHomeIndexArrayList());
        hold.listView.setAdapter(hhlva);
        hold.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodDetailActivity.class);
                intent.putExtra("goodsid", model.getHomeIndexArrayList().get(position).getGoods_id());
                context.startActivity(intent);
            }
        });
        // The banner image bypasses Picasso's memory cache for both reads and writes and is
        // decoded as RGB_565.
        Picasso.with(context)
                .load(model.getImage())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .config(Bitmap.Config.RGB_565)
                .into(hold.iv_icon);
        return convertView;
    }

    /**
     * Holds the strip and the banner image of one row.
     */
    private static class ViewHold {
        private HorizontalListView listView;
        private ImageView iv_icon;
    }

}
