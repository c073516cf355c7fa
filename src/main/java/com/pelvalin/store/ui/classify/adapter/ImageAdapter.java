/*
 * Shows Command images as square tiles sized so that three fit across the screen, using the
 * item_image layout. On each getView it reads the display width from the WindowManager to work out
 * the tile side. It sizes the image view only when the row is first inflated, then loads the
 * command's image with Picasso into the cached view. Recycled rows keep the size set when they
 * were created.
 */
package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Command;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<Command> list;

    public ImageAdapter(Context context, ArrayList<Command> list) {
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(final int i, View view, ViewGroup viewgroup) {

        ViewHolder holder = null;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The width is in pixels of the default display, so the tile follows the device, with
            // integer division: on a 1080-pixel screen itemWidth is 1080/3 - 20 = 340, and on a
            // 1000-pixel screen it is 333 - 20 = 313.
            int width = wm.getDefaultDisplay().getWidth();
            // 每行三张图的边长
            int itemWidth = width/3-20;

        Command command = list.get(i);
        if (view == null) {
            view = inflater.inflate(
                    R.layout.item_image, null);
            holder = new ViewHolder();
            holder.avaterImageView =   view
                    .findViewById(R.id.imageview);
            ArrayList<String> two = new ArrayList<>();
           if (two.size()==1){
                ViewGroup.LayoutParams linearParams =  holder.avaterImageView.getLayoutParams();
                linearParams.height =  300;
                linearParams.width = wm.getDefaultDisplay().getWidth();

               holder.avaterImageView.setLayoutParams(linearParams);
            }else {

                // The view's existing layout params are changed in place and then set back, so the
                // view lays out again as an itemWidth-by-itemWidth square.
                ViewGroup.LayoutParams linearParams =  holder.avaterImageView.getLayoutParams();
                linearParams.height =  itemWidth;
                linearParams.width = itemWidth;

                holder.avaterImageView.setLayoutParams(linearParams);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }



            // The image loads without Picasso's memory cache and as RGB_565, so each bind fetches
            // it again, and the new request replaces any earlier load into a recycled view.
            Picasso.with(context).load(command.getImage()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(holder.avaterImageView);

            return view;

    }

    class ViewHolder {
        ImageView avaterImageView;

    }

}
