/*
 * Serves as both a spec group and a spec value, as jsonToSku builds it. A group fills name and
 * values, and each element of values fills value_id and value, leaving the other pair null.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;

public class SkuSpecs {
    String name;
    ArrayList<SkuSpecs> values;
    String value_id;
    String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SkuSpecs> getValues() {
        return values;
    }

    public void setValues(ArrayList<SkuSpecs> values) {
        this.values = values;
    }

    public String getValue_id() {
        return value_id;
    }

    public void setValue_id(String value_id) {
        this.value_id = value_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
