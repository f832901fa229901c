/*
 * Chooses the main dispatcher once, in the static initializer. It reads the fast service loader
 * property, loads every MainDispatcherFactory, keeps the one with the highest load priority and
 * asks it to create the dispatcher. No factory, or a null result, throws IllegalStateException, so
 * the first access to MAIN fails class initialization.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.internal.SystemPropsKt;

public final class MainDispatcherLoader {
    public static final boolean FAST_SERVICE_LOADER;
    public static final MainCoroutineDispatcher MAIN;

    static {
        String systemProperty = SystemPropsKt.systemProp("kotlinx.coroutines.fast.service.loader");
        // An unset property gives true; any set value goes through parseBoolean, so "false" or any
        // text other than "true" in some case gives false.
        FAST_SERVICE_LOADER = systemProperty != null ? Boolean.parseBoolean(systemProperty) : true;
        MainCoroutineDispatcher mainDispatcher;
        try {
            Iterator iterator = DispatcherFactoryLoader.loadFactories();
            Sequence sequence = SequencesKt.asSequence(iterator);
            // Wrapping in ConstrainedOnceSequence makes the loaded sequence single-use before it
            // is copied into a list.
            List list = SequencesKt.toList(!(sequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence<>(sequence) : sequence);
            // pick the factory with the highest load priority
            Iterator factories = list.iterator();
            Object best;
            if (!factories.hasNext()) {
                best = null;
            } else {
                best = factories.next();
                // Only a strictly higher priority replaces the current best, so ties keep the
                // earlier factory. Priorities 0, 2, 2 pick the first factory with 2.
                if (factories.hasNext()) {
                    int bestPriority = ((MainDispatcherFactory) best).getLoadPriority();
                    do {
                        Object candidate = factories.next();
                        int candidatePriority = ((MainDispatcherFactory) candidate).getLoadPriority();
                        if (bestPriority < candidatePriority) {
                            best = candidate;
                            bestPriority = candidatePriority;
                        }
                    } while (factories.hasNext());
                }
            }
            MainDispatcherFactory factory = (MainDispatcherFactory) best;
            mainDispatcher = null;
            if (factory != null) {
                try {
                    // The chosen factory receives the whole factory list, not only itself.
                    mainDispatcher = factory.createDispatcher(list);
                } catch (Throwable e) {
                    // The factory's error hint runs before the original throwable is rethrown.
                    factory.hintOnError();
                    throw e;
                }
            }
            if (mainDispatcher == null) {
                throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            }
        } catch (Throwable e) {
            throw e;
        }
        MAIN = mainDispatcher;
    }
}
