/*
 * LinearLayout that reports every size change to a single KeyboardHeightListener; measure and
 * layout simply defer to LinearLayout.
 */
package com.allenia.dict.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlleniaResizeLayout extends LinearLayout {

  private KeyboardHeightListener sizeChangeListener;

  public AlleniaResizeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AlleniaResizeLayout(Context context) {
    super(context);
  }

  /**
   * Only one listener is kept: a later call replaces the earlier one, and passing null stops the
   * reports.
   */
  public void setSizeChangeListener(KeyboardHeightListener listener) { 
    sizeChangeListener = listener; 
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {    
    super.onSizeChanged(w, h, oldw, oldh);
    // Size changes are ignored until a listener is set; the width and height pass through
    // unchanged, both old and new.
    if (sizeChangeListener != null) {
      sizeChangeListener.onKeyboardHeightChanged(w, h, oldw, oldh);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
  }
  
}
