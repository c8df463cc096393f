/*
 * Click dispatcher for the search-result screen. Each clickable view carries a String tag, and the
 * tag chooses the action: download, install or close, open the default dictionary or an entry's
 * detail, play a sound, or add a word. Taps are ignored while requestWaitView is visible.
 */
package com.allenia.dict.sdk.view;

import android.view.View;
import android.view.View.OnClickListener;
import com.allenia.dict.sdk.tool.PackageUtil;

class SdkDClickListener implements OnClickListener {

  final AlleniaSdkDActivity activity;

  SdkDClickListener(AlleniaSdkDActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // Ignores taps while a request is running, so one action cannot be started twice.
    if (activity.requestWaitView.getVisibility() == View.VISIBLE) { //防止重复点击
      return;
    }
    String text = (String) v.getTag();
    if ("allenia_sdkb_search_result_tip".equals(text)) { //下载词库或词典
      // State 0 reacts only when isCiku is set; state 1, written while a download is in progress,
      // falls through and does nothing.
      if (activity.resultTipView.state == 0) { //未下载
        if (activity.resultTipView.isCiku) { //下载词库
          activity.showDownloadBar(0, null);
        }
      } else if (activity.resultTipView.state == 3) { //下载完成
        // State 3 with no file path just closes the activity.
        if (activity.resultTipView.downloadFilePath != null) { //已设置下载路径
          if (activity.resultTipView.isCiku) { //安装词库
            activity.installDictionary();
          } else { //安装词典
            PackageUtil.installApk(
              activity.getApplicationContext(), 
              activity.resultTipView.downloadFilePath
            );
            activity.closeActivity();
          }
        } else {
          activity.closeActivity();
        }
      }
    } else if ("allenia_sdkb_download_bottom_btn1".equals(text)) { //下载词库取消按钮
      activity.closeActivity();
    } else if ("allenia_sdkb_download_bottom_btn2".equals(text)) { //下载词库确定按钮
      // isCiku takes priority over any file path; the activity is closed after every branch.
      if (activity.downloadOkBtn.isCiku) {
        activity.downloadDictInBackground();
      } else if (activity.downloadOkBtn.downloadFilePath != null) { //已设置下载路径
        PackageUtil.installApk(
          activity.getApplicationContext(), 
          activity.downloadOkBtn.downloadFilePath
        );
        activity.closeActivity();
      } else {
        activity.downloadDictWithNotify();
      }
      activity.closeActivity();      
    } else if ("allenia_sdkb_search_result_title_icon".equals(text) ||
        "allenia_sdkb_search_result_title_text".equals(text) ||
        "allenia_sdkb_search_result_title_num".equals(text)) {
      activity.openDictDefault(); //打开默认词典
    } else if ("allenia_sdkb_search_result_content_item".equals(text)) {
      // Views tagged this way must be AlleniaRelativeLayout, or the cast throws.
      AlleniaRelativeLayout lay = (AlleniaRelativeLayout)v;
      if (lay == null || lay.searchItem == null) {
        return;
      }
      activity.openResultDetail(lay.searchItem); //查看词条详情
    } else if ("allenia_sdkb_search_result_recommend_item".equals(text)) {
      activity.openDictDefault(); //打开默认词典
    } else if ("allenia_sdkb_search_result_content_sound".equals(text)) {
      activity.playSound((AlleniaLinearLayout)v); //播放发音
    } else if ("allenia_sdkb_search_result_content_scb".equals(text)) {
      activity.addWord((AlleniaImageView)v); //设置生词本
    }
  }

}
