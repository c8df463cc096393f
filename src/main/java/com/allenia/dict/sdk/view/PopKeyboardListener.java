/*
 * Turns height changes into uiHandler messages for the pop activity: 5 when the height shrinks,
 * and 6 otherwise, equal heights included.
 */
package com.allenia.dict.sdk.view;

import com.allenia.dict.sdk.tool.LogUtil;

class PopKeyboardListener implements KeyboardHeightListener {

  final AlleniaPopActivity activity;

  PopKeyboardListener(AlleniaPopActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onKeyboardHeightChanged(int w, int h, int oldw, int oldh) {
    LogUtil.warn("AlleniaPopActivity", "h = " + h + ", oldh = " + oldh);
    // For example, oldh 1800 and h 1000 send 5.
    if (oldh > h) { //键盘弹起
      activity.uiHandler.sendEmptyMessage(5);
    } else { //键盘收起
      activity.uiHandler.sendEmptyMessage(6);
    }
  }

}
