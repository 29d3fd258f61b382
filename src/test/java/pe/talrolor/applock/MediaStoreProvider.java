/*
 * Serves an in-memory SQLite database as the MediaStore provider. onCreate builds images and video
 * tables with the same columns and an audio table with its own. query takes the table name from
 * the Uri's second path segment, so an images Uri such as external/images/media reads "images".
 * Writes through the provider do nothing; tests insert rows directly into db.
 */
package pe.talrolor.applock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The host's MediaStore for the vault tests: a table per media kind (images, video, audio), queried as the caller asks. */
public class MediaStoreProvider extends ContentProvider {
	/**
	 * Static so tests can insert rows directly; each onCreate replaces it with a fresh database.
	 */
	static SQLiteDatabase db;
	@Override public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String t : new String[] {"images", "video"})
			db.execSQL("create table " + t + " (_id integer primary key, _display_name, _data, bucket_display_name, date_added)");
		db.execSQL("create table audio (artist, _display_name, duration, _data, date_added)");
		return true;
	}
	/**
	 * Passes no groupBy or having clause; projection, selection, arguments and sort order go
	 * through as given.
	 */
	@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query(u.getPathSegments().get(1), p, s, a, null, null, o); }
	@Override public String getType(Uri u) { return null; }
	@Override public Uri insert(Uri u, ContentValues v) { return null; }
	@Override public int delete(Uri u, String s, String[] a) { return 0; }
	@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
