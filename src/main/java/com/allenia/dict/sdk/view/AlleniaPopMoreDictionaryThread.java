/*
 * Background thread that reports a more-dictionaries tap to the dictionary app's content provider.
 * It sends the credential values, the activity's relatedCount and, when present, its searchKey.
 * Those activity fields are read when run executes, so the values sent are the ones current at
 * that moment, not at construction.
 */
package com.allenia.dict.sdk.view;

import android.content.ContentValues;
import android.net.Uri;

import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;
import com.allenia.dict.sdk.tool.StringUtil;

class AlleniaPopMoreDictionaryThread extends Thread {
    private final AlleniaPopActivity activity;

    AlleniaPopMoreDictionaryThread(AlleniaPopActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        try {
            ContentValues values = SearchRequestBuilder.buildRequestValues(activity.sdkId, activity.sdkSecret,
                    activity.sdkDeviceId, activity.sdkSubId);
            // If buildRequestValues returns null, nothing is sent.
            if (values == null) {
                return;
            }

            // 点击更多词典
            values.put("is_background", false);
            values.put("search_recommend_count", activity.relatedCount);

            // A null or empty searchKey is left out of the values entirely instead of being sent
            // as an empty entry.
            if (!StringUtil.isEmpty(activity.searchKey)) {
                values.put("search_key", activity.searchKey);
            }

            // The insert result is ignored; any exception from the provider is caught below and
            // logged.
            activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/more_dictionary"), values);
        } catch (Exception e) {
            LogUtil.logException("AlleniaPopActivity", e);
        }
    }
}
