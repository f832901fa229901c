/*
 * Robolectric tests of FilePickerActivity run against a temporary folder holding two directories
 * and three files. The activity is configured through intent extras with short keys, such as "P02"
 * for the start folder, "P04" for the extension list and "P01" for the title. Results come back
 * under "P03" for the path, with "P08" echoed back. The tests cover browsing and Back, making a
 * folder through the input dialog and returning it, appending the extension in save mode and
 * asking before a replace, and errors for a read-only file or folder. They also cover refused
 * permission, recreation, the storage-root top level and the television layout.
 */
package it.valrevan.common.filepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.InputDialogFragment;
import unnamed.MessageDialogFragment;
import unnamed.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Files made immutable by lock, undone after each test so TemporaryFolder can delete them.
     */
    final ArrayList<File> locked = new ArrayList<>();
    File root;

    /**
     * Extras come as key and value pairs, and each value must be Serializable. Calling start twice
     * in one test reuses the same root, because mkdir and createNewFile simply return false for
     * entries that already exist.
     */
    ActivityController<FilePickerActivity> start(boolean granted, Object... extras) throws Exception {
        root = temp.getRoot();
        // Folders are created in reverse name order, so the listing proves that the adapter sorts
        // them.
        for (String dir : new String[]{"b_dir", "a_dir"}) new File(root, dir).mkdir();
        // image.png is kept out of every listing by the ".txt" filter.
        for (String file : new String[]{"notes.txt", "image.png", "old.txt"}) new File(root, file).createNewFile();
        if (granted) {
            // Storage permissions are granted only on request, so start(false) leaves them
            // refused.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class)
                .putExtra("P02", root.getPath()).putExtra("P04", new ArrayList<>(Arrays.asList(".txt")));
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup();
    }

    /** Read-only even for root: the immutable flag where the mode bits are not enough. */
    void lock(File file) throws Exception {
        file.setWritable(false, false);
        // Clearing the mode bits does not stop root, so when canWrite still reports true the
        // immutable flag is set instead.
        if (file.canWrite()) new ProcessBuilder("chattr", "+i", file.getPath()).start().waitFor();
        locked.add(file);
    }

    @After
    public void unlock() throws Exception {
        for (File file : locked) new ProcessBuilder("chattr", "-i", file.getPath()).start().waitFor();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(MessageDialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    static String[] names(FilePickerActivity picker) {
        return picker.adapter.files.stream().map(File::getName).toArray(String[]::new);
    }

    @Test
    public void browsesCreatesAFolderAndReturnsIt() throws Exception {
        FilePickerActivity picker = start(true, "P05", true, "P07", true, "P08", "req-1", "P01", "Pick").get();
        assertEquals("Pick", picker.getTitle().toString());
        // Folders come first, then the .txt files, each group alphabetical; image.png is filtered
        // out.
        assertArrayEquals(new String[]{"a_dir", "b_dir", "notes.txt", "old.txt"}, names(picker));
        // Position 0 is a_dir after sorting; tapping it enters the folder.
        picker.fileList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(new File(root, "a_dir"), picker.currentDir);
        assertEquals(picker.currentDir.getAbsolutePath(), picker.pathText.getText().toString());
        // Back returns to the folder that was current before, here the root.
        picker.onBackPressed();
        assertEquals(root, picker.currentDir);

        shadowOf(picker).clickMenuItem(R.id.new_folder);
        idle();
        // The positive button below creates the typed folder and enters it.
        InputDialogFragment dialog = (InputDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("IDF");
        dialog.input.setText("made");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        File made = new File(root, "made");
        assertTrue(made.isDirectory());
        assertEquals(made, picker.currentDir);

        shadowOf(picker).clickMenuItem(R.id.select);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the absolute path under "P03", the file URI as data and the "P08"
        // value passed in.
        assertEquals(made.getAbsolutePath(), result.getStringExtra("P03"));
        assertEquals(Uri.fromFile(made), result.getData());
        assertEquals("req-1", result.getSerializableExtra("P08"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void saveModeAddsTheExtensionAndAsksBeforeReplacing() throws Exception {
        FilePickerActivity picker = start(true, "P06", true).get();
        // With an empty name nothing is returned.
        picker.confirmSelection();
        assertNull(shadowOf(picker).getResultIntent());
        picker.nameInput.setText("old");
        picker.confirmSelection();
        idle();
        // ".txt" is appended to "old", and because old.txt exists the activity asks before
        // replacing it instead of finishing.
        assertEquals("old.txt", picker.nameInput.getText());
        assertFalse(picker.isFinishing());
        MessageDialogFragment ask = (MessageDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("MDF");
        assertEquals(picker.getString(R.string.file_exists_message, "old.txt"), ask.message);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new File(root, "old.txt").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("P03"));

        picker = start(true, "P06", true).get();
        // Position 2 is notes.txt, just after the two folders; in save mode a tap fills in the
        // name instead of returning the file.
        picker.fileList.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("notes.txt", picker.nameInput.getText());
        picker.nameInput.setText("new");
        picker.confirmSelection();
        // new.txt does not exist yet, so it is returned without asking.
        assertEquals(new File(root, "new.txt").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("P03"));
    }

    @Test
    public void readOnlyFilesAndFoldersAreReported() throws Exception {
        FilePickerActivity picker = start(true, "P06", true).get();
        // The file is locked after start, so it still shows in the listing.
        lock(new File(root, "old.txt"));
        picker.nameInput.setText("old.txt");
        picker.confirmSelection();
        idle();
        MessageDialogFragment error = (MessageDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("MDF");
        assertEquals(picker.getString(R.string.error_file_read_only), error.message);
        press(error, DialogInterface.BUTTON_POSITIVE);

        // With the folder itself locked, the folder error is reported and nothing is returned.
        lock(root);
        picker.confirmSelection();
        idle();
        error = (MessageDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("MDF");
        assertEquals(picker.getString(R.string.error_folder_not_writable), error.message);
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void refusedPermissionFinishesAndRecreationKeepsTheFolder() throws Exception {
        ActivityController<FilePickerActivity> controller = start(false);
        // Empty result arrays mean nothing was granted, so the activity finishes.
        controller.get().onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(controller.get().isFinishing());

        controller = start(true, "P05", true);
        // Position 1 is b_dir; the folder entered here must still be current after recreation.
        controller.get().fileList.findViewHolderForAdapterPosition(1).itemView.performClick();
        FilePickerActivity recreated = controller.recreate().get();
        assertEquals(new File(root, "b_dir"), recreated.currentDir);
    }

    @Test
    public void topLevelListsTheStorageRoots() throws Exception {
        // Overriding "P02" with null starts at the top level, which lists the storage roots in
        // StorageUtils order.
        FilePickerActivity picker = start(true, "P02", null).get();
        assertNull(picker.currentDir);
        assertEquals(Arrays.asList(StorageUtils.getStorageDirectories(picker)), picker.adapter.files);
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionUsesItsOwnButtons() throws Exception {
        FilePickerActivity picker = start(true, "P07", true, "P01", "Pick").get();
        // On television the action bar is hidden, and the layout's own title and select button
        // take its place.
        assertFalse(picker.getSupportActionBar().isShowing());
        assertEquals("Pick", ((TextView) picker.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.select).getVisibility());
        // The home button goes to the top level, where there is no current folder and the select
        // button is hidden.
        picker.findViewById(R.id.home_button).performClick();
        idle();
        assertNull(picker.currentDir);
        assertEquals(View.GONE, picker.findViewById(R.id.select).getVisibility());
    }
}
