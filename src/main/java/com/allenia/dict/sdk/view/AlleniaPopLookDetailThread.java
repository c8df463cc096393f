/*
 * Background thread that tells the dictionary app's content provider a result's details were
 * opened. It inserts the credential values plus the result's package, ciku, uwid and key at the
 * look_detail URI. The insert runs off the main thread, its return value is ignored, and any
 * failure is only logged.
 */
package com.allenia.dict.sdk.view;

import android.content.ContentValues;
import android.net.Uri;

import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;

class AlleniaPopLookDetailThread extends Thread {
    private final AlleniaPopActivity activity;
    private final SearchResult searchResult;

    AlleniaPopLookDetailThread(AlleniaPopActivity a, SearchResult sr) {
        activity = a;
        searchResult = sr;
    }

    @Override
    public void run() {
        try {
            // The sdk fields are read from the activity when run starts, not when the thread is
            // constructed.
            ContentValues values = SearchRequestBuilder.buildRequestValues(activity.sdkId, activity.sdkSecret, activity.sdkDeviceId, activity.sdkSubId);

            // A null from buildRequestValues ends the thread without contacting the provider.
            if (values == null) {
                return;
            }

            // 查看详情
            values.put("search_packagename", searchResult.getPackageName());
            values.put("search_ciku", searchResult.getCiku());
            values.put("search_uwid", searchResult.getUwid());
            values.put("search_key", searchResult.getKey());

            // The provider is reached through the application context, so the request does not use
            // the activity's own context.
            activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/look_detail"), values);
        } catch (Exception e) {
            LogUtil.logException("AlleniaPopActivity", e);
        }
    }
}
