package unnamed;

import android.os.Bundle;
import android.util.Log;

/**
 * Logging and the readers of the service's answer bundles.
 */
public final class BillingHelper {
    /** The code for an answer that cannot be read. */
    public static final int ERROR = 6;

    public static void logVerbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * RESPONSE_CODE as an int or a long; a missing code means OK, an unreadable one ERROR.
     */
    public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
        // A null bundle is ERROR, unlike a bundle with no code, which is OK.
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return ERROR;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            logVerbose(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        // A Long is narrowed by intValue, so a value outside the int range wraps around.
        if (code instanceof Integer || code instanceof Long) {
            return ((Number) code).intValue();
        }
        // Any other type, such as a String code, is not parsed.
        logWarn(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return ERROR;
    }

    public static String getDebugMessageFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return "";
        }
        Object message = bundle.get("DEBUG_MESSAGE");
        // A missing or non-String message gives the empty string, never null.
        return message instanceof String ? (String) message : "";
    }
}
