/*
 * Gathers string pairs into one JSONObject; toString gives its JSON text, which serverMagazine in
 * AppTest passes through setPostData before posting.
 */
package net.dorverio.app.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数：toString 给出一个 JSON 对象
 */
public final class RequestParams {
    private final JSONObject params = new JSONObject();

    public void put(String key, String value) {
        // On a JSONException the pair is left out and only the stack trace is printed.
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
