/*
 * Holds one member's profile and session data as plain fields with accessors; it has no logic and
 * checks nothing it is given.
 */
package com.pelvalin.store.model;

public class Member {
    /**
     * memberid is an int, while ids in some other records, such as GoodCollect.user_id, are
     * Strings, so comparing them needs a conversion.
     */
    int memberid;
    String avatar;
    String nickname;
    String phone;
    String gender;
    /**
     * user_token and im_token are kept as plain text in memory.
     */
    String user_token;
    /**
     * wechatid and qqid are separate text ids, each null until set.
     */
    String wechatid;
    String qqid;
    String province;
    String city;
    /**
     * isLogin and state are int flags rather than booleans, so callers compare them with numbers;
     * nothing here gives any value a meaning.
     */
    int isLogin;
    int state;
    String level;
    String im_token;
    /**
     * invite_code is an int, so leading zeros are lost and values above 2147483647 cannot be held.
     */
    int invite_code;
    /**
     * balance is text while credit is an int, so arithmetic mixing them needs balance parsed
     * first.
     */
    String balance;
    int credit;

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getWechatid() {
        return wechatid;
    }

    public void setWechatid(String wechatid) {
        this.wechatid = wechatid;
    }

    public String getQqid() {
        return qqid;
    }

    public void setQqid(String qqid) {
        this.qqid = qqid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }

    public int getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(int invite_code) {
        this.invite_code = invite_code;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }
}
