/*
 * A mutable holder for one purchase request: the SKUs to buy, the subscription being replaced with
 * its token and proration mode, and the account details.
 */
package unnamed;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * What one purchase flow asks for.
 */
public class BuyParams {
    public ArrayList<SkuDetails> skuDetailsList;
    public String oldSku;
    public String oldSkuPurchaseToken;
    public String accountId;
    public String obfuscatedProfileId;
    public int prorationMode;
    public boolean vrPurchaseFlow;
    public boolean hasPackageName;
}
