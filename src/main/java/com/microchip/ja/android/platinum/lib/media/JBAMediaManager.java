/*
 * Reads music entries from the device's external MediaStore audio table on a background thread and
 * files them into the shared JBAMediaBucket. startMediaScan runs scanMusic on a new thread with
 * the shared JBAMediaController as listener. scanMusic turns each cursor row into a MediaItem
 * through getMusicDetails, indexes it by genre, album and artist through handleMediaItem, and then
 * passes every successfully read item to onScanComplete. scanForPlayListDetails reads each
 * playlist's member rows with the same column reader and files them into named playlist buckets.
 */
package com.microchip.ja.android.platinum.lib.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * The Class Handles JBA Media items that are Scanned and runs in a seperate
 * Thread Loop and initializes JBA Media Buckets that will be used by the
 * Applicaiton.
 * 
 */
public class JBAMediaManager
{
	private static JBAMediaManager INSTANCE = null;

	private Context mContext;
	private MediaScanThread mMediaScanThread;
	private JBAMediaController mMediaController;
	private JBAMediaBucket mMediaBucket;

	/**
	 * Projection for the audio queries; getMusicDetails reads these columns by name with
	 * getColumnIndexOrThrow, so a cursor lacking one of them makes it throw.
	 */
	private static String[] audioColumns = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE,
			MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.ALBUM };

	/**
	 * Only the NAME column is read from genre rows.
	 */
	private static String[] genresProjection = { Genres.NAME, Genres._ID };
	private static String[] playListProjection = { MediaStore.Audio.Playlists._ID,
			MediaStore.Audio.Playlists.NAME };

	/**
	 * Selection that keeps only rows whose MIME type is one of the listed audio formats and that
	 * MediaStore flags as music (IS_MUSIC above zero).
	 */
	static String where = MediaStore.Audio.Media.MIME_TYPE
			+ " in ('audio/mpeg','audio/x-wav','audio/flac','application/ogg','audio/x-ms-wma','audio/aac-adts','audio/x-aiff','audio/mp4') and "
			+ MediaStore.Audio.Media.IS_MUSIC + " > 0 ";

	public static JBAMediaManager getInstance(Context context)
	{
		if(INSTANCE == null)
		{
			INSTANCE = new JBAMediaManager(context);
		}
		return INSTANCE;
	}

	/**
	 * Ties this manager to the shared controller and bucket instances, so every scan feeds the
	 * same listener and the same index.
	 */
	private JBAMediaManager(Context context)
	{
		this.mContext = context;
		this.mMediaController = JBAMediaController.getInstance(mContext);
		this.mMediaBucket = JBAMediaBucket.getInstance();
	}

	public boolean startMediaScan()
	{
		// Each call starts a fresh thread. scanMusic is synchronized on this manager, so
		// overlapping scans run one after another instead of at the same time.
		mMediaScanThread = new MediaScanThread(mMediaController);
		// MediaScanThread is used here only as the Runnable of a separate Thread.
		Thread scanThread = new Thread(mMediaScanThread);
		scanThread.start();
		return true;
	}

	public interface IntrCancelScanMedia
	{
		public boolean ifCancel();
	}

	/**
	 * Carries the listener into scanMusic and passes itself as the cancel observer.
	 */
	public class MediaScanThread extends Thread
			implements IntrCancelScanMedia
	{
		IntrMediaScan intrMediaScan;
		boolean exitFlag = false;

		public MediaScanThread(IntrMediaScan listener)
		{
			this.intrMediaScan = listener;
		}

		public void exit()
		{
			this.exitFlag = true;
		}

		public void run()
		{
			scanMusic(intrMediaScan, this);
		}

		public boolean ifCancel()
		{
			return false;
		}
	}

	/**
	 * Scan for all Music items in the Local Media Storage and make a inteface
	 * callback
	 * 
	 * @param intrMediaScan
	 * @param cancelObserver
	 */
	public synchronized void scanMusic(IntrMediaScan intrMediaScan,
			IntrCancelScanMedia cancelObserver)
	{
		// Without a context nothing is queried and the listener is never called.
		if(mContext != null)
		{
			Cursor cursor = null;
			try
			{
				cursor = mContext.getContentResolver().query(
						Media.EXTERNAL_CONTENT_URI, audioColumns, where, null,
						null);
				ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
				// An empty or null result skips the listener as well, so onScanComplete is called
				// only after at least one row has been visited.
				if(cursor != null && cursor.moveToFirst())
				{
					do
					{
						// Each row has its own try: a row whose columns can't be read or whose
						// indexing throws is logged and dropped, and the scan goes on. Because
						// addSong runs first, a row that fails in handleMediaItem may still leave
						// its path in the song list.
						try
						{

							MediaItem mediaItem = getMusicDetails(cursor);
							// Add songs to MediaBucket
							mMediaBucket.addSong(mediaItem.getFilePath());

							// Handle Media Item for Album/Artist/Genres
							handleMediaItem(mediaItem);

							mediaItems.add(mediaItem);
						}
						catch(Exception e)
						{
							Log.d("error", e.toString());
						}
					} while(cursor.moveToNext());

					if(intrMediaScan != null)
					{
						intrMediaScan.onScanComplete(mediaItems);
					}
				}
			}
			finally
			{
				// Closed in finally, so an exception escaping from the listener still releases the
				// cursor.
				if(cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Parses the Cursor Items and constructs a MediaItem which contains Audio
	 * details
	 * 
	 * @param cursor
	 *            Cursor having Audio Data
	 * @return MediaItem
	 * @throws Exception
	 */
	private MediaItem getMusicDetails(Cursor cursor) throws Exception
	{

		// The id is read as an int and stored as a string; handleMediaItem parses it back into an
		// int to build the genre URI.
		String id = "" + cursor.getInt(cursor.getColumnIndex(Media._ID));
		String title = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.TITLE));
		String creator = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.ARTIST));
		String filePath = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.DATA));
		String mimeType = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.MIME_TYPE));
		// Size and duration are copied as MediaStore stores them, in bytes and milliseconds.
		long size = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
		long duration = cursor.getLong(cursor
				.getColumnIndexOrThrow(Media.DURATION));
		String album = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.ALBUM));

		MediaItem mediaItem = new MediaItem();
		mediaItem.setId(id);
		mediaItem.setTitle(title);
		mediaItem.setArtist(creator);
		mediaItem.setFilePath(filePath);
		mediaItem.setMimeType(mimeType);
		mediaItem.setSize(size);
		mediaItem.setDuration(duration);
		mediaItem.setAlbum(album);

		return mediaItem;
	}

	/**
	 * Parse and Extract Genre,Album,Artist detials from the Media Item
	 * 
	 * @param mediaItem
	 */
	@SuppressLint("NewApi")
	private void handleMediaItem(MediaItem mediaItem)
	{

		// Each item gets its own query for the genres linked to its audio id, so a scan of n songs
		// adds n genre queries.
		Uri uri = Genres.getContentUriForAudioId("external",
				Integer.parseInt(mediaItem.getId()));

		Cursor genresCursor = mContext.getContentResolver().query(uri,
				genresProjection, null, null, null);

		// An item that belongs to several genres is added to every one of those buckets.
		if((genresCursor != null) && (genresCursor.moveToFirst()))
		{
			int genre_column_index = genresCursor.getColumnIndexOrThrow(Genres.NAME);
			do
			{
				String genresName = genresCursor.getString(genre_column_index);
				this.mMediaBucket.addMediaItemToGenresBucket(genresName, mediaItem);
			} while(genresCursor.moveToNext());
		}

		if(genresCursor != null)
		{
			genresCursor.close();
		}

		// Only when an Album is provided
		if(!TextUtils.isEmpty(mediaItem.getAlbum()))
		{
			this.mMediaBucket.addMedieaitemToAlbumBucket(mediaItem.getAlbum(),
					mediaItem);
		}

		// Only when an Artist is provided
		if(!TextUtils.isEmpty(mediaItem.getArtist()))
		{
			this.mMediaBucket.addMediaItemToArtistBucket(mediaItem.getArtist(),
					mediaItem);
		}

		// Add the MediaItem to a Universal Bucket
		this.mMediaBucket.addMediaItem(mediaItem);
	}

	/**
	 * Walks every playlist and then each playlist's member rows. It builds a MediaItem from each
	 * member with the same column reader as the main scan and files it under the playlist's name.
	 */
	private void scanForPlayListDetails(IntrMediaScan intrMediaScan,
			MediaScanThread mediaScanThread)
	{
		Uri uri = Playlists.EXTERNAL_CONTENT_URI;
		Cursor cursorPlayList = mContext.getContentResolver().query(uri,
				genresProjection, null, null, null);

		if(cursorPlayList == null)
		{
			Log.d("playlist", "No Playlist");
		}
		else
		{
			if(cursorPlayList.moveToFirst())
			{
				do
				{
					// The playlist id selects the members URI for that list.
					int playListId = cursorPlayList.getInt(cursorPlayList
							.getColumnIndexOrThrow(Playlists._ID));
					String name = cursorPlayList.getString(cursorPlayList
							.getColumnIndex(Playlists.NAME));
					Uri membersUri = MediaStore.Audio.Playlists.Members
							.getContentUri("external", playListId);
					// Member rows are queried with audioColumns so that getMusicDetails finds the
					// columns it reads.
					Cursor cursorPlaylistFiles = mContext.getContentResolver()
							.query(membersUri, audioColumns, null, null, null);
					// On a freshly opened cursor, moveToNext moves to the first row, the same as
					// moveToFirst.
					if(cursorPlaylistFiles.moveToNext())
					{
						do
						{
							// A member row that can't be read is skipped without logging.
							try
							{
								MediaItem mediaItem = getMusicDetails(cursorPlaylistFiles);
								handleplaylistMediaItem(name, mediaItem);
							}
							catch(Exception e)
							{

							}
						} while(cursorPlaylistFiles.moveToNext());
					}
					if(cursorPlaylistFiles != null)
					{
						cursorPlaylistFiles.close();
					}
				} while(cursorPlayList.moveToNext());
			}
			if(cursorPlayList != null)
			{
				cursorPlayList.close();
			}
		}

	}

	/**
	 * Items from a playlist with a null or empty name are not stored.
	 */
	private void handleplaylistMediaItem(String name, MediaItem mediaItem)
	{
		if(!TextUtils.isEmpty(name))
		{
			this.mMediaBucket.addMediaItemToPlayList(name, mediaItem);
		}
	}
}
