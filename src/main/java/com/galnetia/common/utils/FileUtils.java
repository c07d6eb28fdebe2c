package com.galnetia.common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具. Every directory path returned here ends with "/".
 */
public class FileUtils {

	/**
	 * The app's files directory on external storage when it is mounted, otherwise the one in the
	 * app's private data.
	 */
	public static String getAppFilesDir() {
		if (isSDcardExist()) {
			return UIUtils.getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
		}
		return getAppFilesDirByData();
	}

	/**
	 * The app's files directory in its private data.
	 */
	public static String getAppFilesDirByData() {
		return UIUtils.getContext().getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * The root of external storage.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * 判断SD卡是否挂载
	 */
	public static boolean isSDcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 创建目录及其上级目录
	 * 
	 * @return true when the directory exists afterwards.
	 */
	public static boolean createDirs(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			return dir.mkdirs();
		}
		return dir.isDirectory();
	}

	/**
	 * 删除文件
	 * 
	 * @return true when the file was deleted.
	 */
	public static boolean deleteFile(String filePath) {
		return new File(filePath).delete();
	}

	/**
	 * 写入文本, 每次写入后换行
	 * 
	 * @param append true to add to the end of the file, false to replace its content.
	 * @return false when the file cannot be written.
	 */
	public static boolean writeFile(String text, String filePath, boolean append) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath, append);
			out.write((text + "\n").getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			LogUtils.e(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
			}
		}
	}
}
