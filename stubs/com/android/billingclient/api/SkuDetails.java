// Stand-in for the billing library's SkuDetails: the served library has none of the members the
// project uses (a, b, d()), so this keeps a product's details as the JSON they were given in.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    /** The JSON text the details were built from. */
    public final String a;
    /** The same JSON, parsed. */
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        this.a = json;
        this.b = new JSONObject(json);
    }

    public String getSku() {
        return b.optString("productId");
    }

    public String getType() {
        return b.optString("type");
    }

    /** The package name the product belongs to, or "" for this app's own products. */
    public String d() {
        return b.optString("packageName");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}
