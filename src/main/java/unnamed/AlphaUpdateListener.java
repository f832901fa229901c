/*
 * Forwards each frame of a value animator to the end icon's view, so a running fade changes the
 * icon's alpha from frame to frame.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Sets the end icon's alpha to the animated value.
 */
public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final EndIconBehavior behavior;

    public AlphaUpdateListener(EndIconBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        behavior.endIconView.setAlpha((Float) animator.getAnimatedValue());
    }
}
