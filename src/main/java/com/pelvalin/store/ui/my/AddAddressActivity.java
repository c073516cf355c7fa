/*
 * Collects a new delivery address (recipient name, phone, region and street detail) and submits it
 * through MyAddressNet. The region comes back from ChooseAddressActivity, and the name and phone
 * can be filled from a contact picked after the contacts permission is granted. Both results
 * arrive in onActivityResult and are told apart by request code. Save checks the fields in order,
 * shows the CircleLoading configured in initData and sends the request. The inner listener
 * dismisses the loading view, and on success it returns result code 2 and closes.
 */
package com.pelvalin.store.ui.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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

import java.util.ArrayList;

/**
 * 添加收货地址界面
 *
 */

public class AddAddressActivity extends BaseActivity implements View.OnClickListener{

    ImageView backImageView;

    ImageView phoneImageView;

    ImageView mapImageView;

    TextView cityTextView;

    EditText usernameEditText;

    EditText phoneEditText;

    EditText addressEditText;

    TextView saveTextView;

    SwitchCompat switchCompat;

    /**
     * Request code for the region picker, whose answer is only accepted when it comes back with
     * result code 3.
     */
    private final static int REQUESTCODE = 1; //区域

    /**
     * Request code for the system contact picker launched from PhonePermission.
     */
    private final static int REQUSTCODE = 2; //通讯录

    /**
     * Region ids filled by the region picker; province_id still being 0 is how save detects that
     * no region was chosen.
     */
    int province_id = 0;

    int city_id = 0;

    int district_id = 0;

    RxPermissions rxPermissions;

    String username;

    String phonenumber;

    String address;

    /**
     * Id of the user the address is added for, read from the launching intent's userid extra, or 0
     * when that extra is absent.
     */
    int userid = 0;

    CircleLoading loading;

    MyAddressNet myAddressNet;

    /**
     * Holds 1 while the switch is on and 0 otherwise, and is sent as the last argument of
     * AddAddress.
     */
    int isCheck = 0;


    @Override
    public void initView() {

        setContentView(R.layout.activity_add_address);

        userid = getIntent().getIntExtra("userid",0);

        loading = CircleLoading.getInstance(this);

        backImageView = (ImageView)findViewById(R.id.img_back);

        phoneImageView = (ImageView)findViewById(R.id.img_phonebook);

        mapImageView = (ImageView)findViewById(R.id.img_location);

        cityTextView = (TextView)findViewById(R.id.txt_area);

        saveTextView = (TextView)findViewById(R.id.txt_ok);

        usernameEditText = (EditText)findViewById(R.id.edt_name);

        phoneEditText = (EditText)findViewById(R.id.edt_phone);

        addressEditText = (EditText)findViewById(R.id.edt_address);

        switchCompat = (SwitchCompat)findViewById(R.id.switechcompat);

        backImageView.setOnClickListener(this);
        phoneImageView.setOnClickListener(this);
        mapImageView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);


        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    isCheck = 1;
                }else{
                    isCheck = 0;
                }
            }
        });

        //姓名
        usernameEditText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch makes the cursor visible again after a contact fill has hidden it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    usernameEditText.setCursorVisible(true);
                }
                // Returning false leaves the touch to the EditText itself, so it still takes focus
                // as usual.
                return false;
            }
        });

        //电话
        phoneEditText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Restores the phone field's cursor in the same way as the name field.
                    phoneEditText.setCursorVisible(true);
                }
                return false;
            }
        });

    }

    @Override
    public void initData() {

        // The shared loading view is configured once here and shown only when a save request
        // starts.
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);

    }

    /**
     * 请求定位权限
     */
    private void LocaticonPermission(){

        //请求权限
        RxPermissions rxPermission = new RxPermissions(this);
        // Only reports the grant or denial with a toast; the error and completion callbacks do
        // nothing.
        rxPermission.request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean){
                            Toast.makeText(AddAddressActivity.this,"已经获取定位权限",Toast.LENGTH_SHORT).show();

                        }else{

                            Toast.makeText(AddAddressActivity.this,"您没有授权该权限，请在设置中打开授权",Toast.LENGTH_SHORT).show();

                        }

                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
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
     * 请求访问通讯录
     */
    private void PhonePermission(){

        //请求权限
        RxPermissions rxPermission = new RxPermissions(this);
        // On grant, opens the contact picker with REQUSTCODE, and the chosen contact comes back
        // through onActivityResult.
        rxPermission.request(Manifest.permission.READ_CONTACTS)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Below Android 6 the permission is granted at install.
                        if (aBoolean || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, REQUSTCODE);
                        }else{

                            Toast.makeText(AddAddressActivity.this,"您没有授权该权限，请在设置中打开授权",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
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
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.img_back:

                finish();

                break;

            case R.id.img_phonebook:

                // The contact picker is launched from the permission callback, not directly from
                // this click.
                PhonePermission();

                break;

            case R.id.img_location:

                // The region picker answers with result code 3 and extras carrying the province,
                // city and district names and ids.
                Intent intent = new Intent(this,ChooseAddressActivity.class);
                startActivityForResult(intent,REQUESTCODE);

                break;

            case R.id.txt_ok:

                username = usernameEditText.getText().toString();

                phonenumber = phoneEditText.getText().toString();

                address = addressEditText.getText().toString();

                // Checks run in order, and only the first empty field is reported. The region is
                // judged by province_id rather than by the area text.
                if(username == null || username.equals("")){

                    Toast.makeText(this,"收货人不能为空",Toast.LENGTH_SHORT).show();

                }else if(phonenumber == null || phonenumber.equals("")){

                    Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();

                }else if(province_id == 0){

                    Toast.makeText(this,"所在地区不能为空",Toast.LENGTH_SHORT).show();

                }else if(address == null || address.equals("")){

                    Toast.makeText(this,"详细地址不能为空",Toast.LENGTH_SHORT).show();

                }else{

                    loading.show();

                    // A new MyAddressNet is created for each save, and the listener is attached
                    // right after the request starts; its callbacks dismiss the loading view and
                    // report the outcome.
                    myAddressNet = new MyAddressNet();

                    myAddressNet.AddAddress(userid,username,phonenumber,province_id,city_id,district_id,address,isCheck);

                    myAddressNet.onSetAddressListener(new lis());
                }

                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match. The ids are kept for the save request, and the three names are
        // joined with no separator for display.
        if(resultCode == 3 && requestCode == REQUESTCODE){

            String provincename = data.getStringExtra("provincename"); //省

            String cityname = data.getStringExtra("cityname"); //市

            String districtname = data.getStringExtra("districtname"); //区

            province_id = data.getIntExtra("province_id",0); //省id

            city_id = data.getIntExtra("city_id",0); //市id

            district_id = data.getIntExtra("district_id",0); //区id

            cityTextView.setText(provincename + cityname + districtname);

            cityTextView.setTextColor(getResources().getColor(R.color.text_black));

        }

        // Any result other than RESULT_OK on this request, a cancelled pick included, shows the
        // permission toast.
        if(requestCode == REQUSTCODE){
          if(resultCode == RESULT_OK) {
              if (data == null) {
                  return;
              }

              // contact[0] is the display name and contact[1] the first phone number; contact[1]
              // stays null when the contact has no phone row.
              String[] contact = getPhoneContacts(data.getData());
              usernameEditText.setText(contact[0]);
              usernameEditText.setTextColor(getResources().getColor(R.color.text_black));
              // The cursor is hidden after the fill, and the touch listeners show it again on the
              // next touch.
              usernameEditText.setCursorVisible(false);

              phoneEditText.setText(contact[1]);
              phoneEditText.setTextColor(getResources().getColor(R.color.text_black));
              phoneEditText.setCursorVisible(false);
          }else{

              Toast.makeText(this,"获取失败，您没有授权读取通讯录权限，请在设置中打开授权",Toast.LENGTH_SHORT).show();
          }
        }
    }

    /**
     * 获取联系人姓名和电话
     */
    private String[] getPhoneContacts(Uri uri) {
        // Index 0 holds the name and index 1 the number. Slots that are not found stay null, and
        // the whole result is null when the first query returns no cursor.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Numbers live in the Phone data table, so this second query filters it by the
            // contact's _ID. Only the first row's data1 column, the number column of that data
            // kind, is read.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null && phone.moveToFirst()) {
                contact[1] = phone.getString(phone.getColumnIndex("data1"));
            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }


    /**
     * Receives the add-address outcome. Only the detail callbacks and onSystemFail act, while the
     * other callbacks of the shared interface are left empty.
     */
    class lis implements MyAddressNet.onGetAddressListener{

        @Override
        public void onGetDefaultAddressSuccess(Address address) {

        }

        @Override
        public void onGetAddressListSuccess(ArrayList<Address> mList) {

        }

        @Override
        public void onGetAddressDetailSuccess(Address address) {

            // The returned Address is not used here. Result code 2 tells the opening screen that
            // an address was added.
            loading.dismiss();

            Toast.makeText(AddAddressActivity.this,"添加成功",Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();

            setResult(2,intent);

            finish();

        }

        @Override
        public void onGetDefaultAddressFail(int code, String msg) {

        }

        @Override
        public void onGetAddressListFail(int code, String msg) {

        }

        @Override
        public void onGetAddressDetailFail(int code, String msg) {

            // Shows the server's message, and the form stays open so the user can correct it and
            // save again.
            loading.dismiss();

            Toast.makeText(AddAddressActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSetDefaultAndDeleteAddressSuccess(String msg) {

        }

        @Override
        public void onSetDefaultAndDeleteAddressFail(int code, String msg) {

        }

        @Override
        public void onSystemFail(int code, String msg) {

            loading.dismiss();

            Toast.makeText(AddAddressActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
    }

}
