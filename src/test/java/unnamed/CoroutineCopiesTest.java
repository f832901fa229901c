/*
 * Tests coroutine helpers: the main dispatcher loader, how a dispatcher and a suspend block
 * describe themselves, and LifecycleStateObserver in a lifecycle's coroutine scope. Session and
 * Block are minimal subclasses that only fill in the abstract members, so the inherited toString
 * and arity logic can be checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleKt;

import it.valrevan.common.viewmodel.LifecycleStateObserver;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CoroutineCopiesTest {
    /**
     * Returns itself as the immediate dispatcher and runs every block inline on the caller's
     * thread.
     */
    static final class Session extends BaseSession {
        @Override
        public MainDispatcher immediate() {
            return this;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            block.run();
        }
    }

    /**
     * Arity 2 matches Function2; invoke and invokeSuspend do no work because only the inherited
     * behaviour is under test.
     */
    static final class Block extends ResumableContinuation implements Function2<Object, Object, Object> {
        Block(Continuation<Object> completion) {
            super(2, completion);
        }

        @Override
        public Object invoke(Object p1, Object p2) {
            return null;
        }

        @Override
        public Object invokeSuspend(Object value) {
            return value;
        }
    }

    @Test
    public void mainIsTheAndroidFactorysDispatcherOnTheMainLooper() throws Exception {
        // MAIN must be the same class as the dispatcher that Dispatchers.getMain returns.
        assertSame(Dispatchers.getMain().getClass(), MainDispatcherLoader.MAIN.getClass());
        AtomicReference<Thread> ran = new AtomicReference<>();
        // Dispatching from a worker thread only queues the block. It has not run when the thread
        // ends, and it runs on the main looper's thread once that looper is idled.
        Thread thread = new Thread(() -> MainDispatcherLoader.MAIN.dispatch(EmptyCoroutineContext.INSTANCE,
                () -> ran.set(Thread.currentThread())));
        thread.start();
        thread.join();
        assertNull(ran.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ran.get());
    }

    @Test
    public void anotherDispatcherIsNamedByClassAndIdentity() {
        Session session = new Session();
        // With no name from describe, toString falls back to the simple class name, then @, then a
        // hex identity hash.
        assertNull(session.describe());
        assertTrue(session.toString(), session.toString().matches("Session@[0-9a-f]+"));
    }

    @Test
    public void aBlockWithoutCompletionPrintsAsALambda() {
        // With no completion the block prints like a lambda; with a completion it prints as a
        // continuation.
        assertEquals(2, new Block(null).getArity());
        assertTrue(new Block(null).toString().startsWith("Function2<"));
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        assertTrue(new Block(completion).toString().startsWith("Continuation at "));
    }

    @Test
    public void observerLaunchesInTheLifecycleScopeOnStart() {
        // Only create runs here, so the observer is added before ON_START is delivered.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        Lifecycle lifecycle = controller.get().getLifecycle();
        lifecycle.addObserver(new LifecycleStateObserver());
        controller.start();
        // Once started, the scope's job is active with no child jobs, and destroying the activity
        // cancels it.
        Job job = JobKt.getJob(LifecycleKt.getCoroutineScope(lifecycle).getCoroutineContext());
        assertTrue(job.isActive());
        assertEquals(0, SequencesKt.count(job.getChildren()));
        controller.resume().pause().stop().destroy();
        assertTrue(job.isCancelled());
    }
}
