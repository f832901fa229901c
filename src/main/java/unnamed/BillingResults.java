/*
 * Prebuilt results for outcomes the client decides itself: a timed-out call, a lost connection, or
 * a feature that the connected service's API level lacks. Every feature refusal uses the code
 * FEATURE_NOT_SUPPORTED and differs only in its message.
 */
package unnamed;

/**
 * The fixed results the client reports without asking the service.
 */
public final class BillingResults {
    public static final int FEATURE_NOT_SUPPORTED = -2;

    /**
     * These instances are shared and their fields are public and mutable, so callers must read
     * them and never change them.
     */
    public static final BillingResult OK = new BillingResult(0, "");
    public static final BillingResult SERVICE_TIMEOUT = new BillingResult(-3, "Timeout communicating with service.");
    public static final BillingResult SERVICE_DISCONNECTED = new BillingResult(-1, "Service connection is disconnected.");
    public static final BillingResult SUBSCRIPTIONS_NOT_SUPPORTED =
            new BillingResult(FEATURE_NOT_SUPPORTED, "Client does not support subscriptions.");
    public static final BillingResult SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED =
            new BillingResult(FEATURE_NOT_SUPPORTED, "Client does not support subscriptions update.");
    public static final BillingResult EXTRA_PARAMS_NOT_SUPPORTED =
            new BillingResult(FEATURE_NOT_SUPPORTED, "Client does not support extra params.");
    public static final BillingResult OFFER_TOKEN_NOT_SUPPORTED =
            new BillingResult(FEATURE_NOT_SUPPORTED, "Client does not support offer_id_token.");
    public static final BillingResult MULTI_ITEM_NOT_SUPPORTED =
            new BillingResult(FEATURE_NOT_SUPPORTED, "Client does not support multi-item purchases.");
}
