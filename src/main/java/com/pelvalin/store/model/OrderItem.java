/*
 * Describes one item with its ids, name, title, image, market and sale price, quantity, stock,
 * limit_num, type, recommend_user_id and profit. id, the prices and profit are String text;
 * goods_id, sku_id, qty, stock, limit_num, type and recommend_user_id are ints. No limit or stock
 * check happens here, so a qty above stock or limit_num is stored unchanged. Only name, title,
 * image, price and qty have getters.
 */
package com.pelvalin.store.model;

public class OrderItem {
    String id;
    int goods_id;
    int sku_id;
    String name;
    String title;
    String image;
    String market_price;
    String price;
    int qty;
    int stock;
    int limit_num;
    int type;
    int recommend_user_id;
    /**
     * profit is String text here, whereas ShopCart keeps its profit as an int, so copying between
     * the two needs a conversion.
     */
    String profit;

    public void setId(String id) {
        this.id = id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setSku_id(int sku_id) {
        this.sku_id = sku_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setLimit_num(int limit_num) {
        this.limit_num = limit_num;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecommend_user_id(int recommend_user_id) {
        this.recommend_user_id = recommend_user_id;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }
}
