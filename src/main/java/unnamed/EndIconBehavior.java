package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Base of an end icon's behaviour on a material TextInputLayout: it sets the icon up in initialize()
 * and may follow the suffix text's visibility.
 */
public abstract class EndIconBehavior {
    public final TextInputLayout textInputLayout;
    public final Context context;
    /** The layout's end icon button. */
    public final View endIconView;

    public EndIconBehavior(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
        this.context = textInputLayout.getContext();
        // This is null when the layout holds no view with the material end icon id at construction
        // time.
        this.endIconView = textInputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon);
    }

    public abstract void initialize();

    /**
     * By default the suffix visibility is ignored. Subclasses override this method to follow it.
     */
    public void onSuffixVisibilityChanged(boolean visible) {
    }
}
