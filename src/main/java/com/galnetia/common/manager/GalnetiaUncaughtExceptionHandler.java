/*
 * Records uncaught exceptions in a log file and reads them back. When a thread dies,
 * uncaughtException hands the throwable to a pool task. That task appends one record: a "#" line
 * with the stack-trace hash, a "*" line with the byte length of the body, a line with time,
 * version and SDK, then the trace. After that it kills the process. isExistsException walks these
 * records, using each "*" length to jump over the body, so a trace whose hash is already stored is
 * not written again.
 */
package com.galnetia.common.manager;

import android.content.Context;

import com.galnetia.common.utils.FileUtils;
import com.galnetia.common.utils.FormatUtils;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.PackageUtils;
import com.galnetia.common.utils.SystemUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

public class GalnetiaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	// 以文件的方法，记录未捕获异常的信息

	/** 异常信息文件名 */
	public static final String ERROR_LOG_FILE_NAME = "pulseFlex_error.log";
	private Context mContext;
	/** 5M */
	private final long maxLength = 5 * 1024 * 1024;

	public GalnetiaUncaughtExceptionHandler() {

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
	}

	/**
	 * A null throwable returns without logging or killing the process; otherwise the write runs on
	 * the short pool, off the crashing thread.
	 */
	private void handleException(final Throwable ex) {
		if (ex == null) {
			return;
		}

		ThreadManager.getShortPool().execute(new Runnable() {

			@Override
			public void run() {
				String filePath = null;
				try {
					filePath = FileUtils.getAppFilesDir();

					// 创建目录
					FileUtils.createDirs(filePath + "log");

					// 以追加的方式，加载文件流
					RandomAccessFile randomFile = new RandomAccessFile(filePath + ERROR_LOG_FILE_NAME, "rw");

					// At or above 5 * 1024 * 1024 = 5,242,880 bytes the file is deleted and
					// recreated empty, so earlier records and their hashes are lost and duplicate
					// checking starts over.
					if (randomFile.length() >= maxLength) {

						File file = new File(filePath + ERROR_LOG_FILE_NAME);
						file.delete();
						file.createNewFile();
						// 重新打开新建的文件
						randomFile.close();
						randomFile = new RandomAccessFile(file, "rw");
					}

					// 判断是否存在此异常信息
					if (isExistsException(ex, randomFile)) {
						// The finally block still runs on this return, so the process is killed
						// even though nothing new is appended.
						return;
					}

					// 将异常信息打印为字符流
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					ex.printStackTrace(printWriter);

					String time = getTime();

					String versionName = PackageUtils.getVersionName();
					int versionCode = PackageUtils.getVersionCode();
					int sdk = SystemUtils.getOSVersionSDKINT();

					String hashCode = "#" + (stringWriter.toString().hashCode()) + "\n";
					String infos = time + ", " + "versionName=" + versionName + "versionCode=" + versionCode
							+ ", sdk=" + sdk + "\n";
					String errorInfo = stringWriter.toString();

					// Counts bytes, not chars, because skipBytes later jumps by bytes; e.g. a
					// 60-byte info line and a 900-byte trace give "*960\n", landing the reader on
					// the next "#" line.
					String skipLength = "*" + (infos.getBytes().length + errorInfo.getBytes().length) + "\n";// 要跳过的buffer长度

					byte[] hashCodeBuff = hashCode.getBytes();
					byte[] skipLenBuff = skipLength.getBytes();
					byte[] infoBuff = infos.getBytes();
					byte[] errorBuff = errorInfo.getBytes();

					long fileLength = randomFile.length();
					// isExistsException left the pointer mid-file, so the file is extended and the
					// pointer moved back to the old end before the four buffers are written.
					randomFile.setLength(fileLength + hashCodeBuff.length + skipLenBuff.length + infoBuff.length
							+ errorBuff.length);
					// 将指针移至尾部
					randomFile.seek(fileLength);

					// 追加写入流
					randomFile.write(hashCodeBuff);
					randomFile.write(skipLenBuff);
					randomFile.write(infoBuff);
					randomFile.write(errorBuff);

					LogUtils.w(new String(errorBuff));

				} catch (Exception e) {
					LogUtils.e(e);
				} finally {
					// Runs on every path through this task, including write failures.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});

	}

	/**
	 * Reads lines from the current pointer (0 on a freshly opened file): a "*" line skips that
	 * many bytes, any other line is parsed as a "#" hash and compared. Any parse or I/O error is
	 * logged and reported as not found, so the trace gets written.
	 */
	private boolean isExistsException(Throwable ex, RandomAccessFile randomFile) {
		try {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);
			int hashCode = stringWriter.toString().hashCode();

			String line = null;
			while ((line = randomFile.readLine()) != null) {
				if (line.startsWith("*")) {
					int len = Integer.parseInt(line.replace("*", ""));
					// 跳过指定长度的字节，进行下一次的检测
					randomFile.skipBytes(len);
				} else if (Integer.parseInt(line.replace("#", "")) == hashCode) {
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}

		return false;
	}

	private String getTime() {
		// 当前系统时间
		return FormatUtils.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	/**
	 * 读取异常日志内容
	 */
	public static String getExceptionLog(Context context) {
		StringBuilder sb = new StringBuilder();
		Set<String> filterHash = new HashSet<String>();
		RandomAccessFile randomFile = null;
		String line = null;
		boolean flag = false;

		// The external copy is read first; its hashes go into filterHash so the same crash stored
		// in the internal copy is not listed twice.
		if (FileUtils.isSDcardExist()) {
			File file = new File(FileUtils.getAppFilesDir() + ERROR_LOG_FILE_NAME);

			if (file.exists()) {
				try {
					randomFile = new RandomAccessFile(file, "r");

					while ((line = randomFile.readLine()) != null) {
						if (line.startsWith("#") || line.startsWith("*")) {
							// 记录异常的hash值
							if (line.startsWith("#")) {
								filterHash.add(line.replace("#", ""));
							}
							continue;
						}

						// readLine turns each byte into one char, so the line is re-encoded as
						// ISO-8859-1 bytes and decoded as UTF-8 to restore multibyte text.
						sb.append(new String(line.getBytes("ISO-8859-1"), "UTF-8"));
						sb.append("\n");
					}
					randomFile.close();
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		}

		File file = new File(FileUtils.getAppFilesDirByData() + ERROR_LOG_FILE_NAME);
		if (file.exists()) {
			try {
				randomFile = new RandomAccessFile(file, "r");

				while ((line = randomFile.readLine()) != null) {
					// flag is set by a line matching a collected hash; the following "*" line then
					// skips that record's body unread.
					if (line.startsWith("*") && (flag == true)) {
						flag = false;
						randomFile.skipBytes(Integer.parseInt(line.replace("*", "")));
						continue;
					}

					if (filterHash.contains(line.replace("#", ""))) {
						flag = true;
						continue;
					}

					if (line.startsWith("#") || line.startsWith("*")) {
						continue;
					}

					sb.append(new String(line.getBytes("ISO-8859-1"), "UTF-8"));
					sb.append("\n");
				}
				randomFile.close();
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}

		return sb.toString();
	}

	/**
	 * 删除异常文件
	 * 
	 * @param context
	 */
	public static void deleteExceptionFile(Context context) {
		if (FileUtils.isSDcardExist()) {
			FileUtils.deleteFile(FileUtils.getAppFilesDir() + ERROR_LOG_FILE_NAME);
		}
		FileUtils.deleteFile(FileUtils.getAppFilesDirByData() + ERROR_LOG_FILE_NAME);
	}

}
