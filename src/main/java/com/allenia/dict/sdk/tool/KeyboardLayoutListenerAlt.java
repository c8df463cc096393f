package com.allenia.dict.sdk.tool;

import android.view.ViewTreeObserver.OnGlobalLayoutListener;

class KeyboardLayoutListenerAlt implements OnGlobalLayoutListener {
    final SoftInputResizer target;

    KeyboardLayoutListenerAlt(SoftInputResizer target) {
        this.target = target;
    }

    @Override
    public void onGlobalLayout() {
        try {
            // Exceptions are logged and swallowed, so a failed adjustment does not crash the
            // layout pass.
            target.adjustLayout();
        } catch (Exception ex) {
            LogUtil.logException("AndroidBug5497Workaround", ex);
        }
    }

}
