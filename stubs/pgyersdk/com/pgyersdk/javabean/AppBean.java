// Stand-in for com.pgyersdk.javabean.AppBean (Pgyer SDK): the update answer's fields.
package com.pgyersdk.javabean;

public class AppBean {

    private int versionCode;
    private String versionName = "";
    private String releaseNote = "";
    private String downloadURL = "";

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
}
