/*
 * Base for main-thread dispatchers whose toString gives the public name when the instance is the
 * loaded main dispatcher or its immediate variant, and otherwise gives ClassName@hexAddress.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DebugStringsKt;

public abstract class MainDispatcher extends CoroutineDispatcher {
    /**
     * Returns null for any dispatcher other than MAIN and MAIN's immediate variant.
     */
    public final String describe() {
        if ((Object) this == MainDispatcherLoader.MAIN) {
            return "Dispatchers.Main";
        }
        CoroutineDispatcher mainDispatcher = null;
        // If MAIN has no immediate variant, getImmediate throws, mainDispatcher stays null and
        // only the plain name can match.
        try {
            mainDispatcher = MainDispatcherLoader.MAIN.getImmediate();
        } catch (UnsupportedOperationException ignored) {
            // the main dispatcher has no immediate variant
        }
        if (this == mainDispatcher) {
            return "Dispatchers.Main.immediate";
        }
        return null;
    }

    public abstract MainDispatcher immediate();

    @Override
    public String toString() {
        String describe = describe();
        if (describe != null) {
            return describe;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append('@');
        sb.append(DebugStringsKt.getHexAddress(this));
        return sb.toString();
    }
}
