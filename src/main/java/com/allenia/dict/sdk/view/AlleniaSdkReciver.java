/*
 * Broadcast receiver that reacts to a single action. It cancels the download notification that
 * uses Downloader.NOTIFICATION_ID, then starts installing the APK named in the intent's
 * "download_action_file" extra. Every other action is only logged.
 */
package com.allenia.dict.sdk.view;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.allenia.dict.sdk.tool.DataManager;
import com.allenia.dict.sdk.tool.Downloader;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.PackageUtil;

public class AlleniaSdkReciver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    LogUtil.info("AlleniaSdkReciver", "action = " + action);
    if ("cn.dict.android.pro.sdk.install_apk".equals(action)) {
      NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      // getSystemService may return null, so the cancel is skipped in that case.
      if (manager != null) {
        manager.cancel(Downloader.NOTIFICATION_ID);
      }
      String filePath = intent.getStringExtra("download_action_file");
      // The install starts only when DataManager reports that the file exists.
      if (DataManager.fileExists(filePath)) {
        PackageUtil.installApk(context, filePath);
      }
    }
  }
  
}
