/*
 * Runs the SdkG activity's deferred steps by message code. Code 0 queries recommendations, 1
 * initialises the dictionary, 2 starts a download thread, 3 searches again for the stored
 * searchKey, and 4 closes the screen. Unlisted codes do nothing.
 */
package com.allenia.dict.sdk.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class AlleniaSdkGHandler extends Handler {

    AlleniaSdkGHandler(AlleniaSdkGActivity a) {
        this.activity = a;
    }
    private final AlleniaSdkGActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
            {
                // Message 2 reads filePath and packageName from the bundle; a missing key becomes
                // null and is passed to startDownloadThread unchecked.
                Bundle ab = msg.getData();

                if (ab != null) {
                    String downloadUrl = ab.getString("filePath");
                    String packageName = ab.getString("packageName");

                    activity.startDownloadThread(downloadUrl, packageName);
                }
            }
            break;
            case 1:
                activity.initAlleniaDict();
                break;
            case 3:
                activity.searchWord(activity.searchKey, false);
                break;
            case 0:
                activity.queryRecommend();
                break;
            case 4:
                activity.closeActivity();
                break;
        }
    }
}
