/*
 * Loads the phonetic-symbol typeface from a copy kept in the app's internal files directory. A
 * copy that exists but fails to load is deleted. The font is then copied from one of two external
 * folders and loaded again, and that copy is also deleted if it fails. Returns null when there is
 * no context, no files directory or no usable font.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;
import android.graphics.Typeface;

public class PhoneticFontUtil
{
    private static final String TAG = "FontUtil";
    
    public static Typeface loadPhoneticFont(Context context)
    {
        Typeface phoneticSymbolFont = null;
        
        if (context == null)
            return phoneticSymbolFont;
        LogUtil.warn(TAG, "开始加载音标字体...");
        
        String fontFilePath = null;
        String targetDir = DataManager.getInternalFilesPath(context);
        
        if (targetDir == null)
            return phoneticSymbolFont;
        
        // The directory path is used as a plain prefix, so it must end with a separator for the
        // file to land inside it.
        fontFilePath = targetDir + "allenia_phonetic_symbol.ttf";
        
        if (DataManager.fileExists(fontFilePath))
        {
            LogUtil.warn(TAG, "音标字体已存在, fontFilePath: " + fontFilePath);
            phoneticSymbolFont = createTypeface(fontFilePath);
            
            if (phoneticSymbolFont != null)
            {
                LogUtil.warn(TAG, "音标字体加载成功");
                return phoneticSymbolFont;
            }
                LogUtil.warn(TAG, "音标字体加载失败");
                // Deleting the broken copy lets the copy step below write a fresh one.
                DataManager.deleteFile(fontFilePath);
        }
        
        if (copyFontFile(context, fontFilePath))
        {
            LogUtil.warn(TAG, "音标字体copy成功, fontFilePath: " + fontFilePath);
            phoneticSymbolFont = createTypeface(fontFilePath);
            
            if (phoneticSymbolFont != null)
            {
                LogUtil.warn(TAG, "音标字体加载成功");
                return phoneticSymbolFont;
            }
            LogUtil.warn(TAG, "音标字体加载失败");
            DataManager.deleteFile(fontFilePath);
        }
        
        return phoneticSymbolFont;
    }
    
    private static boolean copyFontFile(Context context ,String targetFilePath)
    {
        boolean result = false;
        String FONTNAME = "Lucida.ttf";
        // The two sources are checked in order: the shared storage folder first, then the
        // dictionary data directory. Only the first one that exists is tried, so a failed copy
        // from it returns false without trying the second.
        String sourceFilePath = DataManager.getSdcardPath() + ".dict.cn/font/" + FONTNAME;
        
        //从.dict.cn/font下查找是否有字体文件
        if (DataManager.fileExists(sourceFilePath))
        {
            LogUtil.warn(TAG, "从" + sourceFilePath + "拷贝文件");
            result = DataManager.copyFile(sourceFilePath, targetFilePath);
            return result;
        }
        else
        {
            //从词典数据目录的font下查找是否有字体文件
            sourceFilePath = DataManager.getProDir(context) + "font/" + FONTNAME;
            if (DataManager.fileExists(sourceFilePath))
            {
                LogUtil.warn(TAG, "从" + sourceFilePath + "拷贝文件");
                result = DataManager.copyFile(sourceFilePath, targetFilePath);
                return result;
            }
        }
        
        return result;
    }
    
    private static Typeface createTypeface(String fontFilePath)
    {
        Typeface typeface = null;
        
        try
        {
            // createFromFile throws a RuntimeException for a missing or unreadable font, and
            // catching it turns that case into a null result.
            typeface = Typeface.createFromFile(fontFilePath);
        }
        catch(Exception e)
        {
            LogUtil.logException(TAG, e);
        }
        
        return typeface;
    }
    
    private static Typeface loadAssetFont(Context context)
    {
        if (context == null)
            return null;
        Typeface typeface = null;
        
        try
        {
            // Reads the font bundled in the host app's assets instead of a file.
            typeface = Typeface.createFromAsset(context.getAssets(), "allenia_sdk_res/allenia_phonetic_symbol.ttf");
        }
        catch(Exception e)
        {
            LogUtil.logException(TAG, e);
        }
        
        return typeface;
    }
}
