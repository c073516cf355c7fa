/*
 * Fills a list or grid with GoodCategory entries, each a name and an icon in the
 * item_rightgoodcategory layout. It inflates rows with View.inflate from the stored context
 * instead of keeping a LayoutInflater, and caches the two views in a static ViewHold tag. Each
 * icon loads through Picasso, bypassing the memory cache. getCount treats a null list as empty.
 */
package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.GoodCategory;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RightGoodsCategoryAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<GoodCategory> list;

    public RightGoodsCategoryAdapter(Context context, ArrayList<GoodCategory> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list!=null)
            return list.size();
        else return 0;
    }

    @Override
    public Object getItem(int i) {
        return list.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHold holder;
        GoodCategory goodCategory = list.get(i);
        if (null == view){
            view = View.inflate(context, R.layout.item_rightgoodcategory,null);
            holder = new ViewHold();
            holder.tv_name = view.findViewById(R.id.item_home_name);
            holder.iv_icon =  view.findViewById(R.id.item_album);
            view.setTag(holder);

        }else {
            holder = (ViewHold) view.getTag();

        }
        holder.tv_name.setText(goodCategory.getName());

        // The icon is loaded on every bind, for recycled rows too, so it always matches the
        // category now shown.
        Picasso.with(context).load(goodCategory.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(holder.iv_icon);

        return view;
    }
    /**
     * Static, so a holder keeps no reference to the adapter; its private fields are still readable
     * from the enclosing class.
     */
    private static class ViewHold {
        private TextView tv_name;
        private ImageView iv_icon;
    }
}
