/*
 * Holds one coupon record as plain fields with accessors; it checks no dates, amounts or use
 * state.
 */
package com.pelvalin.store.model;

public class Coupon {
    int coupon_id;
    int user_id;
    String name;
    /**
     * amount and condition are text, so comparing a coupon against an order total needs them
     * parsed to numbers first.
     */
    String amount;
    String condition;
    /**
     * start_time and end_time are kept as raw text; nothing here checks that start comes before
     * end.
     */
    String start_time;
    String end_time;
    /**
     * used (an int) and status (a String) are set independently, and nothing keeps them consistent
     * with each other or with use_time.
     */
    int used;
    String use_time;
    String status;

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
