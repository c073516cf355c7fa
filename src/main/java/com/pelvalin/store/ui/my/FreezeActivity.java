/*
 * Withdrawal screen. initView wires the amount field, the submit button and an empty frozen-amount
 * list, and initData requests that list through FreezeListNet, whose reply fills the adapter.
 * Submitting checks the typed amount and, when it is valid, sends a withdrawal request through
 * BalanceNet. Success closes the screen and failure shows the server's message. A detail link
 * opens AmountDetailActivity.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.AccountDetail;
import com.pelvalin.store.model.Freeze;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.BalanceNet;
import com.pelvalin.store.net.FreezeListNet;
import com.pelvalin.store.ui.classify.AmountDetailActivity;
import com.pelvalin.store.ui.classify.adapter.FreezeListAdapter;

import java.util.ArrayList;

/**
 * 提现页面
 * 此类为提现界面
 *
 */
public class FreezeActivity extends BaseActivity implements View.OnClickListener {
    int userid;
    EditText editText;
    Member member;
    MemberDAO memberdao;
    ImageView backImageView;
    FreezeListAdapter freezeListAdapter;
    ListView freezeList;
    BalanceNet balanceNet;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_freeze);
        // Defaults to 0 when the intent lacks it; both the list request and the withdrawal use
        // this value.
        userid = getIntent().getIntExtra("userid", 0);
        backImageView = findViewById(R.id.img_back);
        editText = findViewById(R.id.edt);
        freezeList = findViewById(R.id.freezeList);
        backImageView.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.tv_amount_detail).setOnClickListener(this);
        // The adapter starts with no data and is attached at once, so the list is empty until the
        // freeze-list reply arrives.
        freezeListAdapter = new FreezeListAdapter(FreezeActivity.this);
        freezeList.setAdapter(freezeListAdapter);

    }

    @Override
    public void initData() {
        FreezeListNet freezeListNet = new FreezeListNet();
        // The listener is registered before the request is sent; lis is an instance field, so it
        // already exists when initData runs.
        freezeListNet.onSetFreezeListListener(lis);
        // Asks for one batch with the arguments 0 and 10; this screen requests no further batches.
        freezeListNet.getFreezeList(userid, 0, 10);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.freezeAmountTv:
                break;
            case R.id.tv_amount_detail:
                // Opens the detail screen without passing the user id or any other extra.
                startActivity(new Intent(this, AmountDetailActivity.class));
                break;
            case R.id.submit:
                // The amount must be strictly above 0.01, so 0.01 itself is rejected, as is an
                // empty or non-numeric text. The request carries the original text, not the parsed
                // number.
                double amount;
                try {
                    // parseDouble trims surrounding spaces and accepts forms such as "1e1". "NaN"
                    // parses without an exception but fails the check below, since NaN > 0.01 is
                    // false.
                    amount = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "提现金额必须大于0.01元", Toast.LENGTH_SHORT).show();
                    // Leaves onClick at once, so no request is sent.
                    return;
                }
                if (amount > 0.01) {
                    balanceNet = new BalanceNet();
                    // The third argument is the fixed literal "balance".
                    balanceNet.Balance(userid, editText.getText().toString(), "balance");
                    balanceNet.onSetBalanceListener(new BalanceNet.onGetBalanceListener() {
                        @Override
                        public void onGetAccountListSuccess(ArrayList<AccountDetail> list) {

                        }

                        @Override
                        public void onGetAccountListFail(int code, String msg) {

                        }

                        @Override
                        public void onSystemFail(int code, String msg) {
                            Toast.makeText(FreezeActivity.this, msg, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onDataSuccess(String Message) {
                            Toast.makeText(FreezeActivity.this, "提现申请成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onDataFail(int code, String msg) {
                            Toast.makeText(FreezeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, "提现金额必须大于0.01元", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    FreezeListNet.onGetFreezeListListener lis = new FreezeListNet.onGetFreezeListListener() {

        @Override
        public void onGetOrderListSuccess(ArrayList<Freeze> list, boolean isSelect) {
            // Replaces the adapter's data with the returned list; the isSelect flag is not used
            // here.
            freezeListAdapter.setData(list);
        }

        @Override
        public void onGetOrderListFail(int code, String msg) {

        }

        @Override
        public void onSystemFail(int code, String msg) {

        }
    };
}
