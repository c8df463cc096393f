/*
 * On each layout of the style-C popup, compares the root view's height with resizeLayout's height
 * to tell whether the keyboard is covering part of the screen, then posts gravity message 5 or 6.
 */
package com.allenia.dict.sdk.view;

import android.view.ViewTreeObserver;

import com.allenia.dict.sdk.tool.LogUtil;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final AlleniaSdkCActivity activity;

    GlobalLayoutListener(AlleniaSdkCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // For example, a root of 1920 and a layout of 1100 give an offset of 820, over 300, so the
        // keyboard counts as shown. autoSearch lets message 5 go out once per showing, while
        // message 6 goes out on every layout below the threshold.
        final int offset = activity.resizeLayout.getRootView().getHeight() - activity.resizeLayout.getHeight();

        LogUtil.warn("AlleniaSdkCActivity", "offset = " + offset);
        if (offset > 300) {
            if (!activity.autoSearch) {
                return;
            }
            activity.autoSearch = false;
            activity.handler.sendEmptyMessage(5);
        } else {
            activity.autoSearch = true;
            activity.handler.sendEmptyMessage(6);
        }
    }
}
