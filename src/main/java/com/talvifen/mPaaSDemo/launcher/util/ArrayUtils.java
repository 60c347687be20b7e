/*
 * Byte array helpers that concatenate arrays and trim trailing zero padding.
 */
package com.talvifen.mPaaSDemo.launcher.util;

public class ArrayUtils {

	public static byte[] concat(byte[] bs1, byte[] bs2){
		// If either argument is null, the result is null rather than the other array.
		if(bs1 == null || bs2 == null) return null;
		byte[] result = new byte[bs1.length+bs2.length];
		System.arraycopy(bs1, 0, result, 0, bs1.length);
		System.arraycopy(bs2, 0, result, bs1.length, bs2.length);
		return result;
	}

	/**
	 * 去除填充
	 * @param arg 需要去填充的数组
	 * @param length 去填充后保留的长度，若不大于0则自动识别有效长度
	 * @return 去掉填充后的数组
	 */
	public static  byte[] noPadding(byte[] arg,int length){
		// With length 0, {1,2,0,0} gives paddingIndex 2 and returns {1,2}. With length 3, the
		// first three bytes are copied. An array no longer than length is returned as the same
		// object. An array of all zeros gives null.
		if(arg == null) return null;
		byte[] result = null;
		if(length > 0){
			if(arg.length <= length){
				result = arg;
			}else{
				result = new byte[length];
				System.arraycopy(arg, 0, result,0, length);
			}
		}else{
			int index = paddingIndex(arg);
			if(index > 0){
				result = new byte[index];
				System.arraycopy(arg, 0, result,0, index);
			}
		}
		return result;
	}

	/**
	 * 寻找0填充开始位置
	 */
	private static  int paddingIndex(byte[] arg){
		// Scans from the end for the last non-zero byte.
		for(int i=arg.length - 1; i>=0; i--){
			if(arg[i] != 0){
				return i+1;//i+1 即有效数据的长度
			}
		}
		return -1;
	}
}
