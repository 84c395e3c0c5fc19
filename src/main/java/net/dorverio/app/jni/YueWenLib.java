/*
 * Exposes native methods from the YueWenLib library through one shared instance returned by Lib();
 * the work of each method happens in native code.
 */
package net.dorverio.app.jni;

import android.content.Context;

public class YueWenLib {
    static {
        // Runs when the class is initialized, so a missing library fails the first use of this
        // class.
        System.loadLibrary("YueWenLib");
    }

    private static YueWenLib lib = new YueWenLib();

    public static YueWenLib Lib() {
        if (lib == null)
            lib = new YueWenLib();
        return lib;
    }

    public native String getDriveInfo(Context context);

    public native byte[] getFileData(String filePath, String algorithm, String key);

    public native boolean setFileData(String filePath, String encodeData);

    public native String stringFromJNI(String info);

    public native String setDriveInfo(String driveInfo);

    public native byte[] getPostData(byte[] data);

    public native byte[] setPostData(String postData);

}
