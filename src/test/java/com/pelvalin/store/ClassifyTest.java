/*
 * Robolectric tests drive the category screens, the goods list for a category and the upgrade
 * goods list against the in-process store, tapping views and then waiting on the asynchronous load
 * before checking rows. The static helpers build a screen and wait until its first load has landed
 * (goodsList, classifyTab), read the goods rows (rows) and switch the sort order (sortBy). Tests
 * that need a failed or altered reply swap a store route for their own handler. They put the
 * earlier endpoint back in a finally block, so the tests that follow see the normal store.
 */
package com.pelvalin.store;

import static com.pelvalin.store.HomeTest.name;
import static com.pelvalin.store.HomeTest.tap;
import static com.pelvalin.store.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.pelvalin.store.server.Store;
import com.pelvalin.store.server.StoreServer;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.classify.GoodsListAvtivity;
import com.pelvalin.store.ui.home.ClassifyActivity;
import com.pelvalin.store.ui.home.UpgradeGoodListActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Issue 7: the categories, the goods list and the upgrade goods. */
public class ClassifyTest extends AppTest {

    /**
     * Runs after every test, including tests that never added goods, so goods added by
     * HomeTest.moreGoods cannot change the row counts of a later test.
     */
    @After
    public void tearDown() throws Exception {
        HomeTest.dropMoreGoods();
    }

    /** The goods list for this category, first page shown. */
    static GoodsListAvtivity goodsList(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, which sends the first page
        // request.
        GoodsListAvtivity screen = Robolectric.buildActivity(GoodsListAvtivity.class, intent).setup().get();
        // The wait ends on either outcome: an adapter set on the list, or the no-data view made
        // visible. This lets the empty-result test use the same helper.
        waitFor(() -> rows(screen).getAdapter() != null || screen.findViewById(R.id.txt_nodata).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** A new member's main screen on the categories tab, its children shown. */
    static MainActivity classifyTab() throws Exception {
        // The member is signed in before the main screen is built, so the screen starts with a
        // stored member.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_classify).performClick();
        // The tab click posts its fragment work to the main looper, and idling runs that work so
        // fragments[1] has a view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = main.fragments[1].getView();
        // The child grid gets its adapter only when the category reply arrives, so the helper
        // returns with the first parent's children already shown.
        waitFor(() -> ((AdapterView<?>) tab.findViewById(R.id.gridview)).getAdapter() != null);
        return main;
    }

    static AdapterView<?> rows(GoodsListAvtivity screen) {
        return screen.findViewById(R.id.listview);
    }

    /** Taps a sort header and waits until the list's first row is the goods named. */
    static void sortBy(GoodsListAvtivity screen, int header, String first) throws Exception {
        // A header tap re-sorts and reloads the list. The wait is on the first title rather than
        // on the adapter, because the adapter is already set by the earlier load.
        screen.findViewById(header).performClick();
        // The same header tapped twice flips its order, so each call names the row expected first
        // for the new direction.
        waitFor(() -> first.equals(text(rows(screen), 0, R.id.txt_title)));
    }

    @Test
    public void classifyTabShowsParentsWithTheirChildrenAndAChildOpensItsGoods() throws Exception {
        MainActivity main = classifyTab();
        View tab = main.fragments[1].getView();
        AdapterView<?> parents = tab.findViewById(R.id.leftlistview), children = tab.findViewById(R.id.gridview);
        assertEquals("服饰鞋包 美食生鲜 家居日用", text(parents, 0, R.id.txt_name) + " " + text(parents, 1, R.id.txt_name) + " " + text(parents, 2, R.id.txt_name));
        assertEquals("女装", name(children, 0));
        // Position 1 picks the second parent. The child grid is read straight afterwards with no
        // wait, so the click must swap in that parent's children itself.
        parents.performItemClick(null, 1, 1);
        assertEquals("休闲零食 新鲜水果", name(children, 0) + " " + name(children, 1));
        // tap returns the intent started by tapping child 0; the goods list built from it holds a
        // single row.
        GoodsListAvtivity goods = goodsList(tap(main, children, 0));
        assertEquals(1, rows(goods).getCount());
        assertEquals("每日坚果礼盒", text(rows(goods), 0, R.id.txt_title));
    }

    @Test
    public void classifyTabShowsNoChildrenForAParentSentWithoutAChildList() throws Exception {
        // A one-element array lets the lambda call the real endpoint, which route returns only
        // after the lambda has been built.
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("category/list", req -> {
            JSONArray parents = (JSONArray) real[0].handle(req);
            // The third parent is served with depth 0, and tapping it must then leave the child
            // grid empty.
            parents.getJSONObject(2).put("depth", 0);
            return parents;
        });
        try {
            MainActivity main = classifyTab();
            View tab = main.fragments[1].getView();
            AdapterView<?> parents = tab.findViewById(R.id.leftlistview), children = tab.findViewById(R.id.gridview);
            parents.performItemClick(null, 2, 2);
            waitFor(() -> true);
            assertEquals(0, children.getCount());
        } finally {
            // Restored in finally so a failed assertion does not leave later tests with the edited
            // category reply.
            store().route("category/list", real[0]);
        }
    }

    @Test
    public void classifyTabLeftBeforeItsCategoriesFailDropsTheFailure() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latch holds the category reply back until the fragment has been removed, so the
        // failure reaches a tab that is already gone.
        CountDownLatch left = new CountDownLatch(1);
        Store.Endpoint real = store().route("category/list", req -> {
            // The wait is capped at 10 seconds, so the server thread is released even if the test
            // never counts down.
            left.await(10, TimeUnit.SECONDS);
            throw new StoreServer.Refusal(500, "网络繁忙");
        });
        try {
            main.findViewById(R.id.tab_classify).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            // commitNow removes the fragment at once, before the reply is released below.
            main.getSupportFragmentManager().beginTransaction().remove(main.fragments[1]).commitNow();
            left.countDown();
            // The test passes only if the late failure closes the loading dialog without throwing,
            // even though the fragment is gone.
            waitFor(() -> !loading.isShowing());
        } finally {
            // A second countDown does nothing once the count is zero, and it frees the server
            // thread if an earlier step threw.
            left.countDown();
            store().route("category/list", real);
        }
    }

    @Test
    public void classifyScreenFromTheHomeEntryOpensAChildsGoods() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> entries = main.findViewById(R.id.gv_category);
        waitFor(() -> entries.getAdapter() != null);
        // Home category entry 4 opens the categories screen; its intent is the one tap returns.
        ClassifyActivity screen = Robolectric.buildActivity(ClassifyActivity.class, tap(main, entries, 4)).setup().get();
        AdapterView<?> parents = screen.findViewById(R.id.leftlistview), children = screen.findViewById(R.id.gridview);
        waitFor(() -> children.getAdapter() != null);
        parents.performItemClick(null, 2, 2);
        assertEquals("厨房用具 床上用品", name(children, 0) + " " + name(children, 1));
        // Child 1 of the third parent passes category 32 in the intent it starts.
        assertEquals(32, tap(screen, children, 1).getIntExtra("category_id", 0));
    }

    @Test
    public void goodsListSortsAsTheTapsAskAndLoadsMorePagesToTheEnd() throws Exception {
        // The extra goods give category 1 twelve goods: a full first page of 10 and a second page
        // of 2.
        HomeTest.moreGoods();
        signIn();
        GoodsListAvtivity screen = goodsList(new Intent().putExtra("category_id", 1).putExtra("keyword", ""));
        assertEquals(10, rows(screen).getCount());
        sortBy(screen, R.id.rl_price, "真皮商务皮鞋");
        sortBy(screen, R.id.rl_price, "加购连衣裙1");
        sortBy(screen, R.id.rl_salenum, "加购连衣裙10");
        sortBy(screen, R.id.rl_salenum, "碎花雪纺连衣裙");
        // Dragging at the end of the list loads page 2, which takes the count from 10 to 12.
        HomeTest.dragAtEnd(screen.findViewById(R.id.refreshLayout));
        waitFor(() -> rows(screen).getCount() == 12);
        assertEquals("加购连衣裙10", text(rows(screen), 11, R.id.txt_title));
        // A further drag finds no more pages and shows the all-loaded toast.
        HomeTest.dragAtEnd(screen.findViewById(R.id.refreshLayout));
        assertEquals("数据全部加载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsListAfterAFailedFirstPageAsksAgainForAFailedPageAndShowsIt() throws Exception {
        HomeTest.moreGoods();
        AtomicBoolean refuse = new AtomicBoolean(true);
        Store.Endpoint[] real = new Store.Endpoint[1];
        real[0] = store().route("goods/list", req -> {
            // Page 1 is always refused. The first request for any other page is also refused, and
            // only that one, because getAndSet clears the flag; the || skips it for page 1, so the
            // flag survives page-1 requests.
            if (req.num("page", 1) == 1 || refuse.getAndSet(false)) throw new StoreServer.Refusal(500, "网络繁忙");
            return real[0].handle(req);
        });
        try {
            GoodsListAvtivity screen = Robolectric.buildActivity(GoodsListAvtivity.class, new Intent().putExtra("category_id", 1).putExtra("keyword", "")).setup().get();
            // The first toast comes from the refused first page; the second drag then succeeds
            // only after one more refusal.
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            HomeTest.dragAtEnd(screen.findViewById(R.id.refreshLayout));
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            HomeTest.dragAtEnd(screen.findViewById(R.id.refreshLayout));
            waitFor(() -> rows(screen).getAdapter() != null);
            // The two rows match page 2 of 12 goods at 10 per page, so the page that failed was
            // asked for again and then shown.
            assertEquals(2, rows(screen).getCount());
        } finally {
            store().route("goods/list", real[0]);
        }
    }

    @Test
    public void goodsListWithNoGoodsFoundShowsTheNoGoodsView() throws Exception {
        // Category 0 with a keyword that no goods match gives the no-data view in place of rows.
        GoodsListAvtivity screen = goodsList(new Intent().putExtra("category_id", 0).putExtra("keyword", "无此商品"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_nodata).getVisibility());
    }

    @Test
    public void upgradeGoodsListOpensTheGoodsTapped() throws Exception {
        signIn();
        UpgradeGoodListActivity screen = Robolectric.buildActivity(UpgradeGoodListActivity.class).setup().get();
        AdapterView<?> rows = screen.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("麦饭石不粘炒锅 纯棉四件套", text(rows, 0, R.id.txt_title) + " " + text(rows, 1, R.id.txt_title));
        Intent detail = tap(screen, rows, 1);
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 opens the detail screen for goods 106, passed as the goodsid extra.
        assertEquals(106, detail.getIntExtra("goodsid", 0));
    }
}
