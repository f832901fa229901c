/*
 * Exercises the purchase flow between PurchaseFlowHolder, its BillingClientImpl and a
 * BillingServiceStandIn service, with results collected through the holder's listener. The launch
 * helper runs a BillingFlowLauncher on the test thread and then idles the main looper, so a result
 * posted there reaches the listener before it is read. Tests flip the client's feature flags or
 * replace its service to choose which result comes back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.BillingServiceStandIn;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingFlowTest {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    BillingServiceStandIn service = new BillingServiceStandIn();
    /**
     * One-slot array written by the listener lambda; it holds the last result and stays null when
     * the listener is never called.
     */
    BillingResult[] heard = {null};
    PurchaseFlowHolder holder = new PurchaseFlowHolder(activity, service, (result, purchases) -> heard[0] = result);
    BillingClientImpl client = (BillingClientImpl) holder.billingClient;

    /**
     * Builds an inapp product "pro" and splices extra JSON fields in after the type, for example
     * details(",\"packageName\":\"other.app\"").
     */
    static SkuDetails details(String json) throws Exception {
        return new SkuDetails("{\"productId\":\"pro\",\"type\":\"inapp\"" + json + "}");
    }

    BillingResult launch(SkuDetails details, String oldSku) throws Exception {
        // An old SKU comes with the token "token"; with no old SKU, both are null.
        new BillingFlowLauncher(holder, oldSku, details, oldSku == null ? null : "token").run();
        shadowOf(Looper.getMainLooper()).idle();
        return heard[0];
    }

    @Test
    public void theStandInAnswersUnpaid() throws Exception {
        // The result is awaited by polling: the loop idles the main looper every 10 ms for up to 5
        // s, until the listener fires.
        holder.launchBillingFlow(details(""), null, null);
        for (long end = System.currentTimeMillis() + 5000; heard[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The service's default answer becomes BILLING_UNAVAILABLE with the product id in the
        // debug message, and no activity is started.
        assertEquals(BillingServiceStandIn.BILLING_UNAVAILABLE, heard[0].responseCode);
        assertTrue(heard[0].debugMessage, heard[0].debugMessage.contains("pro"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void connectingReadsTheServicesFeatures() {
        // The service's API level decides which features connect turns on. Level 9 marks the
        // client ready with extra params and version 9, but not multi-item, offer tokens or
        // version 15. Level 2 leaves the client not ready.
        service.apiLevel = 9;
        BillingClientImpl level9 = new BillingClientImpl(activity, holder);
        level9.connect(service);
        assertTrue(level9.isReady() && level9.extraParamsSupported && level9.apiVersion9Supported);
        assertFalse(level9.multiItemPurchaseSupported || level9.offerTokenSupported || level9.apiVersion15Supported);
        service.apiLevel = 2;
        BillingClientImpl none = new BillingClientImpl(activity, holder);
        none.connect(service);
        assertFalse(none.isReady());
    }

    @Test
    public void eachRefusalReachesTheListener() throws Exception {
        // Flags stay cleared from one launch to the next, so each later details value avoids the
        // features already switched off and only the newly cleared check can refuse it. assertSame
        // shows the results are shared constants.
        client.offerTokenSupported = false;
        assertSame(BillingResults.OFFER_TOKEN_NOT_SUPPORTED, launch(details(",\"offer_id_token\":\"t\""), null));
        client.extraParamsSupported = false;
        assertSame(BillingResults.EXTRA_PARAMS_NOT_SUPPORTED, launch(details(",\"packageName\":\"other.app\""), null));
        client.subscriptionsUpdateSupported = false;
        assertSame(BillingResults.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED, launch(details(""), "old"));
        client.subscriptionsSupported = false;
        assertSame(BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED,
                launch(new SkuDetails("{\"productId\":\"pro\",\"type\":\"subs\"}"), null));
        // With no service at all, the launch reports SERVICE_DISCONNECTED.
        client.service = null;
        assertSame(BillingResults.SERVICE_DISCONNECTED, launch(details(""), null));
    }

    @Test
    public void aServiceThatNeverAnswersTimesOut() throws Exception {
        CountDownLatch never = new CountDownLatch(1);
        // This service blocks forever in getBuyIntentExtraParams, so the launcher has to stop
        // waiting on its own and report SERVICE_TIMEOUT.
        client.service = new BillingServiceStandIn() {
            @Override
            public Bundle getBuyIntentExtraParams(int api, String pkg, String sku, String type, String payload, Bundle extras) {
                try {
                    never.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        };
        assertSame(BillingResults.SERVICE_TIMEOUT, launch(details(""), null));
    }

    @Test
    public void anOkAnswerStartsTheProxyWithTheBuyIntent() throws Exception {
        PendingIntent buyIntent = PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
        service.answerOkWith(buyIntent);
        // An OK answer calls no listener, so the result stays null. Instead, ProxyBillingActivity
        // is started carrying the buy PendingIntent under BUY_INTENT.
        assertNull(launch(details(""), null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(buyIntent, started.getParcelableExtra("BUY_INTENT"));
    }
}
