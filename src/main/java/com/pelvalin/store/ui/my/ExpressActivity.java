/*
 * Shows delivery tracking for one shipment. initView starts a loading spinner, reads the tracking
 * number and address from the intent, and shows the address. initData asks OrderOperateNet for the
 * tracking steps of that number and fills the list from the reply. The spinner stays up until the
 * express success, express failure or system failure callback dismisses it.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.Express;
import com.pelvalin.store.model.OrderResult;
import com.pelvalin.store.net.OrderOperateNet;
import com.pelvalin.store.ui.my.Adapter.ExpressAdapter;
import com.pelvalin.store.widget.CircleLoading;

import java.util.ArrayList;

/**
 * 物流追踪
 */
public class ExpressActivity extends BaseActivity implements View.OnClickListener{
    ImageView backImageView;
    ListView listview;
    CircleLoading loading;
    String number = "";
    TextView addressTextView;



    @Override
    public void initView() {
        setContentView(R.layout.activity_express);
        loading = CircleLoading.getInstance(this);
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);
        loading.show();
        listview = findViewById(R.id.listview);
        backImageView = findViewById(R.id.img_back);
        addressTextView = findViewById(R.id.txt_address);
        Intent intent = getIntent();
        // The field starts as "", but getStringExtra replaces it with null when the intent lacks
        // the extra.
        number = intent.getStringExtra("number");
        String address = intent.getStringExtra("address");
        addressTextView.setText(address);
        backImageView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        OrderOperateNet net = new OrderOperateNet();
        net.ExpressByLocal(number);
        net.onSetOrderOperateListener(new OrderOperateNet.onGetOrderOperateListener() {
            // Only the express and system callbacks act here; the pay and data callbacks do
            // nothing for this request.
            @Override
            public void onPaySuccess(OrderResult orderResult) {

            }

            @Override
            public void onPayFail(int code, String msg) {

            }

            @Override
            public void onExpressSuccess(ArrayList<Express> list) {
                // Builds a new adapter over the returned list and attaches it, replacing whatever
                // the list showed.
                loading.dismiss();
                ExpressAdapter adapter = new ExpressAdapter(ExpressActivity.this,list);
                listview.setAdapter(adapter);
            }

            @Override
            public void onExpressFail(int code, String msg) {
                // On failure the list is left without an adapter, so the screen shows only the
                // address.
                loading.dismiss();
            }

            @Override
            public void onDataSuccess(String Message) {

            }

            @Override
            public void onDataFail(int code, String msg) {

            }

            @Override
            public void onSystemFail(int code, String msg) {
                loading.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }
}
