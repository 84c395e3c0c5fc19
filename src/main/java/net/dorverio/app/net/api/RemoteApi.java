/*
 * Sends commands to the server: parameters are serialized with RequestParams.toString, passed
 * through YueWenLib's setPostData and posted with the drive ID and user ID as UTF-8 bytes, and the
 * response goes through getPostData before use. postCommand delivers the result through a
 * callback, while requestCommand returns the bytes directly for fetchIssueKey to parse.
 */
package net.dorverio.app.net.api;

import net.dorverio.app.AppConfig;
import net.dorverio.app.net.HttpUtils;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.jni.YueWenLib;
import net.dorverio.app.util.ByteDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote command calls to the YueWen backend.
 */
public final class RemoteApi {

    /**
     * Fetches the key for a single issue.
     * Returns one of: "error" / "error:..." / the key string.
     */
    public static String fetchIssueKey(String issnId, String issueId) {
        String result = "error";
        RequestParams params = new RequestParams();
        params.put("Command", "keyMagazineIssue");
        params.put("IssnID", issnId);
        params.put("IssueID", issueId);
        // Null covers both a failed post and an exception, which requestCommand catches and logs.
        byte[] resultBuf = requestCommand("GetCommand", params);
        if (resultBuf == null) {
            return result;
        }
        String json = ByteDecoder.decode(resultBuf);
        try {
            JSONObject jObject = new JSONObject(json);
            String status = jObject.getString("Result");
            String message = jObject.getString("Message");
            // Only "success" yields the bare key; a refusal comes back as "error:" plus the server
            // message, while transport and parse failures return plain "error".
            if (status.equals("success")) {
                return message;
            }
            return "error:" + message;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void postCommand(String url, final RequestParams params, final ResultCallback cb) {
        try {
            HttpUtils.postAsync(url,
                    AppConfig.getDriveId().getBytes("utf-8"),
                    AppConfig.getUserId().getBytes("utf-8"),
                    YueWenLib.Lib().setPostData(params.toString()),
                    new ResultCallback() {
                        @Override
                        public void onSuccess(byte[] resultBuf) {
                            resultBuf = YueWenLib.Lib().getPostData(resultBuf);
                            cb.onSuccess(resultBuf);
                        }

                        @Override
                        public void onError(String message) {
                            cb.onError(message);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] requestCommand(String url, RequestParams params) {
        byte[] result = null;
        try {
            byte[] response = HttpUtils.postBytes(url,
                    AppConfig.getDriveId().getBytes("utf-8"),
                    AppConfig.getUserId().getBytes("utf-8"),
                    YueWenLib.Lib().setPostData(params.toString()));
            if (response != null)
                result = YueWenLib.Lib().getPostData(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
