package unnamed;

/**
 * Holds the listener that hears the purchase results.
 */
public final class BillingBroadcastReceiver {
    /**
     * Results reach this listener through reportResult in BillingClientImpl.
     */
    public final PurchaseFlowHolder listener;

    public BillingBroadcastReceiver(PurchaseFlowHolder listener) {
        this.listener = listener;
    }
}
