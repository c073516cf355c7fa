/*
 * Reads resultStatus and result from a map of raw strings once, at construction, and exposes them
 * read-only. A key missing from the map leaves its field null, and later changes to the map do not
 * reach this object.
 */
package com.pelvalin.store.model;

import java.util.Map;

public class PayResult {
    String resultStatus;
    String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
