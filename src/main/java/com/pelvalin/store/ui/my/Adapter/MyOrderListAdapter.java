/*
 * Renders one card per order, showing: a status label and action button styled by the order's
 * status string; the amount, item count, order number, creation time and parent nickname; and a
 * nested list of the order's goods fed by a new MyOrderListItemAdapter. Tapping a goods row opens
 * GoodDetailActivity with that goods' id in the "goodsid" extra. The status blocks run in
 * sequence. The "close" block runs last and makes the final call on button visibility and status
 * colour.
 */
package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.MyOrderListIntem;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.widget.ListViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyOrderListAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    ArrayList<MyOrderListIntem> list = new ArrayList<MyOrderListIntem>();


    public MyOrderListAdapter(Context conext, ArrayList<MyOrderListIntem> list1) {
        list.clear();
        this.context = conext;
        this.list = list1;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE); //取得布局服务

    }

    class ViewHolder {
        TextView timeTextview, priceTextView, statusTextView, qtyTextView, statusButton;
        RelativeLayout statusButtonLayout;
        ListViewForScrollView listvew;
        TextView orderNo_tv;
        TextView createTime_tv;
        TextView parent_tv;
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
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // Final so the nested item-click listener created below can read this order's items.
        final MyOrderListIntem model = list.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_myorderlist, null);

            holder = new ViewHolder();
            holder.timeTextview = (TextView) view.findViewById(R.id.txt_timecount);
            holder.priceTextView = (TextView) view.findViewById(R.id.txt_price);
            holder.statusTextView = (TextView) view.findViewById(R.id.txt_status);
            holder.qtyTextView = (TextView) view.findViewById(R.id.txt_qty);
            holder.statusButton = (TextView) view.findViewById(R.id.btn_status);
            holder.statusButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_statusbutton);
            holder.listvew = (ListViewForScrollView) view.findViewById(R.id.listview);
            holder.orderNo_tv = (TextView) view.findViewById(R.id.orderNo_tv);
            holder.parent_tv = (TextView) view.findViewById(R.id.parent_tv);
            holder.createTime_tv = (TextView) view.findViewById(R.id.createTime_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Calling equals on getStatus makes a null status throw NullPointerException. "wait_pay"
        // gets a gold filled button reading "去付款". The countdown view is hidden in both branches.
        if (model.getStatus().equals("wait_pay")) {
            //待付款
            holder.statusButton.setTextColor(context.getResources().getColor(R.color.white));
            holder.statusButton.setBackgroundResource(R.color.gold);
            holder.statusButton.setText("去付款");
            holder.statusTextView.setText("待付款");
            holder.timeTextview.setVisibility(View.GONE);
        } else {
            holder.timeTextview.setVisibility(View.GONE);
        }
        // The wait_send, wait_receive and wait_comment blocks share the gold-outlined button style
        // and differ only in their texts.
        if (model.getStatus().equals("wait_send")) {
            //待发货
            holder.statusButton.setTextColor(context.getResources().getColor(R.color.gold));
            holder.statusButton.setBackgroundResource(R.drawable.shape_goldrectangle);
            holder.statusButton.setText("修改地址");
            holder.statusTextView.setText("待发货");
        }
        if (model.getStatus().equals("wait_receive")) {
            //待收货
            holder.statusButton.setTextColor(context.getResources().getColor(R.color.gold));
            holder.statusButton.setBackgroundResource(R.drawable.shape_goldrectangle);
            holder.statusButton.setText("查看详情");
            holder.statusTextView.setText("待收货");
        }
        if (model.getStatus().equals("wait_comment")) {
            //待评价
            holder.statusButton.setTextColor(context.getResources().getColor(R.color.gold));
            holder.statusButton.setBackgroundResource(R.drawable.shape_goldrectangle);
            holder.statusButton.setText("去评价");
            holder.statusTextView.setText("待点评");
        }
        // Sets visibility on every bind, so a recycled row from a completed order shows its button
        // again for other statuses.
        if (model.getStatus().equals("success")) {
            //已完成
            holder.statusButtonLayout.setVisibility(View.GONE);
            holder.statusTextView.setText("已完成");
        } else {
            holder.statusButtonLayout.setVisibility(View.VISIBLE);
        }

        // Runs after the "success" check and decides the final state. "close" hides the button and
        // grays the status text. Any other status restores the gold text colour, so a recycled row
        // does not keep a closed order's gray.
        if (model.getStatus().equals("close")) {
            //已关闭
            holder.statusTextView.setTextColor(context.getResources().getColor(R.color.text_gray));
            holder.statusButtonLayout.setVisibility(View.GONE);
            holder.statusTextView.setText("已关闭");
        } else {
            holder.statusTextView.setTextColor(context.getResources().getColor(R.color.gold));
            // completed orders keep the button hidden
            holder.statusButtonLayout.setVisibility(model.getStatus().equals("success") ? View.GONE : View.VISIBLE);
        }

        holder.priceTextView.setText("实付款：¥" + model.getAmount());
        holder.qtyTextView.setText("共" + model.getQty() + "件");

        // A new item adapter is built on every bind, so the nested list always reflects this
        // order's items.
        MyOrderListItemAdapter adapter = new MyOrderListItemAdapter(context, model.getItems());
        holder.listvew.setAdapter(adapter);

        holder.orderNo_tv.setText(model.getOrder_id());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // created_at holds seconds as a string; "1600000000" becomes 1600000000000 ms. A
        // non-numeric value throws NumberFormatException.
        Date dateitem = new Date(Long.valueOf(model.getCreated_at()) * 1000);

        holder.createTime_tv.setText(sdf.format(dateitem));
        holder.parent_tv.setText(model.getParent_nick());

        // Set again on each bind. The inner position is the goods row within this order, not the
        // outer order position, and indexes model.getItems() directly.
        holder.listvew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodDetailActivity.class);

                intent.putExtra("goodsid", model.getItems().get(position).getItemgoods_id());
                context.startActivity(intent);

            }
        });


        return view;
    }

    /**
     * Same tag-to-position dispatch as the other adapters' click classes: onClick casts the
     * clicked view's tag to int and passes it to myOnClick.
     */
    public abstract static class cancleClick implements View.OnClickListener {
        public void onClick(View v) {
            myOnClick((int) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
