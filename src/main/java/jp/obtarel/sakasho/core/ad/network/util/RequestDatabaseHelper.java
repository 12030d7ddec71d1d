/*
 * Persists queued requests in one SQLite table, where each row holds a priority, a type string and
 * a text payload. Callers add rows with putRecord or appendToOrInsertRecordPayload, read them in
 * ascending priority then id order with getHighestPriorityRecord followed by
 * getNextHighestPriorityRecord, and remove them by id. The two readers share the offset field: the
 * first resets it and the second advances it, so they must be called in that order to walk the
 * queue one row at a time. Every public method is synchronized, and each data method closes the
 * database when done. getDatabase reopens it lazily and reapplies the size cap and journal
 * settings on each open.
 */
package jp.obtarel.sakasho.core.ad.network.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import jp.obtarel.sakasho.core.SakashoSystem;

public class RequestDatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * 32768 characters. Only payloads shorter than this are merged by updateIfNecessary, and a
     * merged payload is written out once it grows past it.
     */
    public static final int MAX_SIZE = 1024 * 32;
    /**
     * Passed to setMaximumSize each time getDatabase opens a new handle.
     */
    public static final int MAX_DB_SIZE = 100 * 1024 * 1024; // 100 MB
    
    private static final String REQUESTS_TABLE_NAME = "requests";
    private static final String REQUESTS_TABLE_CREATE =
        "CREATE TABLE " + REQUESTS_TABLE_NAME + 
        " (id INTEGER PRIMARY KEY AUTOINCREMENT, priority INTEGER, type TEXT, payload TEXT);";
    
    /**
     * Run by onCreate right after the table is created, so the index exists from the first open.
     */
    private static final String REQUESTS_TABLE_INIT = "CREATE INDEX idx1 ON requests(id, priority);";

    private static final int DATABASE_VERSION = 1;
    /**
     * Appended after every payload joined by updateIfNecessary, so each merged payload ends with
     * it.
     */
    public static final String DELIMITER = "\r\n";
    
    /**
     * Cached handle reused by getDatabase until some method closes it.
     */
    private SQLiteDatabase database;

    public RequestDatabaseHelper(Context context) {
        // The database file is named after the table, "requests". With version fixed at 1,
        // SQLiteOpenHelper has no reason to call onUpgrade.
        super(context, REQUESTS_TABLE_NAME, null, DATABASE_VERSION);
        // Field initializers such as updateStatement run before this body and have already opened
        // the database, which runs onCreate on first use. This call fetches that cached handle and
        // closes it.
        getDatabase().close();
    }
    
    /**
     * Zero-based row position read by getNextHighestPriorityRecord. getHighestPriorityRecord
     * resets it to 0.
     */
    private int offset = 0;
    /**
     * 512 * 1024 * 1.5 = 786432. After a flush, once totalLength reaches this, the current cursor
     * pass stops and a fresh query starts.
     */
    private static final int SAFE_MAX_CURSOR_SIZE = (int)((512 * 1024 * 1.5));

    /**
     * Merges small payloads of the given type into larger records until fewer than two remain.
     */
    synchronized public boolean updateIfNecessary(String type) {
        boolean result = false;
        SQLiteDatabase db = getDatabase();
        
        try {
            // Deletes and inserts commit together. If an exception escapes, endTransaction runs
            // without setTransactionSuccessful and everything rolls back.
            db.beginTransaction();
            Cursor cursor;
            int id;
            int priority = 0;
            // Each pass reads at most 512 short rows of this type.
            int limit = 512;
            // Accumulates across rows until it is flushed as one new record.
            String payload = "";
            
            // Each pass deletes the rows it reads and inserts merged rows. A merged row can still
            // be short and get merged again on a later pass, so the loop runs until fewer than two
            // short rows remain.
            while (true) {
                // The single string "id, priority, payload" becomes the column list, giving cursor
                // indexes 0, 1 and 2. Rows come oldest id first.
                cursor = db.query(REQUESTS_TABLE_NAME, new String[] {"id, priority, payload"}, "length(payload) < "+MAX_SIZE+" AND type=?", new String[] {type}, null, null, "id ASC LIMIT "+limit);
                try {
                    // Zero or one short row leaves nothing to merge, so the loop exits and the
                    // method returns true.
                    if (cursor.getCount() < 2) {
                        break;
                    }
                    int totalLength = 0;
                    boolean nextRecord = cursor.moveToNext();
                    while (nextRecord) {
                        id = cursor.getInt(0);
                        priority = cursor.getInt(1);
                        // Each source row is deleted as soon as it is read. The outcome is only
                        // logged.
                        if (db.delete(REQUESTS_TABLE_NAME, "id="+id, new String[0]) == 1) {
                            String message = "Removed id: "+id;
                            SakashoSystem.getLogger();
                        } else {
                            String message = "Couldn't remove id "+id;
                            SakashoSystem.getLogger();
                        }
                        // Rows "a" then "b" build "a\r\nb\r\n".
                        payload += cursor.getString(2)+DELIMITER;
                        nextRecord = cursor.moveToNext();
                        // Adds the running payload length after each row, not the row's own
                        // length. Example: two 10-character rows give payload lengths 12 then 24,
                        // so totalLength goes to 12 then 36.
                        totalLength += payload.length();
                        // Flushes when the merged text passes MAX_SIZE or the cursor is exhausted.
                        // The new row takes the priority of the last row read and gets a new,
                        // higher id.
                        if (payload.length() > MAX_SIZE || !nextRecord) {
                            ContentValues values = new ContentValues();
                            values.put("priority", priority);
                            values.put("type", type);
                            values.put("payload", payload);
                            long rowId = db.insert(REQUESTS_TABLE_NAME, null, values);
                            String message = "Inserted id: "+rowId;
                            SakashoSystem.getLogger();
                            payload = ""; // Empty the payload
                            
                            // Ends this pass early. The rows not yet read are picked up by the
                            // next query.
                            if (totalLength >= SAFE_MAX_CURSOR_SIZE) {
                                nextRecord = false;
                            }
                        }
                    }
                } finally {
                    // Runs on every pass, including the one that breaks out.
                    cursor.close();
                }
            }
            result = true;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The next call reopens the database through getDatabase.
            db.close();
        }
        return result;
    }

    @Override
    synchronized public void onCreate(SQLiteDatabase db) {
        // Creates the table first, because the index on the next line refers to it.
        db.execSQL(REQUESTS_TABLE_CREATE);
        
        db.execSQL(REQUESTS_TABLE_INIT);
    }

    @Override
    synchronized public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    synchronized public RequestRecord getHighestPriorityRecord() {
        RequestRecord result = null;
        offset = 0;
        // Lowest priority number comes first, with ties broken by smaller id. The limit is one
        // row.
        Cursor cursor = getDatabase().query(REQUESTS_TABLE_NAME, new String[] {"id, priority, type, payload"}, null, null, null, null, "priority ASC, id ASC", "1");
        try {
            // The return value is ignored. On an empty table, the getInt below throws
            // CursorIndexOutOfBoundsException, which is caught to return null.
            cursor.moveToNext();
            int databaseIndex = 0;

            int id = cursor.getInt(databaseIndex++);
            int priority = cursor.getInt(databaseIndex++);
            String type = cursor.getString(databaseIndex++);
            String packedPayload = cursor.getString(databaseIndex++);

            result = new RequestRecord(id, priority, type, packedPayload);
        } catch (CursorIndexOutOfBoundsException e) {
            // No records in the database.
            result = null;
        } finally {
            cursor.close();
            getDatabase().close();
        }
        
        return result;
    }

    synchronized public RequestRecord getNextHighestPriorityRecord() {
        // Incremented before the query, so the first call after getHighestPriorityRecord reads
        // position 1, the second row. Positions count the current table, so rows deleted between
        // calls shift which row an offset reaches.
        offset++;
        RequestRecord result = null;
        // "LIMIT offset, 1" appended to the order clause skips offset rows and returns one.
        Cursor cursor = getDatabase().query(REQUESTS_TABLE_NAME, new String[] {"id, priority, type, payload"}, null, null, null, null, "priority ASC, id ASC LIMIT "+offset+", 1");
        try {
            cursor.moveToNext();
            int databaseIndex = 0;
            int id = cursor.getInt(databaseIndex++);
            int priority = cursor.getInt(databaseIndex++);
            String type = cursor.getString(databaseIndex++);
            String packedPayload = cursor.getString(databaseIndex++);

            result = new RequestRecord(id, priority, type, packedPayload);
        } catch (CursorIndexOutOfBoundsException e) {
            // No records in the database.
            result = null;
        } finally {
            cursor.close();
            getDatabase().close();
        }
        
        return result;
    }

    synchronized public int putRecord(RequestRecord request) {
        // Boxed, so the int returned below is a narrowing of the long row id.
        Long result = -1L;
        ContentValues values = new ContentValues();
        // The payload is stored pre-serialized.
        values.put("priority", request.getPriority());
        values.put("type", request.getType());
        // The stored string is written unchanged, without deserializing.
        values.put("payload", request.getSerializedPayload());
        
        try {
            result = getDatabase().insert(REQUESTS_TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 on failure. That case is only logged, and -1 is
            // still set as the id and returned.
            if (result < 0L) {
                SakashoSystem.getLogger();
            }
            
            // Writes the new row id back into the record, so deleteRecord(RequestRecord) can find
            // the row later.
            request.setId(result.intValue());
        } finally {
            getDatabase().close();
        }
        
        return result.intValue();
    }
    
    /**
     * Runs during construction, before the constructor body, and opens the database.
     */
    SQLiteStatement updateStatement = getDatabase().compileStatement("UPDATE "+REQUESTS_TABLE_NAME+" SET payload=payload||? WHERE type=? AND length(payload) < ?");
    
    synchronized public int appendToOrInsertRecordPayload(String type, String payload, int lengthRequirement) {
        int result = 1;
        // Every method here closes the database after use, so the statement is recompiled on each
        // call against the handle getDatabase returns now.
        updateStatement.close();
        updateStatement = getDatabase().compileStatement("UPDATE "+REQUESTS_TABLE_NAME+" SET payload=payload||? WHERE type=? AND length(payload) < ?");

        try {
            updateStatement.bindString(1, payload);
            updateStatement.bindString(2, type);
            // Appends the text to every row of this type whose payload is currently shorter than
            // lengthRequirement, not just one row.
            updateStatement.bindLong(3, lengthRequirement);
            updateStatement.execute();
            
            // total_changes() counts all rows changed on this connection since it opened. A
            // positive value is taken to mean the text was appended.
            Cursor c = getDatabase().rawQuery("SELECT total_changes()", null);
            try {
                if (c.moveToNext() && c.getInt(0) > 0) {
                    // Good to go.
                    return result;
                } else {
                    // The new row has no priority, so it is NULL. SQLite sorts NULL before all
                    // numbers in ascending order, so the readers return it first.
                    ContentValues values = new ContentValues();
                    values.put("type", type);
                    values.put("payload", payload);
                    // Returns the new row id, or -1 if the insert failed.
                    result = (int) getDatabase().insert(REQUESTS_TABLE_NAME, null, values);
                }
            } finally {
                c.close();
            }
        } finally {
            // Also runs on the early return above.
            updateStatement.close();
            getDatabase().close();
        }
        
        return result;
    }

    synchronized public void deleteRecord(RequestRecord request) {
        deleteRecord(request.getId());
    }
    
    synchronized public void deleteRecord(int id) {
        // The id is bound as a parameter. An id with no matching row deletes nothing.
        getDatabase().delete(REQUESTS_TABLE_NAME, "id=?", new String[] {String.valueOf(id)});
        getDatabase().close();
    }
    
    synchronized public void clearDatabase() {
        // Removes every row.
        getDatabase().delete(REQUESTS_TABLE_NAME, null, null);
        
        try {
            // Rebuilds the file so the space freed by the delete is reclaimed.
            getDatabase().execSQL("vacuum");
            // Resets the AUTOINCREMENT counter, so the next insert gets id 1 again.
            getDatabase().execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name='"+REQUESTS_TABLE_NAME+"'");
        } finally {
            getDatabase().close();
        }
    }
    
    synchronized private SQLiteDatabase getDatabase() {
        // Opens a new writable handle only when none is cached or the cached one was closed.
        if (database == null || !database.isOpen()) {
            database = this.getWritableDatabase();
            
            database.setMaximumSize(MAX_DB_SIZE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Cursor cursor = database.rawQuery("PRAGMA journal_mode = WAL", null);
                cursor.moveToNext();
                cursor.close();
            } else {
                // On older versions, SQLite stops waiting for disk syncs after writes.
                database.execSQL("PRAGMA synchronous = 0");
            }
        }
        return database;
    }
}
