/*
 * Builds the base ContentValues every provider request starts with, returning null unless sdkId,
 * key and deviceId are all non-empty (subId may be empty). The token is the md5 of key plus the
 * current millisecond time, and that time is sent alongside it.
 */
package com.allenia.dict.sdk.tool;

import android.content.ContentValues;

public class SearchRequestBuilder {

	public static ContentValues buildRequestValues(String sdkId, String key, String deviceId, String subId) {
		if (!StringUtil.isEmpty(sdkId) && !StringUtil.isEmpty(key) && !StringUtil.isEmpty(deviceId)) {
			long now = System.currentTimeMillis();
			String token = Md5Util.md5(key + now);
			ContentValues values = new ContentValues();
			values.put(SdkConstants.SDK_VERSION_KEY, SdkConstants.SDK_VERSION);
			values.put(SdkConstants.SDK_ID_KEY, sdkId);
			values.put(SdkConstants.SDK_SUB_ID_KEY, subId);
			values.put(SdkConstants.SDK_DEVICE_ID_KEY, deviceId);
			values.put(SdkConstants.SEARCH_TOKEN_KEY, token);
			values.put(SdkConstants.SEARCH_RANDOM_KEY, String.valueOf(now));
			return values;
		}
		return null;
	}
}
