/*
 * RelativeLayout that carries a public SearchResult. The click listeners cast the clicked row to
 * this type and open that entry's detail, and they ignore the click while the field is still null.
 */
package com.allenia.dict.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AlleniaRelativeLayout extends RelativeLayout {

  public SearchResult searchItem = null;

  public AlleniaRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AlleniaRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AlleniaRelativeLayout(Context context) {
    super(context);
  }  

}
