/*
 * Shows the user's saved delivery addresses and lets them add, edit, delete or set a default one,
 * or pick one to return when opened from an order. initView reads the userid and isfromOrder
 * extras and wires the views. initData then shows the spinner and asks MyAddressNet for the list,
 * and the lis callback either fills the ListView through MyAddressAdapter or shows the empty
 * layout. Row actions arrive through four adapter listeners: set-default and delete call
 * MyAddressNet again and rerun initData on success, while edit and add open other screens for
 * result, and a return with result code 2 reloads. The jsonToAreaList chain turns nested area JSON
 * into Province, City and District lists.
 */
package com.pelvalin.store.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.Address;
import com.pelvalin.store.model.City;
import com.pelvalin.store.model.District;
import com.pelvalin.store.model.Province;
import com.pelvalin.store.net.MyAddressNet;
import com.pelvalin.store.ui.my.Adapter.MyAddressAdapter;
import com.pelvalin.store.widget.CircleLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收货地址页
 */
public class MyAddressActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView;//返回
    ImageView addaddressImageView;//添加收货地址
    LinearLayout noaddress;//没有收货地址时显示
    ListView listView;//地址列表
    TextView addAddressTextView;//添加收货地址
    int userid;
    ArrayList<Address> addresslist;
    /**
     * Read from the intent with a default of false and passed on to the adapter.
     */
    boolean isfromOrder;
    MyAddressAdapter adapter;
    MyAddressNet myAddressNet;
    CircleLoading loading;
    /**
     * Both the add and the edit screens are started with this code, so onActivityResult handles
     * their returns the same way.
     */
    private static final int REQUESTCODE=1;
    /**
     * Holds the text of the last JSON parse error; each of the three json converters writes it.
     */
    String message;
    @Override
    public void initView() {
        setContentView(R.layout.activity_my_address);

        Intent i = getIntent();
        // Defaults to 0 when the caller passes no userid, and that value is then used in every
        // request below.
        userid=i.getIntExtra("userid",0);
        isfromOrder=i.getBooleanExtra("isfromOrder",false);
        // The loading view is used by initData and by every callback, so it must be set up here
        // before any request is made.
        loading=CircleLoading.getInstance(this);
        loading.setMessage("加载中......");
        loading.setSpinnerType(2);
        backImageView=(ImageView)findViewById(R.id.img_back);
        addaddressImageView=(ImageView)findViewById(R.id.img_addaddress);
        noaddress=(LinearLayout)findViewById(R.id.ll_noaddress);
        listView=(ListView)findViewById(R.id.listview);
        addAddressTextView=(TextView)findViewById(R.id.txt_addaddress);
        addAddressTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        addaddressImageView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // initData runs again after each add, edit, default or delete, so it starts with a fresh
        // list and a new MyAddressNet; the spinner shown here is closed by whichever lis callback
        // fires.
        loading.show();
        addresslist=new ArrayList<>();
        myAddressNet=new MyAddressNet();
        myAddressNet.GetAddressList(userid);
        myAddressNet.onSetAddressListener(new lis());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_addaddress:
                Intent i=new Intent(this,AddAddressActivity.class);
                i.putExtra("userid",userid);
                startActivityForResult(i,REQUESTCODE);
                break;
            case R.id.txt_addaddress:
                Intent intent=new Intent(this,AddAddressActivity.class);
                intent.putExtra("userid",userid);
                startActivityForResult(intent,REQUESTCODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 2 for REQUESTCODE reloads; cancelling or any other code leaves the
        // shown list unchanged.
        if(resultCode==2&&requestCode==REQUESTCODE){
            initData();
        }
    }

    /**
     * A new instance is attached for each request; only the list, set-default and delete results
     * act, and the detail and default-address results are ignored on this page.
     */
    class lis implements MyAddressNet.onGetAddressListener{

        @Override
        public void onSystemFail(int code, String msg) {
            loading.dismiss();
            Toast.makeText(MyAddressActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetAddressListSuccess(final ArrayList<Address> addresses) {
            loading.dismiss();
            // An empty result shows the no-address layout and leaves addresslist as the empty list
            // made by initData.
            if(addresses.size()>0){
                listView.setVisibility(View.VISIBLE);
                noaddress.setVisibility(View.GONE);
                // The adapter is rebuilt on each load and shares this list, so a row position from
                // any listener below indexes addresslist directly.
                addresslist=addresses;
                adapter=new MyAddressAdapter(MyAddressActivity.this,addresslist,editClicklis,deleteClicklis,setdefaultClicklis,choosethisaddressClicklis,isfromOrder);
                listView.setAdapter(adapter);
            }else{
                noaddress.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGetAddressListFail(int code, String msg) {
            loading.dismiss();
            Toast.makeText(MyAddressActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetAddressDetailSuccess(Address address) {

        }

        @Override
        public void onGetAddressDetailFail(int code, String msg) {

        }

        @Override
        public void onGetDefaultAddressSuccess(Address address) {

        }

        @Override
        public void onGetDefaultAddressFail(int code, String msg) {

        }

        @Override
        public void onSetDefaultAndDeleteAddressSuccess(String msg) {
            // The spinner stays up here because the reload's own success or fail callback
            // dismisses it.
            initData();
        }

        @Override
        public void onSetDefaultAndDeleteAddressFail(int code, String msg) {
            loading.dismiss();
            Toast.makeText(MyAddressActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
    }
    private MyAddressAdapter.setdefaultClick setdefaultClicklis = new MyAddressAdapter.setdefaultClick() {
        @Override
        public void myOnClick(int position, View v) {
            loading.show();
            myAddressNet=new MyAddressNet();
            // position comes from the adapter and indexes the same addresslist the adapter was
            // built with.
            myAddressNet.SetDefauleAddress(userid,addresslist.get(position).getAddress_id());
            myAddressNet.onSetAddressListener(new lis());
        }
    };
    private MyAddressAdapter.editClick editClicklis = new MyAddressAdapter.editClick() {
        @Override
        public void myOnClick(int position, View v) {
            Address address=addresslist.get(position);
            Intent intent=new Intent(MyAddressActivity.this,EditAddressActivity.class);
            intent.putExtra("userid",userid);
            intent.putExtra("addressid",address.getAddress_id());
            // Area ids are held as strings on Address and parsed into int extras; a non-numeric id
            // throws NumberFormatException here before the edit screen opens.
            intent.putExtra("province_id",Integer.parseInt(address.getProvince_id()));
            intent.putExtra("city_id",Integer.parseInt(address.getCity_id()));
            intent.putExtra("district_id",Integer.parseInt(address.getDistrict_id()));
            startActivityForResult(intent,REQUESTCODE);
        }
    };
    private MyAddressAdapter.deleteClick deleteClicklis = new MyAddressAdapter.deleteClick() {
        @Override
        public void myOnClick(int position, View v) {
            // The row index is kept in pos because the dialog's confirm button runs later and
            // reads it from there.
            pos=position;
            showDialog();
        }
    };
    private MyAddressAdapter.choosethisaddressClick choosethisaddressClicklis = new MyAddressAdapter.choosethisaddressClick() {
        @Override
        public void myOnClick(int pos, View v) {
            Intent intent=new Intent();
            Address address=addresslist.get(pos);
            intent.putExtra("address_id",address.getAddress_id());
            intent.putExtra("name",address.getName());
            intent.putExtra("phone",address.getPhone());
            intent.putExtra("address",address.getAddress());
            // Result code 5 returns the chosen address id, name, phone and address text to the
            // caller, and then this screen closes.
            setResult(5,intent);
            finish();
        }
    };
    int pos;

    /**
     * 将json数组转换成Arraylist<Province>
     */
    public ArrayList<Province> jsonToAreaList(String jsondata){
        // Each province with depth below 3 has its children string parsed as cities, and those
        // cities parse their own districts in turn. For example, a depth 1 province with depth 2
        // cities yields cities that each hold their depth 3 districts. On a JSONException a toast
        // is shown and the entries added so far are returned.
        ArrayList<Province> data=new ArrayList<>();
        try{
            JSONArray jsontype_info=new JSONArray(jsondata);
            for(int i=0;i<jsontype_info.length();i++){
                JSONObject p=jsontype_info.getJSONObject(i);
                Province province=new Province();
                province.setParent_id(p.getInt("parent_id"));
                province.setName(p.getString("name"));
                province.setDepth(p.getInt("depth"));
                province.setArea_id(p.getInt("area_id"));
                if(province.getDepth()<3){
                    province.setChildrenList(jsonToCityList(p.getString("children")));
                }
                data.add(province);
            }
        }catch(JSONException e){
            message="解析json时发生错误："+e.getMessage();
            Toast.makeText(MyAddressActivity.this,message,Toast.LENGTH_SHORT).show();
        }
        return data;
    }
    public ArrayList<City> jsonToCityList(String jsondata){
        // Same shape as the province parser, one level down; an error in the nested district parse
        // is caught there, so the city is still added with the districts read before the error.
        ArrayList<City> data=new ArrayList<>();
        try{
            JSONArray jsontype_info=new JSONArray(jsondata);
            for(int i=0;i<jsontype_info.length();i++){
                JSONObject c=jsontype_info.getJSONObject(i);
                City city=new City();
                city.setParent_id(c.getInt("parent_id"));
                city.setName(c.getString("name"));
                city.setDepth(c.getInt("depth"));
                city.setArea_id(c.getInt("area_id"));
                if(city.getDepth()<3){
                    city.setChildrenList(jsonToDistrictList(c.getString("children")));
                }
                data.add(city);
            }
        }catch(JSONException e){
            message="解析json时发生错误："+e.getMessage();
            Toast.makeText(MyAddressActivity.this,message,Toast.LENGTH_SHORT).show();
        }
        return data;
    }
    public ArrayList<District> jsonToDistrictList(String jsondata){
        // Leaf level: districts never read a children key.
        ArrayList<District> data=new ArrayList<>();
        try{
            JSONArray jsontype_info=new JSONArray(jsondata);
            for(int i=0;i<jsontype_info.length();i++){
                JSONObject d=jsontype_info.getJSONObject(i);
                District district=new District();
                district.setParent_id(d.getInt("parent_id"));
                district.setName(d.getString("name"));
                district.setDepth(d.getInt("depth"));
                district.setArea_id(d.getInt("area_id"));
                data.add(district);
            }
        }catch(JSONException e){
            message="解析json时发生错误："+e.getMessage();
            Toast.makeText(MyAddressActivity.this,message,Toast.LENGTH_SHORT).show();
        }
        return data;
    }

    //弹出删除地址
    private void showDialog(){
        // Cancel only closes the dialog; confirm deletes the address at pos and reuses lis, whose
        // success path reloads the list.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("注意");
        builder.setMessage("删除后无法恢复，确定删除该地址吗？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loading.show();
                myAddressNet=new MyAddressNet();
                myAddressNet.DeleteAddress(userid,addresslist.get(pos).getAddress_id());
                myAddressNet.onSetAddressListener(new lis());
            }
        });
        builder.show();
    }
}
