/*
 * Shows a balance passed in by the caller and lets the user submit an amount, which is sent
 * through BalanceNet together with the user id. Both values come from intent extras read in
 * initView, and the back arrow and submit button share the single onClick handler. Only an amount
 * above 0.01 is sent; the result comes back through a listener, where success shows a toast and
 * closes the screen and each failure callback with a message shows that message.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.AccountDetail;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.BalanceNet;

import java.util.ArrayList;

public class MyPointActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView;
    TextView  balance;
    TextView  submit;
    EditText  editText;
    int       userid;
    Member    member;
    BalanceNet balanceNet;
    MemberDAO memberdao;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_point);
        Intent intent = getIntent();
        // The user id is 0 when the extra is absent; it is sent unchanged with every request.
        userid = intent.getIntExtra("userid", 0);

        backImageView = (ImageView) findViewById(R.id.img_back);
        balance = (TextView) findViewById(R.id.money);
        submit = (TextView) findViewById(R.id.submit);
        editText = (EditText) findViewById(R.id.edt);
        submit.setOnClickListener(this);

        backImageView.setOnClickListener(this);
        // The balance is shown as the raw string extra, with no parsing or formatting.
        balance.setText(intent.getStringExtra("balance"));

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.submit:
                /*************************************************************************************************
                 *                                              含数字的字符串转换为数字
                 */
                double amount;
                try {
                    // Text that does not parse as a number counts as 0 and falls into the
                    // rejection branch below; Double.parseDouble trims surrounding whitespace
                    // first.
                    amount=Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    amount=0;
                }
                // The comparison is strict: "0.01" is rejected and "0.02" is sent. The request
                // carries the original text, not the parsed double, so "5.0" is sent as "5.0".
                if(amount>0.01){
                    balanceNet = new BalanceNet();
                    balanceNet.Balance(userid, editText.getText().toString(), "credit");
                    // A fresh BalanceNet and listener are made for each submission; only
                    // onDataSuccess closes the screen, and the account-list callbacks do nothing
                    // here.
                    balanceNet.onSetBalanceListener(new BalanceNet.onGetBalanceListener() {
                        @Override
                        public void onGetAccountListSuccess(ArrayList<AccountDetail> list) {

                        }

                        @Override
                        public void onGetAccountListFail(int state, String msg) {

                        }

                        @Override
                        public void onSystemFail(int state, String msg) {
                            Toast.makeText(MyPointActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDataSuccess(String data) {

                            Toast.makeText(MyPointActivity.this, "提现申请成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onDataFail(int state, String msg) {
                            Toast.makeText(MyPointActivity.this, msg, Toast.LENGTH_SHORT).show();

                        }
                    });
                }else{
                    Toast.makeText(this,"提现金额必须大于0.01元",Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }
}
