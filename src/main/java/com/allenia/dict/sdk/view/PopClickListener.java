/*
 * Click handler for word links: it reads the word from the clicked view's String tag, clears
 * relatedKeys and then starts a new search on the activity.
 */
package com.allenia.dict.sdk.view;

import android.view.View;
import android.view.View.OnClickListener;

class PopClickListener implements OnClickListener {

  final AlleniaPopActivity activity;

  PopClickListener(AlleniaPopActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    String text = (String) v.getTag();
    activity.relatedKeys = "";
    activity.search(text, true);
  }

}
