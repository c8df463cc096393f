/*
 * Looks up resources in the host app's own package by type and name and loads drawables from them,
 * logging and absorbing any exception.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 本工具类，负责从本地APK中读取资源
 * <P>
 */
public class ResourceUtil {
	private static final String LOG_TAG = "AlleniaResourceUtil";
	
	public static int getResourceId(Context context, String type, String name) {
		// -1 is returned only when the lookup throws; a name that is not found gives 0 from
		// getIdentifier.
		int res = -1;
		try {
			String apkpkg = context.getPackageName();
			res = context.getResources().getIdentifier(name, type, apkpkg);
		} catch(Exception e) {
			LogUtil.logException(LOG_TAG, e);
		}
		return res;
	}

	public static Drawable getDrawable(Context context, String type, String name) {
		try {
			int res = getResourceId(context, type, name);
			// Both -1 and 0 mean the resource is absent, so either gives null.
			if (res <= 0) {
				return null;
			} else {
				return context.getResources().getDrawable(res);
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			return null;
		}
	}
	
}
