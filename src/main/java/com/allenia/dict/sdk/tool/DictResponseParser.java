/*
 * Turns dictionary server replies into result objects. JSON search and suggestion replies become a
 * container SearchResult from this package that holds a list of view-package SearchResult items. A
 * JSON split reply becomes an AlleniaSplitResult, and a tab-separated line becomes a single item.
 * Each public method returns null on empty input or when parsing throws. The private list helpers
 * return null for an empty array, keep only items whose isValid check passes, and tag each kept
 * item with a type that shows which parser made it.
 */
package com.allenia.dict.sdk.tool;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 词典服务器返回的数据，解析器
 * <P>
 */
public class DictResponseParser {
	/** 日志标签 */
	public static final String LOG_TAG = "AlleniaParser";
	
	/**
	 * 解析搜索结果
	 * <P>
	 * @param content 词典服务器返回的数据
	 * <P>
	 * @return 解析出来的搜索结果。如果内容为空或解析出错，返回null
	 */
	public static SearchResult parseSearch(String content) {
		if (StringUtil.isEmpty(content)) {
			return null;
		}
		try {
			SearchResult result = new SearchResult();
			JSONObject root = new JSONObject(content);
			// 是否提示搜索更多结果
			String s = JsonParserUtil.optString(root, "search_recommend_net");
			// Only the exact string "0" turns the recommendation off; a missing key or any other
			// value leaves it on.
			if ("0".equals(s)) {
				result.setRecommendNet(false);
			} else {
				result.setRecommendNet(true); 
			}
			// 更多搜索结果个数
			int count = JsonParserUtil.optInt(root, "search_recommend_count");
			result.setRecommendCount(count);
			// 更多结果来源
			s = JsonParserUtil.optString(root, "sdk_more_dict_tip");
			// An empty tip is replaced by the container's default text inside setMoreDictTip.
			result.setMoreDictTip(s);
			
			List items = parseSearchItems(JsonParserUtil.optJsonArray(root, "search_result"));
			// With no valid items the container is still returned, with its items left null.
			if (!StringUtil.isEmpty(items)) {
				result.setItems(items);
			}
			return result;
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			return null;
		}
	}
	
	private static List parseSearchItems(JSONArray array) {
		// A null or empty array gives null rather than an empty list.
		if (!JsonParserUtil.isNotEmpty(array)) {
			return null;
		}
		List list = new ArrayList();
		try {
			int n = array.length();
			for (int i = 0; i < n; i++) {
				JSONObject item = array.getJSONObject(i);
				com.allenia.dict.sdk.view.SearchResult result = new com.allenia.dict.sdk.view.SearchResult();
				// Each JSON key feeds the setter right below it; that pairing is the wire mapping.
				String uwid = JsonParserUtil.optString(item, "uwid");
				result.setUwid(uwid);
				String key = JsonParserUtil.optString(item, "key");
				result.setKey(key);
				String packageName = JsonParserUtil.optString(item, "package_name");
				result.setPackageName(packageName);
				String s = JsonParserUtil.optString(item, "scode");
				result.setSoundCode(s);
				int flag = JsonParserUtil.optInt(item, "scode_flag");
				result.setSoundCodeFlag(flag);
				String desc = JsonParserUtil.optString(item, "pron");
				result.setPhonetic(desc);
				// 来源名（App Name）
				desc = JsonParserUtil.optString(item, "app_name");
				result.setSourceName(desc);
				// 词库
				desc = JsonParserUtil.optString(item, "ciku");
				result.setCiku(desc);
				JSONArray array2 = JsonParserUtil.optJsonArray(item, "def");
				List subitems = JsonParserUtil.toStringList(array2);
				result.setDefinitions(subitems);
				// 图片链接
				String defineImage = JsonParserUtil.optString(item, "define_image");
				result.setDefineImage(defineImage);
				String relatedKey = JsonParserUtil.optString(item, "related_key");
				result.setRelatedKey(relatedKey);
				s = JsonParserUtil.optString(item, "authority");
				// These flags are only ever switched on here: authority and add_scb must equal
				// "1", while notfound and not_scb count as set for any non-empty value.
				if ("1".equals(s)) {
					result.setScbEnabled(true);
				}
				s = JsonParserUtil.optString(item, "add_scb");
				if ("1".equals(s)) {
					result.setScbAdded(true);
				}
				s = JsonParserUtil.optString(item, "notfound");
				if (!StringUtil.isEmpty(s)) {
					result.setRecommend(true);
				}
				s = JsonParserUtil.optString(item, "not_scb");
				if (!StringUtil.isEmpty(s)) {
					result.setScbHidden(true);
				}
				if (result.isValid()) {
					// TYPE_APP tags items from this parser. parseAudioLine uses TYPE_LOCAL and
					// parseEntries TYPE_NET, so the page tells the sources apart.
					result.setType(com.allenia.dict.sdk.view.SearchResult.TYPE_APP);
					list.add(result);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			// An entry that throws discards the whole list, including items already added, and the
			// caller sees null.
			list = null;
		}
		return list;
	}

	public static AlleniaSplitResult parseSplit(String content) {
		if (StringUtil.isEmpty(content)) {
			return null;
		}
		AlleniaSplitResult result = null;
		try {
			JSONObject root = JsonParserUtil.parseJsonObject(content);
			if (root == null) {
				return result;
			}
			String key = JsonParserUtil.optString(root, "key");
			if (StringUtil.isEmpty(key)) {
				return null;
			}
			int start = JsonParserUtil.optInt(root, "start");
			int end = JsonParserUtil.optInt(root, "end");
			// The range must satisfy 0 <= start < end: start 2 with end 5 passes, while start 5
			// with end 5 gives null.
			if (start < 0 || end < 0 || start >= end) {
				return null;
			}
			// relatedKeys is not checked and is copied as returned.
			String relatedKeys = JsonParserUtil.optString(root, "relatedKeys");
			result = new AlleniaSplitResult();
			result.key = key;
			result.start = start;
			result.end = end;
			result.relatedKeys = relatedKeys;
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			result = null;
		}
		return result;
	}
	
	/**
	 * 解析以制表符分隔的五段文本
	 */
	public static com.allenia.dict.sdk.view.SearchResult parseAudioLine(String line) {
		if (StringUtil.isEmpty(line)) {
			return null;
		}
		try {
			// 0x09 is the tab character; the line must hold at least four tabs, each searched for
			// after the previous one.
			char sep = 0x09;
			String aid, url, id, bn, word, summary;
			
			int pos1, pos2, pos3, pos4;
			pos1 = line.indexOf(sep);
			if (pos1 == -1) {
				return null;
			}
			pos2 = line.indexOf(sep, pos1 + 1);
			if (pos2 == -1) {
				return null;
			}
			pos3 = line.indexOf(sep, pos2 + 1);
			if (pos3 == -1) {
				return null;
			}
			pos4 = line.indexOf(sep, pos3 + 1);
			if (pos4 == -1) {
				return null;
			}
			
			// Fields are word, aid, bn, id and summary in that order; the summary takes everything
			// after the fourth tab, further tabs included. For "w\tp\tb\t7\ts" the key is "w", the
			// phonetic "p" and the summary "s".
			word = line.substring(0, pos1);
			aid = line.substring(pos1 + 1, pos2);
			bn = line.substring(pos2 + 1, pos3);
			id = line.substring(pos3 + 1, pos4);
			summary = line.substring(pos4 + 1);
			// A line is dropped only when both the word and the summary are empty; either one
			// alone is enough to keep it.
			if (StringUtil.isEmpty(word) && StringUtil.isEmpty(summary)) {
				return null;
			}
			List list = new ArrayList();
			// The summary becomes the only definition in the item's list.
			list.add(summary);
			com.allenia.dict.sdk.view.SearchResult item = new com.allenia.dict.sdk.view.SearchResult();
			item.setKey(word);
			item.setPhonetic(aid);
			// The audio URL is built only when both bn and id are present; otherwise soundCode
			// stays unset.
			if (!StringUtil.isEmpty(bn) && !StringUtil.isEmpty(id)) {
				url = "http://audio.wordbook.example/" + bn + ".mp3?t=" + id;
				item.setSoundCode(url);
			}
			item.setDefinitions(list); //摘要
			item.setType(com.allenia.dict.sdk.view.SearchResult.TYPE_LOCAL);
			return item;
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
		}
		return null;
	}
	
	public static SearchResult parseSuggestions(String content) {
		if (StringUtil.isEmpty(content)) {
			return null;
		}
		SearchResult result = null;
		try {
			JSONObject root = JsonParserUtil.parseJsonObject(content);
			if (root == null) {
				return result;
			}
			// Everything is read from the nested object under "v"; a reply without it yields null.
			JSONObject root2 = JsonParserUtil.optJsonObject(root, "v");
			if (root2 == null) {
				return result;
			}
			// 更多搜索结果个数
			int count = JsonParserUtil.optInt(root2, "c");
			// 更多结果来源
			String tip = JsonParserUtil.optString(root2, "tips");
			
			List items = parseEntries(JsonParserUtil.optJsonArray(root2, "data"));
			// A container is built when there are valid entries or a positive count, so it can
			// carry a count with null items; otherwise the method returns null. Online
			// recommendation is always off for these replies.
			if (!StringUtil.isEmpty(items) || (count > 0)) {
				result = new SearchResult();
				result.setRecommendCount(count);
				result.setMoreDictTip(tip);
				result.setRecommendNet(false);
				result.setItems(items);
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			result = null;
		}
		return result;
	}

	/**
	 * Each entry gets a fixed package name, uwid and enabled flags before its JSON fields. Only
	 * entries passing isValid are kept, with page TYPE_NET.
	 */
	private static List parseEntries(JSONArray array) {
		if (!JsonParserUtil.isNotEmpty(array)) {
			return null;
		}
		List list = new ArrayList();
		try {
			int n = array.length();
			for (int i = 0; i < n; i++) {
				JSONObject item = array.getJSONObject(i);
				com.allenia.dict.sdk.view.SearchResult result = new com.allenia.dict.sdk.view.SearchResult();
				// 来源包名
				result.setPackageName("cn.dict.android.pro");
				result.setScbHidden(true);
				result.setScbEnabled(true);
				result.setUwid("123456789");
				// 来源名（App Name）
				String desc = JsonParserUtil.optString(item, "app_name");
				result.setSourceName(desc);
				// The short keys map as w to key, surl to sound code, sy to phonetic, senses to
				// definitions and rw to related key.
				String word = JsonParserUtil.optString(item, "w");
				result.setKey(word);
				// 音频链接
				String url = JsonParserUtil.optString(item, "surl");
				result.setSoundCode(url);
				desc = JsonParserUtil.optString(item, "sy");
				result.setPhonetic(desc);
				JSONArray array2 = JsonParserUtil.optJsonArray(item, "senses");
				List subitems = JsonParserUtil.toStringList(array2);
				result.setDefinitions(subitems);
				String relatedWord = JsonParserUtil.optString(item, "rw");
				result.setRelatedKey(relatedWord);
				
				if (result.isValid()) {
					result.setType(com.allenia.dict.sdk.view.SearchResult.TYPE_NET);
					list.add(result);
				}
			}
		} catch (Exception e) {
			LogUtil.logException(LOG_TAG, e);
			// As in parseSearchItems, one failing entry drops the whole list.
			list = null;
		}
		return list;
	}
}
