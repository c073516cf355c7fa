/*
 * Tests the rules the data layer keeps: the member database, the net classes that call the store
 * and report results through listener callbacks, what the network log may contain, paging flags,
 * and two Tools helpers. Each net test signs in a member, sets a listener that writes what it gets
 * into a local holder, starts the request and waits for the holder to fill, because the callbacks
 * arrive asynchronously. record builds a listener that notes callback names, and lacking serves a
 * reply with one field removed and restores the route afterwards. Together they let a single test
 * check many replies. The shared static base URL is put back in a finally block.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.AccountDetail;
import com.pelvalin.store.model.Bill;
import com.pelvalin.store.model.Command;
import com.pelvalin.store.model.Coupon;
import com.pelvalin.store.model.GoodCategory;
import com.pelvalin.store.model.GoodCollect;
import com.pelvalin.store.model.GoodsList;
import com.pelvalin.store.model.HomeIndex;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.MitangItem;
import com.pelvalin.store.model.MyOrderListIntem;
import com.pelvalin.store.net.AmountNet;
import com.pelvalin.store.net.BalanceNet;
import com.pelvalin.store.net.CommandNet;
import com.pelvalin.store.net.GetMemberInfoNet;
import com.pelvalin.store.net.GoodCategoryNet;
import com.pelvalin.store.net.GoodCollectNet;
import com.pelvalin.store.net.HomeIndexNet;
import com.pelvalin.store.net.LoginMemberNet;
import com.pelvalin.store.net.MessageNet;
import com.pelvalin.store.net.MitangRecordListNet;
import com.pelvalin.store.net.MyCouponNet;
import com.pelvalin.store.net.MyOrderListNet;
import com.pelvalin.store.net.OrderDetailNet;
import com.pelvalin.store.net.OrderNet;
import com.pelvalin.store.net.OrderOperateNet;
import com.pelvalin.store.net.OkHttpUtil;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.tools.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 3: the rules the data layer, a net parser and the tools rest on. */
public class DataLayerTest extends AppTest {

    @Test
    public void memberIsStoredUpdatedAndSignedOut() throws Exception {
        Member m = signIn();
        // The DAO reads back the row that signIn stored for the member.
        MemberDAO dao = new MemberDAO(RuntimeEnvironment.getApplication());
        Member read = dao.getLoginMember();
        assertEquals(m.getMemberid(), read.getMemberid());
        assertEquals(m.getPhone(), read.getPhone());
        assertEquals(m.getUser_token(), read.getUser_token());
        assertEquals(m.getInvite_code(), read.getInvite_code());
        ContentValues values = new ContentValues();
        values.put("nickname", "新昵称");
        // The where argument is the member id turned into a string, matching the userid=?
        // placeholder.
        dao.UpdateMember(values, "userid=?", new String[]{"" + m.getMemberid()});
        assertEquals("新昵称", dao.getLoginMember().getNickname());
        assertTrue(dao.isLogin(m.getMemberid()));
        // After the MEMBER row is deleted, getLoginMember returns null and isLogin is false for
        // the same id.
        dao.delete("MEMBER", "userid=?", new String[]{"" + m.getMemberid()});
        assertNull(dao.getLoginMember());
        assertFalse(dao.isLogin(m.getMemberid()));
    }

    @Test
    public void netReportsARefusalToFailAndAMalformedReplyToSystemFail() throws Exception {
        Member m = signIn();
        // One-element holder that the anonymous listener can write to; null means no callback has
        // arrived yet.
        String[] got = new String[1];
        BalanceNet net = new BalanceNet();
        net.onSetBalanceListener(new BalanceNet.onGetBalanceListener() {
            public void onSystemFail(int type, String message) { got[0] = "system"; }
            public void onDataSuccess(String message) { got[0] = message; }
            public void onDataFail(int type, String message) { got[0] = type + " " + message; }
            public void onGetAccountListSuccess(ArrayList<AccountDetail> list) { }
            public void onGetAccountListFail(int type, String message) { }
        });
        // A new member paying 1 from balance is refused with 403. The net hands that refusal to
        // onDataFail as its code and message.
        net.Balance(m.getMemberid(), "1", "balance");
        waitFor(() -> got[0] != null);
        assertEquals("403 余额不足", got[0]);
        got[0] = null;
        // The base URL is a shared static, so it is saved and restored in finally even if the wait
        // throws.
        String base = BaseAPI.BaseURL;
        BaseAPI.BaseURL = base + "page/about?"; // an HTML page where JSON is due
        try {
            net.Balance(m.getMemberid(), "1", "balance");
            waitFor(() -> got[0] != null);
        } finally {
            BaseAPI.BaseURL = base;
        }
        // A reply that cannot be parsed as JSON must reach onSystemFail, not onDataFail.
        assertEquals("system", got[0]);
    }

    @Test
    public void aReplyLackingAFieldGivesOnlyTheFailure() throws Exception {
        Member m = signIn();
        // A real order and address for the member, so the order requests below reach the edit step
        // rather than an earlier refusal.
        String order = String.valueOf(MyOrderTest.order(m, 0).getInt("order_id"));
        int address = MyOrderTest.address(m, "王收");

        List<String> login = new ArrayList<>();
        LoginMemberNet loginNet = new LoginMemberNet();
        loginNet.setonGetMemberListener(record(LoginMemberNet.onGetMemberListener.class, login));
        // The SMS code is set so login is refused only because of the removed field.
        store().smsCodes.put(m.getPhone(), "1234");
        // Login without im_token must end in onLoginFail, while the other nets below report a
        // missing field through onSystemFail.
        lacking("user/login-by-mobile", d -> d.remove("im_token"), login, "onLoginFail", () -> loginNet.onLoginMember(m.getPhone(), "1234", "", ""));

        // Each edit removes one field, top-level or nested. Each gets a fresh net and call list,
        // so callbacks from one edit cannot count for the next.
        for (Edit edit : new Edit[]{d -> d.remove("coupon_num"), d -> d.getJSONObject("order").remove("service")}) {
            List<String> profile = new ArrayList<>();
            GetMemberInfoNet net = new GetMemberInfoNet();
            net.setonGetMemberListener(record(GetMemberInfoNet.onGetMemberListener.class, profile));
            lacking("user/get-profile", edit, profile, "onSystemFail", () -> net.GetMemberInfo(m.getMemberid()));
        }
        for (Edit edit : new Edit[]{d -> d.remove("express_id"), d -> d.getJSONArray("items").getJSONObject(0).remove("rank")}) {
            List<String> detail = new ArrayList<>();
            OrderDetailNet net = new OrderDetailNet();
            net.onSetOrderDetailListener(record(OrderDetailNet.onGetOrderDetailListener.class, detail));
            lacking("order/view", edit, detail, "onSystemFail", () -> net.GetOrderDetail(order));
        }

        List<String> pay = new ArrayList<>();
        OrderOperateNet operateNet = new OrderOperateNet();
        operateNet.onSetOrderOperateListener(record(OrderOperateNet.onGetOrderOperateListener.class, pay));
        lacking("order/pay", d -> d.remove("need_online_pay"), pay, "onSystemFail", () -> operateNet.Pay(order, "ali", 0));

        List<String> balance = new ArrayList<>(), wechat = new ArrayList<>(), paid = new ArrayList<>();
        OrderNet balanceNet = new OrderNet(), wechatNet = new OrderNet(), paidNet = new OrderNet();
        balanceNet.onSetOrderResultListener(record(OrderNet.onGetOrederResultListener.class, balance));
        // Balance and WeChat orders share the create route but fail on different missing fields:
        // the whole payment_config, or only its nested sign.
        lacking("order/create", d -> d.remove("payment_config"), balance, "onSystemFail",
                () -> balanceNet.BalanceOrder(m.getMemberid(), address, "ali", "", 0, "1041", 1, "goods", 104, ""));
        wechatNet.onSetOrderResultListener(record(OrderNet.onGetOrederResultListener.class, wechat));
        lacking("order/create", d -> d.getJSONObject("payment_config").remove("sign"), wechat, "onSystemFail",
                () -> wechatNet.WechatOrder(m.getMemberid(), address, "wechat", "", 0, "1041", 1, "goods", 104, ""));
        paidNet.onSetOrederPayListener(record(OrderNet.onGetOrederPayListener.class, paid));
        // The paid confirmation without amount must report onOrderPayFail.
        lacking("order/paid", d -> d.remove("amount"), paid, "onOrderPayFail", () -> paidNet.OrderPaySuccess(order));
    }

    /**
     * Unlike Consumer, this lets an edit throw the checked JSONException that JSONObject methods
     * declare.
     */
    interface Edit {
        void on(JSONObject data) throws Exception;
    }

    /** Serves the path with its reply's data edited, runs the request and checks that the listener got the failure alone. */
    static void lacking(String path, Edit edit, List<String> calls, String failure, Runnable request) throws Exception {
        Store.Endpoint[] old = new Store.Endpoint[1];
        old[0] = store().route(path, req -> {
            JSONObject data = (JSONObject) old[0].handle(req);
            edit.on(data);
            return data;
        });
        try {
            request.run();
            waitFor(() -> !calls.isEmpty());
        } finally {
            store().route(path, old[0]);
        }
        // ArrayList.toString gives "[a, b]", so one recorded call matches "[" + failure + "]" and
        // any second call or other name does not.
        assertEquals(path, "[" + failure + "]", calls.toString());
    }

    /** A listener that writes down the name of each callback it gets. */
    @SuppressWarnings("unchecked")
    static <T> T record(Class<T> listener, List<String> calls) {
        // Every method called on the proxy, Object methods such as toString included, is recorded
        // by name and returns null. A method with a primitive return type would therefore throw,
        // so this fits listener interfaces whose methods return void.
        return (T) Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        });
    }

    @Test
    public void netLogKeepsFormValuesAndReplyBodiesOut() throws Exception {
        Member m = signIn(); // posts the mobile and SMS code; the reply carries the member and token
        // The list must be non-empty, or the loop below would pass without checking any entry.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(OkHttpUtil.TAG);
        assertFalse(logs.isEmpty());
        for (ShadowLog.LogItem item : logs) {
            // No log entry may contain the member's phone or user token; each message doubles as
            // the assertion message.
            assertFalse(item.msg, item.msg.contains(m.getPhone()));
            assertFalse(item.msg, item.msg.contains(m.getUser_token()));
        }
    }

    @Test
    public void pagedNetsSayNoMoreOnAnEmptyListAndOnAPagePastTheLast() throws Exception {
        int id = signIn().getMemberid(); // a new member: no bills, favourites, messages or orders
        // Filled with one key per list: a success stores its hasmore flag and a failure stores the
        // message, so a failure shows up as a string where false is expected.
        Map<String, Object> more = new HashMap<>();
        MyCouponNet coupons = new MyCouponNet();
        coupons.onSetCouponListener(new MyCouponNet.onGetCouponListener() {
            public void onSystemFail(int code, String msg) { more.put("coupons", msg); }
            public void onGetCouponListSuccess(ArrayList<Coupon> list, boolean hasmore) { more.put("coupons", hasmore); }
            public void onGetCouponListFail(int code, String msg) { more.put("coupons", msg); }
        });
        // Page 99 is past the last page; the bills, favourites, messages and orders lists below
        // ask for page 1 of an empty list instead.
        coupons.GetCouponList(id, "valid", 99, 10);
        AmountNet amounts = new AmountNet();
        amounts.onSetAmountListener(new AmountNet.onGetAmountListener() {
            public void onSystemFail(int type, String msg) { more.put("bills", msg); }
            public void onDataSuccess(String msg) { }
            public void onDataFail(int type, String msg) { more.put("bills", msg); }
            public void onGetAmountListSuccess(ArrayList<Bill> list, boolean hasmore) { more.put("bills", hasmore); }
            public void onGetAmountListFail(int type, String msg) { more.put("bills", msg); }
        });
        amounts.getAmountList(id, "", 1, 10);
        GoodCollectNet collects = new GoodCollectNet();
        collects.onSetGoodCollectListener(new GoodCollectNet.onGoodCollectListener() {
            public void onAddGoodCollectSuccess(String msg) { }
            public void onAddGoodCollectFail(int type, String msg) { }
            public void onDeleteGoodCollectSuccess(String msg) { }
            public void onDeleteGoodCollectFail(int type, String msg) { }
            public void onGetGoodCollectListSuccess(ArrayList<GoodCollect> list, Boolean hasmore) { more.put("favourites", hasmore); }
            public void onGetGoodCollectListFail(int type, String msg) { more.put("favourites", msg); }
            public void onSystemFail(int type, String msg) { more.put("favourites", msg); }
        });
        collects.GetGoodsCollectList(id, 1, 10);
        MessageNet.onMessageListener messages = new MessageNet.onMessageListener() {
            public void onSystemFail(int code, String msg) { more.put("messages", msg); }
            public void onGetMessageTypeSuccess(ArrayList<com.pelvalin.store.model.Message> list) { }
            public void onGetMessageTypeFail(int code, String msg) { }
            public void onGetUpgradeListSuccess(ArrayList<com.pelvalin.store.model.Message> list, boolean hasmore) { more.put("upgrade", hasmore); }
            public void onGetUpgradeListFail(int code, String msg) { more.put("upgrade", msg); }
            public void onGetRebateListSuccess(ArrayList<com.pelvalin.store.model.Message> list, boolean hasmore) { more.put("rebate", hasmore); }
            public void onGetRebateListFail(int code, String msg) { more.put("rebate", msg); }
            public void onGetExpressListSuccess(ArrayList<com.pelvalin.store.model.Message> list, boolean hasmore) { more.put("express", hasmore); }
            public void onGetExpressListFail(int code, String msg) { more.put("express", msg); }
        };
        // Three nets share one listener, and each list type writes its own key.
        MessageNet express = new MessageNet(), rebate = new MessageNet(), upgrade = new MessageNet();
        express.onSetMessageListener(messages);
        rebate.onSetMessageListener(messages);
        upgrade.onSetMessageListener(messages);
        express.GetExpressMessageList(id, 1, 10);
        rebate.GetRebateMessageList(id, 1, 10);
        upgrade.GetUpgradeMessageList(id, 1, 10);
        MyOrderListNet orders = new MyOrderListNet();
        orders.onSetOrderListListener(new MyOrderListNet.onGetOrderListListener() {
            public void onSystemFail(int type, String msg) { more.put("orders", msg); }
            public void onGetOrderListSuccess(ArrayList<MyOrderListIntem> list, boolean hasmore) { more.put("orders", hasmore); }
            public void onGetOrderListFail(int type, String msg) { more.put("orders", msg); }
        });
        orders.GetOrderList(id, "", 1, 10);
        GoodCategoryNet goods = new GoodCategoryNet();
        goods.onSetGoodCategory(new GoodCategoryNet.onGetGoodCategoryListener() {
            public void onGetGoodListSuccess(ArrayList<GoodsList> list, Boolean hasmore) { more.put("goods", hasmore); }
            public void onGetGoodListFail(int type, String msg) { more.put("goods", msg); }
            public void onSystemFail(int type, String msg) { more.put("goods", msg); }
            public void onGetGoodCategoryListSuccess(ArrayList<GoodCategory> list) { }
            public void onGetGoodCategoryListFail(int type, String msg) { }
        });
        goods.GetGoodListList(99, 10, "", "", 0);
        CommandNet comments = new CommandNet();
        comments.onSetCommandListener(new CommandNet.onGetCommandListener() {
            public void onSystemFail(int type, String msg) { more.put("comments", msg); }
            public void onGetCommandListSuccess(ArrayList<Command> list, boolean hasmore) { more.put("comments", hasmore); }
            public void onGetCommandListFail(int type, String msg) { more.put("comments", msg); }
            public void onZanSuccess(int zannum, int zanstatus) { }
            public void onZanFail(int type, String msg) { }
        });
        comments.GetCommandList(101, 99, 10);
        MitangRecordListNet points = new MitangRecordListNet();
        points.onSetMitangRecordListListener(new MitangRecordListNet.onGetMitangRecordListListener() {
            public void onSystemFail(int code, String msg) { more.put("points", msg); }
            public void onGetOrderListSuccess(ArrayList<MitangItem> list, boolean hasmore) { more.put("points", hasmore); }
            public void onGetOrderListFail(int code, String msg) { more.put("points", msg); }
        });
        points.getMitangRecordList(id, 99, 10);
        HomeIndexNet home = new HomeIndexNet();
        home.onSetHomeIndexListener(new HomeIndexNet.onGetHomeIndexListener() {
            public void onSystemFail(int code, String msg) { more.put("guess", msg); }
            public void onGetBannerListSuccess(ArrayList<HomeIndex> list) { }
            public void onGetBannerListFail(int code, String msg) { }
            public void onGetGridListSuccess(ArrayList<HomeIndex> list) { }
            public void onGetGridListFail(int code, String msg) { }
            public void onGetRecommendListSuccess(ArrayList<HomeIndex> list) { }
            public void onGetRecommendListFail(int code, String msg) { }
            public void onGetHotListSuccess(ArrayList<HomeIndex> list) { }
            public void onGetHotListFail(int code, String msg) { }
            public void onGetCategoriesListSuccess(ArrayList<HomeIndex> list) { }
            public void onGetCategoriesListFail(int code, String msg) { }
            public void onGetGuessYouLikeListSuccess(ArrayList<HomeIndex> list, boolean hasmore) { more.put("guess", hasmore); }
            public void onGetGuessYouLikeListFail(int code, String msg) { more.put("guess", msg); }
        });
        home.GetGuessYouLikeList(id, 99, 9);
        // Eleven keys: coupons, bills, favourites, express, rebate, upgrade, orders, goods,
        // comments, points and guess. An onSystemFail from the message nets adds a "messages" key
        // that counts toward eleven and then fails the comparison.
        waitFor(() -> more.size() == 11);
        Map<String, Object> none = new HashMap<>();
        // The expected map has the same keys all set to false, so a failed assertion shows which
        // list differed.
        for (String list : more.keySet()) none.put(list, false);
        assertEquals(none, more);
    }

    @Test
    public void countdownOverAndUnderAnHourAndSha1() throws Exception {
        // 1799 seconds is 29 min 59 s, under an hour, so no hour part is shown. 3605 seconds is 1
        // h 0 min 5 s, and the zero minutes still appear.
        assertEquals("29分59秒", Tools.jsonToHourAndSecond("1799"));
        assertEquals("1小时0分5秒", Tools.jsonToHourAndSecond("3605"));
        // SHA-1 of "abc" in lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Tools.sha1("abc"));
    }
}
