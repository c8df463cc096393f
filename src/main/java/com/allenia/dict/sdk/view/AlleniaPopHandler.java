/*
 * Runs the popup activity's deferred steps on this handler's thread, choosing the step by message
 * code. Code 0 requests the recommendation count, 1 starts dictionary init, 2 starts a download
 * described in the bundle, 3 reruns the current search, 4 attaches the keyboard size listener, and
 * 5 and 6 change the layout gravity. Unlisted codes do nothing.
 */
package com.allenia.dict.sdk.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

class AlleniaPopHandler extends Handler {

    private final AlleniaPopActivity activity;

    AlleniaPopHandler(AlleniaPopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                // Message 2 expects the bundle keys filePath and packageName; a missing key comes
                // through as null and is still passed on.
                Bundle ab = message.getData();

                if (ab != null) {
                    String downloadUrl = ab.getString("filePath");
                    String packageName = ab.getString("packageName");
                    activity.startDownloadThread(downloadUrl, packageName);
                }

                break;
            case 1:
                activity.startInitDictionary();
                break;
            case 3:
                // The search is rerun with the activity's stored searchKey and false, unlike the
                // true passed when the search button is tapped.
                activity.search(activity.searchKey, false);
                break;
            case 0:
                activity.requestRecommendCount();
                break;
            case 4:
                // resizeLayout may not be set yet, so each layout message checks it first.
                if (activity.resizeLayout != null) {
                    activity.resizeLayout.setSizeChangeListener(new PopKeyboardListener(activity));
                }
                break;
            // Code 5 centres the layout horizontally only, and code 6 centres it fully; both codes
            // come from the layout listener.
            case 5:
                if (activity.resizeLayout != null) {
                    activity.resizeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                break;
            case 6:
                if (activity.resizeLayout != null) {
                    activity.resizeLayout.setGravity(Gravity.CENTER);
                }
                break;
        }
    }
}
