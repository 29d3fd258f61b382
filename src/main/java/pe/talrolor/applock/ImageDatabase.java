/*
 * Keeps a SQLite table named "images" in a database file named "db". Each row links a file name to
 * a real path, a tag and an isFile text value. Rows can be inserted, deleted by file name, and
 * looked up by file name to get the real path.
 */
package pe.talrolor.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImageDatabase extends SQLiteOpenHelper {

    private static String databaseName = "db";
    private static String tableName = "images";
    private static String fileNameColumn = "fileName";
    private static String realPathColumn = "real_path";
    private static String tagColumn = "tag";
    private static String isFileColumn = "isFile";

    Context context;

    public ImageDatabase(Context context)
    {
        // Version 1. Raising it runs onUpgrade, which drops every stored row.
        super(context, databaseName, null, 1);
        this.context = context;
    }

    public boolean insertImage(String fileName, String realPath, String tag, String isFile)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(fileNameColumn, fileName);
        contentValues.put(realPathColumn, realPath);
        contentValues.put(tagColumn, tag);
        contentValues.put(isFileColumn,isFile);
        // insert returns -1 on a unique clash instead of throwing.
        return db.insert(tableName, null, contentValues) != -1;
    }

    public boolean deleteImage(String fileName)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this name, which is at most one because the column is unique. It
        // returns true even when nothing matched.
        db.delete(tableName, fileNameColumn+"=?" , new String[]{fileName});
        return true;
    }

    public String getRealPath(String fileName)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select "+realPathColumn+" from "+tableName+" where "+fileNameColumn+" = ?", new String[] {fileName});
        // With no match, moveToFirst returns false. The getString below then throws
        // CursorIndexOutOfBoundsException, which becomes a null result.
        cursor.moveToFirst();
        try{
            return cursor.getString(0);
        }
        catch (CursorIndexOutOfBoundsException e) {
            return null;
        }
        finally {
            // Runs after the return value is computed, so the cursor is closed on both the found
            // and the not-found path.
            cursor.close();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both fileName and real_path are unique, so inserting a known real path under a new name
        // also fails. isFile may be null.
        db.execSQL
                (
                        "create table " + tableName +" (id integer primary key,"
                                + fileNameColumn + " text not null unique," + realPathColumn + " text not null unique,"
                                + tagColumn + " text not null," + isFileColumn + " text)"
                );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no data: the table is dropped and created again empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
