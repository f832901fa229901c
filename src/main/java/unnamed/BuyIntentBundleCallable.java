/*
 * Requests a buy-intent bundle for one SKU from the connected service, at the API level given by
 * the caller, and passes the extra params bundle along. Submitting it through executeAsync cancels
 * a service call that hangs past the timeout.
 */
package unnamed;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

/**
 * Asks the service for a buy intent with the extra params bundle, at the given API level.
 */
public final class BuyIntentBundleCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final int apiVersion;
    public final SkuDetails skuDetails;
    public final String itemType;
    public final BuyParams buyParams;
    public final Bundle extraParams;

    public BuyIntentBundleCallable(BillingClientImpl client, int apiVersion, SkuDetails skuDetails, String itemType,
                                   BuyParams buyParams, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.skuDetails = skuDetails;
        this.itemType = itemType;
        this.buyParams = buyParams;
        this.extraParams = extraParams;
    }

    @Override
    public Bundle call() throws Exception {
        // client.service is only set once connect succeeds; before that, this throws
        // NullPointerException.
        return client.service.getBuyIntentExtraParams(apiVersion, client.context.getPackageName(), skuDetails.getSku(),
                itemType, null, extraParams);
    }
}
