/*
 * Holds one card entry built from a JSON object or from the current cursor row, with the same key
 * names for both. Each constructor first resets every field to an empty string or zero.
 */
package net.dorverio.app.model;

import android.database.Cursor;

import org.json.JSONObject;

public final class Card {
    public String cardNo;
    public String cardPrice;
    public String cardTitle;
    public String logTime;
    public long updateTime;

    /**
     * Any failure is swallowed. Fields read before the failing key keep their values and the rest
     * keep the defaults. For example, if CardTitle is missing, cardNo and cardPrice are set,
     * cardTitle and logTime stay empty, and updateTime stays 0.
     */
    public Card(JSONObject cardObject) {
        this.cardNo = "";
        this.cardPrice = "";
        this.cardTitle = "";
        this.logTime = "";
        this.updateTime = 0;
        try {
            this.cardNo = cardObject.getString("CardNO");
            this.cardPrice = cardObject.getString("CardPrice");
            this.cardTitle = cardObject.getString("CardTitle");
            this.logTime = cardObject.getString("LogTime");
            this.updateTime = cardObject.getLong("UpdateTime");
        } catch (Exception ex) {
        }
    }

    /**
     * The defaults are overwritten at once, and unlike the JSON constructor nothing is caught
     * here.
     */
    public Card(Cursor cursor) {
        this.cardNo = "";
        this.cardPrice = "";
        this.cardTitle = "";
        this.logTime = "";
        this.updateTime = 0;
        this.cardNo = cursor.getString(cursor.getColumnIndex("CardNO"));
        this.cardPrice = cursor.getString(cursor.getColumnIndex("CardPrice"));
        this.cardTitle = cursor.getString(cursor.getColumnIndex("CardTitle"));
        this.logTime = cursor.getString(cursor.getColumnIndex("LogTime"));
        this.updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
    }
}
