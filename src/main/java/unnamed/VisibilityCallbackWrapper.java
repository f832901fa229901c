/*
 * Pairs a FloatingActionButton with its OnVisibilityChangedListener for the controller's
 * visibility callback; the class stores only these two references.
 */
package unnamed;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Passes the controller's visibility news on to a button's OnVisibilityChangedListener.
 */
public final class VisibilityCallbackWrapper implements FabController.VisibilityCallback {
    public final FloatingActionButton button;
    public final FloatingActionButton.OnVisibilityChangedListener listener;

    public VisibilityCallbackWrapper(FloatingActionButton button, FloatingActionButton.OnVisibilityChangedListener listener) {
        this.button = button;
        this.listener = listener;
    }
}
