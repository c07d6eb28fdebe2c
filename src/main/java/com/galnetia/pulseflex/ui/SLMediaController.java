/*
 * Singleton controller that sits between the media screens and the SLUpnp layer: it turns UI
 * callbacks into browse, play, seek and mode commands for smart devices, and turns SLUpnp
 * callbacks back into device state and UI updates. Playing an item is a chain of steps:
 * doSendPlayCommand stores the item on the device and sends Stop, OnStopResult sets that item's
 * transport URI, and onSetAVTransportURI on success sends Play and queries state, info and
 * position. Per-device maps keyed by uuid hold the play-complete flag, the play-list mark, the
 * chosen item, the stop-only flag, the last raw play state and the position-poll runnables. While
 * a device reports PLAYING its position is polled every second, and reaching the total duration
 * advances according to the play mode. Attached UIs are held through soft references and are
 * updated on the main thread, each UI type getting only the updates its interface declares.
 */
package com.galnetia.pulseflex.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.microchip.ja.android.platinum.IntrDeviceListListener;
import com.microchip.ja.android.platinum.MediaDevice;
import com.microchip.ja.android.platinum.OnMediaListUpdateListener;
import com.microchip.ja.android.platinum.OnMediaPlayInfoUpdateListener;
import com.microchip.ja.android.platinum.SLUpnp;
import com.microchip.ja.android.platinum.lib.media.SLDmsBrowsedItem;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.controller.SLMediaServerController;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.intr.IntrDataChangeNotifier;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLBrowsedItem;
import com.galnetia.pulseflex.models.SLMediaServer;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SLMediaController extends
		SLBaseUiController<SLMediaController.MediaUi, SLMediaController.MediaUiCallbacks> implements
		OnMediaListUpdateListener, OnMediaPlayInfoUpdateListener,
		SLUpnpManager.IntrMediaServerListener, IntrDataChangeNotifier,
		SLSmartDevice.OnMusicSwitchListener, IntrDeviceListListener
{

	/**
	 * Commands a screen can send; the implementation in createUiCallbacks routes most of them by
	 * the device's Deezer-browse flag, either to the device itself or to the SLUpnp paths below.
	 */
	public interface MediaUiCallbacks
	{
		void switchMusicSource( SLSmartDevice device, MediaSource musicSource );

		void sendBrowseCommand( SLSmartDevice device, SLDmsBrowsedItem browseItem );

		void sendPlayCommand( SLSmartDevice device, SLDmsBrowsedItem browseItem );

		void sendPlayOrPauseCommand( SLSmartDevice device );

		void sendNextCommand( SLSmartDevice device );

		void sendPreviousCommand( SLSmartDevice device );

		/**
		 * The value is multiplied by 1000 before being formatted in doSendSeekCommand, so it is
		 * taken as seconds.
		 */
		void sendSeekCommand( SLSmartDevice device, int time );

		void sendChangeModeCommand( SLSmartDevice device );

		void sendBackCommand( SLSmartDevice device );
	}

	// 选择音频源
	public enum MediaSource
	{

		LOCAL_MUSIC_SOURCE, // 本地音乐源, 手机本地
		NETWORK_MUSIC_SOURCE, // 网络音乐源，浏览wifi上面的dms
		DEEZER_MUSIC_SOURCE
		// deezer音乐源
	}

	public enum MediaError
	{
	}

	/**
	 * Base for all media screens; isForegroundUi decides which screens are shown the loading
	 * spinner.
	 */
	public interface MediaUi extends SLBaseUiController.Ui<MediaUiCallbacks>
	{
		boolean isForegroundUi( );

		void showLoadingProgress( boolean loading );

		void showErrorDialog( String error, long delayMillis );

		void dismissErrorDialog( String error );

		void showErrorToast( String deviceId, String errorMsg );
	}

	/**
	 * Receives browse lists and is told to finish when a back step leaves the root of the browse
	 * stack.
	 */
	public interface MediaBrowseUi extends MediaUi
	{
		void onLoadBrowseList( ArrayList<SLDmsBrowsedItem> browesedList );

		void onActivityfinish( );
	}

	public interface MediaSourceUi extends MediaUi
	{
	}

	/**
	 * Receives raw play-state and play-mode strings and transport errors, each tagged with the
	 * device uuid.
	 */
	public interface MediaPlayUi extends MediaUi
	{
		void updateMediaInfo( String deviceId, String mediaName, String artist, String albumUrl, String duration );

		void updatePosition( String deviceId, int currentPosition, int totalPosition );

		void updatePlayState( String deviceId, String playState );

		void updatePlayMode( String deviceId, String playMode );
	}

	private static final String				TAG								= SLMediaController.class
																					.getSimpleName( );
	private final static int				DEFAULT_START_INDEX				= 0;
	private final static int				DEFAULT_BROWSE_COUNT			= 0;

	// BrowseId
	private final static String				BROWSE_ID_ROOT					= "0";

	private static SLMediaController		mInstance;
	/**
	 * True only after updateNetworkDmsList has put the server list on screen; a media-list reply
	 * or a switch to the network or Deezer source clears it, and onMediaServerAdded refreshes the
	 * list only while it is true.
	 */
	private boolean							isCurrentBrowseDmsListPage;
	private SLSmartDevice					mCurrentBrowseSmartDevice;

	private long							delayMillis						= 15000L;

	/**
	 * Registers this controller for data-change notices from the device being browsed, which drive
	 * the Deezer list refresh in notifyDataSetChanged; passing null unregisters from the previous
	 * device.
	 */
	public void setCurrentBrowseSmartDevice( SLSmartDevice device )
	{
		if ( device == null )
		{
			if ( mCurrentBrowseSmartDevice != null )
			{
				mCurrentBrowseSmartDevice.removeMediaInfoChangeNotifier( this );
			}
		} else
		{
			device.addMediaInfoChangeNotifier( this );

		}
		mCurrentBrowseSmartDevice = device;
	}

	/**
	 * Holds the items of the last browse reply; every play command, including next and previous,
	 * hands this list to the device as its play list.
	 */
	private ArrayList<SLDmsBrowsedItem>	mCurrentBrowseList				= new ArrayList<SLDmsBrowsedItem>( );

	/**
	 * Per uuid, true once doCurrentPlayComplete has handled the end of a track, so further
	 * position callbacks at or past the end do not advance twice; set back to false when a new URI
	 * is accepted.
	 */
	private Map<String, Boolean>			misPlayComplete					= new ConcurrentHashMap<String, Boolean>( );
	/**
	 * Per uuid, set to true when the user picks an item in sendPlayCommand and to false when
	 * reported media info no longer names that item; doCurrentPlayComplete auto-advances whenever
	 * the key is present, whatever its value.
	 */
	private Map<String, Boolean>			mCurrentPlayListStatus			= new ConcurrentHashMap<String, Boolean>( );
	/**
	 * Per uuid, the item the user last picked while the play-list mark was true; onMediaInfoUpdate
	 * compares its name with the reported media name.
	 */
	private Map<String, SLDmsBrowsedItem>	mCurrentPlayItem				= new ConcurrentHashMap<String, SLDmsBrowsedItem>( );
	/**
	 * Per device uuid: the pending stop must not load the current item again.
	 */
	private Map<String, Boolean>			mStopOnlyDevices				= new ConcurrentHashMap<String, Boolean>( );
	

	// 播放中时定时查询播放进度
	private class GetPositionRUnnable implements Runnable
	{
		private SLSmartDevice	device;

		public GetPositionRUnnable( SLSmartDevice device )
		{
			this.device = device;
		}

		@Override
		public void run( )
		{
			// Queries the position only while the device is still PLAYING; the next position
			// update reposts this runnable, so polling ends by itself once the state changes.
			if ( device.getCurrentMediaPlayState( ) == SLSmartDevice.MediaPlayState.PLAYING )
			{
				doGetMediaPlayPosition( device.getUuid( ) );
			}
		}
	};

	/**
	 * One runnable per uuid, reused so the pending post can be removed before reposting, which
	 * keeps at most one queued poll per device.
	 */
	private Map<String, Runnable>	mGetPositionInfos					= new ConcurrentHashMap<String, Runnable>( );
	/**
	 * Only logs; getSmartDevice installs this controller as the listener on devices that have
	 * none.
	 */
	@Override
	public void onMusicSwitched( SLSmartDevice device )
	{
		SLLog.e( TAG, "切歌---------------------------------------device id =" + device.getUuid( ) );
	}

	/**
	 * Registered for device and zone add/remove actions in registerSmartDeviceReceiver, but only
	 * logs the action it receives.
	 */
	private BroadcastReceiver				mBroadcastReceiver					= new BroadcastReceiver( )
																				{
																					@Override
																					public void onReceive( Context context, Intent intent )
																					{
																						String action = intent.getAction( );
																						SLLog.d( TAG, "SLMediaController-Action:" + action );
																					}
																				};

	/**
	 * Private so instances come only from getInstance; init leads to onInited, which registers the
	 * receiver and SLUpnp listeners.
	 */
	private SLMediaController( )
	{
		if ( !isInited( ) )
		{
			init( );
		}
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls build a single instance.
	 */
	public synchronized static SLMediaController getInstance( )
	{
		if ( mInstance == null )
		{
			mInstance = new SLMediaController( );
		}
		return mInstance;
	}

	/**
	 * Suspends (unregistering listeners) before dropping the instance, so the next getInstance
	 * builds a fresh controller that registers again.
	 */
	public void destroy( )
	{
		if ( isInited( ) )
		{
			suspend( );
		}

		mInstance = null;
	}

	/**
	 * Registration happens after the base init, so no SLUpnp callback reaches this controller
	 * before it is marked initialized.
	 */
	@Override
	protected void onInited( )
	{
		super.onInited( );
		registerSmartDeviceReceiver( );
		SLUpnp.addOnMediaListUpdateListener( this );
		SLUpnp.addOnMediaPlayInfoUpdateListener( this );
	}

	/**
	 * Listeners are removed first so no callback arrives while tearing down; any error from
	 * unregistering the receiver is swallowed so super.onSuspended still runs.
	 */
	@Override
	protected void onSuspended( )
	{
		SLUpnp.removeOnMediaPlayInfoUpdateListener( this );
		SLUpnp.removeOnMediaListUpdateListener( this );
		try
		{
			LocalBroadcastManager.getInstance( SLPulseFlexApp.getInstance( ) ).unregisterReceiver( mBroadcastReceiver );
		} catch ( Exception e )
		{
		}
		super.onSuspended( );
	}

	@Override
	protected void onUiAttached( MediaUi ui )
	{
		super.onUiAttached( ui );
	}

	/**
	 * Every screen gets callbacks that act on the shared controller state; the screen reference
	 * passed in is not used by them.
	 */
	@Override
	protected MediaUiCallbacks createUiCallbacks( final SoftReference<MediaUi> ui )
	{
		return new MediaUiCallbacks( )
		{
			@Override
			public void switchMusicSource( SLSmartDevice device, MediaSource musicSource )
			{
				doSwitchMusicSource( device, musicSource );
			}

			@Override
			public void sendPlayCommand( SLSmartDevice device, SLDmsBrowsedItem browseItem )
			{
				// For the Deezer source a play request is sent as a folder browse of the item's
				// id, not through the UPnP play chain.
				if ( device.isBrowseDeezerSource( ) )
				{
					doSendDeezerBrowseCommand( device, browseItem );
				} else
				{
					// The spinner is hidden again after 5000 ms whatever happens; a URI error also
					// hides it earlier through onSetAVTransportURI.
					showBrowseLoadingOnForegroundUi( true );
					UIUtils.postDelayed( new Runnable( )
					{
						@Override
						public void run( )
						{
							showBrowseLoadingOnForegroundUi( false );
						}
					}, 5000 );
					// Must precede doSendPlayCommand, which stores the item as the current play
					// item only when this mark reads true.
					if ( mCurrentPlayListStatus != null && device != null )
					{
						mCurrentPlayListStatus.remove( device.getUuid( ) );
						mCurrentPlayListStatus.put( device.getUuid( ), true );
						SLLog.e( TAG, "记录初始化播放状态,device id is =" + device.getUuid( ) + "true" );
					}
					doSendPlayCommand( device, browseItem );
				}

			}

			@Override
			public void sendBrowseCommand( SLSmartDevice smartDevice, SLDmsBrowsedItem browseItem )
			{
				if ( smartDevice.isBrowseDeezerSource( ) )
				{
					// A null item means refresh the current Deezer list from the device's cached
					// items.
					if ( browseItem == null )
					{
						updateDeezerBrowseInfo( );
					} else
					{
						doSendDeezerBrowseCommand( smartDevice, browseItem );
					}
				} else
				{
					if ( browseItem == null )
					{
						// With no server chosen yet, browsing falls back to the local server id
						// from SLUpnpManager and remembers it on the device.
						String dmsId = smartDevice.getCurrentDmsId( );
						if ( TextUtils.isEmpty( dmsId ) )
						{
							dmsId = SLUpnpManager.getInstance( ).getServerId( );
							smartDevice.setCurrentDmsId( dmsId );
						}

						// Pop then push acts as a peek that tolerates an empty stack: with stack
						// [0, "12"] it browses "12" and leaves the stack unchanged; with an empty
						// stack it browses root "0" and leaves [0].
						String browseId = BROWSE_ID_ROOT;
						try
						{
							browseId = ( String ) smartDevice.getBrowseIdStack( ).pop( );
						} catch ( Exception e )
						{
						}

						smartDevice.getBrowseIdStack( ).push( browseId );
						SLLog.e( TAG, "doSendBrowseCommand line 281" );
						doSendBrowseCommand( dmsId, browseId, DEFAULT_START_INDEX, DEFAULT_BROWSE_COUNT );
					} else
					// Browse dms folder list.
					if ( browseItem.getType( ) == 9 )
					{
						smartDevice.setCurrentDmsId( browseItem.getDmsUuid( ) );
						smartDevice.getBrowseIdStack( ).push( BROWSE_ID_ROOT );
						SLLog.e( TAG, "doSendBrowseCommand line 287" );
						doSendBrowseCommand( browseItem.getDmsUuid( ), BROWSE_ID_ROOT, DEFAULT_START_INDEX, DEFAULT_BROWSE_COUNT );
					}
					// Browse folder list.
					else if ( browseItem.getType( ) == 8 )
					{
						smartDevice.getBrowseIdStack( ).push( browseItem.getId( ) );
						SLLog.e( TAG, "doSendBrowseCommand line 290" );
						doSendBrowseCommand( smartDevice.getCurrentDmsId( ), browseItem.getId( ), DEFAULT_START_INDEX, DEFAULT_BROWSE_COUNT );
						SLLog.d( TAG, "sendBrowseCommand: dmsId= " + smartDevice.getCurrentDmsId( ) + ", browseId= " + browseItem.getId( ) );
					}
					// Browse music item
					else if ( browseItem.getType( ) == 4 )
					{
						// Do nothing.
					}
				}
			}

			@Override
			public void sendBackCommand( SLSmartDevice device )
			{
				if ( device.isBrowseDeezerSource( ) )
				{
					// When the device's screen id equals "102.1", back finishes every attached
					// browse screen instead of sending a Deezer back command.
					if ( TextUtils.equals( "102.1", device.getScreenId( ) ) )
					{
						for ( Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
						{
							if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaBrowseUi )
							{
								( ( MediaBrowseUi ) ui.getValue( ).get( ) ).onActivityfinish( );
							}
						}
					} else
					{
						doSendDeezerBackCommand( device );
					}
				} else
				{
					doSendBackCommand( device );
				}
			}

			@Override
			public void sendPlayOrPauseCommand( SLSmartDevice device )
			{
				// Deezer play/pause goes straight to the device; other sources toggle through
				// SLUpnp based on the cached play state.
				if ( device.isBrowseDeezerSource( ) )
				{
					device.sendPlayPauseCommand( );
				} else
				{
					doSendPlayOrPauseCommand( device );
				}
			}

			@Override
			public void sendNextCommand( SLSmartDevice device )
			{
				if ( device.isBrowseDeezerSource( ) )
				{
					device.sendNextCommand( );
				} else
				{
					// The true flag marks a user request, so REPEAT_ONE moves to the next item
					// instead of replaying the current one.
					doSendNextCommand( device, true );
				}
			}

			@Override
			public void sendPreviousCommand( SLSmartDevice device )
			{
				if ( device.isBrowseDeezerSource( ) )
				{
					device.sendPrevCommand( );
				} else
				{
					doSendPreviousCommand( device );
				}
			}

			@Override
			public void sendSeekCommand( SLSmartDevice device, int time )
			{
				// Seek has no Deezer branch: both sources seek through SLUpnp.
				doSendSeekCommand( device, time );
			}

			@Override
			public void sendChangeModeCommand( SLSmartDevice device )
			{
				if ( device.isBrowseDeezerSource( ) )
				{
					device.changePlayMode( );
				} else
				{
					doSendChangeModeCommand( device );
				}
			}
		};
	}

	/**
	 * The spinner stays until updateDeezerBrowseInfo runs after the device reports new data.
	 */
	private void doSendDeezerBackCommand( SLSmartDevice device )
	{
		showBrowseLoadingOnForegroundUi( true );
		device.sendBackCommand( );
	}

	/**
	 * An id that does not parse as an integer is logged and sent as 0; for example id "abc"
	 * browses folder 0.
	 */
	private void doSendDeezerBrowseCommand( SLSmartDevice smartDevice, SLDmsBrowsedItem browseItem )
	{
		showBrowseLoadingOnForegroundUi( true );
		int id = 0;
		try
		{
			id = Integer.parseInt( browseItem.getId( ) );
		} catch ( Exception e )
		{
			SLLog.w( TAG, "doSendBrowseDeezerCommand-> " + e.toString( ) );
		}
		smartDevice.sendFolderBrowseCommand( id );
	}

	/**
	 * Each branch resets the device's browse stack to the root so later back steps start from the
	 * new source.
	 */
	private void doSwitchMusicSource( SLSmartDevice device, MediaSource musicSource )
	{
		switch ( musicSource )
		{
			case LOCAL_MUSIC_SOURCE:
			{
				// The Deezer flag is cleared first, so later callbacks for this device take the
				// UPnP paths; if the local server is not known, nothing is browsed and the case is
				// only logged.
				device.setIsBrowseDeezerSource( false );
				MediaDevice localDms = SLMediaServerController.getInstance( ).getMediaServer( SLUpnpManager.getInstance( ).getServerId( ) );
				if ( localDms != null )
				{
					device.setCurrentDmsId( localDms.getUuid( ) );
					device.getBrowseIdStack( ).clear( );
					device.getBrowseIdStack( ).push( BROWSE_ID_ROOT );
					SLLog.e( TAG, "doSendBrowseCommand line 408" );
					doSendBrowseCommand( localDms.getUuid( ), BROWSE_ID_ROOT, DEFAULT_START_INDEX, DEFAULT_BROWSE_COUNT );
					SLLog.d( TAG, "sendBrowseCommand: dmsId= " + localDms.getUuid( ) );
				}
				else
				{
					SLLog.d( TAG, "sendBrowseCommand: local dms= NULL" );
				}
				break;
			}

			case NETWORK_MUSIC_SOURCE:
			{
				// The flag is cleared and then set again inside updateNetworkDmsList, which shows
				// the server list rather than browsing any server.
				isCurrentBrowseDmsListPage = false;
				device.setIsBrowseDeezerSource( false );
				device.getBrowseIdStack( ).clear( );
				device.getBrowseIdStack( ).push( BROWSE_ID_ROOT );
				updateNetworkDmsList( );
				break;
			}
			// Only flags the device; the Deezer list arrives later through notifyDataSetChanged or
			// a browse with a null item.
			case DEEZER_MUSIC_SOURCE:
			{
				isCurrentBrowseDmsListPage = false;
				device.getBrowseIdStack( ).clear( );
				device.getBrowseIdStack( ).push( BROWSE_ID_ROOT );
				device.setIsBrowseDeezerSource( true );
				break;
			}
		}
	}

	/**
	 * Only foreground browse or source screens get the spinner, and the call is posted to the main
	 * thread because callers include SLUpnp callbacks.
	 */
	private void showBrowseLoadingOnForegroundUi( final boolean visible )
	{
		for ( final Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
		{
			if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ).isForegroundUi( ) )
			{
				if ( ui.getValue( ).get( ) instanceof MediaBrowseUi || ui.getValue( ).get( ) instanceof MediaSourceUi )
				{
					UIUtils.runInMainThread( new Runnable( )
					{

						@Override
						public void run( )
						{
							ui.getValue( ).get( ).showLoadingProgress( visible );
						}
					} );
				}
			}
		}
	}

	/**
	 * Lists known servers except this app's own local server, tags each with type 9 so a tap opens
	 * it, and delivers the list only to the first browse screen found.
	 */
	private void updateNetworkDmsList( )
	{
		isCurrentBrowseDmsListPage = true;
		for ( final Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
		{
			if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaBrowseUi )
			{

				ArrayList<SLMediaServer> mediaServers = SLMediaServerController.getInstance( ).getDmsList( );
				final ArrayList<SLDmsBrowsedItem> browsedListData = new ArrayList<SLDmsBrowsedItem>( );
				for ( SLMediaServer mediaServer : mediaServers )
				{
					if ( !mediaServer.getUuid( ).equalsIgnoreCase( SLUpnpManager.getInstance( ).getServerId( ) ) )
					{
						SLDmsBrowsedItem dmsItem = new SLDmsBrowsedItem( );
						dmsItem.setName( mediaServer.getName( ) );
						dmsItem.setDmsUuid( mediaServer.getUuid( ) );
						dmsItem.setType( 9 );
						browsedListData.add( dmsItem );
					}

				}

				UIUtils.runInMainThread( new Runnable( )
				{

					@Override
					public void run( )
					{
						( ( MediaBrowseUi ) ui.getValue( ).get( ) ).onLoadBrowseList( browsedListData );
					}
				} );

				break;
			}
		}
	}

	/**
	 * Starts the play chain: stores list and item on the device, then sends Stop; loading and
	 * playing follow in OnStopResult and onSetAVTransportURI. A null item sends nothing.
	 */
	private void doSendPlayCommand( SLSmartDevice device, SLDmsBrowsedItem browsedItem )
	{
		if ( browsedItem != null )
		{
			SLLog.e( TAG, "判断是否播放,device id is =" + device.getUuid( ) );
			SLLog.e( TAG, "mCurrentPlayListStatus.containsKey(device.getUuid())=" + mCurrentPlayListStatus.containsKey( device.getUuid( ) ) + ";mCurrentPlayListStatus.get(device.getUuid())="
					+ mCurrentPlayListStatus.get( device.getUuid( ) ) );
			// The item is stored only when sendPlayCommand has just marked this device as true.
			// Items chosen by next/previous/shuffle reach this point without that mark being
			// refreshed.
			// Read once: the UPnP callback thread replaces the mark (remove, then put) meanwhile.
			if ( device != null && Boolean.TRUE.equals( mCurrentPlayListStatus.get( device.getUuid( ) ) ) )
			{
				mCurrentPlayItem.remove( device.getUuid( ) );
				mCurrentPlayItem.put( device.getUuid( ), browsedItem );

				SLLog.e( TAG, "存储当前播放条目,device id is =" + device.getUuid( ) + "，当前播放的歌曲：" + browsedItem.toString( ) + ",歌曲的名字:" + browsedItem.getName( ) );

			}

			device.setCurrentMediaPlayList( mCurrentBrowseList );
			device.setCurrentMediaPlayItem( browsedItem );
			SLUpnp.Stop( device.getUuid( ) );
		}
	}

	/**
	 * Used from onPlayStateUpdate when the state is PLAYING; it leaves out the status query so
	 * that call cannot loop back into onPlayStateUpdate.
	 */
	private void doGetPlayingInfos( SLSmartDevice device )
	{
		doGetMediaInfo( device.getUuid( ) );
		doGetMediaPlayMode( device.getUuid( ) );
		doGetMediaPlayPosition( device.getUuid( ) );
	}

	/**
	 * Also queries the play status, whose result is fed synchronously into onPlayStateUpdate; used
	 * when a device comes back while it was last PLAYING.
	 */
	public void doGetPlayingInfos( String device )
	{
		doGetMediaInfo( device );
		doGetMediaPlayMode( device );
		doGetMediaPlayPosition( device );
		doGetPlayStatusById( device );

	}

	private void doGetMediaInfo( String uuid )
	{
		SLUpnp.GetMediaInfo( uuid );
	}
	
	/**
	 * GetPlayStatus returns its state directly, which is then handled exactly like a state
	 * callback.
	 */
	public void doGetPlayStatusById( String uuid){
		String status=SLUpnp.GetPlayStatus(uuid);
		onPlayStateUpdate( uuid, status );
	}

	/**
	 * Returns nothing; the device's state is updated only from the listener callbacks.
	 */
	private void doGetMediaPlayState( String uuid )
	{
		SLUpnp.GetTransportInfo( uuid );
	}

	private void doGetMediaPlayPosition( String uuid )
	{
		SLUpnp.GetPositionInfo( uuid );
	}

	private void doGetMediaPlayMode( String uuid )
	{
		SLUpnp.GetTransportSettings( uuid );
	}

	/**
	 * Shows the spinner, which onMediaListUpdate hides when the reply arrives.
	 */
	private void doSendBrowseCommand( String dmsUuid, String objectid, int startIndex, int count )
	{
		SLLog.e( TAG, "doSendBrowseCommand()->  dmsUuid= " + dmsUuid + " ,objectid = " + objectid + " ,startIndex = " + startIndex + " ,count = " + count );
		showBrowseLoadingOnForegroundUi( true );
		SLUpnp.Browse( dmsUuid, objectid, startIndex, count );
	}

	/**
	 * Pops the current level; an empty stack or a popped root finishes the browse screens,
	 * otherwise the new top is browsed. For example [0, "5", "7"] pops "7" and browses "5"; [0,
	 * "5"] pops "5" and browses "0".
	 */
	private void doSendBackCommand( final SLSmartDevice device )
	{
		showBrowseLoadingOnForegroundUi( true );
		String browseId;
		try
		{
			browseId = ( String ) device.getBrowseIdStack( ).pop( );
		} catch ( Exception e )
		{
			SLLog.e( TAG, e.toString( ) );
			showBrowseLoadingOnForegroundUi( false );
			for ( Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
			{
				if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaBrowseUi )
				{
					( ( MediaBrowseUi ) ui.getValue( ).get( ) ).onActivityfinish( );
				}
			}

			return;
		}
		if ( BROWSE_ID_ROOT.equalsIgnoreCase( browseId ) )
		{
			showBrowseLoadingOnForegroundUi( false );
			for ( Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
			{
				if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaBrowseUi )
				{
					( ( MediaBrowseUi ) ui.getValue( ).get( ) ).onActivityfinish( );
				}
			}
		} else
		{
			SLLog.e( TAG, "doSendBrowseCommand line 567" );
			doSendBrowseCommand( device.getCurrentDmsId( ), ( String ) device.getBrowseIdStack( ).peek( ), DEFAULT_START_INDEX, DEFAULT_BROWSE_COUNT );
		}
	}

	/**
	 * PLAYING pauses, paused or stopped plays; other states (no media, transitioning) send
	 * nothing, but the transport query after the switch runs in every case to refresh the cached
	 * state.
	 */
	private void doSendPlayOrPauseCommand( SLSmartDevice device )
	{
		switch ( device.getCurrentMediaPlayState( ) )
		{
		// 当前正在播放
			case PLAYING:
			{
				SLUpnp.Pause( device.getUuid( ) );
				break;
			}
			// 当前是暂停状态
			case PAULSE:
			{
				SLUpnp.Play( device.getUuid( ), SLUpnp.PLAY_SPEED_NORMAL );
				break;
			}
			// 当前已经停止
			case STOP:
			{
				SLUpnp.Play( device.getUuid( ), SLUpnp.PLAY_SPEED_NORMAL );
				break;
			}
		}

		doGetMediaPlayState( device.getUuid( ) );
	}

	/**
	 * Used for automatic advance (end of track, URI error); here REPEAT_ONE replays the current
	 * item instead of moving on.
	 */
	private void doSendNextCommand( SLSmartDevice device )
	{
		SLLog.e( TAG, "call doSendNextCommand,当前的播放模式是：" + device.getCurrentMeidaPlayMode( ) );
		switch ( device.getCurrentMeidaPlayMode( ) )
		{
			case REPEAT_ONE:
			{
				doPlayRepeatOne( device, false, false );
				break;
			}

			case REPEAT_ALL:
			{
				doPlayRepeateAll( device, true );
				break;
			}

			case SEQUENTIAL:
			{
				doPlaySequential( device, true );
				break;
			}

			case SHUFFLE_ALL:
			{
				doPlayShuffleAll( device );
				break;
			}
		}
	}

	/**
	 * Used for the user's next command; the flag is passed through so REPEAT_ONE steps to the next
	 * item.
	 */
	private void doSendNextCommand( SLSmartDevice device, boolean isFromeCommand )
	{
		SLLog.e( TAG, "call doSendNextCommand,当前的播放模式是：" + device.getCurrentMeidaPlayMode( ) );
		switch ( device.getCurrentMeidaPlayMode( ) )
		{
			case REPEAT_ONE:
			{
				doPlayRepeatOne( device, true, isFromeCommand );
				break;
			}

			case REPEAT_ALL:
			{
				doPlayRepeateAll( device, true );
				break;
			}

			case SEQUENTIAL:
			{
				doPlaySequential( device, true );
				break;
			}

			case SHUFFLE_ALL:
			{
				doPlayShuffleAll( device );
				break;
			}
		}
	}

	/**
	 * Without the command flag the stored current item is replayed and isNext is ignored; with it
	 * the item is matched by resource URI and the index steps with wrap-around. For three items
	 * with the current one at index 2, next gives 3, which wraps to 0; previous from 0 gives 2.
	 */
	private void doPlayRepeatOne( SLSmartDevice device, boolean isNext, boolean isFromeCommand )
	{
		ArrayList<SLDmsBrowsedItem> browseList = device.getCurrentMediaPlayList( );
		if ( !browseList.isEmpty( ) )
		{
			int index = 0;
			SLDmsBrowsedItem tempItem = null;
			if ( isFromeCommand )
			{
				SLDmsBrowsedItem mCurrentPlayItem = device.getCurrentMediaPlayItem( );
				// If no item matches the current URI, index stays 0, so next plays index 1 and
				// previous plays the last item.
				for ( int i = 0; i < browseList.size( ); i++ )
				{
					SLDmsBrowsedItem myItem = browseList.get( i );
					if ( TextUtils.equals( myItem.getResUri( ), mCurrentPlayItem.getResUri( ) ) )
					{
						index = i;
						break;
					}
				}

				if ( isNext )
				{
					index = index + 1;
					// 已经播放到了最后一首
					if ( index >= browseList.size( ) )
					{
						index = 0;
					}
				} else
				// 播放上一首
				{
					index = index - 1;
					if ( index < 0 )
					{
						index = browseList.size( ) - 1;
					}

				}
				tempItem = browseList.get( index );
			} else
			{
				tempItem = device.getCurrentMediaPlayItem( );
			}
			if ( tempItem != null )
			{
				doSendPlayCommand( device, tempItem );
			}
		}
	}

	/**
	 * Wraps in both directions: with four items, next from index 3 plays 0 and previous from 0
	 * plays 3. An unmatched current item counts as index 0.
	 */
	private void doPlayRepeateAll( SLSmartDevice device, boolean isNext )
	{
		ArrayList<SLDmsBrowsedItem> browseList = device.getCurrentMediaPlayList( );
		if ( !browseList.isEmpty( ) )
		{
			int index = 0;
			SLDmsBrowsedItem mCurrentPlayItem = device.getCurrentMediaPlayItem( );
			for ( int i = 0; i < browseList.size( ); i++ )
			{
				SLDmsBrowsedItem myItem = browseList.get( i );
				if ( TextUtils.equals( myItem.getResUri( ), mCurrentPlayItem.getResUri( ) ) )
				{
					index = i;
					break;
				}
			}
			if ( isNext )
			{
				index = index + 1;
				// 已经播放到了最后一首
				if ( index >= browseList.size( ) )
				{
					index = 0;
				}
			} else
			// 播放上一首
			{
				index = index - 1;
				if ( index < 0 )
				{
					index = browseList.size( ) - 1;
				}

			}
			SLDmsBrowsedItem tempItem = browseList.get( index );
			doSendPlayCommand( device, tempItem );
		}
	}

	/**
	 * Stops at either end: next from the last item or previous from the first returns without
	 * sending anything, so playback ends there.
	 */
	private void doPlaySequential( SLSmartDevice device, boolean isNext )
	{
		ArrayList<SLDmsBrowsedItem> browseList = device.getCurrentMediaPlayList( );
		if ( !browseList.isEmpty( ) )
		{
			int index = 0;
			SLDmsBrowsedItem mCurrentPlayItem = device.getCurrentMediaPlayItem( );
			for ( int i = 0; i < browseList.size( ); i++ )
			{
				SLDmsBrowsedItem myItem = browseList.get( i );
				if ( TextUtils.equals( myItem.getResUri( ), mCurrentPlayItem.getResUri( ) ) )
				{
					index = i;
					break;
				}
			}
			if ( isNext )
			{
				index = index + 1;
				// 已经播放到了最后一首
				if ( index >= browseList.size( ) )
				{
					return;
				}
			} else
			// 播放上一首
			{
				index = index - 1;
				if ( index < 0 )
				{
					return;
				}

			}
			SLDmsBrowsedItem tempItem = browseList.get( index );
			doSendPlayCommand( device, tempItem );
		}
	}

	/**
	 * Used for both next and previous. Picks a random index in [0, size) and moves one on if it
	 * equals the current index, wrapping to 0; for example size 4, current 3, draw 3 gives 4,
	 * which wraps to 0. With a single item it replays that item.
	 */
	private void doPlayShuffleAll( SLSmartDevice device )
	{
		ArrayList<SLDmsBrowsedItem> browseList = device.getCurrentMediaPlayList( );
		if ( !browseList.isEmpty( ) )
		{
			int index = 0;
			SLDmsBrowsedItem mCurrentPlayItem = device.getCurrentMediaPlayItem( );
			for ( int i = 0; i < browseList.size( ); i++ )
			{
				SLDmsBrowsedItem myItem = browseList.get( i );
				if ( TextUtils.equals( myItem.getResUri( ), mCurrentPlayItem.getResUri( ) ) )
				{
					index = i;
					break;
				}
			}
			Random r = new Random( );

			int rand = r.nextInt( browseList.size( ) );
			// 与当前条目相同时取下一个
			if ( rand == index )
			{
				rand = rand + 1;
			}

			if ( rand >= browseList.size( ) )
			{
				rand = 0;
			}
			SLDmsBrowsedItem tempItem = browseList.get( rand );
			doSendPlayCommand( device, tempItem );
		}
	}

	/**
	 * REPEAT_ONE is passed the command flag, so previous steps back one item rather than
	 * replaying.
	 */
	private void doSendPreviousCommand( SLSmartDevice device )
	{
		switch ( device.getCurrentMeidaPlayMode( ) )
		{
			case REPEAT_ONE:
			{
				doPlayRepeatOne( device, false, true );
				break;
			}

			case REPEAT_ALL:
			{
				doPlayRepeateAll( device, false );
				break;
			}

			case SEQUENTIAL:
			{
				doPlaySequential( device, false );
				break;
			}

			case SHUFFLE_ALL:
			{
				doPlayShuffleAll( device );
				break;
			}
		}

	}

	/**
	 * Converts seconds to milliseconds for the time formatter and prefixes "0:" for the
	 * relative-time target; the int product overflows above 2,147,483 seconds.
	 */
	private void doSendSeekCommand( SLSmartDevice device, int postion )
	{

		Log.d( TAG, "SLUpnp.Seek(" + device.getUuid( ) + ", " + SLUpnp.SEEK_MODE_REL_TIME + ", 0:" + StringUtils.stringForTime( postion * 1000 ) );
		SLUpnp.Seek( device.getUuid( ), SLUpnp.SEEK_MODE_REL_TIME, "0:" + StringUtils.stringForTime( postion * 1000 ) );
	}

	/**
	 * Requests the next mode in the cycle REPEAT_ONE, REPEAT_ALL, normal, shuffle, back to
	 * REPEAT_ONE; the device's stored mode is not changed here and is set only in
	 * onPlayModeUpdate.
	 */
	private void doSendChangeModeCommand( SLSmartDevice device )
	{

		switch ( device.getCurrentMeidaPlayMode( ) )
		{
			case REPEAT_ONE:
			{
				SLUpnp.SetPlayMode( device.getUuid( ), SLUpnp.PLAY_MODE_REPEAT_ALL );
				break;
			}
			case REPEAT_ALL:
			{
				SLUpnp.SetPlayMode( device.getUuid( ), SLUpnp.PLAY_MODE_NORMAL );
				break;
			}
			case SEQUENTIAL:
			{
				SLUpnp.SetPlayMode( device.getUuid( ), SLUpnp.PLAY_MODE_SHUFFLE );
				break;
			}
			case SHUFFLE_ALL:
			{
				SLUpnp.SetPlayMode( device.getUuid( ), SLUpnp.PLAY_MODE_REPEAT_ONE );
				break;
			}
		}

	}

	/**
	 * The receiver registered here only logs, so these actions change no state.
	 */
	private void registerSmartDeviceReceiver( )
	{
		IntentFilter intentFilter = new IntentFilter( );
		intentFilter.addAction( "com.galnetia.slpulse2.smartdevice.SMARTDEVICE_ADDED" );
		intentFilter.addAction( "com.galnetia.slpulse2.smartdevice.SMARTDEVICE_REMOVED" );
		intentFilter.addAction( "com.microchip.ja.android.zone.ZONE_ADDED" );
		intentFilter.addAction( "com.microchip.ja.android.zone.ZONE_REMOVED" );
		intentFilter.addAction( "com.microchip.ja.android.speaker.REMOVED_ALL_DEVICE" );
		LocalBroadcastManager.getInstance( SLPulseFlexApp.getInstance( ) ).registerReceiver( mBroadcastReceiver, intentFilter );
	}

	/**
	 * Ignores which server and object the reply is for: any reply replaces the shared browse list,
	 * hides the spinner, leaves the server-list page and is sent to every browse screen.
	 */
	@Override
	public void onMediaListUpdate( final String dmsUuid, final String browsedObjectId, final ArrayList<SLDmsBrowsedItem> mediaList )
	{
		showBrowseLoadingOnForegroundUi( false );

		isCurrentBrowseDmsListPage = false;
		mCurrentBrowseList.clear( );
		mCurrentBrowseList.addAll( mediaList );

		for ( final Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
		{
			if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaBrowseUi )
			{
				UIUtils.runInMainThread( new Runnable( )
				{

					@Override
					public void run( )
					{
						( ( MediaBrowseUi ) ui.getValue( ).get( ) ).onLoadBrowseList( mediaList );
					}
				} );
			}
		}
	}

	/**
	 * Ignored while the device's last raw state is STOPPED. Otherwise it caches the info on the
	 * device, clears the play-list mark when the name no longer contains the picked item's name,
	 * and queries again when both name and artist are empty.
	 */
	@Override
	public void onMediaInfoUpdate( String deviceId, String mediaName, String artist, String albumName, String albumArtUrl )
	{
		showBrowseLoadingOnForegroundUi( false );
		SLSmartDevice tempDevice = getSmartDevice( deviceId );
		if ( lastPlayStatus != null && lastPlayStatus.containsKey( deviceId ) )
		{
			final String tempStatus = lastPlayStatus.get( deviceId );
			if ( !TextUtils.isEmpty( tempStatus ) )
			{
				if ( TextUtils.equals( tempStatus, SLUpnp.PLAY_STATE_STOPPED ) )
				{
					return;
				}
			}
		}

		if ( tempDevice != null )
			tempDevice.setCurrentMediaInfo( mediaName, artist, albumArtUrl, -1 );

		if ( !TextUtils.isEmpty( deviceId ) && mCurrentPlayItem.containsKey( deviceId ) )
		{
			SLDmsBrowsedItem tempItem = mCurrentPlayItem.get( deviceId );
			if ( tempItem != null )
			{
				SLLog.e( TAG, "onMediaInfoUpdate mediaName = " + mediaName + ",tempItem name is =" + tempItem.getName( ) );
				if ( !TextUtils.isEmpty( mediaName ) && !mediaName.contains( tempItem.getName( ) ) )
				{
					mCurrentPlayListStatus.remove( deviceId );
					mCurrentPlayListStatus.put( deviceId, false );

				}
			}
		}

		if ( TextUtils.isEmpty( mediaName ) && TextUtils.isEmpty( artist ) )
		{
			doGetMediaInfo( deviceId );
		}
	}

	/**
	 * Skipped while the last raw state is STOPPED. Otherwise it fills in missing media info,
	 * reschedules the one-second poll while PLAYING, and treats a position at or past a positive
	 * total as the end of the track.
	 */
	@Override
	public void onPostionUpdate( String deviceId, int currentPosition, int totalPosition )
	{

		SLSmartDevice tempDevice = getSmartDevice( deviceId );
		if ( lastPlayStatus != null && lastPlayStatus.containsKey( deviceId ) )
		{
			final String tempStatus = lastPlayStatus.get( deviceId );
			if ( !TextUtils.isEmpty( tempStatus ) )
			{
				if ( TextUtils.equals( tempStatus, SLUpnp.PLAY_STATE_STOPPED ) )
				{
					SLLog.e( TAG, deviceId + "===停止更新界面进度" );
					return;
				}
			}
		}
		if ( tempDevice != null )
		{
			if ( tempDevice.getCurrentMediaInfo( ) != null )
			{
				if ( TextUtils.isEmpty( tempDevice.getCurrentMediaInfo( ).mediaName ) || TextUtils.isEmpty( tempDevice.getCurrentMediaInfo( ).artist ) )
				{
					doGetMediaInfo( deviceId );
				}
			}

			if ( tempDevice.getCurrentMediaInfo( ) != null && tempDevice.getCurrentTrack( ) != null )
				SLLog.e( TAG, "currentPosition = " + currentPosition + ",total Duration = " + tempDevice.getCurrentMediaInfo( ).parsedDuration + ",tcp Duration = " + tempDevice.getCurrentTrack( ).getTotalDuration( ) + ",tcp progressTime = "
						+ tempDevice.getCurrentTrack( ).getCurrentTime( ) );

			if ( tempDevice.getCurrentMediaInfo( ) != null && currentPosition < tempDevice.getCurrentMediaInfo( ).parsedDuration
					&& tempDevice.getCurrentTrack( ) != null
					&& tempDevice.getCurrentTrack( ).getCurrentTime( ) >= tempDevice.getCurrentTrack( ).getTotalDuration( ) )
			{
			}

			// Removing before reposting keeps a single queued poll per device even when replies
			// arrive faster than once a second.
			if ( tempDevice.getCurrentMediaPlayState( ) == SLSmartDevice.MediaPlayState.PLAYING )
			{
				Runnable mRunnable;
				if ( mGetPositionInfos.containsKey( tempDevice.getUuid( ) ) )
				{
					mRunnable = mGetPositionInfos.get( tempDevice.getUuid( ) );
					UIUtils.getMainThreadHandler( ).removeCallbacks( mRunnable );
				} else
				{
					mRunnable = new GetPositionRUnnable( tempDevice );
					mGetPositionInfos.put( tempDevice.getUuid( ), mRunnable );
				}
				UIUtils.postDelayed( mRunnable, 1000 );
			}

			SLLog.e( TAG, "当前进度：" + currentPosition + ";总进度：" + totalPosition );

			// The -1/-1 call made on STOP fails the total > 0 test, so a stop never counts as
			// completion.
			if ( totalPosition > 0 && currentPosition >= totalPosition )
			{
				doCurrentPlayComplete( tempDevice );
			}
		}
		// Also reached when the device is known but the early STOPPED return was not taken; it
		// restarts TCP tunneling whenever it is not running.
		if ( tempDevice != null && !tempDevice.isSmartDeviceTcpRunning( ) )
			tempDevice.startTcpTunneling( );

	}

	/**
	 * Runs once per track: a true flag returns at once; the flag is set true before advancing and
	 * is reset only when onSetAVTransportURI succeeds. Advancing needs a play-list mark for the
	 * device, true or false.
	 */
	public void doCurrentPlayComplete( SLSmartDevice tempDevice )
	{
		if ( tempDevice != null )
		{
			if ( misPlayComplete.containsKey( tempDevice.getUuid( ) ) )
			{
				if ( misPlayComplete.get( tempDevice.getUuid( ) ) )
					return;
				misPlayComplete.remove( tempDevice.getUuid( ) );
			}

			misPlayComplete.put( tempDevice.getUuid( ), true );
			SLLog.e( TAG, "当前条目播放完毕，是否跳到下一首,device id is =" + tempDevice.getUuid( ) );
			if ( tempDevice != null && mCurrentPlayListStatus.containsKey( tempDevice.getUuid( ) ) )
			{
				SLLog.e( TAG, "当前条目播放完毕，播放下一首,device id is =" + tempDevice.getUuid( ) );
				SLLog.e( TAG, "device id" + tempDevice.getUuid( ) );
				doSendNextCommand( tempDevice );
			}
		}
	}

	/**
	 * Last raw state string per uuid; STOPPED mutes info and position updates, and onDeviceAdded
	 * removes the entry when a device reappears.
	 */
	private Map<String, String>	lastPlayStatus	= new ConcurrentHashMap<String, String>( );

	public Map<String, String> getLastPlayStatus( )
	{
		return lastPlayStatus;
	}

	private Map<String, String>	lastStatus	= new ConcurrentHashMap<String, String>( );
	AlertDialog mAlertDialog;

	/**
	 * Records the raw state first so the calls below see it, maps it to the device enum (unknown
	 * strings map to STOP), caches it on the device, queries details when PLAYING, and forwards
	 * the raw string to every play screen.
	 */
	@Override
	public void onPlayStateUpdate( final String deviceId, final String playState )
	{
		SLLog.e( TAG, "deviceid =" + deviceId + "state is =" + playState );
		if ( lastPlayStatus.containsKey( deviceId ) )
		{
			lastPlayStatus.remove( deviceId );
		}
		lastPlayStatus.put( deviceId, playState );

		final SLSmartDevice tempDevice = getSmartDevice( deviceId );
		boolean isPlaying = false;
		SLSmartDevice.MediaPlayState tempState = SLSmartDevice.MediaPlayState.STOP;
		if ( TextUtils.equals( playState, SLUpnp.PLAY_STATE_PLAYING ) )
		{
			isPlaying = true;
			tempState = SLSmartDevice.MediaPlayState.PLAYING;
		} else if ( TextUtils.equals( playState, SLUpnp.PLAY_STATE_PAUSED_PLAYBACK ) )
		{
			tempState = SLSmartDevice.MediaPlayState.PAULSE;
			isPlaying = false;
		} else if ( TextUtils.equals( playState, SLUpnp.PLAY_STATE_STOPPED ) )
		{
			tempState = SLSmartDevice.MediaPlayState.STOP;
			isPlaying = false;
		} else if ( TextUtils.equals( playState, SLUpnp.PLAY_STATE_NO_MEDIA_PRESENT ) )
		{
			tempState = SLSmartDevice.MediaPlayState.NO_MEDIA_PRESENT;
			isPlaying = false;
		} else if ( TextUtils.equals( playState, SLUpnp.PLAY_STATE_TRANSITIONING ) )
		{
			tempState = SLSmartDevice.MediaPlayState.TRANSITIONING;
			isPlaying = false;
		}

		if ( tempDevice != null )
		{
			tempDevice.setCurrentMediaPlayState( tempState );
			if ( isPlaying )
			{
				doGetPlayingInfos( tempDevice );
			}
		}
		if ( getUis( ).isEmpty( ) )
		{
			SLLog.e( TAG, "getUis().isEmpty()" );
		}

		// A real STOPPED state makes both reset calls return early because of the state just
		// recorded; an unrecognized string also maps to STOP, and then the info is cleared and
		// queried again.
		if ( tempState == SLSmartDevice.MediaPlayState.STOP )
		{
			if ( tempDevice != null )
			{
				SLLog.e( TAG, "初始化播放状态" );
				onMediaInfoUpdate( tempDevice.getUuid( ), null, null, null, null );
				onPostionUpdate( tempDevice.getUuid( ), -1, -1 );
			}
			if ( !lastStatus.isEmpty( ) && lastStatus.containsKey( deviceId ) )
			{
				if ( "ERROR_OCCURRED".equals( lastStatus.get( deviceId ) ) )
				{
				}
			}
		}
		for ( final Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
		{
			if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaPlayUi )
			{
				UIUtils.runInMainThread( new Runnable( )
				{
					@Override
					public void run( )
					{
						( ( MediaPlayUi ) ui.getValue( ).get( ) ).updatePlayState( deviceId, playState );
					}
				} );
			}

		}
	}

	/**
	 * Unknown mode strings fall back to SEQUENTIAL, and both random and shuffle map to
	 * SHUFFLE_ALL; play screens get the raw string even when no device matches the uuid.
	 */
	@Override
	public void onPlayModeUpdate( final String deviceId, final String playMode )
	{
		SLSmartDevice device = getSmartDevice( deviceId );
		if ( device != null )
		{
			SLSmartDevice.MediaPlayMode playModeTemp = SLSmartDevice.MediaPlayMode.SEQUENTIAL;
			if ( TextUtils.equals( playMode, SLUpnp.PLAY_MODE_NORMAL ) )
			{
				playModeTemp = SLSmartDevice.MediaPlayMode.SEQUENTIAL;
			} else if ( TextUtils.equals( playMode, SLUpnp.PLAY_MODE_RANDOM ) )
			{
				playModeTemp = SLSmartDevice.MediaPlayMode.SHUFFLE_ALL;
			} else if ( TextUtils.equals( playMode, SLUpnp.PLAY_MODE_REPEAT_ALL ) )
			{
				playModeTemp = SLSmartDevice.MediaPlayMode.REPEAT_ALL;
			} else if ( TextUtils.equals( playMode, SLUpnp.PLAY_MODE_REPEAT_ONE ) )
			{
				playModeTemp = SLSmartDevice.MediaPlayMode.REPEAT_ONE;
			} else if ( TextUtils.equals( playMode, SLUpnp.PLAY_MODE_SHUFFLE ) )
			{
				playModeTemp = SLSmartDevice.MediaPlayMode.SHUFFLE_ALL;
			}
			device.setCurrentMeidaPlayMode( playModeTemp );
		}

		for ( final Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
		{
			if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaPlayUi )
			{
				UIUtils.runInMainThread( new Runnable( )
				{
					@Override
					public void run( )
					{
						( ( MediaPlayUi ) ui.getValue( ).get( ) ).updatePlayMode( deviceId, playMode );
					}
				} );
			}
		}
	}

	@Override
	public void onPlayStatusUpdate( final String deviceId, final String status )
	{
	}

	/**
	 * Looks up a standalone device first and then a zone's master device; only devices from the
	 * first lookup get this controller as their music-switch listener, and only if they have none.
	 */
	private SLSmartDevice getSmartDevice( String uuid )
	{
		SLSmartDevice result = SLSmartDeviceController.getInstance( ).getSmartDevice( uuid );
		if ( result == null )
		{
			result = SLZoneController.getInstance( ).getZoneMasterSmartDevice( uuid );
		} else
		{
			if ( result.getOnMusicSwitchListener( ) == null )
			{
				result.setMusicSwitchListener( getInstance( ) );
			}
		}
		return result;
	}

	/**
	 * Second step of the play chain: unless the device is flagged stop-only, the current item's
	 * URI and metadata are set, with empty strings for missing values. The ret code is only
	 * logged.
	 */
	@Override
	public void OnStopResult( final String deviceID, int ret )
	{
		SLDmsBrowsedItem tempItem = null;
		SLSmartDevice tempDevice = getSmartDevice( deviceID );
		if ( tempDevice != null )
		{
			tempItem = tempDevice.getCurrentMediaPlayItem( );
			// Because of short-circuit evaluation the stop-only flag is consumed only when the
			// device has a current item; otherwise it stays for the next stop result.
			if ( tempItem != null && mStopOnlyDevices.remove( deviceID ) == null )
			{
				SLUpnp.SetAVTransportURI( TextUtils.isEmpty( deviceID ) ? "" : deviceID, TextUtils.isEmpty( tempItem.getResUri( ) ) ? ""
						: tempItem.getResUri( ), TextUtils.isEmpty( tempItem.getMetaData( ) ) ? "" : tempItem.getMetaData( ) );
				return;
			}
		}
		SLLog.e( TAG, "OnStopResult tempDevice =" + tempItem + " device = " + getSmartDevice( deviceID ) );
		SLLog.e( TAG, "OnStopResult failed result = " + ret + " deviceID = " + deviceID );
	}

	/**
	 * Refreshes only while the server list is on screen, so browsing inside a server is not
	 * interrupted.
	 */
	@Override
	public void onMediaServerAdded( MediaDevice device )
	{
		if ( mCurrentBrowseSmartDevice != null && isCurrentBrowseDmsListPage )
		{
			updateNetworkDmsList( );
		}
	}

	/**
	 * Only the removal of the server currently being browsed matters; the screen is then replaced
	 * by the server list.
	 */
	@Override
	public void onMediaServerRemoved( MediaDevice device )
	{
		if ( mCurrentBrowseSmartDevice != null && TextUtils.equals( mCurrentBrowseSmartDevice.getCurrentDmsId( ), device.getUuid( ) ) )
		{
			updateNetworkDmsList( );
		}
	}

	/**
	 * Only type 1 is handled, and only while the browsed device is on the Deezer source.
	 */
	@Override
	public void notifyDataSetChanged( int type )
	{
		if ( mCurrentBrowseSmartDevice != null && mCurrentBrowseSmartDevice.isBrowseDeezerSource( ) )
		{
			switch ( type )
			{
				case 1:
					updateDeezerBrowseInfo( );
					break;
			}
		}
	}

	/**
	 * Converts the device's cached items into browse items, turning each id into a string that
	 * doSendDeezerBrowseCommand later parses back, hides the spinner and sends the list to every
	 * browse screen on the main thread.
	 */
	private void updateDeezerBrowseInfo( )
	{
		SLLog.i( TAG, "in updateDeezerBrowseInfo()" );
		showBrowseLoadingOnForegroundUi( false );
		if ( mCurrentBrowseSmartDevice != null )
		{
			final ArrayList<SLDmsBrowsedItem> dmsBrowsedItemList = new ArrayList<SLDmsBrowsedItem>( );
			ArrayList<SLBrowsedItem> browsedItemList = mCurrentBrowseSmartDevice.getBrowsedItemList( );
			for ( SLBrowsedItem item : browsedItemList )
			{
				SLDmsBrowsedItem dmsBrowseItem = new SLDmsBrowsedItem( );
				dmsBrowseItem.setName( item.getName( ) );
				dmsBrowseItem.setId( item.getId( ) + "" );
				dmsBrowseItem.setType( item.getType( ) );
				dmsBrowsedItemList.add( dmsBrowseItem );
			}

			UIUtils.runInMainThread( new Runnable( )
			{
				@Override
				public void run( )
				{
					for ( Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
					{
						if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaBrowseUi )
						{
							( ( MediaBrowseUi ) ui.getValue( ).get( ) ).onLoadBrowseList( dmsBrowsedItemList );
						}
					}
				}
			} );
		}
	}

	/**
	 * When a device with a remembered state reappears, the entry is removed, which lifts the
	 * STOPPED mute; a PLAYING state triggers a full query, and play screens are given the
	 * remembered state.
	 */
	@Override
	public void onDeviceAdded( final MediaDevice device )
	{
		if ( !lastPlayStatus.isEmpty( ) && lastPlayStatus.containsKey( device.getUuid( ) ) )
		{
			final String tempStatus = lastPlayStatus.remove( device.getUuid( ) );
			SLLog.e( TAG, "当前播放状态为：" + tempStatus );
			if ( TextUtils.equals( tempStatus, SLUpnp.PLAY_STATE_PLAYING ) )
			{// 当前在播放,获取mediainfo、Transport、progress
				doGetPlayingInfos( device.getUuid( ) );
			}

			for ( final Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
			{

				if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaPlayUi )
				{
					UIUtils.runInMainThread( new Runnable( )
					{
						@Override
						public void run( )
						{
							( ( MediaPlayUi ) ui.getValue( ).get( ) ).updatePlayState( device.getUuid( ), tempStatus );
						}
					} );
				}
			}
		}
	}

	@Override
	public void onZoneAdded( String deviceName, String deviceId, String ipAddress, String zoneInfo )
	{
	}

	@Override
	public void onDeviceRemoved( MediaDevice device )
	{
	}

	@Override
	public void onRendererZoneStatus( String macAddress, String localIp, int index )
	{
	}

	@Override
	public void onRendererVolume( String macAddress, int volume )
	{
	}

	@Override
	public void refreshIsRequired( int type )
	{
	}

	/**
	 * The failing device id is not used: every smart device from SLSmartDeviceController is
	 * switched to the local source, which resets its browse stack and browses the local server.
	 */
	@Override
	public void OnBrowseResponseError( String deviceId )
	{
		ArrayList<SLSmartDevice> tempdevices = SLSmartDeviceController.getInstance( ).getSmartDevices( );
		for ( SLSmartDevice device : tempdevices )
		{
			doSwitchMusicSource( device, MediaSource.LOCAL_MUSIC_SOURCE );
		}
	}

	/**
	 * Last step of the play chain: success resets the play-complete flag, sends Play and queries
	 * state, info and position; failure hides the spinner, shows the error on play screens and
	 * then stops or advances.
	 */
	@Override
	public void onSetAVTransportURI( String deviceId, int result, int errorCode, String errorDescription )
	{
		SLLog.e( TAG, "onSetAVTransportURI：" + result );
		if ( result == 0 )
		{
			if ( misPlayComplete.containsKey( deviceId ) )
			{
				misPlayComplete.remove( deviceId );
			}

			misPlayComplete.put( deviceId, false );
			SLUpnp.Play( deviceId, SLUpnp.PLAY_SPEED_NORMAL );
			doGetMediaPlayState( deviceId );
			doGetMediaInfo( deviceId );
			doGetMediaPlayPosition( deviceId );
		} else
		{
			showBrowseLoadingOnForegroundUi( false );
			final String devId = deviceId;
			final String errorMSG = errorDescription + " (code:" + errorCode + ")";
			for ( final Map.Entry<String, SoftReference<MediaUi>> ui : getUis( ).entrySet( ) )
			{
				if ( ui.getValue( ) != null && ui.getValue( ).get( ) != null && ui.getValue( ).get( ) instanceof MediaPlayUi )
				{
					UIUtils.runInMainThread( new Runnable( )
					{
						@Override
						public void run( )
						{
							( ( MediaPlayUi ) ui.getValue( ).get( ) ).showErrorToast( devId, errorMSG );
						}
					} );
				}
			}
			final SLSmartDevice tempDevice = getSmartDevice( deviceId );
			if ( tempDevice != null )
			{
				switch ( tempDevice.getCurrentMeidaPlayMode( ) )
				{
					// REPEAT_ONE would pick the same failing item again, so only a Stop is sent,
					// flagged so that OnStopResult does not set the URI again.
					case REPEAT_ONE:
					{
						mStopOnlyDevices.put( tempDevice.getUuid( ), true );
						SLUpnp.Stop( tempDevice.getUuid( ) );
						break;
					}
					// The other modes advance with automatic-advance rules; SEQUENTIAL on the last
					// item sends nothing.
					case REPEAT_ALL:
					case SEQUENTIAL:
					case SHUFFLE_ALL:
					{
						doSendNextCommand( tempDevice );
					}
				}
			}
		}
	}

}
