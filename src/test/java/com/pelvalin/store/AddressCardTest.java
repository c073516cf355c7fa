/*
 * Robolectric tests of the address and bank card screens, checked against the server state that
 * store() exposes. Each test signs in, seeds or reads JSON records in store(), drives the
 * activities by clicks, and hands results between screens by hand. Helpers open activities from
 * recorded intents, return a child screen's result to its starter, walk the region picker and the
 * bank list, and wait for list adapters to fill. Some tests swap a store route for one answering
 * with a non-JSON page, then restore the original in finally.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalin.store.model.Member;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.server.StoreServer;
import com.pelvalin.store.ui.classify.OrderActivity;
import com.pelvalin.store.ui.my.AddAddressActivity;
import com.pelvalin.store.ui.my.AddBandCardActivity;
import com.pelvalin.store.ui.my.BankListActivity;
import com.pelvalin.store.ui.my.ChooseAddressActivity;
import com.pelvalin.store.ui.my.EditAddressActivity;
import com.pelvalin.store.ui.my.EditBankCardActivity;
import com.pelvalin.store.ui.my.MyAddressActivity;
import com.pelvalin.store.ui.my.MyBankCardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Issue 11: addresses and bank cards, each from its screen against the server stand-in. */
public class AddressCardTest extends AppTest {

    /** The phone book the contact picker reads: one contact (id 7) with one number, one (id 8) with none. */
    public static class Phonebook extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Answers both lookups of the contact picker. Paths under /data are phone queries and
         * match only the exact selection "contact_id=7". Other paths are contact queries keyed by
         * the id at the end of the URI, so contact 8 has a name but an empty phone cursor.
         */
        public Cursor query(Uri uri, String[] p, String where, String[] args, String order) {
            boolean phones = uri.getPath().startsWith("/data");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{"contact_id", "data1"} : new String[]{"_id", "display_name"});
            if (!phones && ContentUris.parseId(uri) == 7) c.addRow(new Object[]{7, "王五"});
            if (!phones && ContentUris.parseId(uri) == 8) c.addRow(new Object[]{8, "赵六"});
            if (phones && "contact_id=7".equals(where)) c.addRow(new Object[]{7, "13712345678"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String w, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** An address of the member in the server's state, as address/create keeps it. */
    private static JSONObject address(Member m, String name, int isDefault) throws Exception {
        // Region ids are fixed. Street and full address end in the given name so rows can be told
        // apart, and default is 1 or 0.
        JSONObject a = new JSONObject().put("address_id", store().nextId()).put("user_id", m.getMemberid()).put("name", name)
                .put("phone", "13800000000").put("province_id", 440000).put("city_id", 440100).put("district_id", 440106)
                .put("street", "路" + name).put("address", "广东省广州市天河区路" + name).put("default", isDefault)
                .put("created_at", "").put("updated_at", "");
        // Added straight to the server's list, so the screens only see it through their own
        // requests.
        store().addresses.add(a);
        return a;
    }

    private static List<JSONObject> addresses(Member m) {
        List<JSONObject> out = new ArrayList<>();
        // Keeps only records whose user_id is this member's.
        for (JSONObject a : store().addresses) if (a.optInt("user_id") == m.getMemberid()) out.add(a);
        return out;
    }

    private static JSONArray cards(Member m) {
        // Cards are a JSON array on the member record. optJSONArray gives null when the member has
        // no such array.
        return store().members.get(m.getMemberid()).optJSONArray("cards");
    }

    /** The address list once loaded, with the given number of rows. */
    private static ListView rows(MyAddressActivity a, int n) throws Exception {
        ListView lv = a.findViewById(R.id.listview);
        // Waits for both the adapter and the row count, because an asynchronous reply fills the
        // list.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
        return lv;
    }

    /** A view of a list row as its adapter binds it. */
    private static View row(ListView lv, int i, int id) {
        // Binds a fresh row with a null convertView, so the row reflects the adapter's data at
        // call time, whatever is on screen.
        return lv.getAdapter().getView(i, null, lv).findViewById(id);
    }

    /** Hands the result of a screen that `from` started for a result back to `from`. */
    private static void back(Activity from, Intent request, Activity child) {
        // Delivers the code and intent the child passed to setResult into the starter's
        // onActivityResult.
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks 浙江省 宁波市 江北区 in ChooseAddressActivity opened by the view. */
    /** Fills the new card's form and picks the bank at this row of the bank list; returns that list. */
    private static ListView fillCardPickingBank(Activity add, int row) throws Exception {
        type(add, R.id.edt_name, "王五");
        type(add, R.id.edt_idnumber, "110101199001011234");
        type(add, R.id.edt_cardnumber, "6222021234567890123");
        type(add, R.id.txt_subbranchname, "江北支行");
        // The bank name field starts BankListActivity for a result. The recorded intent both
        // builds that screen and routes its result back.
        add.findViewById(R.id.txt_bankname).performClick();
        Intent request = shadowOf(add).getNextStartedActivity();
        BankListActivity banks = open(BankListActivity.class, request);
        ListView lv = banks.findViewById(R.id.listView_list);
        // Waits for the bank list reply to fill the adapter before clicking a row.
        waitFor(() -> lv.getAdapter() != null);
        // The row index is also passed as the id. The view is null because the click handling here
        // needs no row view.
        lv.performItemClick(null, row, row);
        back(add, request, banks);
        return lv;
    }

    /**
     * Opens the region picker from the given view and taps the second row three times, once per
     * level. It then returns the picker's result to the form. The tests expect this to be province
     * 330000 and city 330200.
     */
    private static void region(Activity form, int id) {
        form.findViewById(id).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        ChooseAddressActivity choose = open(ChooseAddressActivity.class, request);
        ListView lv = choose.findViewById(R.id.listview);
        for (int i = 0; i < 3; i++) lv.performItemClick(null, 1, 1);
        back(form, request, choose);
    }

    /**
     * Presses the positive button of the most recent AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the screen's loading spinner is gone and a toast has told the user. */
    private static void spinnerGoneWithAToast() throws Exception {
        // Both conditions are needed, because a hidden spinner can come before the error toast.
        // The reset makes the next call wait for a new toast.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getTextOfLatestToast() != null);
        ShadowToast.reset();
    }

    @Test
    public void addressesListSetDefaultDeleteAndChooseInCheckout() throws Exception {
        Member m = signIn();
        // The member starts with a default address and a non-default one.
        JSONObject a = address(m, "甲", 1), b = address(m, "乙", 0);
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_my).performClick();
        waitFor(() -> main.findViewById(R.id.rl_myaddress) != null);
        main.findViewById(R.id.rl_myaddress).performClick();
        MyAddressActivity list = open(MyAddressActivity.class, shadowOf(main).getNextStartedActivity());
        // Only the non-default row offers the set-default label.
        assertEquals("设为默认地址", ((TextView) row(rows(list, 2), 1, R.id.txt_default)).getText());
        row(rows(list, 2), 1, R.id.ll_defaultaddress).performClick();
        // Making the second address the default must clear the first one's flag on the server.
        waitFor(() -> b.getInt("default") == 1);
        assertEquals(0, a.getInt("default"));
        // Deleting the first row after confirmation leaves one row, now labelled as the default.
        row(rows(list, 2), 0, R.id.ll_delete).performClick();
        confirm();
        assertEquals("默认地址", ((TextView) row(rows(list, 1), 0, R.id.txt_default)).getText());
        assertEquals(1, addresses(m).size());

        // A new non-default address, so checkout has two to choose from.
        address(m, "丙", 0);
        OrderActivity order = open(OrderActivity.class, new Intent().putExtra("userid", m.getMemberid())
                .putExtra("goodid", 101).putExtra("qty", 1).putExtra("skuid", "1011").putExtra("ids", ""));
        // Checkout fills in the member's default address first.
        waitFor(() -> text(order, R.id.txt_name).equals("乙"));
        order.findViewById(R.id.rl_address).performClick();
        Intent request = shadowOf(order).getNextStartedActivity();
        MyAddressActivity choose = open(MyAddressActivity.class, request);
        // Opened for a result, the list returns the address of the tapped row to OrderActivity.
        row(rows(choose, 2), 1, R.id.txt_choosethisaddress).performClick();
        back(order, request, choose);
        assertEquals("丙", text(order, R.id.txt_name));
        assertEquals("广东省广州市天河区路丙", text(order, R.id.txt_address));
    }

    @Test
    public void addAddressWithContactAndRegion() throws Exception {
        Member m = signIn();
        MyAddressActivity list = open(MyAddressActivity.class, new Intent().putExtra("userid", m.getMemberid()));
        // With no addresses, the list is hidden once loaded.
        waitFor(() -> list.findViewById(R.id.listview).getVisibility() == View.GONE);
        list.findViewById(R.id.txt_addaddress).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        AddAddressActivity add = open(AddAddressActivity.class, request);
        // The permission must be granted and the phonebook registered under the contacts authority
        // before the icon is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        add.findViewById(R.id.img_phonebook).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        // Returns contact 7 as picked. The screen then reads its name and number through the
        // provider.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertEquals("13712345678", text(add, R.id.edt_phone));
        region(add, R.id.img_location);
        assertEquals("浙江省宁波市江北区", text(add, R.id.txt_area));
        type(add, R.id.edt_address, "中山路1号");
        add.findViewById(R.id.txt_ok).performClick();
        waitFor(add::isFinishing);
        JSONObject saved = addresses(m).get(0);
        assertEquals("王五", saved.getString("name"));
        assertEquals("浙江省宁波市江北区中山路1号", saved.getString("address"));
        // Returning the add screen's result makes the list reload and show the new row.
        back(list, request, add);
        assertEquals("13712345678", ((TextView) row(rows(list, 1), 0, R.id.txt_phone)).getText());
    }

    @Test
    public void aContactWithoutPhoneFillsTheNameAndOldAndroidsOpenThePicker() throws Exception {
        Member m = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        AddAddressActivity add = open(AddAddressActivity.class, new Intent().putExtra("userid", m.getMemberid()));
        EditAddressActivity edit = open(EditAddressActivity.class, new Intent().putExtra("userid", m.getMemberid())
                .putExtra("addressid", address(m, "甲", 0).getInt("address_id")));
        waitFor(() -> text(edit, R.id.edt_name).equals("甲"));
        // Both forms take the contact path. Contact 8 has no number, so the name is filled and the
        // phone field ends up empty, even on the edit form that showed a number.
        for (Activity form : new Activity[]{add, edit}) {
            form.findViewById(R.id.img_phonebook).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8)));
            assertEquals("赵六/", text(form, R.id.edt_name) + "/" + text(form, R.id.edt_phone));
        }
        int sdk = Build.VERSION.SDK_INT;
        // Android 5.1 has no runtime permissions, so the permission branch is skipped. The real
        // level is restored in finally so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1); // below Android 6
        try {
            add.findViewById(R.id.img_phonebook).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below Android 6, the icon must start the ACTION_PICK picker directly.
        assertEquals(Intent.ACTION_PICK, shadowOf(add).getNextStartedActivity().getAction());
    }

    @Test
    public void addAddressWithoutRegionSaysSoAndSendsNothing() throws Exception {
        Member m = signIn();
        AddAddressActivity add = open(AddAddressActivity.class, new Intent().putExtra("userid", m.getMemberid()));
        type(add, R.id.edt_name, "赵六");
        type(add, R.id.edt_phone, "13700000000");
        type(add, R.id.edt_address, "中山路1号");
        add.findViewById(R.id.txt_ok).performClick();
        // A missing region is caught on the screen before any request.
        assertEquals("所在地区不能为空", ShadowToast.getTextOfLatestToast());
        // The short wait gives any stray request time to reach the server before the test checks
        // that nothing was saved.
        Thread.sleep(300);
        assertTrue(addresses(m).isEmpty());
    }

    @Test
    public void editAddressKeepsItsRegion() throws Exception {
        Member m = signIn();
        JSONObject a = address(m, "甲", 0);
        MyAddressActivity list = open(MyAddressActivity.class, new Intent().putExtra("userid", m.getMemberid()));
        // The row's edit button starts the edit screen, and the request is kept so the result can
        // be returned.
        row(rows(list, 1), 0, R.id.ll_edit).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        EditAddressActivity edit = open(EditAddressActivity.class, request);
        waitFor(() -> text(edit, R.id.edt_address).equals("路甲"));
        // The form shows the saved region text apart from the street.
        assertEquals("广东省广州市天河区", text(edit, R.id.txt_area));
        type(edit, R.id.edt_address, "体育西路2号");
        edit.findViewById(R.id.txt_ok).performClick();
        waitFor(edit::isFinishing);
        // Saving keeps the region prefix and replaces only the street part of the full address.
        assertEquals("广东省广州市天河区体育西路2号", a.getString("address"));
        back(list, request, edit);
        // contentEquals compares with the row's CharSequence text whatever its concrete type.
        waitFor(() -> "广东省广州市天河区体育西路2号".contentEquals(((TextView) row(rows(list, 1), 0, R.id.txt_address)).getText()));
    }

    @Test
    public void addressScreensCloseTheSpinnerWhenTheReplyIsNoJson() throws Exception {
        Member m = signIn();
        int id = address(m, "甲", 0).getInt("address_id");
        String[] paths = {"address/list", "address/view", "address/create"};
        Store.Endpoint[] real = new Store.Endpoint[paths.length];
        // route returns the handler it replaces. That handler is kept so finally can restore it,
        // and each replacement answers with a non-JSON page.
        for (int i = 0; i < paths.length; i++) real[i] = store().route(paths[i], req -> new StoreServer.Page("busy"));
        try {
            // The list, view and create requests each hit a failing route. Each screen must hide
            // its spinner and show a toast.
            open(MyAddressActivity.class, new Intent().putExtra("userid", m.getMemberid()));
            spinnerGoneWithAToast();
            open(EditAddressActivity.class, new Intent().putExtra("userid", m.getMemberid()).putExtra("addressid", id));
            spinnerGoneWithAToast();
            AddAddressActivity add = open(AddAddressActivity.class, new Intent().putExtra("userid", m.getMemberid()));
            type(add, R.id.edt_name, "赵六");
            type(add, R.id.edt_phone, "13700000000");
            type(add, R.id.edt_address, "中山路1号");
            region(add, R.id.img_location);
            add.findViewById(R.id.txt_ok).performClick();
            spinnerGoneWithAToast();
        } finally {
            for (int i = 0; i < paths.length; i++) store().route(paths[i], real[i]);
        }
    }

    @Test
    public void bankCardAddEditDelete() throws Exception {
        Member m = signIn();
        ActivityController<MyBankCardActivity> c = Robolectric.buildActivity(MyBankCardActivity.class,
                new Intent().putExtra("userid", m.getMemberid())).setup();
        MyBankCardActivity cards = c.get();
        // No card yet: the card info block is hidden once loaded.
        waitFor(() -> cards.findViewById(R.id.rl_cardinfo).getVisibility() == View.GONE);
        cards.findViewById(R.id.img_addbankcard).performClick();
        AddBandCardActivity add = open(AddBandCardActivity.class, shadowOf(cards).getNextStartedActivity());
        // Picks the third bank row, whose name the assertion below expects on the saved card.
        fillCardPickingBank(add, 2);
        region(add, R.id.txt_area);
        add.findViewById(R.id.txt_ok).performClick();
        confirm();
        waitFor(add::isFinishing);
        JSONObject card = cards(m).getJSONObject(0);
        // Province and city ids come from the region picked in the form, and area is the joined
        // region text.
        assertEquals("建设银行 330000 330200 浙江省宁波市江北区", card.getString("bank_name") + " " + card.getInt("province_id")
                + " " + card.getInt("city_id") + " " + card.getString("area"));
        c.pause().resume();
        // Resuming reloads the card. The 19-digit number shows its first six and last eight digits
        // with five stars between.
        waitFor(() -> text(cards, R.id.txt_cardnumber).equals("622202*****67890123"));

        cards.findViewById(R.id.txt_editcard).performClick();
        EditBankCardActivity edit = open(EditBankCardActivity.class, shadowOf(cards).getNextStartedActivity());
        // The edit form opens filled in from the saved card.
        assertEquals("建设银行", text(edit, R.id.txt_bankname));
        type(edit, R.id.edt_cardnumber, "6217001111222233334");
        type(edit, R.id.txt_subbranchname, "海曙支行");
        region(edit, R.id.txt_area);
        edit.findViewById(R.id.txt_ok).performClick();
        confirm();
        waitFor(edit::isFinishing);
        // The card fetched before editing must show the new values, so the server must update that
        // record in place.
        assertEquals("6217001111222233334 海曙支行", card.getString("card_number") + " " + card.getString("subbranch_name"));
        c.pause().resume();
        waitFor(() -> text(cards, R.id.txt_cardnumber).equals("621700*****22233334"));

        cards.findViewById(R.id.txt_editcard).performClick();
        EditBankCardActivity delete = open(EditBankCardActivity.class, shadowOf(cards).getNextStartedActivity());
        // Delete asks for confirmation first and then empties the member's card array.
        delete.findViewById(R.id.txt_deletecard).performClick();
        confirm();
        waitFor(delete::isFinishing);
        assertEquals(0, cards(m).length());
        c.pause().resume();
        // With no card, the empty-state block shows and the info block hides.
        waitFor(() -> cards.findViewById(R.id.ll_nobankcard).getVisibility() == View.VISIBLE
                && cards.findViewById(R.id.rl_cardinfo).getVisibility() == View.GONE);
    }

    @Test
    public void banksListWithoutRecommendedOnesAndCardScreensCloseTheSpinnerWhenTheReplyIsNoJson() throws Exception {
        Member m = signIn();
        Store.Endpoint[] banks = new Store.Endpoint[1];
        // The replacement calls the saved original through banks[0] and blanks its recommended
        // list. The array lets the lambda use the handler that route returns on this same line.
        banks[0] = store().route("service/bank-data", req -> ((JSONObject) banks[0].handle(req)).put("recommend", new JSONArray()));
        Store.Endpoint create = store().route("bank-card/create", req -> new StoreServer.Page("busy"));
        Store.Endpoint delete = store().route("bank-card/delete", req -> new StoreServer.Page("busy"));
        try {
            AddBandCardActivity add = open(AddBandCardActivity.class, new Intent().putExtra("userid", m.getMemberid()));
            ListView lv = fillCardPickingBank(add, 1);
            // With no recommended banks, clicking row 1 must put adapter item 1 into the bank name
            // field.
            assertEquals(lv.getAdapter().getItem(1), text(add, R.id.txt_bankname));
            region(add, R.id.txt_area);
            add.findViewById(R.id.txt_ok).performClick();
            confirm();
            spinnerGoneWithAToast();
            // No card with id 1 is stored, and the delete route fails for any request anyway.
            EditBankCardActivity edit = open(EditBankCardActivity.class, new Intent().putExtra("userid", m.getMemberid()).putExtra("cardid", 1));
            edit.findViewById(R.id.txt_deletecard).performClick();
            confirm();
            spinnerGoneWithAToast();
        } finally {
            // Restores all three original handlers even when an assertion failed.
            store().route("service/bank-data", banks[0]);
            store().route("bank-card/create", create);
            store().route("bank-card/delete", delete);
        }
    }
}
