/*
 * Shows the user's bank card, or an empty layout with an add button when there is none. initData
 * fetches the card list through MySettingNet and runs on every onResume, so returning from the add
 * or edit screen refreshes the view. The lis callback uses only the first card. It stores that
 * card's fields for the edit screen, fills the text views with a masked number and only then
 * enables the edit link.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.BankCard;
import com.pelvalin.store.net.MySettingNet;
import com.pelvalin.store.widget.CircleLoading;

import java.util.ArrayList;

/**
 * 我的银行卡页
 */
public class MyBankCardActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView;//返回
    ImageView addbankcardImageView;//添加银行卡
    LinearLayout nobankcardLayout;//没有银行卡时显示
    RelativeLayout bankcardLayout;//有银行卡时显示

    /**
     * cardid is filled from the first loaded card and passed to the edit screen.
     */
    int userid,cardid;
    TextView editbankcardTextView;//编辑银行卡
    TextView banknameTextView;//所属银行
    TextView cardnumberTextView;//银行卡号
    TextView usernameTextView;//用户名

    MySettingNet mySettingNet;
    CircleLoading loading;
    //编辑银行卡要传的数据
    String username,idnumber,bankname,cardnumber;
    @Override
    public void initView() {
        setContentView(R.layout.activity_my_bank_card);
        // The spinner's message and style are set in initData, not here.
        loading=CircleLoading.getInstance(this);
        Intent i=getIntent();
        userid=i.getIntExtra("userid",0);
        backImageView=(ImageView)findViewById(R.id.img_back);
        addbankcardImageView=(ImageView)findViewById(R.id.img_addbankcard);
        nobankcardLayout=(LinearLayout)findViewById(R.id.ll_nobankcard);
        bankcardLayout=(RelativeLayout)findViewById(R.id.rl_cardinfo);
        editbankcardTextView=(TextView)findViewById(R.id.txt_editcard);
        banknameTextView=(TextView)findViewById(R.id.txt_bankname);
        cardnumberTextView=(TextView)findViewById(R.id.txt_cardnumber);
        usernameTextView=(TextView)findViewById(R.id.txt_username);
        backImageView.setOnClickListener(this);
        // The edit link gets its listener only after a card has loaded, so tapping it before then
        // does nothing.
        addbankcardImageView.setOnClickListener(this);


    }

    @Override
    public void initData() {
        // Runs on each resume, including the first, so the spinner appears each time the screen
        // comes back to the front.
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);
        loading.show();
        mySettingNet=new MySettingNet();
        mySettingNet.GetBankCardList(userid);
        mySettingNet.onSetBankCardListener(new lis());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_addbankcard:
                // Started without a result; the new card appears through the reload in onResume.
                Intent i=new Intent(this,AddBandCardActivity.class);
                i.putExtra("userid",userid);
                startActivity(i);
                break;
            case R.id.txt_editcard:
                // The extras are the values saved from the last loaded card.
                Intent intent=new Intent(this,EditBankCardActivity.class);
                intent.putExtra("userid",userid);
                intent.putExtra("username",username);
                intent.putExtra("idnumber",idnumber);
                intent.putExtra("bankname",bankname);
                intent.putExtra("cardnumber",cardnumber);
                intent.putExtra("cardid",cardid);
                startActivity(intent);
                break;
        }
    }
    class lis implements MySettingNet.onGetBankCardListener{

        @Override
        public void onSystemFail(int code, String msg) {
            loading.dismiss();
            Toast.makeText(MyBankCardActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetBankCardListSuccess(ArrayList<BankCard> bankCards) {
            loading.dismiss();
            // A null list and an empty list both show the no-card layout.
            if(bankCards!=null&&bankCards.size()>0){
                nobankcardLayout.setVisibility(View.GONE);
                bankcardLayout.setVisibility(View.VISIBLE);
                // Only the first card is used, even when more are returned.
                BankCard bankCard= bankCards.get(0);
                username=bankCard.getName();
                Log.i("/////////////username",username);
                idnumber=bankCard.getId_number();
                bankname=bankCard.getBank_name();
                cardnumber=bankCard.getCard_number();
                cardid=bankCard.getCard_id();
                banknameTextView.setText(bankCard.getBank_name());
                usernameTextView.setText(bankCard.getName());
                // Masking keeps the first six characters, replaces characters 6 to 10 with five
                // stars and keeps the rest, so the length is unchanged. For example,
                // 1234567890123456 becomes 123456*****23456, and an 11-character number shows only
                // its first six characters and the stars. Shorter or null numbers are shown as
                // they are.
                if(bankCard.getCard_number()!=null&&bankCard.getCard_number().length()>=11){
                    cardnumberTextView.setText(bankCard.getCard_number().substring(0,6)+"*****"+bankCard.getCard_number().substring(11,bankCard.getCard_number().length()));
                }else{
                    cardnumberTextView.setText(bankCard.getCard_number());
                }
                editbankcardTextView.setOnClickListener(MyBankCardActivity.this);
            }else{
                nobankcardLayout.setVisibility(View.VISIBLE);
                bankcardLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetBankCardListFail(int code, String msg) {
            loading.dismiss();
            Toast.makeText(MyBankCardActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetBankCardSuccess(BankCard bankCard) {
            loading.dismiss();
        }

        @Override
        public void onGetBankCardFail(int code, String msg) {
            loading.dismiss();
        }

        @Override
        public void onDeleteBankCardSuccess(String msg) {
            loading.dismiss();
        }

        @Override
        public void onDeleteBankCardFail(int code, String msg) {
            loading.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here keeps the shown card current after the add and edit screens close.
        initData();
    }
}
