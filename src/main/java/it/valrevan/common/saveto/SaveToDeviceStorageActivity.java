/*
 * Lets the user pick a writable folder and copies one or more shared content streams into it, then
 * reports the outcome to the caller. onCreate collects the stream URIs from the intent, restores
 * or derives the starting folder, and wires the buttons, the folder list and, on TV, buttons in
 * the layout that stand in for the menu. The current folder lives in targetDir. The save handler,
 * the up action, the new-folder dialog and onCreateOptionsMenu all read or replace it, and it
 * survives recreation through the saved instance state. A single stream is saved under an editable
 * name that must not be blank; with several streams, each keeps the last path segment of its URI.
 */
package it.valrevan.common.saveto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.valrevan.common.R;
import it.valrevan.common.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.CoroutineUtils;
import unnamed.DialogResultListener;
import unnamed.FileListAdapter;
import unnamed.FolderClickListener;
import unnamed.InputDialogFragment;
import unnamed.NotEmptyValidator;

public class SaveToDeviceStorageActivity extends AppCompatActivity {
	/**
	 * Default for the theme extra. When the intent carries no theme resource, getIntExtra returns
	 * this value and setTheme is skipped.
	 */
	public static final int NO_VALUE = 0;
	public TextView pathView;
	public View nameContainer;
	public TextInputLayout nameInput;
	public FileListAdapter adapter;
	/**
	 * Folder the streams are written to. It is null when no folder is chosen, and saving stays
	 * disabled until one is.
	 */
	public File targetDir;
	/**
	 * Stays null when the intent carried no stream; Save then just closes the activity.
	 */
	public ArrayList<Uri> streamUris;
	public RecyclerView folderList;
	public Button saveButton;
	public Button cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only write access is checked, but both read and write are requested under code 1, which
		// onRequestPermissionsResult handles.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this,
			    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
			        Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

		try {
			// The theme has to be set before setContentView to take effect. A missing extra or any
			// exception leaves the default theme.
			final int style = getIntent().getIntExtra("P02", NO_VALUE);
			if (style != NO_VALUE) setTheme(style);
		} catch (Exception ignored) {}

		setContentView(R.layout.save_to_device_storage);

		pathView = findViewById(R.id.pathView);
		nameContainer = findViewById(R.id.nameContainer);
		nameInput = findViewById(R.id.nameInput);
		folderList = findViewById(R.id.folderList);
		saveButton = findViewById(R.id.saveButton);
		cancelButton = findViewById(R.id.cancelButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (streamUris != null) {
					// A single buffer is reused for every stream.
					final byte[] buf = new byte[1024];
					int count;
					// Copy every shared stream into the selected directory
					for (Uri streamUri : streamUris) {
						try {
							String fileName;
							// With exactly one stream the typed name is used, and a blank name
							// returns before finish, so the activity stays open with the error
							// shown. With several streams, each keeps its URI's last path segment.
							if (streamUris.size() == 1) {
								if (nameInput.isInvalid()) return;
								fileName = nameInput.getText();
							} else
								fileName = streamUri.getLastPathSegment();
							// Throws before any file is opened if the name would resolve outside
							// targetDir, for example a name containing "..".
							File outputFile = resolveInDirectory(targetDir, fileName);
							try (InputStream inputStream = getContentResolver().openInputStream(streamUri);
							     FileOutputStream outputStream = new FileOutputStream(outputFile)) {
								while ((count = inputStream.read(buf)) != -1)
									outputStream.write(buf, 0, count);
							}
							// The result is overwritten on every pass, so with several streams the
							// caller sees only the last one's outcome; success carries the folder
							// path in P01.
							Intent result = new Intent();
							result.putExtra("P01", targetDir.getAbsolutePath());
							setResult(RESULT_OK, result);
						} catch (Exception e) {
							// Failures are also reported as RESULT_OK; the caller tells them apart
							// by the P03 extra, which holds the exception message.
							Intent result = new Intent();
							result.putExtra("P03", e.getMessage());
							setResult(RESULT_OK, result);
						}
					}
				}
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setTitle(R.string.save_to_device_storage);

		if (CoroutineUtils.isTv(this)) {
			// The layout brings its own title and buttons, so the action bar is hidden
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}

			((TextView) findViewById(R.id.titleView)).setText(R.string.save_to_device_storage);

			// Mirrors the up menu item on TV: it clears the folder and rebuilds the menu so the
			// Save and new-folder controls are re-evaluated.
			findViewById(R.id.menu_item_up).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					targetDir = null;
					pathView.setText("");
					adapter.setDirectory(targetDir);
					invalidateOptionsMenu();
				}
			});
			findViewById(R.id.menu_item_folder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCreateFolderDialog();
				}
			});
		}

		Intent intent = getIntent();
		// ACTION_SEND carries one stream; any other action is read as a list, which may be null.
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (streamUri != null) {
				streamUris = new ArrayList<>();
				streamUris.add(streamUri);
			}
		} else
			streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		// The name field is shown only for exactly one stream. It is prefilled with that URI's
		// last path segment and validated as the text changes.
		if (streamUris != null && streamUris.size() == 1) {
			nameContainer.setVisibility(View.VISIBLE);
			nameInput.setText(streamUris.get(0).getLastPathSegment());
			nameInput.setValidator(new NotEmptyValidator(), true);
		} else {
			nameContainer.setVisibility(View.GONE);
			nameInput.setText("");
			nameInput.setValidator(null, false);
		}

		String targetDirName;
		// On first start the folder comes from the caller's P01 extra; after recreation it comes
		// from the path stored under S01.
		if (savedInstanceState == null) {
			targetDir = null;
			targetDirName = intent.getStringExtra("P01");
		} else
			targetDirName = savedInstanceState.getString("S01");

		if (targetDirName != null) targetDir = new File(targetDirName);
		if (targetDir != null) {
			// A path naming a file falls back to its parent, so /sdcard/Download/a.txt becomes
			// /sdcard/Download. A result that is still not a readable directory is dropped.
			if (!targetDir.isDirectory()) targetDir = targetDir.getParentFile();

			if (targetDir != null && (!targetDir.isDirectory() || !targetDir.canRead())) targetDir = null;
		}

		if (targetDir != null) {
			// A folder that is readable but not writable can be browsed but not saved into.
			saveButton.setEnabled(targetDir.canWrite());
			pathView.setText(targetDir.getPath());
		} else {
			saveButton.setEnabled(false);
			pathView.setText("");
		}

		adapter = new FileListAdapter(this, targetDir, null);
		LinearLayoutManager layoutManager;
		// GridLayoutManager extends LinearLayoutManager, so one variable holds either the
		// four-column grid or the vertical list with dividers.
		if (getResources().getBoolean(R.bool.action_grid)) layoutManager = new GridLayoutManager(this, 4);
		else {
			layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
			folderList.addItemDecoration(new DividerItemDecoration(folderList.getContext(), LinearLayoutManager.VERTICAL));
		}
		folderList.setLayoutManager(layoutManager);
		folderList.setAdapter(adapter);
		adapter.clickListener = new FolderClickListener(this);

		// Keeps the keyboard closed on start, even when the name field is visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// Up clears the folder, and invalidateOptionsMenu makes onCreateOptionsMenu re-evaluate
		// Save and the new-folder item.
		if (itemId == R.id.menu_item_up) {
			targetDir = null;
			pathView.setText("");
			adapter.setDirectory(targetDir);
			invalidateOptionsMenu();
		} else if (itemId == R.id.menu_item_folder) {
			showCreateFolderDialog();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Accepts dir/fileName only if its canonical path lies under dir's canonical path; with a null
	 * dir, both resolve against the working directory. Example: dir /sdcard/Download with name
	 * ../x gives /sdcard/x, which does not start with /sdcard/Download/, so IOException is thrown.
	 * The appended separator keeps a sibling such as /sdcard/Download2 from matching.
	 */
	private static File resolveInDirectory(File dir, String fileName) throws IOException {
		final File base = dir != null ? dir : new File("");
		final File file = new File(dir, fileName);
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) basePath += File.separator;
		if (!file.getCanonicalPath().startsWith(basePath))
			throw new IOException("Invalid file name: " + fileName);
		return file;
	}

	/**
	 * On a positive answer with non-empty text, creates that folder inside targetDir and moves
	 * into it. If mkdir fails, for example because the folder already exists, nothing changes.
	 */
	public final void showCreateFolderDialog() {
		final String title = getString(R.string.modify);
		final String hint = getString(R.string.name);

		final DialogResultListener listener = new DialogResultListener() {
			@Override
			public void onResult(Object result) {
				InputDialogFragment inputDialog = (InputDialogFragment) result;
				if (inputDialog.isPositive() && !inputDialog.getInputText().isEmpty()) {
					File folder = new File(targetDir, inputDialog.getInputText());
					if (folder.mkdir()) {
						targetDir = folder;
						pathView.setText(targetDir.getPath());
						adapter.setDirectory(targetDir);
					}
				}
			}
		};

		InputDialogFragment dialog = new InputDialogFragment();
		dialog.title = title;
		dialog.hint = hint;
		dialog.resultListener = listener;
		dialog.showNegativeButton = true;
		dialog.show(getSupportFragmentManager(), "IDF");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_save_to_device_storage, menu);
		// Save and the new-folder item are enabled only for a writable folder, and on TV the
		// in-layout button follows the same rule.
		final boolean enabled = targetDir != null && targetDir.canWrite();
		saveButton.setEnabled(enabled);
		menu.findItem(R.id.menu_item_folder).setVisible(enabled);
		if (CoroutineUtils.isTv(this)) findViewById(R.id.menu_item_folder).setEnabled(enabled);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The activity closes on a denial or an empty result for the first requested permission; a
		// grant does nothing more.
		if (requestCode == 1)
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
			else finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null folder stores nothing, so a recreated activity starts with no folder.
		if (targetDir != null) outState.putString("S01", targetDir.getAbsolutePath());
	}
}
