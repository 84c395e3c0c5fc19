/*
 * Holds one day's rank entry, read from a JSON object or from the current cursor row, with fields
 * defaulting to empty strings and zero.
 */
package net.dorverio.app.model;

import android.database.Cursor;

import org.json.JSONObject;

public final class DailyRank {
    public String day = "";
    public int orderNum = 0;
    public int yueLi = 0;
    public String html = "";

    /**
     * Parse errors are swallowed, so fields from the failing key onward keep their defaults.
     */
    public DailyRank(JSONObject rankObject) {
        try {
            this.day = rankObject.getString("Day");
            this.orderNum = rankObject.getInt("OrderNum");
            this.yueLi = rankObject.getInt("YueLi");
            this.html = rankObject.getString("Html");
        } catch (Exception ex) {
        }
    }

    public DailyRank(Cursor cursor) {
        this.day = cursor.getString(cursor.getColumnIndex("Day"));
        this.orderNum = cursor.getInt(cursor.getColumnIndex("OrderNum"));
        this.yueLi = cursor.getInt(cursor.getColumnIndex("YueLi"));
        this.html = cursor.getString(cursor.getColumnIndex("Html"));
    }
}
