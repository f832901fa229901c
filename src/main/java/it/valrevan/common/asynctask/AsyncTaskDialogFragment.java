package it.valrevan.common.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.activity.ComponentActivity;

import unnamed.BaseDialogFragment;
import unnamed.TaskCancelledRunnable;
import unnamed.be;
import unnamed.pd;
import unnamed.td;
import unnamed.vd;
import unnamed.ys;

/**
 * Dialog that runs one AsyncTask while shown and closes itself when the task finishes, deferring
 * the close until the activity is resumed.
 */
public final class AsyncTaskDialogFragment extends BaseDialogFragment implements td {

    public static final int DEFAULT_FLAGS = 0;
    /**
     * Defaults to a supplier that does no work, so the task can run even when no work was
     * assigned.
     */
    public ys<? extends Object> backgroundWork = UnitTaskSupplier.INSTANCE;
    public AsyncTask<?, ?, ?> task;
    public Object result;
    /**
     * Ensures the task is started on the first k0 call only; later calls handle a pending dismiss
     * instead.
     */
    public boolean executeOnStart = true;
    public boolean dismissPending;

    @Override
    public Dialog J0(Bundle savedInstanceState) {
        Dialog dialog = super.J0(savedInstanceState);
        // The key listener is installed only when f0 is set; otherwise keys reach the dialog as
        // usual.
        if (f0) {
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
        ComponentActivity activity = o();
        if (activity != null) {
            vd lifecycle = activity.g;
            if (lifecycle != null) {
                lifecycle.d("removeObserver");
                lifecycle.b_2.g(this);
            }
        }
        dismissPending = false;
        I0(false, false);
    }

    @Override
    public void k0() {
        H = true;

        if (executeOnStart) {
            executeOnStart = false;
            if (task != null) {
                ((AsyncTask<Void, ?, ?>) task).execute(new Void[0]);
            }
        } else if (dismissPending) {
            ComponentActivity activity = o();
            // A missing activity or lifecycle yields null, which takes the deferred path below.
            pd.b currentState = (activity != null && activity.g != null) ? activity.g.c : null;
            if (currentState == pd.b.RESUMED)
                dismissDialog();
            else {
                // Dismiss once the activity is resumed again.
                ComponentActivity activity1 = o();
                if (activity1 != null) {
                    vd lifecycle = activity1.g;
                    if (lifecycle != null) {
                        lifecycle.a(this);
                    }
                }
            }
        }
    }

    /**
     * Called through the lifecycle observer registered in k0 when the dismiss had to wait.
     */
    @be(pd.a.ON_RESUME)
    private final void onActivityResumed() {
        dismissDialog();
    }

    @Override
    public void V(Bundle savedInstanceState) {
        super.V(savedInstanceState);
        // The task is built anew each time V runs, replacing any previous instance.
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
                    result = backgroundWork.a();
                } finally {
                    // Checked in finally so cancellation is reported even when the background work
                    // throws.
                    if (isCancelled()) {
                        Activity activity = o();
                        if (activity != null) {
                            // The callback is posted to the UI thread because doInBackground runs
                            // on a worker thread.
                            activity.runOnUiThread(new TaskCancelledRunnable(this));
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
                I0(false, false);
            }
        };
    }

}
