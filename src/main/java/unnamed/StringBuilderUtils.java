package unnamed;

public final class StringBuilderUtils {
    /**
     * Returns a new builder that already holds the given start.
     */
    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }
}
