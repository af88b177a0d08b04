/*
 * Stores downloads in two tables so they can be resumed: one row per record under record_key, and
 * one row per chunk under the pair (task_key, thread_id). insert writes a record with all its
 * chunks in one transaction, after deleting whatever was saved under that key. update rewrites
 * only the record's columns, save rewrites one chunk's completed_size, and find reads a record and
 * its chunks back. The five data methods are synchronized on the instance, so calls from chunk
 * threads and from the task run one at a time.
 */
package com.fenrebex.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Saves download records and their chunks in the app's SQLite database, so an interrupted
 * download can be resumed. All values go to SQLite as bound parameters.
 */
public final class DownloadDatabase {

    private static final String RECORDS = "download_record";
    private static final String CHUNKS = "download_chunk";

    private final SQLiteOpenHelper helper;

    public DownloadDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, "fenrebex_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // record_key is the primary key, so inserting a second row under the same key
                // would fail; that is why insert deletes first.
                db.execSQL("CREATE TABLE " + RECORDS + " (record_key TEXT PRIMARY KEY, url TEXT, path TEXT,"
                        + " total_size INTEGER, package_name TEXT, redirect_url TEXT, state INTEGER,"
                        + " start_sent INTEGER, complete_sent INTEGER, entry_key TEXT)");
                // The composite key allows one row per chunk thread of a download, which is the
                // row that save matches by task_key and thread_id.
                db.execSQL("CREATE TABLE " + CHUNKS + " (task_key TEXT, thread_id INTEGER, url TEXT,"
                        + " start_pos INTEGER, end_pos INTEGER, completed_size INTEGER,"
                        + " PRIMARY KEY (task_key, thread_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Returns the record saved under key with its chunks, or null.
     */
    public synchronized DownloadRecord find(String key) {
        SQLiteDatabase db = helper.getReadableDatabase();
        DownloadRecord record = null;
        // The key is the primary key, so at most one row matches and only the first row is read.
        Cursor c = db.query(RECORDS, null, "record_key = ?", new String[]{key}, null, null, null);
        try {
            if (c.moveToFirst()) {
                record = new DownloadRecord(c.getString(c.getColumnIndexOrThrow("url")), key);
                record.path = c.getString(c.getColumnIndexOrThrow("path"));
                record.totalSize = c.getLong(c.getColumnIndexOrThrow("total_size"));
                record.packageName = c.getString(c.getColumnIndexOrThrow("package_name"));
                record.redirectUrl = c.getString(c.getColumnIndexOrThrow("redirect_url"));
                record.state = c.getInt(c.getColumnIndexOrThrow("state"));
                record.startSent = c.getInt(c.getColumnIndexOrThrow("start_sent"));
                record.completeSent = c.getInt(c.getColumnIndexOrThrow("complete_sent"));
                record.setEntryKey(c.getString(c.getColumnIndexOrThrow("entry_key")));
            }
        } finally {
            c.close();
        }
        // Without a record, its chunks are not read, so chunk rows left under that key are never
        // returned.
        if (record == null) return null;
        // Ordered by thread_id, so chunks 0, 1, ... come back in thread order.
        c = db.query(CHUNKS, null, "task_key = ?", new String[]{key}, null, null, "thread_id");
        try {
            while (c.moveToNext()) {
                DownloadChunk chunk = new DownloadChunk(c.getInt(c.getColumnIndexOrThrow("thread_id")), key,
                        c.getString(c.getColumnIndexOrThrow("url")),
                        c.getLong(c.getColumnIndexOrThrow("start_pos")),
                        c.getLong(c.getColumnIndexOrThrow("end_pos")));
                // The constructor takes no progress, so the saved byte count is set afterwards; a
                // resumed chunk continues from start + completedSize.
                chunk.completedSize = c.getLong(c.getColumnIndexOrThrow("completed_size"));
                record.chunks.add(chunk);
            }
        } finally {
            c.close();
        }
        return record;
    }

    /**
     * Saves record and its chunks, replacing anything saved under its key.
     */
    public synchronized void insert(DownloadRecord record) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the inserts share one transaction. If any insertOrThrow throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the rows saved
        // before stay as they were.
        db.beginTransaction();
        try {
            delete(db, record.key);
            ContentValues values = recordValues(record);
            // Only insert sets the key column; recordValues leaves it out, so update never changes
            // which row a record lives in.
            values.put("record_key", record.key);
            db.insertOrThrow(RECORDS, null, values);
            for (DownloadChunk chunk : record.chunks) {
                ContentValues cv = new ContentValues();
                cv.put("task_key", record.key);
                cv.put("thread_id", chunk.threadId);
                cv.put("url", chunk.url);
                cv.put("start_pos", chunk.start);
                cv.put("end_pos", chunk.end);
                cv.put("completed_size", chunk.completedSize);
                db.insertOrThrow(CHUNKS, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the record's own fields; chunk progress is saved through save.
     */
    public synchronized void update(DownloadRecord record) {
        // A key with no saved row updates 0 rows and nothing is inserted. Chunk rows are not
        // touched here.
        helper.getWritableDatabase().update(RECORDS, recordValues(record), "record_key = ?", new String[]{record.key});
    }

    /**
     * Deletes the record saved under key and its chunks.
     */
    public synchronized void remove(String key) {
        delete(helper.getWritableDatabase(), key);
    }

    /**
     * Saves how many bytes chunk threadId of download taskKey has written.
     */
    public synchronized void save(int threadId, long completed, String taskKey) {
        ContentValues cv = new ContentValues();
        cv.put("completed_size", completed);
        // This only updates a row; if insert has not yet written this chunk, nothing is saved.
        helper.getWritableDatabase().update(CHUNKS, cv, "task_key = ? AND thread_id = ?",
                new String[]{taskKey, String.valueOf(threadId)});
    }

    private static void delete(SQLiteDatabase db, String key) {
        // When called from insert, both deletes run in its transaction; when called from remove,
        // each delete runs on its own.
        db.delete(CHUNKS, "task_key = ?", new String[]{key});
        db.delete(RECORDS, "record_key = ?", new String[]{key});
    }

    /**
     * downloaded, progress and stopped are not stored, so find returns them at 0, 0 and false.
     */
    private static ContentValues recordValues(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("url", record.url);
        values.put("path", record.path);
        values.put("total_size", record.totalSize);
        values.put("package_name", record.packageName);
        values.put("redirect_url", record.redirectUrl);
        values.put("state", record.state);
        values.put("start_sent", record.startSent);
        values.put("complete_sent", record.completeSent);
        values.put("entry_key", record.getEntryKey());
        return values;
    }
}
