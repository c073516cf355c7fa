package com.pelvalin.store;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.LoginMemberNet;
import com.pelvalin.store.server.Store;
import com.pelvalin.store.server.StoreServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** The base of the app's tests: the server stand-in runs on loopback and the app points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded member's invite code (seed.json), which a new mobile needs to sign up. */
    public static final String INVITE_CODE = "888888";
    private static final AtomicLong MOBILES = new AtomicLong(13900000000L + System.nanoTime() % 1000000);

    @BeforeClass
    public static void startServer() throws Exception {
        StoreServer.start();
    }

    public static Store store() {
        return StoreServer.store();
    }

    /** A mobile that has no member yet. */
    public static String newMobile() {
        return String.valueOf(MOBILES.incrementAndGet());
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new member up through the app's own sign-in calls and stores it as the app does. */
    public static Member signIn() throws Exception {
        Member member = signUp(INVITE_CODE);
        new MemberDAO(RuntimeEnvironment.getApplication()).setMember(member);
        return member;
    }

    /** Signs a new member up with this invite code through the app's own sign-in calls, without storing it. */
    public static Member signUp(String inviteCode) throws Exception {
        final String mobile = newMobile();
        final Member[] member = new Member[1];
        LoginMemberNet net = new LoginMemberNet();
        net.setonGetMemberListener(new LoginMemberNet.onGetMemberListener() {
            public void onLoginSuccess(Member m) {
                member[0] = m;
            }

            public void onLoginFail(int messageType, String message) {
                throw new AssertionError(message);
            }

            public void onGetSMScodeSuccess(int requireInviteCode) {
            }

            public void onGetSMScodeFail(int messageType, String message) {
                throw new AssertionError(message);
            }
        });
        net.onGetCaptcha(mobile, "注册");
        waitFor(() -> store().smsCodes.containsKey(mobile));
        net.onLoginMember(mobile, store().smsCodes.get(mobile), "", inviteCode);
        waitFor(() -> member[0] != null);
        return member[0];
    }
}
