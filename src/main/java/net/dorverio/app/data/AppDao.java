/*
 * Reads and writes the app's local SQLite tables through DbManager's shared, reference-counted
 * connection: methods open the database, run their statements and call release. The sync and push
 * batch methods write magazines, issues and log rows in one transaction and then store a progress
 * marker in the preferences. Most query methods build model objects through their Cursor
 * constructors. Most methods catch and print exceptions and return null, 0, an empty list or the
 * rows read so far; saveCards and saveYueLiLogs let failures reach the caller.
 */
package net.dorverio.app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.dorverio.app.AppConfig;
import net.dorverio.app.model.ArticleRecord;
import net.dorverio.app.model.Card;
import net.dorverio.app.model.DailyRank;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.model.ReadHistory;

/**
 * SQLite queries for magazines, issues and the user's logs.
 */
public final class AppDao {
    /**
     * Lazily created singleton; every other method is static, so the instance carries no state.
     */
    private static AppDao instance;

    public synchronized static AppDao getInstance() {
        if (instance == null) {
            instance = new AppDao();
        }
        return instance;
    }

    public static void saveSyncBatch(String last, List<MagazineIssn> list, List<MagazineIssue> issueList, List<ArticleRecord> logList) {
        try {
            // With all three lists empty the database is not opened, but a non-empty last is still
            // saved below, so the marker advances even when no rows arrived. A null list throws
            // here into the outer catch, so nothing is written and Last is left unchanged.
            if (list.size() > 0 || issueList.size() > 0 || logList.size() > 0) {
                SQLiteDatabase db = DbManager.getInstance().openWritable();
                // One transaction covers the whole batch: a failing statement skips
                // setTransactionSuccessful, so endTransaction rolls back every row, and the
                // exception reaches the outer catch before Last is updated.
                db.beginTransaction();
                try {
                if (list.size() > 0) {
                    for (MagazineIssn item : list) {
                        // Each magazine and issue supplies its own SQL text through toInsertSql.
                        db.execSQL(item.toInsertSql());
                    }
                }
                if (issueList.size() > 0) {
                    for (MagazineIssue item : issueList) {
                        db.execSQL(item.toInsertSql());
                    }
                }
                if (logList.size() > 0) {
                    for (ArticleRecord item : logList) {
                        // UserReadLog is keyed on IssueID and IssnID, so a synced entry replaces
                        // the local reading position for that issue.
                        db.execSQL("insert or replace into UserReadLog (IssueID,IssnID ,UpdateTime,ArticleID, ArticleTitle,ArticlesIndex ,ArticlesCount ,IsFinishRead) " +
                                "values(?,?,?,?,?,?,?,?);",
                                new Object[]{item.issueId, item.issnId, item.updateTime, item.articleId,
                                        item.articleTitle, item.articlesIndex, item.articlesCount, item.finishRead});
                    }
                }
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                // Releasing in finally keeps DbManager's open count balanced even when a statement
                // throws.
                DbManager.getInstance().release();
                }
            }
            // A null or empty marker keeps the previously stored progress.
            if (last != null && !last.equals("")) {
                // 记忆同步进度
                AppConfig.getPrefs().put("Last", last);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same batch shape as saveSyncBatch, but log records become issue keys and the marker is
     * stored under LastPushLog, so sync and push progress advance independently.
     */
    public static void savePushBatch(String last, List<MagazineIssn> list, List<MagazineIssue> issueList, List<ArticleRecord> pushLogList) {
        try {
            if (list.size() > 0 || issueList.size() > 0 || pushLogList.size() > 0) {
                SQLiteDatabase db = DbManager.getInstance().openWritable();
                db.beginTransaction();
                try {
                if (list.size() > 0) {
                    for (MagazineIssn item : list) {
                        db.execSQL(item.toInsertSql());
                    }
                }
                if (issueList.size() > 0) {
                    for (MagazineIssue item : issueList) {
                        db.execSQL(item.toInsertSql());
                    }
                }
                if (pushLogList.size() > 0) {
                    for (ArticleRecord item : pushLogList) {
                        // The key stored is the record's articleTitle field; because (IssnID,
                        // IssueID) is the table key, a newer push replaces an older key, and
                        // findIssueKey reads it back.
                        db.execSQL("insert or REPLACE INTO MagazineIssueKey (IssueID,IssnID,IssueKey)" +
                                " values (?,?,?);",
                                new Object[]{item.issueId, item.issnId, item.articleTitle});
                    }
                }
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                DbManager.getInstance().release();
                }
            }
            if (last != null && !last.equals("")) {
                AppConfig.getPrefs().put("LastPushLog", last);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveReadLog(ArticleRecord item) {
        try {
            SQLiteDatabase db = DbManager.getInstance().openWritable();
            try {
                // "replace into" is SQLite's short form of insert or replace, keeping one row per
                // issue. A failing statement is caught here so release still runs.
                db.execSQL("replace into UserReadLog (IssueID,IssnID ,UpdateTime,ArticleID, ArticleTitle,ArticlesIndex ,ArticlesCount ,IsFinishRead) values(?, ?, ?, ?, ?,?,?,?)",
                        new Object[]{item.issueId, item.issnId, item.updateTime, item.articleId,
                                item.articleTitle, item.articlesIndex, item.articlesCount, item.finishRead});
            } catch (Exception ex) {
                ex.getMessage();
            }
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty list opens nothing. Rows are keyed on CardNO, so a repeated card number replaces
     * the earlier row. A failed insert rolls the batch back and is thrown to the caller.
     */
    public static void saveCards(List<Card> list) {
        if (list.size() > 0) {
            // There is no catch in this method, so a failure opening the database also reaches the
            // caller.
            SQLiteDatabase db = DbManager.getInstance().openWritable();
            db.beginTransaction();
            try {
                for (Card item : list) {
                    db.execSQL("replace into UserCardLog (CardNO ,CardPrice, CardTitle,LogTime,UpdateTime) values(?,?,?, ?, ?)",
                            new Object[]{item.cardNo, item.cardPrice, item.cardTitle, item.logTime, item.updateTime});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                DbManager.getInstance().release();
            }
        }
    }

    /**
     * Keyed on Day, so a later entry for the same day replaces the earlier one. A failed insert
     * rolls the batch back and is thrown to the caller.
     */
    public static void saveYueLiLogs(List<DailyRank> list) {
        if (list.size() > 0) {
            // Same pattern as saveCards: an empty list touches nothing and every row commits or
            // none does.
            SQLiteDatabase db = DbManager.getInstance().openWritable();
            db.beginTransaction();
            try {
                for (DailyRank item : list) {
                    db.execSQL("insert or replace into UserYueLiLog (Day ,OrderNum, YueLi,Html) values(?,?, ?, ?)",
                            new Object[]{item.day, item.orderNum, item.yueLi, item.html});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                DbManager.getInstance().release();
            }
        }
    }

    /**
     * sql must be a complete SELECT without its own LIMIT. For example skip 20 and top 10 append "
     * LIMIT 10 OFFSET 20", giving rows 21 to 30 of the result.
     */
    public static List<MagazineIssue> queryIssues(String sql, int skip, int top) {
        List<MagazineIssue> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            sql = sql + " LIMIT " + String.valueOf(top) + " OFFSET " + String.valueOf(skip);
            Cursor cursor = db.rawQuery(sql, null);
            try {
                // A row that fails to map ends the loop; the rows already read are still returned.
                while (cursor.moveToNext()) {
                    list.add(new MagazineIssue(cursor));
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            // Only a failure opening or running the query yields null, so callers must handle both
            // null and an empty list.
            list = null;
            ex.printStackTrace();
        }
        return list;
    }
    public static MagazineIssn findMagazine(String issnID) {
        MagazineIssn res = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            // String.valueOf on a null String gives "null", so a null id searches for that literal
            // text. IssnID is the primary key, so at most one row matches; with none the method
            // returns null.
            Cursor cursor = db.rawQuery("SELECT * FROM MagazineIssn where [IssnID]=?",
                    new String[]{String.valueOf(issnID)});
            try {
                if (cursor.moveToNext()) {
                    res = new MagazineIssn(cursor);
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    public static MagazineIssue findIssue(String issnID, String issueID) {
        MagazineIssue res = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            // At most one row, since (IssueID, IssnID) is the table's key; null when the issue is
            // not stored or the query fails.
            Cursor cursor = db.rawQuery("SELECT * FROM MagazineIssue where [IssnID]=? and [IssueID]=?",
                    new String[]{String.valueOf(issnID), String.valueOf(issueID)});
            try {
                if (cursor.moveToNext()) {
                    res = new MagazineIssue(cursor);
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    public static String findIssueKey(String issnID, String issueID) {
        String res = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            Cursor cursor = db.rawQuery("SELECT * FROM MagazineIssueKey where [IssnID]=? and [IssueID]=?",
                    new String[]{String.valueOf(issnID), String.valueOf(issueID)});
            try {
                if (cursor.moveToNext()) {
                    // The column is looked up by name, so the SELECT * order does not matter; null
                    // means no key has been pushed for this issue.
                    res = cursor.getString(cursor.getColumnIndex("IssueKey"));
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    public static ArticleRecord findReadLog(String issnID, String issueID) {
        ArticleRecord res = null;
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            Cursor cursor = db.rawQuery("SELECT * FROM UserReadLog where [IssnID]=? and [IssueID]=?",
                    new String[]{String.valueOf(issnID), String.valueOf(issueID)});
            try {
                if (cursor.moveToNext()) {
                    // Null when the issue has no read log yet.
                    res = new ArticleRecord(cursor);
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    public static int getArticleIndex(String issnID, String issueID, String articleID) {
        // Zero is returned both when no row exists and on error, so it cannot be told apart from a
        // stored index of 0.
        int res = 0;
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            Cursor cursor = db.rawQuery("SELECT ArticleIndex FROM UserArticleLog where IssueID=? and IssnID=? and ArticleID=?",
                    new String[]{String.valueOf(issueID), String.valueOf(issnID), String.valueOf(articleID)});
            try {
                if (cursor.moveToNext()) {
                    // Index 0 is ArticleIndex, the only column selected.
                    res = cursor.getInt(0);
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * The inner joins drop read logs whose issue or magazine is absent from the local tables; the
     * issue join matches on IssueID and IssnID.
     */
    public static List<ReadHistory> listReadHistory() {
        List<ReadHistory> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            String sql = "select " +
                    "UserReadLog.IssueID,UserReadLog.IssnID,UserReadLog.ArticleID,UserReadLog.ArticleTitle,UserReadLog.UpdateTime,UserReadLog.ArticlesIndex,UserReadLog.ArticlesCount,UserReadLog.IsFinishRead, " +
                    "MagazineIssn.MagazineName,MagazineIssue.IssueName " +
                    "from UserReadLog inner join MagazineIssue on UserReadLog.IssueID=MagazineIssue.IssueID and UserReadLog.IssnID=MagazineIssue.IssnID " +
                    "inner join MagazineIssn on UserReadLog.IssnID=MagazineIssn.IssnID " +
                    "order by UserReadLog.UpdateTime desc";
            // Ordered newest first, so only the 100 most recent readings are returned.
            sql = sql + " LIMIT 100 OFFSET 0";
            Cursor cursor = db.rawQuery(sql, null);
            try {
                while (cursor.moveToNext()) {
                    list.add(new ReadHistory(cursor));
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public static List<Card> listCards() {
        List<Card> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            // Newest card first by UpdateTime.
            Cursor cursor = db.rawQuery("select * from UserCardLog order by UpdateTime desc ", null);
            try {
                while (cursor.moveToNext()) {
                    list.add(new Card(cursor));
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public static List<DailyRank> listYueLiLogs() {
        List<DailyRank> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            // The 'jifen' row is excluded here and appended after the loop, so it always sits
            // last. For example with 40 daily rows plus a 'jifen' row the list has 31 entries, the
            // 'jifen' one at index 30.
            Cursor cursor = db.rawQuery("select * from UserYueLiLog where Day<>'jifen' order by OrderNum desc LIMIT 30 OFFSET 0", null);
            try {
                while (cursor.moveToNext()) {
                    list.add(new DailyRank(cursor));
                }
            } catch (Exception ex) {
            }
            // The same connection serves the second query; the single release below matches the
            // single open.
            cursor.close();
            // 查询 积分
            cursor = db.rawQuery("select * from UserYueLiLog where Day='jifen'", null);
            try {
                if (cursor.moveToNext()) {
                    list.add(new DailyRank(cursor));
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public static List<MagazineIssn> listFollowed() {
        List<MagazineIssn> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            // Only followed magazines, most recently updated first, ties broken by name.
            Cursor cursor = db.rawQuery("select * from MagazineIssn where IsFollow=1 order by [LastUpdate] desc,MagazineName asc", null);
            try {
                while (cursor.moveToNext()) {
                    list.add(new MagazineIssn(cursor));
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public static List<MagazineIssn> listByClass(String clsName) {
        List<MagazineIssn> list = new ArrayList<>();
        try {
            SQLiteDatabase db = DbManager.getInstance().openReadable();
            // Followed magazines come first, then by FollowNum descending, then by name.
            Cursor cursor = db.rawQuery("SELECT * FROM MagazineIssn where MagazineClassName=? order by IsFollow desc,FollowNum desc,MagazineName asc",
                    new String[]{String.valueOf(clsName)});
            try {
                while (cursor.moveToNext()) {
                    list.add(new MagazineIssn(cursor));
                }
            } catch (Exception ex) {
            }
            cursor.close();
            DbManager.getInstance().release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
}
