/*
 * Wraps a caller's callback for command responses: the bytes are decoded into a JSON object with
 * Result and Message. On "success" the Message is passed to HttpUtils.getBytesVerified and the
 * bytes it returns go to the wrapped callback; otherwise the Message, or the JSON error text, goes
 * to onError.
 */
package net.dorverio.app.net.api;

import net.dorverio.app.net.HttpUtils;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.util.ByteDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unwraps the {Result, Message} JSON envelope; on success the message is
 * passed to HttpUtils and the resulting bytes are handed on.
 */
public final class CommandResponseHandler implements ResultCallback {
    final ResultCallback callback;

    public CommandResponseHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(byte[] buf) {
        String json = ByteDecoder.decode(buf);
        try {
            JSONObject jObject = new JSONObject(json);
            // A missing Result or Message key throws JSONException, which is reported through
            // onError.
            String status = jObject.getString("Result");
            String message = jObject.getString("Message");
            if (status.equals("success")) {
                // The bytes come back from this call directly, so the fetch runs on whatever
                // thread delivers onSuccess; null is reported as a network error asking the user
                // to pull to refresh.
                byte[] downloaded = HttpUtils.getBytesVerified(message);
                if (downloaded == null) {
                    callback.onError("网络不好，请下拉刷新重试");
                } else {
                    callback.onSuccess(downloaded);
                }
            } else {
                callback.onError(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    @Override
    public void onError(String message) {
        callback.onError(message);
    }
}
