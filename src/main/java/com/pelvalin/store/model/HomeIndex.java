/*
 * Holds one entry of index data. A single class carries image and link fields, a name and icon,
 * and a goods block whose fields repeat those of GoodsList with the same names and types.
 * homeIndexArrayList lets an entry hold further entries of this same type, so the data can nest.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class HomeIndex {
    String image;
    /**
     * link_data and link_type are both Strings, kept as set with no check that they agree.
     */
    String link_data;
    String link_type;
    /**
     * data_type is a plain int; no set of allowed values is defined in this class.
     */
    int data_type;
    String name;
    String icon;
    /**
     * From category_id down to free_freight the fields match GoodsList one for one, so an entry's
     * goods block can be copied into a GoodsList with its setters, with no conversion needed.
     */
    int category_id;
    int goods_id;
    String subtitle;
    String cover_image;
    /**
     * Prices and counters are text, so sorting or summing them needs parsing first.
     */
    String market_price;
    String price;
    String view_num;
    String sale_num;
    String collect_num;
    String comment_num;
    int recommend;
    int free_freight;
    /**
     * The getter returns the live list; a null list means no nested entries are held.
     */
    ArrayList<HomeIndex> homeIndexArrayList;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink_data() {
        return link_data;
    }

    public void setLink_data(String link_data) {
        this.link_data = link_data;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public String getMarket_price() {
        return market_price;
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

    public ArrayList<HomeIndex> getHomeIndexArrayList() {
        return homeIndexArrayList;
    }

    public void setHomeIndexArrayList(ArrayList<HomeIndex> homeIndexArrayList) {
        this.homeIndexArrayList = homeIndexArrayList;
    }
}
