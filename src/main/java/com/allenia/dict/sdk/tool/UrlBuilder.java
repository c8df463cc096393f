/*
 * Builds download and word-query request URLs that carry SDK identity parameters and a time-based
 * token. Both builders hash the secret key joined with the current milliseconds, send the same
 * milliseconds as random, and add ADID only when the Android id is non-empty.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;

public class UrlBuilder {

    public static String buildDownloadUrl(Context ctx, String sdkId, String secretKey, String deviceId, String subId) {
        long nowTime = System.currentTimeMillis();
        // Example: key "k" at 1700 ms hashes the string "k1700".
        String token = Md5Util.md5(secretKey + nowTime);

        StringBuilder url = new StringBuilder("http://capi.wordbook.example/dclient/sdkdl.php?");
        url.append("sdk_id=" + sdkId);
        url.append("&sdk_sub_id=" + subId);
        url.append("&sdk_deviceid=" + deviceId);
        url.append("&dtype=dict");
        url.append("&random=" + nowTime);
        url.append("&pf=n");
        url.append("&token=" + token);

        String hardCode = AlleniaManager.getAndroidId(ctx);
        if (!StringUtil.isEmpty(hardCode)) {
            url.append("&ADID=" + hardCode);
        }

        return url.toString();
    }

    /**
     * Returns a fixed address with no parameters added.
     */
    public static String getSdkUrl() {
        return "http://3g.wordbook.example/d/get.php?type=allenia_sdk";
    }

    public static String buildQueryUrl(Context ctx, String sdkId, String secretKey, String deviceId, String subId, String word) {
        long nowTime = System.currentTimeMillis();
        String token = Md5Util.md5(secretKey + nowTime);

        StringBuilder sb = new StringBuilder("http://api.wordbook.example/sdkol.php?");
        // Only the word is URL-encoded; the id values are appended as given.
        word = StringUtil.urlEncode(word, "UTF-8");
        sb.append("q=" + word);
        sb.append("&sdk_id=" + sdkId);
        sb.append("&sdk_sub_id=" + subId);
        sb.append("&sdk_deviceid=" + deviceId);
        sb.append("&dtype=dict");
        sb.append("&random=" + nowTime);
        sb.append("&pf=n");
        sb.append("&token=" + token);

        String hardCode = AlleniaManager.getAndroidId(ctx);
        if (!StringUtil.isEmpty(hardCode)) {
            sb.append("&ADID=" + hardCode);
        }

        return sb.toString();
    }

}
