/*
 * Lists coupons with their amount, minimum-spend condition, name and a validity range built from
 * timestamps in seconds. One status string, chosen by the caller, applies to the whole list.
 * "invalid" reveals the coupon image overlay, and "overdue" switches the background to the gray
 * artwork; any other status keeps the gold one.
 */
package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Coupon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyCouponAdapter extends BaseAdapter{

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<Coupon> list;
    /**
     * One status for the whole adapter, compared on every getView call; a null status would throw
     * NullPointerException there.
     */
    String status;

    public MyCouponAdapter(Context conext, String status1, ArrayList<Coupon> list1){
        this.list = list1;
        this.context = conext;
        this.status = status1;
        inflater = (LayoutInflater) context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE); //取得布局服务
    }

    class ViewHolder {
        ImageView coupon;
        RelativeLayout backgroundLayout;
        TextView amount, condition, name, starttime,endtime;

    }
    @Override
    public int getCount() {

        // A null list counts as empty, so the list view draws no rows and never asks getView for
        // one.
        if(list == null){
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        Coupon model = list.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_mycoupon, null);

            holder = new ViewHolder();
            holder.amount = (TextView) view.findViewById(R.id.txt_amount);
            holder.condition = (TextView) view.findViewById(R.id.txt_condition);
            holder.name = (TextView) view.findViewById(R.id.txt_name);
            holder.starttime = (TextView) view.findViewById(R.id.txt_starttime);
            holder.endtime = (TextView) view.findViewById(R.id.txt_endtime);
            holder.coupon = (ImageView) view.findViewById(R.id.img_coupon);
            holder.backgroundLayout = (RelativeLayout) view.findViewById(R.id.rl_background);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.amount.setText(model.getAmount());
        // A condition of 100 reads "满100元可用".
        holder.condition.setText("满"+ model.getCondition()+"元可用");
        holder.name.setText(model.getName());

        // Start and end arrive as strings of seconds since the epoch. Long.valueOf parses them and
        // the multiply turns them into milliseconds, so "1600000000" becomes 1600000000000. A
        // non-numeric string throws NumberFormatException.
        Long start = Long.valueOf(model.getStart_time()) * 1000;
        Long end = Long.valueOf(model.getEnd_time()) * 1000;
        long nowtime = System.currentTimeMillis();
        // Formats in the device's default time zone; a new formatter is built for each row bound.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String start_time = sdf.format(new Date(start));
        String end_time = sdf.format(new Date(end));


        holder.starttime.setText(start_time);
        holder.endtime.setText("至"+end_time);
        // Each check sets both states so a recycled row drops the overlay or background left by
        // its previous binding.
        if(status.equals("invalid")){
            holder.coupon.setVisibility(View.VISIBLE);
        }else{
            holder.coupon.setVisibility(View.GONE);
        }
        if(status.equals("overdue")){
            holder.backgroundLayout.setBackgroundResource(R.mipmap.bg_graycoupon);
        }else{
            holder.backgroundLayout.setBackgroundResource(R.mipmap.bg_goldcoupon);
        }

        return view;
    }
}
