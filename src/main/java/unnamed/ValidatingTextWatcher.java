/*
 * Re-runs the layout's validation after each edit; the other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import it.valrevan.common.textfield.TextInputLayout;

/**
 * Validates the layout after each change of its text while validateOnTextChange is set.
 */
public final class ValidatingTextWatcher implements TextWatcher {
    public final TextInputLayout layout;

    public ValidatingTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag is read on every edit, so switching it takes effect from the next change.
        if (layout.validateOnTextChange) {
            layout.validate();
        }
    }
}
