/*
 * Drives the order screens under Robolectric against the server returned by store(), reached at
 * BaseAPI.BaseURL. Helpers create orders directly through the API (api, address, order) and open
 * screens as a user would (orders, detail). Other helpers read lists back (list, count, row,
 * text). Tests click views, wait with waitFor or settle, then check both the screen and the
 * store's JSON records, which order returns by reference so later server changes show up in them.
 * Tests that replace a route keep the endpoint that store().route returned and put it back in a
 * finally block, so later tests get the normal handler.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.OkHttpUtil;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.ui.classify.GoodCommandFragment;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.my.AddGoodCommentActivity;
import com.pelvalin.store.ui.my.ExpressActivity;
import com.pelvalin.store.ui.my.MessageExpressActivity;
import com.pelvalin.store.ui.my.MyAddressActivity;
import com.pelvalin.store.ui.my.MyOrderActivity;
import com.pelvalin.store.ui.my.OrderDetailActivity;
import com.pelvalin.store.ui.my.OrderFragment1;
import com.pelvalin.store.ui.my.OrderFragment2;
import com.pelvalin.store.ui.my.OrderFragment3;
import com.pelvalin.store.ui.my.OrderFragment4;
import com.pelvalin.store.ui.my.OrderFragment5;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * signIn, store(), waitFor, newMobile and INVITE_CODE are used unqualified and come from AppTest.
 */
public class MyOrderTest extends AppTest {

    /** Calls the server stand-in as the app's calls do and returns the reply's data. */
    static JSONObject api(String path) throws Exception {
        // The call runs synchronously on the test thread with its own client rather than through
        // OkHttpUtil, so the reply is complete before this returns; try-with-resources closes the
        // response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(BaseAPI.BaseURL + path).build()).execute()) {
            JSONObject json = new JSONObject(r.body().string());
            // Fails the test with the server's err_msg as the message unless err_code is 0.
            assertEquals(json.optString("err_msg"), 0, json.getInt("err_code"));
            // optJSONObject yields null when the reply has no data object, so callers that read
            // fields from it fail there.
            return json.optJSONObject("data");
        }
    }

    /**
     * Each call adds another address for the member.
     * aPendingOrderTakesAnAddressChosenInTheAddressBook ends up with two: one from order and one
     * from its own call, which is the count chooseSecondAddress waits for.
     */
    static int address(Member m, String name) throws Exception {
        return api("address/create?user_id=" + m.getMemberid() + "&name=" + name
                + "&phone=13700000000&province_id=1&city_id=2&district_id=3&street=幸福路1号&default=1").getInt("address_id");
    }

    /** A new order of the member's (goods 104), brought to the status asked: 0 unpaid, 1 paid, 2 shipped, 3 received. */
    static JSONObject order(Member m, int status) throws Exception {
        // With a balance of 1000 and use_balance=1, the order is paid from the balance and leaves
        // status 0; with 0 it stays unpaid. ServerRulesTest covers the case where the balance
        // falls short.
        store().members.get(m.getMemberid()).put("balance", status > 0 ? 1000.0 : 0.0);
        // A fresh address is created for every order, so each order call also grows the address
        // book by one.
        String id = api("order/create?user_id=" + m.getMemberid() + "&address_id=" + address(m, "王收")
                + "&goods_id=104&sku_id=1041&qty=1&type=&payment_name=wechat&use_balance=1").getString("order_id");
        // Status 2 and 3 are reached by the admin ship call and then the member's receive call, in
        // that order, so receiving always follows shipping.
        if (status > 1) api("admin/ship?order_id=" + id);
        if (status > 2) api("order/receive?user_id=" + m.getMemberid() + "&order_id=" + id);
        // Returns the store's own record rather than the API reply, so assertions such as the
        // cancelled status later read what the server changed. Ids are compared as strings because
        // the reply gives order_id as a string while the record holds an int.
        for (JSONObject o : store().orders) if (String.valueOf(o.getInt("order_id")).equals(id)) return o;
        throw new AssertionError(id);
    }

    /**
     * The orderid extra is passed as a string. The wait ends only once the header shows this
     * order's number, which means the detail reply has been drawn.
     */
    static OrderDetailActivity detail(JSONObject order) throws Exception {
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderid", String.valueOf(order.getInt("order_id")))).setup().get();
        waitFor(() -> text(a, R.id.txt_orderid).equals("订单号:" + order.getInt("order_id")));
        return a;
    }

    /** The text of a view in an activity or in a row. */
    static String text(Object in, int id) {
        // Looks the id up in either an Activity or a row View, and fails with a ClassCastException
        // if the view is not a TextView.
        return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
    }

    /** Opens the orders from the my tab's tile, as a user does from the app's start. */
    static MyOrderActivity orders(int tile) {
        // Idling the main looper after the tab click lets the my tab's content attach before the
        // tile is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(tile).performClick();
        // Building from the intent the tile actually started means any extras the tile set reach
        // MyOrderActivity.
        return Robolectric.buildActivity(MyOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static ListView list(FragmentActivity a, Class<?> fragment) {
        // Takes the first attached fragment of the given class and returns its listview. It fails
        // when that tab's fragment is not attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (fragment.isInstance(f)) return f.getView().findViewById(R.id.listview);
        throw new AssertionError(fragment);
    }

    static int count(ListView list) {
        // A missing adapter or a list that is not VISIBLE counts as zero, so a tab the app has
        // hidden reads as empty.
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    static View row(ListView list, int position) {
        // Inflates a fresh row with no recycled view, so it reflects the adapter's data without
        // needing a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Presses the positive button of the most recently shown dialog, so a confirmation dialog must
     * already be open.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Drags the list's refresh layout up, as a user asks for more at the list's end. */
    static void pullUp(ListView list) {
        // Scrolling to the last item and idling puts the list at its end, which the refresh layout
        // needs before it treats an upward drag as load more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the list's direct parent is the refresh layout that handles the drag.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // DOWN at y=400 and UP at y=100 with the same timestamp make an upward drag of 300 px with
        // no MOVE events in between.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        // Advancing the clock one second runs delayed posts, such as a load-more delay, before the
        // test checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tabsListOrdersByStatusPagedAndOpenTheDetail() throws Exception {
        Member m = signIn();
        // One paid order plus eleven unpaid gives 12 orders in all; the last unpaid one created is
        // kept to find it at the top of the unpaid tab.
        order(m, 1);
        for (int i = 0; i < 10; i++) order(m, 0);
        JSONObject last = order(m, 0);
        MyOrderActivity orders = orders(R.id.rl_myorder);
        ListView all = list(orders, OrderFragment1.class), unpaid = list(orders, OrderFragment2.class);
        // The first page holds 10 of the 12 orders, and one pull-up brings in the remaining 2.
        waitFor(() -> count(all) == 10);
        pullUp(all);
        waitFor(() -> count(all) == 12);
        // A further pull-up finds nothing more, and the list reports that with a toast.
        pullUp(all);
        assertEquals("数据全部加载完毕", ShadowToast.getTextOfLatestToast());
        // Switching to another tab and back checks that the unpaid tab is marked again in gold.
        orders.findViewById(R.id.txt_waitforrecive).performClick();
        orders.findViewById(R.id.txt_waitforpay).performClick();
        TextView tab = orders.findViewById(R.id.txt_waitforpay);
        assertEquals(orders.getResources().getColor(R.color.gold), tab.getCurrentTextColor());
        // The unpaid tab has 11 orders but shows only its first page of 10.
        waitFor(() -> count(unpaid) == 10);
        View first = row(unpaid, 0);
        // The newest unpaid order is expected in the first row.
        assertEquals(String.valueOf(last.getInt("order_id")), text(first, R.id.orderNo_tv));
        assertEquals("待付款", text(first, R.id.txt_status));
        // Each order row holds its own nested goods list; this order has the one line for goods
        // 104.
        assertEquals(1, ((ListView) first.findViewById(R.id.listview)).getAdapter().getCount());
        unpaid.performItemClick(first, 0, 0);
        // The row click starts OrderDetailActivity; building it from that intent checks that it
        // carries the right order.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        waitFor(() -> text(detail, R.id.txt_orderid).equals("订单号:" + last.getInt("order_id")));
        assertEquals(1, ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** Runs the main looper until the app's requests are answered and their replies handled. */
    static void settle() throws Exception {
        // Only calls running on the app's shared OkHttpUtil client are counted, so requests made
        // through api are not included.
        waitFor(() -> OkHttpUtil.mOkHttpClient.dispatcher().runningCallsCount() == 0);
    }

    /**
     * All five order tab fragments, which the tests below visit in this order.
     */
    static final Class<?>[] TABS = {OrderFragment1.class, OrderFragment2.class, OrderFragment3.class, OrderFragment4.class, OrderFragment5.class};

    @Test
    public void eachOrderTabLoadsMoreAfterAFailedFirstPageAndAsksAgainForAFailedPage() throws Exception {
        Member m = signIn();
        JSONObject first = order(m, 0);
        for (int s = 0; s < 4; s++) {
            // Starting from the first order, status 0 gets 10 clones and statuses 1 to 3 get 11
            // each, so every status holds 11 orders, more than one page of 10. Each clone copies
            // the first order's JSON with a new id and status.
            for (int i = s == 0 ? 1 : 0; i < 11; i++) store().orders.add(new JSONObject(first.toString()).put("order_id", store().nextId()).put("status", s));
        }
        // A concurrent set, because the handler can run on several request threads at once.
        Set<String> asked = ConcurrentHashMap.newKeySet();
        // One-element array so the lambda can reach the endpoint that route returns, which is
        // assigned only after the lambda is created.
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("order/list", req -> {
            // Every page-1 request fails, and so does the first request for each status and page;
            // the key is the status string followed by the page, for example "1" and 2 giving
            // "12". A page succeeds only when the app asks for the same page again.
            if (req.num("page", 1) == 1 || asked.add(req.str("status") + req.num("page", 1))) throw new Exception("服务器忙");
            return real[0].handle(req);
        });
        try {
            MyOrderActivity orders = orders(R.id.send);
            settle();
            for (Class<?> tab : TABS) {
                ListView list = list(orders, tab);
                // The first pull-up asks for a page for the first time and fails, while the second
                // pull-up asks for it again and gets rows. The list fills only if the app repeats
                // the failed page rather than moving past it.
                pullUp(list);
                settle();
                pullUp(list);
                waitFor(() -> count(list) > 0);
            }
        } finally {
            // Restores the normal endpoint even if a tab never fills.
            store().route("order/list", real[0]);
        }
    }

    @Test
    public void leavingTheOrdersBeforeTheirPagesOrWithinTheLoadMoreDelayShowsNothing() throws Exception {
        Member m = signIn();
        order(m, 0);
        CountDownLatch left = new CountDownLatch(1);
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("order/list", req -> {
            // Each list request blocks here until the first screen has been destroyed and the
            // latch is released.
            left.await();
            return real[0].handle(req);
        });
        try {
            // The screen is set up and torn down while its page requests are still blocked in the
            // handler.
            Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("currIndex", 2)).setup().pause().stop().destroy();
        } finally {
            store().route("order/list", real[0]);
            // The normal route is restored before the latch opens, so the blocked requests finish
            // only after the screen is gone; settle then waits for their replies.
            left.countDown();
        }
        settle();
        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("currIndex", 2)).setup();
        settle();
        // The all tab of a fresh screen shows the single order, so the orders screen works again
        // once the earlier blocked replies are done.
        assertEquals(1, count(list(orders.get(), OrderFragment1.class)));
        ShadowToast.reset();
        for (Class<?> tab : TABS) {
            // A drag on every tab without scrolling first starts load-more on each, and the screen
            // is destroyed before the one-second idle lets that delay run out.
            View layout = (View) list(orders.get(), tab).getParent();
            long t = SystemClock.uptimeMillis();
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        orders.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // No toast may come from load-more replies or delays that finish after the screen is
        // destroyed.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void cancellingAnUnpaidOrderWithAReasonTakesItOffTheUnpaidTab() throws Exception {
        Member m = signIn();
        JSONObject order = order(m, 0);
        OrderDetailActivity detail = detail(order);
        detail.findViewById(R.id.btn3).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        confirm();
        waitFor(() -> "成功取消订单".equals(ShadowToast.getTextOfLatestToast()));
        // Status 5 marks a cancelled order in the store record.
        assertEquals(5, order.getInt("status"));
        assertEquals("信息填写错误，重新拍", order.getString("cancel_reason"));
        MyOrderActivity orders = orders(R.id.pay);
        // With no unpaid order left, the unpaid tab's list becomes GONE.
        waitFor(() -> list(orders, OrderFragment2.class).getVisibility() == View.GONE);
    }

    @Test
    public void aPendingOrderTakesAnAddressChosenInTheAddressBook() throws Exception {
        Member m = signIn();
        // A paid order (status 1) still lets its address be changed through btn2.
        JSONObject order = order(m, 1);
        int chosen = address(m, "李新");
        OrderDetailActivity detail = detail(order);
        detail.findViewById(R.id.btn2).performClick();
        chooseSecondAddress(detail);
        waitFor(() -> "成功修改地址".equals(ShadowToast.getTextOfLatestToast()));
        // The store record now points at the address picked in the book.
        assertEquals(chosen, order.getInt("address_id"));
        waitFor(() -> text(detail, R.id.txt_nickname).equals("李新"));
    }

    /** Picks the second of two addresses in the address book that the detail screen opened, and hands it back. */
    static void chooseSecondAddress(OrderDetailActivity detail) throws Exception {
        // The detail screen must have started the address book for result; its intent builds the
        // book screen and is used again to return the result.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        MyAddressActivity book = Robolectric.buildActivity(MyAddressActivity.class, pick.intent).setup().get();
        ListView list = book.findViewById(R.id.listview);
        // Two addresses are expected: the one made with the order and the one the test added.
        waitFor(() -> count(list) == 2);
        row(list, 1).findViewById(R.id.txt_choosethisaddress).performClick();
        // The book's result code and intent are handed back to the detail screen, as the system
        // would do on return.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
    }

    /** The live threads running a runnable of this screen's (its countdown), less those given. */
    static Set<Thread> running(Class<?> screen, Set<Thread> less) {
        Set<Thread> out = new HashSet<>();
        // Scans every live thread's stack for frames whose class name starts with the screen's
        // name plus "$", which are its nested or anonymous classes.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) if (frame.getClassName().startsWith(screen.getName() + "$")) out.add(thread);
        });
        out.removeAll(less);
        return out;
    }

    @Test
    public void anUnpaidOrdersCountdownRunsOnceThroughAReloadAndEndsWithTheScreen() throws Exception {
        Member m = signIn();
        JSONObject order = order(m, 0);
        // A second address, so chooseSecondAddress has two rows to pick from.
        address(m, "李新");
        // Countdown threads already running from earlier tests are excluded from the counts below.
        Set<Thread> before = running(OrderDetailActivity.class, new HashSet<>());
        ActivityController<OrderDetailActivity> screen = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderid", String.valueOf(order.getInt("order_id")))).setup();
        OrderDetailActivity detail = screen.get();
        waitFor(() -> text(detail, R.id.txt_timecount).startsWith("订单将为您保留29分"));
        // created_at is in seconds: moving it back 20 * 60 = 1200 s turns the 29 minutes left into
        // 9 after the reload.
        order.put("created_at", order.getLong("created_at") - 20 * 60);
        // On an unpaid order btn1 opens the address book, and choosing an address reloads the
        // detail.
        detail.findViewById(R.id.btn1).performClick();
        chooseSecondAddress(detail);
        waitFor(() -> text(detail, R.id.txt_timecount).startsWith("订单将为您保留9分"));
        // After the reload only one countdown thread is running, so reloading did not start a
        // second one.
        assertEquals(1, running(OrderDetailActivity.class, before).size());
        screen.pause().stop().destroy();
        // Destroying the screen must stop its countdown thread.
        waitFor(() -> running(OrderDetailActivity.class, before).isEmpty());
    }

    @Test
    public void receivingAShippedOrderLeavesItToComment() throws Exception {
        Member m = signIn();
        JSONObject order = order(m, 2);
        OrderDetailActivity detail = detail(order);
        // On a shipped order btn2 carries the receive label.
        assertEquals("确认收货", text(detail, R.id.btn2));
        detail.findViewById(R.id.btn2).performClick();
        confirm();
        // After the receipt is confirmed, the same button switches to the comment label and the
        // store status becomes 3.
        waitFor(() -> text(detail, R.id.btn2).equals("评价商品"));
        assertEquals(3, order.getInt("status"));
    }

    @Test
    public void trackingAShipmentListsItsStepsFromTheOrderAndFromTheExpressMessages() throws Exception {
        Member m = signIn();
        JSONObject order = order(m, 2);
        // shipped_at, in seconds, is moved back an hour before the screen loads; the track is then
        // expected to hold two steps.
        order.put("shipped_at", order.getLong("shipped_at") - 3600);
        OrderDetailActivity detail = detail(order);
        detail.findViewById(R.id.btn1).performClick();
        ExpressActivity express = Robolectric.buildActivity(ExpressActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView steps = express.findViewById(R.id.listview);
        // Rows come in the asserted order, the step at row 0 followed by the one at row 1.
        waitFor(() -> count(steps) == 2);
        assertEquals("快件已到达始发地分拨中心，正在分拣", text(row(steps, 0), R.id.txt_context));
        assertEquals("商家已发货，顺丰速运已揽收", text(row(steps, 1), R.id.txt_context));

        MessageExpressActivity messages = Robolectric.buildActivity(MessageExpressActivity.class).setup().get();
        ListView entries = messages.findViewById(R.id.listview);
        waitFor(() -> count(entries) == 1);
        // Clicking the single express message opens ExpressActivity with the order's express
        // number in the number extra.
        entries.performItemClick(row(entries, 0), 0, 0);
        // The activity starts only after the click's work finishes, so the test waits for it.
        waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.getString("express_number"), next.getStringExtra("number"));
    }

    @Test
    public void trackingReadsPastABackslashAndShowsATrackWithNoSteps() throws Exception {
        Member m = signIn();
        JSONObject order = order(m, 2);
        order.put("shipped_at", order.getLong("shipped_at") - 3600);
        Intent number = new Intent().putExtra("number", order.getString("express_number"));
        // Holds the endpoints of the two routes replaced below, so each can be restored on its
        // own.
        Store.Endpoint[] old = new Store.Endpoint[2];
        old[0] = store().route("order/express", req -> {
            JSONObject data = (JSONObject) old[0].handle(req);
            // Adds a backslash to the first step's context; the screen must still list both steps.
            data.getJSONArray("data").getJSONObject(0).put("context", "签收照片见 photos\\user1.jpg");
            return data;
        });
        try {
            ListView steps = Robolectric.buildActivity(ExpressActivity.class, number).setup().get().findViewById(R.id.listview);
            waitFor(() -> count(steps) == 2);
        } finally {
            store().route("order/express", old[0]);
        }
        // An express-process reply with no content must still give the list an adapter with zero
        // rows.
        old[1] = store().route("order/express-process", req -> new JSONObject());
        try {
            ListView none = Robolectric.buildActivity(ExpressActivity.class, number).setup().get().findViewById(R.id.listview);
            waitFor(() -> none.getAdapter() != null);
            assertEquals(0, none.getAdapter().getCount());
        } finally {
            store().route("order/express-process", old[1]);
        }
    }

    @Test
    public void aCommentWithTextAndPictureShowsOnTheGoodsCommentTab() throws Exception {
        Member m = signIn();
        JSONObject order = order(m, 3);
        OrderDetailActivity detail = detail(order);
        detail.findViewById(R.id.btn2).performClick();
        AddGoodCommentActivity comment = Robolectric.buildActivity(AddGoodCommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Each round opens the picker from img1, returns a content URI, then returns a 250 x 250
        // bitmap in the crop result's data extra.
        for (int i = 0; i < 2; i++) { // the second picture replaces the first
            comment.findViewById(R.id.img1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_img).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(comment).getNextStartedActivityForResult();
            shadowOf(comment).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
            ShadowActivity.IntentForResult crop = shadowOf(comment).getNextStartedActivityForResult();
            shadowOf(comment).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        }
        // After a picture is set, the next slot img2 appears.
        assertEquals(View.VISIBLE, comment.findViewById(R.id.img2).getVisibility());
        ((EditText) comment.findViewById(R.id.edittext)).setText("橙子很甜，个头大");
        comment.findViewById(R.id.submit).performClick();
        waitFor(comment::isFinishing);
        // Submitting a comment moves the order to status 4.
        assertEquals(4, order.getInt("status"));

        GoodDetailActivity goods = Robolectric.buildActivity(GoodDetailActivity.class, new Intent().putExtra("goodsid", 104)).setup().get();
        // text2 switches the goods screen to its comment tab.
        goods.findViewById(R.id.text2).performClick();
        ListView comments = list(goods, GoodCommandFragment.class);
        waitFor(() -> count(comments) > 0);
        View first = row(comments, 0);
        assertEquals("橙子很甜，个头大", text(first, R.id.txt_contant));
        // The newest comment shows the typed text and one picture, matching the replacement in the
        // loop above.
        assertEquals(1, ((android.widget.GridView) first.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void emptyCommentsAndCancellingAPaidOrder() throws Exception {
        Member m = signIn();
        // No order is loaded first, since an empty comment is rejected before anything is sent.
        AddGoodCommentActivity comment = Robolectric.buildActivity(AddGoodCommentActivity.class,
                new Intent().putExtra("userid", m.getMemberid()).putExtra("orderid", "1")).setup().get();
        comment.findViewById(R.id.submit).performClick();
        assertEquals("您还没填写具体内容", ShadowToast.getTextOfLatestToast());

        JSONObject order = order(m, 1);
        OrderDetailActivity detail = detail(order);
        detail.findViewById(R.id.btn1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        confirm();
        waitFor(() -> order.getInt("status") == 5);
        // The member's balance is back at 1000, so cancelling the paid order refunded the balance
        // it used.
        assertEquals(1000.0, store().members.get(m.getMemberid()).getDouble("balance"), 0.001);
    }
}
