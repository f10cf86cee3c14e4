/*
 * Pairs the lists of valid and invalid product strings; the constructor stores the given list
 * references as they are, and the getters return those same lists.
 */
package com.nhn.android.appstore.iap.v2.api;

import java.util.ArrayList;

public class ProductInfosResult {
    private ArrayList<String> validProducts;
    private ArrayList<String> invalidProducts;
    
    public ProductInfosResult(ArrayList<String> validProducts, ArrayList<String> invalidProducts) {
        this.validProducts = validProducts;
        this.invalidProducts = invalidProducts;
    }

    public ArrayList<String> getValidProducts() {
        return validProducts;
    }
    
    public ArrayList<String> getInvalidProducts() {
        return invalidProducts;
    }
}
