/*
 * Runs the bank-card requests of the settings screen over the inherited mOkHttpClient and hands
 * each outcome to one of two listener interfaces. Each public request method enqueues an
 * asynchronous call. Its OkHttp callback parses the JSON envelope (err_code, err_msg, data),
 * stores the result or error text in a shared field, and posts a Message whose arg1 is one of the
 * code constants. MainHandler then reads that field and calls the matching listener method on the
 * thread whose looper it is bound to. Card list, add, edit and delete results go to the listener
 * set by onSetBankCardListener. Recommended and full bank lists go to the one set by
 * onSetBankListener, so each listener must be registered before its requests return.
 */
package com.pelvalin.store.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvalin.store.api.BankCardAPI;
import com.pelvalin.store.model.BankCard;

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
 * @ClassName: MySettingNet
 * @Description: 我的设置的网络请求类
 */
public class MySettingNet extends OkHttpUtil {
    /**
     * Receives the card codes and the onSystemFail code; handleMessage calls it without a null
     * check, so it must be set before any such message is handled.
     */
    onGetBankCardListener lis;
    /**
     * Receives the four bank-list codes (1 to 4); handleMessage likewise calls it without a null
     * check.
     */
    onGetBankListListener bankListListener;
    /**
     * Values carried in Message.arg1 from the network callbacks to MainHandler. They must stay
     * distinct because handleMessage switches on them, and they must stay constant initialisers so
     * they can serve as case labels.
     */
    final int onSystemFail = 0;
    final int onGetRecommendBankListSuccess = 1;
    final int onGetRecommendBankListFail = 2;
    final int onGetBankListSuccess = 3;
    final int onGetBankListFail = 4;
    final int onGetBankCardListSuccess = 5;
    final int onGetBankCardListFail = 6;
    final int onGetBankCardSuccess = 7;
    final int onGetBankCardFail = 8;
    final int onDeleteBankCardSuccess = 9;
    final int onDeleteBankCardFail = 10;

    /**
     * Result fields are written on the OkHttp callback thread just before the matching message is
     * posted, and read later by handleMessage. Each holds only the latest result of its kind, so a
     * second request of the same kind can replace it before the first message is handled.
     */
    ArrayList<BankCard> bankcartlist;
    ArrayList<BankCard> normalbanklist;
    String[] recommanbanklist;
    BankCard bankCard;
    /**
     * Shared by every failure path and by delete success, which puts the server's data text here.
     */
    String message = "";// 错误信息
    /**
     * Set only from err_code when the server reports an error; network and parse failures leave it
     * at its previous value, which is 0 before any server error.
     */
    int messageType = 0;// 错误类型
    public Context context = null;

    /**
     * @param lis
     * @Title: onSetBankCardListener
     * @Description: 银行卡信息回调接口
     */
    public void onSetBankCardListener(onGetBankCardListener lis) {
        this.lis = lis;
    }

    /**
     * @param listener
     * @Title: onSetBankListener
     * @Description: 银行列表回调接口
     */
    public void onSetBankListener(onGetBankListListener listener) {
        bankListListener = listener;
    }

    // 定义一个接口用来回调
    public interface onGetBankCardListener {
        void onSystemFail(int messageType, String errormessage);

        void onGetBankCardListFail(int messageType, String errormessage);

        void onGetBankCardListSuccess(ArrayList<BankCard> BankList);

        void onGetBankCardFail(int messageType, String errormessage);

        void onGetBankCardSuccess(BankCard bankCard);

        void onDeleteBankCardFail(int messageType, String errormessage);

        void onDeleteBankCardSuccess(String message);
    }

    // 定义一个接口用来回调银行列表
    public interface onGetBankListListener {
        void onGetRecommendBankListFail(int messageType, String errormessage);

        void onGetRecommendBankListSuccess(String[] reommanbanklist);

        void onGetBankListFail(int messageType, String errormessage);

        void onGetBankListSuccess(ArrayList<BankCard> bankList);

    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this object. That thread must have a looper, such as the main thread, and every
     * listener call runs there. Unmatched arg1 values are ignored.
     */
    private final Handler MainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case onSystemFail:
                    lis.onSystemFail(messageType, message);
                    break;
                case onGetBankCardListFail:
                    lis.onGetBankCardListFail(messageType, message);
                    break;
                case onGetBankCardListSuccess:
                    lis.onGetBankCardListSuccess(bankcartlist);
                    break;
                case onGetBankCardFail:
                    lis.onGetBankCardFail(messageType, message);
                    break;
                case onGetBankCardSuccess:
                    lis.onGetBankCardSuccess(bankCard);
                    break;
                case onDeleteBankCardFail:
                    lis.onDeleteBankCardFail(messageType, message);
                    break;
                case onDeleteBankCardSuccess:
                    lis.onDeleteBankCardSuccess(message);
                    break;
                case onGetRecommendBankListFail:
                    bankListListener.onGetRecommendBankListFail(messageType, message);
                    break;
                case onGetRecommendBankListSuccess:
                    bankListListener.onGetRecommendBankListSuccess(recommanbanklist);
                    break;
                case onGetBankListFail:
                    bankListListener.onGetBankListFail(messageType, message);
                    break;
                case onGetBankListSuccess:
                    bankListListener.onGetBankListSuccess(normalbanklist);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param user_id
     * @Title: GetBankCardList
     * @Description: 获取银行卡列表
     */
    public void GetBankCardList(int user_id) {
        // The user id is appended directly after the base URL constant with no separator added;
        // e.g. user_id 42 gives the base followed by user_id=42.
        Request request = new Request.Builder()
                .url(BankCardAPI.getBankCardURL + "user_id=" + user_id)
                .get().build();
        // enqueue returns at once, and onFailure or onResponse runs later on an OkHttp thread.
        // That is why results pass through MainHandler instead of reaching the listener directly.
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                // Transport failures such as no connection or a timeout land here and are reported
                // as a list failure carrying the exception text.
                message = exception.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetBankCardListFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reads the whole body as text; a body that is not a JSON object throws
                    // JSONException and is reported as onSystemFail.
                    JSONObject json = new JSONObject(response.body().string());
                    // An err_code of 0 means success; any other value is passed to the listener
                    // together with err_msg.
                    if (json.getInt("err_code") == 0) {
                        // data is read as text and parsed as an array by jsonToBankCardList. The
                        // field must be assigned before the message is sent so that handleMessage
                        // sees the new list.
                        bankcartlist = jsonToBankCardList(json.getString("data"));
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBankCardListSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBankCardListFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * @param user_id
     * @param name
     * @param id_number
     * @param card_number
     * @param bank_name
     * @param province_id
     * @param city_id
     * @param area
     * @param subbranch_name
     * @Title: AddBankCard
     * @Description: 添加银行卡
     */
    public void AddBankCard(int user_id, String name, String id_number,
                            String card_number, String bank_name, int province_id, int city_id,
                            String area, String subbranch_name) {
        // Form values are all strings, so the int ids are turned into text with + ""; e.g.
        // province_id 11 is sent as "11".
        FormBody body = new FormBody.Builder().add("user_id", user_id + "")
                .add("name", name).add("id_number", id_number)
                .add("province_id", province_id + "").add("city_id", city_id + "")
                .add("card_number", card_number).add("bank_name", bank_name)
                .add("area", area).add("subbranch_name", subbranch_name).build();
        Request request = new Request.Builder().url(BankCardAPI.addBankCardURL)
                .post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                message = exception.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetBankCardFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("err_code") == 0) {
                        // The server's data object for the new card is parsed into the shared
                        // bankCard field, which is what onGetBankCardSuccess receives. Add and
                        // edit share these codes, so the listener cannot tell them apart from the
                        // message alone.
                        bankCard = jsonToBankCard(json.getString("data"));
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBankCardSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBankCardFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * @param user_id
     * @param card_id
     * @param card_number
     * @param bank_name
     * @param province_id
     * @param city_id
     * @param area
     * @param subbranch_name
     * @Title: EditBankCard
     * @Description: 编辑银行卡
     */
    public void EditBankCard(int user_id, int card_id, String card_number,
                             String bank_name, int province_id, int city_id, String area,
                             String subbranch_name) {
        // Unlike AddBankCard, no name or id_number is sent; card_id selects the card to change.
        FormBody body = new FormBody.Builder().add("user_id", user_id + "")
                .add("card_id", card_id + "")
                .add("province_id", province_id + "")
                .add("city_id", city_id + "").add("card_number", card_number)
                .add("bank_name", bank_name).add("area", area)
                .add("subbranch_name", subbranch_name).build();
        Request request = new Request.Builder().url(BankCardAPI.editBankCardURL)
                .post(body).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                message = exception.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetBankCardFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("err_code") == 0) {
                        // As in AddBankCard, the updated card from data is delivered through
                        // onGetBankCardSuccess.
                        bankCard = jsonToBankCard(json.getString("data"));
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBankCardSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBankCardFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * @param user_id
     * @param card_id
     * @Title: DeleteBankCard
     * @Description: 删除银行卡
     */
    public void DeleteBankCard(int user_id, int card_id) {
        // Delete uses GET with both ids in the query; e.g. user_id 7 and card_id 3 give the base
        // followed by user_id=7&card_id=3.
        Request request = new Request.Builder()
                .url(BankCardAPI.deleteBankCardURL + "user_id=" + user_id
                        + "&card_id=" + card_id).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                message = exception.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onDeleteBankCardFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("err_code") == 0) {
                        // On success the data value is taken as a plain text message and passed to
                        // onDeleteBankCardSuccess through the shared message field.
                        message = json.getString("data");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onDeleteBankCardSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onDeleteBankCardFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onSystemFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /*
	 * @Title: GetRecommandBankList
	 * 
	 * @Description: 获取推荐银行列表
	 */
    public void GetRecommandBankList() {
        // Uses the same endpoint as GetNormalBankList, but this method reads only the recommend
        // part of data.
        Request request = new Request.Builder().url(BankCardAPI.getBankListURL)
                .get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                message = exception.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetRecommendBankListFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("err_code") == 0) {
                        String bnaklist = json.getString("data");
                        // data is read as text and parsed again as an object holding the recommend
                        // array.
                        JSONObject jsonbanklist = new JSONObject(bnaklist);
                        // The inner catch covers a missing or malformed recommend array. Both it
                        // and the outer catch report onGetRecommendBankListFail rather than
                        // onSystemFail, so every outcome of this request goes to bankListListener.
                        try {
                            JSONArray myJsonArray = jsonbanklist
                                    .getJSONArray("recommend");
                            // The array is sized from the JSON length; e.g. recommend ["A","B"]
                            // gives a two-element String[]. An empty array yields a zero-length
                            // array that is still reported as success.
                            recommanbanklist = new String[myJsonArray.length()];
                            for (int i = 0; i < myJsonArray.length(); i++) {
                                recommanbanklist[i] = myJsonArray.getString(i);
                            }
                            Message msg = MainHandler.obtainMessage();
                            msg.arg1 = onGetRecommendBankListSuccess;
                            MainHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            message = e.getMessage();
                            Message msg = MainHandler.obtainMessage();
                            msg.arg1 = onGetRecommendBankListFail;
                            MainHandler.sendMessage(msg);
                        }
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetRecommendBankListFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onGetRecommendBankListFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /*
	 * @Title: GetNormalBankList
	 * 
	 * @Description: 获取所有银行列表
	 */
    public void GetNormalBankList() {
        // Fetches the same response as GetRecommandBankList but keeps the banks part, which is
        // grouped by first letter.
        Request request = new Request.Builder().url(BankCardAPI.getBankListURL)
                .get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                message = exception.getMessage();
                Message msg = MainHandler.obtainMessage();
                msg.arg1 = onGetBankListFail;
                MainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("err_code") == 0) {
                        String bnaklist = json.getString("data");
                        JSONObject jsonbanklist = new JSONObject(bnaklist);
                        // jsonToNormalBankList may post its own failure messages while parsing.
                        // The success message below still follows, carrying whatever groups it did
                        // parse.
                        normalbanklist = jsonToNormalBankList(jsonbanklist.getString("banks"));
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBankListSuccess;
                        MainHandler.sendMessage(msg);
                    } else {
                        message = json.getString("err_msg");
                        messageType = json.getInt("err_code");
                        Message msg = MainHandler.obtainMessage();
                        msg.arg1 = onGetBankListFail;
                        MainHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // Any JSON error in the envelope or in data goes to onGetBankListFail, which
                    // keeps bank-list errors on bankListListener.
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onGetBankListFail;
                    MainHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * @param myJsonArray
     * @return ArrayList<BankCard>
     * @Title: jsonToBankCardList
     * @Description: json转换为银行卡列表
     */
    public ArrayList<BankCard> jsonToBankCardList(String myJsonArray) {
        // Each array element becomes one BankCard with seven fields; unlike jsonToBankCard,
        // province, city, area and timestamps are not read here.
        ArrayList<BankCard> bankList = new ArrayList<BankCard>();
        // On a parse error the list built so far is returned and an onSystemFail message is posted
        // to lis; e.g. if the third element lacks card_number, the first two cards are returned.
        try {
            JSONArray json = new JSONArray(myJsonArray);
            for (int i = 0; i < json.length(); i++) {
                BankCard bank = new BankCard();
                JSONObject myjObject = json.getJSONObject(i);
                bank.setCard_id(myjObject.getInt("card_id"));
                bank.setUser_id(myjObject.getInt("user_id"));
                bank.setName(myjObject.getString("name"));
                bank.setId_number(myjObject.getString("id_number"));
                bank.setCard_number(myjObject.getString("card_number"));
                bank.setBank_name(myjObject.getString("bank_name"));
                bank.setSubbranch_name(myjObject.getString("subbranch_name"));
                bankList.add(bank);
            }
        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return bankList;
    }

    /**
     * @param myjson
     * @return BankCard
     * @Title: jsonToBankCard
     * @Description: json转换为银行卡
     */
    public BankCard jsonToBankCard(String myjson) {
        // Writes into the shared bankCard field as well as returning it, so the returned object
        // and the field are the same instance.
        bankCard = new BankCard();
        // All twelve keys are required. A missing one stops parsing there, leaving earlier setters
        // applied and later fields at their BankCard defaults, and posts onSystemFail.
        try {
            JSONObject myjObject = new JSONObject(myjson);
            bankCard.setCard_id(myjObject.getInt("card_id"));
            bankCard.setUser_id(myjObject.getInt("user_id"));
            bankCard.setName(myjObject.getString("name"));
            bankCard.setId_number(myjObject.getString("id_number"));
            bankCard.setCard_number(myjObject.getString("card_number"));
            bankCard.setBank_name(myjObject.getString("bank_name"));
            bankCard.setProvince_id(myjObject.getInt("province_id"));
            bankCard.setCity_id(myjObject.getInt("city_id"));
            bankCard.setArea(myjObject.getString("area"));
            bankCard.setSubbranch_name(myjObject.getString("subbranch_name"));
            bankCard.setCreated_at(myjObject.getString("created_at"));
            bankCard.setUpdated_at(myjObject.getString("updated_at"));
        } catch (JSONException e) {
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onSystemFail;
            MainHandler.sendMessage(msg);
        }
        return bankCard;
    }

    /**
     * @param banks
     * @return ArrayList<BankCard>
     * @Title: jsonToNormalBankList
     * @Description: json转换为普通银行列表
     */
    public ArrayList<BankCard> jsonToNormalBankList(String banks) {
        // Expects an array of groups like {"first_word":"A","banks":["X","Y"]}, which becomes one
        // BankCard with first word A and a two-name bank list.
        ArrayList<BankCard> list = new ArrayList<BankCard>();

        try {
            JSONArray json = new JSONArray(banks);
            for (int i = 0; i < json.length(); i++) {
                BankCard bank = new BankCard();
                JSONObject myJosn = json.getJSONObject(i);
                bank.setFirst_word(myJosn.getString("first_word"));

                // A group whose banks array cannot be read is left out of the list and reports
                // onGetBankListFail, but the loop goes on to the next group.
                try {
                    JSONArray myJsonArray = myJosn.getJSONArray("banks");
                    String[] myBankList = new String[myJsonArray.length()];
                    for (int j = 0; j < myJsonArray.length(); j++) {
                        myBankList[j] = myJsonArray.getString(j);
                    }
                    bank.setFirst_wordbanklist(myBankList);
                    list.add(bank);
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                    Message msg = MainHandler.obtainMessage();
                    msg.arg1 = onGetBankListFail;
                    MainHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            // A malformed outer array or a group without first_word stops the loop; groups already
            // added are still returned.
            message = "解析json时发生错误：" + e.getMessage();
            Message msg = MainHandler.obtainMessage();
            msg.arg1 = onGetBankListFail;
            MainHandler.sendMessage(msg);
        }
        return list;
    }

}
