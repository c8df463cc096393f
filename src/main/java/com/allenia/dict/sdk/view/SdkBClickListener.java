/*
 * Dispatches every click in the style-B popup by the clicked view's String tag. The result tip
 * starts a download or installs the file, depending on resultTip.state. The title parts and the
 * recommend row open the dictionary app. Result rows, sound buttons and word-book buttons call the
 * activity with the view that carries the result.
 */
package com.allenia.dict.sdk.view;

import android.view.View;
import android.view.View.OnClickListener;
import com.allenia.dict.sdk.tool.PackageUtil;

class SdkBClickListener implements OnClickListener {

  final AlleniaSdkBActivity activity;

  SdkBClickListener(AlleniaSdkBActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // Clicks are dropped while the wait view shows, so a request already in flight cannot be
    // started a second time.
    if (activity.requestWaitView.getVisibility() == View.VISIBLE) { //防止重复点击
      return;
    }
    String text = (String) v.getTag();
    if ("allenia_sdkb_search_result_tip".equals(text)) { //下载词典
      // State 1, a download in progress, matches neither branch, so the click does nothing.
      if (activity.resultTip.state == 0) { //未下载
        activity.showDownloadView();
      } else if (activity.resultTip.state == 3) { //下载完成
        // The popup closes in state 3 even if no file path has arrived.
        if (activity.resultTip.downloadFilePath != null) { //安装词典
          PackageUtil.installApk(
            activity.getApplicationContext(), 
            activity.resultTip.downloadFilePath
          );
        }
        activity.dismiss();
      }
    } else if ("allenia_sdkb_download_bottom_btn1".equals(text)) { //取消按钮
      activity.dismiss();
    } else if ("allenia_sdkb_download_bottom_btn2".equals(text)) { //下载按钮
      activity.startBackgroundDownload();
      activity.dismiss();
    } else if ("allenia_sdkb_search_result_title_icon".equals(text) ||
        "allenia_sdkb_search_result_title_text".equals(text) ||
        "allenia_sdkb_search_result_title_num".equals(text)) {
      activity.openMoreDictionary(); //打开默认词典
    } else if ("allenia_sdkb_search_result_content_item".equals(text)) {
      // The tag fixes the view type, so the cast matches; a row that carries no result is ignored.
      AlleniaRelativeLayout lay = (AlleniaRelativeLayout)v;
      if (lay == null || lay.searchItem == null) {
        return;
      }
      activity.openResultDetail(lay.searchItem); //查看词条详情
    } else if ("allenia_sdkb_search_result_recommend_item".equals(text)) {
      activity.openMoreDictionary(); //打开默认词典
    } else if ("allenia_sdkb_search_result_content_sound".equals(text)) {
      activity.playSound((AlleniaLinearLayout)v); //播放发音
    } else if ("allenia_sdkb_search_result_content_scb".equals(text)) {
      activity.addWord((AlleniaImageView)v); //设置生词本
    }
  }

}
