package unnamed;

import it.valrevan.common.asynctask.AsyncTaskDialogFragment;

/**
 * Runs on the UI thread after the dialog's task was cancelled or has finished, and closes the
 * dialog: at once when the fragment is resumed, otherwise on its next resume.
 */
public final class TaskCancelledRunnable implements Runnable {
    public final AsyncTaskDialogFragment fragment;

    public TaskCancelledRunnable(AsyncTaskDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A paused fragment is not resumed, so a cancel or finish while paused only marks the
        // dismissal as pending.
        if (fragment.isResumed()) {
            fragment.dismissDialog();
        } else {
            fragment.dismissPending = true;
        }
    }
}
