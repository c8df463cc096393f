/*
 * Provides a process-wide singleton that holds the app id, the secret, an optional sub id and a
 * persisted device id, and uses them to open a lookup screen or to find the word at a text offset.
 * The constructor sets the static mode flags from layoutStyle once. searchWord reads layoutStyle
 * again on every call to choose the activity and layout, so layoutStyle should be set before the
 * first getInstance call. splitWord returns the single character at the offset unless a letter and
 * digit scan, a local split dictionary, a local dictionary manager or a content provider finds a
 * longer word. closeCiku releases the local readers.
 */
package com.allenia.dict.sdk.tool;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.allenia.dict.sdk.view.AlleniaPopActivity;
import com.allenia.dict.sdk.view.AlleniaSdkBActivity;
import com.allenia.dict.sdk.view.AlleniaSdkCActivity;
import com.allenia.dict.sdk.view.AlleniaSdkDActivity;
import com.allenia.dict.sdk.view.AlleniaSdkEActivity;
import com.allenia.dict.sdk.view.AlleniaSdkFActivity;
import com.allenia.dict.sdk.view.AlleniaSdkGActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlleniaManager
{
    private static final String TAG = "AlleniaManager";
    
    public static final boolean LOG_ENABLED = false;
    
    public static final boolean DEBUG_MODE = false;
    
    public static boolean splitEnabled = true;
    
    /**
     * Set by the constructor from layoutStyle and false only for style 3. When both this and
     * fullscreenMode are false, searchWord requires the installed dictionary app before opening a
     * screen.
     */
    public static boolean bundledDictionary = false; 
    
    /**
     * Set by the constructor from layoutStyle; it is true for styles 3, 4 and 6.
     */
    public static boolean fullscreenMode = false;
    
    //是否隐藏输入框
    private boolean hideInput = false;
    
    //是否隐藏更多词典
    private boolean hideMoreDictionary = false;
    
    //词典样式
    public static int layoutStyle = 5;
    
    /**
     * Created by the first getInstance call with valid arguments. Later calls return the same
     * object and ignore any new secret or id.
     */
    private static AlleniaManager instance = null;
    
    private String appId = null;
    
    private String appSecret = null;
    
    /**
     * Loaded from ConfigStore, or generated once and stored there, so it stays the same across
     * launches as long as the stored value survives.
     */
    private String deviceId = null;
    
    /**
     * Optional and set through setAllenia_sdk_sub_id. The search intent, the provider query and
     * the download URL read it at call time, so it may still be null there.
     */
    private String alleniaSdkSubId = null;
    
    /**
     * Set by the constructor from layoutStyle: false for styles 1 and 3, true for 2, 4, 5, 6 and
     * 7.
     */
    public static boolean sdkEnabled = false;

    /**
     * Stores the credentials, loads or creates the device id, then maps the current layoutStyle
     * onto the three static flags. A style outside 1 to 7 leaves the flags at their current
     * values.
     */
    private AlleniaManager(Context context, String alleniaSdkSecret, String alleniaSdkId)
    {    
        this.appSecret =  alleniaSdkSecret;
        this.appId = alleniaSdkId;
        
        
        //判断配置文件中是否保存了deviceId
        deviceId = ConfigStore.getInstance(context).getString("allenia_sdk_deviceId");
        
        // An empty stored value leads to a new id, which is saved so the next construction reads
        // it back instead of generating another.
        if (StringUtil.isEmpty(deviceId))
        {
            //生成一个deviceId
            deviceId = generateDeviceId(context);
            //保存到配置文件
            ConfigStore.getInstance(context).setString("allenia_sdk_deviceId", deviceId);
        }
        
        // Style to flags: 1 is bundled only; 2, 5 and 7 are bundled and SDK; 3 is fullscreen only;
        // 4 and 6 set all three flags true.
        switch(layoutStyle)
        {
            case 1:
                bundledDictionary = true;
                sdkEnabled = false;
                fullscreenMode = false;
                break;
            case 2:
                bundledDictionary = true;
                sdkEnabled = true;
                fullscreenMode = false;
                break;
            case 3:
                bundledDictionary = false;
                sdkEnabled = false;
                fullscreenMode = true;
                break;
            case 4:
                bundledDictionary = true;
                sdkEnabled = true;
                fullscreenMode = true;
                break;
            case 5:
                bundledDictionary = true;
                sdkEnabled = true;
                fullscreenMode = false;
                break;
            case 6:
                bundledDictionary = true;
                sdkEnabled = true;
                fullscreenMode = true;
                break;
            case 7:
                bundledDictionary = true;
                sdkEnabled = true;
                fullscreenMode = false;
                break;
        }
    }
    
    private String generateDeviceId(Context context)
    {
        //以appId, 时间(秒), 设备信息(品牌, 主板, CpuApi, 版本号)得到md5
        long timeStamp = System.currentTimeMillis()/1000;
        // The time in seconds makes every generation produce a different id, so the id stays
        // stable only because the constructor persists it.
        String source = appId + timeStamp + Build.BRAND + Build.BOARD + Build.CPU_ABI + Build.VERSION.RELEASE;
        
        //尝试获取android id拼到source中
        String androidId = getAndroidId(context);
        if (!StringUtil.isEmpty(androidId))
            source += androidId;
        
        String md5Source = Md5Util.md5(source);
        
        LogUtil.warn(TAG, "md5Source = " + md5Source);
        
        // substring throws if the digest is null or shorter than 9 characters, and the catch then
        // returns the digest as it is.
        try
        {
            //将当前时间(秒)的16进制表示插入到md5的第9位后, 再去掉末尾8位
            String random = Long.toHexString(timeStamp);
            LogUtil.warn(TAG, "random = " + random);
            String prefix = md5Source.substring(0, 9);
            String suffix = md5Source.substring(9);
            // Example: a 32-character digest gives a 9-character prefix and a 23-character suffix.
            // With an 8-digit hex time the joined string has 40 characters, and dropping the last
            // 8 leaves 32: digest characters 0 to 8, the time, then digest characters 9 to 23.
            String deviceId = prefix + random + suffix;
            deviceId = deviceId.substring(0, deviceId.length() - 8);
            
            LogUtil.warn(TAG, "deviceId = " + deviceId);
            
            return deviceId;
        }
        catch (Exception e)
        {
            //插入异常, 直接用md5
            return md5Source;
        }
    }
    
    /**
     * Sends the text and offset to an external split content provider through
     * ContentResolver.insert, and the answer comes back encoded in the path of the returned Uri.
     * Returns null on bad input, a failed request build, a null or empty answer, a path with no
     * second slash, or any exception, which is logged.
     */
    private AlleniaSplitResult querySplitProvider(Context context, String searchData, int wordOffset)
    {
        if (context == null || StringUtil.isEmpty(searchData) || wordOffset < 0 || wordOffset >= searchData.length())
            return null;
        
        try
        {
            //构造对contentprovider的查询参数
            ContentValues requestValues = SearchRequestBuilder.buildRequestValues(appId, appSecret, deviceId, alleniaSdkSubId);
            
            //参数构造失败，返回null
            if (requestValues == null)
                return null;
            
            //加上查询需要的参数
            requestValues.put("split_content", searchData);
            requestValues.put("split_offset",  wordOffset);
            
            Uri newUri = context.getApplicationContext().getContentResolver().insert(Uri.parse("content://cn.dict.android.pro.word_split_contentprovider/split_word"), requestValues);
            
            if (newUri == null)
                return null;
            
            String splitResultStr = newUri.getPath();
            
            if (StringUtil.isEmpty(splitResultStr))
                return null;
            
            // Skips the first path segment. For the path /split_word/abc, indexOf finds the slash
            // at 11, so parseSplit receives abc.
            int index = splitResultStr.indexOf("/", 1);
            
            if (index == -1)
                return null;
            
            return DictResponseParser.parseSplit(splitResultStr.substring(index + 1));
        }
        catch (Exception e)
        {
            LogUtil.logException(TAG, e);
        }
        
        return null;
    }
    
    /**
     * Grows a word left and right from wordOffset over letters and digits and writes key, start
     * and an exclusive end into the passed result, which it also returns. The character at
     * wordOffset itself is never tested, so the caller checks it first.
     */
    private AlleniaSplitResult findWordBounds(AlleniaSplitResult result, String searchData, int wordOffset)
    {
        String word = null;
        int start = 0;
        int end = 0;
        int i = 0;
        int l = searchData.length();
        
        for (i = wordOffset - 1; i >= 0; i--)
        {
            char c = searchData.charAt(i);
            
            if (!StringUtil.isLetter(c) && !StringUtil.isDigit(c))
                break;
        }
        
        // The left scan stops on the first character that is not a letter or digit, or runs down
        // to -1, so start is the index just after where it stopped.
        start = i + 1;
        
        for (i = wordOffset + 1; i < l; i++)
        {
            char c = searchData.charAt(i);
            
            if (!StringUtil.isLetter(c) && !StringUtil.isDigit(c))
                break;
        }
        
        // Example: in "hi, hello world" at offset 6, the left scan stops at the space at 3 and the
        // right scan at the space at 9. That gives start 4, end 8, key hello and result.end 9.
        end = i - 1;
        word = searchData.substring(start, end + 1);
        result.key = word;
        result.start = start;
        result.end = end + 1;
        
        return result;
    }
    
    /**
     * Tries every window of 4, 3, 2 and 1 characters that covers wordOffset and lies inside
     * searchData, and keeps each window that dict.split recognizes, with its start and exclusive
     * end. It sorts the matches with SplitResultComparator and returns the first, whose
     * relatedKeys lists up to three of the next keys separated by newlines. With no match, the
     * passed splitWord comes back unchanged.
     */
    private AlleniaSplitResult splitByDictionary(SplitDictLoader dict, AlleniaSplitResult splitWord, String searchData, int wordOffset)
    {
        String word = null;
        int start = wordOffset;
        int end = wordOffset;
        int i = 0;
        int l = searchData.length();
        
        List<AlleniaSplitResult> splitWords = new ArrayList<AlleniaSplitResult>();
        
        // The length guards only skip window sizes that can never fit. The start and end checks
        // inside each loop still reject windows that cross either end of the text.
        if (l >= 4)
        {
            start = wordOffset;
            end = wordOffset;
            
            // i is how far the window reaches right of wordOffset. With offset 1 in a 5-character
            // text, i=3 gives 1..4 and i=2 gives 0..3, while i=1 and i=0 would start before 0 and
            // are skipped.
            for (i = 3; i >= 0; i--)
            {
                start = wordOffset - (3 - i);
                end = wordOffset + (i - 0);
                
                if (start < 0 || end >= l)
                    continue;
                
                word = searchData.substring(start, end + 1);
                
                AlleniaSplitResult splitWordFour = dict.split(word);
                
                if (splitWordFour != null)
                {
                    splitWordFour.start = start;
                    splitWordFour.end = end + 1;
                    splitWords.add(splitWordFour);
                }
            }
        }
        
        if (l >= 3)
        {
            start = wordOffset;
            end = wordOffset;
            
            for (i = 2; i >= 0; i--)
            {
                start = wordOffset - (2 - i);
                end = wordOffset + (i - 0);
                
                if (start < 0 || end >= l)
                    continue;
                
                word = searchData.substring(start, end + 1);
                
                AlleniaSplitResult splitWordThree = dict.split(word);
                
                if (splitWordThree != null)
                {
                    splitWordThree.start = start;
                    splitWordThree.end = end + 1;
                    splitWords.add(splitWordThree);
                }
            }
        }
        
        if (l >= 2)
        {
            start = wordOffset;
            end = wordOffset;
            
            for (i = 1; i >= 0; i--)
            {
                start = wordOffset - (1 - i);
                end = wordOffset + (i - 0);
                
                if (start < 0 || end >= l)
                    continue;
                    
                word = searchData.substring(start, end + 1);

                AlleniaSplitResult splitWordTwo = dict.split(word);
                
                if (splitWordTwo != null)
                {
                    splitWordTwo.start = start;
                    splitWordTwo.end = end + 1;
                    splitWords.add(splitWordTwo);
                }
            }
        }
        
        // The single-character window always fits, because splitWord has already checked that
        // wordOffset is inside searchData.
        AlleniaSplitResult splitWordOne = dict.split(searchData.substring(wordOffset, wordOffset + 1));
        
        if (splitWordOne != null)
        {
            splitWordOne.start = wordOffset;
            splitWordOne.end = wordOffset + 1;
            splitWords.add(splitWordOne);
        }
        
        //不存在分词结果,直接返回
        if (StringUtil.isEmpty(splitWords))
            return splitWord;
        //保存合并后的分词结果
        String mergeKey = "";
        
        //对分析结果进行排序, 得到最优分词
        Collections.sort(splitWords, new SplitResultComparator());
        splitWord = splitWords.get(0);
        
        // Matches after the fourth are dropped. With a single match, relatedKeys stays as
        // dict.split left it.
        if (splitWords.size() > 3)
        {
            //暂存分词后面3个key
            mergeKey = splitWords.get(1).key + "\n" + splitWords.get(2).key
                                                    + "\n" + splitWords.get(3).key;
            //保存到最优分词的relatedKeys字段中
            splitWord.relatedKeys = mergeKey;
        }
        else if (splitWords.size() == 3)
        {
            mergeKey = splitWords.get(1).key + "\n" + splitWords.get(2).key;
            
            splitWord.relatedKeys = mergeKey;
        }
        else if (splitWords.size() == 2)
        {
            splitWord.relatedKeys = splitWords.get(1).key;
        }
        
        return splitWord;
    }
    
    /**
     * 获取Android Id
     */
    public static String getAndroidId(Context context)
    {
        String anid = null;
        
        try
        {
            // Any exception, such as a null context, leaves anid null, which generateDeviceId
            // treats as having no Android id.
            anid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch(Exception e)
        {}
        
        return anid;
    }
    
    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity)
    {
        int statusBarHeight = 0;
        
        try
        {
            Rect frame = new Rect();
            // The top of the visible display frame is the height taken above the window, which is
            // used as the status bar height.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
            
            // When the frame gives 0, the height is read by reflection from the platform's
            // internal status_bar_height dimension.
            if (statusBarHeight == 0)
            {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
            	Object obj = c.newInstance();
            	Field field = c.getField("status_bar_height");
            	int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            }
        }
        catch(Exception e)
        {
            // Any reflection or lookup failure is logged, and the method returns the height found
            // so far, normally 0.
            LogUtil.logException(AlleniaManager.TAG, e);
        }
        
        return statusBarHeight;
    }
    
    /**
     * 获取单例实例
     */
    public static AlleniaManager getInstance(Context context, String alleniaSdkSecret, String alleniaSdkId)
    {
        // These checks run before the singleton check, so a null context or empty credentials
        // return null even after the instance exists.
        if (context == null)
            return null;
        
        if (StringUtil.isEmpty(alleniaSdkSecret) || StringUtil.isEmpty(alleniaSdkId))
            return null;
        
        if (instance == null)
            instance = new AlleniaManager(context, alleniaSdkSecret, alleniaSdkId);
        
        return instance;
    }
    
    public void setAllenia_sdk_sub_id(String alleniaSdkSubId)
    {
        this.alleniaSdkSubId = alleniaSdkSubId;
    }
    
    /**
     * searchWord
     */
    public void searchWord(Context context, String searchData)
    {
        // Uses no related keys and showStatusBar true.
        searchWord(context, searchData, null, true);
    }
    
    public void searchWord(Context context, String searchData, String relatedKeys, boolean showStatusBar)
    {
        // The click coordinates default to 0.
        searchWord(context, searchData, relatedKeys, 0, 0, 0, 0, showStatusBar);
    }
    
    public void searchWord(Context context, String searchData, String relatedKeys, int clickX, int clickY, int clickUpY, int clickDownY, boolean showStatusBar)
    {
        if (context == null)
            return;
        
        if (StringUtil.isBlank(searchData))
            return;
        
        // In the constructor's table no style from 1 to 7 leaves both flags false. This check
        // therefore only applies if another style was set at construction or the public flags were
        // changed directly.
        if (!fullscreenMode && !bundledDictionary && !alleniaDictionaryInstall(context))
        {
            Toast.makeText(context, "请先安装最新版本的雅言辞书", Toast.LENGTH_LONG).show();
            return;
        }
        
        String targetLayout = null;
        Class<?> targetClass = null;
        
        // Style to screen: 1 is AlleniaPopActivity; 2 is B; 3 is C with the pop layout; 4 is D
        // with the sdkb layout; 5, 6 and 7 are E, F and G with the sdke layout. Any other style
        // returns without opening anything.
        if (layoutStyle == 1)
        {
            targetLayout = "allenia_pop_layout";
            targetClass = AlleniaPopActivity.class;
        }
        else if (layoutStyle == 2)
        {
            targetLayout = "allenia_sdkb";
            targetClass = AlleniaSdkBActivity.class;
        }
        else if (layoutStyle == 3)
        {
            targetLayout = "allenia_pop_layout";
            targetClass = AlleniaSdkCActivity.class;
        }
        else if (layoutStyle == 4)
        {
            targetLayout = "allenia_sdkb";
            targetClass = AlleniaSdkDActivity.class;
        }
        else if (layoutStyle == 5)
        {
            targetLayout = "allenia_sdke";
            targetClass = AlleniaSdkEActivity.class;
        }
        else if (layoutStyle == 6)
        {
            targetLayout = "allenia_sdke";
            targetClass = AlleniaSdkFActivity.class;
        }
        else if (layoutStyle == 7)
        {
            targetLayout = "allenia_sdke";
            targetClass = AlleniaSdkGActivity.class;
        }
        
        if (targetClass == null || targetLayout == null)
            return;
        
        //检查layout布局是否存在
        int layoutId = ResourceUtil.getResourceId(context, "layout", targetLayout);
        // The layout must exist as a resource in the host app, otherwise the call returns
        // silently.
        if (layoutId <= 0)
            return;

        // Everything the target activity needs travels as extras, including the credentials and
        // the device id. Note that showStatusBar is sent under allenia_flag_fullscreen.
        Intent intent = new Intent();
        
        intent.setClass(context, targetClass);
        
        intent.putExtra("allenia_sdk_id", appId);
        intent.putExtra("allenia_sdk_secret", appSecret);
        intent.putExtra("allenia_sdk_sub_id", alleniaSdkSubId);
        intent.putExtra("allenia_sdk_deviceId", deviceId);
        intent.putExtra("search_key", searchData);
        intent.putExtra("related_keys", relatedKeys);
        intent.putExtra("hide_input", hideInput);
        intent.putExtra("hide_more_dictionary", hideMoreDictionary);
        intent.putExtra("click_x", clickX);
        intent.putExtra("click_y", clickY);
        intent.putExtra("click_up_y", clickUpY);
        intent.putExtra("click_down_y", clickDownY);
        intent.putExtra("allenia_flag_fullscreen", showStatusBar);
        
        // context must be an Activity. After the start it is cast to call
        // overridePendingTransition(0, 0), which turns off the transition animation.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0, 0);
    }
    
    /**
     * 从指定内容的指定位置查询一个词
     */
    public AlleniaSplitResult splitWord(Context context, String searchData, int wordOffset, int type, String path)
    {
        // Returns null only for a null context, empty text or an out-of-range offset. Otherwise
        // the result is defaultResult, the single character at wordOffset, whenever no lookup
        // finds something else.
        if (context == null || StringUtil.isEmpty(searchData) || wordOffset < 0 || wordOffset >= searchData.length())
            return null;
        
        char firstChar = searchData.charAt(wordOffset);
        
        AlleniaSplitResult result = null;
        AlleniaSplitResult defaultResult = new AlleniaSplitResult();
        defaultResult.key = String.valueOf(firstChar);
        defaultResult.start = wordOffset;
        defaultResult.end = wordOffset + 1;
        
        // Type 1 lets classifyGbkChar pick the path. Code 1 keeps the single character, -1 runs
        // the letter and digit scan when the character is a letter or digit, and 0 uses the split
        // dictionary at path if it loads.
        if (type == 1)
        {
            try
            {
                int charType = StringUtil.classifyGbkChar(firstChar);
                
                if (charType != 1)
                {
                    if (charType == -1)
                    {
                        if (StringUtil.isLetter(firstChar) || StringUtil.isDigit(firstChar))
                            result = findWordBounds(defaultResult, searchData, wordOffset);
                    }
                    else if (charType == 0 && context != null)
                    {
                        //本地词典分词
                        SplitDictLoader dict = SplitDictLoader.getInstance(context, path);
                        if (dict.ensureLoaded())
                            result = splitByDictionary(dict, defaultResult, searchData, wordOffset);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure during classification or splitting falls back to the single
                // character.
                result = null;
                LogUtil.logException(TAG, e);
            }
        }
        else if (type == 2)
        {
            // Type 2 first asks the local dictionary manager. When that gives nothing or marks the
            // result as not split, the content provider is queried, and its answer replaces the
            // result only if it is non-null.
            LocalDictManager splitDict = LocalDictManager.getInstance(DataManager.getCikuDir(context));
            
            if(splitDict != null)
               result = splitDict.expandOrSplit(searchData, wordOffset);
            
            if (result == null || (!result.split))
            {
                //调用contentProvider
                AlleniaSplitResult splitWord = querySplitProvider(context, searchData, wordOffset);
                
                if (splitWord != null)
                    result = splitWord;
            }
        }
        
        // Also reached with null for every type other than 1 and 2.
        if (result == null)
            result = defaultResult;
        
        return result;
    }
    
    public String getDownLoadApkUrl(Context context)
    {
        if (context == null)
            return null;
        
        // Returns null for a null context; otherwise the URL is built from the same credentials
        // the search intent carries.
        return UrlBuilder.buildDownloadUrl(context, appId, appSecret, deviceId, alleniaSdkSubId);
    }
    
    public static String getAlleniaSplitUrl()
    {
        return "http://wordsplit.example/d/get.php?type=allenia_split";
    }
    
    /**
     * 检查词典应用是否安装
     */
    public static boolean alleniaDictionaryInstall(Context context)
    {
        if (context == null)
            return false;
        
        // True only if the dictionary package is installed at version 5.3.0 or later. searchWord
        // uses it to show a toast instead of opening a screen.
        return PackageUtil.isPackageVersionAtLeast(context, "cn.dict.android.pro", "5.3.0");
    }
    
    /**
     * 关闭本地词库
     */
    public static void closeCiku()
    {
        //释放分词工具
        SplitDictLoader.release();
        // Releases SplitDictLoader and LocalDictManager, which splitWord uses, along with
        // AlleniaDict and AllBinReader.
        AlleniaDict.release();
        AllBinReader.close();
        LocalDictManager.release();
    }
}
