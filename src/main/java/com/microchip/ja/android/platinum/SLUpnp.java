/*
 * Bridges Java and the loaded native UPnP/DLNA library in both directions, entirely through static
 * members. Static native methods send requests: media server start and stop, discovery, volume and
 * mute, transport control, browse and zone management. The public static On* methods turn incoming
 * events into MediaDevice objects or plain values and fan them out to three copy-on-write listener
 * lists. The media-server side answers browse queries from the shared JBAMediaBucket through
 * getChildrenInfo, getInfo and GetPropertiesOfSong, using fixed root categories and
 * "Category/Name" paths. setContext should run before StartMediaServer, because the media scan and
 * the album-art cache read the stored Context.
 */
package com.microchip.ja.android.platinum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.microchip.ja.android.platinum.lib.media.JBAMediaBucket;
import com.microchip.ja.android.platinum.lib.media.JBAMediaManager;
import com.microchip.ja.android.platinum.lib.media.JBAMediaUtility;
import com.microchip.ja.android.platinum.lib.media.MediaItem;
import com.microchip.ja.android.platinum.lib.media.SLDmsBrowsedItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SLUpnp {
	public static final String TAG = SLUpnp.class.getSimpleName();

	/**
	 * Speed argument for Play; in UPnP AVTransport, "1" is normal playback speed.
	 */
	public static String PLAY_SPEED_NORMAL = "1";
	
	/**
	 * Unit strings for Seek, named after the UPnP AVTransport absolute and relative time seek
	 * modes.
	 */
	public static String SEEK_MODE_ABS_TIME = "ABS_TIME";
	public static String SEEK_MODE_REL_TIME = "REL_TIME";
		
	/**
	 * Play-mode strings for SetPlayMode, spelled as the UPnP AVTransport CurrentPlayMode values.
	 */
	public static String PLAY_MODE_NORMAL = "NORMAL";
	public static String PLAY_MODE_SHUFFLE = "SHUFFLE";
	public static String PLAY_MODE_REPEAT_ONE = "REPEAT_ONE";
	public static String PLAY_MODE_REPEAT_ALL = "REPEAT_ALL";
	public static String PLAY_MODE_RANDOM = "RANDOM";

	/**
	 * Channel argument for GetVolume, SetVolume, GetMute, SetMute and SetZoneVoulme.
	 */
	public static String CHANNEL_MASTER = "Master";

	/**
	 * Transport state names as defined by UPnP AVTransport.
	 */
	public static String PLAY_STATE_STOPPED = "STOPPED";
	public static String PLAY_STATE_PLAYING = "PLAYING";
	public static String PLAY_STATE_TRANSITIONING = "TRANSITIONING";
	public static String PLAY_STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
	public static String PLAY_STATE_NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";
	
	//Listener list
	private static CopyOnWriteArrayList<IntrDeviceListListener> mDlnaDeviceUpdateListenerList = new CopyOnWriteArrayList<>();
	/**
	 * Copy-on-write lists, so a listener may be added or removed while a dispatch loop runs.
	 */
	private static CopyOnWriteArrayList<OnMediaListUpdateListener> mMediaListUpdateListerList = new CopyOnWriteArrayList<>();
	private static CopyOnWriteArrayList<OnMediaPlayInfoUpdateListener> mMediaPlayInfoUpdateListerList = new CopyOnWriteArrayList<>();


	//Media metadata bucket
	private static JBAMediaBucket mMediaBucket;

	//Context
	private static Context mContext;

	static {
        // The native library must load before any native method below can run; if loading fails,
        // class initialization fails and every later use of SLUpnp fails with it.
        System.loadLibrary("jba-platinum");
        // The reference is taken once and shared by every browse and metadata lookup below.
        mMediaBucket = JBAMediaBucket.getInstance();

    }

	/**
	 * The native start runs first, then the media scan. If the native call throws, -1 is returned
	 * and no scan runs. If only the scan throws, that is logged and the native result is still
	 * returned.
	 */
	public static int StartMediaServer(String fileRoot, String friendlyName, String uuid, int port){
		int res_start = -1;
		try {
			res_start = _StartMediaServer(fileRoot, friendlyName, uuid, port);
			// The scan reads mContext, so setContext should already have been called.
			startMediaScan();
		} catch (Exception e) {
			Log.d(TAG, "Exception:"+e);
		}
	  return res_start;
	}

	/**
	 * Public raw native start; calling it directly skips the media scan that StartMediaServer
	 * adds.
	 */
	public static native int _StartMediaServer(String fileRoot, String friendlyName, String uuid, int port);
	
	public static native int StopMediaServer(String uuid);
	public static native boolean isMediaServerRunning(String uuid);	
	
	public static native int StartDlnaService();
	public static native int StopDlnaService();
	public static native boolean isServiceRunning();

	public static native int Discover();
    public static native int GetVolume(String deviceUUID, String channel);
    public static native int SetVolume(String deviceUUID, String channel, int volume);

    public static native int GetMute(String deviceUUID, String channel);
    public static native int SetMute(String deviceUUID, String channel, boolean mute);

    public static native int GetTransportInfo(String deviceUUID);
    public static native int GetPositionInfo(String deviceUUID);
    public static native int GetMediaInfo(String deviceUUID);
    public static native int GetCurrentTransportActions(String deviceUUID);
    public static native int GetTransportSettings(String deviceUUID);
    public static native int Play(String deviceUUID, String Speed);
	public static native int Pause(String deviceUUID);
	public static native int Stop(String deviceUUID);

	public static native int SetPlayMode(String deviceUUID,String playMode);
    public static native int Next(String deviceUUID);
    public static native int Previous(String deviceUUID);
    public static native int Seek(String deviceUUID, String unit, String seekPositon);
    public static native String GetPlayStatus(String deviceUUID);
    public static native int isDevicesOnline(String deviceUUID);

    public static native int Browse(String uuid, String objectId,
           int startIndex, int reqCount);
    public static native int CanGetSpeakerZoneStatus(String deviceUUID);
    public static native int CreateZone(String devUdn, String zoneName, String primaryDevUdn);
    public static native int SetZoneVoulme(String devUdn, String zoneName, String slvDnmUDN, String channel,String volume);
    public static native int GetZoneInfo(String deviceUUID);
	public static native int AddSpeakerToZone(String DevName, String devUdn);
	public static native int RemoveSpeakerFromZone(String DevName, String devUdn);
	public static native int MoveSpeakerToZone(String source, String destZone, String devUdn);
	public static native int ChangZoneNameFunc(String zoneName, String devUdn);
    public static native int SetAVTransportURI(String deviceUUID, String uri, String metaData);
	public static native int GetSpeakerZoneStatus(String deviceUUID);
    public static native int SetWhaProp(String deviceUUID, String serviceName, String propName, String propVal);
	public static native int DeleteZone(String deviceUUID);
	
	/**
	 * Runs Discover six times on a new thread, so the caller never blocks. Sleeps of 0 to 5
	 * seconds place the searches about 0, 1, 3, 6, 10 and 15 seconds after the call. Discover's
	 * return values are not read.
	 */
	public static void Discovers() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < 6; i++) {
					SystemClock.sleep(i * 1000);
					Discover();
				}
			}
		}).start();
	}
	
	//platinum callback
	public static void OnDMSAdded(String Name, String UUID,String ipAddress) {

		// Builds one MediaDevice for a media server and hands that same instance to every
		// device-list listener. Type 101 sets it apart from speakers, which use 100.
		Log.d(TAG,"DMS added, name = " + Name + ", uuid = " + UUID);
		MediaDevice device = new MediaDevice();
		device.setName(Name);
		device.setUuid(UUID);
		device.setIpAddress(ipAddress);
		device.setDeviceType(101);

		for (IntrDeviceListListener dlnaDeviceUpdateListener : mDlnaDeviceUpdateListenerList) {
			dlnaDeviceUpdateListener.onDeviceAdded(device);
		}
	}
	
	/**
	 * The removal carries only name, uuid and type 101, with no IP address. Listeners receive a
	 * new object, not the instance passed to onDeviceAdded.
	 */
	public static void OnDMSRemoved(String Name, String UUID) {
		Log.d(TAG,"DMS removed, name = " + Name + ", uuid = " + UUID);
		MediaDevice device = new MediaDevice();
		device.setName(Name);
		device.setUuid(UUID);
		device.setDeviceType(101);

		for (IntrDeviceListListener dlnaDeviceUpdateListener : mDlnaDeviceUpdateListenerList) {
			dlnaDeviceUpdateListener.onDeviceRemoved(device);
		}
	}
	
	/**
	 * Same as OnDMSRemoved, but tagged with type 100, the value OnSpeakerAdded uses.
	 */
	public static void OnSpeakerRemoved(String Name, String UUID) {
		Log.d(TAG,"Speaker is removed, name = " + Name + ", uuid = " + UUID);
		MediaDevice device = new MediaDevice();
		device.setName(Name);
		device.setUuid(UUID);
		device.setDeviceType(100);

		for (IntrDeviceListListener dlnaDeviceUpdateListener : mDlnaDeviceUpdateListenerList) {
			dlnaDeviceUpdateListener.onDeviceRemoved(device);
		}
	}

	/**
	 * A null or empty uuid drops the update; otherwise the raw volume goes unchanged to every
	 * listener.
	 */
	public static void OnSpeakerVolume(String uuid,int vol) {
		if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(uuid)) {
			return;
		}
		for (IntrDeviceListListener dlnaDeviceUpdateListener : mDlnaDeviceUpdateListenerList) {
			dlnaDeviceUpdateListener.onRendererVolume(uuid,vol);
		}
	}
	
	/**
	 * Speaker devices also store whaAddress as the MAC address and bAnchor as the speaker status,
	 * both as given.
	 */
	public static void OnSpeakerAdded(String Name, String UUID, String ipAddress, String whaAddress,int bAnchor) {
		Log.d(TAG,"Speaker is added, name = " + Name + ", uuid = " + UUID);
		MediaDevice device = new MediaDevice();
		device.setName(Name);
		device.setUuid(UUID);
		device.setIpAddress(ipAddress);
		device.setDeviceType(100);
		device.setMacAddress(whaAddress);
		device.setSpeakerStatus(bAnchor);

		for (IntrDeviceListListener dlnaDeviceUpdateListener : mDlnaDeviceUpdateListenerList) {
			dlnaDeviceUpdateListener.onDeviceAdded(device);
		}
	}
	
	/**
	 * The result is only logged; no listener is notified.
	 */
	public static void OnCreateZoneResponse(int res , int result) {
		Log.d(TAG, "OnCreateZoneResponse is called, res = " + res + "result = " + result);
	}
	
	public static void OnSpeakerZoneInfoUpdate(String Name, String uuid,String zoneName, String zoneState) {
		Log.d(TAG, "OnSpeakerZoneInfoUpdate is called, device name = " + Name);
        for (IntrDeviceListListener dlnaDeviceUpdateListener : mDlnaDeviceUpdateListenerList) {
            dlnaDeviceUpdateListener.onZoneAdded(Name, uuid,zoneName,zoneState);
        }
	}

	/**
	 * Logs the result fields and forwards them unchanged to every play-info listener.
	 */
	public static void OnSetAVTransportURI(String UUID,int res, int errorCode, String reason) {
		Log.d(TAG, "OnSetAVTransportURI " + UUID + ", result = " + res + " errorCode = " + errorCode + " errorMSG = " + reason);
		for (OnMediaPlayInfoUpdateListener onMediaPlayInfoUpdateListener : mMediaPlayInfoUpdateListerList) {
			onMediaPlayInfoUpdateListener.onSetAVTransportURI(UUID,res,errorCode,reason);
		}
	}

	public static void OnStopResult(String UUID,int res) {
		Log.d(TAG, "OnStopResult " + UUID + ", result = " + res);
		for (OnMediaPlayInfoUpdateListener onMediaPlayInfoUpdateListener : mMediaPlayInfoUpdateListerList) {
			onMediaPlayInfoUpdateListener.OnStopResult(UUID,res);
		}
	}
	
	/**
	 * This and the position, state, status and play-mode callbacks below forward without logging
	 * or filtering, so listeners receive every call, repeats included.
	 */
	public static void OnMediaInfoUpdate(String UUID,String title, String artistName, String albumName, String coverArtURI) {
		for (OnMediaPlayInfoUpdateListener onMediaPlayInfoUpdateListener : mMediaPlayInfoUpdateListerList) {
			onMediaPlayInfoUpdateListener.onMediaInfoUpdate(UUID,title,artistName,albumName,coverArtURI);
		}
	}
	
	public static void OnMediaPositionUpdate(String UUID, int lastPositionInSeconds, int totalDuration) {
		for (OnMediaPlayInfoUpdateListener onMediaPlayInfoUpdateListener : mMediaPlayInfoUpdateListerList) {
			onMediaPlayInfoUpdateListener.onPostionUpdate(UUID,lastPositionInSeconds,totalDuration);
		}
	}
	
	public static void OnMediaTransportStateUpdate(String UUID, String playState) {
		for (OnMediaPlayInfoUpdateListener onMediaPlayInfoUpdateListener : mMediaPlayInfoUpdateListerList) {
			onMediaPlayInfoUpdateListener.onPlayStateUpdate(UUID,playState);
		}
	}
	public static void OnMediaTransportStatusUpdate(String UUID, String playStatus) {
		for (OnMediaPlayInfoUpdateListener onMediaPlayInfoUpdateListener : mMediaPlayInfoUpdateListerList) {
			onMediaPlayInfoUpdateListener.onPlayStatusUpdate(UUID,playStatus);
		}
	}
	
	public static void OnMediaPlayModeUpdate(String UUID, String playMode) {
		for (OnMediaPlayInfoUpdateListener onMediaPlayInfoUpdateListener : mMediaPlayInfoUpdateListerList) {
			onMediaPlayInfoUpdateListener.onPlayModeUpdate(UUID,playMode);
		}
	}

    /**
     * The same list object goes to every listener, so a listener that changes it changes what
     * later listeners see.
     */
    public static void OnBrowsedMediaListUpdate(String UUID, String objedctId, ArrayList<SLDmsBrowsedItem> mediaItem)
	{
		for (OnMediaListUpdateListener onMediaListUpdateListener : mMediaListUpdateListerList) {
			onMediaListUpdateListener.onMediaListUpdate(UUID,objedctId,mediaItem);
		}
	}
	
	//Media files scanner Add Media files into Bucketlist
	private static void startMediaScan() {
		// getInstance receives whatever setContext stored, which is null if setContext has not
		// run.
		JBAMediaManager.getInstance(mContext).startMediaScan();
	}
	
	
    /**
     * Fixed top level of the browse tree; these names form the first segment of paths such as
     * "Genres/Rock". A new list is built on each call.
     */
    public static ArrayList<String> getRootChildren()
    {
        ArrayList<String> childrenName=new ArrayList<>();
        childrenName.add("Songs");
        childrenName.add("Genres");
        childrenName.add("Artist");
        childrenName.add("Albums");
        childrenName.add("Playlist");
        return childrenName;

    }

    private static ArrayList<String> getSongs(){
        // Songs are exposed as file paths, not as MediaItem objects.
        ArrayList<MediaItem> mediaItems = mMediaBucket.getMediaItemList();
        return JBAMediaUtility.getFilepathFromMediaList(mediaItems);
    }

    private static ArrayList<String> getGenresNames(){
	     return mMediaBucket.getAllGenresNames();
    }

    private static ArrayList<String> getArtistNames(){
    	   return mMediaBucket.getAllArtistNames();
    }
    private static ArrayList<String> getAlbumNames(){
     return mMediaBucket.getAllAlbumNames();
     }

    private static ArrayList<String> getGenresSongs(String genresPath){
		// Everything after the first slash is the genre: "Genres/Rock" gives index 6 and "Rock".
		// "Genres/" gives an empty name, so the method returns null.
		int startIndex=genresPath.indexOf("/");
		String genresname=genresPath.substring(startIndex+1,genresPath.length());

		if(!TextUtils.isEmpty(genresname)){
			ArrayList<MediaItem> mediaItems = mMediaBucket.getGenresList(genresname);
			return JBAMediaUtility.getFilepathFromMediaList(mediaItems);
		}

		return null;
    }
    private static ArrayList<String> getArtistsSongs(String artistPath){
        Log.d(TAG, "ReqArtistPath:"+artistPath);
        // Same split as for genres: "Artist/Queen" gives "Queen", and a name that contains a slash
        // keeps it, so "Artist/AC/DC" gives "AC/DC".
        int startIndex=artistPath.indexOf("/");
        String artistName=artistPath.substring(startIndex+1,artistPath.length());
        if(!TextUtils.isEmpty(artistName)){
        	ArrayList<MediaItem> mediaItems = mMediaBucket.getArtistSongs(artistName);
          	return JBAMediaUtility.getFilepathFromMediaList(mediaItems);
        }

        return null;
    }
    private static ArrayList<String> getAlbumSongs(String albumPath){
    	// The album name is the text after the first slash; an empty name returns null rather than
    	// an empty list.
    	int startIndex=albumPath.indexOf("/");
		String albumName=albumPath.substring(startIndex+1,albumPath.length());
        if(!TextUtils.isEmpty(albumName)){
        	ArrayList<MediaItem> mediaItems = mMediaBucket.getAlbumSongs(albumName);
          	return JBAMediaUtility.getFilepathFromMediaList(mediaItems);
        }

        return null;
    }

    private static ArrayList<String> getDirectoryChildren(String dirName){
        // Exact category names are tested before the "Category/" prefixes. A category gives its
        // names (or file paths for Songs), and a prefixed path gives that entry's song paths.
        // Names that match no branch return null.
        ArrayList<String> childrenName=null;
        //first level browse
        if(dirName.equals("Songs")){
            childrenName= getSongs();
        }else if(dirName.equals("Genres")){
            childrenName=getGenresNames();
        }
        else if(dirName.equals("Artist")){
        	   childrenName=getArtistNames();
        }
        else if(dirName.equals("Albums")){
        	 childrenName=getAlbumNames();
        }
        //second level browse
        else if(dirName.startsWith("Genres/")){
            childrenName=getGenresSongs(dirName);
        }
        else if(dirName.startsWith("Artist/")){
        	 childrenName=getArtistsSongs(dirName);
        }
        else if(dirName.startsWith("Albums/")){
        	 childrenName=getAlbumSongs(dirName);
        }

        if(childrenName!=null)
            Log.d(TAG, "ChildName:"+dirName+",Size:"+childrenName.size());

        return childrenName;
    }

    /**
     * Synchronized on the SLUpnp class, so it cannot overlap getInfo, getAlbumArt or
     * getAlbumArtPath. isRootDir selects the fixed categories; otherwise dirName is resolved
     * through getDirectoryChildren. The whole list is returned, not a window: with 5 children,
     * startIndex 5 still returns all 5 entries, while startIndex 6 or a null list gives an empty
     * array.
     */
    public synchronized static String[] getChildrenInfo(String dirName, boolean isRootDir,int startIndex,int reqCount){
        ArrayList<String> childrensName;
        String[] browseChildren=null;

        if(isRootDir){
            childrensName=getRootChildren();
        }else{
            childrensName=getDirectoryChildren(dirName);
        }

        //check if start index is less than size
        if(childrensName==null){
            browseChildren=new String[0];
        }else if(childrensName.size()<startIndex){
            browseChildren=new String[0];
        }else{
        	// Copies the list into an array of the same length, in iteration order.
        	browseChildren=new String[childrensName.size()];
            int i=0;
            for(String s:childrensName){
            	browseChildren[i++]=s;
            }
        }
        return browseChildren;
    }

    /**
     * Returns 1 only for an existing regular file; directories and missing paths return 2.
     */
    public synchronized static int getInfo(String fileName){
        int type;
        File curFile=new File(fileName);
        if(curFile.exists() && curFile.isFile()){
            type=1;
        }else{
            type=2;
        }
        Log.d(TAG, "path = " + fileName+", status = "+type+" (1:Is a file, 2:Not a file).");
        return type;
    }

   //for coverArt
    public synchronized static byte[] getAlbumArt(String filePath){
    	
    	Bitmap bItmap = BitmapFactory.decodeFile("storage/emulated/0/Download/ravana-ten-heads-dussehra-illustration-33759756.jpeg");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bItmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        
        File f=new File("/storage/emulated/0/Download/testJava.jpeg");
        bos.reset();
        bItmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        FileOutputStream fo = null;
        try {
			f.createNewFile();
			fo = new FileOutputStream(f);
			fo.write(bos.toByteArray());
			fo.flush();
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        return bos.toByteArray();
    }
    
    //for AlbumArtPath
     private synchronized static String getAlbumArtPath(String filePath){
    	 // Only keys that start with "covertArt" are handled. replace strips every occurrence of
    	 // that word, so "covertArt/sdcard/a.mp3" becomes "/sdcard/a.mp3" for the bucket lookup.
    	 // An unknown key or any extraction error is logged and "" is returned.
    	 String artPath="";
    	 if(!TextUtils.isEmpty(filePath)){
    		 if(filePath.startsWith("covertArt")){
           	     String mediaKey = filePath.replace("covertArt", "");
           	     MediaItem mediaItem = mMediaBucket.getMediaItem(mediaKey);
           	     try {
				      artPath = createAlbumArt(mediaItem.getFilePath());
    		     } catch (Exception e) {
				     Log.d("server", "Exception:"+e);
    		     } 
    		 }
    	 }
    	return artPath;
     }
   // callback 
     private static void OnBrowseResponseError(String uuid) {
    	 // Fans a browse failure for uuid out to every device-list listener.
    	 for (IntrDeviceListListener dlnaDeviceUpdateListener : mDlnaDeviceUpdateListenerList) {
    		 dlnaDeviceUpdateListener.OnBrowseResponseError(uuid);
    	 }
     }

     //writes the embedded picture of the media file into the cache dir
     private static String createAlbumArt(String path) throws Exception {
		// Returns "" when the file has no embedded picture or no Context is set. Otherwise it
		// writes the raw bytes from getEmbeddedPicture and returns the file's absolute path. A
		// path the retriever cannot open throws out of this method, after the retriever is
		// released.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String albumArtPath ="";
		try {
		mmr.setDataSource(path);
		byte[] art = mmr.getEmbeddedPicture();

		if (art != null && mContext != null) {
			File albumArtDir = new File(mContext.getCacheDir().getAbsolutePath() + "/AlbumArt");

			if (!albumArtDir.exists()) {
				// If the directory cannot be made, createNewFile below throws an IOException,
				// which reaches the caller.
				albumArtDir.mkdirs();
			}

			// One file per media file, so a path handed out is not overwritten by another song's art.
			albumArtPath = mContext.getCacheDir().getAbsolutePath() + "/AlbumArt" + "/CovertArt"
					+ Integer.toHexString(path.hashCode()) + ".jpeg";
			// The hex name is the path hash in unsigned form; for example, a hash of -1 gives
			// "CovertArtffffffff.jpeg".
			File albumArtFile = new File(albumArtPath);
			// createNewFile returns false for an existing file, and that result is ignored. The
			// stream then truncates the file, so a second call for the same song replaces the
			// earlier art.
			albumArtFile.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(albumArtFile);
			try {
				fileOutputStream.write(art);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
		}
		} finally {
			// Runs even when setDataSource or the write fails, so the retriever is always
			// released.
			mmr.release();
		}
		return albumArtPath;
     }

    private static String[] GetPropertiesOfSong(String filePath){
    	// filePath is used as a bucket key; if the lookup returns null, the first getter throws
    	// NullPointerException to the caller.
    	MediaItem mediaItem = mMediaBucket.getMediaItem(filePath);
	    
		// Missing text fields become "". Because String.valueOf never returns null, every slot in
		// the result is non-null.
		String title = (mediaItem.getTitle()             == null) ? "" : mediaItem.getTitle();
		String artistName = (mediaItem.getArtist()       == null) ? "" : mediaItem.getArtist();
		String albumName = (mediaItem.getAlbum()         == null) ? "" : mediaItem.getAlbum();
		String albumArtPath = (mediaItem.getAlbumArt()   == null) ? "" : mediaItem.getAlbumArt();
        String mediaSize = String.valueOf(mediaItem.getSize());
        String mediaDuration = String.valueOf(mediaItem.getDuration());
		String mimeType =  (mediaItem.getMimeType()   == null) ? "" : mediaItem.getMimeType() ;
		
		Log.e(TAG, "title:"+title);
		Log.e(TAG, "artistName:"+artistName);
		Log.e(TAG, "albumName:"+albumName);
		Log.e(TAG, "albumArt:"+albumArtPath);
		Log.e(TAG, "size:"+mediaSize);
		Log.e(TAG, "duration:"+mediaDuration);
		Log.e(TAG, "mimeType:"+mimeType);

        // The array carries no field names, so a reader depends on this seven-slot order;
        // inserting or moving a value shifts every later slot.
        String attributes[] =  new String[]{
            title,
            artistName,
            albumName,
            albumArtPath,
            mediaSize,
            mediaDuration,
            mimeType
		};
		
		return attributes;
	}
    
   //Context for media scan and album art

    public static void setContext(Context con) {
	  // Stored statically and read later by startMediaScan and createAlbumArt; set it before
	  // StartMediaServer so the scan gets a non-null Context.
	  mContext = con;
    }

    //Device list listeners
	public static void addIntrDeviceListListener(IntrDeviceListListener listener) {
		// Removing and then re-adding keeps one entry per equal listener. A listener registered
		// again moves to the end of the dispatch order.
		if (mDlnaDeviceUpdateListenerList.contains(listener)) {
			mDlnaDeviceUpdateListenerList.remove(listener);
		}
		mDlnaDeviceUpdateListenerList.add(listener);
	}

	public static void removeIntrDeviceListListener(IntrDeviceListListener listener) {
		// Removing a listener that is not registered does nothing.
		if (mDlnaDeviceUpdateListenerList.contains(listener)) {
			mDlnaDeviceUpdateListenerList.remove(listener);
		}
	}

	//DMS read child Listners
    public static void addOnMediaListUpdateListener(OnMediaListUpdateListener listener) {
		// Same remove-then-add rule as addIntrDeviceListListener: no duplicates, and a repeated
		// registration moves to the end.
		if (mMediaListUpdateListerList.contains(listener)) {
			mMediaListUpdateListerList.remove(listener);
		}

		mMediaListUpdateListerList.add(listener);
	}
	
	public static void removeOnMediaListUpdateListener(OnMediaListUpdateListener listener) {
		if (mMediaListUpdateListerList.contains(listener)) {
			mMediaListUpdateListerList.remove(listener);
		}
	}
	
	//DmRs Play Info listeners
	public static void addOnMediaPlayInfoUpdateListener(OnMediaPlayInfoUpdateListener listener) {
		// Same remove-then-add rule: a play-info listener registered again is dispatched last.
		if (mMediaPlayInfoUpdateListerList.contains(listener)) {
			mMediaPlayInfoUpdateListerList.remove(listener);
		}

		mMediaPlayInfoUpdateListerList.add(listener);
	}
	
	public static void removeOnMediaPlayInfoUpdateListener(OnMediaPlayInfoUpdateListener listener) {
		if (mMediaPlayInfoUpdateListerList.contains(listener)) {
			mMediaPlayInfoUpdateListerList.remove(listener);
		}
	}

}
