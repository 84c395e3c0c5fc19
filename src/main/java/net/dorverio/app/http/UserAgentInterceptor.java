/*
 * OkHttp interceptor that copies each outgoing request, sets a User-Agent built from the app
 * version, drive ID and device build fields plus a fixed Referer, and passes it down the chain.
 */
package net.dorverio.app.http;

import android.os.Build;

import java.io.IOException;

import net.dorverio.app.AppConfig;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder newBuilder = originalRequest.newBuilder();
        // header() replaces any existing value. E.g. version 2.1 with code 5 gives
        // "DorveRio/2.1_5/Android", with the drive ID appended directly after "Android".
        newBuilder.header("User-Agent", "DorveRio" + "/" + AppConfig.versionName + "_" + AppConfig.versionCode + "/Android" +
                AppConfig.getDriveId() +
                "/" + Build.MANUFACTURER +
                "/" + Build.FINGERPRINT +
                "/" + Build.VERSION.RELEASE +
                "/" + Build.MODEL);
        // header() also overwrites any Referer the caller set.
        newBuilder.header("Referer", "DorveRio");

        return chain.proceed(newBuilder.build());
    }
}
