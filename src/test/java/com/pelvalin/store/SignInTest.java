/*
 * Drives the sign-in screens starting from MainActivity, which opens LoginActivity when no member
 * is signed in. signInByPhone types the mobile, asks for a code, reads the code the store recorded
 * for that mobile, and waits until MemberDAO has a signed-in member. WeChat sign-in reads
 * UMShareAPI.profile, which tests set and the @After method clears, because it is static and would
 * otherwise carry into later tests. Local MEMBER rows are deleted to start signed out again.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.ui.LoginActivity;
import com.pelvalin.store.ui.PhoneLoginActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class SignInTest extends AppTest {

    @After
    public void noProfile() {
        // The profile is static, so clearing it after each test keeps a WeChat profile from
        // reaching later tests.
        UMShareAPI.profile = null;
    }

    /** The sign-in screen, where the app's start lands with no member signed in. */
    static LoginActivity login() {
        // With no member signed in, MainActivity's first started intent leads to LoginActivity.
        return Robolectric.buildActivity(LoginActivity.class, next(Robolectric.buildActivity(MainActivity.class).setup().get())).setup().get();
    }

    static PhoneLoginActivity phoneLogin() {
        LoginActivity login = login();
        login.findViewById(R.id.btn_phonelogin).performClick();
        return Robolectric.buildActivity(PhoneLoginActivity.class, next(login)).setup().get();
    }

    static Intent next(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, so a second call returns
        // the one after it or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Asks for a code for the mobile and signs in with it and the invite code. */
    static void signInByPhone(PhoneLoginActivity phone, String mobile) throws Exception {
        type(phone, R.id.edt_phone, mobile);
        phone.findViewById(R.id.txt_captcha).performClick();
        // A stored code for the mobile means the code request reached the server.
        waitFor(() -> store().smsCodes.containsKey(mobile));
        type(phone, R.id.edt_smscode, store().smsCodes.get(mobile));
        // The invite code is always filled in, even when the invite row is hidden.
        type(phone, R.id.edt_inviteid, INVITE_CODE);
        phone.findViewById(R.id.txt_login).performClick();
        // Sign-in is asynchronous and is done only once MemberDAO holds a signed-in member.
        waitFor(() -> new MemberDAO(phone).getLoginMember() != null);
    }

    @Test
    public void newMemberSignsInByPhoneWithInviteCode() throws Exception {
        PhoneLoginActivity phone = phoneLogin();
        String mobile = newMobile();
        signInByPhone(phone, mobile);
        // A new mobile shows the invite row.
        assertEquals(View.VISIBLE, phone.findViewById(R.id.ll_invite).getVisibility());
        assertEquals(mobile, new MemberDAO(phone).getLoginMember().getPhone());
        assertEquals(MainActivity.class.getName(), next(phone).getComponent().getClassName());
        // After signing in, the phone screen starts MainActivity and finishes.
        assertTrue(phone.isFinishing());
    }

    @Test
    public void unknownWeChatBindsAfterPhoneSignInThenGoesStraightIn() throws Exception {
        // Prefixing a new mobile makes the unionid unique among tests.
        String unionid = "wx" + newMobile();
        UMShareAPI.profile = new HashMap<>();
        UMShareAPI.profile.put("unionid", unionid);
        UMShareAPI.profile.put("name", "微信用户");
        UMShareAPI.profile.put("iconurl", "");
        LoginActivity login = login();
        login.findViewById(R.id.btn_wechatlogin).performClick();
        // The WeChat sign-in waits on a server reply before starting the next screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = next(login);
        // isBand=1 means the phone screen will bind the WeChat profile to the mobile.
        assertEquals(1, bind.getIntExtra("isBand", 0));
        String mobile = newMobile();
        signInByPhone(Robolectric.buildActivity(PhoneLoginActivity.class, bind).setup().get(), mobile);
        Member member = new MemberDAO(login).getLoginMember();
        // The nickname comes from the WeChat profile.
        assertEquals("微信用户", member.getNickname());
        assertEquals(unionid, store().members.get(member.getMemberid()).getString("unionid"));

        // Removing the local member row starts the next login signed out.
        new MemberDAO(login).delete("MEMBER", "userid=?", new String[]{"" + member.getMemberid()});
        LoginActivity again = login();
        // With the unionid now bound, WeChat sign-in goes straight in without the phone screen.
        again.findViewById(R.id.btn_wechatlogin).performClick();
        waitFor(() -> new MemberDAO(again).getLoginMember() != null);
        assertEquals(mobile, new MemberDAO(again).getLoginMember().getPhone());
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void returningMemberNeedsNoInviteWrongCodeAndEmptyMobileFail() throws Exception {
        String mobile = signIn().getPhone();
        // Clears every locally signed-in row so the screens start signed out.
        new MemberDAO(RuntimeEnvironment.getApplication()).delete("MEMBER", "isLogin=?", new String[]{"1"});
        PhoneLoginActivity phone = phoneLogin();
        // Pressing sign-in with no mobile fails with a toast.
        phone.findViewById(R.id.txt_login).performClick();
        assertEquals("您未输入手机号", ShadowToast.getTextOfLatestToast());

        type(phone, R.id.edt_phone, mobile);
        phone.findViewById(R.id.txt_captcha).performClick();
        // A known mobile hides the invite row once a code is asked for.
        waitFor(() -> phone.findViewById(R.id.ll_invite).getVisibility() == View.GONE);
        // The code "0" is rejected and no member is stored.
        type(phone, R.id.edt_smscode, "0");
        phone.findViewById(R.id.txt_login).performClick();
        waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new MemberDAO(phone).getLoginMember());

        // The code the server recorded for this mobile still signs the member in after the wrong
        // attempt.
        type(phone, R.id.edt_smscode, store().smsCodes.get(mobile));
        phone.findViewById(R.id.txt_login).performClick();
        waitFor(() -> new MemberDAO(phone).getLoginMember() != null);
        assertEquals(mobile, new MemberDAO(phone).getLoginMember().getPhone());
    }
}
