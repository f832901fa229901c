/*
 * Sets the end icon invisible only when the hide animation ends, so the icon stays visible while
 * it animates out.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Hides the end icon when its hide animation ends.
 */
public final class HideAnimationListener extends AnimatorListenerAdapter {
    public final EndIconBehavior behavior;

    public HideAnimationListener(EndIconBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        behavior.textInputLayout.setEndIconVisible(false);
    }
}
