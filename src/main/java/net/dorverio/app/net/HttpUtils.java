/*
 * Sends GET and multipart POST requests through one shared OkHttp client and returns raw response
 * bytes. Relative API names are expanded into full URLs by one format string. Each method checks
 * connectivity first. The async methods report through a ResultCallback on OkHttp's worker thread.
 * The blocking methods return null when offline or after an IOException, and one of them also
 * rejects non-200 responses and short bodies.
 */
package net.dorverio.app.net;

import java.io.IOException;

import net.dorverio.app.AppConfig;
import net.dorverio.app.http.UserAgentInterceptor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpUtils {

    /**
     * Shared by all calls, so every request passes through the same network interceptor and
     * connection pool.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(new UserAgentInterceptor())
            .build();

    /**
     * A name starting with "http:" or "https:" is used as is. Any other name is placed into the
     * AppConfig.apiUrl format string.
     */
    private static String buildUrl(String apiName) {
        boolean absoluteUrl = apiName.startsWith("http:")
                || apiName.startsWith("https:");
        return absoluteUrl ? apiName : String.format(AppConfig.apiUrl, apiName);
    }

    /**
     * 异步get调用
     *
     * @param apiName  要调用的API接口名
     * @param callback 调用后返回的控制权
     */
    public static void getAsync(String apiName, final ResultCallback callback) {
        String url = buildUrl(apiName);

        // The offline error goes to the callback at once, on the caller's thread, and without the
        // null check used below, so callback must not be null here.
        if (!AppConfig.checkNetwork()) {
            callback.onError("没有联网");
            return;
        }
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // The callbacks run on an OkHttp background thread, so UI updates must be posted back to
        // the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if(callback != null){
                    // A null exception message is passed on as null here, unlike in postAsync.
                    callback.onError(e.getMessage());
                }
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is handed to onSuccess whatever the HTTP status code is, so an error
                // page also arrives as success data.
                final byte[] result = response.body().bytes();
                if(callback != null){
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * 异步post调用
     *
     * @param apiName  要调用的API接口名
     * @param driver driver字段的数据
     * @param user user字段的数据
     * @param file file字段的数据
     * @param callback 调用后返回的控制权
     */
    public static void postAsync(String apiName, byte[] driver, byte[] user, byte[] file, final ResultCallback callback) {
        String url = buildUrl(apiName);

        if (!AppConfig.checkNetwork()) {
            callback.onError("没有联网");
            return;
        }

        // Each of the three parts uses the same string as its form field name and its file name,
        // sent as application/octet-stream.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("driver", "driver", RequestBody.create(MediaType.parse("application/octet-stream"), driver))
                .addFormDataPart("user", "user", RequestBody.create(MediaType.parse("application/octet-stream"), user))
                .addFormDataPart("file", "file", RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                String error = "";

                if(e != null) error = e.getMessage();

                // A null or empty exception message is replaced with a readable default before it
                // reaches the callback.
                if(error == null || error.equals(""))
                    error = "网络连接失败";

                if (callback != null) {
                    callback.onError(error);
                }
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final byte[] result = response.body().bytes();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Blocks until the response arrives, so it must run off the main thread. The status code is
     * not checked; null means offline or an IOException.
     */
    public static byte[] getBytes(String apiName) {
        String url = buildUrl(apiName);
        byte[] result = null;
        if (AppConfig.checkNetwork()) {
            Request request = new Request.Builder().url(url).build();
            try {
                Response response = client.newCall(request).execute();
                result = response.body().bytes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The blocking form of postAsync, with the same three-part body. It returns null when offline
     * or after an IOException.
     */
    public static byte[] postBytes(String apiName, byte[] driver, byte[] user, byte[] file) {
        String url = buildUrl(apiName);
        byte[] result = null;
        if (AppConfig.checkNetwork()) {

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("driver", "driver", RequestBody.create(MediaType.parse("application/octet-stream"), driver))
                    .addFormDataPart("user", "user", RequestBody.create(MediaType.parse("application/octet-stream"), user))
                    .addFormDataPart("file", "file", RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                result = response.body().bytes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unlike getBytes, it returns data only for a 200 response whose body is at least as long as a
     * given Content-Length. A header of 1000 with 800 bytes read gives null. A missing or empty
     * header accepts the body.
     */
    public static byte[] getBytesVerified(String apiName) {
        String url = buildUrl(apiName);
        byte[] result = null;
        if (AppConfig.checkNetwork()) {
            Request request = new Request.Builder().url(url).build();
            try {
                Response response = client.newCall(request).execute();
                if(response.code() == 200)// 200是正常返回
                {
                    byte[] resultTemp = response.body().bytes();
                    String contentLength = response.header("Content-Length");
                    if(contentLength == null || contentLength.equals("")||Integer.parseInt(contentLength) <= resultTemp.length)
                        result = resultTemp;// 校验Content-Length，数据不完整时返回null
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
