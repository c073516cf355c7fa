/*
 * Holds one cart entry: a long id, goods and sku ids, title, name, image, market and sale price,
 * qty, stock, limit_num, type, recommend_user_id, profit, reward and a checks flag. Prices are
 * kept as String text, while profit and reward are ints. qty is stored as given, with no
 * comparison against stock or limit_num here.
 */
package com.pelvalin.store.model;

public class ShopCart {
    /**
     * id is a long, unlike the String id of OrderItem, so values move between the two classes only
     * through a conversion.
     */
    long id;
    int goods_id;
    int sku_id;
    String title;
    String name;
    String image;
    String market_price;
    String price;
    int qty;
    int stock;
    int limit_num;
    int type;
    int recommend_user_id;
    int profit;
    int reward;
    /**
     * checks is the only boolean and starts false, so a new entry stays unchecked until
     * setChecks(true) is called. Its getter follows the isX naming for booleans.
     */
    boolean checks;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setSku_id(int sku_id) {
        this.sku_id = sku_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setProfit(int profit) {
        this.profit = profit;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public boolean isChecks() {
        return checks;
    }

    public void setChecks(boolean checks) {
        this.checks = checks;
    }
}
