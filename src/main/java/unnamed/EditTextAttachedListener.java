package unnamed;

import com.google.android.material.textfield.TextInputLayout.OnEditTextAttachedListener;

import it.valrevan.common.textfield.TextInputLayout;

/**
 * Hooks the layout's text watcher to the EditText that is attached to it.
 */
public final class EditTextAttachedListener implements OnEditTextAttachedListener {
    public final TextInputLayout layout;

    public EditTextAttachedListener(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onEditTextAttached(com.google.android.material.textfield.TextInputLayout textInputLayout) {
        // Each call adds the layout's watcher once more, and nothing here removes it.
        textInputLayout.getEditText().addTextChangedListener(layout.textWatcher);
    }
}
