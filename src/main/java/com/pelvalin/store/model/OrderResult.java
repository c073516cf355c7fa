/*
 * Holds an order id, payment config and name, need_online_pay, and the payment fields appid,
 * partnerid, prepayid, wechatpackage, noncestr, timestamp and sign. wechatresult has this same
 * type, so those payment fields can sit on the outer object or on a nested one. Nothing here
 * copies values between the two levels.
 */
package com.pelvalin.store.model;

public class OrderResult {
    String order_id;
    String payment_config;
    String payment_name;
    /**
     * need_online_pay is an int flag that defaults to 0 when unset. This class gives it no meaning
     * beyond storing the number.
     */
    int need_online_pay;
    OrderResult wechatresult;
    String appid;
    String partnerid;
    String prepayid;
    /**
     * wechatpackage and the other payment fields, timestamp included, are stored verbatim as
     * String text. Nothing here parses, checks or computes them, so sign must arrive already
     * computed.
     */
    String wechatpackage;
    String noncestr;
    String timestamp;
    String sign;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayment_config() {
        return payment_config;
    }

    public void setPayment_config(String payment_config) {
        this.payment_config = payment_config;
    }

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public int getNeed_online_pay() {
        return need_online_pay;
    }

    public void setNeed_online_pay(int need_online_pay) {
        this.need_online_pay = need_online_pay;
    }

    public OrderResult getWechatresult() {
        return wechatresult;
    }

    public void setWechatresult(OrderResult wechatresult) {
        this.wechatresult = wechatresult;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getWechatpackage() {
        return wechatpackage;
    }

    public void setWechatpackage(String wechatpackage) {
        this.wechatpackage = wechatpackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
