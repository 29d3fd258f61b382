package pe.talrolor.applock.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the lock state of each package in SQLite: 1 locked, 0 not locked.
 */
public class LockedAppsStore extends SQLiteOpenHelper {

    public LockedAppsStore(Context context) {
        super(context, "lockedapps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package as primary key gives one row per package, which the conflict modes of
        // addPackage and setLockState rely on.
        db.execSQL("CREATE TABLE apps (package TEXT PRIMARY KEY, state INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<String> getLockedApps() {
        ArrayList<String> packages = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT package FROM apps WHERE state = ?", new String[]{"1"});
        while (cursor.moveToNext()) {
            packages.add(cursor.getString(0));
        }
        cursor.close();
        return packages;
    }

    /**
     * Whether every given app is stored as locked; stored packages outside the list don't count.
     */
    public boolean allLocked(ArrayList<AppInfo> apps) {
        ArrayList<String> locked = getLockedApps();
        for (AppInfo app : apps) {
            // A linear search per app; an empty list counts as all locked.
            if (!locked.contains(app.packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the package with the given state; a package already stored keeps its state.
     */
    public void addPackage(String pkg, int state) {
        getWritableDatabase().insertWithOnConflict("apps", null, values(pkg, state),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores the state of the package, adding it when it is not stored yet.
     */
    public void setLockState(String pkg, int state) {
        // CONFLICT_REPLACE deletes the old row and inserts a new one; both columns are always
        // written, so nothing is lost.
        getWritableDatabase().insertWithOnConflict("apps", null, values(pkg, state),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the number of rows removed.
     */
    public int removePackage(String pkg) {
        // 0 when the package was not stored.
        return getWritableDatabase().delete("apps", "package = ?", new String[]{pkg});
    }

    private static ContentValues values(String pkg, int state) {
        ContentValues values = new ContentValues();
        values.put("package", pkg);
        values.put("state", state);
        return values;
    }
}
