/*
 * Keeps SDK settings as string and long values in one private SharedPreferences file, reached
 * through a single lazily created instance; each setter writes one key and commits it at once.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SDK配置信息保存器
 * <P>
 */
public class ConfigStore {
	/** 本类的单例 */
	private static ConfigStore instance = null;
	
	private SharedPreferences preferences = null;
	
	public static ConfigStore getInstance(Context context) {
		if (context == null) {
			return null;
		}
		// Only the first non-null context builds the instance; later calls return that instance
		// whatever context they pass.
		if (instance == null) {
			instance = new ConfigStore(context);
		}
		return instance;
	}

	private ConfigStore(Context context) {
		preferences = context.getSharedPreferences("haci_sdk_configure", Context.MODE_PRIVATE);
	}
	
	public void setString(String key, String value) {
		Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time the setter returns.
		editor.commit();
		editor = null;
	}
	
	public String getString(String key) {
		return preferences.getString(key, null);
	}
	
	public void setLong(String key, long value) {
		Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
		editor = null;
	}
	
	public long getLong(String key) {
		// A missing key reads as 0, the same as a stored 0.
		return preferences.getLong(key, 0);
	}
}
