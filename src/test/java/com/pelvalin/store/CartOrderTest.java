/*
 * Exercises the cart tab, cart screen, checkout, coupon choice and payment screens against the
 * data in store(). Each test signs in a fresh member and seeds cart lines, addresses, balances or
 * coupons straight into the store's JSON. It then drives the real screens by clicking their views
 * and checks both what they show and what the store records. Screens opened by a click are built
 * from their started intent with next, and results travel back with back. A test that swaps a
 * route or changes a sku's stock, the default locale or WXAPIFactory.payResult puts it back in
 * finally, so later tests see the seeded state.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.OkHttpUtil;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.server.StoreServer;
import com.pelvalin.store.ui.classify.BuySuccessActivity;
import com.pelvalin.store.ui.classify.MyValidCouponActivity;
import com.pelvalin.store.ui.classify.OrderActivity;
import com.pelvalin.store.ui.classify.ShopCartActivity;
import com.pelvalin.store.ui.my.OrderDetailActivity;
import com.pelvalin.store.ui.my.WaitForPayActivity;
import com.pelvalin.store.ui.shopcart.ShopcartMainFragment;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.Locale;

/** Issue 9: the cart, checkout and payment. */
public class CartOrderTest extends AppTest {

    /** Puts lines (goods, sku, qty, ...) in the member's cart on the server. */
    static JSONArray cart(Member m, int... lines) throws Exception {
        JSONArray cart = new JSONArray();
        // Arguments are read in triples of goods id, sku id and quantity, so their count must be a
        // multiple of three; cart(m, 101, 1011, 1, 103, 1031, 2) makes two lines.
        for (int i = 0; i < lines.length; i += 3) {
            cart.put(new JSONObject().put("id", store().nextId()).put("goods_id", lines[i]).put("sku_id", lines[i + 1]).put("qty", lines[i + 2]));
        }
        // This replaces any earlier cart; the first test later reads the server's qty change back
        // through this returned array.
        store().members.get(m.getMemberid()).put("cart", cart);
        return cart;
    }

    /** Gives the member an address and a balance on the server. */
    static JSONObject address(Member m, String name, int isDefault, double balance) throws Exception {
        // Each call adds one more address for the member and overwrites the balance, so the last
        // call's balance wins; isDefault 1 marks the address checkout preselects.
        JSONObject a = new JSONObject().put("address_id", store().nextId()).put("user_id", m.getMemberid()).put("name", name)
                .put("phone", "13800000000").put("province_id", 1).put("city_id", 2).put("district_id", 3)
                .put("street", "人民路1号").put("address", "人民路1号").put("default", isDefault);
        store().addresses.add(a);
        store().members.get(m.getMemberid()).put("balance", balance);
        return a;
    }

    /** OrderActivity as the goods detail's buy-now opens it. */
    static ActivityController<OrderActivity> buyNow(Member m, int goods, int sku, int qty) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("goodid", goods)
                .putExtra("userid", m.getMemberid()).putExtra("qty", qty).putExtra("type", "goods").putExtra("skuid", "" + sku).putExtra("ids", "");
        ActivityController<OrderActivity> order = Robolectric.buildActivity(OrderActivity.class, i).setup();
        // Returns only once the checkout shows an address name.
        waitFor(() -> text(order.get(), R.id.txt_name).length() > 0);
        return order;
    }

    /** The screen the activity opened last, built with its intent. */
    static Activity next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        // This fails if the activity started nothing; the new activity is built from the started
        // intent so that it receives the same extras.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /** Hands the result of the finished screen back to the screen that opened it. */
    static void back(Activity from, Activity to) {
        // from.getIntent() tells the opener which of its requests this result answers; the result
        // code and data are the ones the finished screen set.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The member's order on the server, once placed. */
    static JSONObject placed(Member m) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            // Every poll scans all orders, and a later match overwrites an earlier one, so if the
            // member has several orders the last one in the list is returned.
            for (int i = 0; i < store().orders.size(); i++) if (store().orders.get(i).getInt("user_id") == m.getMemberid()) found[0] = store().orders.get(i);
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list's row i as laid out on screen. */
    static View row(ListView list, int i) {
        // The list is not attached to a window, so it is measured and laid out here to create its
        // row views; a height of 2000 leaves room for every row these tests use, and with nothing
        // scrolled child i is row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    /** Opens the app's cart tab. The tab loads the cart twice (view made, then resumed): both lists land before it returns. */
    static View cartTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tab_cart).performClick();
        // One idle pass runs the tab switch and creates the fragment; the next wait lasts until
        // OkHttp has no running calls, and its final idle delivers both cart replies.
        waitFor(() -> true);
        waitFor(() -> OkHttpUtil.mOkHttpClient.dispatcher().runningCallsCount() == 0);
        // Returns null if no ShopcartMainFragment is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ShopcartMainFragment) return f.getView();
        return null;
    }

    /**
     * Presses the positive button of the latest dialog; callers use it right after a click that
     * asks for confirmation.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cartTabChangesSelectsDeletesAndChecksOut() throws Exception {
        Member m = signIn();
        // Three lines: goods 101 ×1, 103 ×2 and 104 ×1.
        JSONArray cart = cart(m, 101, 1011, 1, 103, 1031, 2, 104, 1041, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = cartTab(main);
        ListView list = tab.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
        row(list, 0).findViewById(R.id.img_add).performClick();
        waitFor(() -> text(row(list, 0), R.id.txt_num).equals("2"));
        // The server changed the quantity in the same line object that was seeded above.
        assertEquals(2, cart.getJSONObject(0).getInt("qty"));
        row(list, 0).findViewById(R.id.img_select).performClick();
        row(list, 1).findViewById(R.id.img_select).performClick();
        // 377.80 = 2 × 129.00 for goods 101 plus 2 × 59.90 for goods 103; the unit prices follow
        // from the totals 248.8 and 119.8 asserted in the next two tests.
        assertEquals("合计：377.80", text(tab, R.id.txt_totleprice));
        // In edit mode txt_buy deletes the selected rows after the confirm dialog, leaving only
        // goods 104, both on screen and on the server.
        tab.findViewById(R.id.txt_edit).performClick();
        tab.findViewById(R.id.txt_buy).performClick();
        confirm();
        waitFor(() -> list.getCount() == 1);
        assertEquals(1, store().members.get(m.getMemberid()).getJSONArray("cart").length());
        // Leaving edit mode again; selecting the one remaining row totals 39.90 for goods 104 ×1.
        tab.findViewById(R.id.txt_edit).performClick();
        row(list, 0).findViewById(R.id.img_select).performClick();
        assertEquals("合计：39.90", text(tab, R.id.txt_totleprice));
        tab.findViewById(R.id.txt_buy).performClick();
        Activity order = next(main);
        // The checkout shows the same amount without the trailing zero.
        waitFor(() -> text(order, R.id.txt_goodamount).equals("¥ 39.9"));
        assertEquals(1, ((ListView) order.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void cartScreenSelectsAllDeletesAtOneAndRefusesAnEmptyCheckout() throws Exception {
        Member m = signIn();
        cart(m, 101, 1011, 1, 103, 1031, 2);
        Activity screen = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        ((View) screen.findViewById(R.id.txt_buy).getParent()).findViewById(R.id.img_select).performClick();
        assertEquals("合计：248.8", text(screen, R.id.txt_totleprice));
        // Minus on a row at qty 1 asks to delete the row, and confirming leaves one row.
        row(list, 0).findViewById(R.id.img_sub).performClick();
        confirm();
        waitFor(() -> list.getCount() == 1);
        // txt_buy still starts a screen here, so next must build it; the test then waits for the
        // toast that refuses a checkout with nothing chosen.
        screen.findViewById(R.id.txt_buy).performClick();
        next(screen);
        waitFor(() -> "请选择要结算的商品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cartTotalsInACommaLocaleAndStartOverOnReturn() throws Exception {
        Locale locale = Locale.getDefault();
        // German formatting uses a decimal comma, yet both the cart screen and the cart tab must
        // still show a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            Member m = signIn();
            cart(m, 101, 1011, 1, 103, 1031, 2);
            ActivityController<ShopCartActivity> screen = Robolectric.buildActivity(ShopCartActivity.class).setup();
            ListView list = screen.get().findViewById(R.id.listview);
            waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
            row(list, 1).findViewById(R.id.img_select).performClick();
            // Row 1 is goods 103 ×2, so 2 × 59.9 = 119.8; the cart screen drops the trailing zero,
            // while the tab checked below shows 119.80.
            assertEquals("合计：119.8", text(screen.get(), R.id.txt_totleprice));
            CheckBox all = ((View) screen.get().findViewById(R.id.txt_buy).getParent()).findViewById(R.id.img_select);
            all.performClick();
            screen.get().findViewById(R.id.txt_buy).performClick();
            Object shown = list.getAdapter();
            // Pausing and resuming reloads the list, and a new adapter marks the reload; after it
            // the total is back to 0.00 and select-all is unchecked, although everything had been
            // selected and checkout pressed.
            screen.pause().resume();
            waitFor(() -> list.getAdapter() != shown);
            assertEquals("合计：0.00 false", text(screen.get(), R.id.txt_totleprice) + " " + all.isChecked());

            View tab = cartTab(Robolectric.buildActivity(MainActivity.class).setup().get());
            ListView tabList = tab.findViewById(R.id.listview);
            waitFor(() -> tabList.getAdapter() != null && tabList.getCount() == 2);
            row(tabList, 1).findViewById(R.id.img_select).performClick();
            assertEquals("合计：119.80", text(tab, R.id.txt_totleprice));
        } finally {
            // Restoring the locale keeps later tests in the same process from running with German
            // formatting.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void checkoutTakesTheChosenAddressCouponAndBalanceSetting() throws Exception {
        Member m = signIn();
        address(m, "张三", 1, 500);
        JSONObject other = address(m, "李四", 0, 500);
        OrderActivity order = buyNow(m, 101, 1011, 2).get();
        assertEquals("张三", text(order, R.id.txt_name));
        // 2 × 129.0 = 258.0, and the coupon discount starts at 20.
        assertEquals("合计：¥258.0", text(order, R.id.txt_amount));
        assertEquals("20", text(order, R.id.txt_couponamount));
        order.findViewById(R.id.rl_address).performClick();
        Activity addresses = next(order);
        ListView list = addresses.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        // Row 1 is the second, non-default address; back hands the choice to the checkout.
        row(list, 1).findViewById(R.id.txt_choosethisaddress).performClick();
        back(addresses, order);
        assertEquals("李四", text(order, R.id.txt_name));
        order.findViewById(R.id.rl_coupon).performClick();
        Activity coupons = next(order);
        ListView couponList = coupons.findViewById(R.id.listview);
        waitFor(() -> couponList.getAdapter() != null);
        // Choosing the first coupon changes the discount to 5.
        shadowOf(couponList).performItemClick(0);
        back(coupons, order);
        assertEquals("5", text(order, R.id.txt_couponamount));
        // Tapping the balance row turns balance payment off, so the order uses none of the 500
        // balance: amount 258 − 5 = 253.00, balance_used 0, paid 0.
        order.findViewById(R.id.rl_balance).performClick();
        order.findViewById(R.id.btnSubmit).performClick();
        JSONObject placed = placed(m);
        assertEquals(other.getInt("address_id"), placed.getInt("address_id"));
        assertEquals("253.00", placed.getString("amount"));
        assertEquals(0, placed.getInt("balance_used"));
        assertEquals(0, placed.getInt("paid"));
    }

    @Test
    public void checkoutShowsDiscountsWithCentsAndNothingOfAReplyLackingAField() throws Exception {
        Member m = signIn();
        address(m, "张三", 1, 500);
        Store.Endpoint[] old = new Store.Endpoint[1];
        // route installs the wrapper and returns the previous endpoint, which is kept in old[0] so
        // the wrapper can call it and finally can restore it; the wrapper adds discounts that have
        // cents to the real reply.
        old[0] = store().route("checkout/goods", req -> ((JSONObject) old[0].handle(req)).put("promotion_discount", 12.8).put("coupon_discount", 5.5));
        try {
            OrderActivity order = buyNow(m, 101, 1011, 2).get();
            assertEquals("- ¥ 12.8", text(order, R.id.txt_promotion_discount));
            assertEquals("- ¥ 5.5", text(order, R.id.txt_coupon_discount));
            // The second wrapper drops current_coupon, and a checkout opened again with the same
            // intent must then show a toast and leave the amount empty.
            store().route("checkout/goods", req -> {
                JSONObject data = (JSONObject) old[0].handle(req);
                data.remove("current_coupon");
                return data;
            });
            // The reset makes the wait below react only to the new screen's toast.
            ShadowToast.reset();
            OrderActivity lacking = Robolectric.buildActivity(OrderActivity.class, order.getIntent()).setup().get();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("", text(lacking, R.id.txt_amount));
        } finally {
            store().route("checkout/goods", old[0]);
        }
    }

    @Test
    public void couponChoiceAfterAFailedFirstPageAsksAgainForAFailedPageAndShowsIt() throws Exception {
        Member m = signIn();
        JSONArray coupons = new JSONArray();
        // Epoch seconds: each coupon starts about now and ends one day later.
        long end = System.currentTimeMillis() / 1000 + 86400;
        for (int i = 0; i < 12; i++) {
            coupons.put(new JSONObject().put("coupon_id", store().nextId()).put("user_id", m.getMemberid()).put("name", "满49减5").put("amount", 5)
                    .put("condition", "49.00").put("start_time", end - 86400).put("end_time", end).put("status", 0).put("use_time", ""));
        }
        store().members.get(m.getMemberid()).put("coupons", coupons);
        AtomicBoolean refuse = new AtomicBoolean(true);
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("coupon/list", req -> {
            // Page 1 is always refused; the first request for any other page is refused too,
            // because getAndSet clears the flag.
            if (req.num("page", 1) == 1 || refuse.getAndSet(false)) throw new StoreServer.Refusal(500, "网络繁忙");
            return real[0].handle(req);
        });
        try {
            Activity screen = Robolectric.buildActivity(MyValidCouponActivity.class).setup().get();
            // The first-page load fails, which shows one toast.
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            // Pulling up asks for a further page, which is refused once: a second toast.
            WalletTest.pullUp(screen.findViewById(R.id.refreshLayout));
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            // The second pull-up asks for that page again and succeeds; row 1 carrying the twelfth
            // coupon shows that the list holds that page's coupons alone, and clicking the row
            // returns the coupon's id as couponid.
            WalletTest.pullUp(screen.findViewById(R.id.refreshLayout));
            ListView list = screen.findViewById(R.id.listview);
            waitFor(() -> list.getAdapter() != null);
            shadowOf(list).performItemClick(1);
            assertEquals(coupons.getJSONObject(11).getInt("coupon_id"), shadowOf(screen).getResultIntent().getIntExtra("couponid", 0));
        } finally {
            store().route("coupon/list", real[0]);
        }
    }

    @Test
    public void balanceCoveringTheOrderPaysItAndOpensItsDetail() throws Exception {
        Member m = signIn();
        // A balance of 300 covers goods 101 ×1 at 129, so the submit pays at once and leaves 300 −
        // 129 = 171.
        address(m, "张三", 1, 300);
        OrderActivity order = buyNow(m, 101, 1011, 1).get();
        order.findViewById(R.id.btnSubmit).performClick();
        waitFor(order::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject placed = placed(m);
        assertEquals(1, placed.getInt("paid"));
        assertEquals(171.0, store().members.get(m.getMemberid()).getDouble("balance"), 0.001);
        Activity detail = next(order);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        // The detail screen opened after paying loads the placed order's id.
        waitFor(() -> text(detail, R.id.txt_orderid).equals("订单号:" + placed.getInt("order_id")));
    }

    @Test
    public void aRefusedOrderLeavesTheCheckoutOpenToSubmitAgain() throws Exception {
        Member m = signIn();
        address(m, "张三", 1, 300);
        OrderActivity order = buyNow(m, 101, 1011, 1).get();
        JSONObject sku = store().goods(101).getJSONArray("skus").getJSONObject(0);
        int stock = sku.getInt("stock");
        // With the sku's stock at 0 the server refuses the order with the goods name and a stock
        // message; finally restores the stock before the second submit.
        sku.put("stock", 0);
        try {
            order.findViewById(R.id.btnSubmit).performClick();
            waitFor(() -> "碎花雪纺连衣裙 库存不足".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            sku.put("stock", stock);
        }
        // A refused order keeps the checkout open and starts no screen, and the second submit
        // places the order with qty 1.
        assertEquals(false, order.isFinishing());
        assertEquals(null, shadowOf(order).getNextStartedActivity());
        order.findViewById(R.id.btnSubmit).performClick();
        assertEquals(1, placed(m).getInt("qty"));
    }

    @Test
    public void onlinePaymentLeftUnpaidWaitsForPayAndPaysAgain() throws Exception {
        Member m = signIn();
        // A balance of 50 is less than the price of 129, so it can cover only part of the order.
        address(m, "张三", 1, 50);
        ActivityController<OrderActivity> order = buyNow(m, 101, 1011, 1);
        order.get().findViewById(R.id.rl_ali).performClick();
        order.get().findViewById(R.id.btnSubmit).performClick();
        // After choosing rl_ali the online payment fails, yet the order is placed with the whole
        // balance of 50 used.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject placed = placed(m);
        assertEquals(50.0, placed.getDouble("balance_used"), 0.001);
        // Resuming after the failed payment finishes the checkout and starts WaitForPayActivity.
        order.pause().resume();
        waitFor(order.get()::isFinishing);
        // The set is taken before the waiting screen opens and is passed back at the end, where
        // the test waits for running to return an empty set.
        Set<Thread> countdowns = MyOrderTest.running(WaitForPayActivity.class, new HashSet<>());
        ActivityController<WaitForPayActivity> wait = Robolectric.buildActivity(WaitForPayActivity.class,
                shadowOf(order.get()).getNextStartedActivity()).setup();
        // Waits until the countdown text shows its first value.
        waitFor(() -> text(wait.get(), R.id.txt_timecount).startsWith("订单将为您保留29分"));
        ShadowToast.reset();
        // With another 30 in balance and balance payment on, paying again still fails;
        // balance_used grows to 50 + 30 = 80 while paid stays 0.
        store().members.get(m.getMemberid()).put("balance", 30);
        wait.get().findViewById(R.id.rl_balance).performClick();
        wait.get().findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0 80.0", placed.getInt("paid") + " " + placed.getDouble("balance_used"));
        wait.get().findViewById(R.id.rl_wechat).performClick();
        // With rl_wechat chosen and payResult 0, the submit starts a screen that in turn starts
        // BuySuccessActivity; finally sets payResult back to -2.
        WXAPIFactory.payResult = 0;
        try {
            wait.get().findViewById(R.id.btnSubmit).performClick();
            waitFor(() -> shadowOf(wait.get()).peekNextStartedActivity() != null);
            Activity wechat = next(wait.get());
            assertEquals(BuySuccessActivity.class.getName(), shadowOf(wechat).getNextStartedActivity().getComponent().getClassName());
        } finally {
            WXAPIFactory.payResult = -2;
        }
        assertEquals("wechat", placed.getString("payment_name"));
        // Resuming the waiting screen after this payment finishes it and starts WaitForPayActivity
        // again.
        wait.pause().resume();
        waitFor(wait.get()::isFinishing);
        assertEquals(WaitForPayActivity.class.getName(), shadowOf(wait.get()).getNextStartedActivity().getComponent().getClassName());
        wait.pause().stop().destroy();
        // The screen's countdown must stop once it is destroyed.
        waitFor(() -> MyOrderTest.running(WaitForPayActivity.class, countdowns).isEmpty());
    }
}
