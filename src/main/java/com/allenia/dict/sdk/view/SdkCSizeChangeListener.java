/*
 * Turns size changes of the resizing layout into handler messages: 5 when the height shrinks, 6
 * otherwise. While resultShown is set, the first shrink only clears that flag and posts nothing.
 */
package com.allenia.dict.sdk.view;

import com.allenia.dict.sdk.tool.LogUtil;

class SdkCSizeChangeListener implements KeyboardHeightListener {

  final AlleniaSdkCActivity activity;

  SdkCSizeChangeListener(AlleniaSdkCActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onKeyboardHeightChanged(int w, int h, int oldw, int oldh) {
    LogUtil.warn("AlleniaSdkCActivity", "h = " + h + ", oldh = " + oldh);
    if (activity.resultShown && oldh > h) {
      activity.resultShown = false;
      return;
    }
    // Equal heights fall into the else branch and also post message 6.
    if (oldh > h) { //键盘弹起
      activity.handler.sendEmptyMessage(5);
    } else { //键盘收起
      activity.handler.sendEmptyMessage(6);
    }
  }

}
