/*
 * Robolectric tests of the My tab and account settings. Each test signs in a member first, then
 * drives real activities the way a user would. A click records the next started intent, and the
 * test builds the target activity from it. Server effects are checked in store() records and local
 * ones through MemberDAO. waitFor covers conditions that depend on network replies.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.RongYunNet;
import com.pelvalin.store.ui.LoginActivity;
import com.pelvalin.store.ui.my.AddGoodCommentActivity;
import com.pelvalin.store.ui.my.EditNickNameActivity;
import com.pelvalin.store.ui.my.FeedBackActivity;
import com.pelvalin.store.ui.my.MyAccountSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class AccountTest extends AppTest {

    static String text(Activity a, int id) {
        // Returns the TextView's current text as a String so it can be compared with equals.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The app's start with the My tab open. */
    static MainActivity myTab() {
        // setup runs create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // Idling the main looper lets the work posted by the tab switch finish before the caller
        // inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Account settings as the My tab opens it. */
    static ActivityController<MyAccountSettingActivity> settings() {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_myinfo).performClick();
        // Builds the settings screen from the intent the row click recorded, so it gets the same
        // extras MainActivity put there.
        return Robolectric.buildActivity(MyAccountSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void myTabShowsProfileBalanceAndCounts() throws Exception {
        Member member = signIn();
        // The balance is set on the server record before the tab loads, so the screen can only
        // show it from the reply. 12.5 is expected as "12.50元", with two decimals.
        store().members.get(member.getMemberid()).put("balance", 12.5);
        MainActivity main = myTab();
        waitFor(() -> text(main, R.id.txt_balance).equals("12.50元"));
        assertEquals(member.getNickname(), text(main, R.id.txt_username));
        assertEquals("邀请码:" + member.getInvite_code(), text(main, R.id.txt_invite));
        assertEquals("2", text(main, R.id.txt_coupon));
        assertEquals("小店长", text(main, R.id.parentTv));
    }

    @Test
    public void myTabTilesOpenTheSignInOnceNoMemberIsSignedIn() throws Exception {
        Member member = signIn();
        MainActivity main = myTab();
        main.findViewById(R.id.tab_home).performClick();
        // Deletes the member's local row while the My tab is hidden, so reopening the tab finds no
        // signed-in member.
        new MemberDAO(main).delete("MEMBER", "userid=?", new String[]{"" + member.getMemberid()});
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no member, the balance tile must open LoginActivity instead of its own screen.
        main.findViewById(R.id.rl_mybalance).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nicknameChangesOnServerAndScreen() throws Exception {
        Member member = signIn();
        ActivityController<MyAccountSettingActivity> settings = settings();
        settings.get().findViewById(R.id.rl_mynickname).performClick();
        EditNickNameActivity edit = Robolectric.buildActivity(EditNickNameActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.edt_nickname)).setText("新");
        // A one-character nickname is refused with a toast. The second, three-character name is
        // then accepted.
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals("昵称的字符数不得小于2个字符", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.edt_nickname)).setText("新昵称");
        edit.findViewById(R.id.txt_save).performClick();
        // The edit screen finishes only after saving, so the server record can be checked right
        // after.
        waitFor(edit::isFinishing);
        assertEquals("新昵称", store().members.get(member.getMemberid()).getString("nickname"));
        // Pausing then resuming makes the settings screen refresh its nickname without being
        // recreated.
        settings.pause().resume();
        assertEquals("新昵称", text(settings.get(), R.id.txt_nickname));
    }

    @Test
    public void avatarUploadsThePickedPicture() throws Exception {
        Member member = signIn();
        MyAccountSettingActivity settings = settings().get();
        // An 8x8 PNG in the cache directory serves as the picked gallery picture.
        File picture = new File(settings.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        settings.findViewById(R.id.rl_myavatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_img).performClick();
        ShadowActivity shadow = shadowOf(settings);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Feeds back the pick result. The screen is then expected to start a crop request on the
        // same file URI.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        // The crop result carries the decoded bitmap in the "data" extra, and the screen uploads
        // that.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath())));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = store().members.get(member.getMemberid()).getString("avatar");
        // The server's avatar value must change, and the local member copy must hold the same new
        // value.
        assertNotEquals(member.getAvatar(), avatar);
        assertEquals(avatar, new MemberDAO(settings).getLoginMember().getAvatar());
    }

    @Test
    public void theCameraGetsAFolderForItsShotOnEachPictureScreen() throws Exception {
        Member member = signIn();
        // Marks external storage as mounted before the camera option is used on each screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity[] screens = {settings().get(), Robolectric.buildActivity(AddGoodCommentActivity.class,
                new Intent().putExtra("userid", member.getMemberid()).putExtra("orderid", "1")).setup().get(),
                Robolectric.buildActivity(FeedBackActivity.class, new Intent().putExtra("userid", member.getMemberid())).setup().get()};
        // Matched by position with screens: the avatar row on settings, and the first image slot
        // on the comment and feedback screens.
        int[] taps = {R.id.rl_myavatar, R.id.img1, R.id.img1};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(taps[i]).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_camera).performClick();
            // The camera intent carries the file URI for its shot in EXTRA_OUTPUT, and that file's
            // folder must already exist.
            Uri shot = shadowOf(screens[i]).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File folder = new File(shot.getPath()).getParentFile();
            assertTrue(screens[i].getClass().getSimpleName(), folder.isDirectory());
            // delete succeeds only on an empty folder. Removing it also makes the next screen in
            // the loop create its own folder.
            assertTrue(folder.delete());
        }
    }

    @Test
    public void signOutReturnsToLoginAndTheAppStartsThere() throws Exception {
        signIn();
        MyAccountSettingActivity settings = settings().get();
        settings.findViewById(R.id.txt_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out ends asynchronously. peek waits without consuming the intent that the next line
        // reads.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(new MemberDAO(settings).getLoginMember());
        // A fresh app start without a member must redirect to LoginActivity and finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatTokenComesFromTheSetting() throws Exception {
        Member member = signIn();
        // Points the chat-token client at the same server as the store API, through a system
        // property.
        System.setProperty("store.rongyun_url", System.getProperty("store.base_url"));
        // A one-element array lets the anonymous listener store its result. Any of the three
        // callbacks ends the wait, and only the success path can pass the assertion.
        final String[] token = new String[1];
        RongYunNet net = new RongYunNet();
        net.onSetListener(new RongYunNet.onGetListener() {
            public void onSystemFail(int messageType, String message) {
                token[0] = message;
            }

            public void onGetSuccess(String t) {
                token[0] = t;
            }

            public void onGetFail(int messageType, String message) {
                token[0] = message;
            }
        });
        net.GetRongYunToken(member);
        waitFor(() -> token[0] != null);
        // The token must be the member's im_token as kept on the server.
        assertEquals(store().members.get(member.getMemberid()).getString("im_token"), token[0]);
    }
}
