/*
 * Thread that asks a content provider to play a sound. It builds the request values from the
 * activity's SDK id, secret, device id and subId, adds the sound file path and package name given
 * to the constructor, and calls insert on the play_sound URI.
 */
package com.allenia.dict.sdk.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;

class SdkEPlaySoundThread extends Thread {

  final AlleniaSdkEActivity activity;

  private final String soundFilePath;
  private final String packageName;
  
  SdkEPlaySoundThread(AlleniaSdkEActivity activity, String soundFilePath, String packageName) {
    this.activity = activity;
    this.soundFilePath = soundFilePath;
    this.packageName = packageName;
  }
  
  @Override
  public void run() {
    try {
      ContentValues values = SearchRequestBuilder.buildRequestValues(
        activity.sdkId, activity.sdkSecret, activity.deviceId, activity.subId);
      // A null result from the builder stops the request before anything is sent.
      if (values == null) {
        return;
      }
      values.put("sound_file_path", soundFilePath);
      values.put("search_packagename", packageName);
      ContentResolver resolver = activity.getApplicationContext().getContentResolver();
      Uri uri = Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/play_sound");
      // The insert result is ignored; any exception is logged and the thread simply ends.
      resolver.insert(uri, values);
    } catch (Exception ex) {
      LogUtil.logException("AlleniaSdkEActivity", ex);
    }
  }

}
