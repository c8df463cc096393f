/*
 * Watches global layout passes to tell whether the soft keyboard has shrunk the popup layout, and
 * posts gravity changes to the activity's handler.
 */
package com.allenia.dict.sdk.view;

import android.view.ViewTreeObserver;

import com.allenia.dict.sdk.tool.LogUtil;

class AlleniaPopLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final AlleniaPopActivity activity;

    AlleniaPopLayoutListener(AlleniaPopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The offset is the root height minus the layout height. For example, 1920 - 1100 = 820,
        // which exceeds 300, so the keyboard counts as shown.
        final int offset = activity.resizeLayout.getRootView().getHeight() - activity.resizeLayout.getHeight();

        LogUtil.warn("AlleniaPopActivity", "offset = " + offset);
        if (offset > 300) {
            // autoSearch ensures message 5 is sent once per keyboard opening, not on every layout
            // pass while the keyboard stays up.
            if (!activity.autoSearch) {
                return;
            }
            activity.autoSearch = false;
            activity.uiHandler.sendEmptyMessage(5);
        } else {
            activity.autoSearch = true;
            activity.uiHandler.sendEmptyMessage(6);
        }
    }
}
