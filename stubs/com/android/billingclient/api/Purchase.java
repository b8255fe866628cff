/* Stand-in for Play Billing, which no registry here serves: it answers unpaid; no purchase is made or listed. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase as its JSON describes it ("productIds"). */
public class Purchase {
    private final List<String> products = new ArrayList<>();

    public Purchase(String json, String signature) throws JSONException {
        JSONArray ids = new JSONObject(json).getJSONArray("productIds");
        for (int i = 0; i < ids.length(); i++)
            products.add(ids.getString(i));
    }

    public List<String> getProducts() { return products; }
}
