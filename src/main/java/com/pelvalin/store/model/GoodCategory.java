/*
 * Holds one category as plain fields with accessors, and its childrenlist of the same type lets
 * categories nest into a tree.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class GoodCategory {
    int category_id;
    int depth;
    /**
     * goods_num is stored as given, not counted from any goods list.
     */
    int goods_num;
    String image;
    String intro;
    String name;
    int parent_id;
    /**
     * The getter returns the live list; depth and parent_id are not checked against where a
     * category actually sits in this nesting, and a null list means no children are held.
     */
    ArrayList<GoodCategory> childrenlist;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public ArrayList<GoodCategory> getChildrenlist() {
        return childrenlist;
    }

    public void setChildrenlist(ArrayList<GoodCategory> childrenlist) {
        this.childrenlist = childrenlist;
    }
}
