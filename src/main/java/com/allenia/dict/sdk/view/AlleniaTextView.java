/*
 * TextView that also holds download state for a search-result tip. SdkDDownloadReceiver writes
 * these fields and SdkDClickListener reads them to decide what a tap does.
 */
package com.allenia.dict.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlleniaTextView extends TextView {

  public SearchResult searchItem = null;
  /**
   * Values set elsewhere are 0, 1 and 3; the click listener acts only on 0 and 3.
   */
  public int state = 0;
  public String downloadFilePath = null;
  public boolean isCiku = false;

  public AlleniaTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AlleniaTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AlleniaTextView(Context context) {
    super(context);
  }  

}
