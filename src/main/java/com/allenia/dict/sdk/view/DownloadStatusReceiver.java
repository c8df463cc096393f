/*
 * Listens for download status broadcasts and updates the download panel of an AlleniaSdkCActivity
 * to match. Each broadcast carries a status code, an optional progress text and a file path. The
 * status picks which of the activity's widgets show, and the receiver writes those fields
 * directly. On failure it restores the download button and asks the activity to unregister it. On
 * completion it installs the file and closes the activity.
 */
package com.allenia.dict.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.PackageUtil;
import com.allenia.dict.sdk.tool.StringUtil;

class DownloadStatusReceiver extends BroadcastReceiver {
    /**
     * The activity whose view fields every status case reads and changes.
     */
    final AlleniaSdkCActivity activity;

    DownloadStatusReceiver(AlleniaSdkCActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		try {
            // A broadcast without this extra gets -1, which matches no case, so nothing changes.
            int status = intent.getIntExtra("download_action_stat", -1);
            String progressText = intent.getStringExtra("download_action_progress_text");
            String filePath = intent.getStringExtra("download_action_file");
            switch (status) {
            // download in progress
            case 1:
                if (activity.downloadProgressText.getVisibility() != View.VISIBLE) {
                    activity.downloadProgressText.setVisibility(View.VISIBLE);
                }
                activity.downloadProgressText.setText(progressText);
                break;
            // download failed
            case 2:
                Toast.makeText(activity.getApplicationContext(), "下载失败,请重新下载", Toast.LENGTH_LONG).show();
                activity.downloadTip1.setText("本功能需安装海词词典");
                activity.downloadTip2.setText("(支持上百本权威词典快速查询)");
                activity.downloadProgress.setVisibility(View.GONE);
                activity.cancelButton.setVisibility(View.GONE);
                // Returns the panel to its idle layout so the user can start the download again.
                activity.downloadButton.setVisibility(View.VISIBLE);
                activity.unregisterDownloadReceiver();
                break;
            // download finished: install the file
            case 3:
                // filePath comes from the same broadcast, and the activity closes straight after
                // the install request.
                PackageUtil.installApk(activity.getApplicationContext(), filePath);
                activity.close();
                break;
            // download started
            case 5:
                activity.downloadTip1.setText("正在下载并安装海词词典");
                activity.downloadTip2.setText("(支持上百本权威词典快速查询)");
                activity.downloadProgress.setVisibility(View.VISIBLE);
                // An empty progress text at start hides the view rather than showing a blank line.
                if (!StringUtil.isEmpty(progressText)) {
                    activity.downloadProgressText.setVisibility(View.VISIBLE);
                    activity.downloadProgressText.setText(progressText);
                } else {
                    activity.downloadProgressText.setVisibility(View.GONE);
                }
                activity.cancelButton.setVisibility(View.VISIBLE);
                activity.downloadButton.setVisibility(View.GONE);
                break;
            }
		} catch (Exception e) {
			// Any exception is logged instead of thrown, so steps already applied in a case stay
			// on screen.
			LogUtil.logException("AlleniaSdkCActivity", e);
		}
    }

}
