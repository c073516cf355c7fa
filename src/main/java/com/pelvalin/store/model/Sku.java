/*
 * Serves two roles, both built by jsonToSku in GoodDetailNet. An outer instance fills only list
 * and skuspacelist. Each element of list fills sku_id, spec_list, title, image, price,
 * market_price and stock and leaves the two lists null. All these values are String text, stock
 * included, so parse it before comparing it as a number.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class Sku {
    ArrayList<Sku> list;
    ArrayList<SkuSpecs> skuspacelist;
    String sku_id;
    /**
     * spec_list is kept as the single string taken by getString, not split into value ids.
     * Matching it against SkuSpecs value_id values is left to callers.
     */
    String spec_list;
    String title;
    String image;
    String price;
    String market_price;
    String stock;

    public ArrayList<Sku> getList() {
        return list;
    }

    public void setList(ArrayList<Sku> list) {
        this.list = list;
    }

    public ArrayList<SkuSpecs> getSkuspacelist() {
        return skuspacelist;
    }

    public void setSkuspacelist(ArrayList<SkuSpecs> skuspacelist) {
        this.skuspacelist = skuspacelist;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getSpec_list() {
        return spec_list;
    }

    public void setSpec_list(String spec_list) {
        this.spec_list = spec_list;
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

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
