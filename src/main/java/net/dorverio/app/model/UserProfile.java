/*
 * Holds a user profile parsed from a JSON object, keeping every value, numeric ones included, as a
 * string.
 */
package net.dorverio.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile {
    public String phone = ""; //用户手机号
    public String face = "";
    public String info = "";
    public String huoYue = "";
    public String yueLi = "";
    public String jiFen = "";
    public String leve = "";
    public String jiFenPayAll = "";
    public String buyAll = "";
    public String tuiJian = "";

    /**
     * Numeric values are read as strings. A missing key throws.
     */
    public UserProfile(JSONObject userObject) throws JSONException {
        // The exception propagates out of the constructor, so callers never receive a partly
        // filled profile, and on success every empty-string initializer is overwritten.
        this.phone = userObject.getString("Phone");
        this.face = userObject.getString("Face");
        this.info = userObject.getString("Info");
        this.huoYue = userObject.getString("HuoYue");
        this.yueLi = userObject.getString("YueLi");
        this.jiFen = userObject.getString("JiFen");
        this.leve = userObject.getString("Leve");
        this.jiFenPayAll = userObject.getString("JiFenPayAll");
        this.buyAll = userObject.getString("BuyAll");
        this.tuiJian = userObject.getString("TuiJian");
    }
}
