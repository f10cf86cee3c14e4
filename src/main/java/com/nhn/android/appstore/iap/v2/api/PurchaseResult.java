/*
 * Keeps one purchase from a JSON reply: the appProductPurchase node saved as JSON text and the
 * text value of the signature field, both read once in the constructor.
 */
package com.nhn.android.appstore.iap.v2.api;

import org.codehaus.jackson.JsonNode;

/**
 * 
 *  구매 결과를 가지고 있는 객체
 *
 */
public class PurchaseResult {
    private String purchaseAsJsonText;
    private String signature;

    public PurchaseResult(JsonNode getPruchasesResultJsonNode) {
        this.purchaseAsJsonText = getPruchasesResultJsonNode.get("appProductPurchase").toString();
        this.signature = getPruchasesResultJsonNode.get("signature").getTextValue();
    }

    public String getPurchaseAsJsonText() {
        return purchaseAsJsonText;
    }

    public String getSignature() {
        return signature;
    }

}
