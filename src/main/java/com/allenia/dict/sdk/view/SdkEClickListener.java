/*
 * Click dispatcher for the E activity, chosen by each view's String tag. It closes the activity,
 * installs or downloads a dictionary, opens more dictionaries, opens an entry's detail, plays a
 * sound, or adds a word to the vocabulary.
 */
package com.allenia.dict.sdk.view;

import android.view.View;
import android.view.View.OnClickListener;
import com.allenia.dict.sdk.tool.PackageUtil;

class SdkEClickListener implements OnClickListener {

  final AlleniaSdkEActivity activity;

  SdkEClickListener(AlleniaSdkEActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // Ignores taps while a request is running, so one action cannot be started twice.
    if (activity.requestWaitView.getVisibility() == View.VISIBLE) { //防止重复点击
      return;
    }
    String text = (String) v.getTag();
    if ("allenia_sdke_download_btn1".equals(text)) {
      activity.closeActivity();
    } else if ("allenia_sdke_download_btn2".equals(text)) { //下载词典
      // With a file path already stored the APK is installed; otherwise the download starts.
      // Either way the activity closes.
      if (activity.downloadOkBtn.downloadFilePath != null) { //已设置下载路径
        PackageUtil.installApk(
          activity.getApplicationContext(), 
          activity.downloadOkBtn.downloadFilePath
        );
      } else {
        activity.downloadDictionary();
      }
      activity.closeActivity();
    } else if ("allenia_sdkb_search_result_title_icon".equals(text) ||
        "allenia_sdkb_search_result_title_text".equals(text) ||
        "allenia_sdkb_search_result_title_num".equals(text)) {
      activity.startMoreDictionary(); //打开默认词典
    } else if ("allenia_sdkb_search_result_content_item".equals(text)) {
      // Views tagged this way must be AlleniaRelativeLayout, or the cast throws.
      AlleniaRelativeLayout lay = (AlleniaRelativeLayout)v;
      if (lay == null || lay.searchItem == null) {
        return;
      }
      activity.startLookDetail(lay.searchItem); //查看词条详情
    } else if ("allenia_sdkb_search_result_recommend_item".equals(text)) {
      activity.startMoreDictionary(); //打开默认词典
    } else if ("allenia_sdkb_search_result_content_sound".equals(text)) {
      activity.playSound((AlleniaLinearLayout)v); //播放发音
    } else if ("allenia_sdkb_search_result_content_scb".equals(text)) {
      activity.addToVocabulary((AlleniaImageView)v); //设置生词本
    }
  }

}
