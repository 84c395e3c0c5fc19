/*
 * Creates the per-user SQLite schema: the file name embeds AppConfig's user id, so each user gets
 * a separate database file. onCreate builds every table the DAO uses, each with a primary key that
 * the DAO's replace inserts depend on to overwrite rather than duplicate rows. SQLite gives
 * integer affinity to any declared type containing INT, so the interger columns behave as integer
 * columns.
 */
package net.dorverio.app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.dorverio.app.AppConfig;

public final class AppDbHelper extends SQLiteOpenHelper {
    public AppDbHelper(Context context) {
        // Version 1 with the default cursor factory; because the name is fixed when the helper is
        // built, a different user needs a new helper, which DbManager.closeAll allows.
        super(context, "ywm" + AppConfig.getUserId() + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onCreate run against a file that already holds some of these tables
        // without failing.
        db.execSQL("create table IF NOT EXISTS MagazineIssn (IssnID   text," +
                "MagazineName text," +
                "MagazineClassName text," +
                "IssueNum interger ," +
                "LastUpdate interger," +
                "FollowNum interger," +
                "Description text," +
                "Info text," +
                "IsFollow interger," +
                "IssueID  text," +
                "IssueName text," +
                "LaiYuan text," +
                "PRIMARY KEY(IssnID))");

        // Keyed on the IssueID and IssnID pair that findIssue and the read-history join match on.
        db.execSQL("create table IF NOT EXISTS MagazineIssue (IssueID  text," +
                "IssnID text ," +
                "IssueName text ," +
                "OrderNum integer ," +
                "Year integer, " +
                "LogTime text ," +
                "UpdateTime interger," +
                "CoverTitle text," +
                "ArticleNum integer ," +
                "ReadNum integer ," +
                "IsRead integer," +
                "PRIMARY KEY(IssueID,IssnID))");

        // One key per issue; savePushBatch's insert or replace keeps only the latest.
        db.execSQL("create table IF NOT EXISTS MagazineIssueKey (IssueID  text," +
                "IssnID text ," +
                "IssueKey text," +
                "PRIMARY KEY(IssnID,IssueID))");

        // Day is the key, and listYueLiLogs treats the Day value 'jifen' as a separate entry.
        db.execSQL("create table IF NOT EXISTS UserYueLiLog (Day text," +
                "OrderNum interger, " +
                "YueLi interger," +
                "Html text," +
                "PRIMARY KEY(Day))");

        // One row per issue, so only the latest reading position of each issue is kept.
        db.execSQL("create table IF NOT EXISTS UserReadLog (IssueID  text," +
                "IssnID text , " +
                "UpdateTime interger," +
                "ArticleID text, " +
                "ArticleTitle text," +
                "ArticlesIndex integer ," +
                "ArticlesCount integer ," +
                "IsFinishRead integer," +
                "PRIMARY KEY(IssueID,IssnID))");

        db.execSQL("create table IF NOT EXISTS UserInfo (Phone  text," +
                "Face text , " +
                "Info text," +
                "HuoYue text, " +
                "YueLi text," +
                "JiFen text ," +
                "Leve text," +
                "JiFenPayAll text," +
                "BuyAll text," +
                "TuiJian text," +
                "PRIMARY KEY(Phone))");


        db.execSQL("create table IF NOT EXISTS UserCardLog (CardNO  text," +
                "CardPrice text, " +
                "CardTitle text," +
                "LogTime text," +
                "UpdateTime interger," +
                "PRIMARY KEY(CardNO))");
        // getArticleIndex reads ArticleIndex from this table by all three key columns.
        db.execSQL("create table IF NOT EXISTS UserArticleLog (ArticleID text," +
                "IssueID  text," +
                "IssnID text," +
                "ArticleIndex interger," +
                "PRIMARY KEY(ArticleID,IssueID,IssnID))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
