/*
 * LinearLayout that carries a public SearchResult, read back by click handlers from the clicked
 * view; null until assigned.
 */
package com.allenia.dict.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlleniaLinearLayout extends LinearLayout {

  public SearchResult searchItem = null;

  public AlleniaLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AlleniaLinearLayout(Context context) {
    super(context);
  }  

}
