/*
 * Runs a style-C search for the related word stored as the clicked view's tag, after clearing
 * relatedKeys. These are the same steps the search button takes with the typed text.
 */
package com.allenia.dict.sdk.view;

import android.view.View;
import android.view.View.OnClickListener;

class ItemClickListener implements OnClickListener {

  final AlleniaSdkCActivity activity;

  ItemClickListener(AlleniaSdkCActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    String text = (String) v.getTag();
    activity.relatedKeys = "";
    activity.search(text, true);
  }

}
