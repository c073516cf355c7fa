/*
 * Holds one member's account data as plain mutable fields with setters, but with getters for only
 * some of them. Nothing here validates or converts anything: each setter stores its argument as
 * given, and each getter returns the stored value, or null or 0 if it was never set.
 */
package com.pelvalin.store.model;

public class MemberInfo {
    /**
     * Fields have no access modifier, so classes in com.pelvalin.store.model can read them
     * directly. That is the only read path for user_id, mobile, gender, nickname, avatar,
     * im_token, user_token and invite_code, which have setters but no getters.
     */
    int user_id;
    String mobile;
    String gender;
    String nickname;
    String avatar;
    String im_token;
    String user_token;
    /**
     * balance, credit, integral and level, like freezeAmount below, are kept as String text. Parse
     * them before doing any arithmetic, and expect null when they are unset.
     */
    String balance;
    String credit;
    String integral;
    String level;
    int invite_code;
    int coupon_num;
    String parent;
    /**
     * order has this same class as its type, so it nests a whole second MemberInfo with every
     * field above. It stays null until setOrder is called.
     */
    MemberInfo order;
    String freezeAmount;
    /**
     * The wait_* counters and service are ints, so an unset counter reads as 0 rather than null.
     */
    int wait_pay;
    int wait_send;
    int wait_receive;
    int wait_comment;
    int service;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setInvite_code(int invite_code) {
        this.invite_code = invite_code;
    }

    public int getCoupon_num() {
        return coupon_num;
    }

    public void setCoupon_num(int coupon_num) {
        this.coupon_num = coupon_num;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public MemberInfo getOrder() {
        return order;
    }

    public void setOrder(MemberInfo order) {
        this.order = order;
    }

    public String getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(String freezeAmount) {
        this.freezeAmount = freezeAmount;
    }

    public int getWait_pay() {
        return wait_pay;
    }

    public void setWait_pay(int wait_pay) {
        this.wait_pay = wait_pay;
    }

    public int getWait_send() {
        return wait_send;
    }

    public void setWait_send(int wait_send) {
        this.wait_send = wait_send;
    }

    public int getWait_receive() {
        return wait_receive;
    }

    public void setWait_receive(int wait_receive) {
        this.wait_receive = wait_receive;
    }

    public int getWait_comment() {
        return wait_comment;
    }

    public void setWait_comment(int wait_comment) {
        this.wait_comment = wait_comment;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }
}
