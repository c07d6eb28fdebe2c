/*
 * Enumerates six music source labels as constants with no fields.
 */
package com.galnetia.pulseflex.global;

public enum SLMusicLabels {
	QQ, KUGOU, WANGYI, XIAMI, XIMALAYA, SPOTIFY_PACKAGE_NAME;

	private SLMusicLabels() {
	}
}
