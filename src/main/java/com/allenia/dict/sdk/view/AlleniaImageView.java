/*
 * ImageView that carries a public SearchResult, so a click handler can read the entry straight
 * from the clicked view. It stays null until assigned.
 */
package com.allenia.dict.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlleniaImageView extends ImageView {

  public SearchResult searchItem = null;

  public AlleniaImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AlleniaImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AlleniaImageView(Context context) {
    super(context);
  }  

}
