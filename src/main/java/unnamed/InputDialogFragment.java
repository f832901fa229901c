package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * A message dialog with one line of text to type; getInputText() gives the typed text.
 */
public class InputDialogFragment extends MessageDialogFragment {
    public String hint;
    public EditText input;

    public String getInputText() {
        // Valid only after onCreateDialog has run. Before that, input is null.
        return input.getText().toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // Built on the dialog's context so the field takes the dialog's theme. A null hint shows
        // none.
        input = new EditText(dialog.getContext());
        input.setSingleLine();
        input.setHint(hint);
        dialog.setView(input);
        return dialog;
    }
}
