/*
 * Checks copies of Material Components helpers inside a live activity: the clear-text end icon
 * delegate, the listener that hides a floating action button when an animation ends, the listener
 * that shows a circular reveal overlay, and the callback that puts a typeface on a paint.
 * Animations are driven either by starting and ending a ValueAnimator directly, or by settle,
 * which advances the main looper so fade animations finish before visibility is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialCopiesTest {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Advances 300 ms of fake time on the main looper, long enough for the icon's show and hide
     * animations to end.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void clearTextIconFollowsTheTextAndClearsIt() {
        TextInputLayout layout = new TextInputLayout(activity);
        TextInputEditText editText = new TextInputEditText(layout.getContext());
        layout.addView(editText);
        activity.setContentView(layout);
        // The layout is put in custom mode first; initialize then sets the icon drawable and the
        // clear_text content description.
        layout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        ClearTextEndIconDelegate delegate = new ClearTextEndIconDelegate(layout);
        delegate.initialize();
        assertEquals(activity.getString(R.string.clear_text), layout.getEndIconContentDescription().toString());
        assertNotNull(layout.getEndIconDrawable());
        // The field holds focus while its text changes; the icon shows when there is text and
        // hides when the field is empty.
        editText.requestFocus();
        editText.setText("abc");
        settle();
        assertTrue(layout.isEndIconVisible());
        editText.setText("");
        settle();
        assertFalse(layout.isEndIconVisible());
        editText.setText("x");
        settle();
        // Clicking the icon clears the field, and the icon then hides.
        delegate.endIconView.performClick();
        assertEquals("", editText.getText().toString());
        settle();
        assertFalse(layout.isEndIconVisible());

        layout.setSuffixText("kg");
        // A visible suffix brings the icon back even with the field empty; hiding the suffix hides
        // the icon again.
        delegate.onSuffixVisibilityChanged(true);
        settle();
        assertTrue(layout.isEndIconVisible());
        delegate.onSuffixVisibilityChanged(false);
        settle();
        assertFalse(layout.isEndIconVisible());
    }

    @Test
    public void hideListenerAppliesTheEndVisibilityUnlessCancelled() {
        FloatingActionButton fab = new FloatingActionButton(activity);
        // The controller exposes animState and currentAnimator, which the listener sets when the
        // animation starts and clears when it ends.
        FabController controller = new FabController(fab);
        FloatingActionButton[] hidden = {null};
        VisibilityCallbackWrapper wrapper = new VisibilityCallbackWrapper(fab, new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton button) {
                hidden[0] = button;
            }
        });
        // Covers both end states: true ends at GONE and false at INVISIBLE. During the run the
        // button stays VISIBLE with animState 1; the end resets animState to 0 and hidden holds
        // the button.
        for (boolean gone : new boolean[]{true, false}) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addListener(new VisibilityAnimatorListener(controller, gone, wrapper));
            animator.start();
            assertEquals(View.VISIBLE, fab.getVisibility());
            assertEquals(1, controller.animState);
            assertSame(animator, controller.currentAnimator);
            animator.end();
            assertEquals(gone ? View.GONE : View.INVISIBLE, fab.getVisibility());
            assertEquals(0, controller.animState);
            assertNull(controller.currentAnimator);
            assertSame(fab, hidden[0]);
        }

        // Reset first, so a value left over from the loop cannot pass the cancel check.
        hidden[0] = null;
        ValueAnimator cancelled = ValueAnimator.ofFloat(0, 1);
        cancelled.addListener(new VisibilityAnimatorListener(controller, true, wrapper));
        cancelled.start();
        // A cancelled hide still drops currentAnimator, but it keeps the button visible and never
        // calls onHidden.
        cancelled.cancel();
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertNull(hidden[0]);
        assertNull(controller.currentAnimator);
    }

    @Test
    public void overlayIsShownOnlyWhileTheRevealRuns() {
        CircularRevealFrameLayout view = new CircularRevealFrameLayout(activity);
        ColorDrawable overlay = new ColorDrawable(Color.RED);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // The overlay is on the view only between the start and the end of the animation.
        animator.addListener(new CircularRevealOverlayListener(null, view, overlay));
        animator.start();
        assertSame(overlay, view.getCircularRevealOverlayDrawable());
        animator.end();
        assertNull(view.getCircularRevealOverlayDrawable());
    }

    @Test
    public void typefaceIsOnThePaintBeforeTheDelegateHears() {
        TextPaint paint = new TextPaint();
        Typeface[] seen = {null};
        int[] failure = {0};
        PaintingTypefaceCallback callback = new PaintingTypefaceCallback(
                new TextAppearance(activity, com.google.android.material.R.style.TextAppearance_MaterialComponents_Body1), paint,
                new TextAppearanceFontCallback() {
                    @Override
                    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
                        seen[0] = paint.getTypeface();
                    }

                    @Override
                    public void onFontRetrievalFailed(int reason) {
                        failure[0] = reason;
                    }
                });
        // The paint has no typeface until the callback runs.
        assertNull(paint.getTypeface());
        // The delegate reads the paint inside onFontRetrieved, so seen proves the typeface was
        // already on the paint when the delegate was called.
        callback.onFontRetrieved(Typeface.MONOSPACE, true);
        assertNotNull(seen[0]);
        assertSame(paint.getTypeface(), seen[0]);
        // A failure reason is passed through unchanged.
        callback.onFontRetrievalFailed(-3);
        assertEquals(-3, failure[0]);
    }
}
