/*
 * Holds one user entry: an int user_id and five text fields, each with a setter and most with a
 * getter.
 */
package com.pelvalin.store.model;

public class Children {
    int user_id;
    String nickname;
    /**
     * created_at is raw text; no date parsing or formatting happens here.
     */
    String created_at;
    String mobile;
    String avatar;
    /**
     * The level comes as a name string, with no numeric level stored alongside.
     */
    String level_name;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }
}
