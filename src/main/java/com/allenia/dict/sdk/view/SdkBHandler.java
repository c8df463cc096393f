/*
 * Runs style-B popup work, chosen by message code, on the thread that owns this handler: 0 queries
 * the recommend count, 1 starts the dictionary init, 2 starts a download whose file path and
 * package come in the message's data bundle, and 3 searches the activity's current searchKey.
 */
package com.allenia.dict.sdk.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SdkBHandler extends Handler {

  final AlleniaSdkBActivity activity;

  SdkBHandler(AlleniaSdkBActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0: //查询推荐词典
        activity.queryRecommendCount();
        break;
      case 1: //初始化词典
        activity.startDictInit();
        break;
      case 2:
        Bundle bundle = msg.getData();
        // A message posted without these keys passes a null path and a null package.
        if (bundle != null) {
          String filePath = bundle.getString("filePath");
          String packageName = bundle.getString("packageName");
          activity.startDownloadThread(filePath, packageName);
        }
        break;
      case 3: //查询结果
        // The key is read when the message runs, not when it was sent.
        activity.startSearch(activity.searchKey);
        break;
      default:
        break;
    }
  }

}
