/*
 * Stores notes in a SQLite table "notes", in one database file for each dbNumber suffix. The note
 * text in column "threads" is unique and also serves as the key for update and delete, so changing
 * a note needs its old text. A unique clash on insert or update comes back as false. getAllNotes
 * reads every row into Note objects.
 */
package pe.talrolor.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NotesDatabase extends SQLiteOpenHelper {

    private static String databasePrefix = "db_notes";
    private static String tableName = "notes";
    Context context;

    public NotesDatabase(Context context, String dbNumber)
    {
        // The suffix picks the file: dbNumber "1" opens "db_notes1". Callers must pass the same
        // suffix to reach the same notes.
        super(context, databasePrefix + dbNumber, null, 1);
        this.context = context;
    }

    public boolean insertNote(String thread, String date)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("threads", thread);
        contentValues.put("date",date);
        try {
            // insertOrThrow raises SQLiteConstraintException on duplicate text, where insert would
            // only return -1. The exception is turned into false here.
            db.insertOrThrow(tableName, null, contentValues);
            return true;
        }
        catch (SQLiteConstraintException e ) {
            return false;
        }
    }

    public boolean updateNote(String thread,String newThread, String date) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("threads", newThread);
        contentValues.put("date",date);
        // Rows are found by their old text; an edit that collides with another note's text hits
        // the unique constraint and becomes false.
        try {
            db.update(tableName, contentValues, "threads=?", new String[] {thread});
        }
        catch (SQLiteConstraintException e ) {
            return false;
        }
        return true;
    }

    public boolean deleteNote(String thread)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row whose text matches exactly, and returns true whether or not one
        // existed.
        db.delete(tableName, "threads=?" , new String[]{thread});
        return true;
    }

    public ArrayList<Note> getAllNotes()
    {
        ArrayList<Note> notes = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from "+ tableName,null);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            // Column positions follow the create statement: 0 is id, 1 is threads, 2 is date. With
            // no ORDER BY, the list order is whatever SQLite returns.
            notes.add(new Note(cursor.getString(1),false,cursor.getString(2)));
            cursor.moveToNext();
        }
        cursor.close();
        return notes;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL
                (
                        "create table " + tableName +" (id integer primary key,"
                                + "threads" + " text not null unique,date text)"
                );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored note.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
