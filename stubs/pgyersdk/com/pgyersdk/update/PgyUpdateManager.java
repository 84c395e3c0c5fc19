// Stand-in for com.pgyersdk.update.PgyUpdateManager (Pgyer SDK update check): asks the backend
// http://<dorverio.server>/APPv2/API/getfile/app/update.json and compares its versionCode with
// the app's own.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.pgyersdk.tasks.f;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PgyUpdateManager {

    private static final String TAG = "PgyUpdateManager";
    private static UpdateTask task;

    /** Starts one check; a check still running from an earlier register is cancelled. */
    public static void register(Activity activity, UpdateManagerListener listener) {
        unregister();
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "own package not found", e);
        }
        task = new UpdateTask(versionCode, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void unregister() {
        if (task != null) {
            task.listener = null;
            task.cancel(true);
            task = null;
        }
    }

    private static final class UpdateTask extends f {
        private final int versionCode;
        private volatile UpdateManagerListener listener;

        UpdateTask(int versionCode, UpdateManagerListener listener) {
            this.versionCode = versionCode;
            this.listener = listener;
        }

        /** The answer body, or null on a network failure. */
        @Override
        protected String doInBackground(Object... params) {
            String server = System.getProperty("dorverio.server", "127.0.0.1:8080");
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL("http://" + server + "/APPv2/API/getfile/app/update.json").openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                return a(conn).trim();
            } catch (IOException e) {
                Log.w(TAG, "update check failed: " + e);
                return null;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (task == this)
                task = null;
            UpdateManagerListener l = listener;
            if (l == null || result == null)
                return;
            int remoteVersion;
            try {
                remoteVersion = new JSONObject(result).getInt("versionCode");
            } catch (JSONException e) {
                Log.w(TAG, "bad update answer: " + result);
                return;
            }
            if (remoteVersion > versionCode)
                l.onUpdateAvailable(result);
            else
                l.onNoUpdateAvailable();
        }
    }
}
