package unnamed;

/**
 * A connection to the billing service.
 */
public abstract class BillingClientBase {
    /**
     * True once a connection to the billing service has been set up.
     */
    public abstract boolean isReady();
}
