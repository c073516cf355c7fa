package com.pelvalin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.pelvalin.store.api.BaseAPI;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.AccountDetail;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.BalanceNet;
import com.pelvalin.store.net.OkHttpUtil;
import com.pelvalin.store.tools.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Issue 3: the rules the data layer, a net parser and the tools rest on. */
public class DataLayerTest extends AppTest {

    @Test
    public void memberIsStoredUpdatedAndSignedOut() throws Exception {
        Member m = signIn();
        MemberDAO dao = new MemberDAO(RuntimeEnvironment.getApplication());
        Member read = dao.getLoginMember();
        assertEquals(m.getMemberid(), read.getMemberid());
        assertEquals(m.getPhone(), read.getPhone());
        assertEquals(m.getUser_token(), read.getUser_token());
        assertEquals(m.getInvite_code(), read.getInvite_code());
        ContentValues values = new ContentValues();
        values.put("nickname", "新昵称");
        dao.UpdateMember(values, "userid=?", new String[]{"" + m.getMemberid()});
        assertEquals("新昵称", dao.getLoginMember().getNickname());
        assertTrue(dao.isLogin(m.getMemberid()));
        dao.delete("MEMBER", "userid=?", new String[]{"" + m.getMemberid()});
        assertNull(dao.getLoginMember());
        assertFalse(dao.isLogin(m.getMemberid()));
    }

    @Test
    public void netReportsARefusalToFailAndAMalformedReplyToSystemFail() throws Exception {
        Member m = signIn();
        String[] got = new String[1];
        BalanceNet net = new BalanceNet();
        net.onSetBalanceListener(new BalanceNet.onGetBalanceListener() {
            public void onSystemFail(int type, String message) { got[0] = "system"; }
            public void onDataSuccess(String message) { got[0] = message; }
            public void onDataFail(int type, String message) { got[0] = type + " " + message; }
            public void onGetAccountListSuccess(ArrayList<AccountDetail> list) { }
            public void onGetAccountListFail(int type, String message) { }
        });
        net.Balance(m.getMemberid(), "1", "balance");
        waitFor(() -> got[0] != null);
        assertEquals("403 余额不足", got[0]);
        got[0] = null;
        String base = BaseAPI.BaseURL;
        BaseAPI.BaseURL = base + "page/about?"; // an HTML page where JSON is due
        try {
            net.Balance(m.getMemberid(), "1", "balance");
            waitFor(() -> got[0] != null);
        } finally {
            BaseAPI.BaseURL = base;
        }
        assertEquals("system", got[0]);
    }

    @Test
    public void netLogKeepsFormValuesAndReplyBodiesOut() throws Exception {
        Member m = signIn(); // posts the mobile and SMS code; the reply carries the member and token
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(OkHttpUtil.TAG);
        assertFalse(logs.isEmpty());
        for (ShadowLog.LogItem item : logs) {
            assertFalse(item.msg, item.msg.contains(m.getPhone()));
            assertFalse(item.msg, item.msg.contains(m.getUser_token()));
        }
    }

    @Test
    public void countdownOverAndUnderAnHourAndSha1() throws Exception {
        assertEquals("29分59秒", Tools.jsonToHourAndSecond("1799"));
        assertEquals("1小时0分5秒", Tools.jsonToHourAndSecond("3605"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Tools.sha1("abc"));
    }
}
