/*
 * Receives download broadcasts and mirrors them on the style-B popup's result tip. The tip's state
 * and downloadFilePath set here are read later by the click listener: state 0 lets a click start a
 * download, and state 3 installs the saved file.
 */
package com.allenia.dict.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import com.allenia.dict.sdk.tool.LogUtil;

class DownloadReceiver extends BroadcastReceiver {

  final AlleniaSdkBActivity activity;

  DownloadReceiver(AlleniaSdkBActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // A missing state extra gives -1, which falls to default and changes nothing.
      int state = intent.getIntExtra("download_action_stat", -1);
      int progress = intent.getIntExtra("download_action_progress_num", 0);
      String filePath = intent.getStringExtra("download_action_file");
      // Broadcasts that arrive while the tip is hidden are ignored, so the tip is never updated
      // off screen.
      if (activity.resultTip.getVisibility() != View.VISIBLE) {
        return;
      }
      switch (state) {
      // States 1 and 5 both show progress; for example, 42 shows as 42%. Setting state 1 makes a
      // click on the tip do nothing.
      case 1:
      case 5:
        activity.resultTip.setText("词典(已下载：" + progress + "%)");
        activity.resultTip.state = 1;
        activity.resultTip.downloadFilePath = null;
        break;
      case 2:
        Toast.makeText(activity.getApplicationContext(), "下载失败,请重新下载", Toast.LENGTH_LONG).show();
        activity.resultTip.setText("词典");
        activity.resultTip.state = 0;
        activity.resultTip.downloadFilePath = null;
        break;
      // Only this case keeps the file path; a later click on the tip in state 3 installs it.
      case 3:
        activity.resultTip.setText("词典(点击安装)");
        activity.resultTip.state = 3;
        activity.resultTip.downloadFilePath = filePath;
        break;
      default:
        break;
      }
    } catch (Exception ex) {
      LogUtil.logException("AlleniaSdkBActivity", ex);
    }
  }
  
}
