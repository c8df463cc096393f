/*
 * Off the main thread, asks the dictionary app's content provider to open the full entry for one
 * search result. It inserts a request that carries the SDK credentials plus the result's package,
 * ciku, uwid and key.
 */
package com.allenia.dict.sdk.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;

class LookDetailThread extends Thread {

  final AlleniaSdkBActivity activity;
  
  private final SearchResult searchItem;
  
  LookDetailThread(AlleniaSdkBActivity activity, SearchResult searchItem) {
    this.activity = activity;
    this.searchItem = searchItem;
  }
  
  @Override
  public void run() {
    try {
      ContentValues values = SearchRequestBuilder.buildRequestValues(
        activity.sdkId, activity.secret, activity.deviceId, activity.subId);
      // When the builder returns null, no request is sent at all.
      if (values == null) {
        return;
      }
      values.put("search_packagename", searchItem.getPackageName());
      values.put("search_ciku", searchItem.getCiku());
      values.put("search_uwid", searchItem.getUwid());
      values.put("search_key", searchItem.getKey());
      ContentResolver resolver = activity.getApplicationContext().getContentResolver();
      Uri uri = Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/look_detail");
      // The returned Uri is not used; any exception from the insert is only logged under the
      // style-B tag.
      resolver.insert(uri, values);
    } catch (Exception ex) {
      LogUtil.logException("AlleniaSdkBActivity", ex);
    }
  }

}
