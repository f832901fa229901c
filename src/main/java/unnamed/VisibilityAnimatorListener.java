/*
 * Hides a FAB-controlled view with an animation. On start it makes the view visible and records
 * the running animator on the host; on end it clears that record and, unless the run was
 * cancelled, applies the final hidden visibility and notifies the callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

    public class VisibilityAnimatorListener extends AnimatorListenerAdapter {

      /**
       * Set by onAnimationCancel, which the animator calls before onAnimationEnd, so a cancelled
       * run skips its end-state work.
       */
      public boolean canceled;
      public final boolean visible;
      public final FabController.VisibilityCallback callback;

      public final FabController host;

      public VisibilityAnimatorListener(FabController host, boolean visible, FabController.VisibilityCallback callback) {
         super();
         this.host = host;
         this.visible = visible;
         this.callback = callback;
      }

      @Override
      public void onAnimationCancel(Animator animator) {
         this.canceled = true;
      }

      @Override
      public void onAnimationEnd(Animator animator) {
          // Host state is reset on every end, whether the run was cancelled or not.
          this.host.animState = 0;
          this.host.currentAnimator = null;
         if (!this.canceled) {
            // GONE when requested, otherwise INVISIBLE
            int visibility = this.visible ? View.GONE : View.INVISIBLE;
            this.host.view.internalSetVisibility(visibility, this.visible);
            FabController.VisibilityCallback listener = this.callback;
            if (listener != null) {
               // The callback must be a VisibilityCallbackWrapper; any other implementation fails
               // this cast.
               VisibilityCallbackWrapper wrapper = (VisibilityCallbackWrapper) listener;
               wrapper.listener.onHidden(wrapper.button);
            }
         }

      }

      @Override
      public void onAnimationStart(Animator animator) {
         // Made VISIBLE at start so the hide is drawn. Resetting canceled lets a later run
         // apply its end state after an earlier cancel.
         this.host.view.internalSetVisibility(View.VISIBLE, this.visible);
          this.host.animState = 1;
          this.host.currentAnimator = animator;
         this.canceled = false;
      }
   }
