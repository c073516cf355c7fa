/*
 * Shows one row per SkuSpecs group: a group name over a wrapping AutoNewLineLayout of selectable
 * value tags. Each tapped tag's value_id goes to the listener set through setOnClickListener. The
 * rows themselves are disabled, so taps reach only the tags. On every bind the tag container is
 * emptied and refilled with one TextView per value, each with a click listener that calls the
 * callback and then restyles the group so only the tapped tag is highlighted. The selection lives
 * only in those views, so a rebound row shows all its tags unselected again.
 */
package com.pelvalin.store.ui.classify.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.SkuSpecs;
import com.pelvalin.store.widget.AutoNewLineLayout;

import java.util.ArrayList;

public class SkuListAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<SkuSpecs> list;
    /**
     * This must be set before any tag is tapped, since the click handler calls it without a null
     * check and a tap with no listener throws NullPointerException.
     */
    private onItemListener mOnItemListener;

    public interface onItemListener {
        void onchooseClick(String id);
    }

    public SkuListAdapter(Context context, ArrayList<SkuSpecs> list) {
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

    /**
     * Tag clicks still arrive because each tag carries its own listener; only whole-row selection
     * is turned off.
     */
    @Override
    public boolean isEnabled(int position) {
        //禁止。false
        // 这里return的状态决定子item是否有点击效果
        return false;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {

        ViewHolder holder = null;
        SkuSpecs skucate = list.get(i);
        if (view == null) {
            view = inflater.inflate(
                    R.layout.item_skulist, null);
            holder = new ViewHolder();
            holder.viewgrooup =   view
                    .findViewById(R.id.anl_tags);
            holder.name =   view
                    .findViewById(R.id.txt_title);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(skucate.getName());

        // A reused row drops the tags of the group it showed before, so the tags, listeners and
        // selection are built anew for this group.
        holder.viewgrooup.removeAllViews();
        if(holder.viewgrooup.getChildCount()==0){
            // One slot per value; all tags in the group share this array, so a click can reach its
            // siblings.
            final TextView[] tv = new TextView[skucate.getValues().size()];
            for(int j=0;j<skucate.getValues().size();j++){
                TextView textView = new TextView(context);
                textView.setGravity( Gravity.CENTER);
                // Padding is in raw pixels, 25 left and right and 15 top and bottom, not scaled
                // for screen density.
                textView.setPadding(25, 15, 25, 15);
                tv[j] = textView;
                tv[j].setBackgroundResource(R.drawable.shape_grayradius);
                tv[j].setText(skucate.getValues().get(j).getValue());
                tv[j].setTextColor(Color.parseColor("#000000"));
                tv[j].setTag(j);
                holder.viewgrooup.addView(tv[j]);

            }
            // 每个标签持有整组标签，点击时切换选中样式
            for (int k = 0; k < tv.length; k++) {
                tv[k].setTag(tv);

                // Copied into a final local so each anonymous listener keeps its own value id; k
                // itself changes and cannot be captured.
                final String  valueId =skucate.getValues().get(k).getValue_id();
                tv[k].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before the restyle. For example, tapping M in a group
                        // of S, M and L sends M's value_id, turns M gold with white text and
                        // resets S and L to gray with black. Tapping the tag already chosen sends
                        // its id again and leaves the styling as it was.
                        mOnItemListener.onchooseClick(valueId);

                        TextView[] select = (TextView[]) v.getTag();
                        TextView select_now = (TextView) v;
                        for (int m = 0; m < select.length; m++) {
                            if (select_now.equals(select[m])) {
                                select[m].setBackgroundResource(R.drawable.shape_goldradius);
                                select[m].setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                select[m].setBackgroundResource(R.drawable.shape_grayradius);
                                select[m].setTextColor(Color.parseColor("#000000"));
                            }
                        }
                    }
                });
            }
        }
        return view;
    }
    public void setOnClickListener(onItemListener listener){
        mOnItemListener = listener;
    }
    class ViewHolder {
        TextView name;
        AutoNewLineLayout viewgrooup;

    }
}
