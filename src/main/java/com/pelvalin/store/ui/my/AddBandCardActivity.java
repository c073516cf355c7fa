/*
 * Collects a bank card (holder name, id number, card number, bank, branch and the bank's region)
 * and submits it through MySettingNet after a confirmation dialog. The bank list and region
 * pickers share one request code, so onActivityResult tells them apart by result code: 2 for a
 * bank and 3 for a region. Save checks the fields in order, and only the dialog's confirm button
 * shows the loading view and sends the request. The inner listener dismisses the loading view and
 * closes the screen on success.
 */
package com.pelvalin.store.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.BankCard;
import com.pelvalin.store.net.MySettingNet;
import com.pelvalin.store.widget.CircleLoading;

import java.util.ArrayList;

/**
 * 添加银行卡界面
 *
 */

public class AddBandCardActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shared by both pickers; their answers are separated by result code in onActivityResult.
     */
    private final static int REQUESTCODE = 1; //区域和银行

    ImageView backImageView;

    EditText nameEditText;

    EditText idnumberEditText;

    EditText cardnumberEditText;

    TextView bankareaTextView;

    TextView bankTextView;

    TextView okTextView;

    EditText subbranchnameEditText;

    CircleLoading loading;

    int userid = 0;

    MySettingNet mySettingNet;

    //开户银行省市
    int province_id = 0;

    int city_id = 0;

    String name = "";

    String idnumber = "";

    String cardnumber = "";

    /**
     * This starting value is replaced by the area text view's content before any request is sent.
     */
    String bankarea = "尾款"; //银行地区

    String bankname = "";

    String subbranchname = "";


    @Override
    public void initView() {

        setContentView(R.layout.activity_add_band_card);

        userid  = getIntent().getIntExtra("userid",0);

        loading = CircleLoading.getInstance(this);

        backImageView = (ImageView)findViewById(R.id.img_back);

        nameEditText = (EditText)findViewById(R.id.edt_name);

        idnumberEditText = (EditText)findViewById(R.id.edt_idnumber);

        cardnumberEditText = (EditText)findViewById(R.id.edt_cardnumber);

        bankareaTextView = (TextView)findViewById(R.id.txt_area);

        bankTextView = (TextView)findViewById(R.id.txt_bankname);

        okTextView = (TextView)findViewById(R.id.txt_ok);

        subbranchnameEditText = (EditText)findViewById(R.id.txt_subbranchname);

        backImageView.setOnClickListener(this);
        bankTextView.setOnClickListener(this);
        bankareaTextView.setOnClickListener(this);
        okTextView.setOnClickListener(this);

    }

    @Override
    public void initData() {




    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.img_back:

                finish();

                break;

            case R.id.txt_bankname:

                Intent intent = new Intent(this,BankListActivity.class);

                startActivityForResult(intent,REQUESTCODE);

                break;

            case R.id.txt_area:

                Intent intent2 = new Intent(this,ChooseAddressActivity.class);

                startActivityForResult(intent2,REQUESTCODE);

                break;

            case R.id.txt_ok:

                //保存银行卡

                name = nameEditText.getText().toString();

                idnumber = idnumberEditText.getText().toString();

                cardnumber = cardnumberEditText.getText().toString();

                // The bank name and area are read back from the picker text views, so whatever
                // those views show at save time is what gets checked and sent.
                bankname = bankTextView.getText().toString();

                subbranchname = subbranchnameEditText.getText().toString();

                bankarea = bankareaTextView.getText().toString();


                // Checks run in order, and only the first empty field is reported. The region is
                // judged by province_id, not by the area text.
                if(name == null || name.equals("")){

                    Toast.makeText(this,"开户名不能为空",Toast.LENGTH_SHORT).show();

                }else if(idnumber == null || idnumber.equals("")){

                    Toast.makeText(this,"身份证不能为空",Toast.LENGTH_SHORT).show();

                }else if(cardnumber == null || cardnumber.equals("")){

                    Toast.makeText(this,"银行卡号不能为空",Toast.LENGTH_SHORT).show();

                }else if(bankname == null || bankname.equals("")){

                    Toast.makeText(this,"所属银行不能为空",Toast.LENGTH_SHORT).show();

                }else if(subbranchname == null || subbranchname.equals("")){

                    Toast.makeText(this,"支行名称不能为空",Toast.LENGTH_SHORT).show();

                }else if(province_id == 0){

                    Toast.makeText(this,"开户银行所在地不能为空",Toast.LENGTH_SHORT).show();

                }else{

                    // Nothing is sent until the user confirms in the dialog.
                    showDialog();

                }

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Bank picker result: code 2, with the chosen name in the bank extra.
        if(resultCode == 2 && requestCode == REQUESTCODE){

            String bankname = data.getStringExtra("bank"); //银行名称

            bankTextView.setText(String.valueOf(bankname));

            bankTextView.setTextColor(getResources().getColor(R.color.text_black));

        }

        // Region picker result: code 3. The district id is not read, but the district name is
        // still part of the joined text that is later sent as bankarea.
        if(resultCode == 3 && requestCode == REQUESTCODE){

            String provincename = data.getStringExtra("provincename"); //省

            String cityname = data.getStringExtra("cityname"); //市

            String districtname = data.getStringExtra("districtname"); //区

            province_id = data.getIntExtra("province_id",0); //省id

            city_id = data.getIntExtra("city_id",0); //市id

            bankareaTextView.setText(provincename + cityname + districtname);

            bankareaTextView.setTextColor(getResources().getColor(R.color.text_black));
        }

    }

    /**
     * 保存提示
     */
    private void showDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注意");
        builder.setMessage("请确保所有信息填写正确，否则将导致提现失败");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The loading view is configured and shown only on confirm. Each confirm creates a
                // fresh MySettingNet, and the listener is attached after the request starts.
                loading.setMessage("加载中......");
                loading.setSpinnerType(2);
                loading.show();

                mySettingNet = new MySettingNet();

                mySettingNet.AddBankCard(userid,name,idnumber,cardnumber,bankname,province_id,city_id,bankarea,subbranchname);

                mySettingNet.onSetBankCardListener(new lis());

            }
        });
        builder.show();
    }

    /**
     * Only the card success, card failure and system failure callbacks act; the list and delete
     * callbacks of the shared interface stay empty.
     */
    class lis implements MySettingNet.onGetBankCardListener{

        @Override
        public void onGetBankCardSuccess(BankCard bankCard) {

            loading.dismiss();

            Toast.makeText(AddBandCardActivity.this,"添加银行卡成功",Toast.LENGTH_SHORT).show();

            // Success closes the screen without setting a result for the caller.
            finish();

        }

        @Override
        public void onGetBankCardFail(int code, String msg) {

            // The dialog is already gone, so a failure leaves the filled form open for another
            // save attempt.
            loading.dismiss();

            Toast.makeText(AddBandCardActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetBankCardListSuccess(ArrayList<BankCard> mList) {

        }

        @Override
        public void onGetBankCardListFail(int code, String msg) {

        }

        @Override
        public void onDeleteBankCardSuccess(String msg) {

        }

        @Override
        public void onDeleteBankCardFail(int code, String msg) {

        }

        @Override
        public void onSystemFail(int code, String msg) {

            loading.dismiss();

            Toast.makeText(AddBandCardActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
    }
}
