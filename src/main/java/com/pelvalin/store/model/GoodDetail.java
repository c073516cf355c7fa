/*
 * Holds the full detail of one goods item as plain fields with accessors and no logic. The same
 * class also serves as the element type of its four lists (images, services, content and
 * attributes), so each list entry has every field of a full detail, and which of them are filled
 * depends on what the caller sets.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class GoodDetail {
    String name;
    String subtitle;
    /**
     * Prices and max_rebate are Strings, so any arithmetic on them needs parsing first; the class
     * does none.
     */
    String price;
    String market_price;
    String max_rebate;
    /**
     * goodtype is a plain int with no set of allowed values defined here.
     */
    int goodtype;
    /**
     * stock is an int but sale_num is a String, so comparing sold against stock needs a
     * conversion.
     */
    int stock;
    String sale_num;
    /**
     * cart_total is stored as given and is not tied to any cart state in this class.
     */
    int cart_total;
    String cover_image;
    /**
     * is_collect is an int flag rather than a boolean, so callers compare it with a number.
     */
    int is_collect;
    /**
     * The three share fields are plain text kept as set, with no URL or length checks.
     */
    String share_url;
    String share_title;
    String share_description;
    /**
     * imagelist entries are GoodDetail objects, and the image field below is what such an entry's
     * getImage returns.
     */
    ArrayList<GoodDetail> imagelist;
    String image;
    ArrayList<GoodDetail> serviceslist;
    String content;
    ArrayList<GoodDetail> contentlist;
    /**
     * ratio and url are text fields stored without parsing; ratio is not used in any calculation
     * here.
     */
    String ratio;
    String url;
    ArrayList<GoodDetail> attributeslist;
    /**
     * sku holds one Sku object by reference; the getter returns that same object.
     */
    Sku sku;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getMax_rebate() {
        return max_rebate;
    }

    public void setMax_rebate(String max_rebate) {
        this.max_rebate = max_rebate;
    }

    public int getGoodtype() {
        return goodtype;
    }

    public void setGoodtype(int goodtype) {
        this.goodtype = goodtype;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getSale_num() {
        return sale_num;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
    }

    public int getCart_total() {
        return cart_total;
    }

    public void setCart_total(int cart_total) {
        this.cart_total = cart_total;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_description() {
        return share_description;
    }

    public void setShare_description(String share_description) {
        this.share_description = share_description;
    }

    public ArrayList<GoodDetail> getImagelist() {
        return imagelist;
    }

    public void setImagelist(ArrayList<GoodDetail> imagelist) {
        this.imagelist = imagelist;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<GoodDetail> getServiceslist() {
        return serviceslist;
    }

    public void setServiceslist(ArrayList<GoodDetail> serviceslist) {
        this.serviceslist = serviceslist;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<GoodDetail> getContentlist() {
        return contentlist;
    }

    public void setContentlist(ArrayList<GoodDetail> contentlist) {
        this.contentlist = contentlist;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<GoodDetail> getAttributeslist() {
        return attributeslist;
    }

    public void setAttributeslist(ArrayList<GoodDetail> attributeslist) {
        this.attributeslist = attributeslist;
    }

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }
}
