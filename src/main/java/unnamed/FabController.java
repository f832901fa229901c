package unnamed;

import android.animation.Animator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The show/hide animation state of a FloatingActionButton: 0 none, 1 hiding.
 */
public class FabController {
    public final FloatingActionButton view;
    public int animState;
    /**
     * Stays null until something assigns it, since this class never sets it.
     */
    public Animator currentAnimator;

    public FabController(FloatingActionButton view) {
        this.view = view;
    }

    /** Hears when the button has been shown or hidden. */
    public interface VisibilityCallback {
    }
}
