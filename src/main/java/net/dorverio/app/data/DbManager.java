/*
 * Shares one SQLiteDatabase among callers by reference counting: each open call increments a
 * counter and only the first one actually opens the database through AppDbHelper; each release
 * decrements it and closes the database at zero. Every open must be matched by exactly one
 * release.
 */
package net.dorverio.app.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

import net.dorverio.app.AppContext;

public final class DbManager {
    private static DbManager instance;
    private static AppDbHelper helper;
    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;

    /**
     * Drops both singletons so the next getInstance builds a fresh helper for the current user id.
     */
    public static void closeAll() {
        if (helper != null) {
            helper.close();
            instance = null;
            helper = null;
        }
    }

    public synchronized static DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
            helper = new AppDbHelper(AppContext.getInstance());
        }
        return instance;
    }

    public synchronized SQLiteDatabase openWritable() {
        if (this.openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * When the database is already open this returns that instance as is, whether it was opened
     * writable or readable.
     */
    public synchronized SQLiteDatabase openReadable() {
        if (this.openCount.incrementAndGet() == 1) {
            database = helper.getReadableDatabase();
        }
        return this.database;
    }

    public synchronized void release() {
        if (this.openCount.decrementAndGet() == 0) {
            database.close();
        }
    }
}
