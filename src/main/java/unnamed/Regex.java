/*
 * Wraps a compiled Pattern and splits text at its matches into at most limit pieces, where limit 0
 * means no cap.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Regex implements Serializable {
    public final Pattern nativePattern;

    public Regex(String pattern) {
        this.nativePattern = Pattern.compile(pattern);
    }

    public final List<String> split(CharSequence charSequence, int limit) {
        if (limit >= 0) {
            Matcher matcher = this.nativePattern.matcher(charSequence);
            // No match, or limit 1, returns the whole input as the only element.
            if (!matcher.find() || limit == 1) {
                return Collections.singletonList(charSequence.toString());
            }
            // Initial capacity is limit when it is 1 to 10, otherwise 10.
            ArrayList<String> parts = new ArrayList<>(limit > 0 && limit <= 10 ? limit : 10);
            // After limit - 1 pieces the loop stops, and the rest of the text becomes the last
            // piece. With limit 0 this is -1, so the loop never stops early: "a,b,c" split on ","
            // gives [a, b, c] with limit 0 and [a, b,c] with limit 2.
            int lastSplitIndex = limit - 1;
            int start = 0;
            do {
                parts.add(charSequence.subSequence(start, matcher.start()).toString());
                start = matcher.end();
                if (lastSplitIndex >= 0 && parts.size() == lastSplitIndex) {
                    break;
                }
            } while (matcher.find());
            // Trailing text is always appended, so "a," gives [a, ""].
            parts.add(charSequence.subSequence(start, charSequence.length()).toString());
            return parts;
        }
        // A negative limit throws IllegalArgumentException.
        StringBuilder sb = new StringBuilder();
        sb.append("Limit must be non-negative, but was ");
        sb.append(limit);
        sb.append('.');
        throw new IllegalArgumentException(sb.toString());
    }

    @Override
    public String toString() {
        return this.nativePattern.toString();
    }
}
