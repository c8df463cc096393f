/*
 * Shows a floating dictionary panel for one search word taken from the launching Intent, placed
 * above or below the tapped text band or centered on the screen. onCreate reads the Intent and
 * screen size into layout metrics, binds the tagged views, then runSearch picks a path: a local
 * dictionary search when the external dictionary app is older than 5.3.0 and the local files load,
 * a download prompt when they don't, and otherwise a cached or online search. Each ApiTask runs in
 * the background and reports to onSuccess, which renders through showResult and showRecommend and
 * hands some follow-up steps to the handler as delayed messages. Every height change goes through
 * layoutPanel, which records the chosen side in placement so later resizes stay anchored to the
 * same edge of the tap. cancelTasks stops and clears every task field whenever the panel closes.
 */
package com.allenia.dict.sdk.view;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenia.dict.sdk.tool.ApiTask;
import com.allenia.dict.sdk.tool.AudioPlayer;
import com.allenia.dict.sdk.tool.BitmapDecoder;
import com.allenia.dict.sdk.tool.DataManager;
import com.allenia.dict.sdk.tool.DictResponseParser;
import com.allenia.dict.sdk.tool.Downloader;
import com.allenia.dict.sdk.tool.ExpiringCache;
import com.allenia.dict.sdk.tool.AlleniaManager;
import com.allenia.dict.sdk.tool.JsonParserUtil;
import com.allenia.dict.sdk.tool.LocalDictManager;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.Md5Util;
import com.allenia.dict.sdk.tool.NetworkUtil;
import com.allenia.dict.sdk.tool.PackageUtil;
import com.allenia.dict.sdk.tool.PhoneticFontUtil;
import com.allenia.dict.sdk.tool.PlayerCallback;
import com.allenia.dict.sdk.tool.ResourceUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;
import com.allenia.dict.sdk.tool.SearchResult;
import com.allenia.dict.sdk.tool.StringUtil;
import com.allenia.dict.sdk.tool.TaskCallback;
import com.allenia.dict.sdk.tool.TaskResult;
import com.allenia.dict.sdk.tool.TextPair;
import com.allenia.dict.sdk.tool.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own TaskCallback and PlayerCallback, so every ApiTask started here and every
 * AudioPlayer.play call reports back to this instance.
 */
public class AlleniaSdkFActivity extends Activity implements TaskCallback,
		PlayerCallback {

	private static final String TAG = "AlleniaSdkFActivity"; // log tag

	/**
	 * The handler and the click listener are built with this activity so that delayed messages and
	 * clicks can call back into its package-private methods.
	 */
	private Handler handler = new AlleniaSdkFHandler(this); // 消息处理器
	private View.OnClickListener clickListener = new AlleniaSdkFClickListener(this); // 点击事件监听器

	private View searchView; // 查询视图(包括工具按钮和查询结果)
	private View searchToolView; // 工具按钮视图
	private LinearLayout resultLayout; // 查询结果
	private AlleniaTextView resultTipView; // 查询结果提示
	private View resultTitleView; // 查询结果标题
	private TextView resultKeyView; // 标题关键词视图
	private ImageView resultIconView; // 标题图标
	private TextView resultTextView; // 标题文本
	private TextView resultNumView; // 标题数字
	private ImageView resultReqView; // 标题请求
	private TextView notFoundView;

	/**
	 * Package-private so code outside this class can check or change the wait state.
	 */
	View waitView; // 等待状态视图
	private TextView waitKeyView;
	private ProgressBar waitProgressBar;
	private TextView waitTipView;

	private View downloadView; // 词库下载视图
	private LinearLayout downloadDialog; // 词库下载对话框
	private TextView downloadTextView;
	private TextView downloadCancelBtn;
	/**
	 * Package-private, and its downloadFilePath and isCiku fields are set by showDownloadPrompt to
	 * tell the click handler whether to install an existing file or start a download.
	 */
	AlleniaTextView downloadOkBtn;

	/**
	 * The four identifiers come from the Intent and go into every network task, the download URL
	 * and the word-book request.
	 */
	String sdkId; // SDK识别号
	String sdkSecret; // SDK密钥
	String sdkSubId; // SDK子识别号
	String deviceId; // 设备编号

	/**
	 * The same key is reused by the local search, the online search, the recommendation query, the
	 * result title and the cache lookup.
	 */
	String searchKey; // 查询词条
	private String relatedKeys; // 查询兼容词条

	/**
	 * All four click values come from Intent extras that default to 0, and they are used only for
	 * the centering check and for placing the panel in layoutPanel.
	 */
	private int clickX; // 点击坐标x
	private int clickY; // 点击坐标y
	private int clickUpY; // 点击区域上边缘的y坐标
	private int clickDownY; // 点击区域下边缘的y坐标

	private boolean fullscreen = true; // 是否全屏
	/**
	 * Set by initLayoutMetrics when the tap coordinates are unusable; every layoutPanel case then
	 * only sizes the panel and centers it vertically, and dispatchTouchEvent recomputes its left
	 * edge.
	 */
	private boolean popupCentered; // 面板是否居中显示
	private int screenWidth; // 屏幕宽度
	private int screenHeight; // 屏幕高度
	/**
	 * Stays 0 in fullscreen mode, so usableHeight then equals screenHeight.
	 */
	private int statusBarHeight; // 状态栏高度
	/**
	 * The bottom limit for placing the panel below the tap, and the height used for the off-screen
	 * check.
	 */
	private int usableHeight; // 可用的高度，不包括状态栏

	/**
	 * Taken from the shorter screen side so the panel is equally wide in both orientations, and
	 * also used as the width limit when result views are measured.
	 */
	private int contentWidth; // 面板的宽度
	private int midHeight; // 面板的适中高度
	private int maxHeight; // 面板最大的高度
	private int topPadding; // 顶部的边距
	private int collapsedHeight; // 等待状态的高度
	private int expandedHeight; // 等待提示的高度
	private int gapSmall; // 小间隔
	private int gapMedium; // 中间隔
	private int emptyHeight; // 空结果的高度
	private int gapLarge; // 大间隔
	private int zeroValue; // 0
	private int panelWidth; // 面板宽度
	private int edgeMargin; // 距离上下左右的边界
	private int extraPadding; // 额外的填充

	private int paddingCopy; // 填充或边距的副本
	/**
	 * These four statics are sent as arguments 6 to 9 of the online search task, so the
	 * server-side formatting matches this panel's width, font size, spacing and color.
	 */
	private static int maxTextWidth = 0; // 释义的最大宽度
	private static int textSizeSp = 14; // 释义的字体大小
	private static int paddingDp = 6; // 释义的短句间距
	private static String textColor = "#404040"; // 释义的文本颜色
	/**
	 * Written by layoutPanel cases 2, 3 and 6 when the panel is first placed, and read by cases 2,
	 * 3, 4 and 5 to resize without choosing a new side; 2 keeps the top margin at clickDownY, 1
	 * moves it up to keep the bottom at clickUpY.
	 */
	private int placement = 1; // 面板相对于点击位置的放置位置(1上2下3中)

	private AnimationDrawable loadingAnimation = null; // 加载动画
	private int loadingAnimRes; // 加载动画的资源id
	private int loadingBgRes; // 加载静态背景的资源id
	private int addedIconRes; // 已添加单词图标的资源id
	private int notAddedIconRes; // 未添加单词图标的资源id

	/**
	 * Each field holds at most one running task of its kind; a new task of the same kind first
	 * cancels the old one, and onSuccess clears the field when it finishes.
	 */
	private ApiTask searchTask = null; // 单词查询任务
	private ApiTask recommendTask = null; // 推荐词典查询任务
	private ApiTask initTask = null; // 初始化词典任务
	private ApiTask soundTask = null; // 单词发音获取任务
	private ApiTask installTask = null; // 本地词库安装任务

	private Downloader dictInstaller = null; // 下载管理器

	private Typeface typeface = null; // 音标字体
	/**
	 * True while the first search after initialization or installation runs; it blocks Back and
	 * outside taps and makes startSearch show the longer waiting tip.
	 */
	private boolean initializing = false; // 是否正在初始化
	private String dictPath; // 词典数据路径

	private int screenOrientation = Configuration.ORIENTATION_LANDSCAPE;

	/**
	 * Dispatches on the task type; every branch clears the finished task field first, so later
	 * cancelTasks calls and re-entry checks see no running task of that kind.
	 */
	@Override
	public void onSuccess(int type, TaskResult result) {
		if (type == ApiTask.TYPE_SEARCH_WORD) {
			initializing = false;
			searchTask = null;

			// A handled search result is not rendered here; message 1 is posted to the handler
			// after 100 ms instead.
			if (result.handled) {
				handler.sendEmptyMessageDelayed(1, 100);
				return;
			}
			showResult((SearchResult) result.data, false);

		} else if (type == ApiTask.TYPE_SEARCH_LOCAL_DICTIONARY) {
			initializing = false;
			searchTask = null;

			showResult((SearchResult) result.data, true);

		} else if (type == ApiTask.TYPE_PLAY_SOUND) {
			finishTask(soundTask, false);
			soundTask = null;

			// For a play-sound result, the string "0" means the dictionary is not activated; any
			// other path is passed to the handler as message 2 together with the package name.
			if ("ok".equals(result.message)) {
				String filePath = (String) result.data;
				if ("0".equals(filePath)) {
					Toast.makeText(getApplicationContext(), "该词典未激活,每天只能发音一次",
							Toast.LENGTH_LONG).show();
				} else {
					Message msg = new Message();

					Bundle data = new Bundle();
					data.putString("filePath", filePath);
					// Index 9 is the package name placed there by playSound when it built the
					// eleven-argument task.
					data.putString("packageName", (String) result.args[9]);

					msg.setData(data);
					msg.what = 2;
					handler.sendMessageDelayed(msg, 100);
				}
			} else {
				Toast.makeText(getApplicationContext(), "获取单词发音失败",
						Toast.LENGTH_LONG).show();
			}

		} else if (type == ApiTask.TYPE_DOWNLOAD_SOUND) {
			// The download-sound task returns the local file path, which is played straight away
			// with this activity as the callback.
			finishTask(soundTask, false);
			soundTask = null;
			if ("ok".equals(result.message)) {
				// 播放指定路径的单词发音
				AudioPlayer.play((String) result.data, this);
			} else {
				Toast.makeText(getApplicationContext(), "获取单词发音失败",
						Toast.LENGTH_LONG).show();
			}

		} else if (type == ApiTask.TYPE_OPEN_MORE_DICTIONARY) {
			LogUtil.info(TAG, "得到查询推荐词典的返回结果");
			recommendTask = null;
			// The loading animation is stopped on both success and failure so the title icon never
			// keeps spinning.
			hideLoading();
			if (!"ok".equals(result.message)) {
				LogUtil.info(TAG, "没有查到推荐词典");
				notFoundView.setText("未找到");
				return;
			}

			// 推荐词典个数
			JSONObject jsonObject = JsonParserUtil
					.parseJsonObject((String) result.data);
			int count = JsonParserUtil.optInt(jsonObject, "count");
			// A missing or negative count is shown as 0, e.g. -1 becomes "(0)".
			count = (count < 0) ? 0 : count;
			LogUtil.info(TAG, "推荐词典个数：" + count);
			// Stored so code outside this method can read how many recommended dictionaries exist.
			this.resultCount = count;
			resultNumView.setText("(" + count + ")");
			resultNumView.setVisibility(View.VISIBLE);

			// 推荐词典释义
			String related = JsonParserUtil.optString(jsonObject, "label");
			String def = JsonParserUtil.optString(jsonObject, "define");
			// A recommendation is shown only when both the label and the definition are present;
			// otherwise the not-found tip is reused with "未找到".
			if (!StringUtil.isEmpty(related) && !StringUtil.isEmpty(def)) {
				notFoundView.setVisibility(View.GONE);
				TextPair pair = new TextPair();
				pair.setPrimary(related);
				pair.setSecondary(def);
				ArrayList<TextPair> pairs = new ArrayList<TextPair>();
				pairs.add(pair);
				// showRecommend adds the recommendation below any existing result list and grows
				// the panel by its height.
				showRecommend(pairs);
			} else {
				notFoundView.setText("未找到");
			}

		} else if (type == ApiTask.TYPE_INIT_APP) {
			// After a successful initialization with a pending search key, message 3 is posted and
			// initializing is set so the next search shows the first-use tip and blocks input.
			initTask = null;
			if ("ok".equals(result.message)) {
				LogUtil.info(TAG, "初始化海词词典成功");
				if (!StringUtil.isEmpty(searchKey)) {
					// 执行查询（此时已经初始化了）
					initializing = true;
					handler.sendEmptyMessageDelayed(3, 100);
				} else {
					waitView.setVisibility(View.GONE);
				}
			} else {
				LogUtil.info(TAG, "初始化海词词典失败");
				Toast.makeText(getApplicationContext(), "初始化海词词典失败",
						Toast.LENGTH_LONG).show();
				waitView.setVisibility(View.GONE);
			}

		} else if (type == ApiTask.TYPE_INSTALL_DICTIONARY) {
			// After a successful install the search runs at once against the local files, with
			// initializing set so the longer tip is shown.
			installTask = null;
			if ("ok".equals(result.message)) {
				LogUtil.info(TAG, "安装词库成功");
				if (!StringUtil.isEmpty(searchKey)) {
					// 执行查询（此时已经安装好了）
					initializing = true;
					startSearch(searchKey, true);
				} else {
					waitView.setVisibility(View.GONE);
				}
			} else {
				LogUtil.info(TAG, "安装词库失败");
				Toast.makeText(getApplicationContext(), "词库加载失败",
						Toast.LENGTH_LONG).show();
				waitView.setVisibility(View.GONE);
				// 失败后删除残余文件
				LocalDictManager.deleteDictFiles(dictPath);
			}
		}
	}

	@Override
	public void onFailure(int type, TaskResult result) {
	}

	@Override
	public void onPlayStart(String filePath, boolean success) {
	}

	@Override
	public void onPlayComplete(String filePath, boolean success) {
	}

	@Override
	public void onPlayError(String filePath, boolean success) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before the content view is set, because Android
		// rejects window features requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 通过硬件控制按钮来改变多媒体音量
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 获取布局声明
		int layoutId = ResourceUtil.getResourceId(this.getApplication(),
				"layout", "allenia_sdke");
		LinearLayout layout = (LinearLayout) (this.getLayoutInflater()
				.inflate(layoutId, null));
		// initLayoutMetrics must run before bindViews, which reads popupCentered,
		// screenOrientation and panelWidth, and both must run before runSearch, which uses the
		// bound views and the metrics.
		this.setContentView(layout);

		// 初始化布局尺寸
		initLayoutMetrics();

		// 绑定界面组件
		bindViews(layout);

		// 执行查询
		runSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops background tasks from reporting to an activity that is being
		// destroyed.
		cancelTasks();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 正在初始化不响应返回
			if (initTask != null || installTask != null || initializing) {
				// Back is swallowed while initialization, installation or the first search runs;
				// in every other state it closes the panel.
				return true;
			}
			// When the wait view is showing, any pending sound task is stopped first so its item's
			// speaker icon is restored before closing.
			if (waitView.getVisibility() == View.VISIBLE) {
				// 取消发音任务
				finishTask(soundTask, true);
				soundTask = null;
				// 等待提示
				closeActivity();

			} else {
				// 下载提示或查询结果
				closeActivity();
			}

			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 正在初始化不响应点击
		if (initTask != null || installTask != null || initializing) {
			// During initialization, touches pass through without the outside-tap check, so the
			// panel cannot be dismissed by tapping outside it.
			return super.dispatchTouchEvent(ev);
		}

		// 判断是否点击了区域外
		int y = (int) ev.getY();
		// Touches are compared with the panel's layout margins and size, so a tap outside the
		// panel closes the activity while the event is still dispatched.
		int x = (int) ev.getX();
		if (searchView.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView
					.getLayoutParams();
			int height = params.height;
			int width = params.width;
			int top = params.topMargin;
			int left = params.leftMargin;

			// The event y is shifted by statusBarHeight so it is measured from the same origin as
			// topMargin; in fullscreen the shift is 0.
			y -= statusBarHeight;
			// In landscape the panel is narrower than the screen, so both axes are checked; in
			// portrait it is centered horizontally and only the vertical band is tested.
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (popupCentered) {
					// 居中显示时重新计算左边距
					left = (screenWidth - width) / 2;
				}
				// E.g. top 600, height 400, left 100, width 945: a tap at (500, 700) is inside and
				// passes on, while (500, 1100) is below 1000 and closes the panel.
				if (!((y < top || y > top + height) || (x < left || x > left + width))) {
					return super.dispatchTouchEvent(ev);
				} else {
					// 点击到了面板区域之外
					closeActivity();
				}
			} else {
				if (!(y < top || y > top + height)) {
					return super.dispatchTouchEvent(ev);
				} else {
					// 点击到了面板区域之外
					closeActivity();
				}
			}

		} else {
			return super.dispatchTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Every metric is computed once from the screen size at creation, so a rotation closes the
		// panel instead of laying it out again.
		LogUtil.info(TAG, "onConfigurationChanged()");

		// 关闭窗口
		closeActivity();
	}

	/**
	 * 初始化布局尺寸
	 */
	private void initLayoutMetrics() {
		// 获取查询参数
		Intent intent = this.getIntent();

		// Missing string extras give null; buildDictFileName and the task arguments then carry
		// those nulls.
		this.sdkId = intent.getStringExtra("allenia_sdk_id");
		this.sdkSecret = intent.getStringExtra("allenia_sdk_secret");
		this.sdkSubId = intent.getStringExtra("allenia_sdk_sub_id");
		this.deviceId = intent.getStringExtra("allenia_sdk_deviceId");

		this.searchKey = intent.getStringExtra("search_key");
		this.relatedKeys = intent.getStringExtra("related_keys");

		this.clickX = intent.getIntExtra("click_x", 0);
		this.clickY = intent.getIntExtra("click_y", 0);
		this.clickUpY = intent.getIntExtra("click_up_y", 0);
		this.clickDownY = intent.getIntExtra("click_down_y", 0);

		// Fullscreen is the default when the extra is missing; only the non-fullscreen path asks
		// for the status bar height.
		this.fullscreen = intent.getBooleanExtra("allenia_flag_fullscreen", true);
		if (this.fullscreen) {
			// 全屏显示
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// 非全屏显示
			this.statusBarHeight = AlleniaManager.getStatusBarHeight(this);
		}
		// 获取屏幕尺寸
		this.screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		this.screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		// E.g. a 1080x1920 portrait screen that is not fullscreen, with a 75 px status bar, gives
		// usableHeight 1845.
		this.usableHeight = this.screenHeight - statusBarHeight;

		// 以屏幕的短边为基准
		int windowWidth = 0;
		int windowHeight = 0;
		// Both window sides take the shorter screen side, so the panel size does not depend on
		// orientation; the comparison also records the orientation used by the touch test and
		// layoutPanel.
		if (screenWidth > screenHeight) {
			windowWidth = screenHeight;
			windowHeight = screenHeight;
			screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			windowWidth = screenWidth;
			windowHeight = screenWidth;
			screenOrientation = Configuration.ORIENTATION_PORTRAIT;
		}

		// 布局尺寸
		this.contentWidth = windowWidth * 14 / 16;
		// E.g. a shorter side of 1080 px gives contentWidth 1080*14/16 = 945, midHeight 648 and
		// maxHeight 864.
		this.midHeight = windowHeight * 3 / 5;
		this.maxHeight = windowHeight * 4 / 5;
		this.topPadding = 0;
		// The collapsed wait view is 80 dp; the expanded one adds 70 dp for the tip text, e.g. 240
		// px and 450 px at density 3.
		this.collapsedHeight = StringUtil.dpToPx(this.getApplicationContext(), 80);
		this.expandedHeight = collapsedHeight
				+ StringUtil.dpToPx(this.getApplicationContext(), 70);
		this.gapSmall = StringUtil.dpToPx(this.getApplicationContext(), 20);
		this.gapMedium = StringUtil.dpToPx(this.getApplicationContext(), 30);
		this.emptyHeight = StringUtil.dpToPx(this.getApplicationContext(), 50);
		this.gapLarge = StringUtil.dpToPx(this.getApplicationContext(), 20);
		this.zeroValue = 0;

		// panelWidth is also applied to the download dialog so it matches the search panel width.
		this.panelWidth = contentWidth;
		this.edgeMargin = StringUtil.dpToPx(this.getApplicationContext(), 10);
		this.extraPadding = zeroValue;
		// paddingCopy is 0 here and is subtracted when maxTextWidth is computed below, e.g. at
		// density 3: 945 - 60 - 60 - 0 = 825 px.
		this.paddingCopy = extraPadding;

		// 释义的宽度
		maxTextWidth = contentWidth
				- gapLarge
				- StringUtil.dpToPx(this.getApplicationContext(), 20)
				- paddingCopy;

		// Resource ids are resolved by name at run time; a missing name gives a non-positive id,
		// which the icon and loading code check before use.
		this.loadingAnimRes = ResourceUtil.getResourceId(
				this.getApplicationContext(), "drawable",
				"allenia_sdkb_req_animation");
		this.loadingBgRes = ResourceUtil.getResourceId(
				this.getApplicationContext(), "drawable", "allenia_sdkb_req1");
		this.addedIconRes = ResourceUtil.getResourceId(
				this.getApplicationContext(), "drawable",
				"allenia_pop_already_add");
		this.notAddedIconRes = ResourceUtil.getResourceId(
				this.getApplicationContext(), "drawable",
				"allenia_pop_not_add");

		// 下载管理器
		dictInstaller = Downloader.getInstance(this.getApplicationContext());
		// The phonetic font is loaded once per instance; if loading returns null, phonetics keep
		// the default typeface.
		if (this.typeface == null) {
			this.typeface = PhoneticFontUtil
					.loadPhoneticFont(this.getApplicationContext());
		}
		// 词典文件所在目录
		this.dictPath = DataManager.getCikuDir(this.getApplicationContext());

		// 点击位置无效时面板居中显示
		if (clickX < 0 || clickX > screenWidth) {
			// A tap x outside 0..screenWidth, e.g. -1, cannot anchor the panel, so it is centered.
			popupCentered = true;
		} else if (clickUpY < 0 || clickDownY > usableHeight) {
			// The tapped band must lie within 0..usableHeight; a band ending below the usable area
			// also centers the panel.
			popupCentered = true;
		} else if (clickUpY >= clickY || clickY >= clickDownY) {
			// clickY must lie strictly between clickUpY and clickDownY; with all click extras
			// missing they are all 0, and 0 >= 0 here centers the panel.
			popupCentered = true;
		}
	}

	/**
	 * 绑定界面组件
	 */
	private void bindViews(LinearLayout layout) {
		// With a null layout no field is bound, and later code that dereferences the view fields
		// would fail, so onCreate always passes the inflated layout.
		if (layout == null) {
			return;
		}

		// 竖屏或居中时水平居中显示
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT || popupCentered) {
			// Only landscape with a usable tap keeps the default gravity, because layoutPanel then
			// positions the panel through leftMargin.
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		final Context context = this.getApplicationContext();
		// 界面元素视图
		this.searchView = layout.findViewWithTag("allenia_sdkb_search");
		// The tool row and its separator line are hidden for every search, so the panel shows only
		// the title and the results.
		searchView.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable",
				"allenia_sdke_bg"));
		this.searchToolView = layout.findViewWithTag("allenia_sdkb_search_tool");
		searchToolView.setVisibility(View.GONE);
		layout.findViewWithTag("allenia_sdkb_search_tool_line").setVisibility(View.GONE);

		// 查询结果标题视图
		this.resultLayout = (LinearLayout) layout
				.findViewWithTag("allenia_sdkb_search_result");
		this.resultTipView = (AlleniaTextView) layout
				.findViewWithTag("allenia_sdkb_search_result_tip");
		// The result tip, title icon, title text and count all share the one click listener, which
		// tells them apart itself.
		resultTipView.setOnClickListener(clickListener);
		this.resultTitleView = layout
				.findViewWithTag("allenia_sdkb_search_result_title");
		this.resultKeyView = (TextView) layout
				.findViewWithTag("allenia_sdkb_search_result_title_key");
		this.resultIconView = (ImageView) layout
				.findViewWithTag("allenia_sdkb_search_result_title_icon");
		this.resultTextView = (TextView) layout
				.findViewWithTag("allenia_sdkb_search_result_title_text");
		this.resultNumView = (TextView) layout
				.findViewWithTag("allenia_sdkb_search_result_title_num");
		this.resultReqView = (ImageView) layout
				.findViewWithTag("allenia_sdkb_search_result_title_req");
		this.notFoundView = (TextView) layout
				.findViewWithTag("allenia_sdkb_search_result_notfound_tip");

		// 设置界面组件样式
		this.resultKeyView.setTextColor(Color.parseColor("#000000"));
		this.resultKeyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		this.resultTextView.setText("参考词典");
		this.resultNumView.setText("(10)");
		// The count placeholder, loading icon and not-found tip stay hidden until showResult or a
		// recommendation result fills them.
		this.resultNumView.setVisibility(View.GONE);
		this.resultReqView.setVisibility(View.GONE);
		this.notFoundView.setVisibility(View.GONE);

		// 初始化点击事件监听
		this.resultIconView.setOnClickListener(this.clickListener);
		this.resultTextView.setOnClickListener(this.clickListener);
		this.resultNumView.setOnClickListener(this.clickListener);

		// 等待数据状态视图
		this.waitView = layout.findViewWithTag("allenia_sdkb_search_requestwait");
		this.waitKeyView = (TextView) layout
				.findViewWithTag("allenia_sdkb_search_requestwai_key");
		this.waitProgressBar = (ProgressBar) layout
				.findViewWithTag("allenia_sdkb_search_requestwait_pb");
		Drawable drawable = ResourceUtil.getDrawable(context, "drawable",
				"allenia_pop_progressbar_style");
		// The wait spinner uses a drawable looked up by name, so its look comes from the host
		// app's resources.
		waitProgressBar.setIndeterminateDrawable(drawable);
		this.waitTipView = (TextView) layout
				.findViewWithTag("allenia_sdkb_search_requestwait_tip");

		waitTipView.setTextColor(Color.parseColor("#404040"));

		// 词库下载界面视图
		this.downloadView = layout.findViewWithTag("allenia_sdke_download");
		this.downloadDialog = (LinearLayout) layout
				.findViewWithTag("allenia_sdke_download_dialog");
		this.downloadTextView = (TextView) layout
				.findViewWithTag("allenia_sdke_download_text");
		this.downloadCancelBtn = (TextView) layout
				.findViewWithTag("allenia_sdke_download_btn1");
		this.downloadOkBtn = (AlleniaTextView) layout
				.findViewWithTag("allenia_sdke_download_btn2");

		// 设置界面组件样式
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.downloadDialog
				.getLayoutParams();
		// The dialog width is set here once; the metrics never change later because rotation
		// closes the panel.
		params.width = panelWidth;
		this.downloadDialog.setLayoutParams(params);
		this.downloadTextView.setText("开启词典功能，请下载安装海词（约16M）");
		this.downloadCancelBtn.setText("取消");
		this.downloadOkBtn.setText("下载");

		// 初始化点击事件监听
		this.downloadCancelBtn.setOnClickListener(this.clickListener);
		this.downloadOkBtn.setOnClickListener(this.clickListener);
	}

	/**
	 * 执行查询
	 */
	private void runSearch() {
		((LinearLayout.LayoutParams) this.searchView.getLayoutParams()).width = this.contentWidth;
		// The panel width must be fixed before any layoutPanel call, since the horizontal
		// placement math reads params.width.
		if (!PackageUtil.isPackageVersionAtLeast(this,
				"cn.dict.android.pro", "5.3.0")) {
			// 本地词库阶段

			LocalDictManager localDict = LocalDictManager
					.getInstance(dictPath);
			// A null manager or any non-zero loadAll code counts as missing data and shows the
			// local download prompt instead of searching.
			if (localDict == null || localDict.loadAll() != 0) {
				// 无词典数据 提示去下载
				showDownloadPrompt(0);
				return;
			}
			// 执行本地查询
			startSearch(searchKey, true);

			return;
		}

		// When the external app is current, a downloaded installer apk named by buildDictFileName
		// is no longer needed and is deleted.
		String dictFileName = buildDictFileName();
		// 无用的文件 需要删除
		String dictPath = DataManager.getFilePath(getApplicationContext(),
				dictFileName);
		if (dictPath != null) {
			DataManager.deleteFile(dictPath);
		}

		// 在线查询阶段
		String content = ExpiringCache.getInstance().get(searchKey);

		// A cached response for the same key is parsed and shown without a network call; an empty
		// or unparsable cache entry falls through to the online search.
		if (!StringUtil.isEmpty(content)) {
			SearchResult result = DictResponseParser.parseSearch(content);
			if (result != null) {
				showResult(result, false);
				return;
			}
		}

		// The online search shows the wait state and calls back into onSuccess with
		// TYPE_SEARCH_WORD.
		startSearch(searchKey, false);
	}

	/**
	 * 显示下载提示(0--本地词库; 1--更多词典; 2--查看详解; 3--联网查询; 其他--词典功能)
	 */
	private void showDownloadPrompt(int style) {
		// Style 0 is the local-dictionary prompt; all other styles offer the external app
		// installer and first check for a download already running.
		if (style == 0) {
			// When dictInstaller.isCiku() is true the panel is hidden and message 4 is posted
			// instead of showing a prompt.
			if (dictInstaller != null && dictInstaller.isCiku()) {
				searchView.setVisibility(View.GONE);
				downloadView.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(4, 100);
				Toast.makeText(getApplicationContext(), "词库已在后台下载，稍候即可使用",
						Toast.LENGTH_LONG).show();
				return;
			}

			this.downloadTextView.setText("开启词典功能，请下载本地词库（约6M）");
			// 记录文件路径
			String cikuPath = DataManager.getDefaultDataDir(getApplicationContext())
					+ "allenia_sdk_ciku";
			// If the files are already in the dictionary directory or the downloaded archive
			// exists, the button reads install and keeps the archive path; otherwise it reads
			// download and gets a null path.
			if (LocalDictManager.checkFilesExist(dictPath)
					|| DataManager.fileExists(cikuPath)) {
				this.downloadOkBtn.setText("安装");
			} else {
				this.downloadOkBtn.setText("下载");
				cikuPath = null;
			}
			// The click handler reads these two button fields, so they must be set before the
			// prompt becomes visible.
			this.downloadOkBtn.downloadFilePath = cikuPath;
			this.downloadOkBtn.isCiku = true;

			searchView.setVisibility(View.GONE);
			downloadView.setVisibility(View.VISIBLE);

			return;
		}

		// A running installer download only shows a toast and leaves the current view unchanged.
		if (dictInstaller != null && dictInstaller.isDownloading()) {
			Toast.makeText(getApplicationContext(), "海词词典已在后台下载，稍候即可使用",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (style == 1) {
			this.downloadTextView.setText("参考更多好词典，请下载安装海词（约16M）");

		} else if (style == 2) {
			this.downloadTextView.setText("查看详细讲解，请下载安装海词（约16M）");

		} else if (style == 3) {
			this.downloadTextView.setText("联网查询，请下载安装海词（约16M）");
		} else {
			this.downloadTextView.setText("开启词典功能，请下载安装海词（约16M）");
		}

		// 词典安装包文件名
		String dictFileName = buildDictFileName();
		// 记录文件路径
		String dictPath = DataManager.getFilePath(getApplicationContext(),
				dictFileName);
		// A non-null path means the installer apk was already downloaded, so the button installs
		// it instead of downloading again.
		if (dictPath != null) {
			this.downloadOkBtn.setText("安装");
		} else {
			this.downloadOkBtn.setText("下载");
		}
		// isCiku false tells the click handler this prompt is for the installer apk, not the local
		// word files.
		this.downloadOkBtn.downloadFilePath = dictPath;
		this.downloadOkBtn.isCiku = false;

		searchView.setVisibility(View.GONE);
		downloadView.setVisibility(View.VISIBLE);
	}

	/**
	 * The number of recommended dictionaries, reset to 0 before a new recommendation query and set
	 * from the server count or the result's own count.
	 */
	int resultCount;

	/**
	 * 展示查询结果
	 */
	private void showResult(SearchResult result, boolean local) {
		// The wait view is swapped for the result area and old content is removed before new views
		// are added, so repeated results never stack.
		this.waitView.setVisibility(View.GONE);
		this.resultLayout.setVisibility(View.VISIBLE);
		this.resultTitleView.setVisibility(View.VISIBLE);
		this.resultTipView.setVisibility(View.GONE);

		// 移除之前的结果视图
		clearResultViews();

		// 取消推荐查询
		if (recommendTask != null) {
			// A recommendation query that is still running belongs to the previous result and is
			// cancelled along with its loading animation.
			recommendTask.cancelTask();
			recommendTask = null;
			hideLoading();
		}

		// 结果条目
		List<com.allenia.dict.sdk.view.SearchResult> results = null;
		// 是否需要立即发起推荐查询
		boolean request = true;
		// 是否显示推荐个数
		boolean showCount = false;
		// 推荐个数
		int number = 0;

		// With a non-null result, isRecommendNet() below replaces this value, so the local flag
		// decides only when result is null.
		if (local) {
			// 本地查询不发起推荐查询
			request = false;
		}
		if (result != null) {
			results = result.getItems();
			request = result.isRecommendNet();
			// 返回的推荐词典个数
			number = result.getRecommendCount();
			this.resultTextView.setText(result.getMoreDictTip());
		}

		// 标题视图
		this.resultKeyView.setText(searchKey);
		// 总视图高度
		int allHeight = 0;

		// 结果列表
		View rstView = buildResultList(results);
		// The height used for layout comes from measuring the list at the panel width; with no
		// list, the fixed emptyHeight is reserved for the tip.
		if (rstView != null) {
			allHeight += measureHeight(rstView);
			this.resultLayout.addView(rstView);
		} else {
			// 结果提示
			if (request) {
				// The tip tells whether a recommendation query is about to start or nothing was
				// found.
				this.notFoundView.setText("正在查询推荐词典");
			} else {
				this.notFoundView.setText("未找到");
			}
			this.notFoundView.setVisibility(View.VISIBLE);
			allHeight += emptyHeight;
		}

		// 布局显示结果
		layoutPanel(2, allHeight);

		if (request) {
			// 需要发起推荐查询
			resultCount = 0;
			// Message 0 is posted after 200 ms; resultCount is cleared first so a stale count does
			// not remain while the query runs.
			handler.sendEmptyMessageDelayed(0, 200);
			return;
		}

		// The count is shown only when the result itself carries a positive number and no query is
		// pending.
		if (number > 0) {
			// 显示推荐数量
			showCount = true;
			resultCount = number;
		}

		if (showCount) {
			// 推荐词典的数量
			this.resultNumView.setText("(" + number + ")");
			this.resultNumView.setVisibility(View.VISIBLE);
		} else {
			// 不显示推荐数量
			this.resultNumView.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建查询结果列表
	 */
	private View buildResultList(List<com.allenia.dict.sdk.view.SearchResult> items) {
		// 条目为空
		if (StringUtil.isEmpty(items)) {
			// A null or empty list gives null, which makes showResult show the not-found tip
			// instead.
			return null;
		}

		Application app = this.getApplication();
		// 结果容器
		int layoutId = ResourceUtil.getResourceId(app, "layout",
				"allenia_sdkb_search_result_content");
		// Without the container layout resource no list is built, and showResult treats that like
		// an empty result.
		if (layoutId <= 0) {
			return null;
		}

		final Context context = this.getApplicationContext();
		LinearLayout layout = (LinearLayout) View.inflate(context, layoutId,
				null);
		if (layout == null) {
			return null;
		}

		// 获取填充内容
		int itemId = ResourceUtil.getResourceId(app, "layout",
				"allenia_sdkb_search_result_content_item");
		View itemView = null;
		int size = items.size();
		// Items that cannot be built are skipped, and a divider follows each built item except the
		// one at the last index.
		for (int i = 0; i < size; i++) {
			com.allenia.dict.sdk.view.SearchResult item = items.get(i);
			itemView = buildResultItem(item, itemId);
			if (itemView != null) {
				layout.addView(itemView);

				if (i < size - 1) {
					// 需要添加间隔
					layout.addView(createDivider(-1, 1, "#e7e7e7"));
				}
			}
			itemView = null;
		}

		// When no item was built, null is returned so the caller reserves the empty-tip height
		// instead of adding an empty box.
		if (layout.getChildCount() <= 0) {
			// 不可用的容器
			layout = null;
		}

		return layout;
	}

	/**
	 * Builds one result row from the item layout; the row, its sound button and its word-book
	 * button all carry the item in their searchItem field for the click listener.
	 */
	private View buildResultItem(com.allenia.dict.sdk.view.SearchResult item, int itemLayoutId) {
		if (item == null) {
			return null;
		}
		if (itemLayoutId <= 0) {
			return null;
		}

		Application app = this.getApplication();
		final Context context = this.getApplicationContext();
		AlleniaRelativeLayout itemView = (AlleniaRelativeLayout) View.inflate(
				context, itemLayoutId, null);
		if (itemView == null) {
			return null;
		}

		String uwid = item.getUwid();
		String key = item.getKey();
		String soundCode = item.getSoundCode();
		String text = item.getPhonetic();
		String label = item.getSourceName();
		String packageName = item.getPackageName();
		List<String> explains = item.getDefinitions();

		// 设置组件样式
		// 箭头视图
		ImageView leftView = (ImageView) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_arrow");
		int resourceId = ResourceUtil.getResourceId(app, "drawable",
				"allenia_pop_arrow");
		leftView.setImageResource(resourceId);

		// 词典名称
		TextView labelView = (TextView) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_label");
		labelView.setTextColor(Color.parseColor("#999999"));
		if (!StringUtil.isEmpty(label)) {
			labelView.setText(label + " :");
			labelView.setVisibility(View.VISIBLE);
		} else {
			labelView.setVisibility(View.GONE);
		}

		// 兼容词条视图
		TextView keyView = (TextView) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_key");
		keyView.setTextColor(Color.parseColor("#404040"));
		// The returned key is shown only when it differs from the searched word, e.g. a base form
		// found for an inflected search.
		if (key != null && !key.equals(searchKey)) {
			keyView.setText(key);
			keyView.setVisibility(View.VISIBLE);
		} else {
			keyView.setVisibility(View.GONE);
		}

		// 音标视图
		TextView phoneticView = (TextView) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_pron");
		phoneticView.setTextColor(Color.parseColor("#404040"));
		// The bracketed text comes from getPhonetic; getSoundCode only gates the sound button.
		if (!StringUtil.isEmpty(text)) {
			phoneticView.setVisibility(View.VISIBLE);
			phoneticView.setText("[" + text + "]");

			if (typeface != null) {
				phoneticView.setTypeface(typeface);
			}
		} else {
			phoneticView.setVisibility(View.GONE);
		}

		// 在线发音视图
		AlleniaLinearLayout soundView = (AlleniaLinearLayout) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_sound");
		// The sound button needs all four of uwid, key, sound code and package name, the same
		// fields playSound checks before starting a task.
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(key)
				|| StringUtil.isEmpty(soundCode) || StringUtil.isEmpty(packageName)) {
			soundView.setVisibility(View.GONE);
		} else {
			soundView.setVisibility(View.VISIBLE);
			soundView.setOnClickListener(this.clickListener);
			soundView.searchItem = item;
		}

		// 添加生词本功能
		AlleniaImageView scbView = (AlleniaImageView) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_scb");
		// The word-book button needs uwid and package name, the same pair addWord requires, and is
		// left out when the item asks for it to be hidden.
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(packageName)
				|| item.isScbHidden()) {
			scbView.setVisibility(View.GONE);
		} else {
			scbView.setVisibility(View.VISIBLE);
			scbView.searchItem = item;

			// isScbAdded is set by addWord after a successful add, so here it marks a word
			// already in the word book, which gets the added icon and no click.
			if (item.isScbAdded()) {
				scbView.setOnClickListener(null);
				if (addedIconRes > 0) {
					scbView.setImageResource(addedIconRes);
				}
			} else {
				if (notAddedIconRes > 0) {
					scbView.setImageResource(notAddedIconRes);
				}

				scbView.setOnClickListener(this.clickListener);
			}
		}

		// 发音和生词图标
		View pronsoundView = (View) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_pronsound");
		// The row holding phonetic, sound and word-book icons is shown when any one of them is
		// visible and takes a click itself.
		if (phoneticView.getVisibility() == View.VISIBLE
				|| soundView.getVisibility() == View.VISIBLE
				|| scbView.getVisibility() == View.VISIBLE) {
			pronsoundView.setVisibility(View.VISIBLE);
			pronsoundView.setOnClickListener(this.clickListener);
		} else {
			pronsoundView.setVisibility(View.GONE);
		}

		// 文本的释义
		AlleniaTextView tDefView = (AlleniaTextView) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_textDef");
		tDefView.setTextColor(Color.parseColor("#404040"));

		// 图像的释义
		AlleniaImageView iDefView = (AlleniaImageView) itemView
				.findViewWithTag("allenia_sdkb_search_result_content_imageDef");

		// 是否需要填充
		int paddingTop = 0;
		// Without that row the definition would touch the label, so a 10 dp top padding is added
		// to both definition views.
		if (pronsoundView.getVisibility() != View.VISIBLE) {
			paddingTop = StringUtil.dpToPx(getApplicationContext(), 10);

			tDefView.setPadding(0, paddingTop, 0, 0);
			iDefView.setPadding(0, paddingTop, 0, 0);
		}

		// 设置释义属性
		tDefView.setVisibility(View.GONE);
		iDefView.setVisibility(View.GONE);

		// Recommendation items show an underlined "联网查询" link instead of a definition; otherwise
		// text definitions come before an image definition.
		if (item.isRecommend()) {
			// 设置联网查询
			SpannableString html = new SpannableString("联网查询");
			// The spans cover indexes 0 to 4, the four characters of the link text.
			html.setSpan(new ForegroundColorSpan(Color.parseColor("#404040")), 0, 4,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// 下划线
			html.setSpan(new UnderlineSpan(), 0, 4,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			tDefView.setVisibility(View.VISIBLE);
			tDefView.setText(html);

		} else if (!StringUtil.isEmpty(explains)) {
			// 该条有释义文本

			StringBuffer textBuffer = new StringBuffer();
			// Definitions are joined with <br> and parsed as HTML, so markup inside each entry is
			// kept and each group starts on a new line.
			for (int i = 0; i < explains.size(); i++) {
				textBuffer.append(explains.get(i));
				// 每组释义的结尾间隔
				if (i < explains.size() - 1) {
					textBuffer.append("<br>");
				}
			}

			String htmlText = textBuffer.toString();
			tDefView.setText(Html.fromHtml(htmlText));

			tDefView.setVisibility(View.VISIBLE);

		} else if (!StringUtil.isEmpty(item.getDefineImage())) {
			// 该条有释义图片
			Bitmap bitmap = BitmapDecoder.decodeBase64Bitmap(item.getDefineImage());
			// An image that fails to decode leaves the image view hidden; otherwise its height is
			// set to the top padding, the bitmap height and 6 dp, e.g. 0 + 120 + 18 = 138 px at
			// density 3.
			if (bitmap != null) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iDefView
						.getLayoutParams();
				params.height = paddingTop
						+ bitmap.getHeight()
						+ StringUtil.dpToPx(getApplicationContext(), 6);
				iDefView.setLayoutParams(params);

				iDefView.setImageBitmap(bitmap);
				iDefView.setVisibility(View.VISIBLE);
			}
		}

		// 绑定数据对象
		itemView.searchItem = item;
		// The whole row is clickable and carries its item, so the click listener can open details
		// for it.
		itemView.setOnClickListener(this.clickListener);

		return itemView;
	}

	/**
	 * 重置结果视图
	 */
	private void clearResultViews() {
		// Result and recommendation containers are found by their tags, so layouts must keep those
		// tags for clearing and for the content check in showRecommend.
		if (resultLayout == null) {
			return;
		}

		View oldView = resultLayout.findViewWithTag("allenia_sdkb_search_result_content");
		if (oldView != null) {
			resultLayout.removeView(oldView);
			oldView = null;
		}

		oldView = resultLayout.findViewWithTag("allenia_sdkb_search_result_recommend");
		if (oldView != null) {
			resultLayout.removeView(oldView);
			oldView = null;
		}
	}

	/**
	 * 显示推荐词典查询结果
	 */
	private void showRecommend(List<TextPair> recommends) {
		if (resultLayout == null) {
			return;
		}

		// 是否已经有结果列表
		boolean content = false;
		// Whether a result list is already shown decides both the leading divider and how much
		// height the recommendation adds.
		View rstView = resultLayout.findViewWithTag("allenia_sdkb_search_result_content");
		if (rstView != null) {
			content = true;
		}

		rstView = buildRecommendList(recommends, content);
		if (rstView == null) {
			return;
		}

		// 移除已有推荐
		View ltrView = resultLayout.findViewWithTag("allenia_sdkb_search_result_recommend");
		if (ltrView != null) {
			resultLayout.removeView(ltrView);
			ltrView = null;
		}

		// 获取集合占用高度; the not-found tip's height was reserved only when there was no list
		int allHeight = measureHeight(rstView) - (content ? 0 : emptyHeight);
		// E.g. a 300 px recommendation block with no result list adds 300 - 150 = 150 px, since
		// the 50 dp tip height (150 px at density 3) was already counted.
		resultLayout.addView(rstView);

		// 布局显示结果
		layoutPanel(5, allHeight);
	}

	/**
	 * 创建推荐词典查询结果列表
	 */
	private View buildRecommendList(List<TextPair> items, boolean content) {
		// Builds the recommendation container the same way as the result list; a null return makes
		// showRecommend leave the panel unchanged.
		Application app = this.getApplication();
		// 结果容器
		int layoutId = ResourceUtil.getResourceId(app, "layout",
				"allenia_sdkb_search_result_recommend");
		if (layoutId <= 0) {
			return null;
		}

		final Context context = this.getApplicationContext();
		LinearLayout layout = (LinearLayout) View.inflate(context, layoutId,
				null);
		if (layout == null) {
			return null;
		}

		View itemView = null;
		// 获取填充内容
		int itemLayoutId = ResourceUtil.getResourceId(app, "layout",
				"allenia_sdkb_search_result_recommend_item");
		// items must not be null; onSuccess always passes a one-element list.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			TextPair item = items.get(i);
			itemView = buildRecommendItem(item, itemLayoutId);
			if (itemView != null) {
				layout.addView(itemView);

				if (i < size - 1) {
					// 需要添加间隔
					layout.addView(createDivider(-1, 1, "#e7e7e7"));
				}
			}
			itemView = null;
		}

		// When a result list sits above, a divider is inserted at index 0 to separate the two
		// blocks.
		if (layout.getChildCount() > 0) {
			if (content) {
				layout.addView(createDivider(-1, 1, "#e7e7e7"), 0);
			}
		} else {
			// 不可用的容器
			layout = null;
		}

		return layout;
	}

	/**
	 * Builds one recommendation row with a dictionary label and a two-color definition; the row
	 * shares the activity click listener.
	 */
	private View buildRecommendItem(TextPair item, int itemLayoutId) {
		if (item == null) {
			return null;
		}
		if (itemLayoutId <= 0) {
			return null;
		}

		Application app = this.getApplication();
		final Context context = this.getApplicationContext();
		RelativeLayout layout = (RelativeLayout) View.inflate(context,
				itemLayoutId, null);
		if (layout == null) {
			return null;
		}

		// 设置组件样式
		// 箭头视图
		ImageView leftView = (ImageView) layout.findViewWithTag("allenia_sdkb_search_result_recommend_arrow");
		int resourceId = ResourceUtil.getResourceId(app, "drawable",
				"allenia_pop_arrow");
		leftView.setImageResource(resourceId);

		// 推荐词典名称视图
		TextView directionView = (TextView) layout.findViewWithTag("allenia_sdkb_search_result_recommend_label");
		directionView.setText("推荐词典：" + item.getPrimary());

		// 释义视图 有多种颜色
		TextView defineView = (TextView) layout.findViewWithTag("allenia_sdkb_search_result_recommend_define");
		String text = "释义： " + item.getSecondary();
		// The text "释义： " has the label in indexes 0 to 2 in grey, and the space plus definition
		// from index 3 to the end in dark grey.
		SpannableString html = new SpannableString(text);
		html.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 3,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		html.setSpan(new ForegroundColorSpan(Color.parseColor("#404040")), 3,
				text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		defineView.setText(html);

		// 点击事件监听
		layout.setOnClickListener(this.clickListener);

		return layout;
	}

	/**
	 * 创建分割线
	 * 
	 * @param width
	 *            宽度（单位为像素，下同）
	 * @param height
	 *            高度
	 * @param color
	 *            颜色（#aarrggbb格式或#rrggbb格式）
	 */
	private View createDivider(int width, int height, String color) {
		// A plain LinearLayout with a solid background works as a line; width -1 is MATCH_PARENT,
		// and color must be a format Color.parseColor accepts.
		LinearLayout divider = new LinearLayout(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		divider.setLayoutParams(params);
		divider.setBackgroundColor(Color.parseColor(color));

		return divider;
	}

	/**
	 * 调整面板
	 * 
	 * @param state
	 *            状态码
	 * @param allHeight
	 *            结果总高度
	 */
	private void layoutPanel(int state, int allHeight) {
		// Each state sets the panel height and top margin in searchView's layout params, and
		// states 1, 2, 3 and 6 also choose the side, left margin and open animation.
		switch (state) {
		// State 1 sizes the bare panel with no content from the fixed paddings only.
		case 1:
			// 缺省高度
			int defHeight = topPadding + gapLarge + gapSmall + extraPadding;

			// 面板布局面板尺寸
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView
					.getLayoutParams();
			params.height = defHeight;

			// A centered panel ignores the tap, so only the vertical margin is set, from the full
			// screen height.
			if (popupCentered) {
				// 直接返回
				params.topMargin = (screenHeight - params.height) / 2;
				return;
			}

			// 面板在上方时以底边为中心放大
			boolean anim = true;
			// 面板在下方时以顶边为中心放大
			boolean rev = false;
			// space is the room below the tapped band and size the room above it, each keeping
			// edgeMargin from the edge.
			int space = usableHeight - clickDownY - edgeMargin;
			int size = clickUpY - edgeMargin;

			// 获取放置位置
			int top = 0;
			// Sides are tried in order: below if the full height fits, above if it fits, then
			// below or above shrunk to the available room if that is at least midHeight, else
			// vertically centered.
			if (space >= defHeight) {
				// 面板放在底部
				top = clickDownY;
				anim = false;
				rev = true;

			} else if (size >= defHeight) {
				// 面板放在顶部
				top = clickUpY - defHeight;

			} else if (space >= midHeight) {
				// 最适合的显示在底部
				top = clickDownY;
				// When shrinking below, the panel takes all the room below the tap, e.g.
				// clickDownY 1300 and usableHeight 1845 with margin 30 give height 515 if that
				// reaches midHeight.
				defHeight = space;
				anim = false;
				rev = true;

			} else if (size >= midHeight) {
				// 最适合的显示在顶部
				top = edgeMargin;
				defHeight = size;

			} else {
				// 显示在屏幕中间
				anim = false;
				// Centered placement has no edge to grow from, so no animation runs.
				top = (usableHeight - defHeight) / 2;
			}

			// 修正尺寸
			params.topMargin = top;
			params.height = defHeight;

			// 计算横向绘制坐标和左边距
			int pivotX = 0;
			int left = 0;
			// In landscape the panel is moved so its pivot stays under the tap; in portrait
			// gravity already centers it, so leftMargin is 0 and only the pivot is computed.
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 左右预留距离
				int leftOffset = clickX - edgeMargin;
				// E.g. screenWidth 1920, clickX 1800, width 945, margin 30: rightOffset 90 is too
				// small and leftOffset 1770 fits, so pivotX = 945 - 90 = 855 and left = 945,
				// leaving 30 px on the right.
				int rightOffset = screenWidth - clickX - edgeMargin;

				// 判断边缘留白情况
				if (rightOffset >= params.width) {
					// 从左到右显示
					if (leftOffset >= params.width / 2) {
						pivotX = params.width / 2;
					} else {
						pivotX = leftOffset;
					}
				} else if (leftOffset >= params.width) {
					// 从右到左显示
					if (rightOffset >= params.width) {
						pivotX = params.width / 2;
					} else {
						pivotX = params.width - rightOffset;
					}
				} else {
					// 中间显示
					pivotX = params.width / 2;
				}
				left = clickX - pivotX;
			} else {
				left = 0;
				// E.g. screenWidth 1080, width 945: the panel starts at (1080 - 945) / 2 = 67, so
				// a tap at x 500 gives pivotX 433.
				pivotX = clickX - (screenWidth - params.width) / 2;
			}
			params.leftMargin = left;

			// 设置缩放动画
			if (anim) {
				// A panel above the tap grows from its bottom edge (pivotY = height), a panel
				// below grows from its top edge (pivotY = 0).
				animateScale(pivotX, params.height);
			} else if (rev) {
				animateScale(pivotX, 0);
			}

			break;

		// State 2 sizes the panel for a result view and adds the title padding, the large and
		// medium gaps, and extraPadding.
		case 2:

			// 总视图高度
			allHeight = allHeight + topPadding + gapLarge + gapMedium + extraPadding;
			// E.g. at density 3, a 700 px list gives 700 + 0 + 60 + 90 + 0 = 850, under a
			// maxHeight of 864, so it stays.
			if (allHeight > maxHeight) {
				allHeight = maxHeight;
			}

			// 面板布局面板尺寸
			params = (LinearLayout.LayoutParams) searchView.getLayoutParams();

			if (popupCentered) {
				// 直接返回
				params.height = allHeight;
				params.topMargin = (screenHeight - params.height) / 2;
				return;
			}

			// 符合缩放条件 进行缩放绘制计算
			if (params.topMargin == 0) {
				// A zero top margin means the panel has not been placed yet, e.g. when a cached
				// result is shown without a wait state, so the side is chosen here as in state 1.
				anim = true;
				rev = false;
				space = usableHeight - clickDownY - edgeMargin;
				size = clickUpY - edgeMargin;

				// 获取放置位置
				top = 0;
				if (space >= allHeight) {
					// 面板放在底部
					top = clickDownY;
					// The side chosen here is kept in placement so later states resize without
					// moving the panel to another side.
					placement = 2;
					anim = false;
					rev = true;

				} else if (size >= allHeight) {
					// 面板放在顶部
					top = clickUpY - allHeight;
					placement = 1;

				} else if (space >= midHeight) {
					// 最适合的显示在底部
					top = clickDownY;
					allHeight = space;
					placement = 2;
					anim = false;
					rev = true;

				} else if (size >= midHeight) {
					// 最适合的显示在顶部
					top = edgeMargin;
					allHeight = size;
					placement = 1;

				} else {
					// 显示在屏幕中间
					anim = false;
					top = (usableHeight - allHeight) / 2;
					placement = 3;
				}

				// 修正尺寸
				params.topMargin = top;
				params.height = allHeight;

				// 计算横向绘制坐标和左边距
				pivotX = 0;
				left = 0;
				if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					// 左右预留距离
					int leftOffset = clickX - edgeMargin;
					int rightOffset = screenWidth - clickX - edgeMargin;

					// 判断边缘留白情况
					if (rightOffset >= params.width) {
						// 从左到右显示
						if (leftOffset >= params.width / 2) {
							pivotX = params.width / 2;
						} else {
							pivotX = leftOffset;
						}
					} else if (leftOffset >= params.width) {
						// 从右到左显示
						if (rightOffset >= params.width) {
							pivotX = params.width / 2;
						} else {
							pivotX = params.width - rightOffset;
						}
					} else {
						// 中间显示
						pivotX = params.width / 2;
					}
					left = clickX - pivotX;
				} else {
					left = 0;
					pivotX = clickX - (screenWidth - params.width) / 2;
				}
				params.leftMargin = left;

				// 设置缩放动画
				if (anim) {
					animateScale(pivotX, params.height);
				} else if (rev) {
					animateScale(pivotX, 0);
				}

			} else {
				// 不能进行缩放绘制计算

				// 剩余空间
				space = usableHeight - clickDownY - edgeMargin;
				// The panel is already placed, so the stored side is kept and only the height is
				// shrunk to the room on that side.
				size = clickUpY - edgeMargin;

				// 重新计算放置位置
				if (placement == 2) {
					// A panel below keeps its top margin at clickDownY and only shrinks when the
					// room below is too small.
					if (space >= allHeight) {

					} else {
						allHeight = space;
					}

				} else if (placement == 1) {
					if (size >= allHeight) {
						// A panel above moves its top up so its bottom stays at clickUpY, e.g.
						// clickUpY 900 and height 500 give a top of 400.
						params.topMargin = clickUpY - allHeight;

					} else {
						allHeight = size;
						params.topMargin = clickUpY - allHeight;
					}

				} else if (placement == 3) {
					params.topMargin = (usableHeight - allHeight) / 2;
				}

				// 修正尺寸
				params.height = allHeight;
			}

			break;

		// State 3 sizes the wait state built by startSearch; the height already includes its own
		// padding.
		case 3:
			// 面板布局面板尺寸
			allHeight = allHeight + extraPadding;
			params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
			params.height = allHeight;

			// A centered panel is capped at maxHeight and centered on the full screen height.
			if (popupCentered) {
				// 直接返回
				if (allHeight > maxHeight) {
					params.height = maxHeight;
				}
				params.topMargin = (screenHeight - params.height) / 2;
				return;
			}

			// 符合缩放条件 进行缩放绘制计算
			if (params.topMargin == 0) {
				// Unlike state 2, no shrink-to-fit step exists; a side is chosen only if at least
				// midHeight fits there, so the larger results that come later still have room.
				anim = true;
				rev = false;
				space = usableHeight - clickDownY - edgeMargin;
				size = clickUpY - edgeMargin;

				// 获取放置位置
				top = 0;

				// 至少按适中高度判断放置位置
				int fitHeight = allHeight >= midHeight ? allHeight : midHeight;
				// E.g. a 300 px wait panel with midHeight 648 needs 648 px free; 500 px below and
				// 700 above places it above, with its bottom at clickUpY.
				if (space >= fitHeight) {
					// 面板放在底部
					top = clickDownY;
					placement = 2;
					anim = false;
					rev = true;

				} else if (size >= fitHeight) {
					// 面板放在顶部
					top = clickUpY - allHeight;
					placement = 1;

				} else {
					// 显示在屏幕中间
					anim = false;
					top = (usableHeight - allHeight) / 2;
					placement = 3;
				}

				// 修正尺寸
				params.topMargin = top;
				params.height = allHeight;

				// 计算横向绘制坐标和左边距
				pivotX = 0;
				left = 0;
				if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					// 左右预留距离
					int leftOffset = clickX - edgeMargin;
					int rightOffset = screenWidth - clickX - edgeMargin;

					// 判断边缘留白情况
					if (rightOffset >= params.width) {
						// 从左到右显示
						if (leftOffset >= params.width / 2) {
							pivotX = params.width / 2;
						} else {
							pivotX = leftOffset;
						}
					} else if (leftOffset >= params.width) {
						// 从右到左显示
						if (rightOffset >= params.width) {
							pivotX = params.width / 2;
						} else {
							pivotX = params.width - rightOffset;
						}
					} else {
						// 中间显示
						pivotX = params.width / 2;
					}
					left = clickX - pivotX;
				} else {
					left = 0;
					pivotX = clickX - (screenWidth - params.width) / 2;
				}
				params.leftMargin = left;

				// 设置缩放动画
				if (anim) {
					animateScale(pivotX, params.height);
				} else if (rev) {
					animateScale(pivotX, 0);
				}

			} else {
				// 不能进行缩放绘制计算

				// 重新计算放置位置
				if (placement == 1) {
					// A panel already placed keeps its side; below needs no change because its top
					// stays at clickDownY.
					params.topMargin = clickUpY - allHeight;

				} else if (placement == 3) {
					params.topMargin = (usableHeight - allHeight) / 2;
				}
			}

			break;

		// State 4 ignores allHeight and sizes the panel for the expanded initialization tip from
		// the fixed paddings.
		case 4:
			// 面板布局面板尺寸
			allHeight = topPadding + gapLarge + expandedHeight + extraPadding;
			params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
			params.height = allHeight;

			if (popupCentered) {
				// 直接返回
				if (allHeight > maxHeight) {
					params.height = maxHeight;
				}
				params.topMargin = (screenHeight - params.height) / 2;
				return;
			}

			// 重新计算放置位置
			if (placement == 1) {
				// Only the above and centered sides move the top; a panel below keeps its top and
				// grows downward.
				params.topMargin = clickUpY - allHeight;

			} else if (placement == 3) {
				params.topMargin = (usableHeight - allHeight) / 2;
			}

			break;

		// State 5 grows the current panel height by allHeight, used when a recommendation block is
		// added below the results.
		case 5:
			// 面板布局面板尺寸
			params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
			// E.g. a panel 850 px tall growing by 150 px needs 1000 px, which is then cut to the
			// room on its stored side or to maxHeight when centered.
			int tmpHeight = allHeight + params.height;

			if (popupCentered) {
				// 直接返回
				if (tmpHeight > maxHeight) {
					tmpHeight = maxHeight;
				}
				params.height = tmpHeight;
				params.topMargin = (screenHeight - params.height) / 2;
				return;
			}

			space = usableHeight - clickDownY - edgeMargin;
			size = clickUpY - edgeMargin;

			// 重新计算放置位置
			if (placement == 2) {
				// A panel below only gets a new height when the room below is smaller than the
				// needed height.
				if (space >= tmpHeight) {

				} else {
					tmpHeight = space;
				}

			} else if (placement == 1) {
				if (size >= tmpHeight) {
					params.topMargin = clickUpY - tmpHeight;

				} else {
					tmpHeight = size;
					params.topMargin = clickUpY - tmpHeight;
				}

			} else if (placement == 3) {
				params.topMargin = (usableHeight - tmpHeight) / 2;
			}

			// 修正尺寸
			params.height = tmpHeight;

			break;

		// State 6 places the install wait panel from scratch, with the same midHeight rule as
		// state 3 but without checking an earlier top margin.
		case 6:
			// 面板布局面板尺寸
			params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
			params.height = allHeight;

			if (popupCentered) {
				// 直接返回
				if (allHeight > maxHeight) {
					allHeight = maxHeight;
				}
				params.height = allHeight;
				params.topMargin = (screenHeight - params.height) / 2;
				return;
			}

			// 进行缩放绘制计算
			anim = true;
			rev = false;
			space = usableHeight - clickDownY - edgeMargin;
			size = clickUpY - edgeMargin;

			// 获取放置位置
			top = 0;

			// 至少按适中高度判断放置位置
			int fitHeight = allHeight >= midHeight ? allHeight : midHeight;
			// The side is judged by at least midHeight, so a short wait panel still goes where
			// later content can grow.
			if (space >= fitHeight) {
				// 面板放在底部
				top = clickDownY;
				placement = 2;
				anim = false;
				rev = true;

			} else if (size >= fitHeight) {
				// 面板放在顶部
				top = clickUpY - allHeight;
				placement = 1;

			} else {
				// 显示在屏幕中间
				anim = false;
				top = (usableHeight - allHeight) / 2;
				placement = 3;
			}

			// 修正尺寸
			params.topMargin = top;
			params.height = allHeight;

			// 计算横向绘制坐标和左边距
			pivotX = 0;
			left = 0;
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 左右留白
				int leftOffset = clickX - edgeMargin;
				int rightOffset = screenWidth - clickX - edgeMargin;

				// 判断边缘留白情况
				if (rightOffset >= params.width) {
					// 从左到右显示
					if (leftOffset >= params.width / 2) {
						pivotX = params.width / 2;
					} else {
						pivotX = leftOffset;
					}
				} else if (leftOffset >= params.width) {
					// 从右到左显示
					if (rightOffset >= params.width) {
						pivotX = params.width / 2;
					} else {
						pivotX = params.width - rightOffset;
					}
				} else {
					// 中间显示
					pivotX = params.width / 2;
				}
				left = clickX - pivotX;
			} else {
				left = 0;
				pivotX = clickX - (screenWidth - params.width) / 2;
			}
			params.leftMargin = left;

			// 设置缩放动画
			if (anim) {
				animateScale(pivotX, params.height);
			} else if (rev) {
				animateScale(pivotX, 0);
			}

			break;

		// State 0 and unknown states change nothing.
		case 0:
		default:
			break;
		}
	}

	/**
	 * 设置面板显示动画
	 */
	private void animateScale(int pivotX, float pivotY) {
		// The panel scales from zero to full size on both axes in 50 ms around the given pivot, so
		// it seems to grow out of the tapped point.
		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
		scale.setDuration(50);
		searchView.startAnimation(scale);
	}

	/**
	 * 启动安装
	 */
	final void startInstallDict() {
		// Shows the expanded wait view with the loading tip, then copies the local dictionary from
		// dictPath's archive into place in the background.
		LogUtil.info(TAG, "开始安装词库");

		searchView.setVisibility(View.VISIBLE);
		downloadView.setVisibility(View.GONE);

		// The panel height is the top padding, the large gap and the expanded wait view, placed by
		// state 6.
		int allHeight = topPadding + gapLarge;

		// 设置界面组件显示数据
		this.waitView.setVisibility(View.VISIBLE);
		this.resultLayout.setVisibility(View.GONE);

		// 设置等待查询的关键字
		this.waitKeyView.setText(searchKey);
		this.waitKeyView.setVisibility(View.VISIBLE);
		this.waitTipView.setText("正在加载词库，请稍候...");
		this.waitTipView.setVisibility(View.VISIBLE);

		// 修改视图高度
		FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) this.waitView
				.getLayoutParams();
		fParams.height = expandedHeight;
		this.waitView.setLayoutParams(fParams);

		// 调整面板
		layoutPanel(6, allHeight + expandedHeight);

		// 词库文件路径
		String destPath = DataManager.getDefaultDataDir(getApplicationContext())
				+ "allenia_sdk_ciku";
		// 执行安装任务
		Object[] args = new Object[2];
		// Argument 0 is the dictionary directory and argument 1 is the downloaded archive path,
		// the same allenia_sdk_ciku file checked by showDownloadPrompt.
		args[0] = dictPath;
		args[1] = destPath;
		// A running install task is cancelled first so only one task writes the dictionary files.
		if (installTask != null) {
			installTask.cancelTask();
			installTask = null;
		}
		this.installTask = new ApiTask(ApiTask.TYPE_INSTALL_DICTIONARY, args, this);
		this.installTask.execute(new String[] { "" });
	}

	/**
	 * 发起查询
	 */
	final void startSearch(String key, boolean local) {
		// The shown key comes from the key parameter, while the task always queries the searchKey
		// field; every caller shown passes searchKey.
		LogUtil.info(TAG, "开始查词cur_search_key：" + searchKey);

		int allHeight = topPadding + gapLarge;

		// 设置界面组件显示数据
		this.waitView.setVisibility(View.VISIBLE);
		this.resultLayout.setVisibility(View.GONE);

		// 设置等待查询的关键字
		this.waitKeyView.setText(key);
		this.waitKeyView.setVisibility(View.VISIBLE);

		// The first search after initialization or installation shows the longer two-line tip in
		// the expanded wait view; other searches use the collapsed view.
		if (this.initializing) {
			this.waitTipView
					.setText("首次使用\n正在初始化词典，请稍候...");
			this.waitTipView.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.waitView
					.getLayoutParams();
			// 修改视图高度
			params.height = expandedHeight;

			allHeight += expandedHeight;

		} else {
			this.waitTipView.setVisibility(View.GONE);

			// 修改视图高度
			((FrameLayout.LayoutParams) this.waitView.getLayoutParams()).height = collapsedHeight;

			allHeight += collapsedHeight;
		}

		// 调整面板
		layoutPanel(3, allHeight);

		// The local search gets the context, key and dictionary directory; the online search also
		// gets the SDK identifiers and the text-format values for the server.
		if (local) {
			// 本地查询

			Object[] args = new Object[3];
			args[0] = getApplicationContext(); // 应用上下文
			args[1] = searchKey; // 查询关键字
			args[2] = dictPath;

			if (searchTask != null) {
				searchTask.cancelTask();
				searchTask = null;
			}

			this.searchTask = new ApiTask(ApiTask.TYPE_SEARCH_LOCAL_DICTIONARY, args, this);
			this.searchTask.execute(new String[] { "" });

		} else {
			// 网络查询

			Object[] args = new Object[10];

			args[0] = getApplicationContext(); // 应用上下文
			args[1] = sdkId; // SDK识别码
			args[2] = sdkSecret; // SDK密钥
			args[3] = sdkSubId; // SDK子识别码
			args[4] = deviceId; // 设备编号
			args[5] = searchKey; // 查询关键字
			args[6] = maxTextWidth; // 最大文本显示宽度
			args[7] = textSizeSp; // 文本字体大小
			args[8] = paddingDp; // 文本间隔
			args[9] = textColor; // 文本颜色

			// A running search is cancelled before the new one starts, so only the latest search
			// reports to onSuccess.
			if (searchTask != null) {
				searchTask.cancelTask();
				searchTask = null;
			}

			this.searchTask = new ApiTask(ApiTask.TYPE_SEARCH_WORD, args, this);
			this.searchTask.execute(new String[] { "" });

		}
	}

	/**
	 * 启动词典初始化
	 */
	final void startInitAllenia() {
		// Shows the first-use tip while the external dictionary app is initialized; onSuccess with
		// TYPE_INIT_APP then runs the pending search or hides the wait view.
		LogUtil.info(TAG, "开始初始化海词词典");

		// 设置界面组件显示数据
		this.waitView.setVisibility(View.VISIBLE);
		this.resultLayout.setVisibility(View.GONE);

		this.waitTipView.setText("首次使用\n正在初始化词典，请稍候...");
		this.waitTipView.setVisibility(View.VISIBLE);

		// 修改视图高度
		((FrameLayout.LayoutParams) this.waitView.getLayoutParams()).height = expandedHeight;

		// 调整面板
		layoutPanel(4, 0);

		// 执行初始化任务
		Object[] args = new Object[6];
		// The panel has been resized by state 4 for the expanded tip before the task starts.
		args[0] = getApplicationContext(); // 应用上下文
		args[1] = sdkId;
		args[2] = sdkSecret;
		args[3] = sdkSubId;
		args[4] = deviceId;
		args[5] = searchKey;

		// A running initialization is cancelled so only one TYPE_INIT_APP result comes back.
		if (initTask != null) {
			initTask.cancelTask();
			initTask = null;
		}
		this.initTask = new ApiTask(ApiTask.TYPE_INIT_APP, args, this);
		this.initTask.execute(new String[] { "" });
	}

	/**
	 * 查看更多词典，未安装词典应用时提示下载
	 */
	final void installDictAsync() {
		// When the external app is missing or older than 5.3.0, the style 1 prompt offers it;
		// otherwise a helper thread opens more dictionaries.
		if (!PackageUtil.isPackageVersionAtLeast(AlleniaSdkFActivity.this,
				"cn.dict.android.pro", "5.3.0")) {
			showDownloadPrompt(1);
			return;
		}
		new AlleniaSdkFMoreDictionaryThread(AlleniaSdkFActivity.this).start();
	}

	/**
	 * 点击结果条目
	 */
	void handleItemClick(com.allenia.dict.sdk.view.SearchResult item) {
		// A null item is ignored; otherwise the detail view needs the external app, and without it
		// the prompt names online lookup for recommendation rows and detailed explanation for
		// other rows.
		if (item == null) {
			return;
		}
		if (!PackageUtil.isPackageVersionAtLeast(this,
				"cn.dict.android.pro", "5.3.0")) {
			// 未安装词典应用 引导用户下载安装
			if (item.isRecommend()) {
				showDownloadPrompt(3);
			} else {
				showDownloadPrompt(2);
			}
			return;
		}
		new AlleniaSdkFLookDetailThread(AlleniaSdkFActivity.this, item).start();
	}

	/**
	 * 播放单词发音
	 */
	void playSound(AlleniaLinearLayout view) {

		// Both paths swap the speaker icon for a progress bar and call finishTask first, so the
		// icon of a previous item returns to normal before the new task starts.
		if (view == null || view.searchItem == null) {
			return;
		}

		// TYPE_LOCAL items play a cached file named by the MD5 of the sound code. Otherwise they fetch
		// the sound with a type 6 task.
		if (view.searchItem.getType() == com.allenia.dict.sdk.view.SearchResult.TYPE_LOCAL) {
			String text = view.searchItem.getSoundCode();
			// 本地缓存的发音文件
			String soundPath = DataManager.getSoundDir(this.getApplicationContext());
			if (StringUtil.isEmpty(soundPath)) {
				return;
			}
			// E.g. a sound directory of /data/snd/ and a sound code of "abc" give /data/snd/
			// followed by the MD5 of "abc".
			soundPath += Md5Util.md5(text);

			if (DataManager.fileExists(soundPath)) {
				AudioPlayer.play(soundPath, this);
			} else {
				// Without a network the download is not started and the toast explains why.
				if (!NetworkUtil.isAnyNetworkConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接",
							Toast.LENGTH_LONG).show();
					return;
				}

				// 网络请求发音
				// 显示进度条
				View img = (View) view
						.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
				if (img != null) {
					img.setVisibility(View.GONE);
				}

				View pb = (View) view
						.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
				}

				finishTask(soundTask, true);

				// The view sits at index 2 so finishTask can find it in three-argument sound
				// tasks.
				Object[] args = new Object[3];
				args[0] = getApplicationContext(); // 应用上下文
				args[1] = text;
				args[2] = view;

				soundTask = new ApiTask(ApiTask.TYPE_DOWNLOAD_SOUND, args, this);
				soundTask.execute(new String[] { "" });
			}

			return;
		}

		com.allenia.dict.sdk.view.SearchResult item = view.searchItem;
		String uwid = item.getUwid();
		String key = item.getKey();
		String soundCode = item.getSoundCode();
		int soundCodeFlag = item.getSoundCodeFlag();
		String packageName = item.getPackageName();

		// These are the same four fields buildResultItem needs to show the sound button, so only
		// an item changed later would stop here.
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(key)
				|| StringUtil.isEmpty(soundCode) || StringUtil.isEmpty(packageName)) {
			return;
		}

		// 显示进度条
		View img = (View) view
				.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
		if (img != null) {
			img.setVisibility(View.GONE);
		}

		View pb = (View) view
				.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
		if (pb != null) {
			pb.setVisibility(View.VISIBLE);
		}

		finishTask(soundTask, true);

		// The view sits at index 10 and the package name at index 9; onSuccess and finishTask read
		// those exact indexes.
		Object[] args = new Object[11];
		args[0] = getApplicationContext(); // 应用上下文
		args[1] = sdkId;
		args[2] = sdkSecret;
		args[3] = sdkSubId;
		args[4] = deviceId;
		args[5] = uwid;
		args[6] = key;
		args[7] = soundCode;
		args[8] = soundCodeFlag;
		args[9] = packageName;
		args[10] = view;

		soundTask = new ApiTask(ApiTask.TYPE_PLAY_SOUND, args, this);
		soundTask.execute(new String[] { "" });
	}

	/**
	 * 异步播放单词发音
	 */
	void downloadSoundAsync(String filePath, String packageName) {
		// A missing path or package name skips the play request.
		if (StringUtil.isEmpty(filePath) || StringUtil.isEmpty(packageName)) {
			return;
		}

		// 请求播放
		new AlleniaSdkFPlaySoundThread(AlleniaSdkFActivity.this, filePath, packageName).start();
	}

	/**
	 * 强制结束任务
	 */
	private void finishTask(ApiTask task, boolean stop) {
		// Called only with soundTask; its two task shapes keep the item view at index 10 (play) or
		// at index 2 (download), which lets the icon be reset by length.
		if (task == null) {
			return;
		}

		Object[] args = task.getArgs();
		if (args != null) {
			if (args.length >= 11) {
				resetSoundIcon((AlleniaLinearLayout) args[10]);
			} else if (args.length >= 3) {
				resetSoundIcon((AlleniaLinearLayout) args[2]);
			}
		}

		// With stop false the task has already finished and only the icon is reset; with true the
		// task is cancelled too.
		if (stop) {
			task.cancelTask();
		}
		task = null;
	}

	/**
	 * 重置发音的图标和进度条
	 */
	private void resetSoundIcon(AlleniaLinearLayout view) {
		// Shows the speaker icon again and hides the progress bar, undoing the swap made in
		// playSound.
		if (view == null) {
			return;
		}

		View iv = (View) view
				.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
		}

		View pb = (View) view
				.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}

	}

	/**
	 * 发起推荐词典的查询
	 */
	final void requestRecommend() {
		// 结果不可用
		if (resultTitleView.getVisibility() != View.VISIBLE) {
			return;
		}

		// Recommendations need a visible result title and a non-empty key; otherwise nothing
		// happens.
		if (StringUtil.isEmpty(searchKey)) {
			return;
		}

		// 隐藏推荐数量
		resultNumView.setVisibility(View.GONE);

		// 显示动画
		showLoading();

		// The loading animation runs from here until onSuccess or showResult calls hideLoading.
		if (recommendTask != null) {
			recommendTask.cancelTask();
			recommendTask = null;
		}

		LogUtil.info(TAG, "开始查询推荐词典的个数");

		// 创建推荐查询任务
		Object[] args = new Object[6];
		args[0] = getApplicationContext(); // 应用上下文
		args[1] = sdkId;
		args[2] = sdkSecret;
		args[3] = sdkSubId;
		args[4] = deviceId;
		args[5] = searchKey;

		// The result comes back as TYPE_OPEN_MORE_DICTIONARY with a JSON count, label and
		// definition.
		recommendTask = new ApiTask(ApiTask.TYPE_OPEN_MORE_DICTIONARY, args, this);
		recommendTask.execute(new String[] { "" });
	}

	/**
	 * 添加单词
	 */
	void addWord(AlleniaImageView scb) {
		// Inserts the word into the external app's word book through its content provider and
		// reads the outcome from the returned URI path.
		if (scb == null || scb.searchItem == null) {
			return;
		}

		com.allenia.dict.sdk.view.SearchResult item = scb.searchItem;
		String uwid = item.getUwid();
		String packageName = item.getPackageName();

		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(packageName)) {
			return;
		}

		try {
			// A null base value set stops the request before the provider is contacted.
			ContentValues values = SearchRequestBuilder.buildRequestValues(sdkId, sdkSecret, deviceId,
					sdkSubId);
			if (values == null) {
				return;
			}

			values.put("search_uwid", uwid);
			values.put("search_packagename", packageName);

			Uri resultUri = getApplicationContext().getContentResolver().insert(
					Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/add_scb"),
					values);

			if (resultUri == null) {
				LogUtil.warn(TAG, "添加单词失败");
				return;
			}
			LogUtil.info(TAG, resultUri.toString());

			// The status is the path text after the second slash, e.g. a path of "/add_scb/1"
			// gives "1", which means added, and "0" means the dictionary is not activated.
			String string = resultUri.getPath();
			int index = string.indexOf("/", 1);
			if (index > 0) {
				string = string.substring(index + 1);
				if ("1".equals(string)) {
					// 添加成功

					LogUtil.warn(TAG, "添加成功");
					// Marking the item as added lets buildResultItem show the added icon with no
					// click if the row is built again.
					item.setScbAdded(true);
					Drawable drawable = ResourceUtil.getDrawable(
							getApplicationContext(), "drawable",
							"allenia_pop_already_add");
					if (drawable != null) {
						scb.setImageDrawable(drawable);
					}
					return;
				} else if ("0".equals(string)) {
					// 未激活
					LogUtil.warn(TAG, "该词典未激活,不能添加到生词本");
					Toast.makeText(getApplicationContext(),
							"该词典未激活,不能添加到生词本", Toast.LENGTH_LONG)
							.show();

					return;
				}
			}

		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		}

		// Reached for a null URI path split, an unknown status, or an exception, and only logs the
		// failure.
		LogUtil.warn(TAG, "添加单词失败，返回数据错误或发生异常");
	}

	/**
	 * The drawable is loaded again on each call; if it is missing or not an AnimationDrawable, the
	 * icon shows without animation.
	 */
	public void showLoading() {
		resultReqView.setVisibility(View.VISIBLE);

		try {
			this.loadingAnimation = (AnimationDrawable) this
					.getApplicationContext().getResources()
					.getDrawable(loadingAnimRes);
		} catch (Exception e) {
			this.loadingAnimation = null;
		}

		if (loadingAnimation != null) {
			resultReqView.setBackgroundDrawable(loadingAnimation);
			this.loadingAnimation.start();
		}
	}

	/**
	 * Restores the static icon background and stops the animation, so showLoading can start a
	 * fresh one.
	 */
	public void hideLoading() {
		resultReqView.setVisibility(View.GONE);

		if (loadingBgRes > 0) {
			resultReqView.setBackgroundResource(loadingBgRes);
		}

		if (loadingAnimation != null) {
			this.loadingAnimation.stop();
			this.loadingAnimation = null;
		}
	}

	/**
	 * 后台下载本地词典文件
	 */
	final void startBackgroundDownload() {
		// 文件下载路径
		String dictPath = DataManager.getDefaultDataDir(getApplicationContext());
		// The local dictionary archive downloads as allenia_sdk_ciku into the default data
		// directory, the same path showDownloadPrompt and startInstallDict check.
		if (StringUtil.isEmpty(dictPath)) {
			return;
		}
		if (!NetworkUtil.isAnyNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接",
					Toast.LENGTH_LONG).show();
			return;
		}

		String url = UrlBuilder.getSdkUrl();
		if (StringUtil.isEmpty(url)) {
			return;
		}

		// 请求后台下载
		dictInstaller.startDownload(url, dictPath, "allenia_sdk_ciku",
				getPackageName(), true);

		// The toast appears only after startDownload is called, so no toast shows when the
		// directory, network or URL is missing.
		Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 启动词典安装包下载
	 */
	final void startSdkDownload() {
		// 文件下载路径
		String dictPath = DataManager.getDefaultDataDir(getApplicationContext());
		if (StringUtil.isEmpty(dictPath)) {
			return;
		}
		if (!NetworkUtil.isAnyNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接",
					Toast.LENGTH_LONG).show();
			return;
		}

		// The installer URL carries the SDK identifiers and device id; an empty URL stops the
		// download silently.
		String url = UrlBuilder.buildDownloadUrl(getApplicationContext(), sdkId,
				sdkSecret, deviceId, sdkSubId);
		if (StringUtil.isEmpty(url)) {
			return;
		}

		// 词典安装包文件名
		String dictFileName = buildDictFileName();

		// 请求后台下载
		dictInstaller
				.startDownload(url, dictPath, dictFileName, getPackageName(), false);
		Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 关闭界面
	 */
	final void closeActivity() {
		// 取消所有任务
		cancelTasks();

		// Tasks are cancelled before finish so none of them reports back while the activity
		// closes.
		finish();
		// Passing 0 for both animations closes the panel with no transition.
		AlleniaSdkFActivity.this.overridePendingTransition(0, 0);
	}

	/**
	 * 取消已有任务
	 */
	private void cancelTasks() {
		// Every task field is cancelled and set to null, so later checks such as the Back key
		// guard see no running task.
		if (searchTask != null) {
			searchTask.cancelTask();
			searchTask = null;
		}

		if (soundTask != null) {
			soundTask.cancelTask();
			soundTask = null;
		}

		if (recommendTask != null) {
			recommendTask.cancelTask();
			recommendTask = null;
		}

		if (initTask != null) {
			initTask.cancelTask();
			initTask = null;
		}
		if (installTask != null) {
			installTask.cancelTask();
			installTask = null;
		}
	}

	/**
	 * 创建词典Apk文件名
	 */
	private String buildDictFileName() {
		// The name is the MD5 of sdkId, sdkSecret and "5.3.0" joined, plus ".apk"; a null id or
		// secret is appended as the text "null", so the name still differs per SDK key pair.
		StringBuffer buffer = new StringBuffer();
		buffer.append(sdkId);
		buffer.append(sdkSecret);
		buffer.append("5.3.0");
		String text = buffer.toString();
		buffer = null;

		buffer = new StringBuffer();
		buffer.append(Md5Util.md5(text));
		buffer.append(".apk");
		return buffer.toString();
	}

	/**
	 * 测量实际高度
	 */
	private int measureHeight(View view) {
		if (view == null) {
			return 0;
		}

		// Measuring at most contentWidth wide and maxHeight tall gives the height the view takes
		// inside the panel, before it is attached.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(this.contentWidth,
						View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
		return view.getMeasuredHeight();
	}

}
