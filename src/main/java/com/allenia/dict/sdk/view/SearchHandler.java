/*
 * Handles the style-C popup's UI messages on its looper. Code 3 re-runs the search for searchKey,
 * and 4 attaches the size listener to resizeLayout. Codes 5 and 6, posted by the layout listener
 * when the keyboard shows or hides, switch resizeLayout's gravity to horizontal centre or to full
 * centre.
 */
package com.allenia.dict.sdk.view;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

class SearchHandler extends Handler {

    private final AlleniaSdkCActivity activity;

    SearchHandler(AlleniaSdkCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 3:
                // Passes false, whereas the click handlers pass true.
                activity.search(activity.searchKey, false);
                break;
            case 4:
                // The layout may not exist yet, so every case checks it first; unknown codes are
                // ignored.
                if (activity.resizeLayout != null) {
                    activity.resizeLayout.setSizeChangeListener(new SdkCSizeChangeListener(activity));
                }
                break;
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
