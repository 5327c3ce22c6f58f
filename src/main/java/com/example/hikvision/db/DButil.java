package com.example.hikvision.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.hikvision.manager.MyApplication;

/**
 * Reads and writes the single row of table "user" (see Db): the login token and the signed-in
 * user's data. The column name is the key the caller passes (always a constant in code); values
 * go through SQLite parameters.
 */
public class DButil {

    private static final String TABLE = "user";

    private static Db open(Context context) {
        Context app = context != null ? context.getApplicationContext() : MyApplication.getInstance();
        return new Db(app);
    }

    /**
     * The stored value of column key, or "" when it is empty (never null).
     */
    public static String getValue(Context context, String key) {
        String value = null;
        synchronized (DButil.class) {
            Db helper = open(context);
            try {
                Cursor cursor = helper.getWritableDatabase().query(TABLE, new String[]{key}, null, null, null, null, "_id", "1");
                try {
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                helper.close();
            }
        }
        return value == null ? "" : value;
    }

    /**
     * Stores value in column key of the user row.
     */
    public void updateValue(Context context, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        synchronized (DButil.class) {
            Db helper = open(context);
            try {
                SQLiteDatabase database = helper.getWritableDatabase();
                if (database.update(TABLE, values, null, null) == 0) {
                    // The row is seeded when the table is made; this only covers a table left empty.
                    database.insert(TABLE, null, values);
                }
            } finally {
                helper.close();
            }
        }
    }
}
