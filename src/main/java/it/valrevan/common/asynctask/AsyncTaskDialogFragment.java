package it.valrevan.common.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import kotlin.jvm.functions.Function0;
import unnamed.TaskCancelledRunnable;

/**
 * Dialog that runs one AsyncTask while shown and closes itself when the task finishes, deferring
 * the close until the activity is resumed.
 */
public final class AsyncTaskDialogFragment extends DialogFragment implements LifecycleObserver {

    public static final int DEFAULT_FLAGS = 0;
    /**
     * Defaults to a supplier that does no work, so the task can run even when no work was
     * assigned.
     */
    public Function0<? extends Object> backgroundWork = UnitTaskSupplier.INSTANCE;
    public AsyncTask<?, ?, ?> task;
    public Object result;
    /**
     * Ensures the task is started on the first onResume call only; later calls handle a pending dismiss
     * instead.
     */
    public boolean executeOnStart = true;
    public boolean dismissPending;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The key listener is installed only when the dialog is cancelable; otherwise keys reach
        // the dialog as usual.
        if (isCancelable()) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (task != null) {
                            task.cancel(true);
                        }
                    }
                    // Every key is consumed; back only cancels the running task.
                    return true;
                }

            });
        }
        return dialog;
    }

    /**
     * Detaches this fragment from the activity lifecycle before closing, so a later ON_RESUME
     * cannot dismiss a second time.
     */
    public final void dismissDialog() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            Lifecycle lifecycle = activity.getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        }
        dismissPending = false;
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (executeOnStart) {
            executeOnStart = false;
            if (task != null) {
                ((AsyncTask<Void, ?, ?>) task).execute(new Void[0]);
            }
        } else if (dismissPending) {
            ComponentActivity activity = getActivity();
            // A missing activity or lifecycle yields null, which takes the deferred path below.
            Lifecycle.State currentState = (activity != null && activity.getLifecycle() != null)
                    ? activity.getLifecycle().getCurrentState() : null;
            if (currentState == Lifecycle.State.RESUMED)
                dismissDialog();
            else {
                // Dismiss once the activity is resumed again.
                ComponentActivity activity1 = getActivity();
                if (activity1 != null) {
                    Lifecycle lifecycle = activity1.getLifecycle();
                    if (lifecycle != null) {
                        lifecycle.addObserver(this);
                    }
                }
            }
        }
    }

    /**
     * Called through the lifecycle observer registered in onResume when the dismiss had to wait.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private final void onActivityResumed() {
        dismissDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task is built anew each time onCreate runs, replacing any previous instance.
        task = new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... param) {
                try {
                    // The result is stored on the fragment rather than returned, so it remains
                    // available after the task object is gone.
                    result = backgroundWork.invoke();
                } finally {
                    // Checked in finally so cancellation is reported even when the background work
                    // throws.
                    if (isCancelled()) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            // The callback is posted to the UI thread because doInBackground runs
                            // on a worker thread.
                            activity.runOnUiThread(new TaskCancelledRunnable(AsyncTaskDialogFragment.this));
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                super.onPostExecute(param);
                finishPosted(param);
            }

            private void finishPosted(Void param) {
                // Same close as after a cancel: at once when resumed, otherwise on the next resume.
                new TaskCancelledRunnable(AsyncTaskDialogFragment.this).run();
            }
        };
    }

}
