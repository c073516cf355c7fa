/*
 * Shows the member's mitang balance and frozen amount as passed in by the caller, lists recent
 * records, and submits withdrawal requests. initView reads the user id and both amounts from the
 * intent and attaches an empty adapter. initData asks MitangRecordListNet for records, and the
 * field listener hands them to that adapter. Submit checks the typed amount, sends it through
 * BalanceNet, and closes the screen once the request succeeds.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.AccountDetail;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.MitangItem;
import com.pelvalin.store.net.BalanceNet;
import com.pelvalin.store.net.MitangRecordListNet;
import com.pelvalin.store.ui.classify.AmountDetailActivity;
import com.pelvalin.store.ui.classify.adapter.MitangListAdapter;

import java.util.ArrayList;

public class MyMitangActivity extends BaseActivity implements View.OnClickListener{

	ImageView backImageView;
	TextView balance,freezeAmountTv;
	EditText editText;
	BalanceNet balanceNet;
	Member member;
	MemberDAO memberdao;
	ListView mitangList;
	MitangListAdapter mitangListAdapter;
	/**
	 * The member id taken from the intent, or 0 when the caller sent none. It is used for loading
	 * records, for the withdrawal and for the frozen-amount screen.
	 */
	int userid;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_my_mitang);
		Intent intent=getIntent();
		userid=intent.getIntExtra("userid", 0);
		backImageView=(ImageView) findViewById(R.id.img_back);
		balance=(TextView) findViewById(R.id.money);
        editText=(EditText) findViewById(R.id.edt);
		mitangList=(ListView) findViewById(R.id.mitangList);
		backImageView.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.tv_amount_detail).setOnClickListener(this);
		// Both amounts arrive as display strings from the caller, and a missing extra yields null.
		balance.setText(intent.getStringExtra("balance"));
		
		freezeAmountTv=(TextView) findViewById(R.id.freezeAmountTv);
		freezeAmountTv.setText(intent.getStringExtra("freeze"));
		freezeAmountTv.setOnClickListener(this);
		
	   
	   // The adapter starts empty and is filled only when the record request succeeds.
	   mitangListAdapter=new MitangListAdapter(this);
	   mitangList.setAdapter(mitangListAdapter);
	}

	@Override
	public void initData() {
		MitangRecordListNet net=new MitangRecordListNet();
		net.onSetMitangRecordListListener(lis);
		// A single request is made with the arguments 0 and 10. The reply's hasMore flag is not
		// used, so no later batch is loaded.
		net.getMitangRecordList(userid, 0, 10);
		
    
	}
    
	/**
	 * Being a field initializer, the listener already exists before initView or initData runs. On
	 * failure the list stays empty.
	 */
	MitangRecordListNet.onGetMitangRecordListListener lis=new MitangRecordListNet.onGetMitangRecordListListener() {
		
		@Override
		public void onSystemFail(int errno, String error) {
		
			
		}
		
		@Override
		public void onGetOrderListSuccess(ArrayList<MitangItem> list, boolean hasMore) {
			mitangListAdapter.setData(list);
			
		}
		
		@Override
		public void onGetOrderListFail(int errno, String error) {
		
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_back:
			finish();
			break;
		case R.id.submit:
		    Double edtbalance;
			try {
				edtbalance=Double.parseDouble(editText.getText().toString());
			} catch (NumberFormatException e) {
				// An empty or non-numeric amount gets the same toast as one too small.
				Toast.makeText(this, "提现金额必须大于0.01元", Toast.LENGTH_SHORT).show();
				return;
			}
			// The amount must be strictly above 0.01: 0.01 itself is refused and 0.02 passes. NaN
			// fails the comparison and is refused as well.
			if(edtbalance>0.01){
				balanceNet=new BalanceNet();
			    // The raw text is sent, not the parsed number, so an input like 1e2 passes the
			    // check as 100 and goes out as 1e2.
			    balanceNet.Balance(userid, editText.getText().toString(), "balance");
			    balanceNet.onSetBalanceListener(new BalanceNet.onGetBalanceListener() {
					
					@Override
					public void onGetAccountListSuccess(ArrayList<AccountDetail> list) {
						
						
					}
					
					@Override
					public void onGetAccountListFail(int errno, String error) {
						
						
					}
					
					@Override
					public void onDataSuccess(String message) {
						Toast.makeText(MyMitangActivity.this, "提现申请成功", Toast.LENGTH_SHORT).show();
						// Closing on success means the amounts shown on this screen are never
						// updated here.
						finish();
						
					}
					
					@Override
					public void onDataFail(int errno, String error) {
					
						// Both failure paths keep the screen open and show the message that came
						// back with the error.
						Toast.makeText(MyMitangActivity.this, error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSystemFail(int errno, String error) {
						Toast.makeText(MyMitangActivity.this, error, Toast.LENGTH_SHORT).show();
						
					}
				});
			}
			else{
				Toast.makeText(this, "提现金额必须大于0.01元", Toast.LENGTH_SHORT).show();
			}
			

			break;
		case R.id.tv_amount_detail:
			Intent intent=new Intent(MyMitangActivity.this,AmountDetailActivity.class);
			startActivity(intent);
			break;
		
		case R.id.freezeAmountTv:
			// FreezeActivity receives only the user id, not the frozen amount shown here.
			Intent intent2=new Intent(MyMitangActivity.this,FreezeActivity.class);
			intent2.putExtra("userid", userid);
			startActivity(intent2);
			break;
		default:
			break;
		}
		
	}

	

}
