/*
 * Two external-storage paths, built once at class initialization by appending fixed subfolders.
 */
package com.galnetia.pulseflex.constants;

import android.os.Environment;

public class SLRecordConstants {

	// 聊天记录存放的路径
	public static String MESSAGE_PATH = Environment
			.getExternalStorageDirectory()
			+ "/galnetia/message";

	public static String SPEECH_PATH = Environment
			.getExternalStorageDirectory()
			+ "/galnetia/speech";

}
