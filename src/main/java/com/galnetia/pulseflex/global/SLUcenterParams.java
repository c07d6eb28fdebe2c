/*
 * Public static, non-final strings naming the product, its OS type and identifiers; any code may
 * reassign them.
 */
package com.galnetia.pulseflex.global;

public class SLUcenterParams {
		public static String uuid = "pulseflex";
		
		public static String uuidPush = "uuidPush";
		
		//platform_type
		public static String os_type = "android";
		
		public static String product_code ="C02-BR30";
		
		public static String productName = "Galnetia PulseFlex";
}
