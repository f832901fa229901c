package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Makes the end icon visible when its show animation starts.
 */
public final class ShowAnimationListener extends AnimatorListenerAdapter {
    public final EndIconBehavior behavior;

    public ShowAnimationListener(EndIconBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        behavior.textInputLayout.setEndIconVisible(true);
    }
}
