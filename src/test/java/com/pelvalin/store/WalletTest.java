/*
 * Drives the wallet screens under Robolectric against the store returned by store(). Each test
 * signs a member in, writes figures straight into the store's member, order or ledger records, and
 * opens screens by clicking the views that start them. It then checks shown texts, toasts and the
 * store's figures afterwards. Two tests swap the finance/list endpoint for a wrapper that fails or
 * holds calls, keep the endpoint route hands back, and put it back in finally so later tests see
 * the original handler.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.model.Member;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.server.StoreServer;
import com.pelvalin.store.ui.classify.AmountDetailActivity;
import com.pelvalin.store.ui.my.MyBalanceActivity;
import com.pelvalin.store.ui.my.MyMitangActivity;
import com.pelvalin.store.ui.my.MyPointActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 12: the wallet (balance and withdrawals, account details, points and frozen amounts). */
public class WalletTest extends AppTest {

    /** The app from its start, on the My tab, once the member's figures have arrived. */
    static MainActivity openMy() throws Exception {
        // setup() runs the activity through create, start and resume and makes it visible, so
        // click handlers and first loads are in place.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // The null check lets the wait keep polling until the My tab's view exists; a text ending
        // in 元 is taken as the sign the figures were filled in.
        waitFor(() -> main.findViewById(R.id.txt_balance) != null && text(main, R.id.txt_balance).endsWith("元"));
        return main;
    }

    /** Taps the view and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // Takes the intent the click started off the shadow's queue; if the click started nothing
        // it is null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Builds the class named in the intent's component and passes the intent, so the screen
        // sees the extras the app put in it; the unchecked cast leaves T unverified until the
        // caller uses it.
        return (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    static String text(Activity a, int id) {
        // The id must name a TextView or a subclass such as EditText or Button, or the cast
        // throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Enters the amount, taps submit and waits for the toast. */
    static void submit(Activity a, String amount, String toast) throws Exception {
        // Clearing earlier toasts first stops a toast with the same text from a previous submit
        // satisfying the wait.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.edt)).setText(amount);
        a.findViewById(R.id.submit).performClick();
        // Only the latest toast is compared, so the expected text must be the last toast shown
        // when the condition is checked.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pulls the list in the refresh layout up at its end: the next page loads. */
    static void pullUp(View refresh) {
        ListView list = refresh.findViewById(R.id.listview);
        // Selecting the last row leaves the list unable to scroll further down, which is what lets
        // the refresh layout treat the drag as a pull at the end.
        list.setSelection(list.getCount() - 1);
        // Idling the main looper lets the layout pass for the selection run before the touch reads
        // the scroll position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A down at y 400 and an up at y 0 make a drag of -400 pixels, past the negative touch
        // slop, which the layout reads as a pull up.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Advances the main looper a second so work posted by the load-more handler can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static JSONObject member(Member m) {
        // Returns the object held in the store's members map, not a copy, so puts on it change
        // what the endpoints read.
        return store().members.get(m.getMemberid());
    }

    /** A paid order of the buyer in this status (OrderEndpoints.STATUS index), as a precondition. */
    static void order(Member buyer, int status, double amount) throws Exception {
        // Appended straight to the store's order list, with created_at in Unix seconds.
        store().orders.add(new JSONObject().put("order_id", store().nextId()).put("user_id", buyer.getMemberid())
                .put("status", status).put("amount", amount).put("created_at", System.currentTimeMillis() / 1000));
    }

    @Test
    public void withdrawsWithinTheBalanceAndIsRefusedAboveIt() throws Exception {
        Member m = signIn();
        // Set on the store before the screen opens, so its first load shows 100.
        member(m).put("balance", 100.0);
        MyBalanceActivity balance = open(openMy(), R.id.rl_mybalance);
        assertEquals("100.00元", text(balance, R.id.money));
        // 0.01 itself is refused with the minimum-amount toast; 150 then exceeds the balance of
        // 100.
        submit(balance, "0.01", "提现金额必须大于0.01元");
        submit(balance, "150", "余额不足");
        submit(balance, "30", "提现申请成功");
        // Only the accepted 30 is taken: 100 - 30 = 70.
        assertEquals(70.0, member(m).getDouble("balance"), 0.001);
    }

    @Test
    public void accountDetailsListPayoutsByPage() throws Exception {
        Member m = signIn();
        member(m).put("balance", 100.0);
        MyBalanceActivity balance = open(openMy(), R.id.rl_mybalance);
        // Eleven withdrawals of 1 make eleven payouts, one more than the ten rows the first page
        // is expected to hold.
        for (int i = 0; i < 11; i++) submit(balance, "1", "提现申请成功");
        AmountDetailActivity detail = open(balance, R.id.tv_amount_detail);
        // text2 switches to the second tab, whose fragment is index 1 in the manager.
        detail.findViewById(R.id.text2).performClick();
        View payout = detail.getSupportFragmentManager().getFragments().get(1).getView();
        ListView list = payout.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 10);
        pullUp(payout.findViewById(R.id.refreshLayout));
        // Pulling up loads the eleventh payout as the second page.
        waitFor(() -> list.getCount() == 11);
        // The income tab, fragment 0, must have hidden its list.
        assertEquals(View.GONE, detail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void accountDetailsShowAFailedPageAndAskAgainForIt() throws Exception {
        Member m = signIn();
        // Eleven income records: ten fit a first page, the eleventh falls on the second.
        for (int i = 0; i < 11; i++) {
            store().ledger.add(new JSONObject().put("user_id", m.getMemberid()).put("amount", "1.00").put("status", "income")
                    .put("content", "返利").put("updated_at", System.currentTimeMillis() / 1000));
        }
        AtomicBoolean refuse = new AtomicBoolean(true);
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("finance/list", req -> {
            // Page 1 is refused on every call; any other page is refused once, as getAndSet clears
            // the flag on that first call.
            if (req.num("page", 1) == 1 || refuse.getAndSet(false)) throw new StoreServer.Refusal(500, "网络繁忙");
            // Calls the endpoint that route replaced, so calls let through get real data.
            return real[0].handle(req);
        });
        try {
            AmountDetailActivity detail = Robolectric.buildActivity(AmountDetailActivity.class).setup().get();
            // Page 1 is never answered, so these toasts come from refused first loads; the wait
            // needs two of them.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("网络繁忙", ShadowToast.getTextOfLatestToast());
            View income = detail.getSupportFragmentManager().getFragments().get(0).getView();
            pullUp(income.findViewById(R.id.refreshLayout));
            // This pull meets the one-time refusal and gives the third toast; the next pull is let
            // through.
            waitFor(() -> ShadowToast.shownToastCount() == 3);
            pullUp(income.findViewById(R.id.refreshLayout));
            ListView list = income.findViewById(R.id.listview);
            // With page 1 always refused, the single row is the record past the first page of ten.
            waitFor(() -> list.getCount() == 1);
        } finally {
            // Restores the real endpoint even if a wait above fails.
            store().route("finance/list", real[0]);
        }
    }

    @Test
    public void accountDetailsLeftBeforeTheListArrivesDropIt() throws Exception {
        Member m = signIn();
        store().ledger.add(new JSONObject().put("user_id", m.getMemberid()).put("amount", "1.00").put("status", "income")
                .put("content", "返利").put("updated_at", System.currentTimeMillis() / 1000));
        // The latch holds each finance/list call until the screen has been destroyed.
        CountDownLatch left = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("finance/list", req -> {
            // Waits at most 10 seconds, so a call still goes on if the latch is never released.
            left.await(10, TimeUnit.SECONDS);
            answered.incrementAndGet();
            return real[0].handle(req);
        });
        try {
            // The screen is created and destroyed at once, before any list reply can come back.
            Robolectric.buildActivity(AmountDetailActivity.class).setup().pause().stop().destroy();
            left.countDown();
            // Both held calls must get past the latch and be answered by the real endpoint.
            waitFor(() -> answered.get() == 2);
            // The test has no assertion; it fails only if something throws while the late replies
            // are dealt with.
            Thread.sleep(500);
            waitFor(() -> true);
        } finally {
            // Counting down again does no harm and frees any call still held if a step above
            // failed.
            left.countDown();
            store().route("finance/list", real[0]);
        }
    }

    @Test
    public void pointsWithdrawWithinTheHeldAndFrozenRebatesList() throws Exception {
        Member m = signIn();
        member(m).put("credit", 50.0);
        // A member signed up with m's invite code gets an order in status 1 worth 100.
        order(signUp(String.valueOf(m.getInvite_code())), 1, 100);
        MyPointActivity point = open(openMy(), R.id.rl_mypoint);
        assertEquals("50", text(point, R.id.money));
        // 80 exceeds the 50 held; 20 is then accepted.
        submit(point, "80", "米糖不足");
        submit(point, "20", "提现申请成功");
        // A fresh MainActivity reads the figures after the withdrawal.
        MyMitangActivity mitang = open(openMy(), R.id.rl_mymitang);
        // 50 held less the 20 withdrawn leaves 30.00.
        assertEquals("30.00", text(mitang, R.id.money));
        assertEquals("10.00", text(mitang, R.id.freezeAmountTv));
        ListView records = mitang.findViewById(R.id.mitangList);
        waitFor(() -> records.getCount() == 1);
        Activity freeze = open(mitang, R.id.freezeAmountTv);
        ListView frozen = freeze.findViewById(R.id.freezeList);
        waitFor(() -> frozen.getCount() == 1);
        // Balance is reset to 100 so the final 50 shows that the 20 and the 30 below were both
        // taken from it.
        member(m).put("balance", 100.0);
        // Empty text, non-numeric text and 0.01 are each refused with the same minimum-amount
        // toast.
        submit(mitang, "", "提现金额必须大于0.01元");
        submit(freeze, "一百", "提现金额必须大于0.01元");
        submit(mitang, "0.01", "提现金额必须大于0.01元");
        submit(mitang, "20", "提现申请成功");
        // A successful withdrawal finishes the points screen.
        assertTrue(mitang.isFinishing());
        // The frozen screen still accepts its own withdrawal after the points screen has finished.
        submit(freeze, "30", "提现申请成功");
        assertEquals(50.0, member(m).getDouble("balance"), 0.001);
    }
}
