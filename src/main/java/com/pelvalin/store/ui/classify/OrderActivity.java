/*
 * Checkout screen that loads a priced summary for either a single good or a set of cart items,
 * then submits the order and starts payment. initData fills the address, price breakdown, coupon,
 * balance and item rows. Clicks change the payment method and balance flag, or open the address
 * and coupon pickers, whose answers come back through onActivityResult. Submitting sends all of
 * this state through OrderNet to orderlis, which records order_id and then either starts WeChat or
 * Alipay payment or goes straight to the order detail. The stored order_id lets onResume ask the
 * server whether the order is paid, and the Alipay result returns to the UI thread through
 * mHandler.
 */
package com.pelvalin.store.ui.classify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.CheckOutOrder;
import com.pelvalin.store.model.OrderItem;
import com.pelvalin.store.model.OrderPaySuccess;
import com.pelvalin.store.model.OrderResult;
import com.pelvalin.store.model.PayResult;
import com.pelvalin.store.net.CheckOrderNet;
import com.pelvalin.store.net.OrderNet;
import com.pelvalin.store.ui.classify.adapter.OrderListViewAdapter;
import com.pelvalin.store.ui.my.MyAddressActivity;
import com.pelvalin.store.ui.my.OrderDetailActivity;
import com.pelvalin.store.ui.my.WaitForPayActivity;
import com.pelvalin.store.widget.ListViewForScrollView;
import com.pelvalin.store.wxapi.WXPayEntryActivity;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    ImageView bakcImageView;
    TextView addressTextView,submitTextView,phoneTextView,amountTextView,balanceTextView,coupon_discountTextView,nameTextView,goodamountTextView,freightTextView,couponamountTextView,noaddressTextView,promotion_discountTextView,txt_mitang_discount;
    RelativeLayout addressLayout,couponLayout,wechatLayout,aliLayout,balanceLayout,haveaddressLayout;
    ListViewForScrollView listview;
    /**
     * addressid stays 0 until the server summary or the address picker supplies one, and submit
     * refuses to send while it is 0.
     */
    int addressid=0,goodid,userid,qty;
    /**
     * An empty ids selects single-good checkout. An empty coupon_id sends no coupon. order_id
     * stays empty until a submit succeeds, and that emptiness gates both onResume and
     * onBalanceFail.
     */
    String ids="",skuid="",payment_name="wechat",type="",coupon_id="",order_id="";
    ImageView wechatimg,aliimg,balanceimg;
    private static final int REQUESTCODE = 1;
    /**
     * 1 means pay partly from balance and 0 means do not. It starts at 1 to match the checked
     * balance icon that initData draws.
     */
    private int use_balance=1;
    PayReq req;
    /**
     * The API is created with no app id, so each payment path calls registerApp with the
     * server-supplied appid before sendReq.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Marks Alipay result messages so handleMessage can tell them apart from any other message.
     */
    private final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     **/
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(OrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // finish comes before the detail screen opens, so Back from the detail
                        // does not return to a checkout that is already paid.
                        finish();
                        Intent intent=new Intent(OrderActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderid",order_id);
                        startActivity(intent);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // On this status the screen stays open and nothing else is done here.
                            Toast.makeText(OrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判定为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(OrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    @Override
    public void initView() {
        setContentView(R.layout.activity_order);
        // A non-empty ids means cart checkout; otherwise goodid, qty and skuid describe one good.
        // type is only passed on to the order submission.
        Intent i=getIntent();
        goodid=i.getIntExtra("goodid",0);
        userid=i.getIntExtra("userid",0);
        qty=i.getIntExtra("qty",0);
        skuid=i.getStringExtra("skuid");
        ids=i.getStringExtra("ids");
        type=i.getStringExtra("type");
        nameTextView=findViewById(R.id.txt_name);
        phoneTextView=findViewById(R.id.txt_phone);
        addressTextView=findViewById(R.id.txt_address);
        noaddressTextView=findViewById(R.id.txt_noaddaddress);
        haveaddressLayout=findViewById(R.id.rl_haveaddress);
        amountTextView=findViewById(R.id.txt_amount);
        goodamountTextView=findViewById(R.id.txt_goodamount);
        freightTextView=findViewById(R.id.txt_freight);
        promotion_discountTextView=findViewById(R.id.txt_promotion_discount);
        coupon_discountTextView=findViewById(R.id.txt_coupon_discount);
        couponamountTextView=findViewById(R.id.txt_couponamount);
        balanceTextView=findViewById(R.id.txt_balance);
        wechatimg=findViewById(R.id.img_wechat);
        aliimg=findViewById(R.id.img_ali);
        balanceimg=findViewById(R.id.img_balance);
        bakcImageView=findViewById(R.id.img_back);
        wechatLayout=findViewById(R.id.rl_wechat);
        aliLayout=findViewById(R.id.rl_ali);
        balanceLayout=findViewById(R.id.rl_balance);
        listview=findViewById(R.id.listview);
        addressLayout=findViewById(R.id.rl_address);
        submitTextView=findViewById(R.id.btnSubmit);
        couponLayout=findViewById(R.id.rl_coupon);
        txt_mitang_discount= findViewById(R.id.txt_mitang_discount);



        // The coupon row is not wired here; initData makes it clickable only when coupons are
        // available.
        bakcImageView.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        CheckOrderNet checkOrderNet=new CheckOrderNet();
        // Empty ids checks out one good by goodid, qty and skuid; otherwise the cart items listed
        // in ids are checked out for the user.
        if(ids.equals("")){
            checkOrderNet.CheckOutGood(goodid,userid,qty,skuid);
        }else{
            checkOrderNet.CheckOutCart(userid,ids);
        }
        checkOrderNet.onSetCheckOutListener(new CheckOrderNet.onGetCheckOutListener() {
            @Override
            public void onSystemFail(int code, String msg) {
                Toast.makeText(OrderActivity.this,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CheckOutOrder cs) {
                // A null summary leaves every view as laid out.
                if(cs!=null){
                    if(cs.getAddress()!=null){
                        haveaddressLayout.setVisibility(View.VISIBLE);
                        noaddressTextView.setVisibility(View.GONE);
                        nameTextView.setText(cs.getAddress().getName());
                        phoneTextView.setText(cs.getAddress().getPhone());
                        addressTextView.setText(cs.getAddress().getAddress());
                        // The id comes from the summary itself rather than from the address
                        // object, and it is what submit later sends.
                        addressid=cs.getAddress_id();

                    }else{
                        haveaddressLayout.setVisibility(View.GONE);
                        noaddressTextView.setVisibility(View.VISIBLE);
                    }
                    amountTextView.setText("合计：¥"+cs.getAmount());
                    goodamountTextView.setText("¥ "+cs.getGoods_amount());
                    promotion_discountTextView.setText("- ¥ "+cs.getPromotion_discount());
                    coupon_discountTextView.setText("- ¥ "+cs.getCoupon_discount());
                    txt_mitang_discount.setText("- ¥ "+cs.getIntegral_deduction_amount());
                    // A freight of 0 shows the free-shipping text instead of a price.
                    if(cs.getFreight()==0){
                        freightTextView.setText("免运费");
                    }else{
                        freightTextView.setText("¥ "+cs.getFreight());
                    }
                    // With no usable coupon the row gets no click listener and coupon_id is
                    // cleared, so submit sends an empty coupon. Otherwise the count is shown and
                    // the row opens the coupon picker.
                    if(cs.getAmountcoupon()==0){
                        couponamountTextView.setText("暂无可用的现金券");
                        coupon_id="";
                    }else{
                        couponamountTextView.setText(""+cs.getAmountcoupon());
                        couponLayout.setOnClickListener(OrderActivity.this);
                    }
                    balanceTextView.setText("余额抵扣("+cs.getBalance()+"元)");
                    // Redraws the default selection each time the summary arrives: the balance is
                    // checked, WeChat is selected and Alipay is cleared, and payment_name is reset
                    // to match.
                    Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_y).into(balanceimg);
                    payment_name="wechat";
                    Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_y).into(wechatimg);
                    Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_n).into(aliimg);

                    // The adapter is set only when there are items, so an empty list leaves the
                    // ListView without one.
                    if(cs.getItems()!=null&&cs.getItems().size()>0){
                        ArrayList<OrderItem> list =cs.getItems();
                        OrderListViewAdapter adapter=new OrderListViewAdapter(OrderActivity.this,list);
                        listview.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Toast.makeText(OrderActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btnSubmit:
                OrderNet orderNet=new OrderNet();
                // Without an address nothing is sent and only a hint is shown.
                if(addressid==0){
                    Toast.makeText(this,"您还没有填写地址",Toast.LENGTH_SHORT).show();
                }else{
                    orderNet.onSetOrderResultListener(new orderlis());
                    // Sends every piece of checkout state gathered so far; the server reply
                    // arrives in a new orderlis.
                    orderNet.BalanceOrder(userid,addressid,payment_name,coupon_id,use_balance,skuid,qty,type,goodid,ids);
                }
                break;
            case R.id.rl_address: //修改地址
                i=new Intent(this,MyAddressActivity.class);
                i.putExtra("userid",userid);
                i.putExtra("isfromOrder",true);
                // The address picker answers with resultCode 5, which onActivityResult handles.
                startActivityForResult(i,REQUESTCODE);
                break;
            case R.id.rl_wechat: //选择微信支付
                payment_name="wechat";
                Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_y).into(wechatimg);
                Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_n).into(aliimg);
                break;
            case R.id.rl_ali: //选择支付宝支付
                payment_name="ali";
                Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_y).into(aliimg);
                Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_n).into(wechatimg);
                break;
            case R.id.rl_balance:
                // Toggles the flag, for example 1 to 0 with the unchecked icon, and a second tap
                // restores 1 with the checked icon.
                if(use_balance==1){
                    use_balance=0;
                    Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_n).into(balanceimg);
                }else{
                    use_balance=1;
                    Picasso.with(OrderActivity.this).load(R.mipmap.goodscollect_select_y).into(balanceimg);
                }
                break;
            case R.id.rl_coupon:
                // The coupon picker answers with resultCode 2 under the same request code.
                i=new Intent(this,MyValidCouponActivity.class);
                startActivityForResult(i,REQUESTCODE);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers use REQUESTCODE, so the result code decides which one answered: 5 for the
        // address, 2 for the coupon.
        if(resultCode==5&&requestCode==REQUESTCODE){
            // A missing or zero address_id is ignored, which keeps the previous address and
            // addressid.
            if(data.getIntExtra("address_id",0)>0){
                haveaddressLayout.setVisibility(View.VISIBLE);
                noaddressTextView.setVisibility(View.GONE);
                addressid=data.getIntExtra("address_id",0);
                nameTextView.setText(data.getStringExtra("name"));
                phoneTextView.setText(data.getStringExtra("phone"));
                addressTextView.setText(data.getStringExtra("address"));
            }
        }
        //coupon
        if(resultCode==2&&requestCode==REQUESTCODE){
            // The id is kept as text, so couponid 12 becomes "12" and a missing extra becomes "0".
            coupon_id=""+data.getIntExtra("couponid",0);
            couponamountTextView.setText(data.getStringExtra("amount"));

        }
    }

    /**
     * 调用支付宝支付
     * @param payInfo
     */
    public void alipay(final String payInfo){
        // payV2 blocks until the user leaves the Alipay flow, so it runs on its own thread and
        // hands its result map to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Receives the submit and payment-start replies from OrderNet. Every success path stores
     * order_id before doing anything else.
     */
    class orderlis implements OrderNet.onGetOrederResultListener{

        @Override
        public void onSystemFail(int code, String msg) {
            Toast.makeText(OrderActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onBalanceSuccess(OrderResult or) {
            // Stored first, so a later onResume (for example on return from a payment app) can
            // check whether this order was paid.
            order_id=or.getOrder_id();
            // When online payment is needed, the payment_name reported by the server picks the
            // app, and a value other than wechat or ali does nothing. Otherwise the order counts
            // as paid and the detail screen opens.
            if(or.getNeed_online_pay()==1){
                switch (or.getPayment_name()){
                    case "wechat":
                        // The static API on WXPayEntryActivity is registered only once, the first
                        // time it is found null.
                        if(WXPayEntryActivity.api==null){
                            WXPayEntryActivity.registToWeiXin(OrderActivity.this);
                        }
                        try {
                            // payment_config is a JSON string. optString yields an empty string
                            // for any missing key, and only JSON that fails to parse skips sendReq
                            // and prints the exception.
                            JSONObject json = new JSONObject(or.getPayment_config());
                            req = new PayReq();
                            req.appId =json.optString("appid");
                            req.partnerId =json.optString("partnerid");
                            req.prepayId =json.optString("prepayid");
                            req.packageValue = json.optString("package");
                            req.nonceStr = json.optString("noncestr");
                            req.timeStamp = json.optString("timestamp");
                            req.sign =json.optString("sign");
                            msgApi.registerApp(json.optString("appid"));
                            msgApi.sendReq(req);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "ali":
                        // For Alipay, payment_config is the order string, passed to payV2
                        // unchanged.
                        alipay(or.getPayment_config());
                        break;
                }
             }else{
                Toast.makeText(OrderActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                finish();
                Intent intent=new Intent(OrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderid",order_id);
                startActivity(intent);
            }
        }

        @Override
        public void onBalanceFail(int code, String msg) {
            Toast.makeText(OrderActivity.this,msg,Toast.LENGTH_SHORT).show();
            // With no order made yet, the screen stays so the user can submit again.
            if(order_id.length()==0) return;
            // An order already exists at this point, so the screen closes and its detail page
            // opens instead of allowing a resubmit.
            finish();
            Intent intent=new Intent(OrderActivity.this, OrderDetailActivity.class);
            intent.putExtra("orderid",order_id);
            startActivity(intent);
        }

        @Override
        public void onWechatSuccess(OrderResult or) {
            // Unlike the balance path, the payment fields come from the nested wechatresult object
            // rather than from a JSON config string.
            order_id=or.getOrder_id();
            OrderResult wechatresult=or.getWechatresult();
            if(WXPayEntryActivity.api==null){
                WXPayEntryActivity.registToWeiXin(OrderActivity.this);
            }
            req = new PayReq();
            req.appId = wechatresult.getAppid();
            req.partnerId = wechatresult.getPartnerid();
            req.prepayId = wechatresult.getPrepayid();
            req.packageValue =wechatresult.getWechatpackage();
            req.nonceStr = wechatresult.getNoncestr();
            req.timeStamp =wechatresult.getTimestamp();
            req.sign =wechatresult.getSign();
            msgApi.registerApp(wechatresult.getAppid());
            msgApi.sendReq(req);
        }

        @Override
        public void onWechatFail(int code, String msg) {
            Toast.makeText(OrderActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAliSuccess(OrderResult or) {
            order_id=or.getOrder_id();
            // The order id is saved before Alipay starts, so the result handler and onResume can
            // use it.
            alipay( or.getPayment_config());

        }

        @Override
        public void onAliFail(int code, String msg) {
            Toast.makeText(OrderActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume also runs on first display, when order_id is still empty. The paid-status query
        // therefore runs only after an order exists, such as when returning from WeChat or Alipay.
        if(order_id.length()>0){
            OrderNet orderNet = new OrderNet();
            orderNet.OrderPaySuccess(order_id);
            orderNet.onSetOrederPayListener(new orderpaylis());

        }
    }
    class orderpaylis implements OrderNet.onGetOrederPayListener {
        @Override
        public void onOrderPaySuccess(OrderPaySuccess ops) {
            // A paid value of 1 opens the detail screen. Any other value opens the
            // waiting-for-payment screen with the server's payment name, balance flag and creation
            // time, under the key order_id rather than orderid. Both routes close checkout first.
            if(ops.getPaid() ==1){
                finish();
                Intent intent=new Intent(OrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderid",order_id);
                startActivity(intent);
            }else{
                finish();
                Intent intent=new Intent(OrderActivity.this, WaitForPayActivity.class);
                intent.putExtra("order_id",order_id);
                intent.putExtra("payment_name",ops.getPayment_name());
                intent.putExtra("use_balance",ops.getUse_balance());
                intent.putExtra("create_at",ops.getCreated_at());
                startActivity(intent);
            }
        }

        @Override
        public void onOrderPayFail(int code, String msg) {
            // A failed status query only shows the message, and the checkout screen stays open.
            Toast.makeText(OrderActivity.this,"失败"+msg,Toast.LENGTH_SHORT).show();
        }
    }

}
