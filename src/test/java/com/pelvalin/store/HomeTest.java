/*
 * Robolectric tests for the main activity's home tab and its VIP tab. They run against an
 * in-process store whose routes and seed data the tests swap or extend. home() signs in, builds
 * the activity and waits for every home section to load; tap and click return the intent each
 * gesture started, and text and name read rows from freshly built views. A test that replaces a
 * route keeps the endpoint that route() returned, so the replacement can delegate to it and be put
 * back in finally. Goods added by moreGoods are removed after every test, so later tests see the
 * seed unchanged.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.server.StoreServer;
import com.pelvalin.store.ui.LoginActivity;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.classify.GoodsListAvtivity;
import com.pelvalin.store.ui.classify.OrderActivity;
import com.pelvalin.store.ui.home.ClassifyActivity;
import com.pelvalin.store.ui.home.UpgradeGoodListActivity;
import com.pelvalin.store.ui.my.MessageActivity;
import com.pelvalin.store.ui.vip.VIPMainFragment;
import com.youth.banner.Banner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 7: the home and VIP tabs. */
public class HomeTest extends AppTest {
    /**
     * Set by home() and by tests that sign in themselves; the free-page and VIP tests build their
     * expected URLs from its member id.
     */
    Member member;
    MainActivity main;

    /** Signs in and opens the app at its home tab, with every home section filled. */
    MainActivity home() throws Exception {
        // Sign-in comes before the activity is built, so the activity starts with a signed-in
        // member.
        member = signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sections load asynchronously, so counts read before all five adapters exist would
        // fail on a null adapter.
        waitFor(() -> pager().getAdapter() != null && list(R.id.gv_category).getAdapter() != null && list(R.id.lv_hot).getAdapter() != null
                && list(R.id.gv_recommend).getAdapter() != null && list(R.id.gridview).getAdapter() != null);
        return main;
    }

    ViewPager pager() {
        // The Banner holds its ViewPager as child 0; the tests read banner pages through it.
        return (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
    }

    AdapterView<?> list(int id) {
        return main.findViewById(id);
    }

    /** Taps the row and returns the intent that the tap started. */
    static Intent tap(Activity activity, AdapterView<?> list, int position) {
        // getView with a null convertView builds a fresh row, which works for rows that are off
        // screen; the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Robolectric returns null here when the tap started nothing, and
        // imageSlotsWithoutAnEntryDoNothing asserts on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(AdapterView<?> list, int position, int id) {
        // Reads the text from a newly built row rather than from the row on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static String name(AdapterView<?> list, int position) {
        return text(list, position, R.id.item_home_name);
    }

    /** Scrolls the content of a refresh layout to its end and drags up there, as a user loads more. */
    static void dragAtEnd(View refresh) {
        // The refresh layout's first child is the scrolling content that must reach its end before
        // a drag counts as loading more.
        View content = ((ViewGroup) refresh).getChildAt(0);
        // A ListView is moved with setSelection on its last row; any other content is scrolled
        // down with scrollTo.
        if (content instanceof ListView) ((ListView) content).setSelection(((ListView) content).getCount() - 1);
        else content.scrollTo(0, 100000);
        // Lets the scroll settle before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 300 and comes up at y 50, 100 ms later: a 250-pixel upward
        // drag at the end of the content.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 50, 0));
        // One second covers the layout's load-more handling and the request it starts.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Ten more goods in category 11 (copies of goods 101: 加购连衣裙1..10 at 101..110 yuan, sales 10..1), so the lists run over a page. */
    static void moreGoods() throws Exception {
        // Holds the store's lock while the shared goods array changes, so code that locks the same
        // store never sees it half edited.
        synchronized (store()) {
            JSONArray goods = store().seed.getJSONArray("goods");
            for (int i = 1; i <= 10; i++) {
                // Each copy is parsed from good 101's text, so good 101 itself is untouched. For i
                // = 1 the copy is id 901, price 101.0, sales 10; for i = 10 it is id 910, price
                // 110.0, sales 1.
                goods.put(new JSONObject(store().goods(101).toString()).put("goods_id", 900 + i).put("name", "加购连衣裙" + i)
                        .put("price", 100.0 + i).put("sales", 11 - i).put("view_num", i).put("recommend", 0));
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that never call moreGoods; the removal then finds
        // nothing to drop.
        dropMoreGoods();
    }

    static void dropMoreGoods() throws Exception {
        synchronized (store()) {
            JSONArray goods = store().seed.getJSONArray("goods");
            // Walking from the end means a removal never shifts an entry that has not been checked
            // yet. Ids above 900 cover 901..910.
            for (int i = goods.length() - 1; i >= 0; i--) if (goods.getJSONObject(i).getInt("goods_id") > 900) goods.remove(i);
        }
    }

    @Test
    public void homeShowsItsSectionsAndTapsOpenTheGoods() throws Exception {
        home();
        // Seed sizes: 3 banner pages, 6 category entries, 3 hot rows and 4 recommended goods.
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(6, list(R.id.gv_category).getCount());
        assertEquals(3, list(R.id.lv_hot).getCount());
        assertEquals(4, list(R.id.gv_recommend).getCount());
        pager().getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsListAvtivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("赣南脐橙", banner.getStringExtra("keyword"));
        // The first image slot of the grid section opens good 104.
        assertEquals(104, click(main, R.id.img1).getIntExtra("goodsid", 0));
        Intent recommended = tap(main, list(R.id.gv_recommend), 1);
        assertEquals(GoodDetailActivity.class.getName(), recommended.getComponent().getClassName());
        // Comparing names checks that the row and the opened good match, whichever good sits at
        // position 1.
        assertEquals(name(list(R.id.gv_recommend), 1), store().goods(recommended.getIntExtra("goodsid", 0)).getString("name"));
        // Row 1 of the hot list holds a nested AdapterView that also has the id lv_hot; the test
        // builds that row and taps into the nested list.
        AdapterView<?> hot = (AdapterView<?>) list(R.id.lv_hot).getAdapter().getView(1, null, list(R.id.lv_hot)).findViewById(R.id.lv_hot);
        assertEquals(name(hot, 0), store().goods(tap(main, hot, 0).getIntExtra("goodsid", 0)).getString("name"));
    }

    @Test
    public void imageSlotsWithoutAnEntryDoNothing() throws Exception {
        // A one-element array lets the lambda reach the endpoint that route() returns, which is
        // only known after the lambda is created.
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("index", req -> {
            JSONObject index = (JSONObject) real[0].handle(req);
            // Index 3 goes before index 2. Removing 2 first would shift the old entry 3 down to 2,
            // and a third entry would survive.
            index.getJSONArray("grid").remove(3);
            index.getJSONArray("grid").remove(2);
            return index;
        });
        try {
            home();
        } finally {
            // Only the initial load needs the trimmed grid. Restoring in finally keeps a failing
            // home() from leaving the trimmed route to later tests.
            store().route("index", real[0]);
        }
        // Slot 3 has no entry after the trim, so the click starts nothing, while slot 1 still
        // opens good 104.
        assertEquals(null, click(main, R.id.img3));
        assertEquals(104, click(main, R.id.img1).getIntExtra("goodsid", 0));
    }

    @Test
    public void homeRepliesLandingAfterTheAppIsLeftAreDropped() throws Exception {
        member = signIn();
        // The first pass answers the late requests with a refusal, the second with the real index,
        // so both kinds of late reply reach a destroyed activity.
        for (boolean refuse : new boolean[]{true, false}) {
            CountDownLatch left = new CountDownLatch(1);
            AtomicInteger answered = new AtomicInteger();
            Store.Endpoint[] real = new Store.Endpoint[1];
            real[0] = store().route("index", req -> {
                // Each request is held until the activity is destroyed, or for at most 10 seconds.
                left.await(10, TimeUnit.SECONDS);
                answered.incrementAndGet();
                if (refuse) throw new StoreServer.Refusal(500, "网络繁忙");
                return real[0].handle(req);
            });
            try {
                // The activity is created and torn down while all its index requests are still
                // held.
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
                left.countDown();
                // The test expects five index requests from one launch and waits until every one
                // of them is answered.
                waitFor(() -> answered.get() == 5);
                // Gives the replies time to reach the main thread, and a last waitFor pass
                // follows, so the replies are handled while this test is still running.
                Thread.sleep(500);
                waitFor(() -> true);
            } finally {
                // Counting down again releases the held requests if the test fails before the
                // activity is torn down, so they don't stay blocked for 10 seconds.
                left.countDown();
                store().route("index", real[0]);
            }
        }
    }

    @Test
    public void guessYouLikeLoadsItsNextPageAndTapsOpenTheGoodsShown() throws Exception {
        moreGoods();
        home();
        AdapterView<?> guess = list(R.id.gridview);
        // The first page of the guess-you-like grid holds 9 goods.
        assertEquals(9, guess.getCount());
        dragAtEnd(main.findViewById(R.id.refreshLayout));
        // The second page adds 7, giving 16 rows in all; the drag after it finds nothing more and
        // shows the all-loaded toast.
        waitFor(() -> guess.getCount() == 16);
        // Position 12 lies in the second page, rows 9..15.
        Intent detail = tap(main, guess, 12);
        assertEquals(name(guess, 12), store().goods(detail.getIntExtra("goodsid", 0)).getString("name"));
        dragAtEnd(main.findViewById(R.id.refreshLayout));
        assertEquals("数据全部加载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guessYouLikeAfterAnEmptyFirstPageShowsTheNextAndAsksAgainForAFailedOne() throws Exception {
        moreGoods();
        AtomicBoolean refuse = new AtomicBoolean(true);
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("goods/index-list", req -> {
            // Every request for page 1 gets an empty page.
            if (req.num("page", 1) == 1) return Store.paged(new ArrayList<>(), 1, 9);
            // The first request for any later page is refused once; every request after it reaches
            // the real route.
            if (refuse.getAndSet(false)) throw new StoreServer.Refusal(500, "网络繁忙");
            return real[0].handle(req);
        });
        try {
            member = signIn();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The guess grid may have no adapter after an empty first page, so this waits on the
            // recommended grid instead.
            waitFor(() -> list(R.id.gv_recommend).getAdapter() != null);
            dragAtEnd(main.findViewById(R.id.refreshLayout));
            // refuse turns false once the refused request has arrived.
            waitFor(() -> !refuse.get());
            // Lets the refusal be handled before the second drag.
            Thread.sleep(500);
            dragAtEnd(main.findViewById(R.id.refreshLayout));
            waitFor(() -> list(R.id.gridview).getAdapter() != null);
            // 7 rows are the same page-2 goods as the 16 - 9 in the test above, so the refused
            // page was asked for again and not skipped.
            assertEquals(7, list(R.id.gridview).getCount());
        } finally {
            store().route("goods/index-list", real[0]);
        }
    }

    @Test
    public void homeEntriesOpenTheirScreens() throws Exception {
        home();
        Intent category = tap(main, list(R.id.gv_category), 1);
        assertEquals(GoodsListAvtivity.class.getName(), category.getComponent().getClassName());
        // The category entry at position 1 opens the goods list with category 2.
        assertEquals(2, category.getIntExtra("category_id", 0));
        assertEquals(UpgradeGoodListActivity.class.getName(), tap(main, list(R.id.gv_category), 3).getComponent().getClassName());
        assertEquals(ClassifyActivity.class.getName(), tap(main, list(R.id.gv_category), 4).getComponent().getClassName());
        assertEquals(MessageActivity.class.getName(), click(main, R.id.img_message).getComponent().getClassName());
    }

    @Test
    public void freeGoodsPageSharesAndBuysItsGoods() throws Exception {
        home();
        // The settings arrive asynchronously, and the expected URL needs the free-page URL they
        // carry.
        waitFor(() -> MyApplication.getInstance().setting.getFree_url() != null);
        Intent free = tap(main, list(R.id.gv_category), 5);
        // The free page gets the member's id as a user_id query parameter.
        assertEquals(MyApplication.getInstance().setting.getFree_url() + "?user_id=" + member.getMemberid(), free.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, free).setup().get();
        page.findViewById(R.id.img_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechatfriend).performClick();
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
        WebView web = page.findViewById(R.id.webview);
        ((WebViewActivity.JavaScriptinterface) shadowOf(web).getJavascriptInterface("android")).buyGoods(103);
        // A buy from the page's script interface starts the order screen.
        Intent buy = shadowOf(page).getNextStartedActivity();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, buy).setup().get();
        waitFor(() -> ((TextView) order.findViewById(R.id.txt_goodamount)).getText().length() > 0);
        // The order screen shows good 103's amount as fetched from the store.
        assertEquals("¥ 59.9", ((TextView) order.findViewById(R.id.txt_goodamount)).getText().toString());
        // Signed out (as the settings' logout does), buying from the page opens the sign-in.
        new MemberDAO(page).delete("MEMBER", "userid=?", new String[]{"" + member.getMemberid()});
        ((WebViewActivity.JavaScriptinterface) shadowOf(web).getJavascriptInterface("android")).buyGoods(103);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipTabShowsTheMembersPageSharesAndOpensUpgradeGoods() throws Exception {
        home();
        waitFor(() -> MyApplication.getInstance().setting.getVip_url() != null);
        main.findViewById(R.id.tab_vip).performClick();
        // Idling lets the tab switch finish and the fragment load its URL.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = main.findViewById(R.id.webview);
        assertEquals(MyApplication.getInstance().setting.getVip_url() + "?user_id=" + member.getMemberid() + "&platform=android",
                shadowOf(web).getLastLoadedUrl());
        // Counting toasts first shows that each of the two share targets adds exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        for (int target : new int[]{R.id.ll_wechatfriend, R.id.ll_wechatcircle}) {
            main.findViewById(R.id.img_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(target).performClick();
        }
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
        ((VIPMainFragment.JavaScriptinterface) shadowOf(web).getJavascriptInterface("android")).h5ListUpgrade();
        assertEquals(UpgradeGoodListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String link = store().base + "page/about";
        // The client loads a store link in the same WebView, so it becomes the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
