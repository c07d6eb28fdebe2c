/*
 * Lazily creates one shared instance and reports whether a PulseFlex.config file exists on
 * external storage.
 */
package com.galnetia.pulseflex.debug;

import com.galnetia.common.utils.FileUtils;

import java.io.File;

public class SLPulseFlexAppConfig {
	private static final String mConfigFileName = "PulseFlex.config";

	private static SLPulseFlexAppConfig mInstance = null;
	
	public static synchronized SLPulseFlexAppConfig getInstance() {
		if(mInstance == null) {
			mInstance = new SLPulseFlexAppConfig();
		} 
		return mInstance;
	}
	
	private SLPulseFlexAppConfig() {
	}
	
	/**
	 * Returns true only when external storage is present and the built path names an existing
	 * regular file, not a directory.
	 */
	public boolean isConfigFileExists() {
		boolean z = false;
		if (FileUtils.isSDcardExist()) {
			File file = new File(FileUtils.getSDCardPath() + mConfigFileName);
			if ((file.exists()) && (file.isFile())) {
				z = true;
				return z;
			}
		}

		return z;
	}
}
