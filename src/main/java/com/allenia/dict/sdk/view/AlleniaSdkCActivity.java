/*
 * Runs the dictionary pop-up: onCreate reads credentials, the search word and display flags from
 * the launching intent, sizes the content panel to the screen and starts a search at once. Network
 * and lookup work runs in ApiTask jobs that report back through onSuccess and onFailure, which
 * branch on the task type. The fields searchTask, recommendTask and initTask hold the running job
 * of each kind and are set to null when it reports or is cancelled. searchTask is shared by word
 * searches and pronunciation downloads, so starting one cancels the other. close stops the
 * download, every task and the broadcast receiver before finishing, and it is reached from the
 * back key, an outside touch, a configuration change or an already downloaded installer.
 */
package com.allenia.dict.sdk.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenia.dict.sdk.tool.ApiTask;
import com.allenia.dict.sdk.tool.AudioPlayer;
import com.allenia.dict.sdk.tool.DataManager;
import com.allenia.dict.sdk.tool.Downloader;
import com.allenia.dict.sdk.tool.AlleniaManager;
import com.allenia.dict.sdk.tool.JsonParserUtil;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.Md5Util;
import com.allenia.dict.sdk.tool.NetworkUtil;
import com.allenia.dict.sdk.tool.PackageUtil;
import com.allenia.dict.sdk.tool.PlayerCallback;
import com.allenia.dict.sdk.tool.ResourceUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;
import com.allenia.dict.sdk.tool.SearchResult;
import com.allenia.dict.sdk.tool.SoftInputResizer;
import com.allenia.dict.sdk.tool.StringUtil;
import com.allenia.dict.sdk.tool.TaskCallback;
import com.allenia.dict.sdk.tool.TaskResult;
import com.allenia.dict.sdk.tool.UrlBuilder;

import java.util.List;

import org.json.JSONObject;

public class AlleniaSdkCActivity extends Activity implements TaskCallback, PlayerCallback {

	private static final String TAG = "AlleniaSdkCActivity";

	/**
	 * Root layout found by tag in initViews; SoftInputResizer and a global layout listener are
	 * attached to it there.
	 */
	AlleniaResizeLayout resizeLayout = null;

	/**
	 * Visible dialog panel: initViews sizes it from screenWidth and screenHeight, and
	 * dispatchTouchEvent uses its bounds to decide whether a touch falls outside and closes the
	 * activity.
	 */
	private View contentView = null;
	/**
	 * ------------------下载提示部分---------
	 */
	private View downloadView = null;
	/**
	 * Download prompt widgets; onKeyDown ignores the back key while downloadView and cancelButton
	 * are both visible.
	 */
	TextView downloadTip1 = null;
	TextView downloadTip2 = null;
	View downloadProgress = null;
	TextView downloadProgressText = null;
	TextView downloadButton = null;
	TextView cancelButton = null;

	/**
	 * ------------------查询结果页面----------
	 */
	// 查询结果页面的容器
	private View resultView = null;

	/** 输入框外层容器 */
	private View resultInputView = null;
	/** 搜索词输入框 */
	EditText inputEditText = null;
	/** 清空输入框图标按钮 */
	ImageView inputDeleteButton = null;
	/** 开始搜索按钮 */
	private ImageView inputSearchButton = null;

	/** 搜索结果正文部分容器 */
	private TextView resultKey = null;
	private View resultContent = null;
	private ListView resultListView = null;
	// 查询结果列表项适配器
	private ResultAdapter resultAdapter = null;
	private TextView resultTip = null;// 没有查到单词的提示文字
	/** 推荐词典部分 */
	private View resultRecommend = null;
	private TextView recommendLabel = null;// 推荐词典标签
	private TextView recommendDefine = null;// 推荐词典释义
	/** 底部推荐更多词典 */
	private View resultBottom = null;
	private View resultBottomContent = null;
	private TextView resultBottomText = null;
	private TextView resultBottomNumText = null;
	private ImageView resultBottomLoading = null;

	// 请求等待提示
	View requestWaitView = null;
	private TextView requestWaitTip = null;

	// 查询任务
	private ApiTask searchTask = null;
	// 查询推荐词典任务
	private ApiTask recommendTask = null;
	// 初始化词典任务
	private ApiTask initTask = null;

	// 下载海词词典任务
	private Downloader downloadTask = null;
	// 下载进度广播接收器
	private DownloadStatusReceiver downloadReceiver = null;

	/**
	 * search returns early when sdkId or sdkSecret is empty, and these four values are passed to
	 * the recommend, init, download URL and word-book requests.
	 */
	String sdkSecret = null;
	String sdkId = null;
	String sdkSubId = null;// 子应用标识
	String deviceId = null;// 设备序列号
	/**
	 * Current word: search replaces it with the trimmed input, and queryRecommend, initDictionary
	 * and the result adapter read it.
	 */
	String searchKey = null;// 查询词
	/**
	 * Passed to the result adapter; showResult turns a null into an empty string before the first
	 * search.
	 */
	String relatedKeys = null;// 参考词
	/** 是否隐藏更多词典点击区域 */
	private boolean hideMoreDictionary = false;
	/** 是否隐藏搜索框 */
	private boolean hideInput = false;

	/**
	 * Defaults to true when the intent lacks the flag, and decides both the window flags and
	 * whether statusBarHeight is measured.
	 */
	private boolean fullscreen = true;
	/**
	 * Set on the first outside touch, so the many events of one gesture call close only once;
	 * nothing resets it because the activity is finishing.
	 */
	private boolean dismissing = false;
	/**
	 * Filled in readIntent, which onCreate calls before initViews, so the panel sizing sees real
	 * values; a zero here skips the sizing.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Stays zero in fullscreen; dispatchTouchEvent adds it to the panel's top and bottom.
	 */
	private int statusBarHeight = 0;// 非全屏时状态栏的高度
	// 底部查询词典的动画
	private AnimationDrawable loadingAnimation = null;
	/**
	 * Resolved by name in readIntent; showBottomLoading casts the first to AnimationDrawable, and
	 * hideBottomLoading applies the second only when its id is positive.
	 */
	private int loadingAnimationRes = 0;// 读取底部查询推荐词典的loading动画资源
	private int loadingDoneRes = 0;// 读取底部查询推荐词典的loading完成时的文件
	// 初始化词典中(搜索操作未完成)
	private boolean initializing = false;

	boolean resultShown = false;
	boolean autoSearch = true;
	/**
	 * Recommended-dictionary count last reported: search resets it to zero, and both a search
	 * result and a recommend query overwrite it.
	 */
	private int resultCount;

	/**
	 * 设置事件监听器
	 */
	private View.OnClickListener itemClickListener = new ItemClickListener(this);

	private View.OnClickListener clickListener = new ViewClickListener(this);

	/**
	 * Receives message 3, which onSuccess posts 100 ms after a successful initialization when a
	 * search word is set.
	 */
	Handler handler = new SearchHandler(this);

	/**
	 * requestWindowFeature must come before setContentView, so it runs first. readIntent then sets
	 * the window flags and screen size that initViews needs, and showResult starts the first
	 * search with autoSearch true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// While this activity is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The layout id is resolved by name through ResourceUtil instead of a generated constant.
		int rid = ResourceUtil.getResourceId(getApplication(), "layout",
				"allenia_pop_layout");
		View root = getLayoutInflater().inflate(rid, null);
		setContentView(root);
		readIntent();
		initViews(root);

		showResult();
	}

	/**
	 * Each widget is found by its tag. If a tag is missing from the layout, the lookup returns
	 * null and the next setter call on that view throws a NullPointerException.
	 */
	private void initViews(View root) {
		resizeLayout = (AlleniaResizeLayout) root
				.findViewWithTag("allenia_pop_view_parent");

		SoftInputResizer.attach(resizeLayout);

		resizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new GlobalLayoutListener(this));

		contentView = root.findViewWithTag("allenia_pop_content");
		// Sizing needs both dimensions, which readIntent has already read.
		if (screenWidth > 0 && screenHeight > 0) {
			LinearLayout.LayoutParams lp = (LayoutParams) contentView
					.getLayoutParams();
			// In landscape, 1920x1080 gives a 1152 by 1012 panel. In portrait, 1080x1920 gives
			// 1012 by 1152, because integer division cuts 1012.5 down to 1012.
			if (screenWidth > screenHeight) {
				lp.width = screenWidth * 3 / 5;
				lp.height = screenHeight * 15 / 16;
			} else {
				lp.width = screenWidth * 15 / 16;
				lp.height = screenHeight * 3 / 5;
			}
			contentView.setLayoutParams(lp);
		}
		/** -------------------下载提示部分---------------- */
		downloadView = root.findViewWithTag("allenia_pop_downlaod");
		downloadTip1 = (TextView) root
				.findViewWithTag("allenia_pop_downlaod_tip1");
		downloadTip2 = (TextView) root
				.findViewWithTag("allenia_pop_downlaod_tip2");
		downloadProgress = root.findViewWithTag("allenia_pop_downlaod_progress");
		downloadProgressText = (TextView) root
				.findViewWithTag("allenia_pop_downlaod_progress_text");
		downloadButton = (TextView) root
				.findViewWithTag("allenia_pop_downlaod_btn");
		downloadButton.setOnClickListener(clickListener);
		cancelButton = (TextView) root.findViewWithTag("allenia_pop_cancel_btn");
		cancelButton.setOnClickListener(clickListener);
		downloadTip1.setText("本功能需安装海词词典");
		downloadTip2.setText("(支持上百本权威词典快速查询)");
		downloadButton.setText("继续");
		// Html.fromHtml renders the cancel label underlined, like a link.
		cancelButton.setText(Html.fromHtml("<u>取消</u>"));

		/** -------------------查询结果部分---------------- */
		// 查询结果主页面
		resultView = root.findViewWithTag("allenia_pop_result");

		/** ------------输入框外层容器--------------- */
		resultInputView = root.findViewWithTag("allenia_pop_result_input_view");
		inputEditText = (EditText) root
				.findViewWithTag("allenia_pop_result_input_view_edittext");
		inputEditText.addTextChangedListener(new InputTextWatcher(this));

		/** ----------清空输入框图标按钮------------- */
		inputDeleteButton = (ImageView) root
				.findViewWithTag("allenia_pop_result_input_view_delete_btn");
		inputDeleteButton.setOnClickListener(clickListener);

		/** -----------开始搜索按钮--------------- */
		inputSearchButton = (ImageView) root
				.findViewWithTag("allenia_pop_result_input_view_search_btn");
		inputSearchButton.setOnClickListener(clickListener);

		/** ------------搜索结果正文部分容器------------- */
		resultContent = root.findViewWithTag("allenia_pop_result_content");
		resultKey = (TextView) root.findViewWithTag("allenia_pop_result_key");

		/** -------------底部推荐查询更多字典------------ */
		resultBottom = root.findViewWithTag("allenia_pop_result_bottom");
		resultBottomContent = root
				.findViewWithTag("allenia_pop_result_bottom_content");
		resultBottomContent.setOnClickListener(clickListener);
		resultBottomText = (TextView) root
				.findViewWithTag("allenia_pop_result_bottom_text");
		resultBottomNumText = (TextView) root
				.findViewWithTag("allenia_pop_result_bottom_num_text");
		// The count and spinner start hidden; onSuccess and queryRecommend show them once a count
		// or request exists.
		resultBottomNumText.setVisibility(View.GONE);
		resultBottomLoading = (ImageView) root
				.findViewWithTag("allenia_pop_result_bottom_req");
		resultBottomLoading.setVisibility(View.GONE);

		resultListView = (ListView) root
				.findViewWithTag("allenia_pop_result_listview");
		// The adapter receives both listeners for use by its rows, alongside the fixed views that
		// use clickListener.
		resultAdapter = new ResultAdapter(getApplicationContext(), clickListener, itemClickListener);
		resultListView.setAdapter(resultAdapter);

		resultTip = (TextView) root.findViewWithTag("allenia_pop_result_tip");
		resultRecommend = root.findViewWithTag("allenia_pop_result_recommend");
		resultRecommend.setOnClickListener(clickListener);
		recommendLabel = (TextView) root
				.findViewWithTag("allenia_pop_result_recommend_label");
		recommendDefine = (TextView) root
				.findViewWithTag("allenia_pop_result_recommend_define");

		resultBottomText.setText("参考词典");
		resultTip.setText("未找到");

		/** ------------------请求等待提示--------------- */
		requestWaitView = root.findViewWithTag("allenia_pop_requestwait");
		requestWaitTip = (TextView) root
				.findViewWithTag("allenia_pop_requestwait_tip");
	}

	/**
	 * 读取intent数据并初始化变量
	 */
	private void readIntent() {
		Intent intent = this.getIntent();
		sdkId = intent.getStringExtra("allenia_sdk_id");
		sdkSecret = intent.getStringExtra("allenia_sdk_secret");
		sdkSubId = intent.getStringExtra("allenia_sdk_sub_id");
		deviceId = intent.getStringExtra("allenia_sdk_deviceId");
		searchKey = intent
				.getStringExtra("search_key");
		relatedKeys = intent
				.getStringExtra("related_keys");
		// Boolean flags fall back to their defaults when the intent does not carry them, so a bare
		// intent gives a fullscreen pop-up with input box and bottom bar shown.
		fullscreen = intent.getBooleanExtra(
				"allenia_flag_fullscreen", true);
		hideInput = intent.getBooleanExtra(
				"hide_input", false);
		hideMoreDictionary = intent.getBooleanExtra(
				"hide_more_dictionary",
				false);

		// Status bar height matters only when the bar is visible; in fullscreen it stays zero.
		if (!fullscreen) {
			statusBarHeight = AlleniaManager.getStatusBarHeight(this);
		}
		// The display size is read once at launch; onConfigurationChanged closes the pop-up
		// instead of measuring again.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		loadingAnimationRes = ResourceUtil.getResourceId(
				getApplicationContext(), "drawable", "allenia_pop_req_animation");
		loadingDoneRes = ResourceUtil.getResourceId(getApplicationContext(),
				"drawable", "allenia_pop_req1");
		// Both branches keep the keyboard hidden at start and resize the window when it opens;
		// only fullscreen adds FLAG_FULLSCREEN.
		if (fullscreen) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/**
	 * 显示查询结果
	 */
	private void showResult() {
		// Switches from the download prompt to the result page.
		downloadView.setVisibility(View.GONE);

		resultView.setVisibility(View.VISIBLE);

		// hideInput swaps the editable box for the read-only resultKey label, and search writes
		// the word into whichever of the two is visible.
		if (hideInput) {
			resultInputView.setVisibility(View.GONE);
			resultKey.setVisibility(View.VISIBLE);
		} else {
			resultInputView.setVisibility(View.VISIBLE);
			resultKey.setVisibility(View.GONE);
		}

		Drawable bg = null;
		// Each choice of bottom bar comes with its own content background; if the drawable
		// resolves to null, the layout's own background stays.
		if (hideMoreDictionary) {
			resultBottom.setVisibility(View.GONE);
			bg = ResourceUtil.getDrawable(getApplicationContext(), "drawable",
					"allenia_pop_result_bottom_bg2");
		} else {
			resultBottom.setVisibility(View.VISIBLE);
			bg = ResourceUtil.getDrawable(getApplicationContext(), "drawable",
					"allenia_pop_result_center_bg");
		}

		if (bg != null) {
			resultContent.setBackgroundDrawable(bg);
		}

		if (relatedKeys == null)
			relatedKeys = "";

		resultShown = true;
		// Runs the intent's word right away; a null or blank word only hides the wait view.
		search(searchKey, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, even when it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!(downloadView.getVisibility() == View.VISIBLE && cancelButton
					.getVisibility() == View.VISIBLE)) {
				// While initialization runs, back is ignored, so the first-use setup cannot be
				// interrupted.
				if (initTask == null && !initializing) {
					// When a request is waiting, back cancels the search task and keeps the pop-up
					// open; a second back then closes it.
					if (requestWaitView.getVisibility() == View.VISIBLE) {
						requestWaitView.setVisibility(View.GONE);
						if (searchTask != null) {
							searchTask.cancelTask();
							searchTask = null;
						}
					} else {
						close();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// This also runs after close has already unregistered; unregisterDownloadReceiver skips a
		// null receiver, so the second call does nothing.
		unregisterDownloadReceiver();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Outside-touch checks apply only while the result page shows and no initialization runs;
		// otherwise the event passes through unchanged.
		if (contentView != null) {
			if (resultView.getVisibility() != View.VISIBLE) {
				return super.dispatchTouchEvent(ev);
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}
		if (initTask != null || initializing) {
			return super.dispatchTouchEvent(ev);
		}
		int tx = (int) ev.getX(), ty = (int) ev.getY();

		int t = contentView.getTop();
		int b = contentView.getBottom();
		int l = contentView.getLeft();
		int r = contentView.getRight();
		// 加上状态栏高度以校正内容区域的纵向范围
		t += statusBarHeight;
		b += statusBarHeight;

		// If the panel spans top 100 to bottom 700 and the status bar is 50, accepted y values run
		// from 150 to 750. A touch at y 120 closes the pop-up, and so does any x left of the
		// panel's left edge.
		if ((tx < l || tx > r || ty < t || ty > b) && !dismissing) {
			dismissing = true;
			close();
		}
		// The event is still dispatched after close has been called.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.info("AlleniaSdkCActivity", "onConfigurationChanged()");
		// Screen size and panel size were fixed in onCreate, so a handled configuration change
		// closes the pop-up instead of relaying it out.
		close();
	}

	@Override
	public void onSuccess(int type, TaskResult result) {
		if (type == ApiTask.TYPE_SEARCH_LOCAL_DICTIONARY) {
			LogUtil.info("AlleniaSdkCActivity", "得到查词返回结果");
			// A finished search ends initialization, which lets back and outside touches work
			// again.
			initializing = false;
			searchTask = null;
			hideWait();
			SearchResult sr = null;
			List searchItems = null;
			int recommendCount = 0;
			// With no data, searchItems stays null and the not-found branch runs if
			// StringUtil.isEmpty reports it empty.
			if (result.data != null) {
				sr = (SearchResult) result.data;
				searchItems = sr.getItems();
				sr.isRecommendNet();
				recommendCount = sr.getRecommendCount();
			}

			if (StringUtil.isEmpty(searchItems)) {
				LogUtil.info("AlleniaSdkCActivity", "没有查询到单词");
				resultListView.setVisibility(View.GONE);
				resultTip.setVisibility(View.VISIBLE);
				resultRecommend.setVisibility(View.GONE);
			} else {
				LogUtil.info("AlleniaSdkCActivity", "查询到单词");
				resultAdapter.setRelatedWords(relatedKeys);
				resultAdapter.setCurrentKey(searchKey);
				resultAdapter.setItems(searchItems);
				resultListView.setVisibility(View.VISIBLE);
				resultTip.setVisibility(View.GONE);
				resultRecommend.setVisibility(View.GONE);
			}

			// The search's count replaces any earlier value; the bottom label shows only when it
			// is positive, for example 4 becomes "(4)".
			this.resultCount = recommendCount;
			if (recommendCount > 0) {
				resultBottomNumText.setText("(" + recommendCount + ")");
				resultBottomNumText.setVisibility(View.VISIBLE);
			} else {
				resultBottomNumText.setVisibility(View.GONE);
			}

		} else if (type == ApiTask.TYPE_DOWNLOAD_SOUND) {
			searchTask = null;
			hideWait();
			// On "ok", data is used as the path of the downloaded sound file; any other message
			// shows a failure toast.
			if ("ok".equals(result.message)) {
				AudioPlayer.play((String) result.data, this);
			} else {
				Toast.makeText(getApplicationContext(), "获取单词发音失败",
						Toast.LENGTH_LONG).show();
			}
		} else if (type == ApiTask.TYPE_OPEN_MORE_DICTIONARY) {
			LogUtil.info("AlleniaSdkCActivity", "得到查询推荐词典的返回结果");
			recommendTask = null;
			hideBottomLoading();
			String message = result.message;
			if ("ok".equals(message)) {
				JSONObject data = JsonParserUtil
						.parseJsonObject((String) result.data);

				// Negative counts are clamped to zero, so a count of -1 is shown as "(0)".
				int count = JsonParserUtil.optInt(data, "count");
				if (count < 0)
					count = 0;
				this.resultCount = count;
				resultBottomNumText.setText("(" + count + ")");
				resultBottomNumText.setVisibility(View.VISIBLE);
				LogUtil.info("AlleniaSdkCActivity", "推荐词典个数：" + count);
				// When words are listed, the recommendation goes into the list only if it holds
				// fewer than 3 rows. With no words, the recommend panel replaces the not-found
				// tip, but only when both label and define are non-empty.
				if (resultListView.getVisibility() == View.VISIBLE) {// 在查询结果页显示推荐词典
					if (resultAdapter != null && resultAdapter.getCount() < 3) {
						String label = JsonParserUtil
								.optString(data, "label");
						String define = JsonParserUtil.optString(data,
								"define");
						if (!StringUtil.isEmpty(label)
								&& !StringUtil.isEmpty(define)) {
							LogUtil.info("AlleniaSdkCActivity",
									"显示查词ListView推荐词典");
							resultAdapter.setRecommend(label, define, true);
						} else {
							LogUtil.info("AlleniaSdkCActivity", "没有查到推荐词典");
						}
					}
				} else {
					String label = JsonParserUtil.optString(data, "label");
					String define = JsonParserUtil.optString(data, "define");
					if (!StringUtil.isEmpty(label)
							&& !StringUtil.isEmpty(define)) {
						LogUtil.info("AlleniaSdkCActivity", "显示查词结果页推荐词典");
						resultListView.setVisibility(View.GONE);
						resultTip.setVisibility(View.GONE);
						resultRecommend.setVisibility(View.VISIBLE);

						this.recommendLabel.setText("推荐词典：" + label);
						this.recommendDefine.setText("释义：" + define);
					}
				}
				data = null;
			} else {
				LogUtil.info("AlleniaSdkCActivity", "没有查到推荐词典");
			}
		} else if (type == ApiTask.TYPE_INIT_APP) {
			initTask = null;
			String message = result.message;
			if ("ok".equals(message)) {
				LogUtil.info("AlleniaSdkCActivity", "初始化海词词典成功");
				if (!StringUtil.isEmpty(searchKey)) {
					// initializing stays true, keeping the wait view up and back and outside
					// touches ignored, until a search result or any failure arrives.
					initializing = true;
					handler.sendEmptyMessageDelayed(
							3, 100);
				} else {
					hideWait();
				}
			} else {
				LogUtil.info("AlleniaSdkCActivity", "初始化海词词典失败");
				hideWait();
			}
		}
	}

	@Override
	public void onFailure(int type, TaskResult result) {
		// Cleared for every failure type, not only search, so a failed recommend query also ends
		// initialization.
		initializing = false;
		if (type == ApiTask.TYPE_SEARCH_LOCAL_DICTIONARY) {
			searchTask = null;
			hideWait();
			Toast.makeText(getApplicationContext(), "没有找到所查询的单词",
					Toast.LENGTH_LONG).show();
		} else if (type == ApiTask.TYPE_DOWNLOAD_SOUND) {
			searchTask = null;
			hideWait();
			Toast.makeText(getApplicationContext(), "获取单词发音失败",
					Toast.LENGTH_LONG).show();
		} else if (type == ApiTask.TYPE_OPEN_MORE_DICTIONARY) {
			recommendTask = null;
			// A failed recommend query only stops the spinner; the count label stays hidden from
			// queryRecommend.
			hideBottomLoading();
		} else if (type == ApiTask.TYPE_INIT_APP) {
			initTask = null;
			hideWait();
			Toast.makeText(getApplicationContext(), "初始化词典失败",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 显示底部查询推荐词典的个数的loading状态
	 */
	public void showBottomLoading() {
		resultBottomLoading.setVisibility(View.VISIBLE);
		// A failed lookup or a drawable that is not an AnimationDrawable leaves loadingAnimation
		// null; the icon is then shown without animation.
		try {
			loadingAnimation = (AnimationDrawable) getApplicationContext()
					.getResources().getDrawable(loadingAnimationRes);
		} catch (Exception e) {
			loadingAnimation = null;
		}
		if (loadingAnimation != null) {
			resultBottomLoading.setBackgroundDrawable(loadingAnimation);
			loadingAnimation.start();
		}
	}

	/**
	 * 隐藏底部查询推荐词典的个数的loading状态
	 */
	public void hideBottomLoading() {
		resultBottomLoading.setVisibility(View.GONE);
		// The still "done" image is restored only for a positive resource id, and any running
		// animation is stopped and released.
		if (loadingDoneRes > 0) {
			resultBottomLoading.setBackgroundResource(loadingDoneRes);
		}
		if (loadingAnimation != null) {
			loadingAnimation.stop();
			loadingAnimation = null;
		}
	}

	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The hide call is made only when the input method is active for this window.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
		}
	}

	public void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * 显示请求等待提示
	 */
	private void showWait(String text) {
		// Empty or null text shows the spinner without a caption, as search and playAudio request.
		if (requestWaitView.getVisibility() != View.VISIBLE) {
			requestWaitView.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isEmpty(text)) {
			requestWaitTip.setVisibility(View.VISIBLE);
			requestWaitTip.setText(text);
		} else {
			requestWaitTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏请求等待提示
	 */
	private void hideWait() {
		if (requestWaitView.getVisibility() == View.VISIBLE) {
			requestWaitView.setVisibility(View.GONE);
		}
	}

	/**
	 * 取消任务并关闭查词界面
	 */
	final void close() {
		// Download and tasks are cancelled before finish, so no callback or progress broadcast
		// reaches the activity while it is going away.
		cancelDownload();
		cancelTasks();
		unregisterDownloadReceiver();
		finish();
	}

	/**
	 * 取消当前正在进行的任务
	 */
	private void cancelTasks() {
		if (searchTask != null) {
			searchTask.cancelTask();
			searchTask = null;
		}
		if (recommendTask != null) {
			recommendTask.cancelTask();
			recommendTask = null;
		}
		if (initTask != null) {
			initTask.cancelTask();
			initTask = null;
		}
	}

	/**
	 * 下载海词词典App
	 */
	final void downloadApk() {
		// If an installer with this name is already stored, it is installed and the pop-up closes
		// without any network use.
		String fileName = buildApkFileName();
		String filePath = DataManager.getFilePath(getApplicationContext(),
				fileName);
		if (filePath != null) {// 安装包已存在
			PackageUtil.installApk(getApplicationContext(), filePath);
			close();
			return;
		}
		String dir = DataManager.getDefaultDataDir(getApplicationContext());
		// Missing storage, no network or an empty URL each stop the download before any receiver
		// is registered.
		if (StringUtil.isEmpty(dir))
			return;
		boolean networkConnected = NetworkUtil
				.isAnyNetworkConnected(getApplicationContext());
		if (!networkConnected) {
			Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接",
					Toast.LENGTH_LONG).show();
			return;
		}
		String url = UrlBuilder.buildDownloadUrl(getApplicationContext(),
				sdkId, sdkSecret, deviceId, sdkSubId);
		if (StringUtil.isEmpty(url))
			return;
		// Downloader is obtained through getInstance rather than created here.
		downloadTask = Downloader.getInstance(getApplicationContext());
		// The receiver is registered before the start check, so even a download that is already
		// running reports progress to this screen.
		registerDownloadReceiver();// 注册广播接收器
		// A download already in progress is not started a second time.
		if (!downloadTask.isDownloading()) {
			downloadTask.startDownload(url, dir, fileName, getPackageName(),
					false);
		}
	}

	/**
	 * 取消下载海词词典App
	 */
	private void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancel();
			downloadTask = null;
		}
	}

	/**
	 * The MD5 of sdkId, sdkSecret and a fixed suffix gives the same name for the same credentials,
	 * which is how downloadApk finds an earlier download.
	 */
	private String buildApkFileName() {
		StringBuilder sb = new StringBuilder();
		sb.append(sdkId).append(sdkSecret).append("5.3.0");
		return Md5Util.md5(sb.toString()) + ".apk";
	}

	/**
	 * 注册下载进度广播接收器
	 */
	private void registerDownloadReceiver() {
		downloadReceiver = new DownloadStatusReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Progress broadcasts are matched by this action string only.
		filter.addAction("cn.dict.android.pro.sdk.download_apk");
		registerReceiver(downloadReceiver, filter);
	}

	/**
	 * 解除下载进度广播接收器的注册
	 */
	final void unregisterDownloadReceiver() {
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		// Cleared in every case, so repeated calls from close and onDestroy are harmless.
		downloadReceiver = null;
	}

	/**
	 * 查询词典并显示查询结果
	 */
	final void search(String text, boolean autoSearch) {
		// Blank input or missing credentials only hide the wait view and return, leaving searchKey
		// and the previous results unchanged.
		if (text == null || text.trim().length() == 0) {
			hideWait();

			return;
		}

		if (StringUtil.isEmpty(sdkSecret) || StringUtil.isEmpty(sdkId)) {
			hideWait();

			return;
		}
		searchKey = StringUtil.trimSpaces(text);
		// The label gets the raw text while the edit box gets the trimmed word, selected so that
		// typing replaces it.
		if (resultKey.getVisibility() == View.VISIBLE) {
			resultKey.setText(text);
		} else {
			inputEditText.setText(searchKey);
			inputEditText.selectAll();
			hideSoftInput(inputEditText);
		}
		LogUtil.info("AlleniaSdkCActivity", "开始查词cur_search_key：" + searchKey);
		// The recommend count is reset so a count from the previous word is not kept.
		resultCount = 0;
		Object[] arr = new Object[] { getApplicationContext(), searchKey,
				DataManager.getCikuDir(getApplicationContext()) };
		if (autoSearch)
			showWait(null);
		// Cancelling the previous job means only the latest word's result reaches onSuccess.
		if (searchTask != null) {
			searchTask.cancelTask();
			searchTask = null;
		}
		// The task receives the context, the word and the local dictionary directory, and reports
		// back through this activity's onSuccess and onFailure.
		searchTask = new ApiTask(ApiTask.TYPE_SEARCH_LOCAL_DICTIONARY, arr, this);
		searchTask.execute("");

	}

	/**
	 * 获取并播放单词发音音频
	 */
	void playAudio(AlleniaImageView view) {
		// Rows without a search item are ignored.
		if (view == null || view.searchItem == null)
			return;
		com.allenia.dict.sdk.view.SearchResult sir = view.searchItem;
		String soundCode = sir.getSoundCode();
		String dir = DataManager.getSoundDir(getApplicationContext());
		if (StringUtil.isEmpty(dir))
			return;
		// The cache file name is the MD5 of the sound code inside the sound directory.
		// onPlayError deletes a file that fails to play, so the next tap fetches it again.
		dir += Md5Util.md5(soundCode);
		// A cached file plays at once, with no network check.
		if (DataManager.fileExists(dir)) {
			AudioPlayer.play(dir, this);
			return;
		}
		boolean networkConnected = NetworkUtil
				.isAnyNetworkConnected(getApplicationContext());

		if (!networkConnected) {
			Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接",
					Toast.LENGTH_LONG).show();
			return;
		}

		Object[] arr = new Object[] { getApplicationContext(), soundCode };
		showWait(null);
		// Pronunciation downloads use the same searchTask slot as word searches, so this cancels a
		// running search, and a later search cancels this download.
		if (searchTask != null) {
			searchTask.cancelTask();
			searchTask = null;
		}
		searchTask = new ApiTask(ApiTask.TYPE_DOWNLOAD_SOUND, arr, this);
		searchTask.execute("");
	}

	/**
	 * 下载播放发音文件
	 */
	private void downloadFile(String url, String dir) {
		if (StringUtil.isEmpty(url) || StringUtil.isEmpty(dir))
			return;
		new SdkCPlaySoundThread(this, url, dir).start();
	}

	/**
	 * 添加所查词到生词本
	 * 
	 */
	final void addWord(AlleniaImageView view) {
		// Adding needs both a word id and a package name from the item; otherwise nothing happens.
		if (view == null || view.searchItem == null)
			return;
		com.allenia.dict.sdk.view.SearchResult sr = view.searchItem;
		String uwid = sr.getUwid();
		String packageName = sr.getPackageName();
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(packageName))
			return;
		try {
			ContentValues values = SearchRequestBuilder.buildRequestValues(
					sdkId, sdkSecret, deviceId, sdkSubId);
			// A null from SearchRequestBuilder ends the call without the failure log.
			if (values == null)
				return;
			values.put("search_uwid", uwid);
			values.put("search_packagename", packageName);
			ContentResolver resolver = getApplicationContext()
					.getContentResolver();

			Uri uri = resolver
					.insert(Uri
							.parse("content://cn.dict.android.pro.contentprovider_searchword/add_scb"),
							values);
			if (uri == null) {
				LogUtil.warn("AlleniaSdkCActivity", "添加单词失败");
				return;
			}
			LogUtil.info("AlleniaSdkCActivity", uri.toString());
			// The result code is the text after the second slash of the returned path: for a path
			// "/add_scb/1", indexOf finds 8 and substring gives "1", which marks success.
			int index = uri.getPath().indexOf("/", 1);
			if (index > 0) {
				String res = uri.getPath().substring(index + 1);
				if ("1".equals(res)) {
					LogUtil.warn("AlleniaSdkCActivity", "添加成功");
					// On success, the item is flagged as added and its icon changes, so the row
					// shows the word as added.
					view.searchItem.setScbAdded(true);
					Drawable drawable = ResourceUtil.getDrawable(
							getApplicationContext(), "drawable",
							"allenia_pop_already_add");
					if (drawable != null) {
						view.setImageDrawable(drawable);
					}
					return;
				}
				// "0" means the dictionary is not activated and is reported with a toast; any
				// other code, or an exception, falls through to the final warning.
				if ("0".equals(res)) {
					LogUtil.warn("AlleniaSdkCActivity", "该词典未激活,不能添加到生词本");
					Toast.makeText(getApplicationContext(), "该词典未激活,不能添加到生词本",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
		} catch (Exception e) {
			LogUtil.logException("AlleniaSdkCActivity", e);
		}
		LogUtil.warn("AlleniaSdkCActivity", "添加单词失败，返回数据错误或发生异常");

	}

	// 显示下载海词词典选项
	void showDownloadTip(com.allenia.dict.sdk.view.SearchResult sr) {
		Toast.makeText(getApplicationContext(), "海词词典下载提示入口",
				Toast.LENGTH_LONG).show();
	}

	// 显示下载海词词典选项
	final void showDownloadHint() {
		Toast.makeText(getApplicationContext(), "海词词典下载提示入口",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 查询推荐词典个数(查询结果页面底部)
	 */
	final void queryRecommend() {
		// Runs only while the bottom bar is shown, so hideMoreDictionary turns off recommend
		// queries.
		if (resultBottom.getVisibility() != View.VISIBLE) {
			return;
		}
		if (StringUtil.isEmpty(searchKey)) {
			return;
		}
		// Hiding the old count and starting the spinner first stops a stale number from showing
		// while the new query runs.
		resultBottomNumText.setVisibility(View.GONE);
		showBottomLoading();
		if (recommendTask != null) {
			recommendTask.cancelTask();
			recommendTask = null;
		}
		LogUtil.info("AlleniaSdkCActivity", "开始查询推荐词典的个数");

		Object[] arr = new Object[] { getApplicationContext(), sdkId,
				sdkSecret, sdkSubId, deviceId, searchKey };
		recommendTask = new ApiTask(ApiTask.TYPE_OPEN_MORE_DICTIONARY, arr,
				this);
		recommendTask.execute("");
	}

	/**
	 * Shows a captioned wait view and hides every result area until onSuccess or onFailure for the
	 * init task arrives; while initTask is set, back and outside touches are ignored.
	 */
	final void initDictionary() {
		showWait("首次使用\n正在初始化词典，请稍候...");
		// Any earlier init task is cancelled, so only one reports back.
		if (initTask != null) {
			initTask.cancelTask();
			initTask = null;
		}
		resultListView.setVisibility(View.GONE);
		resultTip.setVisibility(View.GONE);
		resultRecommend.setVisibility(View.GONE);
		LogUtil.info("AlleniaSdkCActivity", "开始初始化海词词典");
		Object[] arr = new Object[] { getApplicationContext(), sdkId,
				sdkSecret, sdkSubId, deviceId, searchKey };
		initTask = new ApiTask(ApiTask.TYPE_INIT_APP, arr, this);
		initTask.execute("");
	}

	@Override
	public void onPlayStart(String fileName, boolean success) {

	}

	@Override
	public void onPlayComplete(String fileName, boolean success) {

	}

	@Override
	public void onPlayError(String fileName, boolean success) {
		// Deleting a file that failed to play makes playAudio find no cache next time and download
		// it again.
		DataManager.deleteFile(fileName);
	}

}
