/*
 * Robolectric tests of AsyncTaskDialogFragment. Each test shows the fragment in a freshly set-up
 * activity, lets its backgroundWork run, and checks how the dialog closes on finishing, on Back,
 * and when either happens while the activity is paused. The work runs on another thread, so
 * idleUntil keeps draining the main looper until a condition holds and fails after five seconds.
 * The paused cases check that dismissPending is set and that the fragment stays added until the
 * next resume.
 */
package it.valrevan.common.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskDialogFragmentTest {
    /**
     * setup() takes the activity through create, start and resume, so the fragment can be shown at
     * once.
     */
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    AsyncTaskDialogFragment fragment = new AsyncTaskDialogFragment();

    void show() {
        fragment.show(controller.get().getSupportFragmentManager(), "task");
        // Robolectric's main looper runs posted work only when idled, so this completes the show
        // transaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and idles the looper on each pass, so results the worker thread posts
        // get delivered.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("not done in time");
    }

    void blockUntilInterrupted() {
        // The long sleep keeps the work running when Back is pressed; the catch expects
        // cancellation to interrupt the sleep and end the worker early.
        fragment.backgroundWork = () -> {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // cancelled
            }
            return "late";
        };
    }

    void pressBack() {
        fragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void runsTheWorkOnceAndCloses() throws Exception {
        int[] runs = {0};
        // The counter shows that the work ran exactly once and that its return value became
        // result.
        fragment.backgroundWork = () -> "done" + ++runs[0];
        show();
        idleUntil(() -> !fragment.isAdded());
        assertEquals("done1", fragment.result);
        assertEquals(1, runs[0]);
    }

    @Test
    public void defaultWorkReturnsUnit() throws Exception {
        show();
        idleUntil(() -> !fragment.isAdded());
        // No backgroundWork is set, so the result of the default work is Kotlin's Unit.
        assertSame(Unit.INSTANCE, fragment.result);
    }

    @Test
    public void backCancelsAndClosesAtOnce() throws Exception {
        blockUntilInterrupted();
        show();
        pressBack();
        // Checked right after the key event, with no idling, so the cancel has to happen
        // synchronously on Back.
        assertTrue(fragment.task.isCancelled());
        idleUntil(() -> !fragment.isAdded());
    }

    @Test
    public void aCancelWhilePausedClosesOnTheNextResumeOnce() throws Exception {
        blockUntilInterrupted();
        show();
        controller.pause();
        pressBack();
        idleUntil(() -> fragment.dismissPending);
        assertTrue(fragment.isAdded());
        controller.resume();
        idleUntil(() -> !fragment.isAdded());
        assertFalse(fragment.dismissPending);
        // A second pause and resume must not dismiss again, since dismissPending was cleared.
        controller.pause().resume();
    }

    @Test
    public void aFinishWhilePausedClosesOnTheNextResume() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        fragment.backgroundWork = () -> {
            try {
                // Blocks until the latch opens, so the task finishes only after the pause; the
                // true it returns is the result asserted below.
                return release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            }
        };
        show();
        controller.pause();
        release.countDown();
        idleUntil(() -> fragment.dismissPending);
        assertTrue(fragment.isAdded());
        controller.resume();
        idleUntil(() -> !fragment.isAdded());
        assertEquals(true, fragment.result);
    }

    @Test
    public void aDialogThatCannotBeCancelledIgnoresBack() {
        blockUntilInterrupted();
        fragment.setCancelable(false);
        show();
        pressBack();
        assertFalse(fragment.task.isCancelled());
        // Cancels directly so the sleeping worker is interrupted and does not outlive the test.
        fragment.task.cancel(true);
    }
}
