/*
 * Plain data holder for one frozen amount tied to an order: creation time, order id, the order
 * user's nickname, order status text, unfreeze text and amount, each exposed through a getter and
 * setter pair with no checks.
 */
package com.pelvalin.store.model;

public class Freeze {
    /**
     * created_at is a primitive long, so an unset value reads as 0 rather than null.
     */
    long created_at;
    String order_id;//订单id
    String order_user_nickname;
    String order_status_text;
    String unfreeze_text;
    /**
     * The amount is kept as text, so any arithmetic on it needs parsing by the caller.
     */
    String amount;//冻结金额
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_user_nickname() {
        return order_user_nickname;
    }

    public void setOrder_user_nickname(String order_user_nickname) {
        this.order_user_nickname = order_user_nickname;
    }

    public String getOrder_status_text() {
        return order_status_text;
    }

    public void setOrder_status_text(String order_status_text) {
        this.order_status_text = order_status_text;
    }

    public String getUnfreeze_text() {
        return unfreeze_text;
    }

    public void setUnfreeze_text(String unfreeze_text) {
        this.unfreeze_text = unfreeze_text;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }


}
