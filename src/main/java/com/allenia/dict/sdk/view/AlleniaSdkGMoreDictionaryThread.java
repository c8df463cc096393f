/*
 * Background thread that reports a more-dictionaries tap to the dictionary app's content provider,
 * then clears the shared ExpiringCache. It sends the credential values, the activity's resultCount
 * and, when present, its searchKey, all read when run starts.
 */
package com.allenia.dict.sdk.view;

import android.content.ContentValues;
import android.net.Uri;

import com.allenia.dict.sdk.tool.ExpiringCache;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;
import com.allenia.dict.sdk.tool.StringUtil;

class AlleniaSdkGMoreDictionaryThread extends Thread {
    private final AlleniaSdkGActivity activity;
    
    AlleniaSdkGMoreDictionaryThread(AlleniaSdkGActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        try {
            ContentValues values = SearchRequestBuilder.buildRequestValues(activity.sdkId, activity.sdkSecret, activity.deviceId, activity.sdkSubId);
            // If buildRequestValues returns null, nothing is sent and the cache is not cleared.
            if (values == null) {
                return;
            }

            // 点击更多词典
            values.put("is_background", false);
            values.put("search_recommend_count", activity.resultCount);

            // A null or empty searchKey is left out of the request.
            if (!StringUtil.isEmpty(activity.searchKey)) {
                values.put("search_key", activity.searchKey);
            }

            activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/more_dictionary"), values);
        
            // The cache is cleared only after a successful insert; an exception skips straight to
            // the catch and the cache keeps its entries.
            ExpiringCache.getInstance().clear();
        } catch (Exception e) {
            LogUtil.logException("AlleniaSdkGActivity", e);
        }
    }
}
