/*
 * Checks the project's own TextInputLayout wrapped around a TextInputEditText: how its validator
 * reports errors, when validation runs, and how text and hints pass through to the inner field.
 */
package it.valrevan.common.textfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import it.valrevan.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.NotEmptyValidator;

@RunWith(RobolectricTestRunner.class)
public class TextInputLayoutTest {
    /**
     * These are instance fields, so every test builds a new activity and layout; the initializer
     * block puts the edit text inside the layout and shows it.
     */
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    TextInputLayout layout = new TextInputLayout(activity, null);
    TextInputEditText editText = new TextInputEditText(layout.getContext());

    {
        layout.addView(editText);
        activity.setContentView(layout);
    }

    String error() {
        return layout.getError() == null ? null : layout.getError().toString();
    }

    @Test
    public void validatesOnEachChange() {
        // With validation on text change, each setText runs the validator. Whitespace-only text
        // shows validation_empty, while " a " passes and getText returns it untrimmed.
        layout.setValidator(new NotEmptyValidator(), true);
        editText.setText("   ");
        assertEquals(activity.getString(R.string.validation_empty), error());
        assertTrue(layout.isInvalid());
        assertFalse(layout.validate());
        editText.setText(" a ");
        assertNull(error());
        assertTrue(layout.validate());
        assertEquals(" a ", layout.getText());
    }

    @Test
    public void emptyTextIsInvalidAndNoValidatorAcceptsAll() {
        // Without change validation, empty text shows no error yet still counts as invalid.
        // Clearing the validator also turns the change flag off, and validate then accepts
        // anything.
        layout.setValidator(new NotEmptyValidator(), false);
        editText.setText("");
        assertNull(error());
        assertTrue(layout.isInvalid());
        layout.setValidator(null, true);
        assertFalse(layout.validateOnTextChange);
        assertNull(error());
        assertTrue(layout.validate());
    }

    @Test
    public void textAndHintGoToTheEditText() {
        layout.setText("name");
        assertEquals("name", editText.getText().toString());
        // Null text reads back as the empty string.
        editText.setText(null);
        assertEquals("", layout.getText());
        layout.setHintEnabled(false);
        editText.setHint("old");
        // With the hint disabled, setUnchangedHint puts the new hint on the edit text, keeps the
        // earlier hint in unchangedHint, and marks the hint as not changeable.
        layout.setUnchangedHint("new");
        assertEquals("old", layout.unchangedHint);
        assertEquals("new", editText.getHint().toString());
        assertFalse(layout.hintChangeable);
    }
}
