/*
 * Requests a plain buy intent for one SKU and item type at API level 3. That is the lowest level
 * connect accepts, so no feature check beyond the client being ready is needed.
 */
package unnamed;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/**
 * Asks the service for a plain buy intent (API 3).
 */
public final class BuyIntentSimpleCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final SkuDetails skuDetails;
    public final String itemType;

    public BuyIntentSimpleCallable(BillingClientImpl client, SkuDetails skuDetails, String itemType) {
        this.client = client;
        this.skuDetails = skuDetails;
        this.itemType = itemType;
    }

    @Override
    public Bundle call() throws Exception {
        return client.service.getBuyIntent(3, client.context.getPackageName(), skuDetails.getSku(), itemType, null);
    }
}
