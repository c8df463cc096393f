/*
 * Listens for download progress broadcasts and mirrors them onto the activity's resultTipView. It
 * reads the stat, progress, file and isCiku extras and sets the tip's text, state,
 * downloadFilePath and isCiku. SdkDClickListener later reads those fields to decide whether a tap
 * downloads or installs. Any exception is logged instead of escaping onReceive.
 */
package com.allenia.dict.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import com.allenia.dict.sdk.tool.LogUtil;

class SdkDDownloadReceiver extends BroadcastReceiver {

  final AlleniaSdkDActivity activity;

  SdkDDownloadReceiver(AlleniaSdkDActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // A missing stat extra gives -1, which falls to the default branch and changes nothing.
      int state = intent.getIntExtra("download_action_stat", -1);
      int progress = intent.getIntExtra("download_action_progress_num", 0);
      String filePath = intent.getStringExtra("download_action_file");
      boolean isCiku = intent.getBooleanExtra("download_action_ciku", false);
      // Updates arrive only while the tip is on screen; hidden tips keep their old state.
      if (activity.resultTipView.getVisibility() != View.VISIBLE) {
        return;
      }
      String message = "";
      switch (state) {
      // Example: progress 40 with isCiku false shows the dictionary label with 40%, and sets state
      // 1 with no file path, so taps are ignored until the download finishes.
      case 1:
        if (isCiku) {
          message = "词库(已下载：" + progress + "%)";
        } else {
          message = "词典(已下载：" + progress + "%)";
        }
        activity.resultTipView.setText(message);
        activity.resultTipView.state = 1;
        activity.resultTipView.downloadFilePath = null;
        activity.resultTipView.isCiku = isCiku;
        break;
      // Failure resets the tip to state 0, so the next tap can start a download again.
      case 2:
        message = "下载失败,请重新下载";
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        message = "词典";
        activity.resultTipView.setText(message);
        activity.resultTipView.state = 0;
        activity.resultTipView.downloadFilePath = null;
        activity.resultTipView.isCiku = isCiku;
        break;
      // Only this state stores the file path, which lets the click listener install it.
      case 3:
        if (isCiku) {
          message = "词库(点击加载)";
        } else {
          message = "词典(点击安装)";
        }
        activity.resultTipView.setText(message);
        activity.resultTipView.state = 3;
        activity.resultTipView.downloadFilePath = filePath;
        activity.resultTipView.isCiku = isCiku;
        break;
      // Handled the same way as state 1.
      case 5:
        if (isCiku) {
          message = "词库(已下载：" + progress + "%)";
        } else {
          message = "词典(已下载：" + progress + "%)";
        }
        activity.resultTipView.setText(message);
        activity.resultTipView.state = 1;
        activity.resultTipView.downloadFilePath = null;
        activity.resultTipView.isCiku = isCiku;
        break;
      default:
        break;
      }
    } catch (Exception ex) {
      LogUtil.logException("AlleniaSdkDActivity", ex);
    }
  }
  
}
