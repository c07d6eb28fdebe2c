/*
 * Keeps a TCP connection to one smart device and sends it light-control frames or text commands.
 * Each controller serves one SLSmartDevice and connects to that device's IP at
 * SLSmartDeviceConstants.DEVICE_PORT, reconnecting whenever the socket is null or closed.
 * sendLightCtrCommand writes through a PrintWriter on the socket, then starts a GetRespTask that
 * reads up to 8 chars from the socket's reader into the shared buffer and stores them as hex text
 * in mReceviceMsg. start and stop manage a TCPGetThread that only checks the connection and stops
 * the controller if it cannot connect.
 */
package com.galnetia.pulseflex.manager;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galnetia.pulseflex.constants.SLSmartDeviceConstants;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SLLightController {

    public static final String TAG = SLLightController.class.getSimpleName();

    private TCPGetThread mTcpThread;
    private Thread mThread;
    /**
     * Written by start and stop and read by isRunning; it is set true only after stop has closed
     * the socket.
     */
    private boolean isExit;

    private Socket mSocket;

    private PrintWriter mPrintWriterClient;

    /**
     * Each controller instance has its own reader. Each successful getSocket replaces it with the
     * reader of this controller's newest socket.
     */
    BufferedReader mBufferedReaderClient = null;
    String mReceviceMsg = null;
    private SLSmartDevice mSmartDevice;
    private GetRespTask respTask;

    public SLLightController(SLSmartDevice smartDevice) {
        this.mSmartDevice = smartDevice;
    }


    /**
     * Returns null when the IP is empty or when connecting throws, so callers must check for null;
     * the exception is only logged.
     */
    private Socket getSocket() {
        SLLog.e(TAG, "getSocket:" + mSmartDevice.getIpAddress());
        Socket socket = null;
        String ipAddress = mSmartDevice.getIpAddress();

        try {
            if (!TextUtils.isEmpty(ipAddress)) {

                socket = new Socket(ipAddress, SLSmartDeviceConstants.DEVICE_PORT);
                mBufferedReaderClient = new BufferedReader(
                        new InputStreamReader(socket.getInputStream()));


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
     * With no thread yet, this creates and starts a TCPGetThread and clears isExit. If a thread
     * object exists and is still alive, the caller blocks until it ends. If it exists but has
     * finished, nothing happens.
     */
    public void start() {
        if (mThread == null) {
            mTcpThread = new TCPGetThread();
            mThread = new Thread(mTcpThread);
            isExit = false;
            mThread.start();

            SLLog.d(TAG, "Thread Obj created:" + mSmartDevice.getMacAddress());
        } else if (mThread.isAlive()) {
            try {
                mThread.join();
                isExit = false;
                SLLog.d(TAG, "Thread alive so its joined:" + mSmartDevice.getMacAddress());
            } catch (InterruptedException e) {
                SLLog.d(TAG, "InterruptedException:" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the socket first, then drops the thread references, so a later start builds a new
     * thread. The argument is used only in the log line.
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

        // Device type 102 only changes the log label; both branches log the same fields.
        if (mSmartDevice.getDeviceType() == 102) {
            SLLog.d(TAG, "Master Speaker :stop():" + mSmartDevice.getIpAddress() + ",isExit:" + isExit
                    + ",macAddress:" + mSmartDevice.getMacAddress() + ",From:" + from);
        } else {
            SLLog.d(TAG, "Free Speaker :stop():" + mSmartDevice.getIpAddress() + ",isExit:" + isExit
                    + ",macAddress:" + mSmartDevice.getMacAddress() + ",From:" + from);
        }
    }

    public void byebyeTcpConnection() {
        if (mSocket != null) {
            try {

                mSocket.close();
                // Nulling the field makes isTcpConnectionAlive open a new socket on the next send.
                mSocket = null;

                SLLog.d(TAG, "byebyeTcpConnection - Socket closed");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        return !isExit;
    }

    /**
     * Synchronized on the controller, so a send and a background read cannot both open a socket at
     * once. Besides checking, this lazily reconnects, and it replaces mBufferedReaderClient each
     * time it does.
     */
    private synchronized boolean isTcpConnectionAlive() {
        if (mSocket == null || mSocket.isClosed()) {
            mSocket = getSocket();
        }

        if (mSocket == null) {
            return false;
        } else {
            return mSocket.isConnected();
        }
    }

    /**
     * The type picks the frame: 1000 and 1001 send the same 8-char frame, 1002 an 8-char frame
     * with index 3 set to 1 and 'd' at the end, 1003 and 1005 a text prefix followed by command1
     * in decimal, and 1004 the raw command2 string. Any other type writes nothing, but the read
     * task still starts if the connection check passed.
     */
    public synchronized String sendLightCtrCommand(int command1, String command2, int type) {
        try {
            if (isTcpConnectionAlive()) {
                // A new writer and a new read task are made only after the connection check
                // succeeds; otherwise mPrintWriterClient keeps any earlier value and respTask may
                // stay null.
                mPrintWriterClient = new PrintWriter(mSocket.getOutputStream(), true);
                respTask = new GetRespTask();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        char sendbuff[] = new char[8];
        switch (type) {
            case 1000:
            case 1001:
                sendbuff[0] = 0;
                sendbuff[1] = 1;
                sendbuff[2] = 0;
                sendbuff[3] = 0;
                sendbuff[4] = 0;
                sendbuff[5] = 0;
                // command1 is cast to a char and sits at index 6, e.g. command1 80 gives the char
                // with code 80.
                sendbuff[6] = (char) command1;
                sendbuff[7] = 0;
                SLLog.v(TAG, "LIGHT_ON mPrintWriterClient == " + mPrintWriterClient);
                if (mPrintWriterClient != null) {
                    mPrintWriterClient.write(sendbuff, 0, 8);
                    mPrintWriterClient.flush();
                }
                break;
            case 1002:

                sendbuff[0] = 0;
                sendbuff[1] = 1;
                sendbuff[2] = 0;
                sendbuff[3] = 1;
                sendbuff[4] = 0;
                sendbuff[5] = 0;
                sendbuff[6] = (char) command1;
                sendbuff[7] = 'd';
                SLLog.v(TAG, "LIGHT_BRIGHTNESS mPrintWriterClient == " + mPrintWriterClient);
                if (mPrintWriterClient != null) {
                    mPrintWriterClient.write(sendbuff, 0, 8);
                    mPrintWriterClient.flush();
                }
                break;
            case 1003:
                if (mPrintWriterClient != null) {
                    // Example: command1 5 sends the text "C6015".
                    mPrintWriterClient.print("C601" + command1);

                    mPrintWriterClient.flush();

                }
                break;
            case 1004:
                SLLog.v(TAG, "LIGHT_FREE_AP mPrintWriterClient == " + mPrintWriterClient + "  ,command2 =" + command2);
                if (mPrintWriterClient != null) {
                    mPrintWriterClient.print(command2);
                    mPrintWriterClient.flush();
                    // Closing the PrintWriter also closes the socket output stream it wraps.
                    mPrintWriterClient.close();
                }
                break;

            case 1005:
                if (mPrintWriterClient != null) {
                    mPrintWriterClient.print("C701" + command1);

                    mPrintWriterClient.flush();

                }
                break;
        }


        // An AsyncTask instance can be executed only once, so the reference is cleared after
        // starting it.
        if (respTask != null) {
            respTask.execute();
            respTask = null;
        }


        // The read runs in the background, so this returns whatever mReceviceMsg holds when the
        // method reaches this line.
        return mReceviceMsg;

    }


    public class GetRespTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Reconnects if needed before reading; read blocks until data arrives, and a result of
            // -1 at end of stream or 0 leaves mReceviceMsg unchanged. Example: chars 0x01 and 0x0A
            // are stored as "01 0a ".
            if (isTcpConnectionAlive()) {
                try {
                    if ((count = mBufferedReaderClient.read(buffer)) > 0) {
                        SLLog.e(TAG, "doInBackground count = " + count);
                        StringBuffer ss = new StringBuffer();
                        // Only the first count slots are formatted. The & 0xFF keeps only the low
                        // byte: char 0x1234 becomes "34".
                        for (int i = 0; i < count; i++) {
                            String hex = Integer.toHexString(buffer[i] & 0xFF);
                            if (hex.length() == 1) {
                                hex = '0' + hex;
                            }
                            ss.append(hex + " ");
                        }
                        mReceviceMsg = ss.toString();
                    }
                } catch (IOException e) {
                    SLLog.e(TAG, "=doInBackground=" + e.toString());
                }
            }
            return mReceviceMsg;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SLLog.e(TAG, "onPostExecute result " + result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SLLog.e(TAG, "onPreExecute");
        }

    }


    /**
     * Formats every slot of buff, not just the first count, and logs each byte upper-cased.
     */
    private String getInfoBuffTcp(char[] buff, int count) {
        StringBuffer hex = new StringBuffer();
        String ss = "";
        for (int i = 0; i < buff.length; i++) {
            ss = Integer.toHexString(buff[i] & 0xFF);

            if (ss.length() == 1) {
                ss = "0" + ss;
            }

            hex.append(ss + " ");
            SLLog.e(TAG, "第" + i + "个：" + ss.toUpperCase());
        }

        return hex.toString();
    }


    /**
     * Shared by every GetRespTask of this controller; buffer holds 8 chars, the same length as the
     * binary frames.
     */
    int count = 0;
    char[] buffer = new char[8];

    /**
     * Runs one connection check and then ends; failure to connect or any exception calls stop,
     * which sets isExit so isRunning reports false.
     */
    public class TCPGetThread implements Runnable {

        @Override
        public void run() {


            try {
                if (!isTcpConnectionAlive()) {
                    stop("TCPGetThread");
                }
            } catch (Exception e) {
                stop("TCPGetThread:" + e);
            }
        }
    }
}
