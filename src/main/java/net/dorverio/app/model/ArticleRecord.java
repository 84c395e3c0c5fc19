/*
 * Holds one article record, built either from a JSON object or from the current row of a database
 * cursor, with the same key names on both paths. Both constructors fill every field in the same
 * order and derive updateDate from updateTime through ByteDecoder.formatDate, so the two values
 * always match.
 */
package net.dorverio.app.model;

import android.database.Cursor;

import net.dorverio.app.util.ByteDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleRecord {
    /**
     * These defaults only matter for the no-argument constructor, because both other constructors
     * overwrite all nine fields.
     */
    public String issueId = "";
    public String issnId = "";
    public String updateDate = "";
    public long updateTime = 0;
    public String articleId = "";
    public String articleTitle = "";
    public int articlesIndex = 0;
    public int articlesCount = 0;
    public int finishRead = 0;

    public ArticleRecord() {
    }

    /**
     * updateDate is derived right after updateTime. A missing or mistyped field throws.
     */
    public ArticleRecord(JSONObject articleObject) throws JSONException {
        // Unlike Card, DailyRank and the magazine models, nothing is caught here, so the caller
        // must handle the JSONException and never receives a partly filled record.
        this.issnId = articleObject.getString("IssnID");
        this.issueId = articleObject.getString("IssueID");
        this.updateTime = articleObject.getLong("UpdateTime");
        this.updateDate = ByteDecoder.formatDate(updateTime);
        this.articleId = articleObject.getString("ArticleID");
        this.articleTitle = articleObject.getString("ArticleTitle");
        this.articlesIndex = articleObject.getInt("ArticlesIndex");
        this.articlesCount = articleObject.getInt("ArticlesCount");
        this.finishRead = articleObject.getInt("IsFinishRead");
    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     * Columns are looked up by name, so their order in the query does not matter.
     */
    public ArticleRecord(Cursor cursor) {
        this.issueId = cursor.getString(cursor.getColumnIndex("IssueID"));
        this.issnId = cursor.getString(cursor.getColumnIndex("IssnID"));

        this.updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
        this.updateDate = ByteDecoder.formatDate(updateTime);

        this.articleId = cursor.getString(cursor.getColumnIndex("ArticleID"));
        this.articleTitle = cursor.getString(cursor.getColumnIndex("ArticleTitle"));
        this.articlesIndex = cursor.getInt(cursor.getColumnIndex("ArticlesIndex"));
        this.articlesCount = cursor.getInt(cursor.getColumnIndex("ArticlesCount"));
        // IsFinishRead is kept as the raw int here, while ReadHistory turns the same column into a
        // boolean.
        this.finishRead = cursor.getInt(cursor.getColumnIndex("IsFinishRead"));
    }
}
