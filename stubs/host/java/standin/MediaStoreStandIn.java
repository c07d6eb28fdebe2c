// Stand-in for the phone's media store (the "media" content provider) for this project's tests and
// start: Robolectric plays no audio library, so this provider holds a few tracks the caller adds.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's audio library as the media provider serves it: audio rows and their genres in an
 * in-memory SQLite database, queried with the caller's own projection and selection. Each track has
 * a small file on disk at its path (the phone's media server serves only paths that are files).
 */
public class MediaStoreStandIn extends ContentProvider {

	private static final int AUDIO = 1;
	private static final int AUDIO_GENRES = 2;

	private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase mDb;

	/** Registers a new, empty media store for the running app. */
	public static MediaStoreStandIn install() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		mMatcher.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
		mMatcher.addURI(MediaStore.AUTHORITY, "*/audio/media/#/genres", AUDIO_GENRES);
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT, artist TEXT,"
						+ " album TEXT, album_key TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, is_music INTEGER)");
				db.execSQL("CREATE TABLE audio_genres (_id INTEGER, name TEXT, audio_id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/**
	 * Adds a music track (audio/mpeg) of the given length and writes its file as dir/title.mp3.
	 *
	 * @return the track's path
	 */
	public String addTrack(File dir, String title, String artist, String album, String genre, long durationMs)
			throws IOException {
		dir.mkdirs();
		File file = new File(dir, title + ".mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		out.close();
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("_display_name", file.getName());
		values.put("_data", file.getAbsolutePath());
		values.put("artist", artist);
		values.put("album", album);
		values.put("album_key", album);
		values.put("mime_type", "audio/mpeg");
		values.put("_size", file.length());
		values.put("duration", durationMs);
		values.put("is_music", 1);
		long id = mDb.insert("audio", null, values);
		ContentValues genreValues = new ContentValues();
		genreValues.put("_id", Math.abs(genre.hashCode()));
		genreValues.put("name", genre);
		genreValues.put("audio_id", id);
		mDb.insert("audio_genres", null, genreValues);
		return file.getAbsolutePath();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (mMatcher.match(uri)) {
		case AUDIO:
			return mDb.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
		case AUDIO_GENRES:
			return mDb.query("audio_genres", projection, "audio_id = ?",
					new String[] { uri.getPathSegments().get(3) }, null, null, sortOrder);
		default:
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
