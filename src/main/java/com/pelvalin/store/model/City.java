/*
 * Holds one city entry and the District list below it, as plain fields with accessors.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class City {
    int area_id;
    int depth;
    String name;
    /**
     * The getter returns the live list, and nothing here checks that each District's parent_id
     * equals this area_id or that depth values step down.
     */
    ArrayList<District> childrenList;
    int parent_id;

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<District> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(ArrayList<District> childrenList) {
        this.childrenList = childrenList;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }
}
