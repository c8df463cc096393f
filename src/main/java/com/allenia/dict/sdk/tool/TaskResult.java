/*
 * Mutable holder that ApiTask passes through DataBusiness; its success flag chooses which
 * TaskCallback method receives it.
 */
package com.allenia.dict.sdk.tool;

public class TaskResult {
	public static final String OK = "ok";

	public static final String FAIL = "fail";

	public boolean retain = false;

	// 任务执行时的参数
	public Object[] args = null;

	public boolean success = false;

	public String message = FAIL;

	public Object data = null;

	public boolean handled = false;
}
