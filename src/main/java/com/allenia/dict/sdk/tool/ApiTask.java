/*
 * Runs one kind of SDK job on an AsyncTask and reports its outcome to a TaskCallback.
 * doInBackground calls runTask, which hands the shared TaskResult, already carrying the arguments
 * and retain flag, to the DataBusiness method chosen by taskType. onPostExecute then calls
 * deliverResult on the main thread, which picks onSuccess or onFailure from the result's success
 * flag. cancelTask sets a flag that stops delivery.
 */
package com.allenia.dict.sdk.tool;

import android.os.AsyncTask;

/**
 * 可以认为是对AsyncTask的封装
 * 
 */
public class ApiTask extends AsyncTask {

	public static final int TYPE_SEARCH_WORD = 1;

	public static final int TYPE_PLAY_SOUND = 2;

	public static final int TYPE_OPEN_MORE_DICTIONARY = 3;

	public static final int TYPE_INIT_APP = 4;

	public static final int TYPE_SEARCH_LOCAL_DICTIONARY = 5;

	public static final int TYPE_DOWNLOAD_SOUND = 6;

	public static final int TYPE_INSTALL_DICTIONARY = 7;

	public static final int TYPE_FETCH_DICTIONARY_FROM_NET = 8;

	// 任务类型
	public int taskType;

	// 任务指定回调
	private TaskCallback callback = null;

	// 任务执行参数
	private Object[] args = null;

	// 任务是否取消
	public boolean cancelled = false;

	// 任务执行结果
	private TaskResult result = null;

	public ApiTask(int taskType, TaskCallback callback) {
		this(taskType, null, callback);
	}

	public ApiTask(int taskType, Object[] args, TaskCallback callback) {
		this(taskType, args, callback, false);
	}

	public ApiTask(int taskType, Object[] args, TaskCallback callback, boolean retainArgs) {
		this.taskType = taskType;
		this.callback = callback;
		this.args = args;
		// 初始化结果对象
		result = new TaskResult();
		result.args = args;
		result.retain = retainArgs;
	}

	/**
	 * Ignores params. An unknown taskType leaves the result untouched, and with success still
	 * false it goes to onFailure.
	 */
	protected TaskResult runTask(String... params) {
		switch (taskType) {

		case TYPE_SEARCH_WORD:
			result = DataBusiness.insertSearchWord(result);
			break;

		case TYPE_PLAY_SOUND:
			result = DataBusiness.playSound(result);
			break;

		case TYPE_OPEN_MORE_DICTIONARY:
			result = DataBusiness.openMoreDictionary(result);
			break;
		case TYPE_INIT_APP:
			result = DataBusiness.initApp(result);
			break;
		case TYPE_SEARCH_LOCAL_DICTIONARY:
			result = DataBusiness.searchLocalDictionary(result);
			break;

		case TYPE_DOWNLOAD_SOUND:
			result = DataBusiness.downloadSound(result);
			break;
		case TYPE_INSTALL_DICTIONARY:
			result = DataBusiness.installDictionary(result);
			break;
		case TYPE_FETCH_DICTIONARY_FROM_NET:
			result = DataBusiness.fetchDictionaryFromNet(result);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * 将任务结果传递给回调
	 * 
	 * @param result
	 */
	protected void deliverResult(TaskResult result) {
		// 如果已经取消了的话，就不返回结果
		if (cancelled) {
			return;
		}

		// 没有预设回调的话，就不返回
		if (null == callback) {
			return;
		}

		// Reads the field that runTask replaced rather than the parameter; if a DataBusiness
		// method returned null, an empty result with success false goes to onFailure.
		if (null == this.result) {
			this.result = new TaskResult();
		}

		if (this.result.success) {
			callback.onSuccess(taskType, this.result);
		} else {
			callback.onFailure(taskType, this.result);
		}
	}

	/**
	 * cancel(true) may interrupt the background thread, and the cancelled flag makes deliverResult
	 * drop any result.
	 */
	public void cancelTask() {
		super.cancel(true);
		cancelled = true;
	}

	/**
	 * 获取任务参数
	 */
	public Object[] getArgs() {
		return args;
	}

	protected void onPostExecute(Object result) {
		deliverResult((TaskResult) result);
	}

	protected Object doInBackground(Object... params) {
		return runTask();
	}
}
