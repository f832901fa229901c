package unnamed;

import it.valrevan.common.saveto.SaveToDeviceStorageActivity;

import java.io.File;

/**
 * A tapped folder becomes the target: the path shows it and the menu, with the Save button, is
 * rebuilt for it.
 */
public final class FolderClickListener implements FileListAdapter.ClickListener {
    public final SaveToDeviceStorageActivity activity;

    public FolderClickListener(SaveToDeviceStorageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(File folder) {
        // The target is set before the menu is invalidated so the rebuilt menu sees the new
        // folder.
        activity.targetDir = folder;
        // getPath shows the path as the File holds it, not made absolute.
        activity.pathView.setText(folder.getPath());
        activity.adapter.setDirectory(folder);
        activity.invalidateOptionsMenu();
    }
}
