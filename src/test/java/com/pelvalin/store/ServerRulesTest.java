/*
 * Checks the rule for an order that the member's balance cannot cover, calling OrderNet directly
 * instead of going through a screen. The member's balance and an address are put straight into
 * store(), the order is placed, and the reply and the store's records are checked. The balance is
 * taken in full, and the order stays unpaid and asks for online payment.
 */
package com.pelvalin.store;

import static org.junit.Assert.assertEquals;

import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.OrderResult;
import com.pelvalin.store.net.OrderNet;

import org.json.JSONObject;
import org.junit.Test;

/** Issue 4: the server stand-in's rules that the job tests don't reach. */
public class ServerRulesTest extends AppTest {

    @Test
    public void anOrderTheBalanceDoesNotCoverTakesTheBalanceAndAsksForOnlinePay() throws Exception {
        Member m = signIn();
        JSONObject member = store().members.get(m.getMemberid()).put("balance", 50.0);
        // The address is written straight into the store with a new id, skipping the address API.
        int address = store().nextId();
        store().addresses.add(new JSONObject().put("address_id", address).put("user_id", m.getMemberid()));
        OrderResult[] got = new OrderResult[1];
        OrderNet net = new OrderNet();
        // Only onBalanceSuccess records the result, and a balance or system failure fails the
        // test.
        net.onSetOrderResultListener(new OrderNet.onGetOrederResultListener() {
            public void onBalanceSuccess(OrderResult r) { got[0] = r; }
            public void onBalanceFail(int type, String message) { throw new AssertionError(message); }
            public void onWechatSuccess(OrderResult r) { }
            public void onWechatFail(int type, String message) { }
            public void onAliSuccess(OrderResult r) { }
            public void onAliFail(int type, String message) { }
            public void onSystemFail(int type, String message) { throw new AssertionError(message); }
        });
        net.BalanceOrder(m.getMemberid(), address, "wechat", "", 1, "1031", 1, "", 103, "");
        // The order call is asynchronous, so the test waits for the listener.
        waitFor(() -> got[0] != null);
        assertEquals(1, got[0].getNeed_online_pay());
        // payment_config is a JSON string whose appid must equal the expected value.
        assertEquals("wx5f0a3c2e9b7d1a48", new JSONObject(got[0].getPayment_config()).getString("appid"));
        assertEquals(0.0, member.getDouble("balance"), 0.001);
        // The newest record in store().orders is the order just placed.
        JSONObject order = store().orders.get(store().orders.size() - 1);
        assertEquals(got[0].getOrder_id(), order.getString("order_id"));
        // All 50 of the balance went toward the order, which stays unpaid at status 0.
        assertEquals(50.0, order.getDouble("balance_used"), 0.001);
        assertEquals(0, order.getInt("status"));
    }
}
