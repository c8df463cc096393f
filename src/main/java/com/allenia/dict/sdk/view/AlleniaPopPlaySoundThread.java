/*
 * Background thread that asks the dictionary app's content provider to play a sound. It inserts
 * the sound file path and owning package name at the play_sound URI. Path and package are fixed at
 * construction, while the credential values are built when run starts.
 */
package com.allenia.dict.sdk.view;

import android.content.ContentValues;
import android.net.Uri;

import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;

class AlleniaPopPlaySoundThread extends Thread {
    private final AlleniaPopActivity activity;
    private final String soundPath;
    private final String packageName;
    
    AlleniaPopPlaySoundThread(AlleniaPopActivity a, String s, String p) {
        activity = a;
        soundPath = s;
        packageName = p;
    }

    @Override
    public void run() {
        try {
            ContentValues values = SearchRequestBuilder.buildRequestValues(activity.sdkId, activity.sdkSecret, activity.sdkDeviceId, activity.sdkSubId);

            // If buildRequestValues returns null, the sound request is skipped.
            if (values == null) {
                return;
            }

            // 播放声音
            values.put("sound_file_path", soundPath);
            values.put("search_packagename", packageName);

            // The insert result is discarded, and any exception from the resolver is caught and
            // logged.
            activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/play_sound"), values);
        } catch (Exception e) {
            LogUtil.logException("AlleniaPopActivity", e);
        }
    }
}
