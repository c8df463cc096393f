/*
 * Runs the SdkF activity's deferred steps by message code. Code 0 requests recommendations, 1
 * starts initialisation, 2 starts a sound download, 3 reruns the search for the stored searchKey,
 * and 4 closes the screen. Unlisted codes are ignored.
 */
package com.allenia.dict.sdk.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class AlleniaSdkFHandler extends Handler {

    AlleniaSdkFHandler(AlleniaSdkFActivity a) {
        this.activity = a;
    }
    private final AlleniaSdkFActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
            {
                // Message 2 reads filePath and packageName from the bundle; a missing key yields
                // null and is passed on unchecked.
                Bundle ab = msg.getData();

                if (ab != null) {
                    String downloadUrl = ab.getString("filePath");
                    String packageName = ab.getString("packageName");

                    activity.downloadSoundAsync(downloadUrl, packageName);
                }
            }
            break;
            case 1:
                activity.startInitAllenia();
                break;
            case 3:
                activity.startSearch(activity.searchKey, false);
                break;
            case 0:
                activity.requestRecommend();
                break;
            case 4:
                activity.closeActivity();
                break;
        }
    }
}
