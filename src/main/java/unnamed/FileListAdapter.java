/*
 * Backs a RecyclerView that shows one directory. setDirectory rebuilds the files list with folders
 * first and then the files whose names pass the extension filter, each group sorted
 * case-insensitively; a null directory lists the storage roots instead. Each row is a padded
 * TextView. A tap hands the row's File to clickListener, and a long press calls select, which
 * moves the activated highlight and tells selectionListener. The highlight moves on rows already
 * on screen only when recyclerView has been set, and every directory change clears the selection.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists a directory's folders, then its files that end with one of the extensions (all files for
 * an empty list, none for null), each sorted by name; with no directory, the storage roots.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {
    public final Context context;
    public final String[] extensions;
    public final List<File> files = new ArrayList<>();
    public ClickListener clickListener;
    public FileSelectionListener selectionListener;
    public RecyclerView recyclerView;
    public boolean selectionDisabled;
    /**
     * NO_POSITION means no row is selected; onBindViewHolder compares each bound position against
     * this value.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;

    /** Hears a tap on a row. */
    public interface ClickListener {
        void onClick(File file);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    public FileListAdapter(Context context, File directory, String[] extensions) {
        this.context = context;
        this.extensions = extensions;
        setDirectory(directory);
    }

    public void setDirectory(File directory) {
        files.clear();
        // A new listing makes the old index meaningless, so the selection is dropped rather than
        // landing on an unrelated row.
        selectedPosition = RecyclerView.NO_POSITION;
        if (directory == null) {
            // Storage roots keep the order StorageUtils gives; they are not sorted.
            files.addAll(Arrays.asList(StorageUtils.getStorageDirectories(context)));
        } else {
            // listFiles returns null when the path is not a readable directory, and the loop then
            // walks an empty array, leaving the list empty.
            File[] children = directory.listFiles();
            List<File> matching = new ArrayList<>();
            for (File child : children != null ? children : new File[0]) {
                if (child.isDirectory()) {
                    // Folders are always listed, whatever the extension filter says.
                    files.add(child);
                } else if (matches(child.getName())) {
                    matching.add(child);
                }
            }
            // The comparison ignores case, so "B_dir" and "a_dir" sort as a_dir, B_dir; folders
            // are sorted in place before the sorted matches are appended after them.
            Comparator<File> byName = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
            Collections.sort(files, byName);
            Collections.sort(matching, byName);
            files.addAll(matching);
        }
        notifyDataSetChanged();
    }

    /**
     * A null filter matches nothing. An empty array matches every file because the loop runs zero
     * times and length 0 returns true. Otherwise the test is a case-insensitive suffix check, so
     * ".txt" matches "Notes.TXT".
     */
    private boolean matches(String name) {
        if (extensions == null) {
            return false;
        }
        for (String extension : extensions) {
            if (name.toLowerCase().endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return extensions.length == 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(parent.getContext());
        // 16 dp converted to pixels, for example 32 px at density 2.0; the cast truncates any
        // fraction.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        name.setPadding(padding, padding, padding, padding);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(name);
    }

    /**
     * A tap opens the row's file; a long press selects the row when selection is allowed.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        File file = files.get(position);
        // Folders get a trailing separator, for example "a_dir/", so they stand apart from files.
        holder.name.setText(file.isDirectory() ? file.getName() + File.separator : file.getName());
        // Rows are recycled, so the activated state has to be set on every bind, including
        // clearing it on rows that are no longer selected.
        holder.name.setActivated(position == selectedPosition);
        holder.name.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(file);
            }
        });
        // Returning false leaves the long press unconsumed while selection is disabled.
        holder.name.setOnLongClickListener(v -> {
            if (selectionDisabled) {
                return false;
            }
            // getAdapterPosition reads the row's position at the time of the press, not the
            // position captured when it was bound.
            select(holder.getAdapterPosition());
            return true;
        });
    }

    public void select(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are off screen; those rows
        // pick up their state from selectedPosition when they are next bound.
        RecyclerView.ViewHolder previous = recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(selectedPosition) : null;
        if (previous != null) {
            previous.itemView.setActivated(false);
        }
        selectedPosition = position;
        RecyclerView.ViewHolder current = recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(position) : null;
        if (current != null) {
            current.itemView.setActivated(true);
        }
        if (selectionListener != null) {
            selectionListener.onSelected(files.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
