/*
 * Sends protocol requests to a device over one TCP connection held by a single shared instance. A
 * BaseProtocol fills a request buffer, and sendProtocol takes the target IP from it, checks that
 * the device is reachable, and opens the socket with its reader and writer. It then writes and
 * reads back up to getSendCount() times until the protocol's parseResponse accepts the reply.
 * sendProtocolOnly follows the same path but writes once and reads nothing. Both are synchronized
 * on the instance because the socket, streams, IP and attempt count are shared fields, and both
 * close the socket once the connection has been opened.
 */
package com.galnetia.pulseflex.protocol;

import android.text.TextUtils;

import com.galnetia.pulseflex.constants.SLSmartDeviceConstants;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟设备建立Socket连接的类
 */
public class SLLedCtrlSocketManager
{
	private final static String TAG = SLLedCtrlSocketManager.class.getSimpleName();

	/** 给指定的IP发送协议时，如果成功了最少的校验值 */
	public static final int MIN_CHECK_SUM = 0x19;

	/** 建立连接 */
	private Socket mSocket;

	/** 发送数据 */
	private PrintWriter mPrintWriterClient;

	/** 接收数据 */
	private BufferedReader mBufferedReader;

	private String mIpAddress;

	public static int SEND_MAX_COUNT = 2;

	public static int RECEIVE_MAX_COUNT = 2;

	/** 最大缓冲区，Socket收发数据用, 设置为10K */
	public static final int MAX_BUFFER_SIZE = 10 * 1024;

	/**
	 * Attempts made in the current sendProtocol call. It is reset to 0 there and raised by send,
	 * so the retry loop stops once it reaches the protocol's getSendCount().
	 */
	private int mSendCount = 0;

	/** 目标设备端口号 */
	public static final int TARGET_HOST_PORT = 9860;

	/** 接收数据间隔 */
	public static final int RECEIVE_INTERVAL = 20;

	private SLLedCtrlSocketManager()
	{
	}

	/**
	 * 1. 判断是否网络可达；
	 * 2. 初始化Socket;
	 * 3. 初始化发送数据流对象；
	 * 4. 初始化接收数据流对象；
	 * @return boolean
	 */
	private boolean initSocket()
	{
		// Returns true without doing anything when a socket is already open. It returns false when
		// the IP is empty, when the device fails the reachability check, or when opening the
		// socket or its streams throws.
		boolean result = true;

		// 当socket没有连接或者已经关闭，需要重新连接
		if (mSocket == null || (mSocket != null && mSocket.isClosed()))
		{
			try
			{
				if (!TextUtils.isEmpty(mIpAddress))
				{
					//在建立连接前需要测试是否网络可达，如果切到的网络不对，则连接不上
					if (!isDeviceReachable(mIpAddress))
					{
						result = false;
					}
					else
					{
						// Connects on SLSmartDeviceConstants.DEVICE_PORT. The reader decodes with
						// ISO-8859-1, so each received byte becomes exactly one char, which
						// receive relies on when it masks chars back to bytes. The 2000 ms read
						// timeout makes a silent device end receive with SocketTimeoutException
						// instead of blocking forever.
						mSocket = new Socket(mIpAddress, SLSmartDeviceConstants.DEVICE_PORT);
						mBufferedReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "ISO-8859-1"));
						mPrintWriterClient = new PrintWriter(mSocket.getOutputStream(), true);
						mSocket.setSoTimeout(1000 * 2);
					}
				}
				else
				{
					result = false;
				}
			}
			catch (UnknownHostException e)
			{
				result = false;
				e.printStackTrace();
			}
			catch (IOException e)
			{
				result = false;
				e.printStackTrace();
			}
		}

		return result;
	}

	private boolean isDeviceReachable(String ip)
	{
		boolean status = false;
		InetAddress address = null;
		try
		{
			address = InetAddress.getByName(ip);
			// Waits up to 3000 ms. Any lookup or I/O failure leaves status false, and initSocket
			// then gives up without opening a socket.
			status = address.isReachable(3 * 1000);
		}
		catch (UnknownHostException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		SLLog.d(TAG, "device is reachable:" + ip + ", status= " + status);
		return status;
	}

	public void closeSocket()
	{
		// Closes the reader, then the writer, then the socket, and nulls the fields so that the
		// next initSocket sees no socket and reconnects.
		try
		{
			if (mBufferedReader != null)
			{
				try
				{
					mBufferedReader.close();
					mBufferedReader = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (mPrintWriterClient != null)
			{
				mPrintWriterClient.close();
				mPrintWriterClient = null;
			}

			if (mSocket != null && !mSocket.isClosed())
			{
				mSocket.close();
			}
			mSocket = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static SLLedCtrlSocketManager mInstance;

	/**
	 * Creates the single shared instance on first use. The method is synchronized so that two
	 * threads cannot create two managers with separate sockets.
	 */
	public static synchronized SLLedCtrlSocketManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new SLLedCtrlSocketManager();
		}
		return mInstance;
	}

	/**
	 * 发送指定的协议，发送后等待接收对方返回的数据，直到到达最大发送次数或者已经解析成功为止。
	 * @param specProtocol 协议
	 * @return boolean true:发送成功，并且解析成功，false:发送失败，或者解析失败
	 */
	public synchronized boolean sendProtocol(BaseProtocol specProtocol)
	{
		// 返回值是否为成功
		boolean result = false;
		// 发送计数清零。
		mSendCount = 0;

		// The protocol writes its request into this 10 KB buffer. A false return from
		// createRequest ends the call before any connection is made.
		ByteBuffer reqBuffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
		if (!specProtocol.createRequest(reqBuffer))
		{
			return result;
		}

		mIpAddress = specProtocol.getSendIp();

		// 初始化Socket与IO读取流
		if (!initSocket())
		{
			SLLog.e(TAG, "initSocket false!!!!");
			return result;
		}

		//在同一个热点下的多次发送
		int maxCount = specProtocol.getSendCount();
		// Each pass counts one attempt inside send, even when send returns false or throws. With
		// getSendCount() of 2 there are at most two writes; with 0 the loop never runs and the
		// result stays false. A timeout, another exception, or a reply that parseResponse rejects
		// leads to another pass.
		while (mSendCount < maxCount && !result)
		{
			try
			{
				//4. 发送
				if (send(reqBuffer, mIpAddress))
				{
					//5.接收
					SLLog.d(TAG, "before receive. mIpAddress= " + mIpAddress);
					List<String> responseList = receive();
					SLLog.d(TAG, "after receive. mIpAddress= " + mIpAddress);

					if (responseList != null && specProtocol.parseResponse(responseList))
					{
						result = true;
					}
					else
					{
						SLLog.e(TAG, "协议解析失败");
					}
				}
			}
			catch (SocketTimeoutException e1)
			{
				// Socket超时异常
				SLLog.e(TAG, "协议接收超时!!! e= " + e1.toString());
				result = false;
			}
			catch (Exception e)
			{
				SLLog.e(TAG, "e= " + e.toString());
				result = false;
			}
		}

		// Closing here means the socket never outlives one call, so the next call opens a new
		// connection, possibly to a different IP.
		closeSocket();
		return result;
	}

	/**
	 * 发送指定的协议，只发送，不等待接收对方返回的数据，用在发送后无回包的操作里
	 */
	public synchronized void sendProtocolOnly(BaseProtocol specProtocol)
	{

		ByteBuffer reqBuffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
		if (!specProtocol.createRequest(reqBuffer))
		{
			return;
		}

		mIpAddress = specProtocol.getSendIp();

		if (!initSocket())
		{
			SLLog.e(TAG, "initSocket false!!!!");
			return;
		}

		// Errors from the write are only logged, and the caller gets no result either way.
		try
		{
			//4. 发送
			send(reqBuffer, mIpAddress);
		}
		catch (Exception e)
		{
			SLLog.e(TAG, e.toString());
		}

		closeSocket();
	}
	/**
	 * flip turns the bytes written by createRequest into the readable range: after 7 bytes, limit
	 * becomes 7 and position 0. After get, position equals limit, so a retry's flip again gives
	 * limit 7 and the same bytes are sent again.
	 */
	private boolean send(ByteBuffer reqBuffer, String ip) throws Exception
	{
		boolean result = true;
		mSendCount++;
		// 复制到Socket的输出流中
		reqBuffer.flip();

		byte[] arr1 = new byte[reqBuffer.limit()];
		reqBuffer.get(arr1);

		char[] arrChar = new char[arr1.length];

		for (int i = 0, len = arr1.length; i < len; ++i)
		{
			arrChar[i] = (char) arr1[i];
		}

		StringBuffer ss = new StringBuffer();
		for (int i = 0; i < arr1.length; i++)
		{
			// Builds a hex dump used only for the log. Masking with 0xFF makes byte -1 print as
			// "ff", and single digits get a leading zero, so 5 prints as "05".
			String a = Integer.toHexString(0xFF & arr1[i]);

			if (a.length() == 1)
			{
				a = '0' + a;
			}
			ss.append(a + " ");
		}

		if (mPrintWriterClient != null)
		{
			SLLog.d(TAG, "in " + (mPrintWriterClient != null) + ip + "  发送协议----  " + ss.toString());

			mPrintWriterClient.write(arrChar);
			mPrintWriterClient.flush();
		}

		// Returns false only when there is no writer.
		return mPrintWriterClient == null ? false : result;
	}

	/**
	 * Returns the number of bytes copied, or -1 when that number exceeds Integer.MAX_VALUE; the
	 * copy itself still runs to the end in that case.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException
	{
		long count = copyLarge(input, output);
		if (count > Integer.MAX_VALUE)
		{
			return -1;
		}
		return (int) count;
	}

	public static long copyLarge(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[4096];
		long count = 0;
		int n = 0;
		// Reads 4096-byte chunks until read returns -1 (EOF), writes each chunk as read, and sums
		// the lengths.
		while (EOF != (n = input.read(buffer)))
		{
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	private static final int EOF = -1;

	/**
	 * Does a single read of at most 30 chars and turns each char into a two-digit lowercase hex
	 * string, so char 0x0A becomes "0a". It returns null when there is no reader and an empty list
	 * when the read returns -1. A SocketTimeoutException after the 2 s read timeout propagates to
	 * sendProtocol.
	 */
	private List<String> receive() throws Exception
	{
		List<String> recStrList = null;

		if (mBufferedReader == null)
		{
			SLLog.e(TAG, "mBufferedReader is null, cann't execute receive operation, return null to caller.");
		}
		else
		{
			char[] buffer = new char[30];
			recStrList = new ArrayList<String>();
			// 读取，返回长度
			int leng = mBufferedReader.read(buffer);
			if (leng > 0)
			{
				StringBuffer ss = new StringBuffer();

				for (int i = 0; i < leng; i++)
				{
					// 与运算
					int firstValue = buffer[i];
					String hexString = Integer.toHexString(0xFF & firstValue);

					if (hexString.length() == 1)
					{
						hexString = '0' + hexString;
					}
					recStrList.add(hexString);
					ss.append(hexString + " ");
				}
				SLLog.e(TAG, "返回值长度：" + leng + " ,返回值内容   " + ss.toString());
			}
		}
		return recStrList;
	}

	public static ByteBuffer getByteBuffer(String str)
	{
		// getBytes uses the platform default charset.
		return ByteBuffer.wrap(str.getBytes());
	}

	/**
	 * Returns the bytes of the first read that yields data, at most 10240 of them. It returns an
	 * empty array when the stream is already at EOF or the read throws.
	 */
	public static byte[] toByteArray(InputStream input)
	{
		int buffer_size = 10240;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[buffer_size];
		try
		{
			int n = 0;
			while (EOF != (n = input.read(buffer)))
			{
				output.write(buffer, 0, n);
				SLLog.e(TAG, "output =====  " + output + "  output.toByteArray() = " + output.toByteArray());
				return output.toByteArray();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return output.toByteArray();
	}

	private void printLog(byte[] buffer, int leng, String ip, boolean sendFlag)
	{
		if (sendFlag)
		{
			SLLog.i(TAG, "发送数据:" + ip + "-----------------------------------");
		}
		else
		{
			SLLog.i(TAG, "接受数据:" + ip + "-----------------------------------");
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < leng; i++)
		{
			byte tmp = buffer[i];

			sb.append(tmp).append(" ");
		}

		SLLog.i(TAG, sb.toString());
	}
}
