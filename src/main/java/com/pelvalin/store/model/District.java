/*
 * Holds one district entry, the element type of City.childrenList, as plain fields with accessors.
 */
package com.pelvalin.store.model;

public class District {
    int area_id;
    String name;
    /**
     * parent_id is stored as given; nothing checks it against the owning City's area_id.
     */
    int parent_id;
    int depth;

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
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

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
