/*
 * Pairs a billing response code with a debug message. The no-argument constructor leaves the code
 * at 0 and the message null until the fields are set.
 */
package unnamed;

/**
 * A billing response code with its debug message.
 */
public class BillingResult {
    public int responseCode;
    public String debugMessage;

    public BillingResult() {
    }

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
