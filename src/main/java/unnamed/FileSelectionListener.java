package unnamed;

import it.valrevan.common.filepicker.FilePickerActivity;

import java.io.File;

/**
 * Shows the path of the row the user selected.
 */
public final class FileSelectionListener {
    public final FilePickerActivity activity;

    public FileSelectionListener(FilePickerActivity activity) {
        this.activity = activity;
    }

    public void onSelected(File file) {
        // Only the shown path changes. The current folder stays as it was.
        activity.pathText.setText(file.getAbsolutePath());
    }
}
