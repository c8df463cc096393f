/*
 * Receives download broadcasts for the dictionary app and mirrors them in the popup's download
 * controls. Each intent carries a state code in download_action_stat, optional progress text, and
 * the path of the finished package. The switch updates the activity's views according to the
 * state. On failure it unregisters the receiver through the activity; on completion it installs
 * the file and closes the popup. Any exception is logged, not rethrown.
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

/**
 * 用于处理词典下载的广播
 */
class AlleniaPopDownloadReceiver extends BroadcastReceiver {
    private final AlleniaPopActivity activity;

    AlleniaPopDownloadReceiver(AlleniaPopActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // 状态
            final int state = intent.getIntExtra("download_action_stat", -1);
            // 下载百分比文本
            final String download_text = intent.getStringExtra("download_action_progress_text");
            // 安装包的地址
            final String download_file = intent.getStringExtra("download_action_file");

            // A missing state defaults to -1 and, like any other unlisted code, passes through the
            // switch with no effect.
            switch (state) {
                // State 5 puts the panel into its downloading layout: progress bar and cancel
                // button shown, download button hidden. The percentage text appears only when it
                // is non-empty.
                case 5: {
                    activity.downloadTip1.setText("正在下载并安装蓝山字典");
                    activity.downloadTip2.setText("(支持上百本权威词典快速查询)");
                    activity.downloadProgress.setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(download_text)) {
                        activity.downloadProgressText.setVisibility(View.VISIBLE);
                        activity.downloadProgressText.setText(download_text);
                    } else {
                        activity.downloadProgressText.setVisibility(View.GONE);
                    }
                    activity.cancelButton.setVisibility(View.VISIBLE);
                    activity.downloadButton.setVisibility(View.GONE);
                    break;
                }
                case 1:
                    // State 1 is a progress tick that only updates the percentage text. It makes
                    // the text visible if it was hidden, for example when state 5 arrived with
                    // empty text.
                    if (activity.downloadProgressText.getVisibility() != View.VISIBLE) {
                        activity.downloadProgressText.setVisibility(View.VISIBLE);
                    }
                    activity.downloadProgressText.setText(download_text);
                    break;
                // State 2 is a failure. The panel returns to its install-prompt layout with the
                // download button shown again, and the receiver is unregistered so later
                // broadcasts no longer update this popup.
                case 2: {
                    Toast.makeText(activity.getApplicationContext(),
                            "下载失败,请重新下载",
                            Toast.LENGTH_LONG).show();

                    activity.downloadTip1.setText("本功能需安装蓝山字典");
                    activity.downloadTip2.setText("(支持上百本权威词典快速查询)");
                    activity.downloadProgress.setVisibility(View.GONE);
                    activity.cancelButton.setVisibility(View.GONE);
                    activity.downloadButton.setVisibility(View.VISIBLE);
                    activity.unregisterDownloadReceiver();
                    break;
                }
                // State 3 hands the download_action_file path to installApk and dismisses the
                // popup right after the install starts.
                case 3: {
                    // 安装这个文件
                    PackageUtil.installApk(activity.getApplicationContext(), download_file);

                    // 关闭此页面
                    activity.dismissPopup();
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.logException("AlleniaPopActivity", e);
        }
    }
}
