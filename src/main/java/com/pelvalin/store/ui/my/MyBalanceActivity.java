/*
 * Lets the user request a withdrawal from their balance. The balance text and userid come in as
 * intent extras, and the submit button checks the typed amount before sending it through
 * BalanceNet. A successful request shows a confirmation and closes the screen, while a failure
 * shows the returned message and keeps the screen open. The detail link opens
 * AmountDetailActivity.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.util.Log;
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
import com.pelvalin.store.ui.classify.AmountDetailActivity;

import java.util.ArrayList;

public class MyBalanceActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView;
    TextView balance;
    TextView submit,detail;
    EditText editText;
    int userid;
    Member member;
    MemberDAO memberdao;
    BalanceNet balanceNet;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_balance);
        Intent i=getIntent();
        userid=i.getIntExtra("userid",0);
        backImageView=(ImageView)findViewById(R.id.img_back);
        balance=(TextView)findViewById(R.id.money);
        submit=(TextView)findViewById(R.id.submit);
        detail=(TextView)findViewById(R.id.tv_amount_detail);
        editText=(EditText)findViewById(R.id.edt);
        submit.setOnClickListener(this);
        detail.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        // The balance string from the caller is shown as given with the yuan suffix; this screen
        // never fetches it, so initData has nothing to load.
        balance.setText(i.getStringExtra("balance")+"元");
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.submit:
                // Three cases share one message and send nothing: empty input, text that is not a
                // number, and amounts not above 0.01.
                if(editText.getText().length()==0){
                    Toast.makeText(MyBalanceActivity.this,"提现金额必须大于0.01元",Toast.LENGTH_SHORT).show();
                }else{
                    Double amount;
                    try{
                        amount=Double.parseDouble(editText.getText().toString());
                    }catch(NumberFormatException e){
                        //输入不是有效数字
                        Toast.makeText(MyBalanceActivity.this,"提现金额必须大于0.01元",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i("111111",""+amount);
                    // The check is strict, so 0.01 itself is refused while 0.02 is accepted.
                    if(amount>0.01){
                        balanceNet=new BalanceNet();
                        // The raw typed text is sent, not the parsed Double, with "balance" as the
                        // request type string.
                        balanceNet.Balance(userid,editText.getText().toString(),"balance");
                        // Each tap uses a new BalanceNet, and its listener is attached after
                        // Balance is called; the account-list callbacks do nothing on this screen.
                        balanceNet.onSetBalanceListener(new BalanceNet.onGetBalanceListener() {
                            @Override
                            public void onSystemFail(int code, String message) {
                                Toast.makeText(MyBalanceActivity.this,message,Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onDataSuccess(String message) {
                                Toast.makeText(MyBalanceActivity.this,"提现申请成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onDataFail(int code, String message) {
                                Toast.makeText(MyBalanceActivity.this,message,Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onGetAccountListSuccess(ArrayList<AccountDetail> accountlist) {

                            }

                            @Override
                            public void onGetAccountListFail(int code, String message) {

                            }
                        });
                    }else{
                        Toast.makeText(MyBalanceActivity.this,"提现金额必须大于0.01元",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_amount_detail:
                startActivity(new Intent(this, AmountDetailActivity.class));
                break;
        }
    }
}
