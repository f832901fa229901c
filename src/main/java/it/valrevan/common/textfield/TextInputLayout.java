/*
 * Extends the material text field with a plain text API and a check that the text is not blank.
 * validate reads the attached EditText. If the text is missing, empty or only whitespace, it sets
 * a localized error and returns false; otherwise it clears the error. isInvalid inverts that
 * result. setValidator turns the check on or off, and setUnchangedHint swaps the hint while
 * keeping the previous one.
 */
package it.valrevan.common.textfield;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import it.valrevan.common.R;

import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.CharsKt;
import unnamed.EditTextAttachedListener;
import unnamed.NotEmptyValidator;
import unnamed.ValidatingTextWatcher;

@SuppressWarnings("unused")
public final class TextInputLayout extends com.google.android.material.textfield.TextInputLayout {
	public final ValidatingTextWatcher textWatcher = new ValidatingTextWatcher(this);
	public Validator validator;

	public interface Validator {
	}

	/**
	 * Hint the EditText had before setUnchangedHint replaced it, or empty if it had none.
	 */
	public CharSequence unchangedHint;
	/**
	 * Starts true and is set to false by setUnchangedHint.
	 */
	public boolean hintChangeable;

	public boolean validateOnTextChange;

	public TextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnEditTextAttachedListener(new EditTextAttachedListener(this));
		hintChangeable = true;
	}

	/**
	 * Without a validator the text always passes. The validator has to be a NotEmptyValidator
	 * because of the cast, and only the blank check is run. Example: "  " is all whitespace and
	 * fails, while " a" stops scanning at index 1 and passes.
	 */
	public final boolean validate() {
		if (validator != null) {
			final EditText editText = getEditText();
			final NotEmptyValidator notEmptyValidator = (NotEmptyValidator) validator;
			final CharSequence cs = editText != null ? editText.getText() : null;
			boolean error = true;
			if (cs != null) {
				if (cs.length() != 0) {
					// The text counts as empty when every character is whitespace
					final IntProgression indices = new IntRange(0, cs.length() - 1);
					boolean blank = true;
					if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
						final Iterator iterator = indices.iterator();
						while (((IntProgressionIterator) iterator).hasNext()) {
							// Stops at the first character that is not whitespace, since one such
							// character is enough to pass.
							if (!CharsKt.isWhitespace(cs.charAt(((IntIterator) iterator).nextInt()))) {
								blank = false;
								break;
							}
						}
					}
					error = blank;
				}
			}
			String errorMessage = null;
			// With no EditText, or no Context to load the message from, no error message is built
			// and validation passes.
			if (error && editText != null) {
				Context context = editText.getContext();
				if (context != null) errorMessage = context.getString(R.string.validation_empty);
			}
			if (errorMessage != null) {
				setError(errorMessage);
				return false;
			}
		}
		setError("");
		return true;
	}

	public final boolean isInvalid() {
		return !validate();
	}

	public final void setText(String text) {
		final EditText editText = getEditText();
		if (editText != null) editText.setText(text);
	}

	/**
	 * Returns an empty string, never null, when no EditText or text is present.
	 */
	public final String getText() {
		EditText editText = getEditText();
		if (editText != null) {
			final Editable text = editText.getText();
			if (text != null) {
				final String s = text.toString();
				if (s != null) return s;
			}
		}
		return "";
	}

	/**
	 * Clearing the validator also turns off validation on text change. Any error shown is cleared
	 * in both cases.
	 */
	public final void setValidator(Validator v, boolean onTextChange) {
		validator = v;
		if (validator != null) validateOnTextChange = onTextChange;
		else validateOnTextChange = false;
		setError("");
	}

	public final boolean getValidateOnTextChange() {
		return this.validateOnTextChange;
	}

	public final void setValidateOnTextChange(boolean validateOnTextChange) {
		this.validateOnTextChange = validateOnTextChange;
	}

	public final void setUnchangedHint(String hint) {
		hintChangeable = false;
		final EditText editText = getEditText();
		final CharSequence hint2 = editText != null ? editText.getHint() : null;
		// Saves the current hint before it is overwritten, using an empty string when the EditText
		// or its hint is missing.
		unchangedHint = hint2 != null ? hint2 : "";
		final EditText editText2 = getEditText();
		if (editText2 != null) editText2.setHint(hint);
	}
}
