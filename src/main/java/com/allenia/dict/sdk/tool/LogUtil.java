/*
 * Offers the info, debug, warn and logException entry points that the other tool classes call with
 * a tag and message.
 */
package com.allenia.dict.sdk.tool;

// Logging is disabled: every method does nothing.
public class LogUtil
{
	private static String TAG = "AlleniaLogUtil";


	public static void info(String tag, String msg)
	{
	}
	
	public static void debug(String tag, String msg)
	{
	}
	
	public static void warn(String tag, String msg)
	{
	}
	
	public static void logException(String tag, Throwable ex)
	{
	}
}
