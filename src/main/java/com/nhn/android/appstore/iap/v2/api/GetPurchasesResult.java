/*
 * Holds the result of a purchases query as three string lists read from a Jackson JsonNode.
 * Product codes and signatures are converted directly, while each purchase entry is kept as its
 * own JSON text. The no-argument constructor and the setters let the lists be filled without
 * parsing.
 */
package com.nhn.android.appstore.iap.v2.api;

import com.nhn.android.appstore.common.jsonparser.JacksonParser;
import com.nhn.android.appstore.common.jsonparser.JsonParserException;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

/**
 * 
 *  getPurchases 수행결과를 담고 있는 객체<br>
 *  API result 필드의 json 데이터를 casting
 *
 */
public class GetPurchasesResult {
    private ArrayList<String> productCodeList;
    private ArrayList<String> signatureList;
    private ArrayList<String> purchaseDataList;

    public GetPurchasesResult() {
    }

    public GetPurchasesResult(JsonNode getPruchasesResultJsonNode) throws JsonParserException {

        // Both convertValue calls map a JSON array of strings straight to ArrayList<String>
        // through JacksonParser's shared instance.
        productCodeList = JacksonParser.getInstance().convertValue(getPruchasesResultJsonNode.get("productCodeList"),
                new TypeReference<ArrayList<String>>() { });

        signatureList = JacksonParser.getInstance().convertValue(getPruchasesResultJsonNode.get("signatureList"),
                new TypeReference<ArrayList<String>>() { });

        JsonNode purchaseDataListJsonNode = getPruchasesResultJsonNode.get("purchaseDataList");
        // A purchaseDataList that is not an array ends construction with JsonParserException, so
        // the caller never receives a half-filled object.
        if (!purchaseDataListJsonNode.isArray()) {
            throw new JsonParserException("purchaseDataList가 array 형태가 아닙니다.");
        }

        ArrayList<String> puchaseDataStringArrayList = new ArrayList<String>();
        for (JsonNode purchaseDataJsonNode : purchaseDataListJsonNode) { 
            // toString serializes the node back to JSON, so an object entry becomes text such as
            // {"a":1} and a string entry keeps its surrounding quotes.
            puchaseDataStringArrayList.add(purchaseDataJsonNode.toString());
        }

        purchaseDataList = puchaseDataStringArrayList;
    }

    public ArrayList<String> getProductCodeList() {
        return productCodeList;
    }

    public void setProductCodeList(ArrayList<String> productCodeList) {
        this.productCodeList = productCodeList;
    }

    public ArrayList<String> getPurchaseDataList() {
        return purchaseDataList;
    }

    public void setPurchaseDataList(ArrayList<String> purchaseDataList) {
        this.purchaseDataList = purchaseDataList;
    }

    public ArrayList<String> getSignatureList() {
        return signatureList;
    }

    public void setSignatureList(ArrayList<String> signatureList) {
        this.signatureList = signatureList;
    }

}
