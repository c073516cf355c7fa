/*
 * Shows the logged-in member's shopping cart as a list and lets the user check items, change
 * quantities, delete items and go to checkout. onCreateView inflates the layout, wires the views
 * and calls initData, which reads the member id and asks ShopCartNet for the cart list; onResume
 * repeats that load. Each network call creates a new ShopCartNet and registers a new lis, whose
 * callbacks replace the list and adapter on load, update one quantity on edit, and reload after
 * delete. The checked flag on each ShopCart item is shared by the row callbacks, the select-all
 * box and the total, which initTotalPrice recomputes from those flags.
 */
package com.pelvalin.store.ui.shopcart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.ShopCart;
import com.pelvalin.store.net.ShopCartNet;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.classify.OrderActivity;
import com.pelvalin.store.ui.shopcart.adapter.ShopCartAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 购物车
 */
public class ShopcartMainFragment extends Fragment implements View.OnClickListener{
    /**
     * Root view inflated in onCreateView; initUI finds every child through it, so it must be set
     * before initUI runs.
     */
    View view;
    TextView buttonTextView,editTextView,buyTextView,totlepriceTextView;
    CheckBox selectImageView;
    ListView listView;
    /**
     * Replaced as a whole by each successful non-empty load, and the adapter is rebuilt at that
     * moment so both refer to the same list; until the first such load the adapter field is null.
     */
    ArrayList<ShopCart> shopcartlist = new ArrayList<ShopCart>();  //购物车列表数据
    ShopCartAdapter adapter;                                       //购物车适配器
    LinearLayout nodatalayout;
    RelativeLayout datalayout;

    /**
     * Decides whether the bottom button deletes the checked items or sends them to checkout;
     * toggled by the edit text.
     */
    boolean isedit=false;          //是否处于编辑状态
    boolean isall = true;          //是否全选
    /**
     * Filled by initData from the logged-in member and sent with every cart request.
     */
    int userid;
    ShopCartNet shopCartNet;



    /**
     * Flips the tapped row's checked flag, clears the select-all box when that row ends up
     * unchecked, then recomputes the total.
     */
    private ShopCartAdapter.selectClick selectClicklis = new ShopCartAdapter.selectClick() {
        @Override
        public void myOnClick(int position, View v) {
            if(shopcartlist.get(position).isChecks()){
                shopcartlist.get(position).setChecks(false);
            }else{
                shopcartlist.get(position).setChecks(true);
            }
            for(int i=0;i<shopcartlist.size();i++){
                if(!shopcartlist.get(position).isChecks()){
                    selectImageView.setChecked(false);
                }
            }
            initTotalPrice(shopcartlist);
        }
    };

    /**
     * Asks the server for the current quantity plus one, e.g. 3 sends 4; the local quantity
     * changes only when onEditShopCartSuccess reports back.
     */
    private ShopCartAdapter.addClick addClicklis = new ShopCartAdapter.addClick() {
        @Override
        public void myOnClick(int position, View v) {
            shopCartNet = new ShopCartNet();
            shopCartNet.EditShopCart(userid,shopcartlist.get(position).getId(),shopcartlist.get(position).getQty()+1);
            shopCartNet.onSetShopCart(new lis());



        }
    };

    private ShopCartAdapter.subClick subClicklis = new ShopCartAdapter.subClick() {
        @Override
        public void myOnClick(int position, View v) {
            // At quantity 1 the minus button never sends 0 but offers to delete the row by its id;
            // otherwise it sends one less, e.g. 5 sends 4.
            if(shopcartlist.get(position).getQty()==1){
                showDialog(""+shopcartlist.get(position).getId());
            }else {
                shopCartNet = new ShopCartNet();
                shopCartNet.EditShopCart(userid,shopcartlist.get(position).getId(),shopcartlist.get(position).getQty()-1);
                shopCartNet.onSetShopCart(new lis());
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_shopcart_main, container, false);
        initUI();
        initData();
        return view;
    }

    private void initUI() {
        nodatalayout = (LinearLayout) view.findViewById(R.id.ll_nodata);
        buttonTextView = (TextView) view.findViewById(R.id.txt_button);
        editTextView = (TextView) view.findViewById(R.id.txt_edit);
        buyTextView = (TextView) view.findViewById(R.id.txt_buy);
        totlepriceTextView = (TextView) view.findViewById(R.id.txt_totleprice);
        datalayout = (RelativeLayout) view.findViewById(R.id.rl_data);
        selectImageView= (CheckBox) view.findViewById(R.id.img_select);
        listView = (ListView) view.findViewById(R.id.listview);
        editTextView.setOnClickListener(this);
        buyTextView.setOnClickListener(this);
        selectImageView.setOnClickListener(this);
        buttonTextView.setOnClickListener(this);
        // A row tap opens the goods detail screen with that item's goods id, while checks and
        // quantity buttons go through the adapter callbacks.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
                intent.putExtra("goodsid",shopcartlist.get(position).getGoods_id());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The new Member is replaced at once by the stored login member, so userid follows whoever
        // is logged in at each reload.
        Member member = new Member();     //用户
        MemberDAO memberDAO = new MemberDAO(getActivity());
        member = memberDAO.getLoginMember();
        userid = member.getMemberid();
        shopCartNet = new ShopCartNet();
        shopCartNet.GetShopCartList(userid);
        shopCartNet.onSetShopCart(new lis());



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_select:
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state and every item copies it.
                if(selectImageView.isChecked()){  //全选
                    for(int i=0;i<shopcartlist.size();i++){
                        shopcartlist.get(i).setChecks(true);
                    }
                    adapter.notifyDataSetChanged();
                }else{//全不选
                    for(int i=0;i<shopcartlist.size();i++){
                        shopcartlist.get(i).setChecks(false);
                    }
                    adapter.notifyDataSetChanged();
                }
                // The total follows the mass change of checked flags.
                initTotalPrice(shopcartlist);
                break;

            case R.id.txt_buy:    //购买
                // Collects each checked id followed by a comma, e.g. ids 7 and 9 give "7,9,"; only
                // the delete path strips the trailing comma.
                StringBuffer ids = new StringBuffer("");
                for(int i=0;i<shopcartlist.size();i++){  //获取选中的id 结算或者删除
                    if(shopcartlist.get(i).isChecks()){
                        ids.append(shopcartlist.get(i).getId()+",");
                    }
                }
                if(isedit){                                 //编辑状态
                    showDeleteManyDialog(ids.toString());
                }else{                                      //结算状态
                    // Checkout from the cart passes goodid 0, qty 0, an empty skuid and type
                    // "cart"; the selected ids carry the items.
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("goodid",0);
                    intent.putExtra("userid",userid);
                    intent.putExtra("qty",0);
                    intent.putExtra("type","cart");
                    intent.putExtra("skuid","");
                    intent.putExtra("ids",ids.toString());
                    startActivity(intent);
                }




                break;

            case R.id.txt_edit:    //编辑
                // Leaving edit mode shows the total again and restores the checkout label;
                // entering it hides the total and turns the button into delete.
                if(isedit){  //非编辑状态
                    editTextView.setText("编辑");
                    isedit=false;
                    totlepriceTextView.setVisibility(View.VISIBLE);
                    buyTextView.setText("结算");
                }else{    //编辑状态
                    editTextView.setText("完成");
                    isedit=true;
                    totlepriceTextView.setVisibility(View.GONE);
                    buyTextView.setText("删除");

                }
                break;


        }
    }

    /**
     * 显示删除对话框
     */
    private void showDialog(final String id) {
        // Deletes a single cart row; the reload happens in onDeleteShopCartSuccess once the server
        // confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("注意");
        builder.setMessage("确定删除该商品吗");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shopCartNet = new ShopCartNet();
                shopCartNet.DeleteShopCart(userid,id);
                shopCartNet.onSetShopCart(new lis());
            }

        });
        builder.show();
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteManyDialog(final String ids) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("注意");
        builder.setMessage("确定删除这些商品吗");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With nothing checked the ids string is empty and confirming does nothing;
                // otherwise "7,9," becomes "7,9" for one DeleteShopCart call.
                if(ids.length()==0){   //没有选中的商品
                    return;
                }
                String dleetid = ids.substring(0,ids.length()-1);   //去掉末尾的逗号
                shopCartNet = new ShopCartNet();
                shopCartNet.DeleteShopCart(userid,dleetid);
                shopCartNet.onSetShopCart(new lis());
            }

        });
        builder.show();
    }

    /**
     * Each checked item's price string is rounded to two decimals through the format and parsed
     * back before multiplying by its quantity, e.g. "19.9" with qty 3 gives 19.90 × 3 = 59.70;
     * unchecked items add nothing.
     */
    private void initTotalPrice(ArrayList<ShopCart> shopcartlist){
        Double totle=0.0;
        Double price;
        // Locale.ROOT keeps a dot as the decimal separator so Double.valueOf can parse the
        // formatted price.
        DecimalFormat df=new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.ROOT));
        for(int i=0;i<shopcartlist.size();i++){
            if(shopcartlist.get(i).isChecks()){
                String pricestr = df.format(Double.parseDouble(shopcartlist.get(i).getPrice()));
                price = Double.valueOf(pricestr);
                totle =totle+ price*shopcartlist.get(i).getQty();
            }
        }
        totlepriceTextView.setText("合计："+df.format(totle));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cart each time the fragment resumes; on first display this follows the load
        // started in onCreateView, so two list requests go out.
        initData();
    }

    /**
     * A fresh instance is registered with each ShopCartNet request and receives whichever callback
     * that request produces.
     */
    class lis implements ShopCartNet.onGetShopCartListener{

        @Override
        public void onGetShopCartListSuccess(ArrayList<ShopCart> _carts) {

            // An empty result only swaps to the no-data layout; the previous list and adapter stay
            // in place.
            if(_carts.size()>0){

                shopcartlist=_carts;
                nodatalayout.setVisibility(View.GONE);
                datalayout.setVisibility(View.VISIBLE);
                adapter = new ShopCartAdapter(getActivity(),shopcartlist,selectClicklis,subClicklis,addClicklis);
                listView.setAdapter(adapter);
                // The fresh items come unchecked, so the select-all box and the total start over.
                selectImageView.setChecked(false);
                totlepriceTextView.setText("合计："+"0.00");

            }else{

                nodatalayout.setVisibility(View.VISIBLE);
                datalayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onGetShopCartListFail(int error, String msg) {

            // Load failures are shown as a short toast with the server message.
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onEditShopCartSuccess(ShopCart _shopcart, Long _shopcartid) {

                // Finds the row with the edited id and copies the quantity the server returned,
                // then refreshes the rows and the total so a checked row's new amount counts.
                for(int i=0;i<shopcartlist.size();i++){
                    if(shopcartlist.get(i).getId()==_shopcartid){
                        shopcartlist.get(i).setQty(_shopcart.getQty());
                        Toast.makeText(getActivity(),"shopcartlist.get(i).getqty="+_shopcart.getQty(),Toast.LENGTH_SHORT).show();
                    }
                }
                adapter.notifyDataSetChanged();

            initTotalPrice(shopcartlist);
        }
        @Override
        public void onEditShopCartFail(int error, String msg) {
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        }
        /**
         * No add-to-cart request is made from this screen, so these two callbacks do nothing.
         */
        @Override
        public void onAddToShopCartSuccess(int total) {

        }
        @Override
        public void onAddToShopCartFail(int error, String msg) {

        }
        @Override
        public void onDeleteShopCartSuccess(String msg) {
            // The total is reset here at once; a non-empty reload resets it too, and it stays
            // 0.00 until a check changes.
            totlepriceTextView.setText("合计："+"0.00");
            // Reloads the list from the server instead of removing rows locally.
            initData();
        }
        @Override
        public void onDeleteShopCartFail(int error, String msg) {
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onSystemFail(int error, String msg) {
            // System failures surface the same way as the other failures, as a short toast.
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        }
    }
}
