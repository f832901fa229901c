/*
 * Drives SaveToDeviceStorageActivity under Robolectric with real files in a temporary folder. send
 * writes the input files and starts the activity with a share intent. Each test then works the
 * activity's views and checks what lands in the out folder and what result the activity sets.
 * Tests cover one stream saved under a typed name, rejected names, several streams, folder
 * navigation through the menu, and cancelling. Call settle after menu clicks and dialog buttons so
 * the posted main-looper work has run before the checks.
 */
package it.valrevan.common.saveto;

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

import androidx.appcompat.app.AlertDialog;

import it.valrevan.common.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.InputDialogFragment;
import unnamed.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class SaveToDeviceStorageActivityTest {
    /**
     * Gives each test a fresh root, so the out folder starts empty and files from one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Call this at most once per test, because TemporaryFolder.newFolder throws when "in" or "out"
     * already exists. Each file holds "bytes of " plus its name, so the tests can tell copies
     * apart; for example, send("a.txt", "b.txt") writes two files and sends a multiple-stream
     * intent.
     */
    SaveToDeviceStorageActivity send(String... names) throws Exception {
        // Both storage permissions are granted before the activity starts, so setup never stops at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File in = temp.newFolder("in");
        temp.newFolder("out");
        ArrayList<Uri> streams = new ArrayList<>();
        for (String name : names) {
            File file = new File(in, name);
            Files.write(file.toPath(), ("bytes of " + name).getBytes());
            streams.add(Uri.fromFile(file));
        }
        // The out folder path goes under the extra P01, the same key the tests later read back
        // from the result intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveToDeviceStorageActivity.class)
                .putExtra("P01", out().getPath());
        // A single name uses ACTION_SEND with one EXTRA_STREAM Uri. Any other count uses
        // ACTION_SEND_MULTIPLE with a list, which is the case where the name field is hidden.
        if (names.length == 1) {
            intent.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, streams.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        // setup runs create, start and resume, so the views are ready when the test gets the
        // activity.
        return Robolectric.buildActivity(SaveToDeviceStorageActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper for 100 ms of fake time, long enough for posted work such as showing
     * the dialog fragment or rebinding the folder list.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    File out() {
        return new File(temp.getRoot(), "out");
    }

    String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void savesOneStreamUnderTheTypedName() throws Exception {
        SaveToDeviceStorageActivity activity = send("data.bin");
        // The name field starts out holding the shared file's own name.
        assertEquals("data.bin", activity.nameInput.getText());
        activity.nameInput.setText("copy.bin");
        activity.saveButton.performClick();
        assertEquals("bytes of data.bin", read(new File(out(), "copy.bin")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(out().getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("P01"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesABlankNameAndANameOutsideTheFolder() throws Exception {
        SaveToDeviceStorageActivity activity = send("data.bin");
        activity.nameInput.setText("  ");
        activity.saveButton.performClick();
        // A blank name only marks the field with an error, and the activity stays open.
        assertEquals(activity.getString(R.string.validation_empty), activity.nameInput.getError().toString());
        assertFalse(activity.isFinishing());

        // A name that climbs out of the folder is handled differently: it ends the activity with
        // the message under P03, and nothing is written above the out folder.
        activity.nameInput.setText("../x");
        activity.saveButton.performClick();
        assertEquals("Invalid file name: ../x", shadowOf(activity).getResultIntent().getStringExtra("P03"));
        assertFalse(new File(temp.getRoot(), "x").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void severalStreamsKeepTheirOwnNames() throws Exception {
        SaveToDeviceStorageActivity activity = send("a.txt", "b.txt");
        // With several streams there is no single name to edit, so the field is hidden and each
        // copy keeps its source name.
        assertEquals(View.GONE, activity.nameContainer.getVisibility());
        activity.saveButton.performClick();
        assertEquals("bytes of a.txt", read(new File(out(), "a.txt")));
        assertEquals("bytes of b.txt", read(new File(out(), "b.txt")));
    }

    @Test
    public void foldersAreCreatedEnteredAndLeft() throws Exception {
        SaveToDeviceStorageActivity activity = send("data.bin");
        assertTrue(activity.saveButton.isEnabled());
        // The new-folder item opens an InputDialogFragment tagged IDF; settle lets the fragment
        // transaction run before the fragment is looked up.
        shadowOf(activity).clickMenuItem(R.id.menu_item_folder);
        settle();
        InputDialogFragment dialog = (InputDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("IDF");
        // Confirming the dialog creates the folder and moves into it, and the path view then shows
        // the new folder.
        dialog.input.setText("sub");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        File sub = new File(out(), "sub");
        assertTrue(sub.isDirectory());
        assertEquals(sub, activity.targetDir);
        assertEquals(sub.getPath(), activity.pathView.getText().toString());

        // Going up from here leaves no target folder: saving is disabled and the list shows the
        // storage directories instead of folder contents.
        shadowOf(activity).clickMenuItem(R.id.menu_item_up);
        settle();
        assertNull(activity.targetDir);
        assertFalse(activity.saveButton.isEnabled());
        assertEquals(Arrays.asList(StorageUtils.getStorageDirectories(activity)), activity.adapter.files);
        // Picking the first storage directory makes it the target, and the save button is then
        // enabled only if that directory is writable.
        activity.folderList.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        File root = StorageUtils.getStorageDirectories(activity)[0];
        assertEquals(root, activity.targetDir);
        assertEquals(root.canWrite(), activity.saveButton.isEnabled());
    }

    @Test
    public void cancelCopiesNothing() throws Exception {
        SaveToDeviceStorageActivity activity = send("data.bin");
        activity.cancelButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel ends with RESULT_CANCELED and leaves the out folder empty.
        assertArrayEquals(new String[0], out().list());
    }
}
