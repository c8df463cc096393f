/*
 * Keeps up to 50 string pairs in memory and drops any pair left untouched for more than ten
 * minutes. One singleton works on two static maps with the same keys: values holds the strings,
 * and timestamps holds the last time each key was stored or read. get uses the timestamps for
 * expiry, and put uses them for eviction.
 */
package com.allenia.dict.sdk.tool;

import java.util.HashMap;

/**
 * 过期缓存
 * <ul>
 * <li>键值对存储</li>
 * <li>超过最大数目的话，移除最久未使用的条目</li>
 * <li>有超时限制，过期数据不再返回</li>
 * <li>所有的key，都是String/String</li>
 * <li>这个缓存类结构很简单，性能要求不高，但是简单有效</li>
 * </ul>
 * 
 */
public class ExpiringCache {

	// 最大条目数
	private final static int MAX_ENTRIES = 50;

	// 默认，10分钟
	private static final long EXPIRE_MS = 10 * 60 * 1000;

	private static HashMap timestamps = null;

	private static HashMap values = null;

	private static ExpiringCache instance = null;

	public static ExpiringCache getInstance() {
		if (instance == null) {
			instance = new ExpiringCache();
		}
		return instance;
	}

	private ExpiringCache() {
		timestamps = new HashMap();
		values = new HashMap();
	}

	/**
	 * 清空缓存的值
	 */
	public void clear() {
		if (values != null) {
			values.clear();
			timestamps.clear();
		}
	}

	public String get(String key) {
		if (StringUtil.isEmpty(key))
			return null;

		if (values == null)
			return null;

		String value = (String) values.get(key);
		if (StringUtil.isEmpty(value))
			return null;

		Long timestamp = (Long) timestamps.get(key);
		if (timestamp != null) {
			// Expiry counts from the last access: an entry stored at minute 0 and read at minute 9
			// is still valid at minute 18.
			long now = System.currentTimeMillis();
			// 已经超时
			if (timestamp + EXPIRE_MS < now) {
				values.remove(key);
				timestamps.remove(key);
				return null;
			}
		}

		// 使用了就更新
		long now = System.currentTimeMillis();
		timestamps.put(key, now);

		return value;
	}

	public void put(String key, String value) {
		if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value))
			return;

		// 原来就有了，则返回
		if (values.containsKey(key)) {
			// An existing key keeps its old value and timestamp, so put never overwrites.
			return;
		}

		// 最大条目超过了
		if (values.size() >= MAX_ENTRIES) {
			// find the oldest one and remove it
			long oldestTimestamp = 0;
			String oldestKey = null;
			// A linear scan seeded by the first key finds the smallest timestamp; put can evict an
			// expired entry here but does not otherwise purge expired ones.
			Object array[] = timestamps.keySet().toArray();
			for (int i = 0; i < array.length; i++) {
				String key1 = (String) array[i];
				long timestamp = ((Long) timestamps.get(key1)).longValue();
				if (i == 0 || timestamp < oldestTimestamp) {
					oldestTimestamp = timestamp;
					oldestKey = key1;
				}
			}
			values.remove(oldestKey);
			timestamps.remove(oldestKey);
		}

		// 存入

		values.put(key, value);
		timestamps.put(key, System.currentTimeMillis());
	}
}
