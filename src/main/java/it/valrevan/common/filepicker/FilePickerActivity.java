/*
 * Lets the user browse folders and choose a directory, or name a file to save, then returns the
 * chosen absolute path to the caller. onCreate reads options from intent extras, restores the
 * start directory from saved state or the intent, reduces it to a readable directory, and wires a
 * FileListAdapter with click and selection listeners to the list. Menu items, or layout buttons
 * when CoroutineUtils.isTv is true, lead to confirmSelection, showNewFolderDialog or a reset to no
 * directory. confirmSelection checks the save name and existing files before returnResult
 * finishes. currentDir is the state every path reads and updates.
 */
package it.valrevan.common.filepicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.valrevan.common.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;

import unnamed.CoroutineUtils;
import unnamed.DialogResultListener;
import unnamed.FileClickListener;
import unnamed.FileListAdapter;
import unnamed.FileNameValidator;
import unnamed.FileSelectionListener;
import unnamed.InputDialogFragment;
import unnamed.MessageDialogFragment;

public class FilePickerActivity extends AppCompatActivity {
    public static final int UNUSED_FLAGS = 0;
    /**
     * Shown as the activity title, and also in the toolbar_title view on TV where the action bar
     * is hidden.
     */
    public String title;
    /**
     * The adapter gets these as an array, and in save mode only the first one is appended to a
     * typed name; onCreate replaces a missing list with an empty one.
     */
    public ArrayList<String> extensions;

    public View saveContainer;
    public TextInputLayout nameInput;
    public TextView pathText;
    public RecyclerView fileList;
    public FileListAdapter adapter;

    /**
     * Null means no directory: the adapter is given null and the path text is empty. Each
     * navigation step updates this together with the adapter and pathText.
     */
    public File currentDir;
    /**
     * Created only when selectDirectory is set; onBackPressed polls its head and leaves the
     * activity once it is empty.
     */
    public ArrayDeque<File> dirHistory;
    public boolean saveMode;
    public boolean selectDirectory;
    public boolean allowSelection;
    public boolean readOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for storage access with request code 1 when write access is missing;
        // onRequestPermissionsResult closes the picker if the first result is not granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }

        // The theme is applied before setContentView so the inflated layout uses it; zero, the
        // default, keeps the current theme, and any failure while reading the extra is ignored.
        try {
            int theme = getIntent().getIntExtra("P09", 0);
            if (theme != 0) {
                setTheme(theme);
            }
        } catch (Exception e) {
            // ignored
        }

        setContentView(R.layout.file_picker);

        pathText = findViewById(R.id.path_str);
        nameInput = findViewById(R.id.name_input);
        saveContainer = findViewById(R.id.save_container);
        fileList = findViewById(R.id.folder_content);

        Intent intent = getIntent();
        // Absent boolean extras default to false, so every mode is off unless the caller sets it.
        selectDirectory = intent.getBooleanExtra("P05", false);
        saveMode = intent.getBooleanExtra("P06", false);
        readOnly = intent.getBooleanExtra("P07", false);
        allowSelection = intent.getBooleanExtra("P10", false);
        extensions = intent.getStringArrayListExtra("P04");
        title = intent.getStringExtra("P01");

        // On TV the action bar is hidden and the layout's own title, home, new-folder and select
        // views take over the menu's roles; list selection is turned off here, before the adapter
        // is configured.
        if (CoroutineUtils.isTv(this)) {
            allowSelection = false;
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            if (title != null)
                ((TextView) findViewById(R.id.toolbar_title)).setText(title);
            // Same reset as the home_button menu item: clearing currentDir makes
            // onCreateOptionsMenu hide select and new folder once the menu is rebuilt.
            findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDir = null;
                    adapter.setDirectory(null);
                    pathText.setText("");
                    invalidateOptionsMenu();
                }
            });
            findViewById(R.id.new_folder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewFolderDialog();
                }
            });
            findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
        }

        if (extensions == null)
            extensions = new ArrayList<>();

        String lastDir = null;
        // A fresh start takes the directory from the intent's P02 extra; after recreation the path
        // saved under S01 by onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            lastDir = intent.getStringExtra("P02");
        } else {
            lastDir = savedInstanceState.getString("S01");
        }

        if (lastDir != null)
            currentDir = new File(lastDir);

        // In save mode the start path may name a file: if it is not a directory but its parent is,
        // the file name prefills the name field and the parent becomes the directory. Example:
        // /sdcard/Docs/a.txt with /sdcard/Docs existing gives the field a.txt and the directory
        // /sdcard/Docs.
        if (saveMode) {
            nameInput.setValidator(new FileNameValidator(), true);
            if (currentDir != null && !currentDir.isDirectory()) {
                File parentDir = currentDir.getParentFile();
                if (parentDir != null && parentDir.isDirectory()) {
                    nameInput.setText(currentDir.getName());
                    currentDir = currentDir.getParentFile();
                }
            }
            saveContainer.setVisibility(View.VISIBLE);
        } else {
            saveContainer.setVisibility(View.GONE);
        }

        // Any remaining non-directory path falls back to its parent, and a path that is still not
        // a readable directory becomes null rather than being shown.
        if (currentDir != null && !currentDir.isDirectory())
            currentDir = currentDir.getParentFile();

        if (currentDir != null && (!currentDir.isDirectory() || !currentDir.canRead()))
            currentDir = null;

        if (title != null) {
            setTitle(title);
        }

        if (currentDir != null) {
            pathText.setText(currentDir.getAbsolutePath());
        } else {
            pathText.setText("");
        }

        // The adapter starts on currentDir; a four-column grid is used when the action_grid
        // resource is true, otherwise a vertical list with divider lines.
        adapter = new FileListAdapter(this, currentDir, extensions.toArray(new String[0]));
        LinearLayoutManager layout;
        if (getResources().getBoolean(R.bool.action_grid)) {
            layout = new GridLayoutManager(this, 4);
        } else {
            layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            fileList.addItemDecoration(new DividerItemDecoration(fileList.getContext(), RecyclerView.VERTICAL));
        }
        fileList.setLayoutManager(layout);
        fileList.setAdapter(adapter);

        // Without selection the adapter is only flagged as disabled; with it, the adapter also
        // gets the RecyclerView and a FileSelectionListener tied to this activity.
        if (!allowSelection) {
            adapter.selectionDisabled = true;
        } else {
            adapter.recyclerView = fileList;
            adapter.selectionListener = new FileSelectionListener(this);
        }

        adapter.clickListener = new FileClickListener(this);

        // Directory mode shows the up arrow, which onOptionsItemSelected maps to finish, and
        // creates the history that onBackPressed reads.
        if (selectDirectory) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            dirHistory = new ArrayDeque<>();
        }

        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_picker, menu);

        // Because && binds tighter than ||, select and new folder show only when saveMode or
        // readOnly is set and currentDir is a writable directory. Example: saveMode true with
        // currentDir null makes this true, hiding both.
        boolean noCurrentDirectory =
                !saveMode && !readOnly || (currentDir == null || !currentDir.canWrite());

        menu.findItem(R.id.select).setVisible(!noCurrentDirectory);
        menu.findItem(R.id.new_folder).setVisible(!noCurrentDirectory);

        // The same visibility goes to the layout's buttons on TV, since the menu is not shown
        // there.
        if (CoroutineUtils.isTv(this)) {
            View select = findViewById(R.id.select);
            if (noCurrentDirectory) {
                select.setVisibility(View.GONE);
                findViewById(R.id.new_folder).setVisibility(View.GONE);
            } else {
                select.setVisibility(View.VISIBLE);
                findViewById(R.id.new_folder).setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The up arrow closes the activity only in directory mode, but the event is consumed
        // either way.
        if (id == android.R.id.home) {
            if (selectDirectory) {
                finish();
            }
            return true;
        }

        // Same reset as the TV home button: no directory, empty path, rebuilt menu.
        if (id == R.id.home_button) {
            currentDir = null;
            adapter.setDirectory(null);
            pathText.setText("");
            invalidateOptionsMenu();
            return true;
        }

        if (id == R.id.select) {
            confirmSelection();
            return true;
        }

        if (id == R.id.new_folder) {
            showNewFolderDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Outside directory mode back behaves as usual.
        if (!selectDirectory) {
            super.onBackPressed();
            return;
        }

        // poll removes the head of the deque, and the path text follows the restored directory.
        if (!dirHistory.isEmpty()) {
            currentDir = dirHistory.poll();
            adapter.setDirectory(currentDir);
            if (currentDir != null) {
                pathText.setText(currentDir.getAbsolutePath());
            } else {
                pathText.setText("");
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 1, sent from onCreate, is handled; an empty result array or a denied
        // first permission closes the picker.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null directory is saved, so after recreation a null currentDir leaves
        // onCreate with no directory rather than the intent's path.
        if (currentDir != null) {
            outState.putString("S01", currentDir.getAbsolutePath());
        }
    }

    /**
     * Creates the named folder inside currentDir with File.mkdir, which makes one level only and
     * fails for an existing name; on success the new folder becomes the current directory, on
     * failure an error dialog is shown.
     */
    public final void showNewFolderDialog() {
        final String dlgTitle = getString(R.string.new_folder);
        final String message = getString(R.string.folder_name);
        final DialogResultListener successListener = new DialogResultListener() {
            @Override
            public void onResult(Object o) {
                final InputDialogFragment inputDlgFragment = (InputDialogFragment) o;

                // Cancelling does nothing; only the positive button creates the folder.
                if (inputDlgFragment.isPositive()) {
                    final String inputText = inputDlgFragment.getInputText();

                    File dir = new File(currentDir, inputText);

                    if (dir.mkdir()) {
                        currentDir = dir;
                        pathText.setText(currentDir.getAbsolutePath());
                        adapter.setDirectory(currentDir);
                    } else {
                        String txt1 = getString(R.string.error);
                        String txt2 = getString(R.string.error_create_folder);
                        MessageDialogFragment.newInstance(txt1, txt2).show(getSupportFragmentManager(), "MDF");
                    }
                }
            }
        };
        InputDialogFragment inputDialog = new InputDialogFragment();
        inputDialog.title = dlgTitle;
        inputDialog.message = message;
        inputDialog.resultListener = successListener;
        inputDialog.showNegativeButton = true;
        inputDialog.show(getSupportFragmentManager(), "IDF");
    }

    public final void confirmSelection() {
        String resultPath;

        // Save mode returns currentDir plus the typed name; the other modes return currentDir
        // itself.
        if (saveMode) {
            // An invalid name, as judged by the FileNameValidator set in onCreate, returns without
            // any dialog or result.
            if (nameInput.isInvalid()) {
                return;
            } else if (currentDir.canWrite()) {
                String inputText = nameInput.getText().trim();

                // The first extension is appended when the name lacks it, and the field shows the
                // completed name; the check is case-sensitive. Example: extensions [.txt] and name
                // notes give notes.txt, while notes.txt stays as typed.
                if (!extensions.isEmpty()) {
                    String extension = extensions.get(0);
                    if (!inputText.endsWith(extension)) {
                        inputText = inputText + extension;
                        nameInput.setText(inputText);
                    }
                }

                File dest = new File(currentDir.getAbsolutePath() + "/" + inputText);

                // An existing writable file needs confirmation, and the result is returned only
                // from the dialog's positive answer, so this method ends here without one; an
                // existing read-only file shows an error instead.
                if (dest.exists()) {
                    if (dest.canWrite()) {
                        final String dlgTitle = getString(R.string.file_exists);
                        final String message = getString(R.string.file_exists_message, inputText);

                        final DialogResultListener successListener = new DialogResultListener() {
                            @Override
                            public void onResult(Object o) {
                                MessageDialogFragment messageDlgFragment = (MessageDialogFragment) o;
                                if (messageDlgFragment.isPositive()) {
                                    returnResult(dest.getAbsolutePath());
                                }
                            }
                        };

                        MessageDialogFragment messageDlgFragment = new MessageDialogFragment();
                        messageDlgFragment.title = dlgTitle;
                        messageDlgFragment.message = message;
                        messageDlgFragment.showNegativeButton = true;
                        messageDlgFragment.resultListener = successListener;
                        messageDlgFragment.show(getSupportFragmentManager(), "MDF");

                    } else {
                        MessageDialogFragment.newInstance(getString(R.string.error), getString(R.string.error_file_read_only))
                                .show(getSupportFragmentManager(), "MDF");
                    }

                    return;
                } else {
                    resultPath = dest.getAbsolutePath();
                }
            } else {
                MessageDialogFragment.newInstance(getString(R.string.error), getString(R.string.error_folder_not_writable))
                        .show(getSupportFragmentManager(), "MDF");
                return;
            }
        } else {
            resultPath = currentDir.getAbsolutePath();
        }

        returnResult(resultPath);
    }

    /**
     * Sends the path twice, as the P03 extra and as a file Uri in the data, and passes back the
     * P08 extra from the starting intent before finishing with RESULT_OK.
     */
    public final void returnResult(String path) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("P03", path);
        returnIntent.putExtra("P08",
                getIntent().getSerializableExtra("P08"));
        returnIntent.setData(Uri.fromFile(new File(path)));
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
