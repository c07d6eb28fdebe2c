/*
 * Logs through Android's Log and, when the app config file exists at class load, also appends each
 * line to a rotating set of files. Every level method formats "time  L/tag:  text" and hands it to
 * writeLogs2File. That method writes on the short thread pool under one lock. Up to five files of
 * about 2 MB each are reused in a ring, and the index of the current file is saved in shared
 * preferences so rotation continues across restarts.
 */
package com.galnetia.pulseflex.utils;

import android.util.Log;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.utils.FileUtils;
import com.galnetia.common.utils.FormatUtils;
import com.galnetia.pulseflex.debug.SLPulseFlexAppConfig;

import java.io.File;
import java.io.IOException;

public class SLLog {

    private static final boolean DEBUG = true;
    /**
     * Evaluated once when the class loads, so creating the config file later has no effect until
     * the process restarts.
     */
    private static final boolean isWrite = SLPulseFlexAppConfig.getInstance().isConfigFileExists();
    //日志存放的文件夹目录
    private static final String mLogDirPath = FileUtils.getAppFilesDir() + "log";
    //日志文件名前缀
    private static final String mLogFileNamePrefix = "PulseFlex_";
    //日志文件名后缀
    private static final String mLogFileNameSuffix = ".log";
    //日志文件的个数
    private static final int mLogFilesNumber = 5;
    //单个文件容量大小 2M
    private static final long mSingleFileMaxLength = 2 * 1024 * 1024;
    //当前可读的或者当前可写的日志文件下标
    private static int mCurrentWriteFileIndex = 0;
    private static final String CURRENT_WRITE_FILE_INDEX = "current_write_file_index";
    private static final Object mShortLock = new Object();

    static {
        // Restores the ring position saved by the last rotation; with nothing saved, writing
        // starts at file 0.
        mCurrentWriteFileIndex = SLSpUtils.getInstance().getInt(CURRENT_WRITE_FILE_INDEX, 0);
    }

    public static void i(String tag, String text) {
        Log.i(tag, text);
        if (isWrite) {
            String str = getTime() + "  I/" + tag + ":  " + text;
            writeLogs2File(str);
        }
    }

    public static void d(String tag, String text) {
        Log.d(tag, text);
        if (isWrite) {
            String str = getTime() + "  D/" + tag + ":  " + text;
            writeLogs2File(str);
        }
    }

    public static void e(String tag, String text) {
        Log.e(tag, text);
        if (isWrite) {
            String str = getTime() + "  E/" + tag + ":  " + text;
            writeLogs2File(str);
        }
    }

    public static void v(String tag, String text) {
        Log.v(tag, text);
        if (isWrite) {
            String str = getTime() + "  V/" + tag + ":  " + text;
            writeLogs2File(str);
        }
    }

    public static void w(String tag, String text) {
        Log.w(tag, text);
        if (isWrite) {
            String str = getTime() + "  W/" + tag + ":  " + text;
            writeLogs2File(str);
        }
    }

    private static String getTime() {
        return FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    /**
     * 将log写入到文件
     */
    private static void writeLogs2File(final String str) {
        // Each line is queued as its own task, so the caller never waits on disk. The lock keeps
        // the index and the file choice consistent when several tasks run at once.
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mShortLock) {
                    //文件夹
                    FileUtils.createDirs(mLogDirPath);

                    //可写的文件
                    String curWriteFilePath = mLogDirPath + "/" + mLogFileNamePrefix + mCurrentWriteFileIndex + mLogFileNameSuffix;
                    File curWriteFile = new File(curWriteFilePath);
                    if (!curWriteFile.exists() || curWriteFile.isDirectory()) {//判断是否是文件并且是否存在
                        try {
                            curWriteFile.createNewFile();//如果文件不存在，则新建文件
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    //如果当前可写文件的容量超过单个文件的容量范围，则更换日志文件
                    if (curWriteFile.length() >= mSingleFileMaxLength) {
                        mCurrentWriteFileIndex++;
                        // Wraps after index 4, e.g. a full PulseFlex_4.log moves writing back to
                        // PulseFlex_0.log.
                        if (mCurrentWriteFileIndex >= mLogFilesNumber) {
                            mCurrentWriteFileIndex = 0;
                        }
                        //更换日志文件，更新sp数据
                        SLSpUtils.getInstance().putInt(CURRENT_WRITE_FILE_INDEX, mCurrentWriteFileIndex);
                        curWriteFilePath = mLogDirPath + "/" + mLogFileNamePrefix + mCurrentWriteFileIndex + mLogFileNameSuffix;
                        curWriteFile = new File(curWriteFilePath);
                        if (!curWriteFile.exists() || curWriteFile.isDirectory()) {
                            //判断是否存在文件并且是是否是文件
                            try {
                                curWriteFile.createNewFile();//如果文件不存在则新建文件
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        //如果文件数据超过单个文件容量范围，则替换文件内原本的数据，不追加数据
                        FileUtils.writeFile(str, curWriteFilePath, false);
                    } else {
                        FileUtils.writeFile(str, curWriteFilePath, true);
                    }
                }
            }
        });
    }
}
