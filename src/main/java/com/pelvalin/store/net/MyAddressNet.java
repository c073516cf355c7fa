/*
 * Wraps the store's address endpoints: listing, adding, editing, fetching one address, deleting,
 * setting the default and fetching the default. Each public method builds an OkHttp request and
 * enqueues it. Its callback runs on a worker thread, reads the JSON envelope (err_code, data,
 * err_msg) and writes the result into shared fields. It then posts a Message whose arg1 tells
 * MainHandler which onGetAddressListener method to call on the thread that created this object.
 * Add, edit and detail all report through the detail callbacks, while delete and set-default share
 * one success/fail pair. The parse helpers report JSON errors themselves by posting onSystemFail.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.AddressAPI;
import com.pelvalin.store.model.Address;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址网络访问类
 */
public class MyAddressNet extends OkHttpUtil {
    /**
     * Status codes carried in Message.arg1 from the network callbacks to MainHandler, each
     * selecting one listener method. They are final with constant initializers, which is what lets
     * the switch use them as case labels, so they must stay distinct.
     */
    final int onSystemFail = 0;
    final int onGetAddressListSuccess = 1;
    final int onGetAddressListFail = 2;
    final int onGetAddressDetailSuccess = 3;
    final int onGetAddressDetailFail = 4;
    final int onSetDefaultAndDeleteAddressSuccess = 5;
    final int onSetDefaultAndDeleteAddressFail = 6;
    final int onGetDefaultAddressSuccess = 9;
    final int onGetDefaultAddressFail = 10;
    /**
     * Latest parsed address, written on the worker thread by jsonToAddressDetail or
     * jsonToDefaultAddress and read by MainHandler when a detail or default success code arrives.
     */
    Address address;
    /**
     * Latest list from GetAddressList, handed as is to onGetAddressListSuccess.
     */
    ArrayList<Address> addresslist;
    /**
     * Text for the next failure or delete/default success callback. It holds the exception message
     * on a transport or parse failure, err_msg on a server error, or the data string on a
     * delete/default success.
     */
    String message = "";
    /**
     * Server err_code from the most recent error reply. Transport and JSON failures do not assign
     * it, so those callbacks receive the last server code or the initial 0.
     */
    int messageType = 0;
    /**
     * Listener called by MainHandler without a null check, so onSetAddressListener must run before
     * any reply is handled.
     */
    onGetAddressListener lis;

    public Context context = null;

    //自定义一个接口，实现该接口的类可以获取错误码和错误信息
    public interface onGetAddressListener {
        /**
         * Reached when a JSONException occurs in a callback or a parse helper; code is
         * messageType, which such a failure does not update.
         */
        void onSystemFail(int code, String msg);

        /**
         * Called with the list parsed from data when err_code is 0; an empty data array gives an
         * empty list.
         */
        void onGetAddressListSuccess(ArrayList<Address> addresslist);

        void onGetAddressListFail(int code, String msg);

        /**
         * Shared by GetAddressDetail, AddAddress and EditAddress, each of which parses data with
         * jsonToAddressDetail before posting this code.
         */
        void onGetAddressDetailSuccess(Address address);

        void onGetAddressDetailFail(int code, String msg);

        /**
         * Shared by DeleteAddress and SetDefauleAddress; msg is the server's data string, passed
         * on unparsed.
         */
        void onSetDefaultAndDeleteAddressSuccess(String msg);

        void onSetDefaultAndDeleteAddressFail(int code, String msg);

        /**
         * Only GetDefaultAddressDetail reaches this, and its Address carries just the seven fields
         * jsonToDefaultAddress reads.
         */
        void onGetDefaultAddressSuccess(Address address);

        void onGetDefaultAddressFail(int code, String msg);
    }

    /**
     * Keeps a single listener; a later call replaces it, and replies from requests still in flight
     * then go to the new one.
     */
    public void onSetAddressListener(onGetAddressListener lis) {
        //获取实现该接口的类的实例对象
        this.lis = lis;

    }

    //Handler,用来将次线程里获取的数据传递到主线程
    private final Handler MainHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this object.
        // This object must therefore be created on a thread with a Looper, normally the main
        // thread, for handleMessage to run there.
        @Override
        public void handleMessage(Message msg) {
            // Dispatch uses arg1 only and the payload is read from the shared fields at handling
            // time, so a later reply that writes them first changes what this call delivers.
            switch (msg.arg1) {
                //返回状态码arg1:
                case onSystemFail:
                    //将错误消息传递给实现该接口的类
                    lis.onSystemFail(messageType, message);
                    break;
                case onGetAddressListSuccess:
                    lis.onGetAddressListSuccess(addresslist);
                    break;
                case onGetAddressListFail:
                    lis.onGetAddressListFail(messageType, message);
                    break;
                case onGetAddressDetailSuccess:
                    lis.onGetAddressDetailSuccess(address);
                    break;
                case onGetAddressDetailFail:
                    lis.onGetAddressDetailFail(messageType, message);
                    break;
                case onSetDefaultAndDeleteAddressSuccess:
                    lis.onSetDefaultAndDeleteAddressSuccess(message);
                    break;
                case onSetDefaultAndDeleteAddressFail:
                    lis.onSetDefaultAndDeleteAddressFail(messageType, message);
                    break;
                case onGetDefaultAddressSuccess:
                    lis.onGetDefaultAddressSuccess(address);
                    break;
                case onGetDefaultAddressFail:
                    lis.onGetDefaultAddressFail(messageType, message);
                    break;
            }

        }
    };

    /**
     * 获取我的地址列表
     *
     * @param user_id 用户id
     */
    public void GetAddressList(int user_id) {
        // The base URL is joined directly with the query text; user_id 5 gives addressListURL +
        // "user_id=5".
        Request request = new Request.Builder().url(AddressAPI.addressListURL + "user_id=" + user_id).get().build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // results go through MainHandler instead of calling lis directly.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                //向其他类返回错误消息
                message = e.getMessage();
                // A transport failure such as no connection or a timeout posts the list-fail code
                // with the exception text; messageType is left as it was.
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetAddressListFail;
                MainHandler.sendMessage(msg);


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // Every reply is an envelope: err_code 0 means the payload is in data, and any
                    // other value means err_msg describes the error.
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    // getInt throws JSONException if err_code is missing, which lands in the catch
                    // and reports onSystemFail.
                    int err_code = responseJSONObject.getInt("err_code");
                    if (err_code == 0) {

                        // getString returns the data array as text, which jsonToAddressList parses
                        // again.
                        String jsonStr = responseJSONObject.getString("data");
                        //转化为数据集合
                        addresslist = jsonToAddressList(jsonStr);

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        // The list is already stored in addresslist before this message is posted,
                        // so the handler finds it when it runs.
                        msg.arg1 = onGetAddressListSuccess;
                        MainHandler.sendMessage(msg);
                    } else {

                        //从返回json中获取错误信息
                        message = responseJSONObject.getString("err_msg");
                        // The server's own code is kept so the listener receives it alongside
                        // err_msg.
                        messageType = responseJSONObject.getInt("err_code");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetAddressListFail;
                        MainHandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or a missing err_msg or data key, ends here and
                    // reports onSystemFail instead of the list-fail code.
                    e.printStackTrace();
                    //向其他类返回错误消息
                    message = e.getMessage();
                    //设置状态码
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }

            }

        });
    }

    /**
     * 新增收货地址
     *
     * @param user_id     用户id
     * @param name        名称
     * @param phone       联系方式
     * @param province_id 省份id
     * @param city_id     城市id
     * @param district_id 地区id
     * @param street      街道
     * @param flag        是否为默认地址
     */
    public void AddAddress(int user_id, String name, String phone, int province_id, int city_id, int district_id, String street, int flag) {
        // Every form value is sent as text; ints are turned into strings by concatenating with an
        // empty string, so flag 1 becomes "1" under the key default.
        FormBody requestBody = new FormBody.Builder().add("user_id", "" + user_id).add("name", name).add("phone", phone).add("province_id", "" + province_id)
                .add("city_id", "" + city_id).add("district_id", "" + district_id).add("street", street).add("default", "" + flag)
                .build();
        // Posted as a form body to addAddressURL; the reply is handled like a detail fetch.
        Request request = new Request.Builder().url(AddressAPI.addAddressURL).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //向其他类返回错误消息
                message = e.getMessage();
                //设置状态码
                Message msg = MainHandler.obtainMessage();
                // Transport errors from an add report through onGetAddressDetailFail, the same
                // callback a failed detail fetch uses.
                msg.arg1 = onGetAddressDetailFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once with string(); it is parsed into a JSONObject before
                    // err_code is checked.
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    int err_code = responseJSONObject.getInt("err_code");
                    if (err_code == 0) {
                        String jsonStr = responseJSONObject.getString("data");
                        //解析地址详情
                        address = jsonToAddressDetail(jsonStr);

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetAddressDetailSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        //从返回json中获取错误信息
                        message = responseJSONObject.getString("err_msg");
                        messageType = responseJSONObject.getInt("err_code");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        // A server-side rejection of the new address reports through the
                        // detail-fail callback with err_code and err_msg.
                        msg.arg1 = onGetAddressDetailFail;
                        MainHandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //向其他类返回错误消息
                    message = e.getMessage();

                    //设置状态码
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 修改地址
     *
     * @param user_id     用户id
     * @param name        名称
     * @param phone       联系方式
     * @param province_id 省份id
     * @param city_id     城市id
     * @param district_id 地区id
     * @param street      街道
     * @param flag        是否为默认地址
     * @param address_id  地址id
     */
    public void EditAddress(int user_id, String name, String phone, int province_id, int city_id, int district_id, String street, int flag, int address_id) {
        // The same form as AddAddress plus address_id, which identifies the record to change.
        FormBody requestBody = new FormBody.Builder().add("user_id", "" + user_id).add("name", name).add("phone", phone).add("province_id", "" + province_id)
                .add("city_id", "" + city_id).add("district_id", "" + district_id).add("street", street).add("default", "" + flag).add("address_id", "" + address_id)
                .build();
        // Results flow through the same detail callbacks as AddAddress and GetAddressDetail.
        Request request = new Request.Builder().url(AddressAPI.editAddressURL).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //向其他类返回错误消息
                message = e.getMessage();
                //设置状态码
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetAddressDetailFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    int err_code = responseJSONObject.getInt("err_code");
                    if (err_code == 0) {
                        String jsonStr = responseJSONObject.getString("data");
                        //解析地址详情
                        address = jsonToAddressDetail(jsonStr);

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetAddressDetailSuccess;
                        MainHandler.sendMessage(msg);
                    } else {

                        //从返回json中获取错误信息
                        message = responseJSONObject.getString("err_msg");
                        messageType = responseJSONObject.getInt("err_code");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetAddressDetailFail;
                        MainHandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //向其他类返回错误消息
                    message = e.getMessage();

                    //设置状态码
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 获取地址详情
     *
     * @param user_id    用户id
     * @param address_id 地址id
     */
    public void GetAddressDetail(int user_id, int address_id) {
        // Two query parameters; user_id 3 and address_id 8 give getAddressDetailURL +
        // "user_id=3&address_id=8".
        Request request = new Request.Builder().url(AddressAPI.getAddressDetailURL + "user_id=" + user_id + "&address_id=" + address_id).get().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                //向其他类返回错误消息
                message = e.getMessage();


                //设置状态码
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetAddressDetailFail;
                MainHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    int err_code = responseJSONObject.getInt("err_code");
                    if (err_code == 0) {
                        // data must be a JSON object here, since jsonToAddressDetail parses it
                        // with new JSONObject.
                        String jsonStr = responseJSONObject.getString("data");
                        //解析地址详情
                        address = jsonToAddressDetail(jsonStr);

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetAddressDetailSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        //从返回json中获取错误信息
                        message = responseJSONObject.getString("err_msg");
                        messageType = responseJSONObject.getInt("err_code");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetAddressDetailFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //向其他类返回错误消息
                    message = e.getMessage();

                    //设置状态码
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 删除地址
     *
     * @param user_id    用户id
     * @param address_id 地址Id
     */
    public void DeleteAddress(int user_id, int address_id) {


        // Deletion is a GET with both ids in the query string, built the same way as the detail
        // request.
        Request request = new Request.Builder().url(AddressAPI.deleteAddressURL + "user_id=" + user_id + "&address_id=" + address_id).get().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                //向其他类返回错误消息
                message = e.getMessage();


                //设置状态码
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onSetDefaultAndDeleteAddressFail;
                MainHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    int err_code = responseJSONObject.getInt("err_code");
                    // Only err_code decides success; no address is parsed for a delete.
                    if (err_code == 0) {
                        //返回的提示信息
                        message = responseJSONObject.getString("data");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onSetDefaultAndDeleteAddressSuccess;
                        MainHandler.sendMessage(msg);
                    } else {

                        //从返回json中获取错误信息
                        message = responseJSONObject.getString("err_msg");
                        messageType = responseJSONObject.getInt("err_code");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onSetDefaultAndDeleteAddressFail;
                        MainHandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //向其他类返回错误消息
                    message = e.getMessage();

                    //设置状态码
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }

            }

        });

    }

    /**
     * 设定默认地址
     *
     * @param user_id    用户id
     * @param address_id 地址Id
     */
    public void SetDefauleAddress(int user_id, int address_id) {

        // Same request shape and callback pair as DeleteAddress, so the listener tells the two
        // apart only by which call it made.
        Request request = new Request.Builder().url(AddressAPI.setDefaultAddressURL + "user_id=" + user_id + "&address_id=" + address_id).get().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                //向其他类返回错误消息
                message = e.getMessage();


                //设置状态码
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onSetDefaultAndDeleteAddressFail;
                MainHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject responseJSONObject = new JSONObject(response.body().string());
                    int err_code = responseJSONObject.getInt("err_code");
                    // As with delete, a 0 err_code means the server's data text is the success
                    // message.
                    if (err_code == 0) {
                        //返回的提示信息
                        message = responseJSONObject.getString("data");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onSetDefaultAndDeleteAddressSuccess;
                        MainHandler.sendMessage(msg);
                    } else {

                        //从返回json中获取错误信息
                        message = responseJSONObject.getString("err_msg");
                        messageType = responseJSONObject.getInt("err_code");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onSetDefaultAndDeleteAddressFail;
                        MainHandler.sendMessage(msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //向其他类返回错误消息
                    message = e.getMessage();

                    //设置状态码
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }

            }

        });

    }


    /**
     * 获取默认地址
     *
     * @param user_id 用户id
     */
    public void GetDefaultAddressDetail(int user_id) {
        // Only user_id is sent.
        Request request = new Request.Builder().url(AddressAPI.getDefaultAddressURL + "user_id=" + user_id).get().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                //向其他类返回错误消息
                message = e.getMessage();


                //设置状态码
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetDefaultAddressFail;
                MainHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // The body is parsed into a JSONObject before err_code is read.
                    JSONObject responseJSONObject = new JSONObject(response.body().string());

                    int err_code = responseJSONObject.getInt("err_code");

                    if (err_code == 0) {
                        String jsonStr = responseJSONObject.getString("data");
                        //解析默认地址
                        address = jsonToDefaultAddress(jsonStr);

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        // Posted after address is set, so onGetDefaultAddressSuccess receives the
                        // parsed default.
                        msg.arg1 = onGetDefaultAddressSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        //从返回json中获取错误信息
                        message = responseJSONObject.getString("err_msg");
                        messageType = responseJSONObject.getInt("err_code");

                        //设置状态码
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetDefaultAddressFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //向其他类返回错误消息
                    message = e.getMessage();

                    //设置状态码
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }

            }

        });

    }


    //解析数据
    public ArrayList<Address> jsonToAddressList(String jsonStr) {
        // The list is created before parsing, so the caller always gets a list; on a JSONException
        // it holds the entries parsed before the failing one.
        ArrayList<Address> ar = new ArrayList<Address>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            // Each element must be an object with all ten keys read below; a missing key throws
            // and ends the loop.
            for (int i = 0; i < jsonArray.length(); i++) {
                Address address = new Address();
                JSONObject addressObj = jsonArray.getJSONObject(i);

                address.setAddress_id(addressObj.getInt("address_id"));
                address.setUser_id(addressObj.getInt("user_id"));
                address.setAddress(addressObj.getString("address"));
                address.setName(addressObj.getString("name"));
                address.setPhone(addressObj.getString("phone"));
                address.setDefaultflag(addressObj.getInt("default"));
                address.setStreet(addressObj.getString("street"));
                // getString also accepts a JSON number and returns its text, so ids sent as
                // numbers still parse as strings.
                address.setProvince_id(addressObj.getString("province_id"));
                address.setCity_id(addressObj.getString("city_id"));
                address.setDistrict_id(addressObj.getString("district_id"));
                ar.add(address);
            }
        } catch (JSONException e) {
            //向其他类返回错误消息
            message = "解析json时发生错误：" + e.getMessage();
            //设置状态码
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return ar;
    }

    //解析返回的地址详情
    public Address jsonToAddressDetail(String jsonStr) {
        // The shared field is assigned first, so on a JSON error the caller gets this new Address
        // with only the fields set before the failing key.
        address = new Address();
        JSONObject addressObj = null;
        try {
            addressObj = new JSONObject(jsonStr);

            // Every key read below must be present in data, or the catch posts onSystemFail.
            address.setDefaultflag(addressObj.getInt("default"));
            address.setName(addressObj.getString("name"));
            address.setPhone(addressObj.getString("phone"));
            address.setProvince_id(addressObj.getString("province_id"));
            address.setCity_id(addressObj.getString("city_id"));
            address.setDistrict_id(addressObj.getString("district_id"));
            address.setStreet(addressObj.getString("street"));
            // user_id is read as text and converted with Integer.parseInt, so "12" becomes 12,
            // whereas address_id is read with getInt.
            address.setUser_id(Integer.parseInt(addressObj.getString("user_id")));
            address.setAddress(addressObj.getString("address"));
            // created_at and updated_at are read only by this parser.
            address.setCreated_at(addressObj.getString("created_at"));
            address.setUpdated_at(addressObj.getString("updated_at"));
            address.setAddress_id(addressObj.getInt("address_id"));

        } catch (JSONException e) {
            //向其他类返回错误消息
            message = "解析json时发生错误：" + e.getMessage();
            //设置状态码
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return address;
    }

    //解析返回的默认地址
    public Address jsonToDefaultAddress(String jsonStr) {
        // Reads seven keys; province, city and district ids and the timestamps keep whatever
        // defaults Address gives them.
        address = new Address();
        try {
            JSONObject addressObj = new JSONObject(jsonStr);

            address.setAddress_id(addressObj.getInt("address_id"));
            address.setUser_id(addressObj.getInt("user_id"));
            address.setAddress(addressObj.getString("address"));
            address.setName(addressObj.getString("name"));
            address.setPhone(addressObj.getString("phone"));
            address.setDefaultflag(addressObj.getInt("default"));
            address.setStreet(addressObj.getString("street"));


        } catch (JSONException e) {
            //向其他类返回错误消息
            message = "解析json时发生错误：" + e.getMessage();
            //设置状态码
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return address;
    }
}
