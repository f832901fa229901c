package unnamed;

import android.content.Context;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The billing client: connected to a billing service, it knows which features the service
 * supports, runs its requests on an executor and hands results to the listener, which passes them
 * on on the main thread.
 */
public class BillingClientImpl extends BillingClientBase {
    public final Context context;
    public final BillingBroadcastManager broadcastManager;
    public final String libraryVersion = "3.0.3";
    /**
     * Requests and their timeout checks share these two threads.
     */
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    public IInAppBillingService service;
    public boolean pendingPurchasesEnabled;
    public boolean subscriptionsSupported;
    public boolean subscriptionsUpdateSupported;
    public boolean extraParamsSupported;
    public boolean apiVersion9Supported;
    public boolean multiItemPurchaseSupported;
    public boolean offerTokenSupported;
    public boolean apiVersion15Supported;

    public BillingClientImpl(Context context, PurchaseFlowHolder listener) {
        this.context = context;
        this.broadcastManager = new BillingBroadcastManager(listener);
    }

    /**
     * Reads the highest API level the service supports for subscriptions and the features that
     * level brings; a service that supports in-app items at no level leaves the client not ready.
     */
    public void connect(IInAppBillingService service) {
        String packageName = context.getPackageName();
        // isBillingSupported answers 0 for yes. Without in-app support at API 3, the service is
        // never stored and isReady stays false.
        if (service == null || service.isBillingSupported(3, packageName, "inapp") != 0) {
            return;
        }
        // 2 means no subscription level was found, so every flag below turns false.
        int level = 2;
        // Counting down from 15 makes the first match the highest supported level. For example, a
        // service that first answers 0 at 9 turns on subscriptions, update, extra params and API
        // 9, and leaves the rest off.
        for (int candidate = 15; candidate >= 3; candidate--) {
            if (service.isBillingSupported(candidate, packageName, "subs") == 0) {
                level = candidate;
                break;
            }
        }
        subscriptionsSupported = level >= 3;
        subscriptionsUpdateSupported = level >= 5;
        extraParamsSupported = level >= 6;
        apiVersion9Supported = level >= 9;
        multiItemPurchaseSupported = level >= 12;
        offerTokenSupported = level >= 14;
        apiVersion15Supported = level >= 15;
        // Stored last, so isReady turns true only after every flag is set.
        this.service = service;
    }

    @Override
    public boolean isReady() {
        return service != null;
    }

    /**
     * Runs the callable on the executor and cancels it once the timeout has passed, then runs
     * onTimeout if one is given.
     */
    public Future<?> executeAsync(Callable<?> callable, long timeoutMillis, Runnable onTimeout) {
        Future<?> future = executor.submit(callable);
        executor.schedule(() -> {
            // The check runs timeoutMillis after submission. onTimeout runs only if the task has
            // not finished by then, and cancel(true) interrupts the task if it is running.
            if (!future.isDone()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
        return future;
    }

    public void reportResult(BillingResult result) {
        // Results pass on with a null purchase list.
        broadcastManager.receiver.listener.onPurchasesUpdated(result, null);
    }
}
