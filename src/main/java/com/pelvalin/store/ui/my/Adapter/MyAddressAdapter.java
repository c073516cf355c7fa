/*
 * Binds a list of Address records to rows showing the address, name, phone and a default marker,
 * along with edit, delete and set-default controls. A "choose this address" control appears only
 * when the adapter is built in choosing mode. The caller passes in four click handlers, and every
 * row shares them. getView stores the row position as each control's tag, and the nested click
 * classes read that tag back and pass the position to the caller's myOnClick.
 */
package com.pelvalin.store.ui.my.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Address;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyAddressAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Holds the caller's list by reference, so changes the caller makes appear once the list view
     * is told to refresh.
     */
    ArrayList<Address> addresslist;
    private editClick editClicklis;
    private deleteClick deleteClicklis;
    private setdefaultClick setdefaultClicklis;
    private choosethisaddressClick choosethisaddressClicklis;

    private boolean chooseaddress = false; //  true表示可以选择地址  false 相反


    public MyAddressAdapter(Context conext, ArrayList<Address> list, editClick editclicklis, deleteClick deleteClicklis, setdefaultClick setdefaultClicklis, choosethisaddressClick choosethisaddressClicklis, boolean chooseaddress) {
        this.context = conext;
        this.addresslist = list;
        this.editClicklis = editclicklis;
        this.deleteClicklis = deleteClicklis;
        this.setdefaultClicklis = setdefaultClicklis;
        this.choosethisaddressClicklis = choosethisaddressClicklis;
        this.chooseaddress = chooseaddress;
        inflater = (LayoutInflater) conext.getSystemService(context.LAYOUT_INFLATER_SERVICE); //取得布局服务

    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    class ViewHolder {
        TextView addressTextView, usernameTextView, phoneTextView;
        LinearLayout defaultaddressLayout, editLayout, deleteLayout;
        TextView defaultTextView, chooseTextView;
        ImageView defaultflagImageView;
    }

    @Override
    public int getCount() {
        return addresslist.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the Address at it, so callers must index
        // addresslist themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        // A position past the list size makes ArrayList.get throw IndexOutOfBoundsException.
        Address model = addresslist.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_address_list, null);
            holder = new ViewHolder();
            holder.addressTextView = (TextView) view.findViewById(R.id.txt_address);
            holder.usernameTextView = (TextView) view.findViewById(R.id.txt_username);
            holder.phoneTextView = (TextView) view.findViewById(R.id.txt_phone);
            holder.defaultflagImageView = (ImageView) view.findViewById(R.id.img_defaultaddress);
            holder.defaultaddressLayout = (LinearLayout) view.findViewById(R.id.ll_defaultaddress);
            holder.editLayout = (LinearLayout) view.findViewById(R.id.ll_edit);
            holder.deleteLayout = (LinearLayout) view.findViewById(R.id.ll_delete);
            holder.defaultTextView = (TextView) view.findViewById(R.id.txt_default);
            holder.chooseTextView = (TextView) view.findViewById(R.id.txt_choosethisaddress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set the image and the label because a recycled row still shows what the
        // previous address left there. A defaultflag of 1 marks the default; any other value shows
        // the set-default prompt.
        if (model.getDefaultflag() == 1) {
            Picasso.with(context).load(R.mipmap.goodscollect_select_y).into(holder.defaultflagImageView);
            holder.defaultTextView.setText("默认地址");
        } else {
            Picasso.with(context).load(R.mipmap.goodscollect_select_n).into(holder.defaultflagImageView);
            holder.defaultTextView.setText("设为默认地址");
        }
        holder.addressTextView.setText(model.getAddress());
        holder.usernameTextView.setText(model.getName());
        holder.phoneTextView.setText(model.getPhone());

        // Every bind in choosing mode sets both the listener and the tag, so a recycled row's old
        // position is overwritten.
        if (chooseaddress) {
            holder.chooseTextView.setVisibility(View.VISIBLE);
            holder.chooseTextView.setOnClickListener(choosethisaddressClicklis);
            holder.chooseTextView.setTag(position);
        } else {
            holder.chooseTextView.setVisibility(View.GONE);
        }
        // One listener instance serves every row, so the row is known only by the Integer tag set
        // next. For position 3 the tag becomes 3, and setdefaultClick passes 3 to myOnClick.
        holder.defaultaddressLayout.setOnClickListener(setdefaultClicklis);
        holder.defaultaddressLayout.setTag(position);
        holder.editLayout.setOnClickListener(editClicklis);
        holder.editLayout.setTag(position);
        holder.deleteLayout.setOnClickListener(deleteClicklis);
        holder.deleteLayout.setTag(position);
        return view;
    }

    /**
     * Turns a tap into a position: onClick unboxes the view's tag, which getView set to the row
     * index, and forwards it with the view. A view without an Integer tag makes the cast fail. The
     * other three click classes have the same shape.
     */
    public abstract static class editClick implements View.OnClickListener {
        public void onClick(View v) {
            myOnClick((int) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    public abstract static class deleteClick implements View.OnClickListener {
        public void onClick(View v) {
            myOnClick((int) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    public abstract static class setdefaultClick implements View.OnClickListener {
        public void onClick(View v) {
            myOnClick((int) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    public abstract static class choosethisaddressClick implements View.OnClickListener {
        public void onClick(View v) {
            myOnClick((int) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
