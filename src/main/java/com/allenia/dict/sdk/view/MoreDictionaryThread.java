/*
 * Off the main thread, asks the dictionary app's provider to open its own lookup with the style-B
 * popup's current key and recommend count, then empties the shared expiring cache.
 */
package com.allenia.dict.sdk.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import com.allenia.dict.sdk.tool.ExpiringCache;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;
import com.allenia.dict.sdk.tool.StringUtil;

class MoreDictionaryThread extends Thread {

  final AlleniaSdkBActivity activity;
  
  MoreDictionaryThread(AlleniaSdkBActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    try {
      ContentValues values = SearchRequestBuilder.buildRequestValues(
        activity.sdkId, activity.secret, activity.deviceId, activity.subId);
      if (values == null) {
        return;
      }
      // The background flag and the recommend count go with every request. The key is added only
      // when it is not empty, so an empty key sends no search_key at all.
      values.put("is_background", false);
      values.put("search_recommend_count", activity.recommendCount);
      if (!StringUtil.isEmpty(activity.searchKey)) {
        values.put("search_key", activity.searchKey);
      }
      ContentResolver resolver = activity.getApplicationContext().getContentResolver();
      Uri uri = Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/more_dictionary");
      resolver.insert(uri, values);
      // Cleared only after the insert returns without throwing; an exception skips this step.
      ExpiringCache.getInstance().clear();
    } catch (Exception ex) {
      LogUtil.logException("AlleniaSdkBActivity", ex);
    }
  }

}
