/*
 * Pins down small helper classes one at a time: regex splitting, the Failure wrapper of Result,
 * the storage directory list, the per-thread random holder and the nano clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.content.Context;


import java.io.File;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreCopiesTest {
    @Test
    public void regexSplitHonoursTheLimit() {
        Regex comma = new Regex(",");
        // A limit of 0 means no limit, and a limit of n keeps at most n pieces, with the last
        // piece holding the rest. A trailing separator still leaves an empty last piece, unlike
        // String.split, and a negative limit throws.
        assertEquals(Arrays.asList("a", "b", "c"), comma.split("a,b,c", 0));
        assertEquals(Arrays.asList("a,b,c"), comma.split("a,b,c", 1));
        assertEquals(Arrays.asList("a", "b,c"), comma.split("a,b,c", 2));
        assertEquals(Arrays.asList("abc"), comma.split("abc", 0));
        assertEquals(Arrays.asList("a", ""), comma.split("a,", 0));
        assertThrows(IllegalArgumentException.class, () -> comma.split("a,b", -1));
    }

    @Test
    public void resultFailureWrapsTheException() {
        IllegalStateException e = new IllegalStateException("x");
        Result.Failure failure = new Result.Failure(e);
        // Failures compare by exception identity: the same instance is equal, but a new exception
        // with the same message is not.
        assertEquals(failure, new Result.Failure(e));
        assertNotEquals(failure, new Result.Failure(new IllegalStateException("x")));
        assertEquals("Failure(java.lang.IllegalStateException: x)", failure.toString());
        assertSame(e, Result.exceptionOrNull(failure));
        // Any value that is not a Failure, null included, has no exception.
        assertNull(Result.exceptionOrNull("plain"));
        assertNull(Result.exceptionOrNull(null));
    }

    @Test
    public void storageDirectoriesEndWithTheAppsExternalFilesDir() {
        Context context = RuntimeEnvironment.getApplication();
        File[] dirs = StorageUtils.getStorageDirectories(context);
        // The app's external files directory comes last, and every entry must be a readable
        // directory.
        assertEquals(context.getExternalFilesDir(null), dirs[dirs.length - 1]);
        for (File dir : dirs) assertTrue(dir + " is a readable directory", dir.isDirectory() && dir.canRead());
    }

    @Test
    public void randomContainerGivesEachThreadItsOwnRandom() throws Exception {
        RandomContainer container = new RandomContainer();
        Random mine = (Random) container.randomHolder.get();
        // randomHolder returns the same Random again on one thread and a different Random on
        // another thread.
        assertSame(mine, container.randomHolder.get());
        AtomicReference<Object> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(container.randomHolder.get()));
        thread.start();
        thread.join();
        assertTrue(other.get() instanceof Random);
        assertNotSame(mine, other.get());
    }

    @Test
    public void nanoClockAdvances() {
        long first = NanoClock.INSTANCE.currentTime();
        // Readings never go backwards between two calls.
        assertTrue(NanoClock.INSTANCE.currentTime() >= first);
    }
}
