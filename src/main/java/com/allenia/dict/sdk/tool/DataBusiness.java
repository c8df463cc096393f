/*
 * Runs dictionary tasks that each take a TaskResult whose args array carries positional inputs,
 * and hand the same object back with its outcome filled in. Most tasks build base request values
 * with SearchRequestBuilder and insert them into a content provider URI from SdkConstants. They
 * then read the answer from the returned Uri's path, after its first segment. Others read a local
 * dictionary, download a file, unpack a dictionary archive or query the network. Every task sets
 * success to true at once and never clears it, so callers must test message against TaskResult.OK
 * to know whether data holds a result.
 */
package com.allenia.dict.sdk.tool;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;


import java.util.ArrayList;
import java.util.List;

public class DataBusiness {

    /**
     * Monitor for search_word inserts; it is a string literal, so every use of this constant
     * synchronizes on one shared object.
     */
    private static final String SEARCH_WORD_LOCK = "search_word_lock";
    private static final String LOG_TAG = "AlleniaDataBusiness";

    /**
     * Expects args 0 context, 1 sdkId, 2 key, 3 subId, 4 deviceId, 5 search text, 6 to 8 Integer
     * width, text size and line spacing, and 9 a colour string; with fewer than ten args the
     * result stays empty. For a provider answer of /search_word/abc, the tail "abc" is parsed into
     * a SearchResult and cached. A wrong arg type, or a null Integer being unboxed, throws inside
     * the try and is only logged.
     */
    public static TaskResult insertSearchWord(TaskResult result) {
        result.success = true;
        if (result.args != null && result.args.length >= 10) {
            Context context = null;
            String sdkId = null;
            String key = null;
            String deviceId = null;
            String subId = null;
            ContentValues values = null;
            Uri destUri = null;

            try {
                context = (Context) result.args[0];
                sdkId = (String) result.args[1];
                key = (String) result.args[2];
                subId = (String) result.args[3];
                deviceId = (String) result.args[4];
                String searchKey = (String) result.args[5];
                // Null here means sdkId, key or deviceId was empty, and the method returns without
                // OK.
                values = SearchRequestBuilder.buildRequestValues(sdkId, key, deviceId, subId);

                if (values != null) {
                    int searchDefineWidth = (Integer) result.args[6];
                    int searchDefineTextSize = (Integer) result.args[7];
                    int searchDefineTextLineSpace = (Integer) result.args[8];
                    String searchDefineTextColor = (String) result.args[9];
                    values.put(SdkConstants.SEARCH_DEFINE_WIDTH_KEY, searchDefineWidth);
                    values.put(SdkConstants.SEARCH_DEFINE_TEXT_SIZE_KEY, searchDefineTextSize);
                    values.put(SdkConstants.SEARCH_DEFINE_TEXT_LINE_SPACE_KEY, searchDefineTextLineSpace);
                    values.put(SdkConstants.SEARCH_DEFINE_TEXT_COLOR_KEY, searchDefineTextColor);
                    // The length bounds are fixed at 2 and 10 rather than taken from args.
                    values.put(SdkConstants.SEARCH_DEFINE_LENGTH_MIN_KEY, 2);
                    values.put(SdkConstants.SEARCH_DEFINE_LENGTH_MAX_KEY, 10);
                    values.put(SdkConstants.SEARCH_KEY_KEY, searchKey);
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = Uri.parse(SdkConstants.URI_SEARCH_WORD);
                    // Only the insert is serialised; parsing the returned path runs outside the
                    // lock, alongside other callers.
                    synchronized (SEARCH_WORD_LOCK) {
                        destUri = resolver.insert(uri, values);
                        if (destUri == null) {
                            return result;
                        }
                    }

                    String path = destUri.getPath();
                    if (StringUtil.isEmpty(path)) {
                        return result;
                    }
                    // Searching from index 1 skips the leading slash, so index is the slash ending
                    // the first segment. A one-segment path such as /abc gives -1 and no result.
                    int index = path.indexOf("/", 1);
                    if (index == -1) {
                        return result;
                    }

                    path = path.substring(index + 1);

                    // The provider sends this sentinel segment instead of data. handled is set
                    // only here, so the caller can act on it even though message stays unset.
                    if (SdkConstants.OPEN_TELLETO_APP_TIP_KEY.equals(path)) {
                        result.handled = true;
                        return result;
                    }

                    SearchResult searchResult = DictResponseParser.parseSearch(path);
                    // Only a parsable answer is cached, and the cache stores the raw path text
                    // keyed by the bare search text. fetchDictionaryFromNet prefixes its keys with
                    // from_net_, so the two kinds of entry never collide.
                    if (searchResult != null) {
                        result.message = TaskResult.OK;
                        result.data = searchResult;
                        // put it into cache
                        ExpiringCache.getInstance().put(searchKey, path);
                    }
                }

                return result;
            } catch (Exception e) {
                LogUtil.logException(LOG_TAG, e);
                return result;
            }
        }
        return result;
    }

    /**
     * Args 0 to 4 are as in insertSearchWord, then 5 uwid, 6 search text, 7 scode, 8 Integer scode
     * flag and 9 package name; ten are needed. On success data is the unparsed path tail, e.g.
     * /search_sound/k1 gives "k1".
     */
    public static TaskResult playSound(TaskResult result) {
        result.success = true;
        if (result.args != null && result.args.length >= 10) {
            Context context = null;
            String sdkId = null;
            String key = null;
            String deviceId = null;
            String subId = null;
            Uri destUri = null;
            try {
                context = (Context) result.args[0];
                sdkId = (String) result.args[1];
                key = (String) result.args[2];
                subId = (String) result.args[3];
                deviceId = (String) result.args[4];
                String uwid = (String) result.args[5];
                String searchKey = (String) result.args[6];
                String scode = (String) result.args[7];
                int scodeFlag = (Integer) result.args[8];
                String packageName = (String) result.args[9];
                ContentValues values = SearchRequestBuilder.buildRequestValues(sdkId, key, deviceId, subId);
                if (values == null) {
                    return result;
                }

                values.put(SdkConstants.SEARCH_UWID_KEY, uwid);
                values.put(SdkConstants.SEARCH_KEY_KEY, searchKey);
                values.put(SdkConstants.SEARCH_SCODE_KEY, scode);
                values.put(SdkConstants.SEARCH_SCODE_FLAG_KEY, scodeFlag);
                values.put(SdkConstants.SEARCH_PACKAGE_NAME_KEY, packageName);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = Uri.parse(SdkConstants.URI_SEARCH_SOUND);
                destUri = resolver.insert(uri, values);
                if (destUri == null) {
                    LogUtil.warn(LOG_TAG, "发音失败，没有查到发音");
                    return result;
                }

                LogUtil.info(LOG_TAG, destUri.toString());
                // A null path throws here and is caught below, logging the same warning as a
                // malformed answer. Index 0 cannot occur because the search starts at 1, so <= 0
                // works as the -1 test.
                int index = destUri.getPath().indexOf("/", 1);
                if (index <= 0) {
                    LogUtil.warn(LOG_TAG, "发音失败，返回数据错误或发生异常");
                    return result;
                } else {
                    // An empty tail, as from /search_sound/, is not rejected and becomes empty
                    // data with OK.
                    String soundKey = destUri.getPath().substring(index + 1);
                    // The sentinel yields no data and, unlike insertSearchWord, leaves handled
                    // unset.
                    if (SdkConstants.OPEN_TELLETO_APP_TIP_KEY.equals(soundKey)) {
                        return result;
                    }
                    result.message = TaskResult.OK;
                    result.data = soundKey;
                }
                return result;
            } catch (Exception e) {
                LogUtil.logException(LOG_TAG, e);
                LogUtil.warn(LOG_TAG, "发音失败，返回数据错误或发生异常");

                return result;
            }
        }
        return result;
    }

    /**
     * Needs six args: context, sdkId, key, subId, deviceId and search text. Returns the unparsed
     * path tail as data; an empty tail or the sentinel gives no result.
     */
    public static TaskResult openMoreDictionary(TaskResult result) {
        result.success = true;
        if (result.args != null && result.args.length >= 6) {
            try {
                Context context = (Context) result.args[0];
                String sdkId = (String) result.args[1];
                String key = (String) result.args[2];
                String subId = (String) result.args[3];
                String deviceId = (String) result.args[4];
                String searchKey = (String) result.args[5];

                ContentValues values = SearchRequestBuilder.buildRequestValues(sdkId, key, deviceId, subId);
                if (values == null) {
                    return result;
                }

                values.put(SdkConstants.SEARCH_KEY_KEY, searchKey);
                // Put as a boolean, not as the FLAG_TRUE string.
                values.put(SdkConstants.IS_BACKGROUND_KEY, true);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = Uri.parse(SdkConstants.URI_MORE_DICTIONARY);
                Uri destUri = resolver.insert(uri, values);

                if (destUri == null) {
                    return result;
                }
                String path = destUri.getPath();

                if (StringUtil.isEmpty(path)) {
                    return result;
                }

                int index = path.indexOf("/", 1);
                if (index == -1) {
                    return result;
                }
                path = path.substring(index + 1);
                if (StringUtil.isEmpty(path)) {
                    return result;
                }
                if (SdkConstants.OPEN_TELLETO_APP_TIP_KEY.equals(path)) {
                    return result;
                }

                result.message = TaskResult.OK;
                result.data = path;

            } catch (Exception e) {
                LogUtil.logException(LOG_TAG, e);
            }
        }
        return result;

    }

    /**
     * Uses the same six-arg layout as openMoreDictionary but sends only the base request values.
     * It succeeds only when the path tail equals succ exactly, as in /init_app/succ; any other
     * tail leaves message unset.
     */
    public static TaskResult initApp(TaskResult result) {
        result.success = true;
        if (result.args != null && result.args.length >= 6) {
            try {
                Context context = (Context) result.args[0];
                String sdkId = (String) result.args[1];
                String key = (String) result.args[2];
                String subId = (String) result.args[3];
                String deviceId = (String) result.args[4];
                String searchKey = (String) result.args[5];

                ContentValues values = SearchRequestBuilder.buildRequestValues(sdkId, key, deviceId, subId);
                if (values == null) {
                    return result;
                }

                ContentResolver resolver = context.getContentResolver();
                Uri destUri = resolver.insert(Uri.parse(SdkConstants.URI_INIT_APP), values);
                if (destUri == null) {
                    return result;
                }

                String path = destUri.getPath();

                if (StringUtil.isEmpty(path)) {
                    return result;
                }

                int index = path.indexOf("/", 1);
                if (index == -1) {
                    return result;
                }
                path = path.substring(index + 1);

                if ("succ".equals(path)) {
                    result.message = TaskResult.OK;
                    result.data = path;
                }
            } catch (Exception e) {
                LogUtil.logException(LOG_TAG, e);
            }
        }
        return result;

    }

    /**
     * Looks up args[1] in the local dictionary under folder args[2], with no provider call, and
     * needs three args and a non-null context. The key must be all single-byte (treated as
     * English) or all Chinese, so mixed text such as "ab中" returns no result. On success it wraps
     * one item in a SearchResult, with network recommendation off.
     */
    public static TaskResult searchLocalDictionary(TaskResult result) {
        result.success = true;
        try {
            if (result.args != null && result.args.length >= 3) {
                Context context = null;
                context = (Context) result.args[0];
                if (context == null) {
                    return result;
                }

                String key = (String) result.args[1];
                if (StringUtil.isEmpty(key)) {
                    return result;
                }

                boolean isEnglish = StringUtil.isSingleByte(key);
                if (!isEnglish && !StringUtil.isAllChinese(key)) {
                    return result;
                }

                String localDictFolder = (String) result.args[2];

                com.allenia.dict.sdk.view.SearchResult recommendResult = new com.allenia.dict.sdk.view.SearchResult();
                if (isEnglish) {
                    // The source label follows the script test above.
                    recommendResult.setSourceName("Lexa英汉词典");
                } else {
                    recommendResult.setSourceName("Lexa汉语词典");
                }
                recommendResult.setPackageName(SdkConstants.APP_PACKAGE_NAME);
                recommendResult.setKey(key);
                recommendResult.setScbHidden(true);
                recommendResult.setScbEnabled(true);
                recommendResult.setUwid("123456789");
                int recommendCount = 0;
                // A null manager or a missing entry marks the item as recommend instead of
                // failing; the item still carries its key, source and package.
                LocalDictManager localDict = LocalDictManager.getInstance(localDictFolder);
                if (localDict == null) {
                    recommendResult.setRecommend(true);
                } else {
                    localDict.loadAll();
                    String recommendData = localDict.lookupEntry(key);
                    //本地加载解析
                    com.allenia.dict.sdk.view.SearchResult resultFrom = DictResponseParser.parseAudioLine(recommendData);

                    if (resultFrom == null) {
                        recommendResult.setRecommend(true);
                    } else {
                        recommendResult.setKey(resultFrom.getKey());
                        recommendResult.setSoundCode(resultFrom.getSoundCode());
                        recommendResult.setPhonetic(resultFrom.getPhonetic());
                        recommendResult.setDefinitions(resultFrom.getDefinitions());

                        // The related key is set only when the entry found has a different,
                        // non-empty key. Querying "went" and getting an entry keyed "go" sets it
                        // to "go"; an entry keyed "went", or one with no key, clears it.
                        if (key.equals(resultFrom.getKey()) || StringUtil.isEmpty(resultFrom.getKey())) {
                            recommendResult.setRelatedKey(null);
                        } else {
                            recommendResult.setRelatedKey(resultFrom.getKey());
                        }
                    }
                    // The recommend count comes from readEntryByte and stays 0 when there is no
                    // dictionary.
                    recommendCount = localDict.readEntryByte(key);
                }
                List<com.allenia.dict.sdk.view.SearchResult> items = new ArrayList<com.allenia.dict.sdk.view.SearchResult>();
                items.add(recommendResult);
                SearchResult searchResult = new SearchResult();
                searchResult.setItems(items);
                searchResult.setRecommendCount(recommendCount);
                searchResult.setRecommendNet(false);
                searchResult.setMoreDictTip(SdkConstants.DICT_REFERENCE_NAME);

                result.message = TaskResult.OK;
                result.data = searchResult;

                return result;
            }
        } catch (Exception e) {
            LogUtil.logException(LOG_TAG, e);
        }
        return result;

    }

    /**
     * Needs a context and a non-empty URL. The file name is the md5 of the URL appended directly
     * to the folder string, so one URL always maps to one file, and the folder must end with a
     * separator. data holds the path downloadFile returns.
     */
    public static TaskResult downloadSound(TaskResult result) {
        result.success = true;
        if (result.args != null && result.args.length >= 2) {
            try {
                Context context = (Context) result.args[0];
                if (context == null) {
                    return result;
                }

                String url = (String) result.args[1];
                if (StringUtil.isEmpty(url)) {
                    return result;
                }

                String folder = DataManager.getSoundDir(context);
                if (StringUtil.isEmpty(folder)) {
                    return result;
                }

                String destFile = folder + Md5Util.md5(url);
                destFile = HttpUtil.downloadFile(url, destFile);
                if (destFile == null) {
                    return result;
                }

                result.message = TaskResult.OK;
                result.data = destFile;
            } catch (Exception e) {
                LogUtil.logException(LOG_TAG, e);
            }
            return result;

        }
        return result;
    }

    /**
     * Args are the dictionary folder and an archive path. Existing files are installed first; with
     * no archive, that outcome stands. If the archive exists, the files are deleted, the result is
     * reset to FAIL, and the archive is unpacked and installed again, so OK holds only if that
     * second install returns 0. There is no try block, so a bad arg type propagates to the caller.
     */
    public static TaskResult installDictionary(TaskResult result) {
        result.success = true;
        if (result.args != null && result.args.length >= 2) {
            String localDictFolder = (String) result.args[0];
            String zipFile = (String) result.args[1];
            LocalDictManager localDict = LocalDictManager.getInstance(localDictFolder);
            if (localDict == null) {
                return result;
            }
            int retValue = localDict.installAll();
            if (retValue == 0) {
                result.message = TaskResult.OK;
                result.data = localDictFolder;
            }
            if (!DataManager.fileExists(zipFile)) {
                return result;
            }
            LocalDictManager.deleteDictFiles(localDictFolder);
            // 旧词库已删除，新词库装好之前不算成功
            result.message = TaskResult.FAIL;
            result.data = null;

            // A failed unzip leaves the old files deleted and the result at FAIL.
            if (!ZipUtil.unzip(zipFile, localDictFolder)) {
                return result;
            }
            retValue = localDict.installAll();
            if (retValue == 0) {
                result.message = TaskResult.OK;
                result.data = localDictFolder;
            }
            return result;
        }
        return result;
    }

    /**
     * Takes the same six args as openMoreDictionary; sdkId, key, deviceId and search text must be
     * non-empty, while subId may be empty. It queries the network directly rather than through the
     * provider, and exceptions are not caught here. A parsable response is cached raw under
     * from_net_ plus the search text, e.g. from_net_apple.
     */
    public static TaskResult fetchDictionaryFromNet(TaskResult result) {
        result.success = true;
        if (result.args != null && result.args.length >= 6) {
            Context context = (Context) result.args[0];
            String sdkId = (String) result.args[1];
            String key = (String) result.args[2];
            String subId = (String) result.args[3];
            String deviceId = (String) result.args[4];
            String searchKey = (String) result.args[5];
            if (StringUtil.isEmpty(searchKey) || StringUtil.isEmpty(sdkId)
                    || StringUtil.isEmpty(key) || StringUtil.isEmpty(deviceId)) {
                return result;
            }
            String url = UrlBuilder.buildQueryUrl(context, sdkId, key, deviceId, subId, searchKey);
            String data = HttpUtil.request(url, false, false);
            SearchResult searchResult = DictResponseParser.parseSuggestions(data);
            if (searchResult != null) {
                result.message = TaskResult.OK;
                result.data = searchResult;
                // put it into cache
                ExpiringCache.getInstance().put("from_net_" + searchKey, data);
            }
        }
        return result;
    }
}
