package unnamed;

/**
 * Owns the receiver of the purchase results.
 */
public final class BillingBroadcastManager {
    public final BillingBroadcastReceiver receiver;

    public BillingBroadcastManager(PurchaseFlowHolder listener) {
        // The receiver is made once here and passes results on to the listener.
        this.receiver = new BillingBroadcastReceiver(listener);
    }
}
