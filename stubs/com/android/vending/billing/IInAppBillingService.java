// Stand-in for the store's in-app billing service interface (a remote service that is not
// rebuilt here): only the calls the project's billing client makes.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.List;

/**
 * Unlike the store's AIDL interface, these methods declare no RemoteException.
 */
public interface IInAppBillingService {
    /** 0 when the service supports this API level for the item type. */
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type,
                                     String developerPayload);

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload,
                                   Bundle extraParams);
}
