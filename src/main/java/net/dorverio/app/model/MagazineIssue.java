/*
 * Holds one issue of a magazine, filled from the current cursor row or from a JSON object, and
 * written back as an SQL statement by toInsertSql. The cursor path reads eleven columns, including
 * IsRead. The JSON path reads ten and leaves isRead at 0. toInsertSql writes those same ten, so
 * isRead never appears in the generated insert.
 */
package net.dorverio.app.model;

import android.database.Cursor;

import org.json.JSONObject;

public final class MagazineIssue {
    public String issueId; //期刊期编号
    public String issnId; //期刊编号
    public String issueName; //期刊期名称
    public int orderNum; //期刊期号顺序
    public String logTime; //期刊期时间
    public long updateTime;
    public int articleNum; //期刊期文章总数
    public String coverTitle;
    public int year; //期刊期年份
    public int readNum; // 已读的文章数
    public int isRead;

    /**
     * Reads the current row and expects every listed column, IsRead included, in the query.
     */
    public MagazineIssue(Cursor cursor) {
        this.issnId = cursor.getString(cursor.getColumnIndex("IssnID"));
        this.issueId = cursor.getString(cursor.getColumnIndex("IssueID"));
        this.issueName = cursor.getString(cursor.getColumnIndex("IssueName"));
        this.orderNum = cursor.getInt(cursor.getColumnIndex("OrderNum"));
        this.logTime = cursor.getString(cursor.getColumnIndex("LogTime"));
        this.updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
        this.articleNum = cursor.getInt(cursor.getColumnIndex("ArticleNum"));
        this.coverTitle = cursor.getString(cursor.getColumnIndex("CoverTitle"));
        this.year = cursor.getInt(cursor.getColumnIndex("Year"));
        this.readNum = cursor.getInt(cursor.getColumnIndex("ReadNum"));
        this.isRead = cursor.getInt(cursor.getColumnIndex("IsRead"));
    }

    /**
     * Exceptions are swallowed, so fields from the failing key onward stay null or 0. ReadNum is
     * the last key read, so a complete object fills every field except isRead.
     */
    public MagazineIssue(JSONObject magazineIssueObject) {
        try {
            this.issnId = magazineIssueObject.getString("IssnID");
            this.issueId = magazineIssueObject.getString("IssueID");
            this.issueName = magazineIssueObject.getString("IssueName");
            this.orderNum = magazineIssueObject.getInt("OrderNum");
            this.logTime = magazineIssueObject.getString("LogTime");
            this.updateTime = magazineIssueObject.getLong("UpdateTime");
            this.articleNum = magazineIssueObject.getInt("ArticleNum");
            this.coverTitle = magazineIssueObject.getString("CoverTitle");
            this.year = magazineIssueObject.getInt("Year");
            this.readNum = magazineIssueObject.getInt("ReadNum");
        } catch (Exception ex) {
        }
    }

    // Doubles single quotes so text values cannot break out of the SQL literal
    private static String escape(String value) {
        // A null value passes through unchanged and ends up as the text null inside quotes in the
        // statement.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Column names are bracket-quoted, and the value list follows the column list exactly, with
     * readNum before year. logTime is a quoted text value while updateTime is a bare number. For
     * example, a LogTime of 2'1 is written as '2''1'.
     */
    public final String toInsertSql() {
        return "insert or REPLACE into MagazineIssue " +
                "([IssueID],[IssnID],[IssueName],[OrderNum],[LogTime],[UpdateTime],[ArticleNum],[CoverTitle],[ReadNum],[Year]) " +
                "values('" +
                escape(this.issueId) + "','" +
                escape(this.issnId) + "','" +
                escape(this.issueName) + "'," +
                String.valueOf(this.orderNum) + ",'" +
                escape(this.logTime) + "'," +
                String.valueOf(this.updateTime) + "," +
                String.valueOf(this.articleNum) + ",'" +
                escape(this.coverTitle) + "'," +
                String.valueOf(this.readNum) + "," +
                String.valueOf(this.year) + ");\n";
    }
}
