/*
 * Represents an area with name, area_id, depth, parent_id and a list of City children, each stored
 * as given. childrenList is null until setChildrenList is called. parent_id has a setter but no
 * getter, so outside this package it cannot be read back.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class Province {
    String name;
    int area_id;
    int depth;
    ArrayList<City> childrenList;
    int parent_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public ArrayList<City> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(ArrayList<City> childrenList) {
        this.childrenList = childrenList;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }
}
