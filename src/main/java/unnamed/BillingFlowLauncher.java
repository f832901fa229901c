/*
 * Launches a Play Billing purchase flow for one SkuDetails, optionally as a replacement for an
 * older SKU. run() checks the item list, fills a BuyParams, and then checks the client's
 * capability flags in a fixed order: ready, subscriptions, subscription update, extra params and
 * multi-item. It then builds a request Bundle and picks one of three callables to fetch a buy
 * intent, waiting up to 5000 ms for the result. A zero response code starts ProxyBillingActivity
 * with the returned PendingIntent; capability, timeout and service failures go to the listener's
 * onPurchasesUpdated with a fixed BillingResult and no purchases.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingFlowLauncher implements Runnable {

    /**
     * Supplies both the billing client and the activity that starts the proxy activity and whose
     * intent may carry PROXY_PACKAGE.
     */
    public final PurchaseFlowHolder flowHolder;
    /**
     * Used only together with oldSku; if either is null, both are dropped in run().
     */
    public final String oldPurchaseToken;
    public final String oldSku;
    public final SkuDetails skuDetails;

    public BillingFlowLauncher(PurchaseFlowHolder purchaseFlowHolder, String oldSku, SkuDetails skuDetails, String oldPurchaseToken) {
        this.flowHolder = purchaseFlowHolder;
        this.oldSku = oldSku;
        this.skuDetails = skuDetails;
        this.oldPurchaseToken = oldPurchaseToken;
    }

    @Override
    public void run() {
        // The single item is wrapped in a list so that the same multi-item checks and bundle code
        // apply; with one element, the size > 1 blocks are skipped.
        SkuDetails skuDetails = this.skuDetails;
        ArrayList<SkuDetails> list = new ArrayList<>();
        list.add(skuDetails);
        String replacedSku = this.oldSku;
        String replacedPurchaseToken;
        // a replaced SKU only counts together with its purchase token
        if (replacedSku == null || (replacedPurchaseToken = this.oldPurchaseToken) == null) {
            // Clearing both values means a SKU without a token, or a token without a SKU, requests
            // a plain purchase rather than a replacement.
            replacedSku = null;
            replacedPurchaseToken = null;
        }
        BillingClientBase billingClientBase = this.flowHolder.billingClient;
        Activity activity = this.flowHolder.activity;
        if (list.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        // A null skuDetails fails here with IllegalArgumentException, before the client is
        // touched.
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index) == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        // Mixed types are rejected unless either side is "play_pass_subs". For example,
        // ["subs","inapp"] throws, while ["play_pass_subs","inapp"] passes. Index 0 is compared
        // with itself, which always passes.
        if (list.size() > 1) {
            SkuDetails firstDetails = list.get(0);
            String firstType = firstDetails.getType();
            int size = list.size();
            int i = 0;
            while (i < size) {
                SkuDetails otherDetails = list.get(i);
                if (firstType.equals("play_pass_subs") || otherDetails.getType().equals("play_pass_subs") || firstType.equals(otherDetails.getType())) {
                    i++;
                } else {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            // The package name from d() follows the same rule as the type check, with the same
            // play_pass_subs exemption.
            String firstPackageName = firstDetails.d();
            int packageCheckCount = list.size();
            int j = 0;
            while (j < packageCheckCount) {
                SkuDetails otherDetails = list.get(j);
                if (firstType.equals("play_pass_subs") || otherDetails.getType().equals("play_pass_subs") || firstPackageName.equals(otherDetails.d())) {
                    j++;
                } else {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }
        BuyParams buyParams = new BuyParams();
        // A non-empty package name on the first item counts as an extra param below and also
        // selects API version 15 when the client allows it.
        buyParams.hasPackageName = !list.get(0).d().isEmpty();
        buyParams.accountId = null;
        // noValue stays null, so TextUtils.isEmpty is true for each of the bundle keys guarded by
        // it.
        String noValue = null;
        buyParams.obfuscatedProfileId = null;
        buyParams.oldSku = replacedSku;
        buyParams.oldSkuPurchaseToken = replacedPurchaseToken;
        buyParams.prorationMode = 0;
        buyParams.skuDetailsList = list;
        buyParams.vrPurchaseFlow = false;
        // The cast requires the client to be a BillingClientImpl; any other implementation throws
        // ClassCastException here.
        BillingClientImpl billingClientImpl = (BillingClientImpl) billingClientBase;
        // A disconnected client reports SERVICE_DISCONNECTED with null purchases instead of
        // throwing.
        if (!billingClientImpl.isReady()) {
            BillingResult notReadyResult = BillingResults.SERVICE_DISCONNECTED;
            ((PurchaseFlowHolder) billingClientImpl.broadcastManager.receiver.listener).onPurchasesUpdated(notReadyResult, null);
        } else {
            ArrayList<SkuDetails> detailsList = new ArrayList<>();
            detailsList.addAll(buyParams.skuDetailsList);
            SkuDetails primaryDetails = detailsList.get(0);
            String itemType = primaryDetails.getType();
            // Only "subs" items need subscriptionsSupported; other item types pass this check.
            if (!itemType.equals("subs") || billingClientImpl.subscriptionsSupported) {
                String skuToReplace = buyParams.oldSku;
                // A replacement (non-null oldSku) also needs subscriptionsUpdateSupported.
                if (skuToReplace == null || billingClientImpl.subscriptionsUpdateSupported) {
                    // Given the values set above (vr false, accountId and profile null,
                    // prorationMode 0), only hasPackageName can make this condition true.
                    if ((buyParams.vrPurchaseFlow || null != buyParams.accountId || null != buyParams.obfuscatedProfileId || buyParams.prorationMode != 0 || buyParams.hasPackageName) && !billingClientImpl.extraParamsSupported) {
                        BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
                        BillingResult extraParamsResult = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                        ((PurchaseFlowHolder) billingClientImpl.broadcastManager.receiver.listener).onPurchasesUpdated(extraParamsResult, null);
                        return;
                    }
                } else {
                    BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
                    BillingResult updateResult = BillingResults.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
                    ((PurchaseFlowHolder) billingClientImpl.broadcastManager.receiver.listener).onPurchasesUpdated(updateResult, null);
                    return;
                }
                // More than one item needs multiItemPurchaseSupported; one item always passes.
                if (detailsList.size() <= 1 || billingClientImpl.multiItemPurchaseSupported) {
                    String skuDescription = "";
                    // Joins each SkuDetails' toString with ", ", giving "a, b" for two items and
                    // no trailing separator.
                    for (int index = 0; index < detailsList.size(); index++) {
                        skuDescription = String.valueOf(skuDescription).concat(String.valueOf(detailsList.get(index)));
                        if (index < detailsList.size() - 1) {
                            skuDescription = String.valueOf(skuDescription).concat(", ");
                        }
                    }
                    String logTag = "BillingClient";
                    int length = String.valueOf(skuDescription).length();
                    // The 41 is the length of the two fixed texts: 28 for "Constructing buy intent
                    // for " plus 13 for ", item type: ".
                    StringBuilder sb = new StringBuilder(length + 41 + itemType.length());
                    sb.append("Constructing buy intent for ");
                    sb.append(skuDescription);
                    sb.append(", item type: ");
                    sb.append(itemType);
                    BillingHelper.logVerbose(logTag, sb.toString());
                    Callable callable = null;
                    // With extra params the request is a Bundle; otherwise a replacement uses
                    // BuyIntentCallable and a plain purchase uses BuyIntentSimpleCallable.
                    if (billingClientImpl.extraParamsSupported) {
                        boolean apiVersion9 = billingClientImpl.apiVersion9Supported;
                        boolean pendingPurchasesEnabled = billingClientImpl.pendingPurchasesEnabled;
                        String libraryVersion = billingClientImpl.libraryVersion;
                        Bundle bundle = new Bundle();
                        bundle.putString("playBillingLibraryVersion", libraryVersion);
                        int prorationMode = buyParams.prorationMode;
                        if (prorationMode != 0) {
                            bundle.putInt("prorationMode", prorationMode);
                        }
                        if (!TextUtils.isEmpty(buyParams.accountId)) {
                            bundle.putString("accountId", buyParams.accountId);
                        }
                        if (!TextUtils.isEmpty(buyParams.obfuscatedProfileId)) {
                            bundle.putString("obfuscatedProfileId", buyParams.obfuscatedProfileId);
                        }
                        if (buyParams.vrPurchaseFlow) {
                            bundle.putBoolean("vr", true);
                        }
                        // The replaced SKU is sent as a one-element string list under
                        // skusToReplace.
                        if (!TextUtils.isEmpty(buyParams.oldSku)) {
                            bundle.putStringArrayList("skusToReplace", new ArrayList(Arrays.asList(new String[]{buyParams.oldSku})));
                        }
                        if (!TextUtils.isEmpty(buyParams.oldSkuPurchaseToken)) {
                            bundle.putString("oldSkuPurchaseToken", buyParams.oldSkuPurchaseToken);
                        }
                        if (!TextUtils.isEmpty(noValue)) {
                            bundle.putString("oldSkuPurchaseId", noValue);
                        }
                        if (!TextUtils.isEmpty(noValue)) {
                            bundle.putString("paymentsPurchaseParams", noValue);
                        }
                        // Pending purchases are flagged only when API 9 is supported and the
                        // client enabled them.
                        if (apiVersion9 && pendingPurchasesEnabled) {
                            bundle.putBoolean("enablePendingPurchases", true);
                        }
                        // Only non-empty tokens go into skuDetailsTokens, but the three offer
                        // lists get one entry per item, so their indices line up with detailsList.
                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                        ArrayList offerIdTokens = new ArrayList();
                        ArrayList offerIds = new ArrayList();
                        ArrayList<Integer> offerTypes = new ArrayList<>();
                        int detailsCount = detailsList.size();
                        boolean hasOfferIdToken = false;
                        boolean hasOfferId = false;
                        boolean hasOfferType = false;
                        for (int index = 0; index < detailsCount; index++) {
                            SkuDetails itemDetails = detailsList.get(index);
                            if (!itemDetails.b.optString("skuDetailsToken").isEmpty()) {
                                skuDetailsTokens.add(itemDetails.b.optString("skuDetailsToken"));
                            }
                            String offerIdToken = "";
                            try {
                                // offer_id_token is parsed from the raw string a, not from the
                                // JSONObject b; a parse failure leaves the token as "".
                                offerIdToken = new JSONObject(itemDetails.a).optString("offer_id_token");
                            } catch (JSONException ignored) {
                                // malformed JSON leaves the token empty
                            }
                            String offerId = itemDetails.b.optString("offer_id");
                            int offerType = itemDetails.b.optInt("offer_type");
                            offerIdTokens.add(offerIdToken);
                            // These flags record whether any item has a non-empty value, and each
                            // list is added to the bundle only when its flag is set.
                            hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                            offerIds.add(offerId);
                            hasOfferId |= !TextUtils.isEmpty(offerId);
                            offerTypes.add(Integer.valueOf(offerType));
                            hasOfferType |= offerType != 0;
                        }
                        if (!skuDetailsTokens.isEmpty()) {
                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                        }
                        if (hasOfferIdToken) {
                            // A token the client cannot send stops the flow with
                            // OFFER_TOKEN_NOT_SUPPORTED before any request is made.
                            if (!billingClientImpl.offerTokenSupported) {
                                BillingResult offerTokenResult = BillingResults.OFFER_TOKEN_NOT_SUPPORTED;
                                ((PurchaseFlowHolder) billingClientImpl.broadcastManager.receiver.listener).onPurchasesUpdated(offerTokenResult, null);
                                return;
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                        }
                        if (hasOfferId) {
                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                        }
                        if (hasOfferType) {
                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                        }
                        boolean hasSkuPackageName = !TextUtils.isEmpty(primaryDetails.d());
                        if (hasSkuPackageName) {
                            bundle.putString("skuPackageName", primaryDetails.d());
                        }
                        if (!TextUtils.isEmpty(noValue)) {
                            bundle.putString("accountName", noValue);
                        }
                        // The first item is passed to the callable as the primary SKU, so only
                        // items from index 1 onward go into the additional lists.
                        if (detailsList.size() > 1) {
                            ArrayList additionalSkus = new ArrayList(detailsList.size() - 1);
                            ArrayList additionalSkuTypes = new ArrayList(detailsList.size() - 1);
                            for (int index = 1; index < detailsList.size(); index++) {
                                additionalSkus.add(detailsList.get(index).getSku());
                                additionalSkuTypes.add(detailsList.get(index).getType());
                            }
                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                        }
                        // A proxy package named in the launching activity's intent is forwarded
                        // along with its installed version; if the package is missing, "package
                        // not found" is recorded instead of failing.
                        if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                            String stringExtra = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", stringExtra);
                            try {
                                bundle.putString("proxyPackageVersion", billingClientImpl.context.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // Fallback order: 15 needs both the API 15 flag and a package name, then
                        // 9, then 7 for VR, else 6. For example, API 15 supported with no package
                        // name and API 9 supported gives 9.
                        int apiVersion = 6;
                        if (billingClientImpl.apiVersion15Supported && hasSkuPackageName) {
                            apiVersion = 15;
                        } else if (billingClientImpl.apiVersion9Supported) {
                            apiVersion = 9;
                        } else if (buyParams.vrPurchaseFlow) {
                            apiVersion = 7;
                        }
                        callable = new BuyIntentBundleCallable(billingClientImpl, apiVersion, primaryDetails, itemType, buyParams, bundle);
                    } else if (skuToReplace != null) {
                        callable = new BuyIntentCallable(billingClientImpl, buyParams, primaryDetails);
                    } else {
                        callable = new BuyIntentSimpleCallable(billingClientImpl, primaryDetails, itemType);
                    }
                    // The request runs on the client's executor, and this thread then blocks for
                    // up to 5000 ms on the future.
                    Future future = billingClientImpl.executeAsync(callable, 5000L, null);
                    try {
                        Bundle resultBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        int responseCode = BillingHelper.getResponseCodeFromBundle(resultBundle, "BillingClient");
                        String debugMessage = BillingHelper.getDebugMessageFromBundle(resultBundle, "BillingClient");
                        // A nonzero code from the service goes through reportResult with its code
                        // and debug message, and no activity is started.
                        if (responseCode != 0) {
                            BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: ".length() != 0 ? "Unable to buy item, Error response code: ".concat(String.valueOf(responseCode)) : new String("Unable to buy item, Error response code: "));
                            BillingResult errorResult = new BillingResult();
                            errorResult.responseCode = responseCode;
                            errorResult.debugMessage = debugMessage;
                            billingClientImpl.reportResult(errorResult);
                            return;
                        }
                        // ProxyBillingActivity receives the service's PendingIntent under
                        // BUY_INTENT and is started from the holder's activity.
                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                        intent.putExtra("BUY_INTENT", (PendingIntent) resultBundle.getParcelable("BUY_INTENT"));
                        activity.startActivity(intent);
                    } catch (TimeoutException | CancellationException e) {
                        String skuText = String.valueOf(skuDescription);
                        BillingHelper.logWarn(logTag, "Time out while launching billing flow: ; for sku: " + skuText + "; try to reconnect");
                        BillingResult timeoutResult = BillingResults.SERVICE_TIMEOUT;
                        ((PurchaseFlowHolder) billingClientImpl.broadcastManager.receiver.listener).onPurchasesUpdated(timeoutResult, null);
                        return;
                    } catch (Exception e) {
                        String skuText = String.valueOf(skuDescription);
                        BillingHelper.logWarn(logTag, "Exception while launching billing flow: ; for sku: " + skuText + "; try to reconnect");
                        BillingResult failureResult = BillingResults.SERVICE_DISCONNECTED;
                        ((PurchaseFlowHolder) billingClientImpl.broadcastManager.receiver.listener).onPurchasesUpdated(failureResult, null);
                        return;
                    }
                    BillingResult okResult = BillingResults.OK;
                } else {
                    BillingHelper.logWarn("BillingClient", "Current client doesn't support multi-item purchases.");
                    BillingResult multiItemResult = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                    ((PurchaseFlowHolder) billingClientImpl.broadcastManager.receiver.listener).onPurchasesUpdated(multiItemResult, null);
                    return;
                }
            } else {
                BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
                BillingResult subscriptionsResult = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                ((PurchaseFlowHolder) billingClientImpl.broadcastManager.receiver.listener).onPurchasesUpdated(subscriptionsResult, null);
                return;
            }
        }
    }
}
