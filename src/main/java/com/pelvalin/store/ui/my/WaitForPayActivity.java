/*
 * Lets the user pay for an existing order by Alipay, WeChat Pay or account balance while showing
 * how long the order is still held. initView reads the order id, payment method, balance flag and
 * creation time from the intent and starts a thread that ticks mHandler once a second to redraw a
 * 30-minute countdown. Submit sends a pay request through OrderOperateNet. On success, lis either
 * opens the order detail at once, runs an Alipay PayTask on its own thread with the result routed
 * back to aliHandler, or sends a PayReq through the WeChat API. Once submit has set ispay,
 * onResume asks OrderNet whether the order is paid. It then opens the order detail, or restarts
 * this activity with the payment settings the server reports.
 */
package com.pelvalin.store.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.Express;
import com.pelvalin.store.model.OrderPaySuccess;
import com.pelvalin.store.model.OrderResult;
import com.pelvalin.store.model.PayResult;
import com.pelvalin.store.net.OrderNet;
import com.pelvalin.store.net.OrderOperateNet;
import com.pelvalin.store.tools.Tools;
import com.pelvalin.store.wxapi.WXPayEntryActivity;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

public class WaitForPayActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView;
    TextView timecountTextview;
    TextView submitTextView;
    String order_id;
    /**
     * Default only; initView overwrites it with the "payment_name" intent extra.
     */
    String payment_name="ali";
    int use_balance=0;
    /**
     * Seconds since the epoch, since mHandler adds 30*60 to it and compares it with
     * currentTimeMillis()/1000.
     */
    Long create_at;
    ImageView aliimg,wechatimg,balanceimg;
    RelativeLayout aliLayout,wechatLayout,balanceLayout;
    /**
     * Set on submit and not cleared in this instance, so every later onResume checks the pay
     * status with the server.
     */
    boolean ispay=false;
    // IWXAPI 是第三方app和微信通信的openapi接口
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(WaitForPayActivity.this, null);
    /**
     * Built afresh in onPaySuccess for each WeChat payment from the server's reply.
     */
    PayReq req;
    @Override
    public void initView() {
        setContentView(R.layout.activity_wait_for_pay);
        Intent intent=getIntent();
        order_id=intent.getStringExtra("order_id");
        payment_name=intent.getStringExtra("payment_name");
        use_balance=intent.getIntExtra("use_balance",0);
        create_at=intent.getLongExtra("create_at",0);
        // Starting the ticker before the views are found works because its messages reach the main
        // thread only after a one-second sleep, by which time initView has returned and
        // timecountTextview is set.
        new Thread(mRunnable).start();
        backImageView= (ImageView) findViewById(R.id.img_back);
        timecountTextview= (TextView) findViewById(R.id.txt_timecount);
        submitTextView= (TextView) findViewById(R.id.btnSubmit);
        wechatimg= (ImageView) findViewById(R.id.img_wechat);
        aliimg= (ImageView) findViewById(R.id.img_ali);
        balanceimg=(ImageView) findViewById(R.id.img_balance);
        wechatLayout= (RelativeLayout) findViewById(R.id.rl_wechat);
        aliLayout= (RelativeLayout) findViewById(R.id.rl_ali);
        balanceLayout=(RelativeLayout)findViewById(R.id.rl_balance);
        wechatLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
    }


    /**
     * Posts one message per second until the activity is destroyed. An interrupt is caught and the
     * loop simply continues.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            // The loop checks isDestroyed once per second, so the thread ends within about a
            // second of the activity being destroyed.
            while (!isDestroyed()) {
                try {
                    Thread.sleep(1000);
                    mHandler.sendMessage(mHandler.obtainMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: create_at 1000 gives end 2800; at currentTime 2000, timm is 800 seconds
            // left, passed as a string to Tools.jsonToHourAndSecond.
            Long end = create_at + 30*60;
            long currentTime = System.currentTimeMillis()/1000;// 时间戳会变化所以每次都要更新
            String tostr=String.valueOf(currentTime);
            Log.i("currentTime","end = "+end + ",currentTime=" + tostr);

            Long timm = end - currentTime;
            timecountTextview.setText("订单将为您保留" + Tools.jsonToHourAndSecond(timm.toString()) + "，超时将会自动关闭");// 30分钟等于1800秒
        }
    };
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Each method row sets payment_name and use_balance together and shows the selected icon
        // on its own row and the unselected icon on the other two.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_ali:
                payment_name="ali";
                use_balance=0;
                Picasso.with(this).load(R.mipmap.goodscollect_select_y).into(aliimg);
                Picasso.with(this).load(R.mipmap.goodscollect_select_n).into(wechatimg);
                Picasso.with(this).load(R.mipmap.goodscollect_select_n).into(balanceimg);

                break;
            case R.id.rl_wechat:
                payment_name="wechat";
                use_balance=0;
                Picasso.with(this).load(R.mipmap.goodscollect_select_y).into(wechatimg);
                Picasso.with(this).load(R.mipmap.goodscollect_select_n).into(aliimg);
                Picasso.with(this).load(R.mipmap.goodscollect_select_n).into(balanceimg);
                break;
            case R.id.rl_balance:
                // The balance option keeps payment_name "ali". onPaySuccess tells it apart from
                // plain Alipay by use_balance and the reply's need_online_pay.
                payment_name="ali";
                use_balance=1;
                Picasso.with(this).load(R.mipmap.goodscollect_select_y).into(balanceimg);
                Picasso.with(this).load(R.mipmap.goodscollect_select_n).into(aliimg);
                Picasso.with(this).load(R.mipmap.goodscollect_select_n).into(wechatimg);

                break;
            case R.id.btnSubmit:
                // Set before any reply, so returning to this activity after any submit attempt
                // triggers the status check in onResume.
                ispay=true;
                OrderOperateNet net=new OrderOperateNet();
                net.Pay(order_id,payment_name,use_balance);
                Log.i("111orderid",order_id);
                Log.i("111payment_name",payment_name);
                Log.i("111use_balance",use_balance+"");

                net.onSetOrderOperateListener(new lis());

                break;
            default:
                break;
        }
    }

    /**
     * Handles the reply to the pay request; only onPayFail and onPaySuccess act, and the remaining
     * callbacks do nothing.
     */
    class lis implements OrderOperateNet.onGetOrderOperateListener{

        @Override
        public void onSystemFail(int id, String msg) {

        }

        @Override
        public void onPayFail(int id, String msg) {
            Toast.makeText(WaitForPayActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPaySuccess(OrderResult result) {
            // A balance payment that covers the order is settled by the server itself, with no SDK
            // step, so the order detail page opens at once; the rest of a short one goes to Alipay.
            if(payment_name.equals("ali")&&use_balance==1&&result.getNeed_online_pay()==0){
               finish();
                Toast.makeText(WaitForPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Intent intent2=new Intent(WaitForPayActivity.this, OrderDetailActivity.class);
                intent2.putExtra("orderid",order_id);
                startActivity(intent2);
            }else if(payment_name.equals("ali")){
                // The server's payment_config string is handed unchanged to Alipay's payV2 as the
                // order info.
                alipay(result.getPayment_config());
            }
            else if (payment_name.equals("wechat")){
                OrderResult orderResult=result.getWechatresult();
                // Registers the shared WeChat API held by WXPayEntryActivity only if that has not
                // happened yet.
                if(WXPayEntryActivity.api==null){
                    WXPayEntryActivity.registToWeiXin(WaitForPayActivity.this);
                }
                 req = new PayReq();
                // Every PayReq field is copied unchanged from the server's WeChat result; the app
                // id also registers msgApi before the request is sent.
                req.appId=orderResult.getAppid();
                req.partnerId=orderResult.getPartnerid();
                req.prepayId=orderResult.getPrepayid();
                req.packageValue=orderResult.getWechatpackage();
                req.nonceStr=orderResult.getNoncestr();
                req.timeStamp=orderResult.getTimestamp();
                req.sign=orderResult.getSign();
                msgApi.registerApp(orderResult.getAppid());
                msgApi.sendReq(req);
            }
        }

        @Override
        public void onExpressFail(int id, String msg) {

        }

        @Override
        public void onExpressSuccess(ArrayList<Express> list) {

        }

        @Override
        public void onDataFail(int id, String msg) {

        }

        @Override
        public void onDataSuccess(String Date) {

        }
    }

    /**
     * Tags the message that the Alipay thread posts, so aliHandler can recognise it.
     */
    private final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler aliHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // "9000" is handled as success and opens the order detail, "8000" as a result
                    // still being confirmed, and any other code as failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        finish();
                        Toast.makeText(WaitForPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent2=new Intent(WaitForPayActivity.this, OrderDetailActivity.class);
                        intent2.putExtra("orderid",order_id);
                        startActivity(intent2);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(WaitForPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(WaitForPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
     * posted to aliHandler to be handled on the main thread.
     */
    public void alipay(final String payInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WaitForPayActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        if(ispay==true){
            OrderNet net=new OrderNet();
            net.OrderPaySuccess(order_id);
            net.onSetOrederPayListener(new orderpaylis());
        }

    }

    class orderpaylis implements OrderNet.onGetOrederPayListener{

        @Override
        public void onOrderPaySuccess(OrderPaySuccess success) {
            // A paid flag of 1 means the server records the order as paid.
            if(success.getPaid()==1){
                Toast.makeText(WaitForPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                finish();
                Intent intent=new Intent(WaitForPayActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderid",order_id);
                startActivity(intent);
                //支付成功
            }else{
                // Otherwise this screen is replaced by a new copy carrying the server's
                // payment_name, use_balance and created_at. That copy starts with ispay false and
                // a countdown based on the server's creation time.
                finish();
                Intent intent=new Intent(WaitForPayActivity.this, WaitForPayActivity.class);
                intent.putExtra("order_id",order_id);
                intent.putExtra("payment_name",success.getPayment_name());
                intent.putExtra("use_balance",success.getUse_balance());
                intent.putExtra("create_at",success.getCreated_at());
                startActivity(intent);

            }
        }

        @Override
        public void onOrderPayFail(int id, String msg) {
            // The server's message is shown after a fixed prefix.
            Toast.makeText(WaitForPayActivity.this, "失败"+msg, Toast.LENGTH_SHORT).show();
        }
    }
}
