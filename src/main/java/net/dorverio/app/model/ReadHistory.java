/*
 * Holds one reading-history entry that combines article progress with the magazine and issue
 * names, built from a cursor row or left at defaults. Both constructors start with empty text,
 * zero and false, except issueId and issnId, which are not defaulted.
 */
package net.dorverio.app.model;

import android.database.Cursor;

public final class ReadHistory {
    public String issueId;
    public String issnId;
    public long updateTime;
    public String magazineName;
    public String issueName;
    public String articleId;
    public String articleTitle;
    public int articleIndex;
    public int articlesCount;
    public boolean finished;

    /**
     * issueId and issnId are not set here, so they stay null until assigned.
     */
    public ReadHistory() {
        this.magazineName = "";
        this.issueName ="";
        this.articleId= "";
        this.articleTitle= "";
        this.updateTime= 0;
        this.finished= false;
        this.articleIndex= 0;
        this.articlesCount= 0;
    }

    /**
     * The defaults are all overwritten below. The cursor must expose MagazineName and IssueName
     * alongside the article columns ArticlesIndex, ArticlesCount and IsFinishRead.
     */
    public ReadHistory(Cursor cursor) {
        this.magazineName = "";
        this.issueName ="";
        this.articleId= "";
        this.articleTitle= "";
        this.updateTime= 0;
        this.finished= false;
        this.articleIndex= 0;
        this.articlesCount= 0;

        this.issueId = cursor.getString(cursor.getColumnIndex("IssueID"));
        this.issnId = cursor.getString(cursor.getColumnIndex("IssnID"));
        this.updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
        this.articleId = cursor.getString(cursor.getColumnIndex("ArticleID"));
        this.articleTitle = cursor.getString(cursor.getColumnIndex("ArticleTitle"));

        this.articleIndex = cursor.getInt(cursor.getColumnIndex("ArticlesIndex"));
        this.articlesCount = cursor.getInt(cursor.getColumnIndex("ArticlesCount"));
        // Any nonzero value counts as finished, so 1 and 2 both give true and only 0 gives false.
        this.finished = cursor.getInt(cursor.getColumnIndex("IsFinishRead"))==0?false:true;
        this.magazineName = cursor.getString(cursor.getColumnIndex("MagazineName"));
        this.issueName = cursor.getString(cursor.getColumnIndex("IssueName"));
    }
}
