/*
 * Reads values out of org.json objects and arrays without throwing: each lookup returns a fallback
 * (null, an empty string or -1) when the key is missing, holds JSON null, has the wrong type, or
 * the object itself is null. parseJsonObject, isJsonArray and toStringList turn raw text or arrays
 * into usable values, and sortedKeys orders an object's keys numerically. Callers must treat the
 * fallbacks as absent, because a stored -1 or empty string cannot be told apart from a missing
 * key.
 */
package com.allenia.dict.sdk.tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtil
{
	private static final String TAG = "JsonParserUtil";


	/**
	 * Returns the nested object under nstrJsonName, or null when the key is absent, holds JSON
	 * null or a non-object, or oJson is null, since the resulting exception is caught.
	 */
	public static JSONObject optJsonObject(final JSONObject oJson, final String nstrJsonName)
	{
		JSONObject oJsonObj = null;
		
		try
		{
			if (!oJson.has(nstrJsonName))
				oJsonObj = null;
			else if(oJson.isNull(nstrJsonName))
				oJsonObj = null;
			else
				oJsonObj = oJson.getJSONObject(nstrJsonName);
		}
		catch (Exception e)
		{
			LogUtil.logException(TAG, e);
			oJsonObj = null;
		}

		return oJsonObj;
	}

	/**
	 * Parses text as a single JSON object, giving null for text that StringUtil.isEmpty rejects or
	 * that is not valid object syntax.
	 */
	public static JSONObject parseJsonObject(final String nstrJsonObj)
	{
		JSONObject oJson;
		
		if (StringUtil.isEmpty(nstrJsonObj))
			return null;
		
		try
		{
			oJson = new JSONObject(nstrJsonObj);
		}
		catch (JSONException e)
		{
			LogUtil.logException(TAG, e);
			return null;
		}
		
		return oJson;
	}

	/**
	 * Same fallbacks as optJsonObject, but for arrays and without logging the failure.
	 */
	public static JSONArray optJsonArray(final JSONObject oJson, final String nstrJsonName)
	{
		JSONArray oJsonArr = null;

		try
		{
			if (!oJson.has(nstrJsonName))
				oJsonArr = null;
			else if(oJson.isNull(nstrJsonName))
				oJsonArr = null;
			else
				oJsonArr = oJson.getJSONArray(nstrJsonName);
		}
		catch(final Exception e)
		{
			oJsonArr = null;
		}

		return oJsonArr;
	}

	/**
	 * Falls back to an empty string rather than null, so the result can be used without a null
	 * check.
	 */
	public static String optString(final JSONObject oJson, final String nstrJsonName)
	{
		String nstrJsonKey = "";
		
		try
		{
			if (!oJson.has(nstrJsonName))
				nstrJsonKey = "";
			else if(oJson.isNull(nstrJsonName))
				nstrJsonKey = "";
			else
			{
				nstrJsonKey = oJson.getString(nstrJsonName);
				if (nstrJsonKey == null)
					nstrJsonKey = "";
			}
		}
		catch(final Exception e)
		{
			nstrJsonKey = "";
		}

		return nstrJsonKey;
	}

	/**
	 * Any miss gives -1, so a key that really holds -1 looks missing; optLong and optDouble keep
	 * the same rule.
	 */
	public static int optInt(final JSONObject oJson, final String nstrJsonName)
	{
		int nstrJsonKey = -1;

		try
		{
			if(!oJson.has(nstrJsonName))
				nstrJsonKey = -1;
			else if(oJson.isNull(nstrJsonName))
				nstrJsonKey = -1;
			else
			{
				nstrJsonKey = oJson.getInt(nstrJsonName);
			}
		}
		catch(final Exception e)
		{
			nstrJsonKey = -1;
		}

		return nstrJsonKey;
	}
	
	public static long optLong(final JSONObject oJson, final String nstrJsonName)
	{
		long nstrJsonKey = -1;

		try
		{
			if(!oJson.has(nstrJsonName))
				nstrJsonKey = -1;
			else if(oJson.isNull(nstrJsonName))
				nstrJsonKey = -1;
			else
			{
				nstrJsonKey = oJson.getLong(nstrJsonName);
			}
		}
		catch(final Exception e)
		{
			nstrJsonKey = -1;
		}

		return nstrJsonKey;
	}

	public static double optDouble(final JSONObject oJson, final String nstrJsonName)
	{
		double nstrJsonKey = -1.0;

		try
		{
			if(!oJson.has(nstrJsonName))
				nstrJsonKey = -1.0;
			else if(oJson.isNull(nstrJsonName))
				nstrJsonKey = -1.0;
			else
			{
				nstrJsonKey = oJson.getDouble(nstrJsonName);
			}
		}
		catch(final Exception e)
		{
			nstrJsonKey = -1.0;
		}

		return nstrJsonKey;
	}

	public static boolean isNotEmpty(final JSONArray oJsonArr)
	{
		// True only for a non-null array with at least one element.
		return oJsonArr == null || oJsonArr.length() <= 0 ? false : true;
	}

	/**
	 * True when the element at nIdx is itself an array; an out-of-range index or a non-array
	 * element makes getJSONArray throw and gives false.
	 */
	public static boolean isJsonArrayAt(final JSONArray oJsonList, final int nIdx)
	{
		try
		{
			oJsonList.getJSONArray(nIdx);
		}
		catch(final JSONException e)
		{
			return false;
		}

		return true;
	}
	
	/**
	 * True only when the whole text parses as a JSON array, so an object such as {"a":1} gives
	 * false.
	 */
	public static boolean isJsonArray(final String nstrJson)
	{
		JSONArray oJsonObj = null;
		
		if (StringUtil.isEmpty(nstrJson))
			return false;
		
		try
		{
			oJsonObj = new JSONArray(nstrJson);
		}
		catch (Exception e)
		{
			LogUtil.logException(TAG, e);
		}
		 if (oJsonObj == null)
			 return false;
		 return true;
	}

	// 排序
	public static JSONArray sortedKeys(final JSONObject oJson)
	{
		// Returns the key names in ascending numeric order, the keys as names() lists them when
		// any key is not an integer, and null for a null or key-less object.
		int nWeightLength;
		JSONArray vWeights = null;
		JSONArray vKeys = null;

		if (oJson == null)
			return null;
		
		vKeys = oJson.names();
		if(vKeys == null || vKeys.length() <= 0)
			return null;

		vWeights = new JSONArray();

		try
		{
			for(int i = 0, nLen = vKeys.length(); i < nLen; i++)
				vWeights.put(vKeys.get(i));

			// Bubble sort: each pass walks from the end down to i + 1 swapping neighbours that are
			// out of order, moving the smallest remaining value to slot i, so keys "10", "2", "7"
			// become 2, 7, 10. Swapped slots then hold Integer values while untouched ones keep
			// the key strings, so read entries with getInt or getString.
			for(int i = 0, nLen = vWeights.length(); i < nLen; i++)
			{
				for(int j = nLen - 1; j > i; j--)
				{
					final int nLeftWeight = vWeights.getInt(j);
					final int nRightWeight = vWeights.getInt(j - 1);
					if(nLeftWeight < nRightWeight)
					{
						vWeights.put(j, nRightWeight);
						vWeights.put(j - 1, nLeftWeight);
					}
				}
			}

		}
		catch(final Exception e)
		{
			LogUtil.logException(TAG, e);
			// A non-numeric key makes getInt throw; clearing vWeights lets the check below fall
			// back to the unsorted names.
			vWeights = null;
		}

		if(vWeights == null || vWeights.length() <= 0)
			vWeights = vKeys;

		return vWeights;
	}
	
	/**
	 * Collects the array's non-empty strings in order, giving null when the array is empty, every
	 * entry is empty, or reading an entry fails.
	 */
	public static List toStringList(final JSONArray oJsonArr)
	{
		String nstrRoleName = "";
		List vRoles = null;

		if(!isNotEmpty(oJsonArr))
			return null;

		try
		{
			for(int i = 0, nLen = oJsonArr.length(); i < nLen; i++)
			{
				nstrRoleName = oJsonArr.getString(i);
				if(StringUtil.isEmpty(nstrRoleName))
					continue;
						
				if(vRoles == null)
					vRoles = new ArrayList();
				vRoles.add(nstrRoleName);
				
				nstrRoleName = "";
			}
		}
		catch(Exception e)
		{
			LogUtil.logException(TAG, e);
			vRoles = null;
		}
		
		return vRoles;
	}
}
