/*
 * Requests a buy intent that replaces buyParams.oldSku with the new SKU as a subscription. It is
 * fixed at API level 5, the level from which connect reports subscription updates as supported.
 */
package unnamed;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Asks the service for a buy intent that replaces the old subscription (API 5).
 */
public final class BuyIntentCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final BuyParams buyParams;
    public final SkuDetails skuDetails;

    public BuyIntentCallable(BillingClientImpl client, BuyParams buyParams, SkuDetails skuDetails) {
        this.client = client;
        this.buyParams = buyParams;
        this.skuDetails = skuDetails;
    }

    @Override
    public Bundle call() throws Exception {
        // Only one old SKU is sent, wrapped in a single-item list.
        return client.service.getBuyIntentToReplaceSkus(5, client.context.getPackageName(),
                Collections.singletonList(buyParams.oldSku), skuDetails.getSku(), "subs", null);
    }
}
