/*
 * Receives a new and an old width and height; the pop activity's listener compares the heights to
 * tell whether the keyboard opened or closed.
 */
package com.allenia.dict.sdk.view;

interface KeyboardHeightListener {

  void onKeyboardHeightChanged(int w, int h, int oldw, int oldh);

}
