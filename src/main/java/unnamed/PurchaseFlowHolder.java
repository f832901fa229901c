package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.IInAppBillingService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's side of a purchase: it owns the billing client and the activity, launches the flow off
 * the main thread and passes every result to its listener on the main thread.
 */
public class PurchaseFlowHolder {
    public final Activity activity;
    public final BillingClientBase billingClient;
    public final Listener listener;
    /**
     * A single thread runs launches one at a time, in the order they were asked for.
     */
    public final ExecutorService launcher = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Hears the result of each purchase flow. */
    public interface Listener {
        void onPurchasesUpdated(BillingResult result, List<?> purchases);
    }

    public PurchaseFlowHolder(Activity activity, IInAppBillingService service, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        BillingClientImpl client = new BillingClientImpl(activity, this);
        client.connect(service);
        this.billingClient = client;
    }

    /**
     * Buys the product, replacing the old subscription when both its SKU and purchase token are
     * given.
     */
    public void launchBillingFlow(SkuDetails skuDetails, String oldSku, String oldPurchaseToken) {
        // Returns at once. The flow itself runs on the launcher thread.
        launcher.execute(new BillingFlowLauncher(this, oldSku, skuDetails, oldPurchaseToken));
    }

    public void onPurchasesUpdated(BillingResult result, List<?> purchases) {
        // Always posted, even from the main thread, so the listener runs later and never inside
        // this call.
        mainHandler.post(() -> listener.onPurchasesUpdated(result, purchases));
    }
}
