// Stand-in for com.pgyersdk.update.UpdateManagerListener (Pgyer SDK): the update check callbacks
// and helpers for the answer {"versionCode":..,"versionName":..,"releaseNote":..,"downloadURL":..}.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onNoUpdateAvailable();

    public abstract void onUpdateAvailable(String result);

    /**
     * Missing fields stay empty; an answer that is not JSON gives an empty bean.
     */
    public static AppBean getAppBeanFromString(String result) {
        AppBean bean = new AppBean();
        try {
            JSONObject json = new JSONObject(result);
            bean.setVersionName(json.optString("versionName", ""));
            bean.setReleaseNote(json.optString("releaseNote", ""));
            bean.setDownloadURL(json.optString("downloadURL", ""));
        } catch (JSONException | NullPointerException e) {
            Log.w("PgyUpdateManager", "bad update answer: " + result);
        }
        return bean;
    }

    /** Opens the download address with ACTION_VIEW (the browser downloads the package). */
    public static void startDownloadTask(Activity activity, String downloadUrl) {
        // Hands the address to another app, unlike the Pgyer SDK's startDownloadTask, which
        // downloads the package itself and then opens the installer.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("PgyUpdateManager", "no app to open " + downloadUrl);
        }
    }
}
