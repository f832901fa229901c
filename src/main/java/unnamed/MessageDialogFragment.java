/*
 * Builds an AlertDialog from the title and message fields, with OK always and Cancel only when
 * showNegativeButton is set. Either button calls close, which records the choice before telling
 * resultListener.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with OK, and Cancel when showNegativeButton is set; the result listener hears either
 * button.
 */
public class MessageDialogFragment extends DialogFragment {
    public String title;
    public String message;
    public boolean showNegativeButton;
    public DialogResultListener resultListener;
    public boolean positive;

    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.title = title;
        fragment.message = message;
        return fragment;
    }

    public boolean isPositive() {
        return positive;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> close(true));
        if (showNegativeButton) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> close(false));
        }
        return builder.create();
    }

    /**
     * positive is stored before the listener runs, because the listener reads the choice through
     * isPositive().
     */
    public void close(boolean positive) {
        this.positive = positive;
        if (resultListener != null) {
            resultListener.onResult(this);
        }
    }
}
