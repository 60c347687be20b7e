package com.talvifen.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对SharedPreferences进行操作。
 * 
 */
public class SPManager {

	private SharedPreferences sp;
	private static SPManager manager;
	private SharedPreferences.Editor editor;
	private static final String SP_NAME = "sys_setting";
	private Context mContext = null;

	/**
	 * 使用应用级Context打开配置文件
	 * 
	 * @param context
	 */
	private SPManager(Context context) {
		// Only the application context is kept, so the instance does not hold on to the Context
		// passed in.
		super();
		mContext = context.getApplicationContext();
		this.sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		this.editor = sp.edit();
	}


	/**
	 * 获取操作对象 
	 * 
	 * @param context
	 * @return
	 */
	public static SPManager getInstance(Context context) {
		// The first caller's context decides the instance; later arguments are ignored.
		if (manager == null)
			manager = new SPManager(context);
		return manager;
	}


	/**
	 * 通过key获取String值
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String get(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	/**
	 * 根据key放String值
	 * 
	 * @param key
	 * @param defValue
	 */
	public void put(String key, String defValue) {
		// A single shared editor is used, and every put and remove commits at once on the calling
		// thread.
		editor.putString(key, defValue);
		editor.commit();
	}
	
	/**
	 * 移除某个值，根据key
	 * 
	 * @param key
	 */
	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 根据key 移除方法
	 * 
	 * @param key
	 */
	public void removeKeyAndValue(String key) {
		// Null or empty keys and absent keys are skipped without a commit.
		if (!StringUtil.isStringNullOrEmpty((key))) {
			if (sp.contains(key)) {
				editor.remove(key).commit();
			}
		}
	}

	/**
	 * 通过key获取int值
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public int get(String key, int defValue) {
		// The overload is chosen by defValue's type: get(key, 0) reads an int and get(key, 0L)
		// reads a long. Reading a key with a type other than the one it was stored as throws
		// ClassCastException.
		return sp.getInt(key, defValue);
	}
	

	/**
	 * 通过key获取long值
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public long get(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	/**
	 * 根据key放int值
	 *
	 * @param key
	 * @param defValue
	 */
	public void put(String key, int defValue) {
		editor.putInt(key, defValue);
		editor.commit();
	}

	/**
	 * 描述：获取boolean类型的值根据key.
	 * 
	 * @param key
	 *            the key
	 * @param defValue
	 *            the def value
	 * @return the boolen
	 */
	public boolean get(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
	
	/**
	 * 根据key放long值
	 * 
	 * @param key
	 * @param defValue
	 */
	public void put(String key, long defValue) {
		editor.putLong(key, defValue);
		editor.commit();
	}

	/**
	 * 根据key放boolean值
	 * 
	 * @param key
	 * @param defValue
	 */
	public void put(String key, boolean defValue) {
		editor.putBoolean(key, defValue);
		editor.commit();
	}

	

}
