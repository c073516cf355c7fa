/*
 * Plain data holder for settings: a cancel reason list, an auditing value, several URLs (free,
 * about, share, resource, vip), share title, image and description, and a default avatar, each
 * behind a getter and setter with no validation.
 */
package com.pelvalin.store.model;

public class SystemSetting {
    /**
     * The cancel reasons arrive as one String; any splitting into separate reasons is left to the
     * caller.
     */
    String cancel_reasonlist;
    /**
     * auditing is a primitive int, so it reads as 0 when never set, while the String fields read
     * as null.
     */
    int auditing;
    String free_url;
    String about_url;
    String share_url;
    String share_title;
    String share_image;
    String share_description;
    String default_avatar;
    String res_url;
    String vip_url;
    public String getVip_url() {
        return vip_url;
    }

    public void setVip_url(String vip_url) {
        this.vip_url = vip_url;
    }

    public String getRes_url() {
        return res_url;
    }

    public void setRes_url(String res_url) {
        this.res_url = res_url;
    }

    public String getShare_image() {
        return share_image;
    }

    public void setShare_image(String share_image) {
        this.share_image = share_image;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getDefault_avatar() {
        return default_avatar;
    }

    public void setDefault_avatar(String default_avatar) {
        this.default_avatar = default_avatar;
    }

    public String getShare_description() {
        return share_description;
    }

    public void setShare_description(String share_description) {
        this.share_description = share_description;
    }

    public String getAbout_url() {
        return about_url;
    }

    public void setAbout_url(String about_url) {
        this.about_url = about_url;
    }

    public int getAuditing() {
        return auditing;
    }

    public void setAuditing(int auditing) {
        this.auditing = auditing;
    }

    public String getCancel_reasonlist() {
        return cancel_reasonlist;
    }

    public void setCancel_reasonlist(String cancel_reasonlist) {
        this.cancel_reasonlist = cancel_reasonlist;
    }
    public String getFree_url() {
        return free_url;
    }

    public void setFree_url(String free_url) {
        this.free_url = free_url;
    }
}
