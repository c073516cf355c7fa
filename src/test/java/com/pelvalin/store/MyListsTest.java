/*
 * Robolectric tests for screens reached from the My tab: coupons, favourites, invited customers,
 * messages, feedback, about us and customer service. Helpers from WalletTest open screens, pull
 * refresh layouts up and return member(m), the store-side record that tests fill with coupons,
 * favourites and level history. The paging tests swap a store route for one that returns an error
 * page or throws, and restore the saved endpoint in finally. They check that a screen whose first
 * page failed still shows the page a later pull brings, and that a failed page is asked for again.
 */
package com.pelvalin.store;

import static com.pelvalin.store.WalletTest.member;
import static com.pelvalin.store.WalletTest.open;
import static com.pelvalin.store.WalletTest.openMy;
import static com.pelvalin.store.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.model.Member;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.server.StoreServer;
import com.pelvalin.store.ui.my.MessageExpressActivity;
import com.pelvalin.store.ui.my.MessageRebateActivity;
import com.pelvalin.store.ui.my.MessageUpgradeActivity;
import com.pelvalin.store.ui.my.MyCollectActivity;
import com.pelvalin.store.ui.my.MyCouponActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Issue 12: coupons, favourites, customers, messages, feedback, about us and customer service, from the My tab. */
public class MyListsTest extends AppTest {

    @Test
    public void couponTabsListCouponsByStatus() throws Exception {
        signIn();
        MyCouponActivity coupons = open(openMy(), R.id.rl_mycoupon);
        List<Fragment> tabs = coupons.getSupportFragmentManager().getFragments();
        // Seeded rows per coupon tab, in tab order; a count of 0 is checked through the no-data
        // view instead.
        int[] counts = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            View tab = tabs.get(i).getView();
            // Copied into an effectively final local so the lambda can read it.
            int count = counts[i];
            waitFor(() -> count == 0 ? tab.findViewById(R.id.txt_nodata).getVisibility() == View.VISIBLE
                    : ((ListView) tab.findViewById(R.id.listview)).getCount() == count);
        }
        TextView one = coupons.findViewById(R.id.txt_allcoupon), three = coupons.findViewById(R.id.txt_yishengxiao);
        // Tapping a tab header colours it gold; the third header is checked first, then the first.
        three.performClick();
        assertEquals(coupons.getResources().getColor(R.color.gold), three.getCurrentTextColor());
        one.performClick();
        assertEquals(coupons.getResources().getColor(R.color.gold), one.getCurrentTextColor());
    }

    /** Pulls each coupon tab of the screen up and waits for its list to hold the given number of rows. */
    private static void pullEachTab(MyCouponActivity coupons, int rows) throws Exception {
        // Walks every fragment in the manager, so it expects the manager to hold only the tab
        // fragments.
        for (Fragment tab : coupons.getSupportFragmentManager().getFragments()) {
            WalletTest.pullUp(tab.getView().findViewById(R.id.refreshLayout));
            ListView list = tab.getView().findViewById(R.id.listview);
            // Visibility is checked as well as the count, since after a failed first page the list
            // may sit hidden behind the no-data view.
            waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == rows);
        }
    }

    @Test
    public void couponTabsTakeAPageAfterAFailedFirstOneAskAgainForAFailedOneAndStopWhenLeft() throws Exception {
        Member m = signIn();
        JSONArray mine = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        // status i % 3 gives 12 coupons of each status, each valid for one day from now.
        for (int i = 0; i < 36; i++) mine.put(new JSONObject().put("coupon_id", store().nextId()).put("user_id", m.getMemberid()).put("name", "券" + i)
                .put("amount", 5).put("condition", "49.00").put("start_time", now).put("end_time", now + 86400).put("status", i % 3));
        member(m).put("coupons", mine);
        // The toast counts below then count only this test's failures.
        ShadowToast.reset();
        // The first pages fail, then a pull-up brings page 2.
        Store.Endpoint real = store().route("coupon/list", req -> new StoreServer.Page("busy"));
        MyCouponActivity failed;
        try {
            failed = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
            // Each of the three tabs shows one toast for its failed first page.
            waitFor(() -> ShadowToast.shownToastCount() == 3);
        } finally {
            store().route("coupon/list", real);
        }
        // With 12 coupons per tab and 10 per page, the page 2 brought by the pull holds 2 rows.
        pullEachTab(failed, 2);

        // A pull-up fails, and the next one asks for the same page.
        ActivityController<MyCouponActivity> c = Robolectric.buildActivity(MyCouponActivity.class).setup();
        store().route("coupon/list", req -> {
            throw new StoreServer.Refusal(500, "服务器繁忙");
        });
        try {
            // The failing pulls leave each list at 10 rows, and three more toasts bring the count
            // to 6.
            pullEachTab(c.get(), 10);
            waitFor(() -> ShadowToast.shownToastCount() == 6);
        } finally {
            store().route("coupon/list", real);
        }
        // The next pull asks for page 2 again: 10 + 2 = 12 rows.
        pullEachTab(c.get(), 12);

        // All is loaded; the user pulls up and leaves before the pull's delay is over.
        View refresh = c.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.refreshLayout);
        ((ListView) refresh.findViewById(R.id.listview)).setSelection(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A drag from y 400 to y 0 at the list's end starts the pull.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The screen is destroyed before the pull's delay ends; the second of idling then runs the
        // delayed work after destruction.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void favouritesListRemoveAndOpenTheGoods() throws Exception {
        Member m = signIn();
        // Row 0 turns out to be good 102, the later of the two entries.
        member(m).put("collects", new JSONArray().put(new JSONObject().put("goods_id", 101).put("created_at", "2026-01-01 10:00:00"))
                .put(new JSONObject().put("goods_id", 102).put("created_at", "2026-01-02 10:00:00")));
        Activity collect = open(openMy(), R.id.rl_mycollection);
        ListView list = collect.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        assertEquals(102, shadowOf(collect).getNextStartedActivity().getIntExtra("goodsid", 0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_cancle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 1);
        // Removing row 0 also removes it in the store, leaving good 101.
        assertEquals(101, member(m).getJSONArray("collects").getJSONObject(0).getInt("goods_id"));
    }

    @Test
    public void favouritesTakeThePulledPageAfterAFailedFirstOne() throws Exception {
        Member m = signIn();
        JSONArray collects = new JSONArray();
        // 11 favourites with 10 per page leave 1 on page 2.
        for (int i = 0; i < 11; i++) collects.put(new JSONObject().put("goods_id", 101).put("created_at", "2026-01-01 10:00:00"));
        member(m).put("collects", collects);
        ShadowToast.reset();
        Store.Endpoint real = store().route("collect/list", req -> new StoreServer.Page("busy"));
        Activity collect;
        try {
            collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
            waitFor(() -> ShadowToast.shownToastCount() == 1);
        } finally {
            store().route("collect/list", real);
        }
        WalletTest.pullUp(collect.findViewById(R.id.refreshLayout));
        ListView list = collect.findViewById(R.id.listview);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
    }

    @Test
    public void customersCountBothKindsSearchAndListTheInvitedMembersByPage() throws Exception {
        Member m = signIn();
        // Twelve ordinary invitees are named 李0..李11, except that index 5 is named 王5; two VIP
        // invitees follow.
        for (int i = 0; i < 12; i++) member(signUp(String.valueOf(m.getInvite_code()))).put("nickname", (i == 5 ? "王" : "李") + i);
        Member vip = signUp(String.valueOf(m.getInvite_code()));
        member(vip).put("level", "VIP会员");
        member(signUp(String.valueOf(m.getInvite_code()))).put("level", "VIP会员");
        Activity customers = open(openMy(), R.id.rl_myinvite);
        ListView list = customers.findViewById(R.id.listview);
        // The headers count 2 VIP and 12 ordinary customers, and the list shows the 2 VIPs.
        waitFor(() -> text(customers, R.id.txt_totalcount).equals("2人") && text(customers, R.id.txt_normalnumber).equals("12人"));
        assertEquals(2, list.getCount());
        EditText search = customers.findViewById(R.id.edt_search);
        search.setText(vip.getPhone());
        // Searching one VIP's phone shows 1 row; the VIP count drops to 1 and the ordinary count
        // stays at 12.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getCount() == 1);
        assertEquals("1人 12人", text(customers, R.id.txt_totalcount) + " " + text(customers, R.id.txt_normalnumber));
        customers.findViewById(R.id.rl_normal).performClick();
        // The ordinary list shows 10 rows per page, then all 12 after a pull.
        waitFor(() -> list.getCount() == 10);
        assertEquals("12人", text(customers, R.id.txt_totalcount));
        WalletTest.pullUp(customers.findViewById(R.id.refreshLayout));
        waitFor(() -> list.getCount() == 12);
        search.setText("李");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 李 matches 11 of the ordinary names, everyone except 王5: 10 rows, then 1 more after the
        // pull.
        waitFor(() -> list.getCount() == 10);
        WalletTest.pullUp(customers.findViewById(R.id.refreshLayout));
        waitFor(() -> list.getCount() == 11);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 11; i++) names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_title)).getText());
        assertEquals("李0李1李2李3李4李6李7李8李9李10李11", names.toString());
    }

    @Test
    public void messageTypesOpenTheirLists() throws Exception {
        Member m = signIn();
        // The invitee's order gives one rebate message and the VIP level gives one upgrade
        // message; there are no express messages, hence counts 0, 1, 1.
        WalletTest.order(signUp(String.valueOf(m.getInvite_code())), 1, 100);
        member(m).put("level", "VIP会员");
        Activity messages = open(openMy(), R.id.img_message);
        ListView types = messages.findViewById(R.id.listview);
        waitFor(() -> types.getCount() == 3);
        Class<?>[] screens = {MessageExpressActivity.class, MessageRebateActivity.class, MessageUpgradeActivity.class};
        int[] counts = {0, 1, 1};
        for (int i = 0; i < 3; i++) {
            types.performItemClick(null, i, i);
            Intent next = shadowOf(messages).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            int count = counts[i];
            waitFor(() -> count == 0 ? screen.findViewById(R.id.txt_nodata).getVisibility() == View.VISIBLE
                    : ((ListView) screen.findViewById(R.id.listview)).getCount() == count);
        }
    }

    @Test
    public void messageListsLoadMoreAfterAFailedFirstPageAndAskAgainForAFailedPage() throws Exception {
        Member m = signIn();
        Member buyer = signUp(String.valueOf(m.getInvite_code()));
        JSONArray levels = new JSONArray();
        // Each list ends up with 12 messages: the shipped order plus 11 copies with new ids, 12
        // orders by the invitee and 12 level entries.
        JSONObject shipped = MyOrderTest.order(m, 2);
        for (int i = 0; i < 12; i++) {
            if (i > 0) store().orders.add(new JSONObject(shipped.toString()).put("order_id", store().nextId()));
            WalletTest.order(buyer, 1, 100);
            levels.put(new JSONObject().put("level", member(m).getString("level")).put("created_at", System.currentTimeMillis() / 1000));
        }
        member(m).put("level_log", levels);
        String[] types = {"express", "rebate", "upgrade"};
        Class<?>[] screens = {MessageExpressActivity.class, MessageRebateActivity.class, MessageUpgradeActivity.class};
        Set<String> asked = ConcurrentHashMap.newKeySet();
        Map<String, Store.Endpoint> real = new ConcurrentHashMap<>();
        try {
            for (String type : types) {
                real.put(type, store().route("message/" + type, req -> {
                    // Page 1 always fails. Set.add returns true only on the first request for a
                    // page, so every later page fails once and succeeds when asked again.
                    if (req.num("page", 1) == 1 || asked.add(type + req.num("page", 1))) throw new Exception("服务器忙");
                    return real.get(type).handle(req);
                }));
            }
            for (Class<?> screen : screens) {
                ListView list = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get().findViewById(R.id.listview);
                MyOrderTest.settle();
                // The first pull's page fails; the second pull asks for it again and gets rows.
                MyOrderTest.pullUp(list);
                MyOrderTest.settle();
                MyOrderTest.pullUp(list);
                waitFor(() -> list.getCount() > 0);
            }
        } finally {
            for (String type : real.keySet()) store().route("message/" + type, real.get(type));
        }
    }

    @Test
    public void feedbackSendsTypeTextAndPicture() throws Exception {
        Member m = signIn();
        Activity feedback = open(openMy(), R.id.rl_feedback);
        // Empty text is rejected at once on the device. A single space passes that check, and the
        // store's rejection arrives asynchronously.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("您还没填写具体内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edittext)).setText(" ");
        feedback.findViewById(R.id.submit).performClick();
        waitFor(() -> "请填写反馈内容".equals(ShadowToast.getTextOfLatestToast()));
        feedback.findViewById(R.id.txt_goods).performClick();
        for (int i = 0; i < 2; i++) { // the second picture replaces the first
            feedback.findViewById(R.id.img1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_img).performClick();
            Intent pick = shadowOf(feedback).getNextStartedActivity();
            // Each pick result is followed by a crop request, whose result carries the 20x20
            // bitmap.
            shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
            Intent crop = shadowOf(feedback).getNextStartedActivity();
            shadowOf(feedback).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        }
        ((EditText) feedback.findViewById(R.id.edittext)).setText("收到的商品有破损");
        feedback.findViewById(R.id.submit).performClick();
        waitFor(feedback::isFinishing);
        JSONObject sent = member(m).getJSONArray("feedbacks").getJSONObject(0);
        assertEquals("goods", sent.getString("type"));
        // Only one image is sent, since the second pick replaced the first.
        assertEquals(1, sent.getInt("images"));
    }

    @Test
    public void aboutUsShowsTheSettingsAboutPage() throws Exception {
        signIn();
        waitFor(() -> MyApplication.getInstance().setting.getAbout_url() != null);
        Activity about = open(open(openMy(), R.id.img_setting), R.id.rl_about);
        // The about screen loads the settings' about URL, which the store serves under page/about.
        assertEquals(store().base + "page/about", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void customerServiceStartsTheChatWithTheMember() throws Exception {
        Member m = signIn();
        openMy().findViewById(R.id.rl_service).performClick();
        // The chat start shows up as the first log line under its tag, carrying the member's id
        // and nickname.
        assertEquals("chat started for " + m.getMemberid() + " " + m.getNickname(), ShadowLog.getLogsForTag("SobotApi").get(0).msg);
    }
}
