/*
 * Edits or deletes a saved bank card. The holder's name, id number, bank and card number arrive as
 * Intent extras, and initData shows them. The bank and the account region are picked in
 * BankListActivity and ChooseAddressActivity; both use one request code and are told apart by
 * result code. Saving and deleting each go through a confirmation dialog in showDialog, which
 * issues the MySettingNet request. The inner listener lis then dismisses the spinner, shows the
 * outcome and closes the screen on success.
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

public class EditBankCardActivity extends BaseActivity implements View.OnClickListener{
	ImageView backImageView;
	TextView nameEditText,idnumberEditText,deleteTextView;
	EditText cardnumberEditText,subbranchnameEditText;
	TextView  bankareaTextView, bankTextView,okTextView;
	MySettingNet mySettingNet;
	CircleLoading loading;
	/**
	 * bankarea's starting value is overwritten by the region view's text when the save button is
	 * pressed, and the dialog sends whatever these fields hold at that point.
	 */
	String username = "", idnumber = "", cardnumber = "", bankarea="尾款",bankname = "",subbranchname="";
	/**
	 * province_id starts at 0 and no Intent extra sets it, so a save is refused until a region is
	 * picked on this screen.
	 */
	int userid = 0,province_id = 0,city_id = 0,cardid = 0;
	private final static int REQUESTCODE = 1;

	@Override
	public void initView() {
		setContentView(R.layout.activity_edit_bank_card);

		Intent intent = getIntent();
		userid = intent.getIntExtra("userid", 0);
		cardid = intent.getIntExtra("cardid", 0);
		username = intent.getStringExtra("username");
		idnumber = intent.getStringExtra("idnumber");
		bankname = intent.getStringExtra("bankname");
		cardnumber = intent.getStringExtra("cardnumber");

		loading = CircleLoading.getInstance(this);
		backImageView = findViewById(R.id.img_back);
		nameEditText = findViewById(R.id.edt_name);
		idnumberEditText = findViewById(R.id.edt_idnumber);
		cardnumberEditText = findViewById(R.id.edt_cardnumber);
		bankareaTextView = findViewById(R.id.txt_area);
		bankTextView =  findViewById(R.id.txt_bankname);
		okTextView = findViewById(R.id.txt_ok);
		subbranchnameEditText = findViewById(R.id.txt_subbranchname);
		deleteTextView = findViewById(R.id.txt_deletecard);

		backImageView.setOnClickListener(this);
		bankTextView.setOnClickListener(this);
		bankareaTextView.setOnClickListener(this);
		deleteTextView.setOnClickListener(this);
		okTextView.setOnClickListener(this);
	}

	@Override
	public void initData() {
		nameEditText.setText(username);
		idnumberEditText.setText(idnumber);
		cardnumberEditText.setText(cardnumber);
		bankTextView.setText(bankname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.txt_area:
				Intent intent1 = new Intent(this, ChooseAddressActivity.class);
				startActivityForResult(intent1, REQUESTCODE);
				break;
			case R.id.txt_bankname:
				Intent intent = new Intent(this, BankListActivity.class);
				startActivityForResult(intent, REQUESTCODE);
				break;
			case R.id.txt_deletecard:
				showDialog("删除后无法恢复，确定真的删除银行卡吗？",true);
				break;
			case R.id.txt_ok:
				cardnumber = cardnumberEditText.getText().toString();
				bankname = bankTextView.getText().toString();
				subbranchname = subbranchnameEditText.getText().toString();
				bankarea = bankareaTextView.getText().toString();
				// The checks run in the order card number, bank, branch, region; the first empty
				// one is reported and no request is made.
				if (cardnumber == null || cardnumber.equals("")) {
					Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
				} else if(bankname == null || bankname.equals("")){
					Toast.makeText(this, "所属银行不能为空", Toast.LENGTH_SHORT).show();
				}else if(subbranchname == null || subbranchname.equals("")) {
					Toast.makeText(this, "支行名称不能为空", Toast.LENGTH_SHORT).show();
				}else if(province_id == 0) {
					Toast.makeText(this, "开户银行所在地不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// Passing false makes the confirmed dialog call EditBankCard rather than
					// DeleteBankCard.
					showDialog("请确保所有信息填写正确，否则将导致提现失败",false);
				}
				break;
			default:
				break;
		}

	}

	// 获取选择银行和城市的返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers share REQUESTCODE: result code 2 carries a bank name, and result code 3
		// carries a region with ids.
		if (resultCode == 2 && requestCode == REQUESTCODE) {
			String bank = data.getStringExtra("bank");
			bankTextView.setText(String.valueOf(bank));
			bankTextView.setTextColor(getResources().getColor(R.color.text_black));
		}
		// 获取城市
		if (resultCode == 3 && requestCode == REQUESTCODE) {
			String proviceName = data.getStringExtra("provincename");
			String cityName = data.getStringExtra("cityname");
			String districtName = data.getStringExtra("districtname");
			// Only the province and city ids are kept; the district name is shown, but no district
			// id is sent.
			province_id = data.getIntExtra("province_id", 0);
			city_id = data.getIntExtra("city_id", 0);
			bankareaTextView.setText(proviceName+cityName+districtName);
			bankareaTextView.setTextColor(getResources().getColor(R.color.text_black));
		}
	}

	/**
	 * Asks for confirmation before any request. isdelete true calls DeleteBankCard with userid
	 * and cardid; false submits the edited fields.
	 */
	private void showDialog(String massage, final boolean isdelete) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注意");
		builder.setMessage(massage);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The network request starts only after the positive button; the negative button
				// just closes the dialog.
				loading.setMessage("加载中......");
                loading.setSpinnerType(2);
                loading.show();
				mySettingNet = new MySettingNet();
				if(isdelete){
					mySettingNet.DeleteBankCard(userid, cardid);
				}else{
					mySettingNet.EditBankCard(userid, cardid, cardnumber, bankname, province_id, city_id,bankarea,subbranchname);
				}
				// Each confirmation makes a new MySettingNet, and the listener is attached after
				// the request call.
				mySettingNet.onSetBankCardListener(new lis());
			}
		});
		builder.show();
	}

	class lis implements MySettingNet.onGetBankCardListener {

		@Override
		public void onSystemFail(int errorCode, String errorMessge) {
			loading.dismiss();
			Toast.makeText(EditBankCardActivity.this, errorMessge, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetBankCardListSuccess(ArrayList<BankCard> carlist) {

		}

		@Override
		public void onGetBankCardListFail(int errorCode, String errorMessge) {

		}

		/**
		 * Reached after a successful edit, while a deletion reports through
		 * onDeleteBankCardSuccess. Either success closes the screen; failures keep it open and
		 * show the server's message.
		 */
		@Override
		public void onGetBankCardSuccess(BankCard bank) {
			loading.dismiss();
			Toast.makeText(EditBankCardActivity.this, "修改银行卡成功", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onGetBankCardFail(int errorCode, String errorMessge) {
			loading.dismiss();
			Toast.makeText(EditBankCardActivity.this, errorMessge, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDeleteBankCardSuccess(String errorMessge) {
			loading.dismiss();
			Toast.makeText(EditBankCardActivity.this, "删除银行卡成功", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onDeleteBankCardFail(int errorCode, String errorMessge) {
			loading.dismiss();
			Toast.makeText(EditBankCardActivity.this, errorMessge, Toast.LENGTH_SHORT).show();
		}

	}
}
