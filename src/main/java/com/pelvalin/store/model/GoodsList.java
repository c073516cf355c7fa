/*
 * Holds one goods summary entry as plain fields with accessors and no logic.
 */
package com.pelvalin.store.model;

public class GoodsList {
    /**
     * goods_id is an int here but a String in GoodCollect, so linking the two needs a conversion.
     */
    int goods_id;
    /**
     * category_id is an int, the same type as GoodCategory.category_id, so the two compare
     * directly.
     */
    int category_id;
    String subtitle;
    String name;
    String cover_image;
    /**
     * Both prices are Strings; nothing here parses them or checks that price is below
     * market_price.
     */
    String market_price;
    String price;
    /**
     * The four counters are text, not ints, so they must be parsed before any arithmetic or
     * numeric sort.
     */
    String view_num;
    String sale_num;
    String collect_num;
    String comment_num;
    /**
     * recommend and free_freight are int flags rather than booleans.
     */
    int recommend;
    int free_freight;

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    public String getSale_num() {
        return sale_num;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setFree_freight(int free_freight) {
        this.free_freight = free_freight;
    }
}
