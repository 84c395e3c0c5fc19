/*
 * Holds process-wide settings as static state: build version, device and user identifiers, network
 * type, screen metrics and the API address template. The identifier and style getters read Prefs
 * lazily on first use and cache the result in static fields, while the setters write Prefs and the
 * cache together. Prefs.instance must exist before any pref-backed call. setLocal should run
 * before any request so that apiUrl points at the chosen region. All URL helpers build on apiUrl
 * through buildUrl.
 */
package net.dorverio.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import net.dorverio.app.data.DbManager;
import net.dorverio.app.jni.YueWenLib;
import net.dorverio.app.model.ReaderStyle;
import net.dorverio.app.util.Prefs;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 *
 */
public final class AppConfig {

    public static int                 versionCode      = 20161129;                           //该版本号
    public static String              versionName      = "v2.129";                           //该版本号
    /**
     * Cached reader style, null until getReadStyle or setReadStyle fills it.
     */
    private static ReaderStyle readStyle = null;
    /**
     * Empty until getDriveId loads it from Prefs; AppStart treats only a 32-character value as
     * registered.
     */
    private static String              driveId          = "";                                 //设备id
    private static String              userId           = "";
    public static String              networkType      = "";                                       //网络状态
    /**
     * Set true only after a check that found a connection, so an offline result is never cached.
     */
    public static boolean             networkChecked   = false;                                    //网络状态是否检测过
    /**
     * Template whose %s is filled by String.format in buildUrl; setLocal replaces it when the
     * region is chosen.
     */
    public static String              apiUrl           = server("203.0.113.1") + "/APPv2/API/%s";    //访问地址
    public static float               density          = 0;                                        //设备像素密度
    public static float               screenWidth      = 0;                                        //屏幕宽度
    public static float               screenHeight     = 0;                                        //屏幕高度
    /**
     * Chosen in AppContext.onCreate from screenWidth, always one of 320, 480, 720 or 1080.
     */
    public static int                 imageWidth       = 0;                                        //网络图片宽度
    public static boolean             loaded           = false;
    public static boolean             ready            = false;

    /**
     * The system property dorverio.server (host:port), when set, points both server addresses at
     * that machine; otherwise the fixed address is used.
     */
    private static String server(String fixedHost) {
        return "http://" + System.getProperty("dorverio.server", fixedHost);
    }

    public static Prefs getPrefs() {
        return Prefs.instance;
    }

    /**
     * 获取服务端版本号
     */
    private static int getServerVersion() {
        // A missing, empty or non-numeric stored value falls back to versionCode, which makes
        // hasUpdate false.
        String sver = getPrefs().get("ServerVersion");
        int ver = versionCode;
        if (sver != null && !sver.equals("")) {
            try {
                ver = Integer.parseInt(sver);
            } catch (Exception ex) {
                ver = versionCode;
            }
        }
        return ver;
    }

    /**
     * 设置服务端版本信息，用来判断客户端是否需要更新
     */
    public static void setServerVersion(String version) {
        getPrefs().put("ServerVersion", version);
    }


    public static boolean hasUpdate() {
        // Strictly greater, so an equal server version means no update.
        return getServerVersion() > versionCode;
    }

    public static String getUserId() {

        // Empty counts as not loaded, so each call re-reads Prefs until a non-empty id is found;
        // DbManager.closeAll runs only when a non-empty id is actually loaded here.
        if (userId == null || userId.equals("")) {
            userId = getPrefs().get("USERID");
            if (userId == null) userId = "";
            if (!userId.equals("")) {
                DbManager.closeAll();
            }
        }
        return userId;
    }

    public static void setUserId(String value) {
        getPrefs().put("USERID", value);
        userId = value;
        // Databases are closed on every call, even when the value is the same as before.
        DbManager.closeAll();
    }

    public static void loadUserId(){
        getUserId();
    }

    public static String getDriveId() {
        // Same lazy pattern as getUserId; a non-empty stored id is also handed to
        // YueWenLib.setDriveInfo when it is first loaded.
        if (driveId == null || driveId.equals("")) {
            driveId = getPrefs().get("DriveID");
            if (driveId == null) driveId = "";
            if (!driveId.equals("")) {
                YueWenLib.Lib().setDriveInfo(driveId);
            }
        }

        return driveId;
    }

    public static void setDriveId(String value) {
        getPrefs().put("DriveID", value);
        // The library is updated before the static cache.
        YueWenLib.Lib().setDriveInfo(value);
        driveId=value;
    }

    public static String getLocal() {
        return getPrefs().get("Local");
    }

    public static void setLocal(String value) {
        // Null keeps the stored region, and with nothing stored the default is CN. Any value other
        // than "CN" is stored as "US" and switches apiUrl to the US host and path; for example,
        // "JP" ends up as US.
        if (value == null) value = getPrefs().get("Local");
        if (value == null) value = "CN";
        if (value.equals("CN")) {
            getPrefs().put("Local", "CN");
            apiUrl = server("203.0.113.1") + "/APPv2/API/%s";
        } else {
            getPrefs().put("Local", "US");
            apiUrl = server("203.0.113.2") + "/APPUSv2/API/%s";
        }
    }

    public static boolean checkNetwork() {
        boolean connect = true;
        // Once a connection has been seen, later calls return true without asking the system
        // again, so networkType can go stale; while offline, every call queries again.
        if (!networkChecked) {
            String type = "";
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {// 当前使用无线网络
                    type = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前使用2G/3G/4G网络
                    // Starts as the subtype name, which is kept for unlisted mobile subtypes
                    // unless it names one of the three 3G standards in the default branch.
                    type = info.getSubtypeName();
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "4G";
                            break;
                        default:
                            if (type.equalsIgnoreCase("TD-SCDMA") || type.equalsIgnoreCase("WCDMA") || type.equalsIgnoreCase("CDMA2000")) {
                                type = "3G";
                            }
                    }
                } else {
                    // Connected networks other than Wi-Fi or mobile are reported as CLOSED and
                    // make the method return false.
                    type = "CLOSED";
                }
            } else {
                // 当前无网络连接
                type = "CLOSED";
            }
            networkType = type;
            connect = !networkType.equals("CLOSED");
            networkChecked = connect;
        }
        return connect;
    }

    public static String getCoverUrl(String bookfiles, String bookid) {
        return buildUrl(bookfiles + "/" + bookid + "/files/cover.webp");
    }

    public static String getCoverSmallUrl(String bookfiles, String bookid) {
        return buildUrl(bookfiles + "/" + bookid + "/files/coversm.webp");
    }

    public static String getFilesUrl(String bookfiles, String bookid) {
        return buildUrl(bookfiles + "/" + bookid + "/files/");
    }

    public static String buildUrl(String url) {
        // For example, with apiUrl ending in "/APPv2/API/%s", getCoverUrl("books", "42") gives
        // ".../APPv2/API/getfile/books/42/files/cover.webp".
        return String.format(apiUrl, "getfile/") + url;
    }

    public static ReaderStyle getReadStyle() {
        // A missing or empty stored style creates the default ReaderStyle and saves it, so later
        // starts parse the stored string instead.
        if (readStyle == null) {
            String style = getPrefs().get("ReadStyle");
            if (style == null) {
                style = "";
            }
            if (style.equals("")) {
                readStyle = new ReaderStyle();
                setReadStyle(readStyle);
            } else {
                readStyle = new ReaderStyle(style);
            }
        }
        return readStyle;
    }

    public static void setReadStyle(ReaderStyle style) {
        // Stored via toString, which the String constructor in getReadStyle must be able to read
        // back.
        getPrefs().put("ReadStyle", style.toString());
        readStyle = style;
    }
}
