/*
 * Lets background work pass a string result or an error message to subclass handlers that must run
 * on the UI thread; each post method wraps its abstract handler in a Runnable handed to
 * Activity.runOnUiThread.
 */
package net.dorverio.app.callback;

import android.app.Activity;

// Delivers results and errors on the activity's UI thread.
public abstract class UiCallback {
    private Activity activity;

    public UiCallback(Activity act) {
        this.activity = act;
    }

    public final void postResult(final String result) {
        // With a null activity the value is dropped and onResult never runs.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    onResult(result);
                }
            });
        }
    }

    public abstract void onResult(String result);

    public final void postError(final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    onError(message);
                }
            });
        }
    }

    public abstract void onError(String message);
}
