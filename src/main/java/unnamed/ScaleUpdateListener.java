/*
 * Applies each animated value to the end icon's X and Y scale alike, so 0.5 shrinks it evenly to
 * half size.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Scales the end icon by the animated value.
 */
public final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final EndIconBehavior behavior;

    public ScaleUpdateListener(EndIconBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The cast works only for a float ValueAnimator, whose animated value is a boxed Float.
        float scale = (Float) animator.getAnimatedValue();
        behavior.endIconView.setScaleX(scale);
        behavior.endIconView.setScaleY(scale);
    }
}
