// Stand-in for the store's billing service, which is not rebuilt here. It supports the API
// levels up to apiLevel and sells nothing: every buy-intent request is answered with
// BILLING_UNAVAILABLE and a debug message, unless a test's own call to answerOkWith() sets a
// buy intent to answer with.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.List;

public class BillingServiceStandIn implements IInAppBillingService {
    public static final int BILLING_UNAVAILABLE = 3;

    public int apiLevel = 15;
    private PendingIntent buyIntent;

    /** For tests only: answer buy-intent requests with OK and this intent. */
    public void answerOkWith(PendingIntent buyIntent) {
        this.buyIntent = buyIntent;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion <= apiLevel ? 0 : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (buyIntent == null) {
            answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            answer.putString("DEBUG_MESSAGE", "The billing stand-in sells nothing: " + sku + " is not for sale.");
        } else {
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", buyIntent);
        }
        return answer;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        // oldSkus are ignored here, though the store's service uses them to pick the items being
        // replaced.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        // extraParams are ignored here, unlike the store's service.
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }
}
