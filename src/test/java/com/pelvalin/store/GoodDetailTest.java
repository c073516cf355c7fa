/*
 * Robolectric tests of the goods detail screen. They cover loading a goods and its detail and
 * comment tabs, liking comments, and the spec dialog with its stock limits. They also cover the
 * cart, buying now, favourites, sharing, customer service and comment paging. open signs in a
 * member, keeps it in member for later checks against the store's records, starts the screen and
 * waits until the title is filled. find, text and click reach a view in an activity, a dialog or a
 * plain view alike. frag, tag and pullUp reach fragment views, spec tags and the comment list's
 * paging. Tests that change a stored goods or a route restore it in a finally block.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.model.Member;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.ui.classify.GoodCommandFragment;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.classify.ImageDetailFragment;
import com.pelvalin.store.ui.classify.OrderActivity;
import com.pelvalin.store.widget.ImagePagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

public class GoodDetailTest extends AppTest {
    /**
     * Set by open or by a test's own signIn, and read afterwards to find the member's record in
     * the store.
     */
    Member member;

    GoodDetailActivity open(int goodsId) throws Exception {
        member = signIn();
        GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class, new Intent().putExtra("goodsid", goodsId)).setup().get();
        // The goods reply arrives asynchronously; a non-empty title marks that it has been
        // applied.
        waitFor(() -> text(a, R.id.txt_title).length() > 0);
        return a;
    }

    /** The view with this id in an activity, a dialog or a view. */
    static View find(Object in, int id) {
        // Activities and dialogs are searched from their window's decor view. Any other argument
        // must be a View, or the cast throws.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return root.findViewById(id);
    }

    static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    static void click(Object in, int id) {
        find(in, id).performClick();
    }

    static View frag(GoodDetailActivity a, Class<?> type) {
        // Returns the view of the first fragment of the type. If there is none, it throws an
        // AssertionError naming the type.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void opensTheGoodsWithItsThreeTabs() throws Exception {
        GoodDetailActivity a = open(101);
        JSONObject g = store().goods(101);
        assertEquals("碎花雪纺连衣裙 ¥ 129.00", text(a, R.id.txt_title) + " " + text(a, R.id.txt_price));
        // Sold and remaining counts come from the store's own goods record, so the text follows
        // any change to that record.
        assertEquals("已售" + g.get("sales") + "件|剩" + g.get("stock") + "件", text(a, R.id.txt_stock));
        assertEquals("服务  正品保障|七天无理由退货", text(a, R.id.txt_service));
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner).getVisibility());
        View details = frag(a, ImageDetailFragment.class);
        waitFor(() -> ((ListView) details.findViewById(R.id.attributelistview)).getAdapter() != null);
        assertEquals(2, ((ListView) details.findViewById(R.id.listview)).getAdapter().getCount());

        // text2 switches to the comment tab.
        click(a, R.id.text2);
        ListView comments = frag(a, GoodCommandFragment.class).findViewById(R.id.listview);
        waitFor(() -> comments.getAdapter() != null);
        int count = comments.getAdapter().getCount();
        // The first comment page holds at most 5 comments.
        assertEquals(Math.min(5, g.getJSONArray("comments").length()), count);
        // getView with no recycled view builds the last row fresh from the adapter's data.
        View row = comments.getAdapter().getView(count - 1, null, comments);
        assertEquals("面料很舒服，版型好看", text(row, R.id.txt_contant));
        AdapterView<?> pictures = row.findViewById(R.id.gridview);
        pictures.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Tapping picture 1 must open the pager on that picture: two images, current item 1.
        ViewPager pager = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get().findViewById(R.id.vp_images);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void goodsThatFailToLoadTakeNoBuyOrSpecTaps() throws Exception {
        member = signIn();
        // Goods 999 does not exist in the store, so the load fails with a toast.
        GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class, new Intent().putExtra("goodsid", 999)).setup().get();
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(a, R.id.txt_buy);
        click(a, R.id.rl_choosesku);
        // Neither the buy tap nor the spec tap may open the spec dialog or start a screen for a
        // goods that never loaded.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void likesAndUnlikesAComment() throws Exception {
        GoodDetailActivity a = open(102);
        click(a, R.id.text2);
        ListView comments = frag(a, GoodCommandFragment.class).findViewById(R.id.listview);
        waitFor(() -> comments.getAdapter() != null);
        String before = text(comments.getAdapter().getView(0, null, comments), R.id.txt_zan);
        // The like text is a two-character label and space followed by the count, so substring(2)
        // leaves the number.
        int count = Integer.parseInt(before.substring(2));
        // Each read builds a new row through getView, so it shows the adapter's current data, not
        // an old view.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.txt_zan).performClick();
        waitFor(() -> text(comments.getAdapter().getView(0, null, comments), R.id.txt_zan).equals("赞 " + (count + 1)));
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.txt_zan).performClick();
        waitFor(() -> text(comments.getAdapter().getView(0, null, comments), R.id.txt_zan).equals(before));
    }

    @Test
    public void choosesASkuWithinStockThenAddsToCartAndBuysNow() throws Exception {
        GoodDetailActivity a = open(101);
        // Stock of the third SKU, the L size.
        int large = store().goods(101).getJSONArray("skus").getJSONObject(2).getInt("stock");
        click(a, R.id.rl_choosesku);
        Dialog d = ShadowDialog.getLatestDialog();
        // Add is tapped stock + 1 times before any spec is picked. After L is chosen, the quantity
        // shows exactly its stock, so the count is capped at the chosen SKU's stock.
        for (int i = 0; i <= large; i++) click(d, R.id.img_add);
        ListView specs = d.findViewById(R.id.listview);
        View row = specs.getAdapter().getView(0, null, specs);
        ((ViewGroup) row.findViewById(R.id.anl_tags)).getChildAt(2).performClick();
        assertEquals("碎花雪纺连衣裙 L码 ¥ 139.00 库存" + large + "件 " + large,
                text(d, R.id.txt_name) + " " + text(d, R.id.txt_price) + " " + text(d, R.id.txt_stock) + " " + text(d, R.id.txt_num));
        // One more add past the stock gives the over-stock toast.
        click(d, R.id.img_add);
        assertEquals("超过最大库存", ShadowToast.getTextOfLatestToast());
        click(d, R.id.ok);
        waitFor(() -> !d.isShowing());
        assertEquals("" + large, text(a, R.id.txt_shopcartnum));
        assertTrue(a.findViewById(R.id.txt_shopcartnum).isShown());
        JSONObject line = store().members.get(member.getMemberid()).getJSONArray("cart").getJSONObject(0);
        // The cart line holds SKU 1013 with the full quantity, matching the badge.
        assertEquals(1013 + " " + large, line.getInt("sku_id") + " " + line.getInt("qty"));

        click(a, R.id.txt_buy);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // Buy now passes the goods id and quantity as ints but the SKU id as a string.
        assertEquals("101 1013 " + large, order.getIntExtra("goodid", 0) + " " + order.getStringExtra("skuid") + " " + order.getIntExtra("qty", 0));
    }

    @Test
    public void specDialogInACommaLocaleShowsEachGroupsTagsAndItsOkNeedsASpecInStock() throws Exception {
        // Goods 101 as a reply with a second spec group (颜色) and no stock of its L size.
        Store.Endpoint[] view = new Store.Endpoint[1];
        // In the served reply the L SKU's stock is "0" as a string, and a second spec group with
        // two colours is added.
        view[0] = store().route("goods/view", req -> {
            JSONObject g = (JSONObject) view[0].handle(req), sku = g.getJSONObject("sku");
            sku.getJSONArray("list").getJSONObject(2).put("stock", "0");
            sku.getJSONArray("skuspacelist").put(new JSONObject().put("name", "颜色").put("values", new JSONArray()
                    .put(new JSONObject().put("value_id", "1").put("value", "红色")).put(new JSONObject().put("value_id", "2").put("value", "蓝色"))));
            return g;
        });
        Locale locale = Locale.getDefault();
        // A German locale formats decimals with a comma. The saving text must still read 80.0 with
        // a dot.
        Locale.setDefault(Locale.GERMANY);
        GoodDetailActivity a;
        try {
            a = open(101);
        } finally {
            // The reply was served during open, so the route and locale can be restored before the
            // dialog is used.
            store().route("goods/view", view[0]);
            Locale.setDefault(locale);
        }
        assertEquals("自买省80.0元", text(a, R.id.txt_savemoney));
        click(a, R.id.rl_choosesku);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView specs = d.findViewById(R.id.listview);
        // Row 1 is built reusing row 0 as its convertView, and it must still show the colour
        // group's own two tags.
        ViewGroup colours = specs.getAdapter().getView(1, specs.getAdapter().getView(0, null, specs), specs).findViewById(R.id.anl_tags);
        assertEquals("2 蓝色", colours.getChildCount() + " " + ((TextView) colours.getChildAt(1)).getText());
        // OK with no spec chosen gives the choose-a-spec toast and leaves the dialog open.
        click(d, R.id.ok);
        assertEquals("您还未选择商品属性", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.dismiss();

        click(a, R.id.txt_buy);
        Dialog buy = ShadowDialog.getLatestDialog();
        // Choosing the zero-stock L size makes OK give the no-stock toast.
        tag(buy, 2).performClick();
        click(buy, R.id.ok);
        assertEquals("该商品无库存暂时无法购买", ShadowToast.getTextOfLatestToast());
        // After the toast is reset, the next assertion can only pass on a toast from the direct
        // buy tap, which must also start nothing.
        ShadowToast.reset();
        click(a, R.id.txt_buy);
        assertEquals("该商品无库存暂时无法购买", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        click(a, R.id.rl_choosesku);
        Dialog cart = ShadowDialog.getLatestDialog();
        tag(cart, 2).performClick();
        // Moving from the empty L size to M leaves a quantity of 1.
        tag(cart, 1).performClick();
        assertEquals("1", text(cart, R.id.txt_num));
        tag(cart, 2).performClick();
        // An add tapped while the empty L size is chosen does not carry over: once M is chosen,
        // the cart gets SKU 1012 with quantity 1.
        click(cart, R.id.img_add);
        tag(cart, 1).performClick();
        click(cart, R.id.ok);
        waitFor(() -> !cart.isShowing());
        JSONObject line = store().members.get(member.getMemberid()).getJSONArray("cart").getJSONObject(0);
        assertEquals("1012 1", line.getInt("sku_id") + " " + line.getInt("qty"));
    }

    /** The tag of the first spec group at this index in the spec dialog. */
    static View tag(Dialog d, int index) {
        // Builds row 0 of the spec list fresh each time and returns its tag at index.
        ListView specs = d.findViewById(R.id.listview);
        return ((ViewGroup) specs.getAdapter().getView(0, null, specs).findViewById(R.id.anl_tags)).getChildAt(index);
    }

    @Test
    public void collectsAndUncollectsTheGoods() throws Exception {
        GoodDetailActivity a = open(102);
        JSONObject m = store().members.get(member.getMemberid());
        click(a, R.id.ll_collect);
        waitFor(() -> icon(a) == R.mipmap.goodsd_collect_y);
        assertEquals(102, m.getJSONArray("collects").getJSONObject(0).getInt("goods_id"));
        // Uncollected, then collected, elsewhere meanwhile: each refusal closes the spinner.
        Object collect = m.getJSONArray("collects").remove(0);
        click(a, R.id.ll_collect);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> "未收藏该商品".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!loading.isShowing());
        // The refusal left the screen still showing the goods as collected, so with the record
        // back this tap removes it and succeeds.
        m.getJSONArray("collects").put(collect);
        click(a, R.id.ll_collect);
        waitFor(() -> icon(a) == R.mipmap.goodsd_collect_n);
        assertEquals(0, m.getJSONArray("collects").length());
        m.getJSONArray("collects").put(collect);
        // The record is put back while the screen shows not collected. The collect request is then
        // refused as already collected, and the dialog must close again.
        click(a, R.id.ll_collect);
        waitFor(() -> "您已收藏过该商品".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!loading.isShowing());
    }

    static int icon(GoodDetailActivity a) {
        // Runs main-looper tasks due within 100 ms, so a posted icon change applies before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Drawable d = ((ImageView) a.findViewById(R.id.img_collect)).getDrawable();
        // Returns the resource id the icon's bitmap was made from, or 0 when the drawable is not a
        // bitmap.
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() : 0;
    }

    @Test
    public void sharesAndOpensCustomerService() throws Exception {
        GoodDetailActivity a = open(103);
        click(a, R.id.img_share);
        Dialog share = ShadowDialog.getLatestDialog();
        // Sharing to a WeChat friend shows the success toast and closes the share dialog.
        click(share, R.id.ll_wechatfriend);
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
        assertTrue(!share.isShowing());
        click(a, R.id.ll_customerservice);
        // Customer service logs one chat start with the member's id and nickname under its log
        // tag.
        assertEquals("chat started for " + member.getMemberid() + " " + member.getNickname(), ShadowLog.getLogsForTag("SobotApi").get(0).msg);
    }

    @Test
    public void commentsLoadTheNextPageOnPullUp() throws Exception {
        JSONArray comments = store().goods(106).getJSONArray("comments");
        while (comments.length() < 6) comments.put(new JSONObject(comments.getJSONObject(0).toString()).put("comment_id", store().nextId()));
        GoodDetailActivity a = open(106);
        click(a, R.id.text2);
        View tab = frag(a, GoodCommandFragment.class);
        ListView list = tab.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getCount());
        pullUp(list, tab.findViewById(R.id.refreshLayout));
        // The second page brings the count to 10, or to the total if there are fewer comments.
        waitFor(() -> list.getCount() == Math.min(10, comments.length()));
        pullUp(list, tab.findViewById(R.id.refreshLayout));
        // A second pull finds no more comments and shows the all-loaded toast.
        assertEquals("数据全部加载完毕", ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls the list to its end, then drags up. */
    static void pullUp(ListView list, View layout) throws Exception {
        list.setSelection(list.getCount() - 1);
        // The drag only reaches the layout's load-more once the list cannot scroll further down.
        waitFor(() -> !list.canScrollVertically(1));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // A press at y 400 released at y 100 is a 300 px upward drag. Idling for a second then
        // runs the main-looper work it queued.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void coverWithoutPicturesNoCartForOtherTypesAndBuyingNeedsASpec() throws Exception {
        JSONObject g = store().goods(105);
        JSONArray pictures = g.getJSONArray("pictures");
        // Goods 105 is opened with no pictures; the list is put back afterwards so other tests see
        // the stored goods unchanged.
        g.put("pictures", new JSONArray());
        GoodDetailActivity a;
        try {
            a = open(105);
        } finally {
            g.put("pictures", pictures);
        }
        assertEquals(View.GONE, a.findViewById(R.id.banner).getVisibility());
        // With no pictures the banner is hidden and the single cover image shows instead.
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_cover).getVisibility());
        assertEquals("不可加入购物车", text(a, R.id.txt_addshopcart));
        // This goods cannot go in the cart: the button says so and has no click listener.
        assertTrue(!a.findViewById(R.id.txt_addshopcart).hasOnClickListeners());
        click(a, R.id.txt_buy);
        Dialog d = ShadowDialog.getLatestDialog();
        // A buy tap with no spec chosen keeps the dialog open and asks for a spec.
        click(d, R.id.ok);
        assertEquals("您还未选择商品属性", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.dismiss();
        click(a, R.id.rl_choosesku);
        Dialog spec = ShadowDialog.getLatestDialog();
        tag(spec, 1).performClick();
        click(spec, R.id.ok);
        // After a spec is chosen, OK in the spec dialog shows the not-for-cart toast and closes
        // the dialog.
        assertEquals("不可加入购物车", ShadowToast.getTextOfLatestToast());
        assertTrue(!spec.isShowing());
        click(a, R.id.txt_buy);
        // The next buy tap goes straight to the order screen with the chosen spec's SKU 1052.
        assertEquals("1052", shadowOf(a).getNextStartedActivity().getStringExtra("skuid"));
    }
}
