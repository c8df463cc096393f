/*
 * Runs work for the E activity on the handler's thread, chosen by message code. Codes 0 to 4 map
 * to requesting recommendations, dictionary init, playing a sound with the file path and package
 * name taken from the bundle, searching the current searchKey, and closing the window. Unknown
 * codes are ignored.
 */
package com.allenia.dict.sdk.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SdkEHandler extends Handler {

  final AlleniaSdkEActivity activity;

  SdkEHandler(AlleniaSdkEActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0: //查询推荐词典
        activity.requestRecommend();
        break;
      case 1: //初始化词典
        activity.initDictionary();
        break;
      case 2:
        Bundle bundle = msg.getData();
        // startPlaySound is called only when a bundle is present; either string may still be null
        // if that key is missing.
        if (bundle != null) {
          String filePath = bundle.getString("filePath");
          String packageName = bundle.getString("packageName");
          activity.startPlaySound(filePath, packageName);
        }
        break;
      case 3: //查询结果
        // Uses the activity's searchKey at the moment the message is handled.
        activity.startSearch(activity.searchKey);
        break;
      case 4: //退出窗口
        activity.closeActivity();
        break;
      default:
        break;
    }
  }

}
