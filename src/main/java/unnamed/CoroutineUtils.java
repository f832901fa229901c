package unnamed;

import kotlin.text.CharsKt;

/**
 * Small helpers that the project calls by these names; each hands on to the library's routine.
 */
public final class CoroutineUtils {
    public static boolean isWhitespace(char c) {
        return CharsKt.isWhitespace(c);
    }
}
