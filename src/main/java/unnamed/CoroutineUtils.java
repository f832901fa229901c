package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Helpers that the project calls by these names: the television check, and launch with Kotlin's
 * default arguments, which Java cannot call by the library's own name.
 */
public final class CoroutineUtils {
    /**
     * True on a television, where the screens use their layout-television variants.
     */
    public static boolean isTv(Context context) {
        // Only the type bits of uiMode are compared; the night-mode bits are masked out.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * launch with Kotlin's default arguments: bit 1 of mask leaves out the context, bit 2 the start.
     */
    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
                             Function2 block, int mask, Object unused) {
        // Example: mask 3 launches with EmptyCoroutineContext and CoroutineStart.DEFAULT, ignoring
        // both given values. Mask 0 uses both.
        return BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }
}
