package unnamed;

import java.util.Iterator;
import java.util.ServiceLoader;

import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Finds the Main dispatcher factories on the classpath.
 */
public final class DispatcherFactoryLoader {
    public static Iterator<MainDispatcherFactory> loadFactories() {
        // Uses the factory class's own loader. Factories are instantiated lazily as the iterator
        // advances.
        return ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator();
    }
}
