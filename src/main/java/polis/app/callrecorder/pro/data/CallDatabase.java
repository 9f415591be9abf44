/*
 * Stores calls in one SQLite table in calls.db, schema version 1, with CallRecord's fields as
 * columns plus an autoincrement id. addRecord writes the new id back into the record, and
 * deleteRecord finds the row by that id. Only records that came from this class therefore match a
 * row. Both readers go through query, which orders by id descending, so the most recent insert
 * comes first.
 */
package polis.app.callrecorder.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored calls, one row each, newest with the highest id.
 */
public class CallDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "calls";

    public CallDatabase(Context context) {
        super(context, "calls.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: query reads columns by index 0 to 7 in exactly this order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, comment TEXT, phone_number TEXT,"
                + " call_state TEXT, date INTEGER, duration INTEGER, file_path TEXT, keep_flag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRecord(CallRecord record) {
        ContentValues values = new ContentValues();
        values.put("comment", record.comment);
        values.put("phone_number", record.phoneNumber);
        values.put("call_state", record.callState);
        values.put("date", record.date);
        values.put("duration", record.duration);
        values.put("file_path", record.filePath);
        values.put("keep_flag", record.keepFlag);
        // insert returns the new row id, or -1 when the insert fails, and that value becomes the
        // record's id.
        record.id = getWritableDatabase().insert(TABLE, null, values);
    }

    public CallRecord getLastRecord() {
        // Limit "1" with id DESC yields only the newest row; the method returns null when the
        // table is empty.
        List<CallRecord> records = query("1");
        return records.isEmpty() ? null : records.get(0);
    }

    public List<CallRecord> getAllRecords() {
        return query(null);
    }

    public void deleteRecord(CallRecord record) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(record.id)});
    }

    private List<CallRecord> query(String limit) {
        List<CallRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id DESC", limit);
        while (cursor.moveToNext()) {
            CallRecord record = new CallRecord(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getLong(4), cursor.getInt(5), cursor.getString(6), cursor.getInt(7));
            record.id = cursor.getLong(0);
            records.add(record);
        }
        cursor.close();
        return records;
    }
}
