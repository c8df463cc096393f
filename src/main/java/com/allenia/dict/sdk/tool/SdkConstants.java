/*
 * Holds the shared string and int constants for the dictionary SDK: broadcast actions, download
 * state codes, provider URIs, ContentValues key names, flag values and user-facing text.
 * DataBusiness and SearchRequestBuilder read the URIs and keys when they build provider requests
 * and decode the answers. The rest are plain values for other parts of the SDK.
 */
package com.allenia.dict.sdk.tool;

public class SdkConstants {
    public static final String SDK_CONFIGURE_KEY = "haci_sdk_configure";
    /**
     * SDK_VERSION is sent under this key in every request SearchRequestBuilder builds.
     */
    public static final String SDK_VERSION_KEY = "allenia_sdk_version";
    public static final String SDK_VERSION = "1.0";
    public static final String PHONETIC_FONT_FILE = "allenia_phonetic_symbol.ttf";// 音标字体文件

    // 广播action
    public static final String ACTION_DOWNLOAD_APK = "cn.dict.android.pro.sdk.download_apk";
    /**
     * Action strings are matched verbatim. Two are full dotted names and the rest are bare
     * strings, so sender and receiver must use the same constant.
     */
    public static final String ACTION_DOWNLOAD_STAT = "download_action_stat";
    public static final String ACTION_DOWNLOAD_PROGRESS_TEXT = "download_action_progress_text";
    public static final String ACTION_DOWNLOAD_PROGRESS_NUM = "download_action_progress_num";
    public static final String ACTION_DOWNLOAD_FILE = "download_action_file";
    public static final String ACTION_DOWNLOAD_CIKU = "download_action_ciku";
    public static final String ACTION_INSTALL_APK = "cn.dict.android.pro.sdk.install_apk";

    // 下载状态码
    public static final int STATE_CODE_0 = 0;
    /**
     * Each state code equals its suffix, e.g. STATE_CODE_3 is 3. Comparing against the constants
     * rather than literals keeps both sides in step.
     */
    public static final int STATE_CODE_1 = 1;
    public static final int STATE_CODE_2 = 2;
    public static final int STATE_CODE_3 = 3;
    public static final int STATE_CODE_4 = 4;
    public static final int STATE_CODE_5 = 5;

    // 默认下载文件
    public static final String APP_FILE_NAME = "allenia_app_file.apk";
    /**
     * Default source and local file name for the package download.
     */
    public static final String APP_DOWNLOAD_URL = "http://downloads.example/phone/files/app.apk";

    /**
     * All but the split_word URI share one provider authority. DataBusiness inserts into
     * search_word, search_sound, more_dictionary and init_app, and reads each answer from the path
     * of the Uri that insert returns. split_word names a different authority, so it reaches a
     * separate provider.
     */
    public static final String URI_SEARCH_WORD = "content://cn.dict.android.pro.contentprovider_searchword/search_word";// 搜索单词或者短语
    public static final String URI_SEARCH_SOUND = "content://cn.dict.android.pro.contentprovider_searchword/search_sound";// 搜索发音（MP3）
    public static final String URI_ADD_SCB = "content://cn.dict.android.pro.contentprovider_searchword/add_scb";// 添加到生词本
    public static final String URI_PLAY_SOUND = "content://cn.dict.android.pro.contentprovider_searchword/play_sound";// 单词或短语发音
    public static final String URI_LOOK_DETAIL = "content://cn.dict.android.pro.contentprovider_searchword/look_detail";// 查看详细释义
    public static final String URI_MORE_DICTIONARY = "content://cn.dict.android.pro.contentprovider_searchword/more_dictionary";// 更多词典释义
    public static final String URI_INIT_APP = "content://cn.dict.android.pro.contentprovider_searchword/init_app";//初始化
    public static final String URI_BOOK_DATA = "content://cn.dict.android.pro.contentprovider_searchword/book_data";
    public static final String URI_BOOK_CONTENT = "content://cn.dict.android.pro.contentprovider_searchword/book_content";
    public static final String URI_BOOK_WORD = "content://cn.dict.android.pro.contentprovider_searchword/book_word";
    public static final String URI_SPLIT_WORD = "content://cn.dict.android.pro.word_split_contentprovider/split_word";//initial split word

    // URI 地址Key
    public static final String SDK_ID_KEY = "allenia_sdk_id";
    /**
     * SearchRequestBuilder fills the id, sub id, device id, token and random keys on every
     * request; the search_* keys below are added per task.
     */
    public static final String SDK_SECRET_KEY = "allenia_sdk_secret";
    public static final String SDK_DEVICE_ID_KEY = "allenia_sdk_deviceId";
    public static final String SDK_SUB_ID_KEY = "allenia_sdk_sub_id";
    public static final String SEARCH_TOKEN_KEY = "search_token";
    public static final String SEARCH_RANDOM_KEY = "search_random";
    public static final String APK_LENGTH_KEY = "allenia_apk_length";
    public static final String CIKU_LENGTH_KEY = "allenia_ciku_length";
    public static final String SDK_CIKU_KEY = "allenia_sdk_ciku";
    public static final String HIDE_INPUT_KEY = "hide_input";
    public static final String HIDE_MORE_DICTIONARY_KEY = "hide_more_dictionary";
    public static final String SEARCH_TYPE_KEY = "search_type";
    public static final String SEARCH_UWID_KEY = "search_uwid";
    public static final String SEARCH_KEY_KEY = "search_key";
    public static final String RELATED_KEYS_KEY = "related_keys";
    public static final String SEARCH_SCODE_KEY = "search_scode";
    public static final String SEARCH_SCODE_FLAG_KEY = "search_scode_flag";
    public static final String SEARCH_PACKAGE_NAME_KEY = "search_packagename";
    public static final String SOUND_FILE_PATH_KEY = "sound_file_path";
    public static final String SEARCH_CIKU_KEY = "search_ciku";
    /**
     * The SEARCH_DEFINE_* keys carry insertSearchWord's layout args 6 to 9, plus the minimum and
     * maximum lengths, which are always 2 and 10.
     */
    public static final String SEARCH_DEFINE_WIDTH_KEY = "search_define_width";
    public static final String SEARCH_DEFINE_TEXT_SIZE_KEY = "search_define_text_size";
    public static final String SEARCH_DEFINE_TEXT_LINE_SPACE_KEY = "search_define_text_line_space";
    public static final String SEARCH_DEFINE_TEXT_COLOR_KEY = "search_define_text_color";
    public static final String SEARCH_DEFINE_LENGTH_MIN_KEY = "search_define_length_min";
    public static final String SEARCH_DEFINE_LENGTH_MAX_KEY = "search_define_length_max";
    public static final String SEARCH_RECOMMEND_COUNT_KEY = "search_recommend_count";

    /**
     * This package name is also the prefix of the provider authorities above, and it is stamped as
     * the package on local lookup results.
     */
    public static final String APP_PACKAGE_NAME = "cn.dict.android.pro";
    public static final String APP_VERSION_NAME = "5.3.0";

    // URI 参数Value
    public static final String FLAG_FALSE = "0";
    /**
     * Flags are the strings "0" and "1", not booleans. IS_BACKGROUND_KEY is the exception:
     * openMoreDictionary puts it as a boolean.
     */
    public static final String FLAG_TRUE = "1";
    public static final String IS_BACKGROUND_KEY = "is_background";
    public static final String CLICK_X_KEY = "click_x";
    public static final String CLICK_Y_KEY = "click_y";
    public static final String CLICK_UP_Y_KEY = "click_up_y";
    public static final String CLICK_DOWN_Y_KEY = "click_down_y";

    public static final String FULLSCREEN_FLAG_KEY = "allenia_flag_fullscreen";
    public static final String SPLIT_CONTENT_KEY = "split_content";
    public static final String SPLIT_OFFSET_KEY = "split_offset";

    public static final String TEMP_FILE_SUFFIX = ".temp";
    /**
     * A provider may return this as the path tail in place of data. DataBusiness compares it with
     * equals after dropping the first segment; insertSearchWord marks the result handled, and the
     * other tasks just return with no data.
     */
    public static final String OPEN_TELLETO_APP_TIP_KEY = "request_need_open_telleto_app_tip";

    // UI text constants
    public static final String TIP_NEED_INSTALL_DICT = "本功能需安装Lexa词典";
    /**
     * TIP_SUPPORT_DICT_QUERY_ALT holds the same text as TIP_SUPPORT_DICT_QUERY, but they are
     * separate constants, so editing one leaves the other unchanged.
     */
    public static final String TIP_SUPPORT_DICT_QUERY = "(支持上百本权威词典快速查询)";
    public static final String TIP_DOWNLOADING_DICT = "正在下载并安装Lexa词典";
    public static final String TIP_SUPPORT_DICT_QUERY_ALT = "(支持上百本权威词典快速查询)";
    public static final String BUTTON_CONTINUE = "继续";
    public static final String BUTTON_CANCEL_UNDERLINED = "<u>取消</u>";
    public static final String BUTTON_CLICK_INSTALL = "点击安装";
    public static final String MESSAGE_DOWNLOAD_FAILED = "下载失败,请重新下载";
    /**
     * searchLocalDictionary sets this as the more-dictionary tip of its result.
     */
    public static final String DICT_REFERENCE_NAME = "参考词典";
    public static final String MESSAGE_NOT_FOUND = "未找到";
    public static final String MESSAGE_WORD_NOT_FOUND = "没有找到所查询的单词";
    public static final String MESSAGE_PRONUNCIATION_FAILED = "获取单词发音失败";
    public static final String MESSAGE_DICT_NOT_ACTIVATED_PRONOUNCE = "该词典未激活,每天只能发音一次";
    public static final String MESSAGE_NO_NETWORK = "无有效网络,请检查您的网络连接";
    public static final String MESSAGE_DICT_NOT_ACTIVATED_NOTEBOOK = "该词典未激活,不能添加到生词本";

    // 初始化等待
    public static final String MESSAGE_FIRST_USE_INITIALIZING = "首次使用\n正在初始化词典，请稍候...";
    /**
     * The first-use message above embeds a newline, so it spans two lines wherever line breaks are
     * honoured.
     */
    public static final String MESSAGE_INIT_FAILED = "初始化词典失败";

    public static final String MESSAGE_QUERYING_RECOMMEND = "正在查询推荐词典";
    public static final String TITLE_TIP = "提示";
    public static final String MESSAGE_ENABLE_DICT_DOWNLOAD_16M = "开启词典功能，请下载安装Lexa（约16M）";
    public static final String BUTTON_CANCEL = "取消";
    public static final String BUTTON_DOWNLOAD = "下载";
    public static final String BUTTON_INSTALL = "安装";
    public static final String BUTTON_CORRECT = "纠错";
    public static final String BUTTON_COPY = "复制";
    public static final String BUTTON_HIGHLIGHT = "高亮";
    public static final String BUTTON_NOTE = "笔记";
    public static final String BUTTON_SHARE = "分享";
    public static final String LABEL_DICT = "词典";
    public static final String LABEL_DICT_CLICK_INSTALL = "词典(点击安装)";
    /**
     * The prefix opens a parenthesis that the percent suffix closes, so prefix + "45" + suffix
     * reads as a bracketed download percentage.
     */
    public static final String LABEL_DICT_DOWNLOADED_PREFIX = "词典(已下载：";
    public static final String LABEL_PERCENT_SUFFIX = "%)";
    public static final String MESSAGE_BACKGROUND_DOWNLOAD_NOTIFY = "后台下载开启，完成后自动通知";
    public static final String MESSAGE_DICT_BACKGROUND_DOWNLOADED = "Lexa词典已在后台下载，稍候即可使用";
    public static final String MESSAGE_LIBRARY_BACKGROUND_DOWNLOADED = "词库已在后台下载，稍候即可使用";
    public static final String MESSAGE_LOADING_LIBRARY = "正在加载词库，请稍候...";
    public static final String MESSAGE_LIBRARY_LOAD_FAILED = "词库加载失败";
    public static final String LABEL_LIBRARY = "词库";
    public static final String LABEL_LIBRARY_CLICK_LOAD = "词库(点击加载)";
    /**
     * Same pattern for the library; LABEL_LIBRARY_PERCENT_SUFFIX has the same text as
     * LABEL_PERCENT_SUFFIX.
     */
    public static final String LABEL_LIBRARY_DOWNLOADED_PREFIX = "词库(已下载：";
    public static final String LABEL_LIBRARY_PERCENT_SUFFIX = "%)";
    public static final String MESSAGE_LIBRARY_BACKGROUND_LATER = "词库已在后台下载,稍后即可使用。";
    /**
     * The sizes in these messages are fixed text and never derived from the length keys above.
     */
    public static final String MESSAGE_ENABLE_LOCAL_LIBRARY_6M = "开启词典功能，请下载本地词库（约6M）";
    public static final String MESSAGE_MORE_DICT_16M = "参考更多好词典，请下载安装Lexa（约16M）";
    public static final String MESSAGE_DETAIL_16M = "查看详细讲解，请下载安装Lexa（约16M）";
    public static final String MESSAGE_ONLINE_QUERY_16M = "联网查询，请下载安装Lexa（约16M）";
    /**
     * MESSAGE_ENABLE_DICT_16M has the same text as MESSAGE_ENABLE_DICT_DOWNLOAD_16M.
     */
    public static final String MESSAGE_ENABLE_DICT_16M = "开启词典功能，请下载安装Lexa（约16M）";
}
