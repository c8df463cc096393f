package com.allenia.dict.sdk.tool;

/**
 * 文本对（一对文本信息）
 * <P>
 */
public class TextPair {
	/**
	 * Holder for two strings; both start null and the setters accept null.
	 */
	private String primary = null;
	private String secondary = null;
	/**
	 * @return the primary
	 */
	public String getPrimary() {
		return primary;
	}
	/**
	 * @param primary the primary to set
	 */
	public void setPrimary(String primary) {
		this.primary = primary;
	}
	/**
	 * @return the secondary
	 */
	public String getSecondary() {
		return secondary;
	}
	/**
	 * @param secondary the secondary to set
	 */
	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}
}
