package com.galnetia.common.utils;

/**
 * 字节转换工具
 */
public class ByteUtils {

	/**
	 * Writes the len low-order bytes of value, most significant first: int2ByteArray(0x0102, 2)
	 * gives {0x01, 0x02}, int2ByteArray(5, 1) gives {0x05}.
	 */
	public static byte[] int2ByteArray(int value, int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[len - 1 - i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}
}
