package unnamed;

import it.valrevan.common.filepicker.FilePickerActivity;

import java.io.File;

/**
 * A tapped folder is entered; a tapped file becomes the name to save in save mode and is returned
 * otherwise.
 */
public final class FileClickListener implements FileListAdapter.ClickListener {
    public final FilePickerActivity activity;

    public FileClickListener(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(File file) {
        if (file.isDirectory()) {
            // At the top level currentDir is null, so nothing is pushed and the history gets no
            // null entry.
            if (activity.dirHistory != null && activity.currentDir != null) {
                activity.dirHistory.push(activity.currentDir);
            }
            activity.currentDir = file;
            activity.pathText.setText(file.getAbsolutePath());
            activity.adapter.setDirectory(file);
            // The options menu is rebuilt for the folder just entered.
            activity.invalidateOptionsMenu();
        } else if (activity.saveMode) {
            // In save mode a tapped file only fills in the name. Nothing is returned until
            // confirmed.
            activity.nameInput.setText(file.getName());
        } else {
            activity.returnResult(file.getAbsolutePath());
        }
    }
}
