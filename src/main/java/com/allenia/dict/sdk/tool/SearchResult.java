package com.allenia.dict.sdk.tool;

import java.util.List;

/**
 * 搜索结果，它包含了一组搜索结果
 * <P>
 */
public class SearchResult {
	/** 一组搜索结果 */
	private List items = null;
	/** 是否推荐在线搜索 */
	private boolean recommendNet = true;
	/** 推荐结果个数 */
	private int recommendCount = 0;
	/** 更多词典的提示文字，为空时使用默认文字 */
	private String moreDictTip = null;

	/**
	 * @return the items
	 */
	public List getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * @return the recommendNet
	 */
	public boolean isRecommendNet() {
		return recommendNet;
	}

	/**
	 * @param recommendNet the recommendNet to set
	 */
	public void setRecommendNet(boolean recommendNet) {
		this.recommendNet = recommendNet;
	}

	/**
	 * @return the recommendCount
	 */
	public int getRecommendCount() {
		return recommendCount;
	}

	/**
	 * @param recommendCount the recommendCount to set
	 */
	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}

	/**
	 * @return the moreDictTip
	 */
	public String getMoreDictTip() {
		return moreDictTip;
	}

	/**
	 * @param moreDictTip the moreDictTip to set
	 */
	public void setMoreDictTip(String moreDictTip) {
		// A null or empty tip is replaced by the default text. After any setter call the getter is
		// non-null, but before one it is null.
		if (!StringUtil.isEmpty(moreDictTip)) {
			this.moreDictTip = moreDictTip;
		} else {
			this.moreDictTip = "参考词典";
		}
	}
	
}
