/*
 * Shows the logged-in member's cart and lets the user check rows, change quantities, delete rows
 * and go to checkout. onResume calls initData, which reads the member id and asks ShopCartNet for
 * the list. Every network request creates a fresh ShopCartNet and attaches a new lis right after
 * the request call, and lis receives every reply. A non-empty list reply rebuilds the adapter over
 * shopcartlist, and the adapter's select, add and sub callbacks either flip check flags locally or
 * send quantity edits. The visible total is recomputed from the checked rows after each change.
 */
package com.pelvalin.store.ui.classify;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.ShopCart;
import com.pelvalin.store.net.ShopCartNet;
import com.pelvalin.store.ui.shopcart.adapter.ShopCartAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ShopCartActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout datalayout;
    LinearLayout nodatalayout;
    TextView buyTextView, editTextView, totlepriceTextView, buttonTextView;
    CheckBox selectImageView;
    ListView listView;
    ShopCartNet shopCartNet;
    ShopCartAdapter adapter;
    ImageView backImageView;
    /**
     * Rows shown by the adapter. Each ShopCart item carries its own check flag. The whole list is
     * replaced by each non-empty reload, so flags set before a reload are dropped.
     */
    ArrayList<ShopCart> shopcartlist = new ArrayList<ShopCart>();
    /**
     * Filled by initData from the stored login member. It is sent with every cart request and
     * passed on to OrderActivity.
     */
    int userid;
    /**
     * False means checkout mode and true means delete mode. It decides whether txt_buy opens the
     * order screen or the delete dialog.
     */
    boolean isedit = false;
    boolean isall = true;

    @Override
    public void initView() {
        setContentView(R.layout.activity_shop_cart);
        nodatalayout = (LinearLayout) findViewById(R.id.ll_nodata);
        buttonTextView = (TextView) findViewById(R.id.txt_button);
        editTextView = (TextView) findViewById(R.id.txt_edit);
        buyTextView = (TextView) findViewById(R.id.txt_buy);
        totlepriceTextView = (TextView) findViewById(R.id.txt_totleprice);
        datalayout = (RelativeLayout) findViewById(R.id.rl_data);
        selectImageView = (CheckBox) findViewById(R.id.img_select);
        listView = (ListView) findViewById(R.id.listview);
        backImageView = (ImageView) findViewById(R.id.img_back);
        editTextView.setOnClickListener(this);
        buyTextView.setOnClickListener(this);
        selectImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped position indexes shopcartlist directly. This holds because the
                // adapter is built over that same list.
                Intent intent = new Intent(ShopCartActivity.this, GoodDetailActivity.class);
                intent.putExtra("goodsid", shopcartlist.get(position).getGoods_id());
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {
        Member memb = new Member();
        MemberDAO dao = new MemberDAO(this);
        memb = dao.getLoginMember();
        userid = memb.getMemberid();
        shopCartNet = new ShopCartNet();
        shopCartNet.GetShopCartList(userid);
        shopCartNet.onSetShopCart(new lis());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_edit:
                // Leaving delete mode shows the total again and restores the checkout label.
                // Entering it hides the total and relabels the buy button for deletion.
                if (isedit) {
                    editTextView.setText("编辑");
                    isedit = false;
                    totlepriceTextView.setVisibility(View.VISIBLE);
                    buyTextView.setText("结算");
                } else {
                    editTextView.setText("完成");
                    isedit = true;
                    totlepriceTextView.setVisibility(View.GONE);
                    buyTextView.setText("删除");
                }
                break;
            case R.id.txt_buy:
                // Joins the ids of checked rows, each followed by a comma. For example, checked
                // ids 5 and 9 give "5,9,", and no checked rows give "".
                StringBuffer all = new StringBuffer("");
                for (int i = 0; i < shopcartlist.size(); i++) {
                    if (shopcartlist.get(i).isChecks()) {
                        all.append(shopcartlist.get(i).getId() + ",");
                    }
                }

                // In delete mode the string goes to the confirm dialog, which strips the trailing
                // comma. In checkout mode it is sent unchanged with goodid 0, qty 0 and type
                // "cart", so OrderActivity works from the id list.
                if (isedit) {
                    showDeleteManyDialog(all.toString());
                } else {
                    Intent intent = new Intent(this, OrderActivity.class);
                    intent.putExtra("goodid", 0);
                    intent.putExtra("userid", userid);
                    intent.putExtra("qty", 0);
                    intent.putExtra("type", "cart");
                    intent.putExtra("skuid", "");
                    intent.putExtra("ids", all.toString());
                    startActivity(intent);
                }
                break;
            case R.id.img_select:
                // The box's new checked state is copied onto every row. The list is then redrawn
                // and the total is recomputed from the updated flags.
                if (selectImageView.isChecked()) {
                    for (int i = 0; i < shopcartlist.size(); i++) {
                        shopcartlist.get(i).setChecks(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < shopcartlist.size(); i++) {
                        shopcartlist.get(i).setChecks(false);
                    }
                    adapter.notifyDataSetChanged();
                }
                initTotalPrice(shopcartlist);
                break;
        }
    }

    /**
     * Single-item delete confirm, reached from subClicklis when a row's quantity is 1. The ids
     * argument holds one id with no trailing comma. On confirm, the reply goes through lis, whose
     * delete success reloads the cart.
     */
    private void showDialog(final String ids) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                shopCartNet.DeleteShopCart(userid, ids);
                shopCartNet.onSetShopCart(new lis());
            }
        });
        builder.show();
    }

    /**
     * Bulk delete confirm for the comma-terminated id list built in onClick. For example, "5,9,"
     * is sent as "5,9", and an empty list stays empty.
     */
    private void showDeleteManyDialog(final String ids) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                // drop the trailing comma of the id list
                String trimmed = ids.length() > 0 ? ids.substring(0, ids.length() - 1) : ids;
                shopCartNet = new ShopCartNet();
                shopCartNet.DeleteShopCart(userid, trimmed);
                shopCartNet.onSetShopCart(new lis());
            }
        });
        builder.show();
    }

    /**
     * Single receiver for all ShopCartNet replies on this screen. Failures show the server's
     * message in a toast, and the add-to-cart callbacks do nothing here.
     */
    class lis implements ShopCartNet.onGetShopCartListener {
        @Override
        public void onSystemFail(int code, String msg) {
            Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAddToShopCartSuccess(int total) {

        }

        @Override
        public void onAddToShopCartFail(int code, String msg) {

        }

        @Override
        public void onGetShopCartListSuccess(ArrayList<ShopCart> list) {
            // A non-empty reply replaces the list and rebuilds the adapter. The fresh items come
            // unchecked, so the select-all box and the total start over.
            if (list.size() > 0) {
                shopcartlist = list;
                nodatalayout.setVisibility(View.GONE);
                datalayout.setVisibility(View.VISIBLE);
                adapter = new ShopCartAdapter(ShopCartActivity.this, shopcartlist, selectClicklis, subClicklis, addClicklis);
                listView.setAdapter(adapter);
                selectImageView.setChecked(false);
                totlepriceTextView.setText("合计：" + "0.00");

            } else {
                nodatalayout.setVisibility(View.VISIBLE);
                datalayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetShopCartListFail(int code, String msg) {
            Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEditShopCartSuccess(ShopCart sc, Long id) {
            // Finds the row whose id matches the edited one and copies the server's returned
            // quantity onto it. The total is then recomputed, so add and sub only take effect here
            // after the server answers.
            for (int i = 0; i < shopcartlist.size(); i++) {

                if (shopcartlist.get(i).getId() == id) {
                    shopcartlist.get(i).setQty(sc.getQty());
                    Toast.makeText(ShopCartActivity.this, "shopcartlist.get(i).getqty=" + sc.getQty(), Toast.LENGTH_SHORT).show();

                }
            }
            adapter.notifyDataSetChanged();
            initTotalPrice(shopcartlist);
        }

        @Override
        public void onEditShopCartFail(int code, String msg) {
            Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDeleteShopCartSuccess(String msg) {
            // The label is reset here at once; a non-empty reload resets it too, as its fresh
            // items come unchecked.
            totlepriceTextView.setText("合计：" + "0.00");
            initData();
        }

        @Override
        public void onDeleteShopCartFail(int code, String msg) {
            Toast.makeText(ShopCartActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private ShopCartAdapter.selectClick selectClicklis = new ShopCartAdapter.selectClick() {
        @Override
        public void myOnClick(int position, View v) {
            // Toggles the tapped row's check flag.
            if (shopcartlist.get(position).isChecks())
                shopcartlist.get(position).setChecks(false);
            else
                shopcartlist.get(position).setChecks(true);
            // Clears the select-all box when the tapped row ends up unchecked. Nothing here
            // re-checks the box when every row becomes checked.
            for (int i = 0; i < shopcartlist.size(); i++) {
                if (!shopcartlist.get(position).isChecks()) {
                    selectImageView.setChecked(false);
                }
            }

            initTotalPrice(shopcartlist);
        }
    };
    private ShopCartAdapter.addClick addClicklis = new ShopCartAdapter.addClick() {
        @Override
        public void myOnClick(final int position, View v) {
            // Requests the row's quantity plus one. The local list is not changed until
            // onEditShopCartSuccess reports the new quantity.
            shopCartNet = new ShopCartNet();
            shopCartNet.EditShopCart(userid, shopcartlist.get(position).getId(), shopcartlist.get(position).getQty() + 1);
            shopCartNet.onSetShopCart(new lis());
        }
    };
    private ShopCartAdapter.subClick subClicklis = new ShopCartAdapter.subClick() {
        @Override
        public void myOnClick(final int position, View v) {
            // At quantity 1, a decrease would reach zero, so it asks to delete the row instead.
            // Otherwise it requests the quantity minus one.
            if (shopcartlist.get(position).getQty() == 1) {
                showDialog(shopcartlist.get(position).getId() + "");
            } else {

                shopCartNet = new ShopCartNet();
                shopCartNet.EditShopCart(userid, shopcartlist.get(position).getId(), shopcartlist.get(position).getQty() - 1);
                shopCartNet.onSetShopCart(new lis());
            }
        }
    };

    /**
     * Sums price times quantity over checked rows of shopcartlist. Each price string is parsed,
     * formatted to two decimals with "#.00", and parsed back before multiplying. For example,
     * price "19.999" becomes "20.00", and with qty 2 it adds 40.0. A non-numeric price makes
     * parseDouble throw NumberFormatException.
     */
    private void initTotalPrice(ArrayList<ShopCart> list) {
        Double total = 0d;
        for (int i = 0; i < shopcartlist.size(); i++) {
            if (shopcartlist.get(i).isChecks()) {
                Double money = Double.parseDouble(shopcartlist.get(i).getPrice());
                // Locale.ROOT keeps the decimal separator a dot, so Double.valueOf can read the
                // formatted string back on any device locale.
                DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.ROOT));
                String money1 = df.format(money);
                total = total + (Double.valueOf(money1) * shopcartlist.get(i).getQty());
            }
        }

        // The Double is appended as is, so a sum of 40 shows "40.0", unlike the fixed "0.00" set
        // on reload and delete.
        totlepriceTextView.setText("合计：" + total);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
}
