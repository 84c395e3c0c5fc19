/*
 * Holds one magazine row, filled from a JSON object or from the current row of a cursor with
 * matching key names, and turned back into an SQL statement by toInsertSql. Both constructors read
 * the same twelve keys, and neither one sets reserved. lastUpdate is kept as a Date built from
 * epoch milliseconds and is written back as those milliseconds, so the JSON, the insert and the
 * cursor all use one unit.
 */
package net.dorverio.app.model;

import android.database.Cursor;

import java.util.Date;

import org.json.JSONObject;

public final class MagazineIssn {
    public String issnId; //期刊编号
    public String magazineName; //期刊名称
    public String magazineClassName; //期刊分类名称
    public int issueNum; //期刊期数
    public Date lastUpdate; //最后更新时间
    public int followNum; //追刊人数
    public String description;
    public String info;
    public int isFollow; //是否追刊0为未追刊，1为追刊
    public int reserved; //保留项
    public String issueId;
    public String issueName;
    public String source; //期刊来源

    /**
     * Any exception is swallowed. Fields after the failing key stay at Java defaults (null or 0),
     * and lastUpdate stays null if the failure happens at or before LastUpdate.
     */
    public MagazineIssn(JSONObject magazineObject) {
        try {
            this.issnId = magazineObject.getString("IssnID");
            this.magazineName = magazineObject.getString("MagazineName");
            this.magazineClassName = magazineObject.getString("MagazineClassName");
            this.issueNum = magazineObject.getInt("IssueNum");
            // LastUpdate is read as milliseconds since the epoch, which is the same number
            // toInsertSql writes back.
            this.lastUpdate = new Date(magazineObject.getLong("LastUpdate"));
            this.followNum = magazineObject.getInt("FollowNum");
            this.description = magazineObject.getString("Description");
            this.info = magazineObject.getString("Info");
            this.isFollow = magazineObject.getInt("IsFollow");
            this.issueId = magazineObject.getString("IssueID");
            this.issueName = magazineObject.getString("IssueName");
            // The source field comes from the "LaiYuan" key, matching the column name that the
            // cursor constructor and toInsertSql use.
            this.source = magazineObject.getString("LaiYuan");
        } catch (Exception ex) {
        }
    }

    public MagazineIssn(Cursor cursor) {
        this.issnId = cursor.getString(cursor.getColumnIndex("IssnID"));
        this.magazineName = cursor.getString(cursor.getColumnIndex("MagazineName"));
        this.magazineClassName = cursor.getString(cursor.getColumnIndex("MagazineClassName"));
        this.issueNum = cursor.getInt(cursor.getColumnIndex("IssueNum"));
        this.lastUpdate = new Date(cursor.getLong(cursor.getColumnIndex("LastUpdate")));
        this.followNum = cursor.getInt(cursor.getColumnIndex("FollowNum"));
        this.description = cursor.getString(cursor.getColumnIndex("Description"));
        this.info = cursor.getString(cursor.getColumnIndex("Info"));
        this.isFollow = cursor.getInt(cursor.getColumnIndex("IsFollow"));
        this.issueId = cursor.getString(cursor.getColumnIndex("IssueID"));
        this.issueName = cursor.getString(cursor.getColumnIndex("IssueName"));
        this.source = cursor.getString(cursor.getColumnIndex("LaiYuan"));
    }

    // Doubles single quotes so text values cannot break out of the SQL literal
    private static String escape(String value) {
        // A null value is returned unchanged, so the concatenation in toInsertSql writes the
        // letters null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds one INSERT OR REPLACE statement ending in a semicolon and newline. Text columns are
     * quoted and escaped, so a value A'B becomes 'A''B', while numbers are written bare.
     * lastUpdate must be non-null here, or getTime throws NullPointerException, which happens when
     * the JSON constructor stopped early.
     */
    public final String toInsertSql() {
        return "insert or REPLACE into MagazineIssn (IssnID ,MagazineName ,MagazineClassName ,IssueNum" +
                " ,LastUpdate ,FollowNum,Description,Info,IsFollow,IssueID,IssueName,LaiYuan)values('" +
                escape(this.issnId) + "','" +
                escape(this.magazineName) + "','" +
                escape(this.magazineClassName) + "'," +
                String.valueOf(this.issueNum) + "," +
                String.valueOf(lastUpdate.getTime()) + "," +
                String.valueOf(this.followNum) + ",'" +
                escape(this.description) + "','" +
                escape(this.info) + "'," +
                String.valueOf(this.isFollow) + ",'" +
                escape(this.issueId) + "','" +
                escape(this.issueName) + "','" +
                escape(this.source) + "');\n";
    }
}
