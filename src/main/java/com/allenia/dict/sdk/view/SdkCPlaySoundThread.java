/*
 * Style-C counterpart of the style-B sound thread. It builds the credential values from the
 * style-C activity's sdkSecret and sdkSubId, adds the sound path and the package, and inserts the
 * request at the same play-sound provider path, off the main thread.
 */
package com.allenia.dict.sdk.view;

import android.content.ContentValues;
import android.net.Uri;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;

class SdkCPlaySoundThread extends Thread {
    final AlleniaSdkCActivity activity;

	private final String soundFilePath;
	private final String searchPackageName;
	
	SdkCPlaySoundThread(AlleniaSdkCActivity activity, String soundFilePath,
			String searchPackageName) {
        this.activity = activity;
		this.soundFilePath = soundFilePath;
		this.searchPackageName = searchPackageName;
	}

	@Override
	public void run() {
		try {
			ContentValues values = SearchRequestBuilder.buildRequestValues(
					activity.sdkId, activity.sdkSecret, activity.deviceId, activity.sdkSubId);
			// Without values, no request is made; exceptions are logged under the style-C tag.
			if (values == null) return;
			values.put("sound_file_path", soundFilePath);
			values.put("search_packagename", searchPackageName);
			activity.getApplicationContext()
				.getContentResolver()
				.insert(Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/play_sound"), values);
		} catch (Exception e) {
			LogUtil.logException("AlleniaSdkCActivity", e);
		}
	}
}
