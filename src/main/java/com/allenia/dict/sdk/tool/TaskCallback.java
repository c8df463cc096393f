/*
 * Receives an ApiTask's type and result; the result's success flag decides which of the two
 * methods is called.
 */
package com.allenia.dict.sdk.tool;

public interface TaskCallback {
	public void onSuccess(int taskType, final TaskResult result);

	public void onFailure(int taskType, final TaskResult result);
}
