/*
 * Shows a floating dictionary window that another app opens with an Intent carrying SDK
 * credentials and a word to look up. onCreate reads the extras and binds views by tag, then either
 * shows a prompt to download a dictionary package or runs the first search. Lookups, pronunciation
 * requests, recommendation counts and dictionary initialisation each run as an ApiTask that
 * reports back through onSuccess or onFailure. Those callbacks update the views and post delayed
 * messages to uiHandler. The task fields double as busy flags that the back-key and outside-touch
 * handling check, and dismissPopup cancels the download, all three tasks and the receiver before
 * finishing.
 */
package com.allenia.dict.sdk.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenia.dict.sdk.tool.ApiTask;
import com.allenia.dict.sdk.tool.DataManager;
import com.allenia.dict.sdk.tool.Downloader;
import com.allenia.dict.sdk.tool.AlleniaManager;
import com.allenia.dict.sdk.tool.JsonParserUtil;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.Md5Util;
import com.allenia.dict.sdk.tool.NetworkUtil;
import com.allenia.dict.sdk.tool.PackageUtil;
import com.allenia.dict.sdk.tool.ResourceUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;
import com.allenia.dict.sdk.tool.SoftInputResizer;
import com.allenia.dict.sdk.tool.StringUtil;
import com.allenia.dict.sdk.tool.TaskCallback;
import com.allenia.dict.sdk.tool.TaskResult;
import com.allenia.dict.sdk.tool.UrlBuilder;

import java.util.List;

import org.json.JSONObject;

/**
 * 接受外部应用查词和初始化词典功能的弹出界面
 */
public class AlleniaPopActivity extends Activity implements TaskCallback {
	
	private static final String LOG_TAG = "AlleniaPopActivity";
	AlleniaResizeLayout resizeLayout = null;
	// 主体View
	private View contentView = null;
	// 提示下载词典的界面元素
	private View downloadView = null;
	TextView downloadTip1 = null;
	TextView downloadTip2 = null;
	// 显示下载进度的控件
	View downloadProgress = null;
	TextView downloadProgressText = null;
	// 一个按钮，用于提交执行
	TextView downloadButton = null;
	// 一个按钮，用于取消执行
	TextView cancelButton = null;
	
	// 展示查词结果的界面元素
	private View resultView = null;
	// 输入查词词语的组件可隐藏
	private View inputView = null;
	EditText inputEdit = null;
	ImageView deleteButton = null;
	private ImageView searchButton = null;
	// 显示查词关键词的控件
	private TextView resultKey = null;
	// 内容部分的根视图
	private View resultContent = null;
	// 显示一组查词结果的列表
	private ListView resultListView = null;
	// ListView所使用的Adapter
	private ResultAdapter resultAdapter = null;
	// 显示提示信息的TextView
	private TextView resultTip = null;
	// 推荐词典的视图
	private View recommendView = null;
	// 推荐词典的单词与释义
	private TextView recommendLabel = null;
	private TextView recommendDefine = null;
	// 显示“参考词典”标签的控件
	private View resultBottom = null;
	private View resultBottomContent = null;
	// 可能包含多个词典的提示
	private TextView resultBottomText = null;
	// 显示可推荐词典书的数量的控件
	private TextView resultBottomNumText = null;
	private ImageView requestIcon = null;
	
	// 等待Loading界面
	View requestWaitView = null;
	private TextView requestWaitTip = null;
	
	// 查词工作任务
	private ApiTask lookupTask = null;
	// 推荐词典工作任务
	private ApiTask recommendTask = null;
	// 初始化词典工作任务
	private ApiTask initTask = null;
	// 下载管理器
	private Downloader downloadManager = null;
	// 下载广播接收器
	private AlleniaPopDownloadReceiver downloadReceiver = null;
	// SDK密钥
	String sdkSecret = null;
	// SDK ID
	String sdkId = null;
	// 子发布者ID
	String sdkSubId = null;
	// 用户设备ID
	String sdkDeviceId = null;
	// 初始化查词关键词
	String searchKey = null;
	// 初始化相关词	
	String relatedKeys = null;
	
	// 是否隐藏推荐词典功能
	private boolean hideMoreDictionary = false;
	// 是否隐藏输入框
	private boolean hideInput = false;
	// 是否全屏模式
	private boolean fullscreen = true;
	// 是否正在退出界面
	private boolean dismissing = false;
	// 屏幕尺寸
	private int screenWidth = 0;
	private int screenHeight = 0;
	// 触点坐标的纵向偏移量
	private int touchOffset = 0;
	/**
	 * Holds the running frame animation between showRequestAnimation and hideRequestAnimation so
	 * the hide can stop it; null when none is running.
	 */
	private AnimationDrawable loadingAnimation = null;
	/**
	 * Drawable ids looked up by name in readIntentExtras: the animation id is inflated on each
	 * show, and the static icon id restores the icon on hide.
	 */
	private int loadingAnimRes = 0;
	private int requestIconRes = 0;
	
	// 当前页面的搜索结果项单词显示相关参数
	private static int searchWidth = 0;
	/**
	 * These static text settings, together with searchWidth, go into every search request; because
	 * searchWidth is static, it keeps an earlier instance's value when this instance's screen size
	 * is zero.
	 */
	private static int fontSize = 14;
	private static int lineSpacing = 6;
	private static String textColor = "#404040";
	// 是否需要等待工作完成才能退出
	private boolean dictInitPending = false;
	
	// 工作值
	boolean initialized = false;
	boolean autoSearch = true;
	/**
	 * Number of recommended dictionaries last shown; reset to 0 at each search and set from either
	 * the built-in count or the network reply.
	 */
	int relatedCount;
	
	// 点击监听器
	private OnClickListener itemClickListener = new PopClickListener(this);
	private OnClickListener buttonClickListener = new AlleniaPopClickListener(this);
	
	/**
	 * Receives the delayed what codes 0, 1, 2 and 3 posted from onSuccess, so each follow-up step
	 * runs later through this handler rather than inside the task callback.
	 */
	Handler uiHandler = new AlleniaPopHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The hardware volume keys act on the music stream while this window is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Resource ids are resolved by name through ResourceUtil, here and for the drawables used
		// below.
		int layoutId = ResourceUtil.getResourceId(getApplication(), "layout", "allenia_pop_layout");
		View rootView = getLayoutInflater().inflate(layoutId, null);
	
		// Order matters: readIntentExtras sets the window flags and the screen size that bindViews
		// uses for sizing, and applyViewState needs both the bound views and the parsed flags.
		setContentView(rootView);
		// 读取初始数据
		readIntentExtras();
		// 绑定视图控件
		bindViews(rootView);
		// 设置界面显示状态
		applyViewState();
		
	}
	/**
	 * 初始化各个视图控件
	 */
	private void bindViews(View rootView) {
		// The layout must carry every tag used below, because findViewWithTag returns null when a
		// tag is absent and the casts and listener calls that follow depend on a real view.
		resizeLayout = (AlleniaResizeLayout)rootView.findViewWithTag("allenia_pop_view_parent");
		SoftInputResizer.attach(resizeLayout);
		resizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new AlleniaPopLayoutListener(this));
		
		contentView = rootView.findViewWithTag("allenia_pop_content");
		//设置显示窗口的大小
		if(screenWidth > 0 && screenHeight >0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)contentView.getLayoutParams();
			// The panel takes three fifths of the long side and fifteen sixteenths of the short
			// side: a 1280×720 landscape screen gives 768×675, and a 720×1280 portrait screen
			// gives 675×768.
			if(screenWidth > screenHeight) {
				// 横屏
				params.width = screenWidth * 3 / 5;
				params.height = screenHeight * 15 / 16;
			} else {
				// 竖屏
				params.width = screenWidth * 15 / 16;
				params.height = screenHeight * 3 / 5;
			}
			
			contentView.setLayoutParams(params);
			
			// Width available to result text, sent with each search: the content width minus 40 dp
			// converted to pixels.
			searchWidth = params.width - StringUtil.dpToPx(getApplicationContext(), 40.0F);
		}
		
		// 下载
		downloadView = rootView.findViewWithTag("allenia_pop_downlaod");
		downloadTip1 = (TextView)rootView.findViewWithTag("allenia_pop_downlaod_tip1");
		downloadTip2 = (TextView)rootView.findViewWithTag("allenia_pop_downlaod_tip2");
		downloadProgress = rootView.findViewWithTag("allenia_pop_downlaod_progress");
		downloadProgressText = (TextView)rootView.findViewWithTag("allenia_pop_downlaod_progress_text");
		downloadButton = (TextView)rootView.findViewWithTag("allenia_pop_downlaod_btn");
		downloadButton.setOnClickListener(buttonClickListener);
		cancelButton = (TextView)rootView.findViewWithTag("allenia_pop_cancel_btn");
		cancelButton.setOnClickListener(buttonClickListener);
		
		downloadTip1.setText("本功能需安装海词词典");
		downloadTip2.setText("(支持上百本权威词典快速查询)");
		downloadButton.setText("继续");
		cancelButton.setText(Html.fromHtml("<u>取消</u>"));
		
		// 查词
		resultView = rootView.findViewWithTag("allenia_pop_result");
		
		inputView = rootView.findViewWithTag("allenia_pop_result_input_view");
		inputEdit = (EditText)rootView.findViewWithTag("allenia_pop_result_input_view_edittext");
		//关键词输入框的文本监听，文本改变时要调整删除按钮的状态
		inputEdit.addTextChangedListener(new AlleniaPopTextWatcher(this));
		
		deleteButton = (ImageView)rootView.findViewWithTag("allenia_pop_result_input_view_delete_btn");
		deleteButton.setOnClickListener(buttonClickListener);
		searchButton = (ImageView)rootView.findViewWithTag("allenia_pop_result_input_view_search_btn");
		searchButton.setOnClickListener(buttonClickListener);
		
		resultKey = (TextView)rootView.findViewWithTag("allenia_pop_result_key");
		
		resultContent = rootView.findViewWithTag("allenia_pop_result_content");
		
		resultBottom = rootView.findViewWithTag("allenia_pop_result_bottom");
		resultBottomContent = rootView.findViewWithTag("allenia_pop_result_bottom_content");
		resultBottomContent.setOnClickListener(buttonClickListener);
		
		resultBottomText = (TextView)rootView.findViewWithTag("allenia_pop_result_bottom_text");
		resultBottomNumText = (TextView)rootView.findViewWithTag("allenia_pop_result_bottom_num_text");
		// The count label and the request icon start hidden; the recommendation logic shows them
		// only when a count arrives or a request is running.
		resultBottomNumText.setVisibility(View.GONE);
		requestIcon = (ImageView)rootView.findViewWithTag("allenia_pop_result_bottom_req");
		requestIcon.setVisibility(View.GONE);
		
		resultListView = (ListView)rootView.findViewWithTag("allenia_pop_result_listview");
		// The adapter is handed both listeners, each built with this activity, so clicks inside
		// its rows come back here.
		resultAdapter = new ResultAdapter(getApplicationContext(), buttonClickListener, itemClickListener);
		resultListView.setAdapter(resultAdapter);
		
		resultTip = (TextView)rootView.findViewWithTag("allenia_pop_result_tip");
		
		recommendView = rootView.findViewWithTag("allenia_pop_result_recommend");
		recommendView.setOnClickListener(buttonClickListener);
		recommendLabel = (TextView)rootView.findViewWithTag("allenia_pop_result_recommend_label");
		recommendDefine = (TextView)rootView.findViewWithTag("allenia_pop_result_recommend_define");
		
		resultBottomText.setText("参考词典");
		resultTip.setText("未找到");
		
		// 加载等待界面
		requestWaitView = rootView.findViewWithTag("allenia_pop_requestwait");
		requestWaitTip = (TextView)rootView.findViewWithTag("allenia_pop_requestwait_tip");
		
	}
	/**
	 * 读取上一个界面的传递过来的参数
	 */
	private void readIntentExtras() {
		// A missing string extra is null: search later stops when sdkId or sdkSecret is empty, and
		// applyViewState turns a null relatedKeys into an empty string.
		Intent startIntent = getIntent();
		sdkId = startIntent.getStringExtra("allenia_sdk_id");
		sdkSecret = startIntent.getStringExtra("allenia_sdk_secret");
		sdkSubId = startIntent.getStringExtra("allenia_sdk_sub_id");
		sdkDeviceId = startIntent.getStringExtra("allenia_sdk_deviceId");
		searchKey = startIntent.getStringExtra("search_key");
		relatedKeys = startIntent.getStringExtra("related_keys");
		
		// 默认全屏模式，支持设置
		fullscreen = startIntent.getBooleanExtra("allenia_flag_fullscreen", true);
		// The defaults mean a bare Intent gives a fullscreen window with both the input box and
		// the dictionary bar shown.
		hideInput = startIntent.getBooleanExtra("hide_input", false);
		hideMoreDictionary = startIntent.getBooleanExtra("hide_more_dictionary", false);
		
		// Only when the window is not fullscreen and the manager's split flag is on does
		// dispatchTouchEvent add the status bar height to the content bounds.
		if(!fullscreen && AlleniaManager.splitEnabled) {
			// 非全屏时，触点坐标需要加上偏移量
			touchOffset = AlleniaManager.getStatusBarHeight(this);
		}
		
		// Screen size is read here, before bindViews, because bindViews needs it to size the
		// content panel.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		loadingAnimRes = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_pop_req_animation");
		requestIconRes = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_pop_req1");
		
		// 是否全屏
		if(fullscreen) {
			// Both branches hide the keyboard at start and resize the window for it; the
			// fullscreen branch also adds the fullscreen flag.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}
	/**
	 * 进入界面时，设置显示各个视图
	 */
	private void applyViewState() {
		Drawable d = null;
		// With a bundled dictionary, the panel depends on an installed package of at least the
		// minimum version; if that package is absent or older, the download prompt is shown and no
		// search starts.
		if(AlleniaManager.bundledDictionary) {
			// 包含词典
			if(!PackageUtil.isPackageVersionAtLeast(this, 
					"cn.dict.android.pro", "5.3.0")) {
				// 没有安装或者版本偏低需要提示安装或升级
				downloadView.setVisibility(View.VISIBLE);
				resultView.setVisibility(View.GONE);
				return;
			} else {
				// 检查下载的APK，删除已经安装的
				String apkFile = getDownloadFileName();
				// Once a new enough package is installed, the saved installer is no longer needed,
				// so the APK stored under the same derived name is deleted if it exists.
				String fullFile = DataManager.getFilePath(getApplicationContext(), apkFile);
				// 删除已存在的包安装包
				if(fullFile != null) {
					DataManager.deleteFile(fullFile);
				}
			}
		}
		
		downloadView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		
		// 设置是否隐藏输入框
		if(hideInput) {
			// When input is hidden, the plain key label shows the word instead of the edit box;
			// search writes to whichever of the two is visible.
			inputView.setVisibility(View.GONE);
			resultKey.setVisibility(View.VISIBLE);
		} else {
			inputView.setVisibility(View.VISIBLE);
			resultKey.setVisibility(View.GONE);
		}
		// 设置推荐词典区域
		if(hideMoreDictionary) {
			resultBottom.setVisibility(View.GONE);
			d = ResourceUtil.getDrawable(getApplicationContext(), "drawable", "allenia_pop_result_bottom_bg2");
		} else {
			resultBottom.setVisibility(View.VISIBLE);
			d = ResourceUtil.getDrawable(getApplicationContext(), "drawable", "allenia_pop_result_center_bg");
		}
		// A drawable not found by name leaves the layout's own background unchanged.
		if(d != null) {
			resultContent.setBackgroundDrawable(d);
		}
		
		// The adapter receives relatedKeys after a successful search, so null is normalised to an
		// empty string here.
		if(relatedKeys == null) {
			relatedKeys = "";
		}
		
		// The first search passes tip true so the loading overlay shows; a null or blank key only
		// hides the overlay and returns.
		initialized = true;
		search(searchKey, true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, and the checks run in order. On the download prompt with cancel
		// visible, nothing happens. While initialisation runs or the search after it is pending,
		// back is ignored. With the loading overlay up, back hides the overlay and cancels the
		// lookup or sound task. Otherwise the window closes.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(downloadView.getVisibility() == View.VISIBLE
					&& cancelButton.getVisibility() == View.VISIBLE) {
				// 显示下载界面时，不响应返回键
			} else if(initTask != null || dictInitPending) {
				// 等待任务完成后再返回
				return true;
			} else if(requestWaitView.getVisibility() == View.VISIBLE) {
				// 隐藏加载状态
				requestWaitView.setVisibility(View.GONE);
				// 关闭正在等待的任务
				if(lookupTask != null) {
					lookupTask.cancelTask();
					lookupTask = null;
				}
				return true;
			} else {
				dismissPopup();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// 取消下载监听接收器
		unregisterDownloadReceiver();
		super.onDestroy();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Closing on an outside tap applies only while the result panel is visible; on the
		// download prompt, touches pass straight through.
		if(contentView != null 
				&& resultView.getVisibility() == View.VISIBLE) {
			
			// During initialisation or the search that follows it, touches are delivered but never
			// close the window.
			if(initTask != null || dictInitPending) {
				// 等待任务完成后再返回
				return super.dispatchTouchEvent(ev);
			}
			
			int ix = (int)ev.getX();
			int iy = (int)ev.getY();
			// 获取视图在移位后的坐标
			int top = contentView.getTop();
			int bottom = contentView.getBottom();
			int left = contentView.getLeft();
			int right = contentView.getRight();
			// 加上移位偏移量
			top = top + touchOffset;
			bottom = bottom + touchOffset;
			
			// The dismissing flag makes the close run only once, even though later outside events
			// in the same gesture land here again; each event is still dispatched normally.
			if(ix < left || ix > right || iy < top || iy > bottom) {
				if(!dismissing) {
					dismissing = true;
					// 触点在指定范围之外,则关闭查词窗口
					dismissPopup();
				}
			}
			return super.dispatchTouchEvent(ev);
			
		} else {
			return super.dispatchTouchEvent(ev);
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.info(LOG_TAG, "onConfigurationChanged()");
		// 把窗口关闭
		dismissPopup();
	}
	@Override
	public void onSuccess(int taskId, TaskResult result) {
		// Each branch first clears the field of the task that finished, so later busy checks see
		// it as idle.
		if(taskId == ApiTask.TYPE_SEARCH_WORD) {
			// A finished search also ends the wait that follows initialisation, which re-enables
			// closing by back key and outside tap.
			dictInitPending = false;
			LogUtil.info(LOG_TAG, "得到查词返回结果");
			lookupTask = null;
			hideLoading();
			// 停止查询推荐词典
			if(recommendTask != null) {
				recommendTask.cancelTask();
				recommendTask = null;
				hideRequestAnimation();
			}
			// A result already marked handled skips all display work and only posts what 1 after
			// 100 ms.
			if(result.handled) {
				// 该结果已经被处理了
				uiHandler.sendEmptyMessageDelayed(1, 100);
			} else {
				
				// Two SearchResult types are involved: the tool type holds the whole reply, and
				// its getItems returns rows of this package's SearchResult for the adapter.
				com.allenia.dict.sdk.tool.SearchResult searchResult = null;
				List<SearchResult> items = null;
				// These defaults mean that when the reply has no data, the list is hidden as empty
				// and a network recommendation request is still scheduled.
				boolean recommendNet = true;
				int count = 0;
				
				searchResult = (com.allenia.dict.sdk.tool.SearchResult)result.data;
				if(searchResult != null) {
					items = searchResult.getItems();
					recommendNet = searchResult.isRecommendNet();
					count = searchResult.getRecommendCount();
					// 设置词典说明文字
					resultBottomText.setText(searchResult.getMoreDictTip());
				}
				
				// The key, related words and items reach the adapter before the list is shown;
				// recommendView is hidden in both branches and may reappear after the
				// recommendation reply.
				if(!StringUtil.isEmpty(items)) {
					// 有查到单词，则显示列表
					LogUtil.info(LOG_TAG, "查询到单词");
					resultAdapter.setRelatedWords(relatedKeys);
					resultAdapter.setCurrentKey(searchKey);
					// 设置显示结果
					resultAdapter.setItems(items);
					resultListView.setVisibility(View.VISIBLE);
					// 隐藏提示
					resultTip.setVisibility(View.GONE);
					recommendView.setVisibility(View.GONE);
				} else {
					// 无结果则显示提示语
					LogUtil.info(LOG_TAG, "没有查询到单词");
					resultListView.setVisibility(View.GONE);
					resultTip.setVisibility(View.VISIBLE);
					recommendView.setVisibility(View.GONE);
				}
				
				// When the reply carries its own count, that count is shown directly and no
				// network request is made; a count of zero or less leaves the label as it was.
				if(recommendNet) {
					// 需要网络请求推荐词典
					uiHandler.sendEmptyMessageDelayed(0, 200);
				} else {
					// 设置内置的推荐词典数量
					if(count > 0) {
						relatedCount = count;
						resultBottomNumText.setText("(" + count + ")");
						resultBottomNumText.setVisibility(View.VISIBLE);
					}
					
				}
			}
			
		} else if(taskId == ApiTask.TYPE_PLAY_SOUND) {
			lookupTask = null;
			hideLoading();
			// 发音单词成功
			String filePath = null;
			// An ok reply whose data is the string "0" means the dictionary is not activated, and
			// the toast says pronunciation is limited to once per day.
			if("ok".equals(result.message)) {
				filePath = (String)result.data;
				if("0".equals(filePath)) {
					Toast.makeText(getApplicationContext(), "该词典未激活,每天只能发音一次", Toast.LENGTH_LONG).show();
				} else {
					// 播放操作交给Handler处理
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("filePath", filePath);
					data.putString("packageName", (String)result.args[9]);
					msg.setData(data);
					msg.what = 2;
					uiHandler.sendMessageDelayed(msg, 100);
				}
			} else {
				Toast.makeText(getApplicationContext(), "获取单词发音失败", Toast.LENGTH_LONG).show();
			}
		} else if(taskId == ApiTask.TYPE_OPEN_MORE_DICTIONARY) {
			LogUtil.info(LOG_TAG, "得到查询推荐词典的返回结果");
			recommendTask = null;
			hideRequestAnimation();
			if("ok".equals(result.message)) {
				String jsonText = (String)result.data;
				JSONObject json = JsonParserUtil.parseJsonObject(jsonText);
				// A missing or negative count shows as (0), and the count label is made visible
				// even for zero.
				int count = JsonParserUtil.optInt(json, "count");
				if(count < 0) {
					count = 0;
				}
				relatedCount = count;
				resultBottomNumText.setText("(" + count + ")");
				resultBottomNumText.setVisibility(View.VISIBLE);
				
				LogUtil.info(LOG_TAG, "推荐词典个数：" + count);
				// 有查词结果时，推荐词典显示在查词列表的底部
				if(resultListView.getVisibility() == View.VISIBLE) {
					int num = 0;
					if(resultAdapter != null) {
						num = resultAdapter.getCount();
						if(num < 3) {
							// 单词结果项不足3个，在末尾显示推荐词典选项
							String recommendedKey = JsonParserUtil.optString(json, "label");
							String recommendedDefine = JsonParserUtil.optString(json, "define");
							// Both the label and the definition must be non-empty; otherwise the
							// reply only produces a log line.
							if(StringUtil.isEmpty(recommendedKey) 
									|| StringUtil.isEmpty(recommendedDefine)) {
								// 没有推荐词典数据
								LogUtil.info(LOG_TAG, "没有查到推荐词典");
							} else {
								LogUtil.info(LOG_TAG, "显示查词ListView推荐词典");
								resultAdapter.setRecommend(recommendedKey, recommendedDefine, true);
							}
						}
					}
				} else {
					// 没有单词结果时，在“未找到”提示栏的位置显示推荐词典
					String recommendedKey = JsonParserUtil.optString(json, "label");
					String recommendedDefine = JsonParserUtil.optString(json, "define");
					if(StringUtil.isEmpty(recommendedKey) 
							|| StringUtil.isEmpty(recommendedDefine)) {
						// 没有推荐词典数据
						LogUtil.info(LOG_TAG, "没有查到推荐词典");
					} else {
						LogUtil.info(LOG_TAG, "显示查词结果页推荐词典");
						resultListView.setVisibility(View.GONE);
						resultTip.setVisibility(View.GONE);
						recommendView.setVisibility(View.VISIBLE);
						recommendLabel.setText("推荐词典：" + recommendedKey);
						recommendDefine.setText("释义：" + recommendedDefine);
					}
				}
			} else {
				LogUtil.info(LOG_TAG, "没有查到推荐词典");
			}
			
		} else if(taskId == ApiTask.TYPE_INIT_APP) {
			// On success with a word pending, dictInitPending is set and what 3 is posted after
			// 100 ms while the loading overlay stays up; the flag blocks closing until a search
			// reply or any failure clears it.
			initTask = null;
			if("ok".equals(result.message)) {
				LogUtil.info(LOG_TAG, "初始化海词词典成功");
				if(!StringUtil.isEmpty(searchKey)) {
					dictInitPending = true;
					// 初始化成功，重新进行查词
					uiHandler.sendEmptyMessageDelayed(3, 100);
				} else {
					hideLoading();
				}
			} else {
				LogUtil.info(LOG_TAG, "初始化海词词典失败");
				hideLoading();
			}
		}

	}
	@Override
	public void onFailure(int taskId, TaskResult result) {
		// Every failure clears dictInitPending, including a failed count request, so the window
		// can be closed again.
		dictInitPending = false;
		if(taskId == ApiTask.TYPE_SEARCH_WORD) {
			lookupTask = null;
			hideLoading();
			// 查词失败
			Toast.makeText(getApplicationContext(), "没有找到所查询的单词", Toast.LENGTH_LONG).show();
		} else if(taskId == ApiTask.TYPE_PLAY_SOUND) {
			lookupTask = null;
			hideLoading();
			// 发音单词失败
			Toast.makeText(getApplicationContext(), "获取单词发音失败", Toast.LENGTH_LONG).show();
		} else if(taskId == ApiTask.TYPE_OPEN_MORE_DICTIONARY) {
			// 查询推荐词典个数失败
			recommendTask = null;
			// A failed count request only stops the spinner and shows no toast.
			hideRequestAnimation();
		} else if(taskId == ApiTask.TYPE_INIT_APP) {
			// 初始化词典失败
			initTask = null;
			hideLoading();
			Toast.makeText(getApplicationContext(), "初始化词典失败", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 隐藏软键盘
	 * @param view
	 */
	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The hide is requested only when the input method manager reports active; HIDE_NOT_ALWAYS
		// keeps a keyboard the user opened explicitly.
		if(imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 显示软键盘
	 * @param view
	 */
	public void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}
	/**
	 * 显示加载等待图标
	 */
	private void showLoading(String tip) {
		// A null or empty tip hides the tip text, so searches show only the spinner while
		// initialisation shows its message.
		if(requestWaitView.getVisibility() != View.VISIBLE) {
			requestWaitView.setVisibility(View.VISIBLE);
		}
		// 设置等待提示
		if(!StringUtil.isEmpty(tip)) {
			requestWaitTip.setVisibility(View.VISIBLE);
			requestWaitTip.setText(tip);
		} else {
			requestWaitTip.setVisibility(View.GONE);
		}
	}
	/**
	 * 隐藏加载等待图标
	 */
	private void hideLoading() {
		if(requestWaitView.getVisibility() == View.VISIBLE) {
			requestWaitView.setVisibility(View.GONE);
		}
	}
	/**
	 * 关闭查词窗口
	 */
	final void dismissPopup() {
		// 取消下载
		cancelDownload();
		// 关闭工作
		cancelTasks();
		// 注销广播接收器
		unregisterDownloadReceiver();
		// 退出界面
		finish();
		// A zero transition removes the closing animation; it has to follow finish to take effect.
		overridePendingTransition(0, 0);
	}
	/**
	 * 关闭工作任务
	 */
	private void cancelTasks() {
		// Each task is cancelled and its field cleared, so the back-key and touch checks that test
		// these fields see no work in progress.
		if(lookupTask != null) {
			lookupTask.cancelTask();
			lookupTask = null;
		}
		
		if(recommendTask != null) {
			recommendTask.cancelTask();
			recommendTask = null;
		}
		
		if(initTask != null) {
			initTask.cancelTask();
			initTask = null;
		}
		
	}
	/**
	 * 下载并安装包内置的词典
	 */
	final void downloadDictionary() {
		// 下载保存的文件名
		String fileName = getDownloadFileName();
		// 获取已存在的文件路径
		String fullPath = DataManager.getFilePath(getApplicationContext(), fileName);
		// A download completed earlier under the same derived name is installed directly instead
		// of being fetched again, and the window closes.
		if(fullPath != null) {
			// 下载文件已存在,提醒用户执行安装操作
			PackageUtil.installApk(getApplicationContext(), fullPath);
			// 关闭当前查词界面
			dismissPopup();
			return;
		}
		
		// 默认的下载保存路径
		String saveDir = DataManager.getDefaultDataDir(getApplicationContext());
		// The method returns when there is no data directory, no network connection or no URL;
		// only the missing-network case tells the user.
		if(StringUtil.isEmpty(saveDir)) {
			return;
		}
		// 检查是否有可用网络
		if(!NetworkUtil.isAnyNetworkConnected(getApplicationContext())) {
			// 没有可用的网络则取消
			Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接", Toast.LENGTH_LONG).show();
			return;
		}
		
		// 构造下载地址
		String url = UrlBuilder.buildDownloadUrl(getApplicationContext(), sdkId, sdkSecret, sdkDeviceId, sdkSubId);
		if(StringUtil.isEmpty(url)) {
			return;
		}
		// 初始化下载管理器
		downloadManager = Downloader.getInstance(getApplicationContext());
		// 注册下载广播接收器
		registerDownloadReceiver();
		// The receiver is registered before the download starts so progress broadcasts are caught;
		// if the instance from getInstance is already downloading, it is not restarted and this
		// window only listens.
		if(!downloadManager.isDownloading()) {
			boolean quit = false;
			downloadManager.startDownload(url, saveDir, fileName, getPackageName(), quit);
		}
	}
	/**
	 * 取消下载
	 */
	private void cancelDownload() {
		if(downloadManager != null) {
			downloadManager.cancel();
			downloadManager = null;
		}
	}
	/**
	 * 获取下载保存到固定目录下的文件名
	 * @return 下载保存的文件名
	 */
	private String getDownloadFileName() {
		// The name is the MD5 of sdkId, sdkSecret and the minimum version string, plus .apk, so
		// the same credentials always map to the same file; a null credential is concatenated as
		// the text null.
		String fileName = Md5Util.md5(sdkId + sdkSecret + "5.3.0") + ".apk";
		return fileName;
	}
	/**
	 * 注册下载广播接收器
	 */
	private void registerDownloadReceiver() {
		// Listens for the single download action only; the registration must be removed through
		// unregisterDownloadReceiver before the activity goes away.
		downloadReceiver = new AlleniaPopDownloadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.dict.android.pro.sdk.download_apk");
		registerReceiver(downloadReceiver, filter);
	}
	/**
	 * 取消下载广播接收器注册
	 */
	final void unregisterDownloadReceiver() {
		// dismissPopup and onDestroy both call this method; the second call finds the field null
		// and does nothing.
		if(downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		downloadReceiver = null;
	}
	/**
	 * 进行查词操作
	 * @param key
	 */
	void search(String key, boolean tip) {
		// 检查输入的单词
		if(key == null || key.trim().length() == 0) {
			// 检查输入的单词是否为空
			hideLoading();
			// A blank key, or a missing sdkId or sdkSecret, ends the call after hiding any loading
			// overlay, so no request is sent.
			return;
		}
		// 检查初始化参数
		if(StringUtil.isEmpty(sdkSecret) || StringUtil.isEmpty(sdkId)) {
			// 签名值为空
			hideLoading();
			return;
		}
		// 保存查询的关键词
		searchKey = StringUtil.trimSpaces(key);
		// The visible key label gets the raw key. The edit box instead gets the trimmed searchKey,
		// fully selected so that typing replaces it, and the keyboard is hidden.
		if(resultKey.getVisibility() == View.VISIBLE) {
			resultKey.setText(key);
		} else {
			// 设置查询内容
			inputEdit.setText(searchKey);
			// 全选文本
			inputEdit.selectAll();
			// 隐藏软键盘
			hideSoftInput(inputEdit);
		}
		
		LogUtil.info(LOG_TAG, "开始查词cur_search_key：" + searchKey);
		
		// The recommendation count is reset for every new word.
		relatedCount = 0;
		
		// Positions in these parameter arrays carry meaning, just as onSuccess reads args[9] back
		// from the sound request's array.
		Object[] params = new Object[]{
				getApplicationContext(),
				sdkId,
				sdkSecret,
				sdkSubId,
				sdkDeviceId,
				searchKey,
				searchWidth,
				fontSize,
				lineSpacing,
				textColor
		};
		// With tip false, the search runs without showing the loading overlay.
		if(tip) {
			showLoading(null);
		}
		
		// Searches and sound requests share lookupTask, so only one exists at a time and a newer
		// request cancels the older one before replacing it.
		if(lookupTask != null) {
			lookupTask.cancelTask();
			lookupTask = null;
		}
		
		lookupTask = new ApiTask(ApiTask.TYPE_SEARCH_WORD, params, this);
		lookupTask.execute("");
	}
	/**
	 * 发音单词
	 * @param view
	 */
	void playSound(AlleniaImageView view) {
		// The tapped view must carry a result row; a missing uwid, key, sound code or package name
		// ends the call without a request.
		if(view == null || view.searchItem == null) {
			return;
		}
		SearchResult item = view.searchItem;
		String uwid = item.getUwid();
		String key = item.getKey();
		String soundCode = item.getSoundCode();
		int state = item.getSoundCodeFlag();
		String packageName =  item.getPackageName();
		
		if(StringUtil.isEmpty(uwid) 
				|| StringUtil.isEmpty(key)
				|| StringUtil.isEmpty(soundCode)
				|| StringUtil.isEmpty(packageName)) {
			return;
		}
		
		Object[] params = new Object[]{
			getApplicationContext(),
			sdkId,
			sdkSecret,
			sdkSubId,
			sdkDeviceId,
			uwid,
			key,
			soundCode,
			state,
			packageName,
		};
		
		showLoading(null);
		
		if(lookupTask != null) {
			lookupTask.cancelTask();
			lookupTask = null;
		}
		
		lookupTask = new ApiTask(ApiTask.TYPE_PLAY_SOUND, params, this);
		lookupTask.execute("");
	
	}
	/**
	 * 下载发音文件并播放
	 * @param filePath
	 */
	void startDownloadThread(String filePath, String packageName) {
		// An empty path or package name starts nothing; otherwise each call runs fetching and
		// playback on its own new thread.
		if(StringUtil.isEmpty(filePath) || StringUtil.isEmpty(packageName)) {
			return;
		}
		Thread thread = new AlleniaPopPlaySoundThread(this, filePath, packageName);
		thread.start();
	}
	
	/**
	 * 添加单词到生词本
	 */
	final void addWordToNotebook(AlleniaImageView view) {
		if(view == null || view.searchItem == null) {
			return;
		}
		SearchResult item = view.searchItem;
		// 获取参数
		String uwid = item.getUwid();
		String packageName = item.getPackageName();
		if(StringUtil.isEmpty(uwid) 
				|| StringUtil.isEmpty(packageName)) {
			return;
		}
		// 添加
		try {
			// Credential values come from SearchRequestBuilder, and a null result means nothing is
			// sent.
			ContentValues values = SearchRequestBuilder.buildRequestValues(sdkId, sdkSecret, sdkDeviceId, sdkSubId);
			if(values == null) {
				return;
			}
			values.put("search_uwid", uwid);
			values.put("search_packagename", packageName);
			// The word is added through the dictionary app's content provider, and a null Uri
			// counts as failure.
			Uri result = getApplicationContext().getContentResolver().insert(
					Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/add_scb"),
					values);
			
			if(result == null) {
				LogUtil.warn(LOG_TAG, "添加单词失败");
				return;
			}
			
			LogUtil.info(LOG_TAG, result.toString());
			
			// The status is the path text after the second slash: for a path such as /add_scb/1,
			// indexOf from position 1 gives 8 and the status is "1". "1" marks success, "0" means
			// not activated, and any other value falls through to the failure log.
			int n = result.getPath().indexOf("/", 1);
			if(n > 0) {
				String resultStatus = result.getPath().substring(n+1);
				if("1".equals(resultStatus)) {
					// 添加成功
					// 更改显示状态
					LogUtil.warn(LOG_TAG, "添加成功");
					// Marking the item keeps the added state with its row, and the icon changes
					// only if its drawable is found.
					view.searchItem.setScbAdded(true);
					Drawable drawable = ResourceUtil.getDrawable(getApplicationContext(),
							"drawable", "allenia_pop_already_add");
					if(drawable != null) {
						view.setImageDrawable(drawable);
					}
					return;
				} else if("0".equals(resultStatus)){
					// 未激活添加失败
					LogUtil.warn(LOG_TAG, "该词典未激活,不能添加到生词本");
					Toast.makeText(getApplicationContext(), "该词典未激活,不能添加到生词本", Toast.LENGTH_LONG).show();
					return;
				}
			} 
		} catch (Exception e) {
			// An exception from building the values or calling the provider is logged and then
			// falls through to the same failure log as an unknown status.
			LogUtil.logException(LOG_TAG, e);
		}
		
		LogUtil.warn(LOG_TAG, "添加单词失败，返回数据错误或发生异常");
	}
	/**
	 * 在后台线程中查询一个单词的详细信息
	 * @param item
	 */
	void startWordSync(SearchResult item) {
		Thread thread = new AlleniaPopLookDetailThread(this, item);
		thread.start();
	}
	/**
	 * 进入推荐词典或者试用词典界面
	 */
	final void startInitDictThread() {
		Thread thread = new AlleniaPopMoreDictionaryThread(this);
		thread.start();
	}

	final void requestRecommendCount() {
		// Nothing happens when the dictionary bar is hidden or no word has been searched, so
		// hide_more_dictionary also turns these requests off.
		if(resultBottom.getVisibility() != View.VISIBLE) {
			return;
		}
		
		if(StringUtil.isEmpty(searchKey)) {
			return;
		}
		
		// The old count is hidden and the spinner shown while the request runs; onSuccess or
		// onFailure stops the spinner.
		resultBottomNumText.setVisibility(View.GONE);
		// 向服务器请求可推荐词典的个数
		showRequestAnimation();
		
		// A previous count request is cancelled so that a reply for an older word is never shown.
		if(recommendTask != null) {
			recommendTask.cancelTask();
			recommendTask = null;
		}
		
		LogUtil.info(LOG_TAG, "开始查询推荐词典的个数");
		Object[] params = new Object[]{
				getApplicationContext(),
				sdkId,
				sdkSecret,
				sdkSubId,
				sdkDeviceId,
				searchKey
		};
		
		recommendTask = new ApiTask(ApiTask.TYPE_OPEN_MORE_DICTIONARY, params, this);
		recommendTask.execute("");
	}
	
	final void startInitDictionary() {
		// Shows the loading tip and clears the result area; a successful reply with a non-empty
		// searchKey then triggers a fresh search through uiHandler.
		String tip = "首次使用\n正在初始化词典，请稍候...";
		showLoading(tip);
		// 调用初始化词典功能
		if(initTask != null) {
			initTask.cancelTask();
			initTask = null;
		}
		
		resultListView.setVisibility(View.GONE);
		resultTip.setVisibility(View.GONE);
		recommendView.setVisibility(View.GONE);
		
		LogUtil.info(LOG_TAG, "开始初始化海词词典");
		Object[] params = new Object[]{
				getApplicationContext(),
				sdkId,
				sdkSecret,
				sdkSubId,
				sdkDeviceId,
				searchKey
		};
		
		// While initTask is non-null, the back key and outside taps cannot close the window.
		initTask = new ApiTask(ApiTask.TYPE_INIT_APP, params, this);
		initTask.execute("");
	}
	/**
	 * 显示请求等待动画
	 */
	public void showRequestAnimation() {
		requestIcon.setVisibility(View.VISIBLE);
		// The animation is fetched fresh each time; if the id does not resolve to an
		// AnimationDrawable, the exception is caught and the icon shows without animation.
		try {
			loadingAnimation = (AnimationDrawable)
					getApplicationContext().getResources().getDrawable(loadingAnimRes);
		} catch (Exception e) {
			loadingAnimation = null;
		}
		if(loadingAnimation != null) {
			requestIcon.setBackgroundDrawable(loadingAnimation);
			loadingAnimation.start();
		}
	}
	/**
	 * 隐藏请求等待动画
	 */
	public void hideRequestAnimation() {
		// Restores the static icon background only when its id was found, then stops the animation
		// and drops it.
		requestIcon.setVisibility(View.GONE);
		if(requestIconRes > 0) {
			requestIcon.setBackgroundResource(requestIconRes);
		}
		if(loadingAnimation != null) {
			// 结束动画，将动画对象置空
			loadingAnimation.stop();
			loadingAnimation = null;
		}
	}
}
