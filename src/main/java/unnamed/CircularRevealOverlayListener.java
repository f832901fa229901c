/*
 * Shows an overlay drawable on a circular-reveal view only while an animation runs: the drawable
 * is installed when the animator starts and removed again when it ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class CircularRevealOverlayListener extends AnimatorListenerAdapter {
	public final Drawable overlayDrawable;
	public final CircularRevealWidget revealView;

	/**
	 * The behavior argument is not stored; only the reveal target and the drawable are kept.
	 */
	public CircularRevealOverlayListener(FabTransformationBehavior fabTransformationBehavior, CircularRevealWidget revealTarget, Drawable drawable) {
		this.revealView = revealTarget;
		this.overlayDrawable = drawable;
	}

	@Override
	public void onAnimationStart(Animator animator) {
		this.revealView.setCircularRevealOverlayDrawable(this.overlayDrawable);
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		this.revealView.setCircularRevealOverlayDrawable(null);
	}
}
