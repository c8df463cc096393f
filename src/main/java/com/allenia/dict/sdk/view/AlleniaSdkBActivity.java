/*
 * Shows a popup activity that looks up the word passed in the launching Intent and lays out
 * dictionary results beside the touched point on screen. onCreate runs initFromIntent to read the
 * extras and screen metrics, then bindViews to find the tagged views, then loadContent.
 * loadContent shows an install or download tip when the required dictionary package version is
 * missing, reuses a cached response when one parses, or starts a search ApiTask. Background
 * ApiTasks for search, sound, recommendation count and dictionary init report back through
 * onSuccess, which updates the views and posts delayed messages to uiHandler. positionSearchView
 * resizes and moves the panel at each phase and records layoutMode, so later phases keep the panel
 * on the side of the touch first chosen; dismiss cancels the four task fields and unregisters the
 * download receiver before finishing.
 */
package com.allenia.dict.sdk.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenia.dict.sdk.tool.ApiTask;
import com.allenia.dict.sdk.tool.BitmapDecoder;
import com.allenia.dict.sdk.tool.DataManager;
import com.allenia.dict.sdk.tool.Downloader;
import com.allenia.dict.sdk.tool.DictResponseParser;
import com.allenia.dict.sdk.tool.ExpiringCache;
import com.allenia.dict.sdk.tool.AlleniaManager;
import com.allenia.dict.sdk.tool.JsonParserUtil;
import com.allenia.dict.sdk.tool.LogUtil;
import com.allenia.dict.sdk.tool.Md5Util;
import com.allenia.dict.sdk.tool.NetworkUtil;
import com.allenia.dict.sdk.tool.PackageUtil;
import com.allenia.dict.sdk.tool.PhoneticFontUtil;
import com.allenia.dict.sdk.tool.ResourceUtil;
import com.allenia.dict.sdk.tool.SearchRequestBuilder;
import com.allenia.dict.sdk.tool.StringUtil;
import com.allenia.dict.sdk.tool.TaskCallback;
import com.allenia.dict.sdk.tool.TaskResult;
import com.allenia.dict.sdk.tool.TextPair;
import com.allenia.dict.sdk.tool.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the TaskCallback for every ApiTask it creates, so each task's completion comes back to
 * onSuccess tagged with its type constant.
 */
public class AlleniaSdkBActivity extends Activity implements TaskCallback {
	private static final String TAG = "AlleniaSdkBActivity";
	private View searchView;
	private View searchToolView;
	private TextView searchToolBtn1;
	private TextView searchToolBtn2;
	private TextView searchToolBtn3;
	private TextView searchToolBtn4;
	private TextView searchToolBtn5;
	private LinearLayout resultContainer;
	/**
	 * Package-private and stateful: showNoDictState sets state to 0 when no apk file exists and
	 * nothing is downloading, 1 while a download runs, and 3 with downloadFilePath set when the
	 * apk file is already present.
	 */
	AlleniaTextView resultTip;
	private View resultTitle;
	private TextView resultTitleKey;
	private ImageView resultTitleIcon;
	private TextView resultTitleText;
	private TextView resultTitleNum;
	private ImageView resultTitleReq;
	private TextView resultNotFoundTip;
	/**
	 * Package-private; onKeyDown checks whether it is visible to decide whether a sound request
	 * must be reset before closing.
	 */
	View requestWaitView;
	private TextView requestWaitTip;
	private View downloadView;
	private View downloadBottom;
	private TextView downloadBottomTip;
	private TextView downloadBottomText;
	private TextView downloadBottomBtn1;
	private AlleniaTextView downloadBottomBtn2;
	/**
	 * The four credential fields come from Intent extras and are passed, in the same order, at the
	 * start of every ApiTask argument array and to the request and URL builders.
	 */
	String secret = null;
	String sdkId = null;
	String subId = null;
	String deviceId = null;
	/**
	 * The word being looked up; it is the cache key, the title text and the query for search,
	 * recommendation and init tasks.
	 */
	String searchKey = null;
	private String relatedKeys = null;
	/**
	 * Touch coordinates from the Intent, in the same space as the panel's top margin: the panel
	 * goes below clickDownY or ends at clickUpY.
	 */
	private int clickX = 0;
	private int clickUpY = 0;
	private int clickDownY = 0;
	/**
	 * Defaults to true, in which case statusBarHeight stays 0.
	 */
	private boolean fullscreen = true;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int statusBarHeight = 0;
	/**
	 * Screen height minus the status bar; every vertical fit test in positionSearchView measures
	 * against it.
	 */
	private int usableHeight = 0;
	/**
	 * 15/16 of the shorter screen side; also the width limit passed to measureHeight.
	 */
	private int contentWidth = 0;
	/**
	 * The panel is shrunk to fit beside the touch only if at least minPanelHeight remains, and is
	 * never made taller than maxPanelHeight in phase 2.
	 */
	private int minPanelHeight = 0;
	private int maxPanelHeight = 0;
	private int toolBarHeight = 0;
	private int requestWaitHeightShort = 0;
	private int requestWaitHeightLong = 0;
	private int paddingSmall = 0;
	private int paddingMedium = 0;
	private int emptyHeight = 0;
	private int paddingTiny = 0;
	/**
	 * Height of the bottom download sheet area; showDownloadView slides it in by this distance and
	 * dispatchTouchEvent treats touches above it as outside.
	 */
	private int bottomOffset = 0;
	private int edgeMargin = 0;
	/**
	 * Static, so the value written by the last initFromIntent is shared by all instances; the four
	 * static values go to the search task to size its rendered text.
	 */
	private static int textWidth = 0;
	private static int fontSize = 14;
	private static int iconMargin = 6;
	private static String textColor = "#ffffff";
	/**
	 * 1 means the panel sits above the touch, 2 below, 3 centered; set by phases 2 and 3 on first
	 * placement and read by later phases.
	 */
	private int layoutMode = 1;
	private AnimationDrawable loadingAnimation = null;
	private int loadingAnimRes = 0;
	private int loadingBgRes = 0;
	private int alreadyAddRes = 0;
	private int notAddRes = 0;
	private ApiTask searchTask = null;
	private ApiTask recommendTask = null;
	private ApiTask initTask = null;
	private ApiTask soundTask = null;
	private Downloader dictDownloader = null;
	private DownloadReceiver downloadReceiver = null;
	private Typeface typeface = null;
	/**
	 * Set after a successful dictionary init when a key exists and cleared when the search
	 * completes; while true, back and outside touches do not close the popup and the wait view
	 * uses the long height.
	 */
	private boolean initializing = false;
	/**
	 * Count of recommended dictionaries, set from the search result or from the
	 * recommendation-count response; reset to 0 while a network lookup is pending.
	 */
	int recommendCount;
	/**
	 * 2 for landscape (width greater than height), 1 otherwise; landscape places the panel
	 * horizontally near the touch, portrait centers it.
	 */
	private int screenMode = 2;
	/**
	 * Both helpers hold this activity; every clickable view in the popup shares the one listener.
	 */
	private View.OnClickListener clickListener = new SdkBClickListener(this);
	private Handler uiHandler = new SdkBHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before super.onCreate and before setContentView.
		super.onCreate(savedInstanceState);
		// The volume keys control the music stream while the popup is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The layout is looked up by name at runtime rather than through a generated R constant.
		int layoutId = ResourceUtil.getResourceId(getApplication(), "layout",
				"allenia_sdkb");
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				layoutId, null);
		setContentView(layout);
		// Order matters: initFromIntent sets screenMode and sizes that bindViews and loadContent
		// read, and loadContent needs the bound views.
		initFromIntent();
		bindViews(layout);
		loadContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// If dismiss already ran, the task fields and downloadReceiver are null, so this repeat
		// does nothing.
		cancelTasks();
		unregisterDownloadReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; while initTask runs or initializing is set, it does nothing, so
		// the popup cannot be closed mid-init.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.initTask == null && !this.initializing) {
				if (this.requestWaitView.getVisibility() == View.VISIBLE) {
					// Restores the sound icon on the item whose pronunciation is loading and
					// cancels that request before closing.
					resetSoundTask(this.soundTask, true);
					this.soundTask = null;
					dismiss();
				} else {
					dismiss();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches outside the panel close it; this runs for any touch event action, so a move that
		// leaves the panel also closes it.
		if (this.initTask == null && !this.initializing) {
			int actionY = (int) event.getY();
			int actionX = (int) event.getX();
			if (this.downloadView.getVisibility() == View.VISIBLE) {
				// Example: a 1920 px screen with bottomOffset of 540 px closes the popup for any
				// touch with y below 1380, that is, above the sheet.
				if (actionY < this.screenHeight - this.bottomOffset) {
					dismiss();
				}
			} else if (this.searchView.getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams searchParams = (LinearLayout.LayoutParams) this.searchView
						.getLayoutParams();
				int searchHeight = searchParams.height;
				int searchWidth = searchParams.width;
				int searchTop = searchParams.topMargin;
				int searchLeft = searchParams.leftMargin;
				// Margins are measured inside the content area, so the status bar height is
				// subtracted from the raw window y before comparing.
				int relativeY = actionY - this.statusBarHeight;
				// In landscape the panel has a left margin and is narrower than the screen, so
				// horizontal bounds are also checked; in portrait it is centered by gravity and
				// only vertical bounds decide.
				if (this.screenMode == 2) {
					if (relativeY < searchTop || relativeY > searchTop + searchHeight ||
							actionX < searchLeft || actionX > searchLeft + searchWidth) {
						dismiss();
					}
				} else if (relativeY < searchTop || relativeY > searchTop + searchHeight) {
					dismiss();
				}
			}
			// The event is still delivered after dismiss, so taps inside the panel reach their
			// views normally.
			return super.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.info(TAG, "onConfigurationChanged()");
		// Sizes and margins were computed once from the old screen dimensions, so the popup closes
		// instead of relaying out.
		dismiss();
	}

	/**
	 * Reads the Intent extras and derives every pixel size used by layout; it must run before any
	 * positioning.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		this.sdkId = intent.getStringExtra("allenia_sdk_id");
		this.secret = intent.getStringExtra("allenia_sdk_secret");
		this.subId = intent.getStringExtra("allenia_sdk_sub_id");
		this.deviceId = intent.getStringExtra("allenia_sdk_deviceId");
		this.searchKey = intent.getStringExtra("search_key");
		this.relatedKeys = intent.getStringExtra("related_keys");
		this.clickX = intent.getIntExtra("click_x", 0);
		this.clickUpY = intent.getIntExtra("click_up_y", 0);
		this.clickDownY = intent.getIntExtra("click_down_y", 0);
		this.fullscreen = intent.getBooleanExtra("allenia_flag_fullscreen", true);
		if (this.fullscreen) {
			// In this case statusBarHeight stays 0 and usableHeight equals screenHeight.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// Only in non-fullscreen mode is the status bar height subtracted from the usable
			// height.
			this.statusBarHeight = AlleniaManager.getStatusBarHeight(this);
		}
		this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		this.usableHeight = this.screenHeight - this.statusBarHeight;
		int minDimension;
		// A square screen counts as portrait, screenMode 1.
		if (this.screenWidth > this.screenHeight) {
			minDimension = this.screenHeight;
			this.screenMode = 2;
		} else {
			minDimension = this.screenWidth;
			this.screenMode = 1;
		}
		// Integer division; example with a 1080 px shorter side: contentWidth 1012, minPanelHeight
		// 648, maxPanelHeight 864.
		this.contentWidth = minDimension * 15 / 16;
		this.minPanelHeight = minDimension * 3 / 5;
		this.maxPanelHeight = minDimension * 4 / 5;
		// 40 dp plus one pixel; every phase of positionSearchView includes this in the panel
		// height.
		this.toolBarHeight = StringUtil.dpToPx(getApplicationContext(), 40.0F) + 1;
		this.requestWaitHeightShort = StringUtil.dpToPx(
				getApplicationContext(), 50.0F);
		// The long wait height is 50 dp plus 70 dp, used when the init tip text is shown.
		this.requestWaitHeightLong = this.requestWaitHeightShort +
				StringUtil.dpToPx(getApplicationContext(), 70.0F);
		this.paddingSmall = StringUtil.dpToPx(getApplicationContext(), 20.0F);
		this.paddingMedium = StringUtil.dpToPx(getApplicationContext(), 30.0F);
		this.emptyHeight = StringUtil.dpToPx(getApplicationContext(), 50.0F);
		this.paddingTiny = StringUtil.dpToPx(getApplicationContext(), 20.0F);
		this.bottomOffset = StringUtil.dpToPx(
				getApplicationContext(), 180.0F);
		this.edgeMargin = StringUtil.dpToPx(getApplicationContext(), 10.0F);
		// Example at density 3 with contentWidth 1012: 1012 minus 60 minus 60 gives 892 px of text
		// width for the search task.
		textWidth = this.contentWidth - this.paddingTiny -
				StringUtil.dpToPx(getApplicationContext(), 20.0F);
		// Drawables are resolved by name; later uses check these ids for a positive value before
		// applying them.
		this.loadingAnimRes = ResourceUtil.getResourceId(getApplicationContext(),
				"drawable", "allenia_sdkb_req_animation");
		this.loadingBgRes = ResourceUtil.getResourceId(getApplicationContext(),
				"drawable", "allenia_sdkb_req1");
		this.alreadyAddRes = ResourceUtil.getResourceId(getApplicationContext(),
				"drawable", "allenia_pop_already_add");
		this.notAddRes = ResourceUtil.getResourceId(getApplicationContext(),
				"drawable", "allenia_pop_not_add");
		// Shared downloader instance; showNoDictState reads its progress and
		// startBackgroundDownload starts it.
		this.dictDownloader = Downloader.getInstance(getApplicationContext());
		if (this.typeface == null) {
			// Used for the phonetic line in createResultItem; if loading yields null, the default
			// typeface stays.
			this.typeface = PhoneticFontUtil.loadPhoneticFont(getApplicationContext());
		}
	}

	/**
	 * Views are found by tag strings in the inflated layout; each clickable one gets the shared
	 * clickListener.
	 */
	private void bindViews(LinearLayout mainView) {
		if (mainView == null) {
			return;
		}
		if (this.screenMode == 1) {
			// It centers the panel in portrait.
			mainView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		this.searchView = mainView.findViewWithTag("allenia_sdkb_search");
		this.searchToolView = mainView
				.findViewWithTag("allenia_sdkb_search_tool");
		this.searchToolBtn1 = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_tool_btn1"));
		this.searchToolBtn2 = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_tool_btn2"));
		this.searchToolBtn3 = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_tool_btn3"));
		this.searchToolBtn4 = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_tool_btn4"));
		this.searchToolBtn5 = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_tool_btn5"));
		this.searchToolBtn1.setText("纠错");
		this.searchToolBtn2.setText("复制");
		this.searchToolBtn3.setText("高亮");
		this.searchToolBtn4.setText("笔记");
		this.searchToolBtn5.setText("分享");
		this.searchToolBtn1.setOnClickListener(this.clickListener);
		this.searchToolBtn2.setOnClickListener(this.clickListener);
		this.searchToolBtn3.setOnClickListener(this.clickListener);
		this.searchToolBtn4.setOnClickListener(this.clickListener);
		this.searchToolBtn5.setOnClickListener(this.clickListener);
		this.resultContainer = ((LinearLayout) mainView
				.findViewWithTag("allenia_sdkb_search_result"));
		this.resultTip = ((AlleniaTextView) mainView
				.findViewWithTag("allenia_sdkb_search_result_tip"));
		this.resultTip.setOnClickListener(this.clickListener);
		this.resultTitle = mainView
				.findViewWithTag("allenia_sdkb_search_result_title");
		this.resultTitleKey = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_result_title_key"));
		this.resultTitleIcon = ((ImageView) mainView
				.findViewWithTag("allenia_sdkb_search_result_title_icon"));
		this.resultTitleText = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_result_title_text"));
		this.resultTitleNum = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_result_title_num"));
		this.resultTitleReq = ((ImageView) mainView
				.findViewWithTag("allenia_sdkb_search_result_title_req"));
		this.resultNotFoundTip = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_result_notfound_tip"));
		this.resultTitleText.setText("参考词典");
		// The count view starts hidden; showResult and the recommendation-count callback write the
		// count in parentheses and show it.
		this.resultTitleNum.setText("(10)");
		this.resultTitleNum.setVisibility(View.GONE);
		this.resultTitleReq.setVisibility(View.GONE);
		this.resultNotFoundTip.setVisibility(View.GONE);
		this.resultTitleIcon.setOnClickListener(this.clickListener);
		this.resultTitleText.setOnClickListener(this.clickListener);
		this.resultTitleNum.setOnClickListener(this.clickListener);
		this.requestWaitView = mainView
				.findViewWithTag("allenia_sdkb_search_requestwait");
		this.requestWaitTip = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_search_requestwait_tip"));
		// The download sheet stays hidden until showDownloadView swaps it in for the search panel.
		this.downloadView = mainView.findViewWithTag("allenia_sdkb_download");
		this.downloadBottom = mainView
				.findViewWithTag("allenia_sdkb_download_bottom");
		this.downloadBottomTip = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_download_bottom_tip"));
		this.downloadBottomText = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_download_bottom_text"));
		this.downloadBottomBtn1 = ((TextView) mainView
				.findViewWithTag("allenia_sdkb_download_bottom_btn1"));
		this.downloadBottomBtn2 = ((AlleniaTextView) mainView
				.findViewWithTag("allenia_sdkb_download_bottom_btn2"));
		this.downloadBottomTip.setText("提示");
		this.downloadBottomText.setText("开启词典功能，请下载安装墨典（约16M）");
		this.downloadBottomBtn1.setText("取消");
		this.downloadBottomBtn2.setText("下载");
		this.downloadBottomBtn1.setOnClickListener(this.clickListener);
		this.downloadBottomBtn2.setOnClickListener(this.clickListener);
	}

	private void loadContent() {
		LinearLayout.LayoutParams searchParams = (LinearLayout.LayoutParams) this.searchView
				.getLayoutParams();
		// The width is fixed before any measuring or positioning, since measureHeight and the
		// horizontal placement both read it.
		searchParams.width = this.contentWidth;
		// The version string here matches the one hashed in getDictApkName.
		if (!PackageUtil.isPackageVersionAtLeast(this, "cn.dict.android.pro", "5.3.0")) {
			showNoDictState();
			return;
		}
		// Once the required package is installed, a leftover downloaded apk with the derived name
		// is deleted.
		String fileName = getDictApkName();
		String apkFilePath = DataManager.getFilePath(getApplicationContext(),
				fileName);
		if (apkFilePath != null) {
			DataManager.deleteFile(apkFilePath);
		}
		// A cached response for the same key is shown straight away; if it is empty or fails to
		// parse, a network search runs instead.
		String cacheVal = ExpiringCache.getInstance().get(this.searchKey);
		if (!StringUtil.isEmpty(cacheVal)) {
			com.allenia.dict.sdk.tool.SearchResult cachedResult = DictResponseParser.parseSearch(cacheVal);
			if (cachedResult != null) {
				showResult(cachedResult);
				return;
			}
		}
		startSearch(this.searchKey);
	}

	/**
	 * Shows only the tip line in the result area, with one of three states depending on whether
	 * the apk file exists or a download is running.
	 */
	private void showNoDictState() {
		this.requestWaitView.setVisibility(View.GONE);
		this.resultContainer.setVisibility(View.VISIBLE);
		this.resultTitle.setVisibility(View.GONE);
		clearResultViews();
		this.resultTip.setVisibility(View.VISIBLE);
		String apkName = getDictApkName();
		String apkDownloadPath = DataManager.getFilePath(
				getApplicationContext(),
				apkName);
		if (apkDownloadPath != null) {
			this.resultTip.setText("词典(点击安装)");
			this.resultTip.state = 3;
			this.resultTip.downloadFilePath = apkDownloadPath;
		} else if (this.dictDownloader.isDownloading()) {
			this.resultTip.setText(new StringBuilder().append("词典(已下载：")
					.append(this.dictDownloader.getProgress()).append("%)")
					.toString());
			this.resultTip.state = 1;
			this.resultTip.downloadFilePath = null;
			registerDownloadReceiver();
		} else {
			this.resultTip.setText("词典");
			this.resultTip.state = 0;
			this.resultTip.downloadFilePath = null;
		}
		// Phase 1 sizes the panel for the toolbar and tip line alone; contentHeight is ignored in
		// that phase.
		positionSearchView(1, 0);
	}

	final void showDownloadView() {
		this.searchView.setVisibility(View.GONE);
		this.downloadView.setVisibility(View.VISIBLE);
		// The sheet starts bottomOffset pixels below its final place and slides up over 100 ms.
		TranslateAnimation slideUp = new TranslateAnimation(0.0F, 0.0F, this.bottomOffset, 0.0F);
		slideUp.setDuration(100L);
		this.downloadBottom.startAnimation(slideUp);
	}

	/**
	 * Replaces the wait view with results, sizes the panel to the measured content, then either
	 * shows the recommendation count or queues a lookup for it.
	 */
	private void showResult(com.allenia.dict.sdk.tool.SearchResult result) {
		this.requestWaitView.setVisibility(View.GONE);
		this.resultContainer.setVisibility(View.VISIBLE);
		this.resultTitle.setVisibility(View.VISIBLE);
		this.resultTip.setVisibility(View.GONE);
		clearResultViews();
		// A pending recommendation request from an earlier result is cancelled and its spinner
		// hidden, so a late reply cannot update this result's title.
		if (this.recommendTask != null) {
			this.recommendTask.cancelTask();
			this.recommendTask = null;
			hideLoading();
		}
		// With a null result, items stay null and isRecommendNet stays true, so the popup shows
		// the querying tip and queues handler message 0.
		List<SearchResult> resultItems = null;
		boolean isRecommendNet = true;
		int recommendNum = 0;
		if (result != null) {
			resultItems = result.getItems();
			isRecommendNet = result.isRecommendNet();
			recommendNum = result.getRecommendCount();
			String tipText = result.getMoreDictTip();
			this.resultTitleText.setText(tipText);
		}
		String searchKeyVal = this.searchKey;
		this.resultTitleKey.setText(searchKeyVal);
		this.resultTitleKey.setTextColor(Color.parseColor("#ddaa6b"));
		this.resultTitleKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		int contentHeight = 0;
		View contentView = createResultContent(resultItems);
		if (contentView != null) {
			int measuredHeight = measureHeight(contentView);
			contentHeight += measuredHeight;
			this.resultContainer.addView(contentView);
		} else if (isRecommendNet) {
			this.resultNotFoundTip.setText("正在查询推荐词典");
			this.resultNotFoundTip.setVisibility(View.VISIBLE);
			// With no items, emptyHeight is reserved for the one-line tip; showRecommend later
			// subtracts it again.
			contentHeight = this.emptyHeight;
		} else {
			this.resultNotFoundTip.setText("未找到");
			this.resultNotFoundTip.setVisibility(View.VISIBLE);
			contentHeight = this.emptyHeight;
		}
		positionSearchView(2, contentHeight);
		// Handler message 0 is posted after 200 ms with the count reset to 0; otherwise the count
		// from the result is shown when positive.
		if (isRecommendNet) {
			this.recommendCount = 0;
			this.uiHandler.sendEmptyMessageDelayed(0, 200L);
		} else if (recommendNum > 0) {
			this.recommendCount = recommendNum;
			this.resultTitleNum.setText(new StringBuilder("(")
					.append(recommendNum).append(")").toString());
			this.resultTitleNum.setVisibility(View.VISIBLE);
		} else {
			this.resultTitleNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one container of item rows separated by 1 px grey dividers; returns null when the
	 * list is empty, the layout is missing, or no row was built.
	 */
	private View createResultContent(List<SearchResult> items) {
		if (StringUtil.isEmpty(items)) {
			return null;
		}
		int layoutId = ResourceUtil.getResourceId(getApplication(),
				"layout", "allenia_sdkb_search_result_content");
		if (layoutId <= 0) {
			return null;
		}
		LinearLayout preheader = (LinearLayout) View.inflate(
				getApplicationContext(), layoutId, null);
		if (preheader == null) {
			return null;
		}
		int layoutId2 = ResourceUtil.getResourceId(getApplication(),
				"layout", "allenia_sdkb_search_result_content_item");
		View divider = null;
		for (int i = 0; i < items.size(); i++) {
			divider = null;
			View itemView = createResultItem(items.get(i), layoutId2);
			if (itemView != null) {
				preheader.addView(itemView);
				if (i < items.size() - 1) {
					preheader.addView(createDivider(-1, 1, "#999999"));
				}
			}
		}
		// A null return makes showResult fall back to the not-found or querying tip.
		int headerCount = preheader.getChildCount();
		return headerCount > 0 ? preheader : null;
	}

	/**
	 * Inflates one result row and shows each part only when its data is present; the item is
	 * attached to the row and its buttons for the click handler.
	 */
	private View createResultItem(SearchResult item, int layoutId) {
		if (item == null) {
			return null;
		}
		if (layoutId <= 0) {
			return null;
		}
		AlleniaRelativeLayout container = (AlleniaRelativeLayout) View
				.inflate(getApplicationContext(), layoutId, null);
		if (container == null) {
			return null;
		}
		String uwid = item.getUwid();
		String title = item.getKey();
		String soundCode = item.getSoundCode();
		String pronInfo = item.getPhonetic();
		String source = item.getSourceName();
		String packageName = item.getPackageName();
		List<String> deps = item.getDefinitions();
		TextView sourceTv = (TextView) container
				.findViewWithTag("allenia_sdkb_search_result_content_label");
		if (!StringUtil.isEmpty(source)) {
			String sourceText = source + " :";
			sourceTv.setText(sourceText);
			sourceTv.setVisibility(View.VISIBLE);
		} else {
			sourceTv.setVisibility(View.GONE);
		}
		TextView titleTv = (TextView) container
				.findViewWithTag("allenia_sdkb_search_result_content_key");
		// The headword is shown only when it differs from the searched key; for example, searching
		// "ran" and getting an item keyed "run" shows "run".
		if (title != null && !title.equals(this.searchKey)) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		} else {
			titleTv.setVisibility(View.GONE);
		}
		TextView detailTv = (TextView) container
				.findViewWithTag("allenia_sdkb_search_result_content_pron");
		if (!StringUtil.isEmpty(pronInfo)) {
			detailTv.setVisibility(View.VISIBLE);
			String detailText = new StringBuilder("[").append(pronInfo).append("]").toString();
			detailTv.setText(detailText);
			if (this.typeface != null) {
				detailTv.setTypeface(this.typeface);
			}
		} else {
			detailTv.setVisibility(View.GONE);
		}
		AlleniaLinearLayout pronLayout = (AlleniaLinearLayout) container
				.findViewWithTag("allenia_sdkb_search_result_content_sound");
		// The same four fields are required by playSound, so a visible sound button always has
		// what the request needs.
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(title) ||
				StringUtil.isEmpty(soundCode) || StringUtil.isEmpty(packageName)) {
			pronLayout.setVisibility(View.GONE);
		} else {
			pronLayout.setVisibility(View.VISIBLE);
			pronLayout.setOnClickListener(this.clickListener);
			pronLayout.searchItem = item;
		}
		AlleniaImageView bookmarkTv = (AlleniaImageView) container
				.findViewWithTag("allenia_sdkb_search_result_content_scb");
		// The add-word button is hidden for scbHidden items and for items with no uwid or package. An
		// item already added shows the added icon and cannot be clicked.
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(packageName) ||
				item.isScbHidden()) {
			bookmarkTv.setVisibility(View.GONE);
		} else {
			bookmarkTv.setVisibility(View.VISIBLE);
			bookmarkTv.searchItem = item;
			if (item.isScbAdded()) {
				bookmarkTv.setOnClickListener(null);
				if (this.alreadyAddRes > 0) {
					bookmarkTv.setImageResource(this.alreadyAddRes);
				}
			} else {
				if (this.notAddRes > 0) {
					bookmarkTv.setImageResource(this.notAddRes);
				}
				bookmarkTv.setOnClickListener(this.clickListener);
			}
		}
		View pronSeparator = container
				.findViewWithTag("allenia_sdkb_search_result_content_pronsound");
		// The phonetic/sound/bookmark row is hidden when all three parts are hidden.
		if (detailTv.getVisibility() != View.VISIBLE &&
				pronLayout.getVisibility() != View.VISIBLE &&
				bookmarkTv.getVisibility() != View.VISIBLE) {
			pronSeparator.setVisibility(View.GONE);
		} else {
			pronSeparator.setVisibility(View.VISIBLE);
			pronSeparator.setOnClickListener(this.clickListener);
		}
		AlleniaTextView recommendTv = (AlleniaTextView) container
				.findViewWithTag("allenia_sdkb_search_result_content_textDef");
		AlleniaImageView recommendImg = (AlleniaImageView) container
				.findViewWithTag("allenia_sdkb_search_result_content_imageDef");
		int extraPadding = 0;
		// Without that row, the definition gets 10 dp of top padding instead, and the image height
		// below includes the same padding.
		if (pronSeparator.getVisibility() != View.VISIBLE) {
			extraPadding = StringUtil.dpToPx(getApplicationContext(), 10.0F);
			recommendTv.setPadding(0, extraPadding, 0, 0);
			recommendImg.setPadding(0, extraPadding, 0, 0);
		}
		recommendTv.setVisibility(View.GONE);
		recommendImg.setVisibility(View.GONE);
		// Only one definition form is shown, in this order of precedence: the online-lookup link
		// for recommend items, text definitions, then a decoded image.
		if (item.isRecommend()) {
			SpannableString linkText = new SpannableString("联网查询");
			// Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE; the range 0 to 4 covers the whole
			// four-character link text.
			linkText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 4, 17);
			linkText.setSpan(new UnderlineSpan(), 0, 4, 17);
			recommendTv.setVisibility(View.VISIBLE);
			recommendTv.setText(linkText);
		} else if (!StringUtil.isEmpty(deps)) {
			StringBuffer depBuilder = new StringBuffer();
			for (int i = 0; i < deps.size(); i++) {
				// Definitions are joined with <br> and rendered by Html.fromHtml, so each
				// definition may contain HTML markup.
				depBuilder.append(deps.get(i));
				if (i < deps.size() - 1) {
					depBuilder.append("<br>");
				}
			}
			recommendTv.setText(Html.fromHtml(depBuilder.toString()));
			recommendTv.setVisibility(View.VISIBLE);
		} else if (!StringUtil.isEmpty(item.getDefineImage())) {
			Bitmap imgBitmap = BitmapDecoder.decodeBase64Bitmap(
					item.getDefineImage());
			// If decoding fails, both definition views stay hidden.
			if (imgBitmap != null) {
				LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) recommendImg
						.getLayoutParams();
				// Example at density 3 with the row visible: 0 plus a 120 px bitmap plus 18 px
				// gives 138 px.
				imgParams.height = extraPadding + imgBitmap.getHeight() +
						StringUtil.dpToPx(getApplicationContext(), 6.0F);
				recommendImg.setLayoutParams(imgParams);
				recommendImg.setVisibility(View.VISIBLE);
				recommendImg.setImageBitmap(imgBitmap);
			}
		}
		container.searchItem = item;
		container.setOnClickListener(this.clickListener);
		return container;
	}

	/**
	 * Removes the previous result and recommendation blocks by tag so a new result does not stack
	 * on the old ones; the inflated roots must carry these tags.
	 */
	private void clearResultViews() {
		if (this.resultContainer == null) {
			return;
		}
		View previousContent = this.resultContainer
				.findViewWithTag("allenia_sdkb_search_result_content");
		if (previousContent != null) {
			this.resultContainer.removeView(previousContent);
			previousContent = null;
		}
		View previousRecommend = this.resultContainer
				.findViewWithTag("allenia_sdkb_search_result_recommend");
		if (previousRecommend != null) {
			this.resultContainer.removeView(previousRecommend);
			previousRecommend = null;
		}
	}

	/**
	 * Appends the recommendation block under the results and grows the panel by its height; a
	 * result block above it decides both the top divider and the height adjustment.
	 */
	private void showRecommend(List<TextPair> entries) {
		if (this.resultContainer == null) {
			return;
		}
		boolean hasContent = false;
		View contentView = this.resultContainer
				.findViewWithTag("allenia_sdkb_search_result_content");
		if (contentView != null) {
			hasContent = true;
		}
		View recommendView = createRecommendView(entries, hasContent);
		if (recommendView == null) {
			return;
		}
		View existingRecommend = this.resultContainer
				.findViewWithTag("allenia_sdkb_search_result_recommend");
		if (existingRecommend != null) {
			this.resultContainer.removeView(existingRecommend);
			existingRecommend = null;
		}
		int recommendHeight = measureHeight(recommendView);
		// Without result content, emptyHeight is taken off because showResult reserved that much
		// for the not-found tip, which this view replaces. Example: a 260 px view with emptyHeight
		// 150 grows the panel by 110.
		int adjustedHeight = recommendHeight - (hasContent ? 0 : this.emptyHeight);
		this.resultContainer.addView(recommendView);
		positionSearchView(5, adjustedHeight);
	}

	/**
	 * Builds the recommendation rows with dividers between them, plus a leading divider when
	 * result content sits above; returns null when no row was built.
	 */
	private View createRecommendView(List<TextPair> entries, boolean hasContent) {
		int layoutId = ResourceUtil.getResourceId(getApplication(),
				"layout", "allenia_sdkb_search_result_recommend");
		if (layoutId <= 0) {
			return null;
		}
		LinearLayout recommendContainer = (LinearLayout) View.inflate(
				getApplicationContext(), layoutId, null);
		if (recommendContainer == null) {
			return null;
		}
		int itemLayoutId = ResourceUtil.getResourceId(getApplication(),
				"layout", "allenia_sdkb_search_result_recommend_item");
		View divider = null;
		for (int i = 0; i < entries.size(); i++) {
			divider = null;
			View entryView = createRecommendItem(entries.get(i), itemLayoutId);
			if (entryView != null) {
				recommendContainer.addView(entryView);
				if (i < entries.size() - 1) {
					recommendContainer.addView(createDivider(-1, 1, "#999999"));
				}
			}
		}
		int childCount = recommendContainer.getChildCount();
		if (childCount > 0) {
			if (hasContent) {
				recommendContainer.addView(createDivider(-1, 1, "#999999"), 0);
			}
		} else {
			recommendContainer = null;
		}
		return recommendContainer;
	}

	/**
	 * Each row shows the dictionary label after a fixed prefix and the definition after a fixed
	 * prefix, and the whole row is clickable.
	 */
	private View createRecommendItem(TextPair pair, int layoutId) {
		if (pair == null) {
			return null;
		}
		if (layoutId <= 0) {
			return null;
		}
		RelativeLayout itemRoot = (RelativeLayout) View.inflate(
				getApplicationContext(), layoutId, null);
		if (itemRoot == null) {
			return null;
		}
		TextView labelTv = (TextView) itemRoot
				.findViewWithTag("allenia_sdkb_search_result_recommend_label");
		String labelText = new StringBuilder("推荐词典：")
				.append(pair.getPrimary()).toString();
		labelTv.setText(labelText);
		TextView defineTv = (TextView) itemRoot
				.findViewWithTag("allenia_sdkb_search_result_recommend_define");
		String defineContent = new StringBuilder("释义： ")
				.append(pair.getSecondary()).toString();
		SpannableString coloredText = new SpannableString(defineContent);
		// The first three characters, the prefix and its colon, are grey; everything from index 3,
		// starting with the space, is white.
		coloredText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 3, 17);
		coloredText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 3, defineContent.length(), 17);
		defineTv.setText(coloredText);
		itemRoot.setOnClickListener(this.clickListener);
		return itemRoot;
	}

	/**
	 * Width -1 is MATCH_PARENT; callers pass 1 px height for a hairline.
	 */
	private View createDivider(int width, int height, String color) {
		LinearLayout divider = new LinearLayout(this);
		ViewGroup.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				width, height);
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(Color.parseColor(color));
		return divider;
	}

	// Sizes and places the popup above, below or centered around the touched text;
	// phase: 1 tip only, 2 result, 3 waiting, 4 dictionary init, 5 recommendation added.
	private void positionSearchView(int phase, int contentHeight) {
		if (phase == 1) {
			// Phase 1 height is the toolbar plus 20 dp plus 20 dp.
			int baseHeight = this.toolBarHeight + this.paddingTiny
					+ this.paddingSmall;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.searchView
					.getLayoutParams();
			params.height = baseHeight;
			int topMargin = 0;
			int leftMargin = 0;
			int availableHeight = this.usableHeight;
			boolean placedBelow = false;
			boolean placedAbove = false;
			int animPivotX = 0;
			float animPivotY = 0.0F;
			int spaceBelow = availableHeight - this.clickDownY
					- this.edgeMargin;
			int spaceAbove = this.clickUpY - this.edgeMargin;
			// Tried in order: below at full height, above at full height, below shrunk to the
			// space left, above shrunk, else centered with no animation. Example: usableHeight
			// 1920, clickDownY 1700, clickUpY 1650, edgeMargin 30, height 200 gives spaceBelow
			// 190, so the panel goes above with top margin 1450.
			if (spaceBelow >= baseHeight) {
				topMargin = this.clickDownY;
				placedBelow = true;
			} else if (spaceAbove >= baseHeight) {
				topMargin = this.clickUpY - baseHeight;
				placedAbove = true;
			} else if (spaceBelow >= this.minPanelHeight) {
				topMargin = this.clickDownY;
				baseHeight = spaceBelow;
				placedBelow = true;
			} else if (spaceAbove >= this.minPanelHeight) {
				topMargin = this.edgeMargin;
				baseHeight = spaceAbove;
				placedAbove = true;
			} else {
				topMargin = (availableHeight - baseHeight) / 2;
			}
			params.topMargin = topMargin;
			params.height = baseHeight;
			// In landscape, the pivot is the point inside the panel under clickX, and leftMargin =
			// clickX - pivot. Example: screen 1920, clickX 1800, width 1012, edge 30: right space
			// 90 fails, left space 1770 fits, pivot = 1012 - 90 = 922, left margin 878, so the
			// right edge lands at 1890.
			if (this.screenMode == 2) {
				int availableLeft = this.clickX - this.edgeMargin;
				int availableRight = this.screenWidth - this.clickX -
						this.edgeMargin;
				if (availableRight >= params.width) {
					if (availableLeft >= params.width / 2) {
						animPivotX = params.width / 2;
					} else {
						animPivotX = availableLeft;
					}
				} else if (availableLeft >= params.width) {
					if (availableRight >= params.width) {
						animPivotX = params.width / 2;
					} else {
						animPivotX = params.width - availableRight;
					}
				} else {
					animPivotX = params.width / 2;
				}
				leftMargin = this.clickX - animPivotX;
			} else {
				animPivotX = this.clickX -
						(this.screenWidth - params.width) / 2;
			}
			params.leftMargin = leftMargin;
			// The scale animation grows from the bottom edge when the panel is above the touch and
			// from the top edge when it is below; a centered panel is not animated.
			if (placedAbove) {
				animPivotY = params.height;
				playScaleAnimation(animPivotX, animPivotY);
			} else if (placedBelow) {
				animPivotY = 0.0F;
				playScaleAnimation(animPivotX, animPivotY);
			}
		} else if (phase == 2) {
			// Phase 2 height is content plus toolbar plus 20 dp plus 30 dp, capped at
			// maxPanelHeight.
			int baseHeight = contentHeight + this.toolBarHeight +
					this.paddingTiny + this.paddingMedium;
			if (baseHeight > this.maxPanelHeight) {
				baseHeight = this.maxPanelHeight;
			}
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) this.searchView
					.getLayoutParams();
			// A zero top margin means the panel has not been placed yet, as on the cached-result
			// path, so a full placement runs and layoutMode is recorded.
			if (params2.topMargin == 0) {
				int topMargin = 0;
				int leftMargin = 0;
				boolean posAbove = false;
				boolean posBelow = false;
				float animY = 0.0F;
				int spaceBelow = this.usableHeight - this.clickDownY - this.edgeMargin;
				int spaceAbove = this.clickUpY - this.edgeMargin;
				if (spaceBelow >= baseHeight) {
					topMargin = this.clickDownY;
					posBelow = true;
					this.layoutMode = 2;
				} else if (spaceAbove >= baseHeight) {
					topMargin = this.clickUpY - baseHeight;
					posAbove = true;
					this.layoutMode = 1;
				} else if (spaceBelow >= this.minPanelHeight) {
					topMargin = this.clickDownY;
					baseHeight = spaceBelow;
					posBelow = true;
					this.layoutMode = 2;
				} else if (spaceAbove >= this.minPanelHeight) {
					topMargin = this.edgeMargin;
					baseHeight = spaceAbove;
					posAbove = true;
					this.layoutMode = 1;
				} else {
					topMargin = (this.usableHeight - baseHeight) / 2;
					this.layoutMode = 3;
				}
				params2.topMargin = topMargin;
				params2.height = baseHeight;
				int pivot;
				if (this.screenMode == 2) {
					int spaceLeft = this.clickX - this.edgeMargin;
					int spaceRight = this.screenWidth - this.clickX - this.edgeMargin;
					if (spaceRight >= params2.width) {
						if (spaceLeft >= params2.width / 2) {
							pivot = params2.width / 2;
						} else {
							pivot = spaceLeft;
						}
					} else if (spaceLeft >= params2.width) {
						if (spaceRight >= params2.width) {
							pivot = params2.width / 2;
						} else {
							pivot = params2.width - spaceRight;
						}
					} else {
						pivot = params2.width / 2;
					}
					leftMargin = this.clickX - pivot;
				} else {
					pivot = this.clickX - (this.screenWidth - params2.width) / 2;
				}
				params2.leftMargin = leftMargin;
				if (posAbove) {
					animY = params2.height;
					playScaleAnimation(pivot, animY);
				} else if (posBelow) {
					animY = 0.0F;
					playScaleAnimation(pivot, animY);
				}
			} else {
				// Otherwise the side chosen earlier is kept: below keeps its top at clickDownY and
				// shrinks to fit, above keeps its bottom at clickUpY, centered re-centers on the
				// new height.
				int availableBelow = this.usableHeight -
						this.clickDownY - this.edgeMargin;
				int availableAbove = this.clickUpY - this.edgeMargin;
				if (this.layoutMode == 2) {
					if (availableBelow < baseHeight) {
						baseHeight = availableBelow;
					}
				} else if (this.layoutMode == 1) {
					if (availableAbove >= baseHeight) {
						params2.topMargin = this.clickUpY -
								baseHeight;
					} else {
						baseHeight = availableAbove;
						params2.topMargin = this.clickUpY -
								baseHeight;
					}
				} else if (this.layoutMode == 3) {
					params2.topMargin = (this.usableHeight - baseHeight) / 2;
				}
				params2.height = baseHeight;
			}
		} else if (phase == 3) {
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) this.searchView
					.getLayoutParams();
			// Phase 3 takes the whole wait-panel height from the caller.
			params3.height = contentHeight;
			if (params3.topMargin == 0) {
				int topMargin = 0;
				int leftMargin = 0;
				boolean posBelow = false;
				boolean posAbove = false;
				int pivot = 0;
				float animY = 0.0F;
				int spaceBelow = this.usableHeight - this.clickDownY - this.edgeMargin;
				int spaceAbove = this.clickUpY - this.edgeMargin;
				// The side is picked using at least minPanelHeight, so the chosen side has room
				// for the result panel that later grows there; the wait panel itself stays at
				// contentHeight.
				int minPlacement = contentHeight >= this.minPanelHeight ? contentHeight : this.minPanelHeight;
				if (spaceBelow >= minPlacement) {
					topMargin = this.clickDownY;
					posBelow = true;
					this.layoutMode = 2;
				} else if (spaceAbove >= minPlacement) {
					topMargin = this.clickUpY - contentHeight;
					posAbove = true;
					this.layoutMode = 1;
				} else {
					topMargin = (this.usableHeight - contentHeight) / 2;
					this.layoutMode = 3;
				}
				params3.topMargin = topMargin;
				params3.height = contentHeight;
				if (this.screenMode == 2) {
					int spaceLeft = this.clickX - this.edgeMargin;
					int spaceRight = this.screenWidth - this.clickX - this.edgeMargin;
					if (spaceRight >= params3.width) {
						if (spaceLeft >= params3.width / 2) {
							pivot = params3.width / 2;
						} else {
							pivot = spaceLeft;
						}
					} else if (spaceLeft >= params3.width) {
						if (spaceRight >= params3.width) {
							pivot = params3.width / 2;
						} else {
							pivot = params3.width - spaceRight;
						}
					} else {
						pivot = params3.width / 2;
					}
					leftMargin = this.clickX - pivot;
				} else {
					pivot = this.clickX - (this.screenWidth - params3.width) / 2;
				}
				params3.leftMargin = leftMargin;
				if (posAbove) {
					animY = params3.height;
					playScaleAnimation(pivot, animY);
				} else if (posBelow) {
					animY = 0.0F;
					playScaleAnimation(pivot, animY);
				}
			} else if (this.layoutMode == 2) {
			} else if (this.layoutMode == 1) {
				params3.topMargin = this.clickUpY - contentHeight;
			} else if (this.layoutMode == 3) {
				params3.topMargin = (this.usableHeight - contentHeight) / 2;
			}
		} else if (phase == 4) {
			// Phase 4 only resizes for the long init wait view and keeps the side already recorded
			// in layoutMode.
			int baseHeight = this.toolBarHeight + this.paddingTiny +
					this.requestWaitHeightLong;
			LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) this.searchView
					.getLayoutParams();
			params4.height = baseHeight;
			if (this.layoutMode == 2) {
			} else if (this.layoutMode == 1) {
				params4.topMargin = this.clickUpY - baseHeight;
			} else if (this.layoutMode == 3) {
				params4.topMargin = (this.usableHeight - baseHeight) / 2;
			}
		} else if (phase == 5) {
			LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) this.searchView
					.getLayoutParams();
			// contentHeight is added to the current height and may be negative; example: height
			// 400 plus 110 from showRecommend gives 510, then clipped to the space on the recorded
			// side.
			int newHeight = contentHeight + params5.height;
			int spaceBelow = this.usableHeight - this.clickDownY - this.edgeMargin;
			int spaceAbove = this.clickUpY - this.edgeMargin;
			if (this.layoutMode == 2) {
				if (spaceBelow < newHeight) {
					newHeight = spaceBelow;
				}
			} else if (this.layoutMode == 1) {
				if (spaceAbove >= newHeight) {
					params5.topMargin = this.clickUpY - newHeight;
				} else {
					newHeight = spaceAbove;
					params5.topMargin = this.clickUpY - newHeight;
				}
			} else if (this.layoutMode == 3) {
				params5.topMargin = (this.usableHeight - newHeight) / 2;
			}
			params5.height = newHeight;
		}
	}

	private void playScaleAnimation(int pivotX, float pivotY) {
		// Scales from zero to full size in both axes about the pivot, given in the view's own
		// coordinates.
		ScaleAnimation scaleAnim = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, pivotX, pivotY);
		scaleAnim.setDuration(100L);
		this.searchView.startAnimation(scaleAnim);
	}

	/**
	 * Shows the wait view, places the panel for phase 3, and replaces any running search with a
	 * new one for searchKey.
	 */
	void startSearch(String key) {
		LogUtil.info(TAG, new StringBuilder("开始查词cur_search_key：")
				.append(this.searchKey).toString());
		int baseHeight = this.toolBarHeight + this.paddingTiny;
		this.requestWaitView.setVisibility(View.VISIBLE);
		this.resultContainer.setVisibility(View.GONE);
		// Right after a successful init, the long wait view with the first-use tip is shown
		// instead of the short one.
		if (this.initializing) {
			this.requestWaitTip.setText("首次使用\n正在初始化词典，请稍候...");
			this.requestWaitTip.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams waitParams = (FrameLayout.LayoutParams) this.requestWaitView
					.getLayoutParams();
			waitParams.height = this.requestWaitHeightLong;
			baseHeight += this.requestWaitHeightLong;
		} else {
			this.requestWaitTip.setVisibility(View.GONE);
			FrameLayout.LayoutParams waitParams = (FrameLayout.LayoutParams) this.requestWaitView
					.getLayoutParams();
			waitParams.height = this.requestWaitHeightShort;
			baseHeight += this.requestWaitHeightShort;
		}
		positionSearchView(3, baseHeight);
		// Arguments are passed positionally: context, four credentials, the key, then the four
		// static text-layout values.
		Object[] args = new Object[] { getApplicationContext(), this.sdkId, this.secret,
				this.subId, this.deviceId, this.searchKey, textWidth,
				fontSize, iconMargin, textColor };
		if (this.searchTask != null) {
			this.searchTask.cancelTask();
			this.searchTask = null;
		}
		this.searchTask = new ApiTask(ApiTask.TYPE_SEARCH_WORD, args, this);
		this.searchTask.execute(new String[] { "" });
	}

	/**
	 * Shows the long wait view with the init tip and starts the init task; until onSuccess clears
	 * initTask, back and outside touches do not close the popup.
	 */
	final void startDictInit() {
		LogUtil.info(TAG, "开始初始化墨典词典");
		this.requestWaitView.setVisibility(View.VISIBLE);
		this.resultContainer.setVisibility(View.GONE);
		this.requestWaitTip.setText("首次使用\n正在初始化词典，请稍候...");
		this.requestWaitTip.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams waitParams = (FrameLayout.LayoutParams) this.requestWaitView
				.getLayoutParams();
		waitParams.height = this.requestWaitHeightLong;
		positionSearchView(4, 0);
		Object[] args = new Object[] { getApplicationContext(), this.sdkId, this.secret,
				this.subId, this.deviceId, this.searchKey };
		if (this.initTask != null) {
			this.initTask.cancelTask();
			this.initTask = null;
		}
		this.initTask = new ApiTask(ApiTask.TYPE_INIT_APP, args, this);
		this.initTask.execute(new String[] { "" });
	}

	/**
	 * Swaps the item's sound icon for a progress view and starts a sound request; only one request
	 * is active, since the previous one is reset and cancelled first.
	 */
	void playSound(AlleniaLinearLayout targetLayout) {
		if (targetLayout == null) {
			return;
		}
		SearchResult searchResult = targetLayout.searchItem;
		if (searchResult == null) {
			return;
		}
		String uwid = searchResult.getUwid();
		String key = searchResult.getKey();
		String soundCode = searchResult.getSoundCode();
		int state = searchResult.getSoundCodeFlag();
		String packageName = searchResult.getPackageName();
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(key) ||
				StringUtil.isEmpty(soundCode) || StringUtil.isEmpty(packageName)) {
			return;
		}
		View soundIcon = targetLayout
				.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
		if (soundIcon != null) {
			soundIcon.setVisibility(View.GONE);
		}
		View soundProgress = targetLayout
				.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
		if (soundProgress != null) {
			soundProgress.setVisibility(View.VISIBLE);
		}
		resetSoundTask(this.soundTask, true);
		// Eleven entries: resetSoundTask reads the layout at index 10 and onSuccess reads the
		// package name at index 9.
		Object[] soundArgs = new Object[] { getApplicationContext(), this.sdkId, this.secret,
				this.subId, this.deviceId, uwid, key, soundCode, state,
				packageName, targetLayout };
		this.soundTask = new ApiTask(ApiTask.TYPE_PLAY_SOUND, soundArgs, this);
		this.soundTask.execute(new String[] { "" });
	}

	/**
	 * Starts a PlaySoundThread with the file path and package name; empty inputs are ignored.
	 */
	void startDownloadThread(String filePath, String packageName) {
		if (StringUtil.isEmpty(filePath) || StringUtil.isEmpty(packageName)) {
			return;
		}
		PlaySoundThread playSoundThread = new PlaySoundThread(this, filePath, packageName);
		playSoundThread.start();
	}

	/**
	 * An 11-entry argument array is the sound-task layout, so its layout at index 10 gets its icon
	 * back; callers clear the soundTask field themselves.
	 */
	private void resetSoundTask(ApiTask task, boolean cancel) {
		if (task == null) {
			return;
		}
		Object[] taskArgs = task.getArgs();
		if (taskArgs != null && taskArgs.length == 11) {
			resetSoundView((AlleniaLinearLayout) taskArgs[10]);
		}
		if (cancel) {
			task.cancelTask();
			task = null;
		}
	}

	private void resetSoundView(AlleniaLinearLayout layout) {
		if (layout == null) {
			return;
		}
		View imageView = layout
				.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
		if (imageView != null) {
			imageView.setVisibility(View.VISIBLE);
		}
		View progressView = layout
				.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only while the result title is showing and a key exists; it hides the count, starts the
	 * spinner and replaces any running recommendation request.
	 */
	final void queryRecommendCount() {
		if (this.resultTitle.getVisibility() != View.VISIBLE) {
			return;
		}
		if (StringUtil.isEmpty(this.searchKey)) {
			return;
		}
		this.resultTitleNum.setVisibility(View.GONE);
		showLoading();
		if (this.recommendTask != null) {
			this.recommendTask.cancelTask();
			this.recommendTask = null;
		}
		LogUtil.info(TAG, "开始查询推荐词典的个数");
		Object[] recoArgs = new Object[] { getApplicationContext(), this.sdkId, this.secret,
				this.subId, this.deviceId, this.searchKey };
		this.recommendTask = new ApiTask(ApiTask.TYPE_OPEN_MORE_DICTIONARY, recoArgs, this);
		this.recommendTask.execute(new String[] { "" });
	}

	/**
	 * Adds the item's word through a content provider insert; the outcome is encoded in the last
	 * segment of the returned URI path.
	 */
	void addWord(AlleniaImageView imageView) {
		if (imageView == null) {
			return;
		}
		SearchResult searchResult = imageView.searchItem;
		if (searchResult == null) {
			return;
		}
		String uwid = searchResult.getUwid();
		String packageName = searchResult.getPackageName();
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(packageName)) {
			return;
		}
		try {
			ContentValues values = SearchRequestBuilder.buildRequestValues(
					this.sdkId, this.secret, this.deviceId, this.subId);
			if (values == null) {
				return;
			}
			values.put("search_uwid", uwid);
			values.put("search_packagename", packageName);
			ContentResolver cr = getApplicationContext()
					.getContentResolver();
			Uri bookmarkUri = Uri
					.parse("content://cn.dict.android.pro.contentprovider_searchword/add_scb");
			Uri insertedUri = cr.insert(bookmarkUri, values);
			if (insertedUri == null) {
				LogUtil.warn(TAG, "添加单词失败");
				return;
			}
			String uriStr = insertedUri.toString();
			LogUtil.info(TAG, uriStr);
			// Example: a path of "/add_scb/1" gives slashPos 8 and result code "1"; any other
			// code, a path without a second slash, a null URI or an exception ends in a warning
			// log.
			int slashPos = insertedUri.getPath().indexOf("/", 1);
			if (slashPos > 0) {
				String resultCode = insertedUri.getPath().substring(
						slashPos + 1);
				if ("1".equals(resultCode)) {
					LogUtil.warn(TAG, "添加成功");
					// The scbAdded flag is what createResultItem reads to show the
					// already-added icon with no click handler.
					imageView.searchItem.setScbAdded(true);
					Drawable addedIcon = ResourceUtil.getDrawable(
							getApplicationContext(), "drawable",
							"allenia_pop_already_add");
					if (addedIcon != null) {
						imageView.setImageDrawable(addedIcon);
					}
					return;
				}
				if ("0".equals(resultCode)) {
					LogUtil.warn(TAG, "该词典未激活,不能添加到生词本");
					Toast.makeText(getApplicationContext(),
							"该词典未激活,不能添加到生词本", Toast.LENGTH_LONG).show();
					return;
				}
			}
		} catch (Exception ex) {
			LogUtil.logException(TAG, ex);
		}
		LogUtil.warn(TAG, "添加单词失败，返回数据错误或发生异常");
	}

	void openResultDetail(SearchResult item) {
		LookDetailThread lookDetailThread = new LookDetailThread(this, item);
		lookDetailThread.start();
	}

	final void openMoreDictionary() {
		MoreDictionaryThread moreDictThread = new MoreDictionaryThread(this);
		moreDictThread.start();
	}

	/**
	 * Handles each task type: search shows results, sound forwards the file to the handler,
	 * recommendation updates the count and block, init schedules the search.
	 */
	@Override
	public void onSuccess(int taskType, TaskResult result) {
		if (taskType == ApiTask.TYPE_SEARCH_WORD) {
			// Search completion clears initializing, so later wait views use the short height.
			this.initializing = false;
			this.searchTask = null;
			// A handled result skips rendering and posts handler message 1 after 100 ms.
			if (result.handled) {
				this.uiHandler.sendEmptyMessageDelayed(1, 100L);
				return;
			}
			com.allenia.dict.sdk.tool.SearchResult searchResponse = (com.allenia.dict.sdk.tool.SearchResult) result.data;
			showResult(searchResponse);
		} else if (taskType == ApiTask.TYPE_PLAY_SOUND) {
			// The icon is restored without cancelling, since the task has already finished.
			resetSoundTask(this.soundTask, false);
			this.soundTask = null;
			if (!"ok".equals(result.message)) {
				Toast.makeText(getApplicationContext(), "获取单词发音失败", Toast.LENGTH_LONG)
						.show();
				return;
			}
			String filePath = (String) result.data;
			// A data value of "0" means the daily pronunciation limit applies; any other value is
			// a file path sent as message 2 with the package name from args[9].
			if ("0".equals(filePath)) {
				Toast.makeText(getApplicationContext(), "该词典未激活,每天只能发音一次", Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("filePath", filePath);
				bundle.putString("packageName", (String) result.args[9]);
				message.setData(bundle);
				message.what = 2;
				this.uiHandler.sendMessageDelayed(message, 100L);
			}
		} else if (taskType == ApiTask.TYPE_OPEN_MORE_DICTIONARY) {
			LogUtil.info(TAG, "得到查询推荐词典的返回结果");
			this.recommendTask = null;
			hideLoading();
			if ("ok".equals(result.message)) {
				JSONObject jsonInfo = JsonParserUtil
						.parseJsonObject((String) result.data);
				int count = JsonParserUtil.optInt(jsonInfo, "count");
				// A negative count from the response is clamped to 0.
				if (count < 0) {
					count = 0;
				}
				LogUtil.info(TAG, new StringBuilder("推荐词典个数：")
						.append(count).toString());
				this.recommendCount = count;
				this.resultTitleNum.setText(new StringBuilder("(")
						.append(count).append(")").toString());
				this.resultTitleNum.setVisibility(View.VISIBLE);
				String label = JsonParserUtil.optString(jsonInfo, "label");
				String define = JsonParserUtil.optString(jsonInfo, "define");
				// Only when both label and definition are present is a single recommendation block
				// shown; otherwise the tip text changes and its visibility is left as it was.
				if (!StringUtil.isEmpty(label) &&
						!StringUtil.isEmpty(define)) {
					this.resultNotFoundTip.setVisibility(View.GONE);
					TextPair pair = new TextPair();
					pair.setPrimary(label);
					pair.setSecondary(define);
					List<TextPair> pairs = new ArrayList<TextPair>();
					pairs.add(pair);
					showRecommend(pairs);
				} else {
					this.resultNotFoundTip.setText("未找到");
				}
			} else {
				LogUtil.info(TAG, "没有查到推荐词典");
				this.resultNotFoundTip.setText("未找到");
			}
		} else if (taskType == ApiTask.TYPE_INIT_APP) {
			this.initTask = null;
			if ("ok".equals(result.message)) {
				LogUtil.info(TAG, "初始化墨典词典成功");
				// With a key, initializing is set and message 3 is posted after 100 ms; without
				// one, the wait view is simply hidden.
				if (!StringUtil.isEmpty(this.searchKey)) {
					this.initializing = true;
					this.uiHandler.sendEmptyMessageDelayed(3, 100L);
				} else {
					this.requestWaitView.setVisibility(View.GONE);
				}
			} else {
				LogUtil.info(TAG, "初始化墨典词典失败");
				Toast.makeText(getApplicationContext(), "初始化墨典词典失败", Toast.LENGTH_LONG).show();
				this.requestWaitView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onFailure(int taskType, TaskResult result) {
	}

	/**
	 * Shows the spinner in the title; the drawable is reloaded each time, and a failed load or
	 * cast leaves the view visible with its existing background.
	 */
	public void showLoading() {
		this.resultTitleReq.setVisibility(View.VISIBLE);
		try {
			this.loadingAnimation = ((AnimationDrawable) getApplicationContext()
					.getResources().getDrawable(this.loadingAnimRes));
		} catch (Exception ex) {
			this.loadingAnimation = null;
		}
		if (this.loadingAnimation != null) {
			this.resultTitleReq.setBackgroundDrawable(this.loadingAnimation);
			this.loadingAnimation.start();
		}
	}

	/**
	 * Puts back the static background before stopping and dropping the animation.
	 */
	public void hideLoading() {
		this.resultTitleReq.setVisibility(View.GONE);
		if (this.loadingBgRes > 0) {
			this.resultTitleReq.setBackgroundResource(this.loadingBgRes);
		}
		if (this.loadingAnimation != null) {
			this.loadingAnimation.stop();
			this.loadingAnimation = null;
		}
	}

	/**
	 * Stops quietly when there is no data directory or download URL, and with a toast when no
	 * network is connected.
	 */
	final void startBackgroundDownload() {
		String dataDir = DataManager.getDefaultDataDir(getApplicationContext());
		if (StringUtil.isEmpty(dataDir)) {
			return;
		}
		if (!NetworkUtil.isAnyNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接", Toast.LENGTH_LONG)
					.show();
			return;
		}
		String downloadUrl = UrlBuilder.buildDownloadUrl(
				getApplicationContext(), this.sdkId, this.secret, this.deviceId, this.subId);
		if (StringUtil.isEmpty(downloadUrl)) {
			return;
		}
		// The same derived apk name is used here and in loadContent and showNoDictState, so all
		// three refer to one file.
		String apkName = getDictApkName();
		this.dictDownloader.startDownload(downloadUrl, dataDir, apkName,
				getPackageName(), false);
		Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知", Toast.LENGTH_LONG).show();
	}

	final void dismiss() {
		cancelTasks();
		unregisterDownloadReceiver();
		finish();
		// Passing zeros after finish turns off the exit transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Each field is set to null after cancelling, so repeated calls from dismiss and onDestroy are
	 * harmless.
	 */
	private void cancelTasks() {
		if (this.searchTask != null) {
			this.searchTask.cancelTask();
			this.searchTask = null;
		}
		if (this.soundTask != null) {
			this.soundTask.cancelTask();
			this.soundTask = null;
		}
		if (this.recommendTask != null) {
			this.recommendTask.cancelTask();
			this.recommendTask = null;
		}
		if (this.initTask != null) {
			this.initTask.cancelTask();
			this.initTask = null;
		}
	}

	/**
	 * Listens for the download broadcast action; only showNoDictState calls this, when a download
	 * is already running.
	 */
	private void registerDownloadReceiver() {
		this.downloadReceiver = new DownloadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.dict.android.pro.sdk.download_apk");
		registerReceiver(this.downloadReceiver, filter);
	}

	/**
	 * The null check skips unregistering when nothing was registered.
	 */
	private void unregisterDownloadReceiver() {
		if (this.downloadReceiver != null) {
			unregisterReceiver(this.downloadReceiver);
		}
		this.downloadReceiver = null;
	}

	private String getDictApkName() {
		// The name depends on sdkId, secret and the required version. Concatenation writes "null"
		// for a null sdkId.
		String keyStr = this.sdkId + this.secret + "5.3.0";
		// The same inputs always give the same name, so the file written by the downloader is
		// found again by the lookups.
		String keyHash = Md5Util.md5(keyStr);
		return keyHash + ".apk";
	}

	/**
	 * Measures a view before it is laid out so the panel can be grown by its height; a null view
	 * counts as 0.
	 */
	private int measureHeight(View target) {
		if (target == null) {
			return 0;
		}
		// AT_MOST caps the measured height at maxPanelHeight and the width at contentWidth.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(this.contentWidth, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(this.maxPanelHeight, View.MeasureSpec.AT_MOST);
		target.measure(widthSpec, heightSpec);
		return target.getMeasuredHeight();
	}
}
