/*
 * Loads one saved delivery address, lets the user change it, and sends the edit back to the
 * server. initView reads the user, address and region ids from the launching Intent and wires up
 * the views. initData then fetches the address details through MyAddressNet, and the answer
 * arrives in the inner listener lis. The same detail-success callback serves both the first load
 * and the later save, so the isgetdetail flag tells them apart. Region and contact picks come back
 * through onActivityResult, and the save button checks the form before calling EditAddress.
 */
package com.pelvalin.store.ui.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.Address;
import com.pelvalin.store.net.MyAddressNet;
import com.pelvalin.store.widget.CircleLoading;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
	ImageView backImageView, phoneImageView, mapImageView;
	TextView cityTextView, saveTextView;
	EditText usernameEditText, phoneEditText, addressEditText;
	SwitchCompat switchCompat;
	MyAddressNet myAddressNet;
	String username, phonenumber, address, area;
	/**
	 * The region ids start from the Intent extras and are replaced by a region pick; province_id 0
	 * means no region was given and blocks saving.
	 */
	int province_id = 0, city_id = 0, district_id = 0;
	/**
	 * isCheck holds the default-address flag sent with the edit: 1 when the switch is on, 0 when
	 * it is off.
	 */
	int userid = 0, addressid = 0, isCheck = 0;
	CircleLoading loading;
	/**
	 * True while the first detail request is outstanding; the save path sets it false so that the
	 * next detail success is taken as the reply to the edit.
	 */
	boolean isgetdetail = true;
	RxPermissions rxPermissions;

	/**
	 * Request code for the region chooser, whose result is recognised by resultCode 3.
	 */
	private final static int REQUESTCODE = 1;
	/**
	 * Request code for the contact picker, whose result is checked against Activity.RESULT_OK.
	 */
	private static final int REQUSTCODE = 2;

	@Override
	public void initView() {
		setContentView(R.layout.activity_edit_address);

		Intent intent = getIntent();
		userid = intent.getIntExtra("userid", 0);
		addressid = intent.getIntExtra("addressid", 0);
		province_id = intent.getIntExtra("province_id",0);
		city_id = intent.getIntExtra("city_id",0);
		district_id = intent.getIntExtra("district_id",0);

		loading = CircleLoading.getInstance(this);
		backImageView = findViewById(R.id.img_back);
		phoneImageView = findViewById(R.id.img_phonebook);
		mapImageView = findViewById(R.id.img_location);
		cityTextView = findViewById(R.id.txt_area);
		saveTextView = findViewById(R.id.txt_ok);
		usernameEditText = findViewById(R.id.edt_name);
		phoneEditText = findViewById(R.id.edt_phone);
		addressEditText = findViewById(R.id.edt_address);
		switchCompat = findViewById(R.id.switechcompat);

		backImageView.setOnClickListener(this);
		phoneImageView.setOnClickListener(this);
		mapImageView.setOnClickListener(this);
		saveTextView.setOnClickListener(this);

		switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isCheck = 1;
				} else {
					isCheck = 0;
				}
			}
		});

		usernameEditText.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A contact pick hides the cursor, so it is shown again on the next touch;
				// returning false leaves the touch to the EditText, so focus and the keyboard
				// still work.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					usernameEditText.setCursorVisible(true);
				}
				return false;
			}
		});
		phoneEditText.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					phoneEditText.setCursorVisible(true);
				}
				return false;
			}
		});
	}

	@Override
	public void initData() {
		// The spinner stays up until one of the lis callbacks dismisses it.
		loading.setMessage("加载中......");
		loading.setSpinnerType(2);
		loading.show();
		myAddressNet = new MyAddressNet();
		myAddressNet.GetAddressDetail(userid, addressid);
		myAddressNet.onSetAddressListener(new lis());
	}

	class lis implements MyAddressNet.onGetAddressListener {

		@Override
		public void onSystemFail(int errorCode, String errorMessge) {
			loading.dismiss();
			Toast.makeText(EditAddressActivity.this, errorMessge, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetAddressDetailSuccess(Address address) {
			loading.dismiss();
			// On the first load the server values fill the form; after a save the same callback
			// reports success, returns result code 2 to the caller and closes the screen.
			if (isgetdetail) {
				username = address.getName();
				phonenumber = address.getPhone();
				area = address.getAddress();
				EditAddressActivity.this.address = address.getStreet();
				isCheck = address.getDefaultflag();
				usernameEditText.setText(username);
				phoneEditText.setText(phonenumber);
				addressEditText.setText(EditAddressActivity.this.address);
				// The region text is the full address with the street removed, for example area "A
				// province B city C road 5" with street "C road 5" leaves "A province B city ".
				cityTextView.setText(area.replace(EditAddressActivity.this.address, ""));
				// setChecked fires the switch listener, which writes the same 1 or 0 back into
				// isCheck; a defaultflag other than 0 or 1 leaves the switch as it is while
				// isCheck keeps that value.
				if (isCheck == 1) {
					switchCompat.setChecked(true);
				} else if (isCheck == 0) {
					switchCompat.setChecked(false);
				}
			} else {
				Toast.makeText(EditAddressActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				setResult(2, intent);
				finish();
			}

		}

		@Override
		public void onGetAddressListSuccess(ArrayList<Address> addreslist) {

		}

		@Override
		public void onGetDefaultAddressSuccess(Address address) {

		}

		@Override
		public void onGetAddressDetailFail(int errorCode, String errorMessge) {
			loading.dismiss();
			Toast.makeText(EditAddressActivity.this, errorMessge, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetAddressListFail(int errorCode, String errorMessge) {

		}

		@Override
		public void onGetDefaultAddressFail(int errorCode, String errorMessge) {

		}

		@Override
		public void onSetDefaultAndDeleteAddressSuccess(String errorMessge) {

		}

		@Override
		public void onSetDefaultAndDeleteAddressFail(int errorCode, String errorMessge) {

		}

	};

	/**
	 * 定位申请权限
	 */
	private void LocaticonPermission() {
		// Only reports the outcome in a toast; no location is read here.
		new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						if (aBoolean) {
							Toast.makeText(EditAddressActivity.this, "已经获取定位权限", Toast.LENGTH_SHORT).show();
						} else {
							// 未获取到权限提示
							Toast.makeText(EditAddressActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
						}

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {

					}
				}, new Action() {
					@Override
					public void run() throws Exception {

					}
				});
	}

	/**
	 * 通讯录申请权限
	 */
	private void PhonePermission() {
		// When the permission is granted, the system contact picker opens and the chosen contact
		// comes back to onActivityResult under REQUSTCODE; when it is refused, only a toast is
		// shown.
		new RxPermissions(this).request(Manifest.permission.READ_CONTACTS)
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean) throws Exception {
						if (aBoolean) {
							// 打开通讯录
							Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							startActivityForResult(intent, REQUSTCODE);
						} else {
							// 未获取到权限提示
							Toast.makeText(EditAddressActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
						}

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {

					}
				}, new Action() {
					@Override
					public void run() throws Exception {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.img_phonebook:
				// 访问联系人
				PhonePermission();
				break;
			case R.id.img_location:
				//选择地区
				Intent intent1 = new Intent(this, ChooseAddressActivity.class);
				startActivityForResult(intent1, REQUESTCODE);
				break;
			case R.id.txt_ok:
				// The fields are checked in the order name, phone, region, street, and only the
				// first empty one is reported.
				username = usernameEditText.getText().toString();
				phonenumber = phoneEditText.getText().toString();
				address = addressEditText.getText().toString();
				if (username == null || username.equals("")) {
					Toast.makeText(EditAddressActivity.this, "收货人不能为空", Toast.LENGTH_SHORT).show();
				} else if (phonenumber == null || phonenumber.equals("")) {
					Toast.makeText(EditAddressActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else if (province_id == 0) {
					Toast.makeText(EditAddressActivity.this, "所在地区不能为空", Toast.LENGTH_SHORT).show();
				} else if (address == null || address.equals("")) {
					Toast.makeText(EditAddressActivity.this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					// The flag must be cleared before the request so that the detail-success
					// callback takes the finishing branch; each save builds a fresh MyAddressNet
					// and listener.
					isgetdetail = false;
					myAddressNet = new MyAddressNet();
					myAddressNet.EditAddress(userid, username, phonenumber, province_id, city_id,
							district_id, address, isCheck, addressid);
					myAddressNet.onSetAddressListener(new lis());
				}
				break;
		}
	}

	// 获取返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取城市
		if (resultCode == 3 && requestCode == REQUESTCODE) {
			//省
			String proviceName = data.getStringExtra("provincename");
			//市
			String cityName = data.getStringExtra("cityname");
			//区
			String districtName = data.getStringExtra("districtname");
			// These ids replace the ones from the Intent and are what the next save sends; the
			// three names are joined without separators for display.
			province_id = data.getIntExtra("province_id", 0);
			city_id = data.getIntExtra("city_id", 0);
			district_id = data.getIntExtra("district_id", 0);
			cityTextView.setText(proviceName + cityName + districtName);
			cityTextView.setTextColor(getResources().getColor(R.color.text_black));
		}
		//获取电话联系人
		if (requestCode == REQUSTCODE) {
			if (resultCode == Activity.RESULT_OK) {
				//返回为空则不处理
				if (null == data) {
					return;
				}

				Uri contactsUri = data.getData();
				// Slot 0 holds the display name and slot 1 the first number; the cursors are then
				// hidden until the fields are touched again.
				String[] contactPhone = getPhoneContacts(contactsUri);
				usernameEditText.setText(contactPhone[0]);
				usernameEditText.setTextColor(getResources().getColor(R.color.text_black));
				usernameEditText.setCursorVisible(false);
				phoneEditText.setText(contactPhone[1]);
				phoneEditText.setTextColor(getResources().getColor(R.color.text_black));
				phoneEditText.setCursorVisible(false);
			} else {
				//拒绝授权后提示用户如何关开权限
				Toast.makeText(EditAddressActivity.this, "获取失败，您没有授权读取通讯录权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns the contact's display name and first phone number, or null when the contact query
	 * gives no cursor. The number slot stays null when no phone row comes back.
	 */
	private String[] getPhoneContacts(Uri uri) {
		String[] contact = new String[2];

		ContentResolver cr = getContentResolver();
		// The picked contact URI is queried for its display name and row id, and that id then
		// selects rows in the phone table through CONTACT_ID; only the first of those rows is
		// used.
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			contact[0] = username;

			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

			Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			if (phones != null && phones.moveToFirst()) {
				String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				contact[1] = phoneNumber;
			}

			phones.close();
			cursor.close();
		} else {
			return null;
		}
		return contact;
	}
}
