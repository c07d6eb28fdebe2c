/*
 * Keeps one TCP connection to a speaker's IP and port, reads a stream of XML <view> and <update>
 * blocks from it, parses each block into an SLSmartDeviceStatus and passes it to the
 * IntrTCPresListener. start() runs TCPGetThread, which checks that the device is reachable,
 * connects, and then loops in getDataFromDevice until stop() sets isExit. postCommands writes int
 * command ids over the same socket from a separate short-lived thread. mSocket and
 * mSpeakerInputStreamReader are shared by these threads: getSocket replaces them together and
 * byebyeTcpConnection closes them together. An unreachable device causes a TCP_BREAKED local
 * broadcast and resets the speaker's play state.
 */
package com.galnetia.pulseflex.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLSmartDeviceStatus;
import com.galnetia.pulseflex.task.SLSmartDeviceInfoSAXParser;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SLTcpTunnelManager {
	
	public static final String TAG = SLTcpTunnelManager.class.getSimpleName();

	/**
	 * A UTF-8 reader over the current socket's input. It is replaced only when getSocket connects
	 * successfully.
	 */
	private InputStreamReader mSpeakerInputStreamReader;
	private Socket mSocket;
	private String mIpAdress;
	private int mPort;
	private Thread mThread;
	private Object mLockForSocket = new Object();

	/**
	 * Read by the reader loop on each pass. It starts false, start() clears it and stop() sets it.
	 */
	private boolean isExit;

	private static final int TIME_OUT = 10000;
	private static final int NUMBER_OF_RETRY = 3;
	public static final long REFRESH_TIME = 590000L;

	private final String startViewTag = "<view";
	private final String endViewTag = "</view>";
	private final String startUpdateTag = "<update";
	private final String endUpdateTag = "</update>";

	/**
	 * Holds received text that does not yet contain a complete block, so a block split across
	 * several reads is joined before parsing.
	 */
	private String mXmlData = "";
	private IntrTCPresListener mRespList;

	private SLSmartDevice mJbaSpeaker;
	private TCPGetThread mTcpThread;

	public SLTcpTunnelManager(String ipAdress, int port,
			IntrTCPresListener respList, SLSmartDevice jbaAudioSpeaker) {
		mJbaSpeaker = jbaAudioSpeaker;
		mRespList = respList;
		mIpAdress = ipAdress;
		mPort = port;
	}

	/**
	 * Returns null when the IP is empty or the connection fails. Exceptions are logged and not
	 * rethrown. On success it also replaces mSpeakerInputStreamReader; on failure the reader field
	 * keeps its previous value, which may be null.
	 */
	private Socket getSocket() {
		SLLog.d(TAG, "getSocket:" + mJbaSpeaker.getMacAddress());
		Socket socket = null;
		try {
			if (!TextUtils.isEmpty(mIpAdress)) {
				socket = new Socket(mIpAdress, mPort);
				mSpeakerInputStreamReader = new InputStreamReader(
						socket.getInputStream(), Charset.forName("UTF-8"));
			}
		} catch (UnknownHostException e) {
			SLLog.d(TAG, "UnknownHostException:" + e);
			e.printStackTrace();
		} catch (IOException e) {
			SLLog.d(TAG, "IOException:" + e);
			e.printStackTrace();
		} catch (Exception e) {
			SLLog.d(TAG, "IOException:" + e);
		}

		return socket;
	}

	/**
	 * A reader thread is started only when mThread is null, which is the case at first and after
	 * stop. If the previous thread is still alive, the caller blocks until it ends. A thread that
	 * has finished but was never cleared by stop leads to no action.
	 */
	public void start() {

		if (mThread == null) {
			mTcpThread = new TCPGetThread();
			mThread = new Thread(mTcpThread);
			isExit = false;
			mThread.start();
			SLLog.d(TAG, "Thread Obj created:"+mJbaSpeaker.getMacAddress());
		} else if (mThread.isAlive()) {
			try {
				mThread.join();
				isExit = false;
				SLLog.d(TAG, "Thread alive so its joined:"+mJbaSpeaker.getMacAddress());
			} catch (InterruptedException e) {
				SLLog.d(TAG, "InterruptedException:" + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closing the socket first ends a read that is blocked in the reader thread. The thread
	 * references are cleared so that the next start() creates a new thread.
	 */
	public void stop(String from) {
		byebyeTcpConnection();
		mTcpThread = null;
		mThread = null;
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		isExit = true;
		// Device type 102 only changes the label in the log line.
		if (mJbaSpeaker.getDeviceType() == 102) {
			SLLog.d(TAG, "Master Speaker :stop():"+mJbaSpeaker.getIpAddress()+",isExit:"+isExit+",macAddress:"+mJbaSpeaker.getMacAddress()+",From:"+from);
		} else {
			SLLog.d(TAG, "Free Speaker :stop():"+mJbaSpeaker.getIpAddress()+",isExit:"+isExit+",macAddress:"+mJbaSpeaker.getMacAddress()+",From:"+from);
		}
	}

	

	/**
	 * Returns true even before the first start(), because isExit begins as false.
	 */
	public boolean isRunning() {
		return !isExit;
	}
	
	public interface IntrTCPresListener {
		int IOEXCEPTION = 1;
		int PARSER_EXCEPTION = 2;
		int UNKNOWN_HOST = 3;
		int ERROR = 4;

		void OnErrorReceived(int error, String description);

		void OnResponseReceived(SLSmartDeviceStatus jbaSpeakerStatus);
	}

	/**
	 * Only the creation of the thread is synchronized here. The reachability check, which can take
	 * up to 15 s, and the sends run on the new thread. Commands are dropped without notice when no
	 * connection can be made. Otherwise each id is written in order as a 4-byte big-endian int,
	 * and tunneling is started if the device reports that it is not running.
	 */
	public synchronized void postCommands(String speakerIP,
			final int port, final int[] commandId) {

		new Thread(new Runnable() {
			public void run() {

				try{
				
				if (!isDeviceReachable()) {
					handleDeviceNotReachableScenario();
				}

				else if (!isTcpConnectionAlive()) {
					return;
				} else {

					for (int i = 0; i < commandId.length; i++) {

						sendCommand(commandId[i]);
						SLLog.d("mtest","Inside Command thread:"+commandId[i]);
					}
					
					boolean localisTcpRunning = mJbaSpeaker.isSmartDeviceTcpRunning();
					if (!localisTcpRunning) {
						mJbaSpeaker.startTcpTunneling();
					}
				}

			} catch (Exception e) {
				SLLog.e(TAG, e.toString());
				e.printStackTrace();
			}

			}
		}).start();

	}

	/**
	 * Reconnects when the socket is missing or closed. isConnected reports whether the socket was
	 * ever connected, not whether the peer is still there.
	 */
	private synchronized boolean isTcpConnectionAlive() {
		if (null == mSocket || mSocket.isClosed()) {
			mSocket = getSocket();
		}
		if (mSocket == null)
			return false;
		else
			return mSocket.isConnected();
	}

	/*
	 *  do the cleanup if the playing source device is not reachable
	 */
	private void handleDeviceNotReachableScenario() {
		//Send broadcast to refresh the UI and set all the speaker info to default
		Intent intent = new Intent("com.galnetia.slpulse2.smartdevice.TCP_BREAKED");
		// The broadcast carries the MAC address so that receivers can tell which speaker lost its
		// connection. The play state is then cleared on the device object.
		intent.putExtra("mac_address", mJbaSpeaker.getMacAddress());
		LocalBroadcastManager.getInstance(SLPulseFlexApp.getInstance()).sendBroadcast(intent);
		mJbaSpeaker.setPlayStatus(0);
		mJbaSpeaker.setPlaying(false);
		mJbaSpeaker.setPause(false);
			
		mJbaSpeaker.stopTCPTunneling("handleDeviceNotReachableScenario");
		mJbaSpeaker.setDeviceReachabe(false);
	}

	private synchronized void sendCommand(int command) {
		DataOutputStream os = null;
		try {
			// A new DataOutputStream wraps the socket output on each call and is not closed, so
			// the socket stays open. Write failures, including a null socket, are only logged.
			os = new DataOutputStream(mSocket.getOutputStream());
			os.writeInt(command);
			os.flush();

		} catch (IOException e1) {
			SLLog.d(TAG,"ioExc:"+e1);
			e1.printStackTrace();
		}catch (Exception e) {
			SLLog.d(TAG,"Exception:"+e);
			}
		SLLog.d(TAG,"mtest executing:"+command);
	}

	public boolean isDeviceReachable() {
		boolean status = false;
		try {
			 // Waits up to 15000 ms. On a lookup or I/O error, status stays false and the device's
			 // reachable flag is not updated. The log line is written whatever the result.
			 status = InetAddress.getByName(mJbaSpeaker.getIpAddress()).isReachable(
					15*1000);
			mJbaSpeaker.setDeviceReachabe(status);

		} catch (UnknownHostException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		SLLog.d(TAG,"device is reachable:"+mJbaSpeaker.getMacAddress());
		return status;
	}

	@SuppressLint("NewApi")
	private void getDataFromDevice() throws Exception {
		SLLog.d(TAG,"getDataFromDevice:"+mJbaSpeaker.getMacAddress());
		
		while (!isExit) {
			synchronized (this) {
				// Reconnection happens under this object's monitor, the same lock held by
				// sendCommand, isTcpConnectionAlive and postCommands.
				if (null == mSocket || !mSocket.isBound() || mSocket.isClosed()) {
					mSocket = getSocket();
				}
			}
			char[] charBuf = new char[1024];
			// Blocks until up to 1024 chars arrive. If no connection could be made, the reader can
			// be null here. The resulting exception ends the loop, and TCPGetThread's catch then
			// calls stop.
			int lenOfRead = mSpeakerInputStreamReader.read(charBuf, 0, charBuf.length);
			
			// -1 means the peer closed the stream. Both the socket and the reader are closed and
			// reopened, and the next pass reads from the new reader.
			if (lenOfRead == -1) {
				synchronized (this) {
					byebyeTcpConnection();
					mSocket = getSocket();
				}
			} else {
				String readMessage = new String(charBuf, 0, lenOfRead);
				SLLog.i(TAG, ">>>>>>>>> " + readMessage);
				processXmlData(readMessage);
			}
		}

	}

	/**
	 * Blocks are extracted in the order they end, and text ahead of a start tag is
	 * discarded. For example, "<view a></view><upd" parses "<view a></view>" and keeps "<upd".
	 */
	private void processXmlData(String readMessage) {

		mXmlData = mXmlData + readMessage;
		while (true) {
			String readData = "";
			// Whichever end tag appears first in the buffer is handled first. For example, with
			// "<update a></update><view b></view>" the update block is parsed, the buffer becomes
			// "<view b></view>", and the next pass parses the view block.
			if (mXmlData.contains(endViewTag) && (!mXmlData.contains(endUpdateTag)
					|| mXmlData.indexOf(endViewTag) < mXmlData.indexOf(endUpdateTag))) {
				int index = mXmlData.indexOf(startViewTag);

				readData = readData
						+ mXmlData.substring(index, mXmlData.indexOf(endViewTag)
								+ endViewTag.length());

				parseXml(readData);
				mXmlData = mXmlData.substring(mXmlData.indexOf(endViewTag)
						+ endViewTag.length(), mXmlData.length());
			} else if (mXmlData.contains(endUpdateTag)) {
				int index = mXmlData.indexOf(startUpdateTag);

				readData = readData
						+ mXmlData.substring(index, mXmlData.indexOf(endUpdateTag)
								+ endUpdateTag.length());

				parseXml(readData);
				mXmlData = mXmlData.substring(mXmlData.indexOf(endUpdateTag)
						+ endUpdateTag.length(), mXmlData.length());

			} else {
				break;
			}

		}
	}

	private void parseXml(String readData) {
		if(!TextUtils.isEmpty(readData)){
			
			SLLog.e("hxx0301-mediaxml", "parseXml:"+mJbaSpeaker.getMacAddress());
			// The "scrid" check affects only logging.
			if (readData.contains("scrid")) {
				SLLog.e("hxx0308-mediaxml", "parseXml:"+mJbaSpeaker.getMacAddress());
				SLLog.e("hxx0308-mediaxml", "=========================== [getSpeakerStatus] ===========================");
				SLLog.v("hxx0308-mediaxml", "getSpeakerStatus: streamData= " + readData);
			}
			
			// A new parser is built for each block. The listener is called only when parsing
			// succeeds; a block that fails to parse is printed and dropped.
			SLSmartDeviceInfoSAXParser parser = new SLSmartDeviceInfoSAXParser();
			SLSmartDeviceStatus storedStatus;
			try {
				storedStatus = parser.getSpeakerStatus(readData);
				mRespList.OnResponseReceived(storedStatus);
			}
			catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void byebyeTcpConnection() {
		// Uses mLockForSocket, a different lock from the monitor on this object used by the other
		// socket methods. Each field is set to null only if its close succeeds.
		synchronized(mLockForSocket){
		if (null != mSocket) {
			try {
				mSocket.close();
				mSocket = null;
				SLLog.d(TAG, "byebyeTcpConnection - Socket closed");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (mSpeakerInputStreamReader != null) {
			try {
				mSpeakerInputStreamReader.close();
				mSpeakerInputStreamReader = null;
				SLLog.d(TAG,"finally - InputSTream:closed");
			} catch (IOException e) {
				SLLog.d(TAG,"finally - InputSTream:IOException:" + e);
				e.printStackTrace();
			}

		}
		}

	}

	/**
	 * Waits on this object's monitor for up to ms milliseconds and releases it meanwhile, so
	 * synchronized methods can run. It returns early if notified or interrupted.
	 */
	public  void useWait(int ms) {
		  try {
		synchronized (this) {
		this.wait(ms);
		}
		} catch (InterruptedException e) {
		e.printStackTrace();
		} catch (Exception e) {
		}
		 }

	private class TCPGetThread implements Runnable {

		/**
		 * Runs once for each start(): first the reachability check, then the connection, then the
		 * read loop. A failed connection and any exception from reading both end in stop, and an
		 * exception's text is passed as the stop source.
		 */
		public void run() {
			try {

				if (!isDeviceReachable()) {
					handleDeviceNotReachableScenario();
				}

				else if (!isTcpConnectionAlive()) {
					stop("TCPGetThread");
				} else {
					SLLog.i(TAG, "TCPGetThread - isTcpConnectionAlive() getDataFromDevice !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					getDataFromDevice();

				}

			} catch (Exception e) {
				stop("TCPGetThread:"+e);
			}

		}
	}

}
