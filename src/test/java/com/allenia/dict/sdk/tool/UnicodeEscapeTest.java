package com.allenia.dict.sdk.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text rules under the local lookup's key normalising. */
public class UnicodeEscapeTest {

	@Test
	public void textOutsideTheRulesComesBackAsItIs() {
		assertEquals("C:dict\\", UnicodeEscape.escapeAndUnescape("C:\\dict\\"));
		assertEquals("\\user a\\u", UnicodeEscape.normalizeWidth("\\user a\\u"));
		// Full-width letters narrow; half-width katakana and the full-width yen sign stay.
		assertEquals("Aｶ￥", UnicodeEscape.normalizeWidth("Ａｶ￥"));
	}
}
