/** Stand-in for the ActiveAndroid ORM (not the real library): opens one SQLite database and delegates transactions to it. */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
    private static volatile SQLiteDatabase db;

    public static synchronized void initialize(Context context) {
        String path = context.getDatabasePath("activeandroid.db").getPath();
        if (db == null || !db.isOpen() || !path.equals(db.getPath())) {
            db = context.openOrCreateDatabase("activeandroid.db", Context.MODE_PRIVATE, null);
            Model.CREATED.clear();
        }
    }

    public static SQLiteDatabase getDatabase() {
        return db;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
