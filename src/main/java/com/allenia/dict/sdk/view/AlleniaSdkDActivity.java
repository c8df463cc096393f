/*
 * Shows a word-lookup popup placed beside a tapped point and drives everything behind it. onCreate
 * reads the caller's intent extras and sizes the popup from the screen in initParams. It then
 * binds views by tag, and checkDictAndSearch chooses one of four paths: the local word store when
 * the app named by PACKAGE_NAME is missing or older than MIN_VERSION, a cached result, a server
 * search, or a tip and download prompt when no local data exists. Word lookups, sound fetches,
 * recommend counts, app initialisation and store installs run as ApiTask instances reporting to
 * onSuccess, which rebuilds views and calls adjustLayout to keep the popup on screen above, below
 * or centred on the word. The task fields, initializing and layoutGravityMode are shared state;
 * while an init or install task exists or initializing is set, the back key and outside taps do
 * not close the activity.
 */
package com.allenia.dict.sdk.view;

import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableString;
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
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenia.dict.sdk.tool.ApiTask;
import com.allenia.dict.sdk.tool.AudioPlayer;
import com.allenia.dict.sdk.tool.BitmapDecoder;
import com.allenia.dict.sdk.tool.DataManager;
import com.allenia.dict.sdk.tool.Downloader;
import com.allenia.dict.sdk.tool.DictResponseParser;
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
 * Receives ApiTask results through TaskCallback and sound playback events through PlayerCallback.
 * Clicks go to a SdkDClickListener and delayed messages to a SdkDHandler, and each of the two is
 * built with this activity.
 */
public class AlleniaSdkDActivity extends Activity implements TaskCallback,PlayerCallback{
	
	private static final String TAG ="AlleniaSdkDActivity";
	
	private View searchView;// 搜索结果弹框
	private View searchToolView;
	private TextView correctBtn; // 纠错
	private TextView copyBtn; // 复制
	private TextView highlightBtn; // 高亮
	private TextView noteBtn; // 笔记
	private TextView shareBtn; // 分享
	private LinearLayout resultContainer; // 搜索结果容器
	
	/**
	 * Package-private; showTipState sets its public state, downloadFilePath and isCiku fields so a
	 * click on it carries the download situation shown.
	 */
	AlleniaTextView resultTipView; // 本地词典未下载提示
	private View resultTitleView; // 结果标题,包括单词和推荐词典个数
	private TextView resultTitleKeyView; // 标题查询单词
	private ImageView resultTitleIconView; // 更多词典
	private TextView resultTitleTextView; // 更多词典
	private TextView resultTitleNumView; // 推荐词典个数
	private ImageView resultTitleReqView; // 请求加载动画状态
	private TextView notFoundTipView; // 提示是否查到或正在查询
	
	/**
	 * Visible while a lookup, initialisation or install is pending; onKeyDown treats its
	 * visibility as the sign that a sound request may still be running.
	 */
	View requestWaitView; // 请求等待提示视图	
	private TextView requestWaitTipView; // 请求等待提示文字
	
	// 词库下载及安装相关视图
	private View downloadView; 
	private View downloadBottomView; // 底部下载弹窗视图
	private TextView downloadTipView; // 下载提示
	private TextView downloadTextView; // 下载说明
	private TextView downloadCancelBtn; // 取消按钮
	/**
	 * showDownloadBar stores on this button whether the offer is the word store (isCiku) and the
	 * path of an already downloaded package, null meaning it still has to be downloaded.
	 */
	AlleniaTextView downloadOkBtn; // 下载或安装按钮
	

	
	final static String PACKAGE_NAME = "cn.dict.android.pro";  // 海词包名
	/**
	 * Besides gating every use of the external app, this value is hashed into getApkFileName, so
	 * raising it changes the package file name that is looked for and deleted.
	 */
	final static String MIN_VERSION = "5.3.0"; // 要求的最低版本
	
	String sdkSecret =null;
	String sdkId = null;
	String sdkSubId =null;
	String deviceId =null;
	/**
	 * The single word of this activity: it is the cache key, the title text, and the word sent by
	 * every search, init and recommend request.
	 */
	String searchKey = null;   //当前查询单词
	
	private String relatedKeys = null;	
	/**
	 * Reset to 0 when a recommend request is about to be sent; later holds the count from the
	 * search result or from the recommend response.
	 */
	int recommendCount ;  //推荐词典个数
	
	/**
	 * Tap coordinates from the caller, in content-area pixels: a popup placed above ends at
	 * clickUpY, and a popup placed below starts at clickDownY.
	 */
	private int clickX = 0;  // 触摸点(点击点)X坐标   
	private int clickUpY = 0;// 点击了输入框上方的Y坐标
	private int clickDownY = 0;//点击了输入框下方的Y坐标
	
	/**
	 * When true the window is made fullscreen and statusBarHeight stays 0, so no status bar offset
	 * is applied anywhere.
	 */
	private boolean fullscreen = true;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int statusBarHeight = 0;
	private int contentHeight = 0;
	private int contentWidth = 0;
	private int minHeight = 0;
	private int maxHeight = 0;
	private int titleHeight = 0;
	private int requestWaitHeight = 0;
	private int requestWaitHeightLarge = 0;
	private int smallPadding = 0;
	private int mediumPadding = 0;
	private int resultMinHeight = 0;
	private int topPadding =0;
	private int translateDistance = 0;
	private int margin = 0;
	/**
	 * Placement chosen on the first layout pass: 1 above the word, 2 below it, 3 centred. Later
	 * growth in adjustLayout uses it to keep the same edge anchored.
	 */
	private int layoutGravityMode =1;
	
	/**
	 * These four are static, so they are shared by all instances; maxTextWidth is overwritten in
	 * each initParams and all four travel with every server search.
	 */
	private static int maxTextWidth = 0; // 服务端查词参数:文本最大宽度
	private static int textSize =14; // 服务端查词参数:字体大小
	private static int textPadding = 6; // 服务端查词参数:文本边距
	private static String textColor ="#ffffff"; // 服务端查词参数:文本颜色
	
	private AnimationDrawable loadingAnim = null; // 加载动画状态
	
	private int loadingAnimRes = 0;  // 加载动画资源ID	
	private int loadingBgRes = 0; // 加载动画背景资源ID
	private int addedIconRes = 0;  // 已加入生词本图标资源ID
	private int notAddedIconRes = 0; // 未加入生词本图标资源ID

	
	private ApiTask dictTask =null; // 查词任务
	private ApiTask recommendTask = null; // 查询推荐词典个数
	private ApiTask initTask = null; // 初始化海词词典
	private ApiTask soundTask = null; // 获取词典单词发音
	private ApiTask installTask = null; // 安装词库任务
	
	private Downloader downloadManager =null;
	private SdkDDownloadReceiver downloadReceiver =null; 
	
	private Typeface typeface =null; // 音标字体
	
	/**
	 * Set after a successful init or install while the follow-up search runs, and cleared when a
	 * search result arrives; while true, back and outside taps are ignored.
	 */
	private boolean initializing = false; // 是否正在初始化海词词典
	
	/**
	 * Set in initParams from the display width and height, not from the Configuration object.
	 */
	private int orientation =Configuration.ORIENTATION_PORTRAIT; //1:PORTRAIT, 2:Landscape

	// 本地查词用到的路径
	private String dictPath ;  //海词在本地查词用到的路径
	

	
	
	/**
	 * 读取调用参数，初始化视图并开始查词
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this
		// comes ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust STREAM_MUSIC while the popup is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// 加载布局文件
		int layoutId = ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb");
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(layoutId, null);
		setContentView(layout);		
		
		// Must run before bindViews, which reads orientation, and before checkDictAndSearch, which
		// needs contentWidth, dictPath, the sizes and the downloader.
		initParams();
		
		bindViews(layout);
		
		checkDictAndSearch();
		
		return;

	}

	
	/**
	 * activity重新显示时调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
		return;
	}
	
	/**
	 *
	 * activity销毁时触发
	 */
	@Override
	protected void onDestroy() {
		// Releases tasks and the receiver even when the activity is ended by the system instead of
		// closeActivity; both calls are no-ops if closeActivity already cleared them.
		cancelTasks();
		unregisterDownloadReceiver();
		super.onDestroy();
		return;
	}
	
	/**
	 * 键盘按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. While an init or install task exists or initializing is set it
		// does nothing, so those steps cannot be interrupted from the keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (initTask == null&& !initializing && installTask == null) { // 没有正在初始化词典或安装词库
				// The wait view may be covering a running sound request, so its speaker icon is
				// restored and the task cancelled before closing.
				if (requestWaitView.getVisibility() == View.VISIBLE) { // 等待状态
					restoreSoundIcon(soundTask, true);
					soundTask = null;
					closeActivity();
				} else {
					closeActivity();
				} 
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * sdk以外点击事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Taps outside the visible panel close the activity, but only when no init or install is
		// pending; the event is still passed on in every case.
		if (initTask == null && !initializing && installTask == null) { // 没有正在初始化词典或安装词库
			int y = (int) event.getY();
			int x = (int) event.getX();
			if (downloadView.getVisibility() == View.VISIBLE) { // 底部下载条
				// The download bar fills the bottom translateDistance pixels. With contentHeight
				// 1920 and translateDistance 540, any tap with y below 1380 closes.
				if (y < (contentHeight - translateDistance)) {
					closeActivity();
				}
			} else if (searchView.getVisibility() == View.VISIBLE) { // 弹窗
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchView.getLayoutParams();
				int layoutHeight = p.height;
				int layoutWidth = p.width;
				int topMargin = p.topMargin;
				int leftMargin = p.leftMargin;
				// getY is relative to the window, while topMargin is measured inside the content
				// below the status bar; in fullscreen statusBarHeight is 0 and nothing changes.
				y = y - statusBarHeight; // 减去状态栏高度
				// In portrait the popup is centred and nearly full width, so only the vertical
				// bounds are tested; in landscape the horizontal bounds matter too.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (y < topMargin || y > topMargin + layoutHeight) {
						closeActivity();
					}
				} else {
					if (y < topMargin || y > topMargin + layoutHeight || x < leftMargin
							|| x > leftMargin + layoutWidth) {
						closeActivity();
					}
				}
			}
			return super.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);

	}
	
	
	/**
	 * 手机屏幕横竖屏切换时,关闭弹窗
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		LogUtil.info(TAG, "onConfigurationChanged()");
		// The popup was sized and placed from the previous screen size and tap point, so after any
		// configuration change it is closed rather than re-laid out.
		closeActivity();		
	}
	

	/**
	 * 初始化参数
	 */
	private void initParams() {
		
		// Missing extras give null strings, 0 coordinates and fullscreen true.
		Intent intent = getIntent();
		  
		sdkId = intent.getStringExtra("allenia_sdk_id"); 
		sdkSecret = intent.getStringExtra("allenia_sdk_secret"); 
		sdkSubId = intent.getStringExtra("allenia_sdk_sub_id"); 
		deviceId = intent.getStringExtra("allenia_sdk_deviceId");
		
		searchKey = intent.getStringExtra("search_key");
		relatedKeys = intent.getStringExtra("related_keys");
		
		this.clickX = intent.getIntExtra("click_x", 0);
		this.clickUpY =intent.getIntExtra("click_up_y", 0);
		this.clickDownY =intent.getIntExtra("click_down_y", 0);
		this.fullscreen =intent.getBooleanExtra("allenia_flag_fullscreen", true);
		
		if (fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// Only measured when not fullscreen; it shrinks contentHeight and shifts touch
			// coordinates in dispatchTouchEvent.
			this.statusBarHeight =AlleniaManager.getStatusBarHeight(this);//状态栏高度
		}		
		
		
		this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();	
		// Everything below works in content coordinates. Example: a 1920 px tall display with a 72
		// px status bar gives contentHeight 1848.
		this.contentHeight =this.screenHeight -statusBarHeight;  // 内容区高度
		
		int tmp =0;
		// Widths and heights derive from the shorter screen side. For 1080x1920 the side is 1080,
		// giving contentWidth 1012 (1080*15/16 rounded down), minHeight 648 and maxHeight 864.
		if (screenWidth> screenHeight){
			tmp =screenHeight;
			this.orientation =Configuration.ORIENTATION_LANDSCAPE;
		}else {
			tmp =screenWidth;
			this.orientation =Configuration.ORIENTATION_PORTRAIT;
		}
		
		this.contentWidth =  tmp *15/16;  // 内容区宽度	
		this.minHeight = tmp *6/10;  // 内容区最小高度
		this.maxHeight = tmp *4/5;  // 内容区最大高度
		this.titleHeight =StringUtil.dpToPx(getApplicationContext(), 40)+1;
		this.requestWaitHeight =StringUtil.dpToPx(getApplicationContext(), 50);
		this.requestWaitHeightLarge =requestWaitHeight+StringUtil.dpToPx(getApplicationContext(), 70);
		this.smallPadding = StringUtil.dpToPx(getApplicationContext(), 20);
		this.mediumPadding =StringUtil.dpToPx(getApplicationContext(), 30);
		this.resultMinHeight = StringUtil.dpToPx(getApplicationContext(), 50);
		this.topPadding =StringUtil.dpToPx(getApplicationContext(), 20);
		this.translateDistance=StringUtil.dpToPx(getApplicationContext(), 180);
		this.margin = StringUtil.dpToPx(getApplicationContext(), 10);
		
		// Text width sent to the server: contentWidth minus 20 dp twice. At 3 px per dp, 1012 - 60
		// - 60 gives 892.
		this.maxTextWidth =contentWidth-topPadding-StringUtil.dpToPx(getApplicationContext(), 20);
		
		// Resource ids are looked up by name at run time; the code checks them for > 0 before
		// using them.
		this.loadingAnimRes =ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_sdkb_req_animation");		
		this.loadingBgRes =ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_sdkb_req1");
		this.addedIconRes = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_pop_already_add");
		this.notAddedIconRes = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_pop_not_add");
		
		this.downloadManager = Downloader.getInstance(getApplicationContext());
		
		
		if (typeface == null) {
			typeface = PhoneticFontUtil.loadPhoneticFont(getApplicationContext());
		}
		
		// Directory of the local word store, used to load, install, search and delete its files.
		this.dictPath = DataManager.getCikuDir(getApplicationContext());
		
		return;
	}
	
	
	
	/**
	 * 初始化视图
	 */
	private void bindViews(LinearLayout layout) {
		// With no layout nothing is bound, and later code that reads the view fields would fail.
		if (layout == null) {
			return;
		}
		
		// Portrait centres the popup horizontally; landscape leaves it at the left so adjustLayout
		// can position it by leftMargin.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		searchView =layout.findViewWithTag("allenia_sdkb_search");
		searchToolView =layout.findViewWithTag("allenia_sdkb_search_tool");
		correctBtn =(TextView)layout.findViewWithTag("allenia_sdkb_search_tool_btn1");
		copyBtn =(TextView)layout.findViewWithTag("allenia_sdkb_search_tool_btn2");
		highlightBtn =(TextView)layout.findViewWithTag("allenia_sdkb_search_tool_btn3");
		noteBtn =(TextView)layout.findViewWithTag("allenia_sdkb_search_tool_btn4");
		shareBtn =(TextView)layout.findViewWithTag("allenia_sdkb_search_tool_btn5");
		// Labels are set in code rather than in the layout resources.
		correctBtn.setText("纠错");
		copyBtn.setText("复制");
		highlightBtn.setText("高亮");
		noteBtn.setText("笔记");
		shareBtn.setText("分享");
		correctBtn.setOnClickListener(clickListener);
		copyBtn.setOnClickListener(clickListener);
		highlightBtn.setOnClickListener(clickListener);
		noteBtn.setOnClickListener(clickListener);
		shareBtn.setOnClickListener(clickListener);
		
		resultContainer =(LinearLayout)layout.findViewWithTag("allenia_sdkb_search_result");
		resultTipView =(AlleniaTextView)layout.findViewWithTag("allenia_sdkb_search_result_tip");
		resultTipView.setOnClickListener(clickListener);
		
		resultTitleView =layout.findViewWithTag("allenia_sdkb_search_result_title");
		resultTitleKeyView =(TextView)layout.findViewWithTag("allenia_sdkb_search_result_title_key");
		resultTitleIconView =(ImageView)layout.findViewWithTag("allenia_sdkb_search_result_title_icon");
		resultTitleTextView =(TextView)layout.findViewWithTag("allenia_sdkb_search_result_title_text");
		resultTitleNumView =(TextView)layout.findViewWithTag("allenia_sdkb_search_result_title_num");
		resultTitleReqView =(ImageView)layout.findViewWithTag("allenia_sdkb_search_result_title_req");
		notFoundTipView =(TextView)layout.findViewWithTag("allenia_sdkb_search_result_notfound_tip");
		resultTitleTextView.setText("参考词典");
		// The count view starts with placeholder text and hidden; it is shown only once a real
		// count is known.
		resultTitleNumView.setText("(10)");		
		resultTitleNumView.setVisibility(View.GONE);
		resultTitleReqView.setVisibility(View.GONE);	
		notFoundTipView.setVisibility(View.GONE);
		resultTitleIconView.setOnClickListener(clickListener);
		resultTitleTextView.setOnClickListener(clickListener);
		resultTitleNumView.setOnClickListener(clickListener);
		
		requestWaitView = (View) layout.findViewWithTag("allenia_sdkb_search_requestwait");
		requestWaitTipView =(TextView)layout.findViewWithTag("allenia_sdkb_search_requestwait_tip");
		
		downloadView=(View)layout.findViewWithTag("allenia_sdkb_download");
		downloadBottomView =(View)layout.findViewWithTag("allenia_sdkb_download_bottom");
		downloadTipView =(TextView)layout.findViewWithTag("allenia_sdkb_download_bottom_tip");
		downloadTextView =(TextView)layout.findViewWithTag("allenia_sdkb_download_bottom_text");
		downloadCancelBtn =(TextView)layout.findViewWithTag("allenia_sdkb_download_bottom_btn1");
		downloadOkBtn =(AlleniaTextView)layout.findViewWithTag("allenia_sdkb_download_bottom_btn2");
		
		downloadTipView.setText("提示");
		downloadTextView.setText("开启词典功能，请下载安装海词（约16M）");
		downloadCancelBtn.setText("取消");
		downloadOkBtn.setText("下载");
		downloadCancelBtn.setOnClickListener(clickListener);
		downloadOkBtn.setOnClickListener(clickListener);
		
		return;
	}	


	
	/**
	 * 检查词典是否能查询
	 */
	private void checkDictAndSearch() {
        // 设置弹框宽度
		LinearLayout.LayoutParams p1 =(LinearLayout.LayoutParams) searchView.getLayoutParams();
		// The width is set before any placement, because adjustLayout computes horizontal offsets
		// from p.width.
		p1.width = this.contentWidth;
		
		// 包名+版本号检测
		if (!PackageUtil.isPackageVersionAtLeast(this, PACKAGE_NAME, MIN_VERSION)) { // 未安装可用的海词,使用本地词库查词
			LocalDictManager localDictManager =LocalDictManager.getInstance(dictPath);
			if (localDictManager != null) {
				int errCode = localDictManager.loadAll();
				if (errCode == 0) { // 加载词典文件成功
					searchWord(searchKey,true);
					return;
				} 		
			}
				
			// If the store is not loadable but its files or the downloaded archive exist, an
			// install runs and its callback starts the lookup.
			String ciku = DataManager.getDefaultDataDir(getApplicationContext()) +"allenia_sdk_ciku";					
			if (LocalDictManager.checkFilesExist(dictPath) || DataManager.fileExists(ciku)) {
				installDictionary();
				return;
			}


			//词库不存在
			showTipState();  
			return;
		}
		
		// 已安装海词,删除旧的词典安装包
		String apkFileName =getApkFileName();
		String apkFilePath =DataManager.getFilePath( getApplicationContext(),apkFileName);
        if (apkFilePath !=null) {
        	DataManager.deleteFile(apkFilePath);
        }
        		
        //读取词条缓存
		String resultJson =ExpiringCache.getInstance().get(searchKey);
		if (! StringUtil.isEmpty(resultJson)) {
			SearchResult searchResult =DictResponseParser.parseSearch(resultJson);
			if (searchResult !=null) {
				showDictResult(searchResult, false);
				return;
			}
		}           
		
		searchWord(searchKey,false);  //从服务端查询
	}

	
	/**
	 * 本地词库不存在时，显示提示
	 */
	private void showTipState() {
		requestWaitView.setVisibility(View.GONE);
		resultContainer.setVisibility(View.VISIBLE);
		resultTitleView.setVisibility(View.GONE); // 隐藏标题		
		clearResultViews();
		// 显示提示视图
		resultTipView.setVisibility(View.VISIBLE); 
		// During a running word-store download the tip shows its percentage and a receiver is
		// registered, which unregisterDownloadReceiver later removes.
		if (downloadManager.isDownloading() && downloadManager.isCiku()) {
			this.resultTipView.setText("词库(已下载："+ downloadManager.getProgress()+"%)");
			this.resultTipView.state = 1; // 下载中
			this.resultTipView.downloadFilePath =null;
			this.resultTipView.isCiku =true;
			
			registerDownloadReceiver();
		} else {
			this.resultTipView.setText("词典"); 
			this.resultTipView.state = 0; // 未安装
			this.resultTipView.downloadFilePath =null;
			this.resultTipView.isCiku = true;
		}		
		
		// Status 1 sizes the popup for the title, padding and tip only, placed relative to the
		// tap.
		this.adjustLayout(1, 0);
	}
	
	
	/**
	 * 显示底部下载安装条
	 * 
	 * @param status:   0-下载本地词库,  1-更多词典，2-查看详细讲解,3-联网查询
	 * @param filePath  已下载的安装包路径,为null时需要下载
	 */
	void showDownloadBar(int status, String filePath) {
		// The popup is replaced by a bar at the bottom; a tap above the bar closes the activity in
		// dispatchTouchEvent.
		this.searchView.setVisibility(View.GONE);
		this.downloadView.setVisibility(View.VISIBLE);
		
		// Flags are reset first so values left by an earlier call do not carry over; only case 0
		// turns isCiku back on.
		this.downloadOkBtn.isCiku =false;
		this.downloadOkBtn.downloadFilePath =filePath;
		
		switch (status) {
		// 本地词典
		case 0:
			this.downloadTextView.setText("开启词典功能，请下载本地词库（约6M）");
			this.downloadOkBtn.isCiku = true;
			break;
		// 点击更多词典
		case 1:
			this.downloadTextView.setText("参考更多好词典，请下载安装海词（约16M）");	
			// A non-null filePath means the package is already on disk, so the button offers
			// install instead of download.
			if (filePath !=null) {
				this.downloadOkBtn.setText("安装");
			}else {
				this.downloadOkBtn.setText("下载");
			}
			break;
		// 查看单词详细释义
		case 2:
			this.downloadTextView.setText("查看详细讲解，请下载安装海词（约16M）");
			if (filePath !=null) {
				this.downloadOkBtn.setText("安装");
			}else {
				this.downloadOkBtn.setText("下载");
			}
			break;				
		// 联网查询
		case 3:
			this.downloadTextView.setText("联网查询，请下载安装海词（约16M）");
			if (filePath !=null) {
				this.downloadOkBtn.setText("安装");
			}else {
				this.downloadOkBtn.setText("下载");
			}
			break;
		default:
			break;
		}

		
		// Slides the bar up from translateDistance pixels below its final place over 100 ms.
		TranslateAnimation animation = new TranslateAnimation(0,0,// animation
				translateDistance, 0);
		animation.setDuration(100);
		downloadBottomView.startAnimation(animation);
	}
	
	
	
	/**
	 * 显示查词结果
	 * @param searchResult    查询的结果
	 * @param fromDict        是否是从词典查询(否则是服务端)
	 */
	private void showDictResult(SearchResult searchResult,boolean fromDict){
		// Both local and server results come through here: the wait view is hidden and any earlier
		// result or recommend views are removed before rebuilding.
		requestWaitView.setVisibility(View.GONE);
		resultContainer.setVisibility(View.VISIBLE);
		resultTitleView.setVisibility(View.VISIBLE); // 显示标题
		resultTipView.setVisibility(View.GONE); // 隐藏提示视图	
		clearResultViews();
		
		// 隐藏推荐请求加载动画
		if (recommendTask !=null) {
			recommendTask.cancelTask();
			recommendTask =null;
			hideLoading();        
		}
	
		// 获取查询结果列表及是否请求推荐词典个数及推荐词典个数
        int recommendNum =0;  
        List resultList =null;
		boolean recommend =true;  //是否发送请求获取推荐词典个数
        
		// When searchResult is non-null, its isRecommendNet value decides whether a recommend
		// request follows, whatever fromDict was; fromDict matters only for a null result.
		if (fromDict) {
			recommend =false;  // 词典获取了就不用再处理了
		}
		
		if (searchResult !=null) {
			resultList =searchResult.getItems();  
			recommend =searchResult.isRecommendNet();
			recommendNum =searchResult.getRecommendCount();
			resultTitleTextView.setText(searchResult.getMoreDictTip());
		}  
		
		resultTitleKeyView.setText(searchKey); // 填入查询的单词

		resultTitleKeyView.setTextColor(Color.parseColor("#ddaa6b"));
		resultTitleKeyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		// 显示结果视图
		int height =0;
		View searchResult_content = buildResultList(resultList);
		if (searchResult_content !=null) {
			height += measureHeight(searchResult_content);	
			resultContainer.addView(searchResult_content);
		}else {
			if (recommend) {
				notFoundTipView.setText("正在查询推荐词典");
			}else {
				notFoundTipView.setText("未找到");
			}
			notFoundTipView.setVisibility(View.VISIBLE);
			height =resultMinHeight;
		}
		
		adjustLayout(2, height);
		
		// 处理推荐词典及个数		
		if (recommend) {		
			recommendCount =0;
			handler.sendEmptyMessageDelayed(0, 200);  //发送延迟消息请求推荐个数
		} else if (recommendNum >0){    //显示推荐词典个数			
			recommendCount =recommendNum;
			this.resultTitleNumView.setText("("+recommendNum+")");       
			resultTitleNumView.setVisibility(View.VISIBLE);     
		}else {
			resultTitleNumView.setVisibility(View.GONE);
		}
		
		return;
	}
	
	
	/**
	 * 创建查询结果列表视图
	 * @param list  查询结果对象列表   
	 */
	private View buildResultList(List list){
		
		// An empty or missing list returns null so showDictResult falls back to the not-found tip.
		if (StringUtil.isEmpty(list)){
			return null;
		}
		
		int resId =ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb_search_result_content");
		if (resId <=0) {
			return null;
		}
		
		LinearLayout searchResult_content =(LinearLayout)View.inflate(getApplicationContext(), resId, null);
		
		if (searchResult_content ==null) {
			return null;
		}
		
		int resId2 =ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb_search_result_content_item");
		
        com.allenia.dict.sdk.view.SearchResult searchItem =null;

		for (int i=0; i<list.size(); i++) {
			// getItems returns items of the view package's SearchResult type, not the tool one
			// imported at the top, hence the full name.
			searchItem =(com.allenia.dict.sdk.view.SearchResult)list.get(i);
			View searchResult_content_item =buildResultItem(searchItem,resId2);
			if (searchResult_content_item !=null) {
				searchResult_content.addView(searchResult_content_item);
				// A 1 px grey divider goes after every added item but the last index.
				if (i <list.size() -1) {
					View line1 = createDivider(LinearLayout.LayoutParams.MATCH_PARENT, 1, "#999999");
					searchResult_content.addView(line1);
				}
			}
			searchItem =null;
		}		
		
		// Returns null when no item could be built, so an all-invalid list is treated like an
		// empty one.
		return searchResult_content.getChildCount() > 0 ? searchResult_content : null;
	}
	
	
	/**
	 * 创建单个查询结果视图
	 * 包括  单词/短语   并列解释词典  海词单词发音及喇叭图标    
	 * @param resultItem  单个查询结果对象	
	 * @return 视图
	 */
	private View buildResultItem(com.allenia.dict.sdk.view.SearchResult resultItem, int resId) {
		// Returns null when the item or the layout id is missing, and buildResultList then skips
		// that entry.
		if (resultItem == null) {
			return null;
		}

		if (resId <= 0) {
			return null;
		}

		AlleniaRelativeLayout searchResult_item = (AlleniaRelativeLayout) View.inflate(getApplicationContext(), resId,
				null);
		if (searchResult_item == null) {
			return null;
		}

		// 获取词典包名
		String currPackageName = resultItem.getPackageName();

		// 获取查询的结果
		String currItemUwid = resultItem.getUwid();
		String currItemKey = resultItem.getKey();
		String currItemSoundCode = resultItem.getSoundCode();
		String currItemPhonetic = resultItem.getPhonetic();
		String sourceName = resultItem.getSourceName();
		List definitions = resultItem.getDefinitions();

		/**
		 * 显示词典名称
		 */

		TextView searchResult_item_label = (TextView) searchResult_item
				.findViewWithTag("allenia_sdkb_search_result_content_label");

		// The dictionary name is shown as a label with a trailing colon, and hidden when absent.
		if (!StringUtil.isEmpty(sourceName)) {
			searchResult_item_label.setText(sourceName + " :");
			searchResult_item_label.setVisibility(View.VISIBLE);
		} else {
			searchResult_item_label.setVisibility(View.GONE);
		}

		/**
		 * 显示查询的单词 只有key不为空且与查询单词不同,才显示该控件
		 */
		TextView searchResult_item_key = (TextView) searchResult_item
				.findViewWithTag("allenia_sdkb_search_result_content_key");

		// The entry key is shown only when it differs from the searched word, for example a base
		// form found for an inflected word.
		if (currItemKey != null && !currItemKey.equals(searchKey)) {
			searchResult_item_key.setText(currItemKey);
			searchResult_item_key.setVisibility(View.VISIBLE);
		} else {
			searchResult_item_key.setVisibility(View.GONE);
		}

		/**
		 * 显示单词的音标 只有title不为空,才显示该控件
		 */
		TextView searchResult_item_phonetic = (TextView) searchResult_item
				.findViewWithTag("allenia_sdkb_search_result_content_pron");

		// Phonetics are wrapped in brackets and drawn with the phonetic typeface when it loaded.
		if (!StringUtil.isEmpty(currItemPhonetic)) {

			searchResult_item_phonetic.setVisibility(View.VISIBLE);
			searchResult_item_phonetic.setText("[" + currItemPhonetic + "]");

			if (typeface != null) {
				searchResult_item_phonetic.setTypeface(typeface);
			}
		} else {
			searchResult_item_phonetic.setVisibility(View.GONE);
		}

		/**
		 * 只有uwid、key、phonetic及包名都不为空时显示喇叭
		 */

		AlleniaLinearLayout searchResult_item_sound = (AlleniaLinearLayout) searchResult_item
				.findViewWithTag("allenia_sdkb_search_result_content_sound");
		// The speaker needs uwid, key, sound code and package name, because the online sound
		// request in playSound sends them; the item is attached so playSound can read them.
		if (StringUtil.isEmpty(currItemUwid) || StringUtil.isEmpty(currItemKey) || StringUtil.isEmpty(currItemSoundCode)
				|| StringUtil.isEmpty(currPackageName)) {
			searchResult_item_sound.setVisibility(View.GONE);
		} else {
			searchResult_item_sound.setVisibility(View.VISIBLE);
			searchResult_item_sound.setOnClickListener(clickListener);
			searchResult_item_sound.searchItem = resultItem;
		}

		/**
		 * 生词本控件显示与隐藏 uwid和包名不为空且isLoaded为false时显示 当isSoundEnabled为true时，不能回调
		 */
		AlleniaImageView searchResult_item_scb = (AlleniaImageView) searchResult_item
				.findViewWithTag("allenia_sdkb_search_result_content_scb");

		// isScbAdded marks a word already added (addWord sets it), so its icon gets no click
		// listener.
		if (StringUtil.isEmpty(currItemUwid) || StringUtil.isEmpty(currPackageName) || resultItem.isScbHidden()) {
			searchResult_item_scb.setVisibility(View.GONE);

		} else {
			searchResult_item_scb.setVisibility(View.VISIBLE);
			searchResult_item_scb.searchItem = resultItem;
			if (resultItem.isScbAdded()) {
				// 点击时不能回调
				searchResult_item_scb.setOnClickListener(null);
				if (addedIconRes > 0) {
					// 显示已加入生词本
					searchResult_item_scb.setImageResource(addedIconRes);
				}
			} else {
				if (notAddedIconRes > 0) {
					// 显示未加入生词本
					searchResult_item_scb.setImageResource(notAddedIconRes);
				}
				searchResult_item_scb.setOnClickListener(clickListener);
			}
		}

		/**
		 * 如果音标，喇叭，加入生词本(show)三个控件有显示则显示 "音标喇叭加入生词本"布局
		 */
		View searchResult_item_pronsound = (View) searchResult_item
				.findViewWithTag("allenia_sdkb_search_result_content_pronsound");

		// The whole phonetics, speaker and add row is hidden when all three parts are hidden, so
		// no empty row takes space.
		if (searchResult_item_phonetic.getVisibility() != View.VISIBLE
				&& searchResult_item_sound.getVisibility() != View.VISIBLE
				&& searchResult_item_scb.getVisibility() != View.VISIBLE) {
			searchResult_item_pronsound.setVisibility(View.GONE);
		} else {
			searchResult_item_pronsound.setVisibility(View.VISIBLE);
			searchResult_item_pronsound.setOnClickListener(clickListener);
		}

		// 显示释义与图片
		AlleniaTextView searchResult_item_textDef = (AlleniaTextView) searchResult_item
				.findViewWithTag("allenia_sdkb_search_result_content_textDef");
		AlleniaImageView searchResult_item_imageDef = (AlleniaImageView) searchResult_item
				.findViewWithTag("allenia_sdkb_search_result_content_imageDef");

		int currentPadding = 0;
		// Without that row, the definition gets 10 dp of top padding so it does not touch the
		// label above.
		if (searchResult_item_pronsound.getVisibility() != View.VISIBLE) {
			currentPadding = StringUtil.dpToPx(getApplicationContext(), 10);
			searchResult_item_textDef.setPadding(0, currentPadding, 0, 0);
			searchResult_item_imageDef.setPadding(0, currentPadding, 0, 0);
		}

		searchResult_item_textDef.setVisibility(View.GONE);
		searchResult_item_imageDef.setVisibility(View.GONE);

		// Only one definition is shown, in this order: the network-search link, then the
		// recommended text lines, then a Base64 image from the define image.
		if (resultItem.isRecommend()) { // 是否推荐释义
			SpannableString style = new SpannableString("联网查询");
			// Both spans cover the four characters of the link text, colouring it grey and
			// underlining it.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			style.setSpan(new UnderlineSpan(), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			searchResult_item_textDef.setVisibility(View.VISIBLE);
			searchResult_item_textDef.setText(style);
		} else if (!StringUtil.isEmpty(definitions)) {
			// 缺省释义列表
			StringBuffer definition = new StringBuffer();
			// Definition lines are joined with <br> and rendered as HTML, so each entry starts on
			// a new line; for two entries the result is "first<br>second".
			for (int i = 0; i < definitions.size(); i++) {
				definition.append((String) definitions.get(i));
				if (i < definitions.size() - 1) {
					definition.append("<br>");
				}
			}
			String recommodDefStr = definition.toString();
			searchResult_item_textDef.setText(Html.fromHtml(recommodDefStr));
			searchResult_item_textDef.setVisibility(View.VISIBLE);

		} else if (!StringUtil.isEmpty(resultItem.getDefineImage())) { // 图片格式释义				
			Bitmap defBitmap = BitmapDecoder.decodeBase64Bitmap(resultItem.getDefineImage());
			if (defBitmap != null) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchResult_item_imageDef.getLayoutParams();
				// The image view is made tall enough for the bitmap plus padding. At 3 px per dp
				// with no row, padding 30 plus a 200 px bitmap plus 18 gives 248.
				p.height = currentPadding + defBitmap.getHeight() + StringUtil.dpToPx(getApplicationContext(), 6);
				searchResult_item_imageDef.setLayoutParams(p);
				searchResult_item_imageDef.setVisibility(View.VISIBLE);
				searchResult_item_imageDef.setImageBitmap(defBitmap);
			}
		}

		// The whole entry is clickable and carries its item, so a click can open its details.
		searchResult_item.searchItem = resultItem;
		searchResult_item.setOnClickListener(clickListener);

		return searchResult_item;
	}
	
	
	
	
	
	/**  移除查询结果视图
	 * @return none
	 */
	private void clearResultViews(){
		if (resultContainer == null) {
			return ;
		}
		
		// Removal by tag finds the result and recommend blocks only if their inflated layouts
		// carry these tags; a missing block is simply skipped.
		View searchResult_content =resultContainer.findViewWithTag("allenia_sdkb_search_result_content");
		if (searchResult_content !=null) {
			resultContainer.removeView(searchResult_content);
			searchResult_content =null;
		}
		
		View searchResult_reccommd =resultContainer.findViewWithTag("allenia_sdkb_search_result_recommend");
		if (searchResult_reccommd !=null) {
			resultContainer.removeView(searchResult_reccommd);
			searchResult_reccommd =null;
		}
		
		return;
	}
	
	
	 /**  显示并列补充词典
	 * @return none
	 */
	private void showRecommendList(List list){
		if (resultContainer == null) {
			return;
		}
		
		boolean dividingLine =false;
		// A result list already present means the recommend block needs a divider on top.
		View searchResult_content =resultContainer.findViewWithTag("allenia_sdkb_search_result_content");
		
		if (searchResult_content !=null) {
			dividingLine =true;
		}
		
		View searchResult_reccommend =buildRecommendList(list,dividingLine);
		if (searchResult_reccommend ==null) {
			return;
		}
		
		// 移除旧的并列补充词典视图
		View searchResult_reccommd =resultContainer.findViewWithTag("allenia_sdkb_search_result_recommend");
		if (searchResult_reccommd !=null) {
			resultContainer.removeView(searchResult_reccommd);
			searchResult_reccommd =null;
		}
		
		// Status 5 adds this amount to the current height. Without a result list, resultMinHeight is
		// subtracted, matching the space reserved for the not-found tip, which is hidden before this
		// call.
		int height =measureHeight(searchResult_reccommend) -(dividingLine ? 0 : resultMinHeight);
		// Example for the existing rule: a 200 px recommend block with no result list and
		// resultMinHeight 150 grows the popup by 50.
		resultContainer.addView(searchResult_reccommend);			
		adjustLayout(5, height);  //调整布局
		
		return ;
	}
	
	

	/**  创建并列补充词典
	 * @return 视图,没有内容时为null
	 */
	private View buildRecommendList(List list, boolean dividingLine) {
		
		int resId =ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb_search_result_recommend");
		if (resId <=0) {
			return null;
		}
		
		LinearLayout searchResult_reccommd =(LinearLayout)View.inflate(getApplicationContext(), resId, null);
		if (searchResult_reccommd ==null) {
			return null;
		}
	
		int resId2 =ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb_search_result_recommend_item");
		
		TextPair item = null;

		// The list must be non-null; the only caller passes a one-element list built from the
		// recommend response.
		for (int i = 0; i < list.size(); i++) {
			item = (TextPair) list.get(i);
			View searchResult_reccommd_item =buildRecommendItem(item,resId2);
			if (searchResult_reccommd_item !=null) {
				searchResult_reccommd.addView(searchResult_reccommd_item);
				if (i < list.size() - 1 ){
					View line1 =createDivider(LinearLayout.LayoutParams.MATCH_PARENT, 1, "#999999");
					searchResult_reccommd.addView(line1);
				}			
			}
			item =null;
		}

		if (searchResult_reccommd.getChildCount() > 0) {
			if (dividingLine) {
				View line2 = createDivider(LinearLayout.LayoutParams.MATCH_PARENT, 1, "#999999");
				// The top divider is inserted at index 0 so it sits between the result list and
				// the recommend entries.
				searchResult_reccommd.addView(line2, 0);
			}
		} else {
			// An empty block becomes null so showRecommendList adds nothing and leaves the layout
			// alone.
			searchResult_reccommd = null;
		}
		
		return searchResult_reccommd;
	}
	
	
	/** 创建单个补充词典
	 * @param item 补充单词对象
	 * @param resId 单个补充词典布局资源id
	 * @return 视图
	 */
	private View buildRecommendItem(TextPair item, int resId){
		if (item ==null){
			return null;
		}
		
		if (resId <=0) {
			return null;
		}
		
		RelativeLayout searchResult_reccommd_item =(RelativeLayout)View.inflate(getApplicationContext(), resId, null);
		if (searchResult_reccommd_item ==null) {
			return null;
		}
		
		TextView searchResult_reccommd_item_label =(TextView)searchResult_reccommd_item.findViewWithTag("allenia_sdkb_search_result_recommend_label");
		// The label shows the recommended dictionary from getPrimary, and the definition below
		// shows getSecondary.
		searchResult_reccommd_item_label.setText("推荐词典："+ item.getPrimary());		
		TextView searchResult_reccommd_item_define =(TextView)searchResult_reccommd_item.findViewWithTag("allenia_sdkb_search_result_recommend_define");
		
		String definition ="释义： "+item.getSecondary();
		SpannableString style =new SpannableString(definition);
		// The first three characters, the definition prefix, are grey; everything after them is
		// white.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 3, definition.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		searchResult_reccommd_item_define.setText(style);
		
		searchResult_reccommd_item.setOnClickListener(clickListener);
		
		return searchResult_reccommd_item;
	}
	
	
	/** 创建分割线
	 * @param width 宽度
	 * @param height 高度
	 * @param color 颜色
	 */
	private View createDivider(int width, int height, String color){
		// Builds a plain coloured strip; callers pass MATCH_PARENT by 1 px for the grey
		// separators.
		LinearLayout lineview =new LinearLayout(this);
		LinearLayout.LayoutParams p =new LinearLayout.LayoutParams(width,height);
		lineview.setLayoutParams(p);
		lineview.setBackgroundColor(Color.parseColor(color));		
		return lineview;	
	}
	

	
	
	/**调整整体布局
	 * @param status:   1-提示状态，2-查询结果,  3-等待状态,  4-初始化词典等待,  5-显示推荐词典,   6-安装词库等待
	 * @param height 内容高度(状态2、5为增加的内容高度)
	 */
	private void adjustLayout(int status, int height) {		
	
		// All statuses edit the LayoutParams of searchView in place. Statuses 1, 3 and 6 place the
		// popup from scratch; 2 places it on a fresh popup and otherwise grows it; 4 and 5 only
		// resize.
		int desHeight= 0;  // 内容实际高度
		
		// Status 1, the tip. Example: contentHeight 1920, clickDownY 1500, margin 30 and a 241 px
		// popup leave 390 px below, so the first case places it at topMargin 1500.
		if (status == 1) { // 提示状态
			desHeight = titleHeight + topPadding + smallPadding;
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchView.getLayoutParams();
			p.height = desHeight;	
			
			int offsetY =0;
			int clickDswOffset =contentHeight -clickDownY -margin;
			int clickUpOffset =clickUpY -margin;
			// Cases are tried in order: full height below, full height above, the space below if
			// at least minHeight, the space above if at least minHeight, and finally centred.
			if (clickDswOffset >=desHeight) { // 下方空间足够
				p.topMargin =clickDownY;
				offsetY =2;
			}else if (clickUpOffset >=desHeight){				
				p.topMargin =clickUpY -desHeight;
				offsetY =1;  //用作缩放动画Y坐标
			}else if (clickDswOffset >=minHeight){ // 以下方空间为最大				
				p.topMargin =clickDownY;
				p.height =clickDswOffset;
				offsetY =2;
			}else if (clickUpOffset >=minHeight){ // 以上方空间为最大				
				p.topMargin =margin;								
				p.height =clickUpOffset;
				offsetY =1;  //用作缩放动画Y坐标
			}else {			
				// 居中
				p.topMargin =(contentHeight-desHeight)/2;
				offsetY =3; 
			}
			
			
			// 添加缩放动画
			int offsetCenter =0;
			
			// In portrait, offsetCenter is the tap's x inside the centred popup: screen 1080 and
			// width 1012 put the left edge at 34, so a tap at 500 gives 466.
			if (orientation ==Configuration.ORIENTATION_PORTRAIT) {
				offsetCenter = clickX -(screenWidth -p.width) /2;
				p.leftMargin =0;
			} else {
				// In landscape the popup is shifted so the tap stays inside it. Example: screen
				// 1920, width 1012, margin 30, tap 1800: 90 px on the right, so offsetCenter 922
				// and leftMargin 878, ending at 1890.
				int offsetLeft =clickX -margin;
				int offsetRight =screenWidth -clickX -margin;
				if (offsetRight >=p.width) { //右侧空间足够
					if (offsetLeft >=p.width/2) {
						offsetCenter =p.width/2;								
					}else {
						offsetCenter =offsetLeft;								
					}
				}else if (offsetLeft >=p.width) { //左侧空间足够
					if (offsetRight >=p.width) {
						offsetCenter =p.width/2;
					}else {
						offsetCenter =p.width-offsetRight;
					}
				}else {
					offsetCenter =p.width/2;
				}
				p.leftMargin =clickX -offsetCenter;
			}
			
			
			// A popup above grows from its bottom edge and one below from its top edge, both at
			// the tap's x; a centred popup gets no animation.
			if (offsetY ==1) {				
				startScaleAnimation(offsetCenter, p.height);
			} else if (offsetY ==2){				
				startScaleAnimation(offsetCenter, 0);
			}		
			
			return;
		}
		
		// Status 2, results: height is the list content. Example: 400 + 121 title + 60 + 90
		// padding gives 671, capped at maxHeight.
		if (status ==2) { // 查询结果
			
			desHeight = height + titleHeight + topPadding +mediumPadding;
			if (desHeight > maxHeight) {
				desHeight = maxHeight;
			}			
			
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchView.getLayoutParams();
			
			// A topMargin of 0 marks a popup not yet placed, such as one showing a cached result;
			// it then gets a full placement that also records layoutGravityMode.
			if (p.topMargin ==0) { //刚重新生成弹框
				
				int offsetY =0;
				int clickDswOffset =contentHeight -clickDownY -margin;
				int clickUpOffset =clickUpY -margin;
				if (clickDswOffset >=desHeight) { // 下方空间足够
					p.topMargin =clickDownY;
					layoutGravityMode =2;
					offsetY =2;
				}else if (clickUpOffset >=desHeight){				
					p.topMargin =clickUpY -desHeight;
					layoutGravityMode =1;					
					offsetY =1;  //用作缩放动画Y坐标
				}else if (clickDswOffset >=minHeight){ // 以下方空间为最大				
					p.topMargin =clickDownY;
					desHeight =clickDswOffset;
					layoutGravityMode =2;
					offsetY =2;
				}else if (clickUpOffset >=minHeight){ // 以上方空间为最大				
					p.topMargin =margin;									
					desHeight =clickUpOffset;
					layoutGravityMode =1;
					offsetY =1;  //用作缩放动画Y坐标
				}else {			
					// 居中
					p.topMargin =(contentHeight-desHeight)/2;
					layoutGravityMode =3;
					offsetY =3; 
				}
				p.height = desHeight;
				
				// 添加缩放动画
				int offsetCenter =0;
				
				if (orientation ==Configuration.ORIENTATION_PORTRAIT) {
					offsetCenter = clickX -(screenWidth -p.width) /2;
					p.leftMargin =0;
				} else {
					int offsetLeft =clickX -margin;
					int offsetRight =screenWidth -clickX -margin;
					if (offsetRight >=p.width) { //右侧空间足够
						if (offsetLeft >=p.width/2) {
							offsetCenter =p.width/2;								
						}else {
							offsetCenter =offsetLeft;								
						}
					}else if (offsetLeft >=p.width) { //左侧空间足够
						if (offsetRight >=p.width) {
							offsetCenter =p.width/2;
						}else {
							offsetCenter =p.width-offsetRight;
						}
					}else {
						offsetCenter =p.width/2;
					}
					p.leftMargin =clickX -offsetCenter;
				}
				
				
				if (offsetY ==1) {				
					startScaleAnimation(offsetCenter, p.height);
				} else if (offsetY ==2){				
					startScaleAnimation(offsetCenter, 0);
				}				
				
			} else {			
				// Growing an already placed popup keeps the anchored edge: below is capped by the
				// space under the word, above moves topMargin up, centred is re-centred.
				int clickDswOffset =contentHeight -clickDownY -margin;
				int clickUpOffset =clickUpY -margin;		
				
				if (layoutGravityMode ==2) { // 下方空间足够
					if (clickDswOffset <desHeight) {
						desHeight =clickDswOffset;
					}
				} else if (layoutGravityMode ==1) {					
					if (clickUpOffset >=desHeight){																	
						p.topMargin =clickUpY -desHeight;
					}else {
						desHeight =clickUpOffset;
						p.topMargin =clickUpY -desHeight;
					}
				}else if (layoutGravityMode ==3){					
						p.topMargin =(contentHeight-desHeight)/2;
				}
				
				p.height = desHeight;
			}
				
			return;
		}  
		
		
		// Status 3, the wait state: height is the title, padding and wait area.
		if (status == 3) { // 等待状态
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchView.getLayoutParams();			
			p.height = height;				
			
			if (p.topMargin ==0) { //刚重新生成弹框
				int offsetY =0;
				int clickDswOffset =contentHeight -clickDownY -margin;
				int clickUpOffset =clickUpY -margin;
				// Placement requires at least minHeight of room, so the space chosen can also hold
				// the result that replaces the wait view.
				int needHeight =height >=minHeight ? height : minHeight; // 所需空间不小于最小高度
				if (clickDswOffset >=needHeight) { // 下方空间足够
					p.topMargin =clickDownY;
					layoutGravityMode =2;
					offsetY =2;
				}else if (clickUpOffset >=needHeight){				
					// Only the wait height is used for the margin; the status 2 growth later moves
					// the top edge up to fit the result.
					p.topMargin =clickUpY -height;
					layoutGravityMode =1;
					offsetY =1;  //用作缩放动画Y坐标
				}else {			
					// 居中
					p.topMargin =(contentHeight-height)/2;
					layoutGravityMode =3;
					offsetY =3; 
				}
				
				// 添加缩放动画
				int offsetCenter =0;
				
				if (orientation ==Configuration.ORIENTATION_PORTRAIT) {
					offsetCenter = clickX -(screenWidth -p.width) /2;
					p.leftMargin =0;
				} else {
					int offsetLeft =clickX -margin;
					int offsetRight =screenWidth -clickX -margin;
					if (offsetRight >=p.width) { //右侧空间足够
						if (offsetLeft >=p.width/2) {
							offsetCenter =p.width/2;								
						}else {
							offsetCenter =offsetLeft;								
						}
					}else if (offsetLeft >=p.width) { //左侧空间足够
						if (offsetRight >=p.width) {
							offsetCenter =p.width/2;
						}else {
							offsetCenter =p.width-offsetRight;
						}
					}else {
						offsetCenter =p.width/2;
					}
					p.leftMargin =clickX -offsetCenter;
				}
				
				
				if (offsetY ==1) {				
					startScaleAnimation(offsetCenter, p.height);
				} else if (offsetY ==2){				
					startScaleAnimation(offsetCenter, 0);
				}
			} else if (layoutGravityMode ==1) {
				p.topMargin =clickUpY -height;
			} else if (layoutGravityMode ==3) {
				p.topMargin =(contentHeight-height)/2;
			}
			
			return;
		}
		
		// Status 4 resizes for the larger initialisation wait; a popup in mode 2 keeps its top
		// margin.
		if (status ==4) { // 初始化词典等待
			desHeight = titleHeight + topPadding + requestWaitHeightLarge;
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchView.getLayoutParams();
			p.height = desHeight;
			
			if (layoutGravityMode ==1) {
				p.topMargin =clickUpY -desHeight;
			} else if (layoutGravityMode ==3) {
				p.topMargin =(contentHeight-desHeight)/2;
			}
			
			return;
		}
		
		// Status 5 adds the recommend block's height to the current popup height, then clips it to
		// the space on the anchored side, as in status 2.
		if (status ==5) {			
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchView.getLayoutParams();
			desHeight = height + p.height;
			
			// 调整参数
			int clickDswOffset =contentHeight -clickDownY -margin;
			int clickUpOffset =clickUpY -margin;
			if (layoutGravityMode ==2) { // 下方空间足够
				if (clickDswOffset <desHeight) {
					desHeight =clickDswOffset;
				}
			} else if (layoutGravityMode ==1) {					
				if (clickUpOffset >=desHeight){				
					p.topMargin =clickUpY -desHeight;
				}else {
					desHeight =clickUpOffset;
					p.topMargin =clickUpY -desHeight;
				}
			} else if (layoutGravityMode == 3) {
				p.topMargin = (contentHeight - desHeight) / 2;
			}
			
			p.height = desHeight;
			
			return;
		}
		
		
		// Status 6, the install wait, always re-places the popup and records layoutGravityMode,
		// even on a popup that was already placed.
		if (status ==6) { // 安装词库的对话框		
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchView.getLayoutParams();			
			p.height = height;
			
			int offsetY =0;
			int clickDswOffset =contentHeight -clickDownY -margin;
			int clickUpOffset =clickUpY -margin;
			int needHeight =height >=minHeight ? height : minHeight; // 所需空间不小于最小高度
			if (clickDswOffset >=needHeight) { // 下方空间足够
				p.topMargin =clickDownY;
				layoutGravityMode =2;
				offsetY =2;
			}else if (clickUpOffset >=needHeight){				
				p.topMargin =clickUpY -height;
				layoutGravityMode =1;
				offsetY =1;  //用作缩放动画Y坐标
			}else {			
				// 居中
				p.topMargin =(contentHeight-height)/2;
				layoutGravityMode =3;
				offsetY =3; 
			}
			
			// 添加缩放动画
			int offsetCenter =0;
			
			if (orientation ==Configuration.ORIENTATION_PORTRAIT) {
				offsetCenter = clickX -(screenWidth -p.width) /2;
				p.leftMargin =0;
			} else {
				int offsetLeft =clickX -margin;
				int offsetRight =screenWidth -clickX -margin;
				if (offsetRight >=p.width) { //右侧空间足够
					if (offsetLeft >=p.width/2) {
						offsetCenter =p.width/2;								
					}else {
						offsetCenter =offsetLeft;								
					}
				}else if (offsetLeft >=p.width) { //左侧空间足够
					if (offsetRight >=p.width) {
						offsetCenter =p.width/2;
					}else {
						offsetCenter =p.width-offsetRight;
					}
				}else {
					offsetCenter =p.width/2;
				}
				p.leftMargin =clickX -offsetCenter;
			}
			
			
			if (offsetY ==1) {				
				startScaleAnimation(offsetCenter, p.height);
			} else if (offsetY ==2){				
				startScaleAnimation(offsetCenter, 0);
			}
			
			return;
		}
		
		
	}
	
	
	
	/** 设置缩放动画
	 * @return none
	 */
	private void startScaleAnimation(int pivotX, float pivotY) {
		// 添加缩放动画
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
		// Grows the popup from nothing to full size around (pivotX, pivotY), measured from its own
		// top-left corner, over 100 ms.
		animation.setDuration(100);
		searchView.startAnimation(animation);
	}
	

	
	/**查词(从本地词典或服务端查询),查询的单词为searchKey
	 * @return none
	 */
	final void searchWord(String word,boolean fromDict){	
		// The request always sends the searchKey field, and fromDict selects a local or a server
		// lookup.
		LogUtil.info(TAG, "开始查词cur_search_key："+searchKey);
		
		//显示等待状态
		int height2 =0;
		// Wait height: title plus padding plus the wait area, which is the large one with a tip
		// text when a lookup follows initialisation or install.
		height2 = height2 +titleHeight+topPadding;
		this.requestWaitView.setVisibility(View.VISIBLE); 
		this.resultContainer.setVisibility(View.GONE);
		
		// 查词状态
		if (initializing) { // 正在初始化海词
			this.requestWaitTipView.setText("首次使用\n正在初始化词典，请稍候...");        	
			this.requestWaitTipView.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams p =(FrameLayout.LayoutParams)requestWaitView.getLayoutParams();
			p.height =requestWaitHeightLarge;			
			height2 = height2 + requestWaitHeightLarge;			
		}else {			
			this.requestWaitTipView.setVisibility(View.GONE);
			FrameLayout.LayoutParams p =(FrameLayout.LayoutParams)requestWaitView.getLayoutParams();
			p.height =requestWaitHeight;
			height2 =height2 +requestWaitHeight;
		}		
		
		//调整整体布局
		adjustLayout(3, height2);		
			
		//查词
		if (fromDict) { //从词典查询
			Object[] args = new Object[3];
			args[0] = getApplicationContext();  //
			args[1] = searchKey;
			args[2] = dictPath;
			
			// A running lookup is cancelled and replaced so only the latest one reports to
			// onSuccess.
			if (dictTask !=null) {
				dictTask.cancelTask();
				dictTask =null;
			}
			dictTask =new ApiTask(ApiTask.TYPE_SEARCH_LOCAL_DICTIONARY, args, this); // 本地查词
			dictTask.execute(new String[] { "" });
			return;			
		}
		
		// Server search arguments: context, the four credential strings, the word, then the four
		// static text layout values.
		Object[] args2 = new Object[10];
		args2[0] = getApplicationContext();
		args2[1] = sdkId;
		args2[2] = sdkSecret;
		args2[3] = sdkSubId;
		args2[4] = deviceId;
		args2[5] = searchKey;		
		args2[6] =this.maxTextWidth;
	    args2[7] =this.textSize;       
		args2[8] =this.textPadding;         
		args2[9] =this.textColor;
	
		if (dictTask !=null) {
			dictTask.cancelTask();
			dictTask =null;
		}
		dictTask =new ApiTask(ApiTask.TYPE_SEARCH_WORD, args2, this); // 服务端查词
		dictTask.execute(new String[] { "" });  
		
		return;
	}
	

	
	/** 初始化海词词典
	 * @return none
	 */
	final void initDictionary() {
		LogUtil.info(TAG, "开始初始化海词词典");
		
		//显示等待状态
		this.requestWaitView.setVisibility(View.VISIBLE); 
		this.resultContainer.setVisibility(View.GONE);
		this.requestWaitTipView.setText("首次使用\n正在初始化词典，请稍候...");        	
		this.requestWaitTipView.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams p =(FrameLayout.LayoutParams)requestWaitView.getLayoutParams();
		p.height =requestWaitHeightLarge;
		// Status 4 only resizes the popup; the init callback then posts message 3 to the handler
		// when a word is set.
		this.adjustLayout(4, 0);	
		
		Object[] args = new Object[6];
		args[0] = getApplicationContext();
		args[1] = sdkId;
		args[2] = sdkSecret;
		args[3] = sdkSubId;
		args[4] = deviceId;
		args[5] = searchKey;
		
		if (initTask !=null) {
			initTask.cancelTask();
			initTask =null;
		}
		
		initTask =new ApiTask(ApiTask.TYPE_INIT_APP, args, this); // 初始化海词词典
		initTask.execute(new String[] { "" });              
		
		return;
	}
	

	/**播放发音
	 * @param  clickView 被点击的发音控件
	 * @return none
	 * 核心功能：
	 * 1、本地词典发音：若发音文件已存在则直接播放，否则在有网络时下载，显示等待动画
	 * 2、其他发音：联网获取发音文件，显示等待动画
	 */
	void playSound(AlleniaLinearLayout clickView) {
		// The view must carry its item, which buildResultItem attaches only when the sound fields
		// are present.
		if (clickView ==null || clickView.searchItem ==null) {
			return;
		}
		
		
		// 从词典播放发音
		if (clickView.searchItem.getType() ==com.allenia.dict.sdk.view.SearchResult.TYPE_LOCAL) {
			
			//获取海词发音文件路径
			String filePath = clickView.searchItem.getSoundCode();
			String fpath =DataManager.getSoundDir(getApplicationContext());
			if (StringUtil.isEmpty(fpath)){
				return;
			}
			// The cached sound file is named by the MD5 of the sound code, so the same word
			// reuses the file offline.
			fpath = fpath +Md5Util.md5(filePath);		
			
			//判断发音文件是否存在
			if (DataManager.fileExists(fpath)) {
				AudioPlayer.play(fpath, this);		
				return;
			} 
			
			
			//文件不存在,判断是否有网络
			if (! NetworkUtil.isAnyNetworkConnected(getApplicationContext())){
				Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接", Toast.LENGTH_LONG).show();
				return;
			}
			
			// 连接状态,下载发音文件,要求下载前关闭旧任务
			View sound_iv =(View)clickView.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
			if (sound_iv !=null) {
				sound_iv.setVisibility(View.GONE);
			}
			
			View sound_pb =(View)clickView.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
			if (sound_pb !=null) {
				sound_pb.setVisibility(View.VISIBLE);
			}
			
			// 取消上一个单词的发音状态
			restoreSoundIcon(soundTask, true);
			
			Object[] args = new Object[3];
			args[0] = getApplicationContext();
			args[1] = filePath;
			// The clicked view is the third argument so restoreSoundIcon can find it in the task's
			// arguments.
			args[2] = clickView;
			
			
			soundTask =new ApiTask(ApiTask.TYPE_DOWNLOAD_SOUND, args, this); // 本地词典发音
			soundTask.execute(new String[] { "" });    
		} else {
			
			com.allenia.dict.sdk.view.SearchResult searchItem = clickView.searchItem;
			
			// 获取单词的uwid,key,soundCode,type,packageName
			String uwid = searchItem.getUwid();
			String key = searchItem.getKey();
			String soundCode = searchItem.getSoundCode();
			int type = searchItem.getType();
			String packageName = searchItem.getPackageName();
			
			// These fields travel with the online request, so an item missing any of them gets no
			// request.
			if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(key) || StringUtil.isEmpty(soundCode) || StringUtil.isEmpty(packageName)){
				return;
			} 
			
			// 连接状态,下载发音文件,要求下载前关闭旧任务
			View sound_iv =(View)clickView.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
			if (sound_iv !=null) {
				sound_iv.setVisibility(View.GONE);
			}
			
			View sound_pb =(View)clickView.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
			if (sound_pb !=null) {
				sound_pb.setVisibility(View.VISIBLE);
			}
			
			// 取消上一个单词的发音状态
			restoreSoundIcon(soundTask, true);
			
			Object[] args2 = new Object[11];
			args2[0] = getApplicationContext();
			args2[1] = sdkId;
			args2[2] = sdkSecret;
			args2[3] = sdkSubId;
			args2[4] = deviceId;
			args2[5] = uwid;
			args2[6] = key;
			args2[7] = soundCode;
			args2[8] = type;
			args2[9] = packageName;
			// The clicked view is the eleventh argument, the slot restoreSoundIcon reads for
			// online sound tasks.
			args2[10] = clickView;
			
			soundTask =new ApiTask(ApiTask.TYPE_PLAY_SOUND, args2, this); // 在线发音
			soundTask.execute(new String[] { "" });      			
		}
		
	}
	
	
	/** 安装本地海词词典
	 * @return none
	 */
	final void installDictionary() {
		LogUtil.info(TAG, "开始安装词库");
		
		//显示等待状态
		int height2 =0;
		height2 = height2 + titleHeight+topPadding;	
		this.requestWaitView.setVisibility(View.VISIBLE); 
		this.resultContainer.setVisibility(View.GONE);
		this.requestWaitTipView.setText("正在加载词库，请稍候...");        	
		this.requestWaitTipView.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams p =(FrameLayout.LayoutParams)requestWaitView.getLayoutParams();
		p.height =requestWaitHeightLarge;	
		requestWaitView.setLayoutParams(p);	
		height2 =height2 +requestWaitHeightLarge;
		// Status 6 places the popup for the install wait, and onSuccess starts a local lookup when
		// the install succeeds.
		adjustLayout(6, height2);		
			
		String ciku = DataManager.getDefaultDataDir(getApplicationContext()) +"allenia_sdk_ciku";
		Object[] args = new Object[2];
		
		// The install task gets the store directory and the downloaded archive path, which is the
		// same path checkDictAndSearch looks for.
		args[0] = this.dictPath;
		args[1] = ciku;
		
		if (installTask !=null) {
			installTask.cancelTask();
			installTask =null;
		}
		
		installTask =new ApiTask(ApiTask.TYPE_INSTALL_DICTIONARY, args, this);    // 安装词库
		installTask.execute(new String[] { "" });  
		
		return;
	}	
	

	/**
	 * Starts a SdkDPlaySoundThread with both paths, unless either is empty.
	 */
	void startAsync(String filePath, String fpath){
		if (StringUtil.isEmpty(filePath) || StringUtil.isEmpty(fpath)) {
			return;
		}
		
		Thread t =new SdkDPlaySoundThread(this,filePath,fpath);
		t.start();
		return;
	}
	

	
	
	/**
	 * Finds the speaker view in the task arguments by their length: 11 arguments mean an online
	 * sound task with the view at index 10, and 3 mean a local download with it at index 2.
	 */
	private void restoreSoundIcon(ApiTask task, boolean cancel) {
		if (task == null) {
			return;
		}

		AlleniaLinearLayout sound_item = null;
		Object[] args = task.getArgs();
		if (args != null) {
			if (args.length >= 11) {
				sound_item = (AlleniaLinearLayout) args[10];
				restoreSoundIcon(sound_item);
			} else if (args.length >= 3) {
				sound_item = (AlleniaLinearLayout) args[2];
				restoreSoundIcon(sound_item);
			}
		}
		// When cancel is false the task has already ended and reported, so only the icon is
		// restored.
		if (cancel) {
			task.cancelTask();
		}
	}

		
	
	/**发音结束或失败时恢复喇叭图标
	 * @param sound_item 发音控件
	 * @return none
	 */
	private void restoreSoundIcon(AlleniaLinearLayout sound_item) {
		// Shows the speaker icon again and hides the progress view, which reverses what playSound
		// did before starting a task.
		if (sound_item == null) {
			return;
		}

		View sound_iv = (View) sound_item.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
		if (sound_iv != null) {
			sound_iv.setVisibility(View.VISIBLE);
		}

		View sound_pb = (View) sound_item.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
		if (sound_pb != null) {
			sound_pb.setVisibility(View.GONE);
		}		
					
		return ;
	}	
	
	
	
	
	/**请求推荐词典个数
	 * @return none
	 */
	final void queryRecommend(){
		
		// The count is only requested while the result title is visible and a word is set.
		if (resultTitleView.getVisibility() !=View.VISIBLE) {
			return;
		}
		
		if (StringUtil.isEmpty(searchKey)){
			return;
		}
		
		// The count view is hidden and the spinner shown until onSuccess replaces them.
		this.resultTitleNumView.setVisibility(View.GONE);		
		this.showLoading();        	
		
		//取消旧的请求
		if (recommendTask !=null) {
			recommendTask.cancelTask();
			recommendTask =null;
		}
		
		LogUtil.info(TAG, "开始查询推荐词典的个数");		
		
		// The request carries the credentials and the word; its reply is handled in the
		// TYPE_OPEN_MORE_DICTIONARY branch of onSuccess.
		Object[] args = new Object[6];
		
		args[0] = getApplicationContext();
		args[1] = sdkId;
		args[2] = sdkSecret;
		args[3] = sdkSubId;
		args[4] = deviceId;
		args[5] = searchKey;
		
		recommendTask =new ApiTask(ApiTask.TYPE_OPEN_MORE_DICTIONARY, args, this); // 查询推荐词典
		recommendTask.execute(new String[] { "" });
		
		return ;
	}
	

	/**添加单词至海词生词本
	 * @param imageView
	 * @return none
	 */
	void addWord(AlleniaImageView imageView){
		
		if (imageView ==null || imageView.searchItem ==null) {
			return;
		}
		
		com.allenia.dict.sdk.view.SearchResult item =imageView.searchItem;
		
		String uwid = item.getUwid();
		String packageName = item.getPackageName();
		if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(packageName)) {
			return;
		}
		
		try {
			// The add request is written through the external app's content provider, with the
			// credential values plus uwid and package name.
			ContentValues values = SearchRequestBuilder.buildRequestValues(sdkId, sdkSecret, deviceId, sdkSubId);
			if (values ==null) {
				return;
			}
			
			values.put("search_uwid", uwid);
			values.put("search_packagename", packageName);		
			Uri uri = getApplicationContext().getContentResolver().insert(
					Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/add_scb"), values);
			
			if (uri ==null) {
				LogUtil.warn(TAG, "添加单词失败");
				return;
			}
			
			LogUtil.info(TAG, uri.toString());
			
			// 解析uri
			int index =uri.getPath().indexOf("/", 1);
			if (index >0) {
				String resultCode =uri.getPath().substring(index +1);
				if ("1".equals(resultCode)) {
					LogUtil.warn(TAG, "添加成功");	
					// The item is marked added, so a rebuilt entry shows the added icon with no
					// click listener; the view already on screen keeps its listener.
					imageView.searchItem.setScbAdded(true);
					Drawable drableScb = ResourceUtil.getDrawable(getApplicationContext(), "drawable", "allenia_pop_already_add");
					if (drableScb != null) {
						imageView.setImageDrawable(drableScb);
					}
					return;
				} else if ("0".equals(resultCode)) {
					LogUtil.warn(TAG, "该词典未激活,不能添加到生词本");
					Toast.makeText(getApplicationContext(), "该词典未激活,不能添加到生词本", Toast.LENGTH_LONG).show();
					return;
				}
			}				
		} catch (Exception e) {
			LogUtil.logException(TAG, e);
		}
		
		// Reached on a null URI's early return aside, for any other result code, a path without a
		// second slash, or an exception.
		LogUtil.warn(TAG, "添加单词失败，返回数据错误或发生异常");
		return;
	}

	
	/**
	 * 打开查询结果的详细页面
	 */
	void openResultDetail(com.allenia.dict.sdk.view.SearchResult searchItem){
		if (searchItem ==null) {
			return;
		}
		
		//判断是否需要安装海词
		if (!PackageUtil.isPackageVersionAtLeast(this,PACKAGE_NAME, MIN_VERSION)){
			String apkFileName =getApkFileName();
			String apkFilePath =DataManager.getFilePath( getApplicationContext(),apkFileName);
            if (apkFilePath !=null) {
            	if (searchItem.isRecommend()) {
            		// 联网查询
            		showDownloadBar(3, apkFilePath);  
				}else {
					showDownloadBar(2, apkFilePath);
				}
            	return;
            }
            
            // A running download of the word store does not block this offer; only a package
            // download does.
            if (downloadManager.isDownloading() && !downloadManager.isCiku()) {
				Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知", Toast.LENGTH_LONG).show();
				return;
			}            
            
            if (searchItem.isRecommend()) { //联网查询
            	showDownloadBar(3, null);  
			}else { // 查看详细讲解
				showDownloadBar(2, null);
			}				
            
			return;
		}
		
		//查看单词详情      
		Thread t =new SdkDLookDetailThread(this,searchItem);
		t.start();
		
		return;
	}
	
	
	/**
	 * 打开海词词典
	 */
	final void openDictDefault(){		
		//判断是否需要安装海词
		if (!PackageUtil.isPackageVersionAtLeast(this, PACKAGE_NAME, MIN_VERSION)){
			
			// Same install or download decision as openResultDetail, using the more-dictionaries
			// wording of status 1.
			String apkFileName =getApkFileName();
			String apkFilePath =DataManager.getFilePath(getApplicationContext(),apkFileName);
            if (apkFilePath !=null) {
            	showDownloadBar(1, apkFilePath);            	
            	return;
            }
            
            if (downloadManager.isDownloading() && !downloadManager.isCiku()) {
				Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知", Toast.LENGTH_LONG).show();
				return;
			}
    		
            showDownloadBar(1, null);		
			return;
		}
		
		//打开海词词典	
		Thread t =new SdkDMoreDictionaryThread(this);
		// With the app installed, a SdkDMoreDictionaryThread is started for this activity.
		t.start();
		
		return;
	}
	

	
	

	/**异步任务成功回调
	 * @param taskType 任务类型
	 * @param taskResult 任务结果
	 * @return none
	 */
	@Override
	public void onSuccess(int taskType, TaskResult taskResult) {
		// Each branch clears the field of its own task first, so later checks of that field see no
		// pending work.
		Message message =null;
		Bundle bundle =null;
		
		//服务端查词
		if (taskType ==ApiTask.TYPE_SEARCH_WORD) {
			// A search result clears initializing, which lets back and outside taps close the
			// popup again.
			initializing =false;			
			dictTask =null;
			// A handled result shows no lookup; message 1 is posted to the handler after 100 ms
			// instead.
			if (taskResult.handled) {  //跳转下载页  
				handler.sendEmptyMessageDelayed(1, 100);
				return;	
			}
		
			showDictResult((SearchResult)taskResult.data, false);
			
			return;
		}
		
		
		//从词典查询
		if (taskType ==ApiTask.TYPE_SEARCH_LOCAL_DICTIONARY) {
			initializing =false;			
			dictTask =null;
			showDictResult((SearchResult)taskResult.data, true);
			return;
		}
		
		
		
		//获取单词在线发音文件
		if (taskType ==ApiTask.TYPE_PLAY_SOUND) {			
			// The task has finished, so its icon is restored without cancelling it.
			restoreSoundIcon(soundTask, false);
			soundTask =null;		
			if ("ok".equals(taskResult.message)) {//成功  播放海词发音
				String filePath = (String)taskResult.data;
				// The data "0" stands for an unactivated dictionary and gives a toast; any other
				// path is sent as message 2 with the package name from argument 9.
				if ("0".equals(filePath)) {
					Toast.makeText(getApplicationContext(), "该词典未激活,每天只能发音一次", Toast.LENGTH_LONG).show();
				}else {
					message = new Message();		
				    bundle = new Bundle();
					bundle.putString("filePath", filePath);
					bundle.putString("packageName",(String)taskResult.args[9]);
					message.setData(bundle);				
					message.what = 2;
					handler.sendMessageDelayed(message, 100);
				}
			} else {
				Toast.makeText(getApplicationContext(), "获取单词发音失败", Toast.LENGTH_LONG).show();
			}
			
			return;
		} 
		
		// 获取本地词典发音回调
		if (taskType ==ApiTask.TYPE_DOWNLOAD_SOUND) {			
			restoreSoundIcon(soundTask, false);
			soundTask =null;
			if ("ok".equals(taskResult.message)) {//成功  					
				AudioPlayer.play((String) taskResult.data, this);
			} else {
				Toast.makeText(getApplicationContext(), "获取单词发音失败", Toast.LENGTH_LONG).show();
			}
			
			return;
		} 
		
		
		//获取推荐词典个数
		if (taskType ==ApiTask.TYPE_OPEN_MORE_DICTIONARY) {
			LogUtil.info(TAG ,"得到查询推荐词典的返回结果");
			recommendTask =null;
			// The spinner is hidden whatever the outcome.
			hideLoading();
			
			//解析结果
			if ("ok".equals(taskResult.message)) {
				JSONObject json =JsonParserUtil.parseJsonObject((String)taskResult.data);					
				int count =JsonParserUtil.optInt(json,"count");
				// A negative count is shown as 0; JSON without a count gives whatever optInt
				// returns and the same clamp applies.
				if (count < 0) {
					count = 0;
				}
				LogUtil.info(TAG ,"推荐词典个数：" +count);				
                recommendCount =count;            
                
				this.resultTitleNumView.setText("("+recommendCount+")");					
				this.resultTitleNumView.setVisibility(View.VISIBLE);
				
				String label = JsonParserUtil.optString(json, "label");
				String define =JsonParserUtil.optString(json, "define");
				
				// Without both a label and a definition only the tip text becomes not-found; the
				// tip keeps its current visibility and no list is added.
				if (StringUtil.isEmpty(label) || StringUtil.isEmpty(define)){
					this.notFoundTipView.setText("未找到");
					return;
				}
				
				this.notFoundTipView.setVisibility(View.GONE);
				
				// 只显示第一个推荐词典	
				TextPair pair = new TextPair();
				pair.setPrimary(label);
				pair.setSecondary(define);
				List list =new ArrayList();
				list.add(pair);					
				// Only the first recommended dictionary is shown; the tip is hidden first so
				// showRecommendList subtracts its reserved height.
				showRecommendList(list);
				
				return;
			}
			
			LogUtil.info(TAG, "没有查到推荐词典");
			this.notFoundTipView.setText("未找到");
			
			return;
		} 
		
		 // 初始化词典
		if (taskType ==ApiTask.TYPE_INIT_APP) { 
			initTask =null;			
			if ("ok".equals(taskResult.message)) {
				LogUtil.info(TAG, "初始化海词词典成功");
				
				if (! StringUtil.isEmpty(searchKey)) {
					// initializing stays set until the search result arrives, so the user cannot
					// close the popup between initialisation and lookup; message 3 follows after
					// 100 ms.
					initializing =true; //设置状态 未查到前返回不能隐藏				
					handler.sendEmptyMessageDelayed(3, 100); // 发起查询
				} else {
					requestWaitView.setVisibility(View.GONE);
				}
			} else {
				LogUtil.info(TAG, "初始化海词词典失败");
				Toast.makeText(getApplicationContext(), "初始化海词词典失败", Toast.LENGTH_LONG).show();
				requestWaitView.setVisibility(View.GONE);
			}
			return;
		} 
		
		
		// 安装词库
		if (taskType ==ApiTask.TYPE_INSTALL_DICTIONARY) { 
			installTask =null;			
			
			if ("ok".equals(taskResult.message)) {
				LogUtil.info(TAG, "安装词库成功");	
				
				if (! StringUtil.isEmpty(searchKey)) {
					//设置状态 未查到前返回不能隐藏
					initializing =true; 	
					searchWord(searchKey,true);   //安装成功 开始查词 
				} else {
					requestWaitView.setVisibility(View.GONE);
				}
			} else {
				LogUtil.info(TAG, "安装词库失败");
				Toast.makeText(getApplicationContext(), "词库加载失败", Toast.LENGTH_LONG).show();
				requestWaitView.setVisibility(View.GONE);
				// A failed install deletes the store files, so checkFilesExist does not report
				// them on the next launch.
				LocalDictManager.deleteDictFiles(this.dictPath);				
			}
			return;
		} 
		

	}

	
	

	/**异步任务失败回调
	 * @param taskType 任务类型
	 * @param taskResult 任务结果
	 * @return none
	 */
	@Override
	public void onFailure(int taskType, TaskResult taskResult) {
		return;
	}
	
	
	// 显示加载圈 
	public void showLoading() {
		// The spinner is a frame animation loaded from loadingAnimRes; if loading fails the view
		// is shown with no animation.
		resultTitleReqView.setVisibility(View.VISIBLE);
		try {
			loadingAnim =(AnimationDrawable)getApplicationContext().getResources().getDrawable(loadingAnimRes);
		} catch (Exception e) {
			loadingAnim = null;
		}
		
		if (loadingAnim != null) {
			resultTitleReqView.setBackgroundDrawable(loadingAnim);
			loadingAnim.start();
		}
	}


	
	// 隐藏加载圈
	public void hideLoading() {
		resultTitleReqView.setVisibility(View.GONE);
		
		// The static background is restored so the view does not keep the last animation frame.
		if (loadingBgRes >0) {
			resultTitleReqView.setBackgroundResource(loadingBgRes);
		}

		if (loadingAnim !=null) {
			loadingAnim.stop();
			loadingAnim = null;
		}
	}
	
	
	/**
	 * 在后台下载词库
	 * 
	 * @return none
	 */
	final void downloadDictInBackground() {
		//检测当前存储路径是否有效
		String filePath =DataManager.getDefaultDataDir(getApplicationContext());
	    if (StringUtil.isEmpty(filePath)) {
			return;
		}
		
		if (!NetworkUtil.isAnyNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接", Toast.LENGTH_LONG).show();
			return;
		}
		
		//获取词库下载地址
		String downloadURL = UrlBuilder.getSdkUrl();
		
		if (StringUtil.isEmpty(downloadURL)) {
			return;
		}	
		
		// The word store is saved under a fixed name in the data directory, the name
		// checkDictAndSearch and installDictionary look for; the last argument marks it as the
		// store download.
		downloadManager.startDownload(downloadURL, filePath,"allenia_sdk_ciku", getPackageName(),true);			

		Toast.makeText(getApplicationContext(), "词库已在后台下载,稍后即可使用。", Toast.LENGTH_LONG).show();
		
		return;
	}

	
	/**
	 * 下载安装包并通知安装
	 * 
	 * @return none
	 */
	final void downloadDictWithNotify() {
		//检测当前存储路径是否有效
		String filePath =DataManager.getDefaultDataDir(getApplicationContext());
	    if (StringUtil.isEmpty(filePath)) {
			return;
		}
		
		if (!NetworkUtil.isAnyNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接", Toast.LENGTH_LONG).show();
			return;
		}
		
		//获取安装包下载地址
		String downloadURL = UrlBuilder.buildDownloadUrl(getApplicationContext(), sdkId, sdkSecret, deviceId, sdkSubId);
		
		if (StringUtil.isEmpty(downloadURL)) {
			return;
		}	
		
		String fileName =getApkFileName();			
		// The package download uses getApkFileName, so checkDictAndSearch, openResultDetail and
		// openDictDefault can find or delete the same file.
		downloadManager.startDownload(downloadURL, filePath,fileName, getPackageName(),false);			

		Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知", Toast.LENGTH_LONG).show();
		
		return;
	}
	
	
	/**
	 * 关闭sdk弹窗
	 * @return none
	 */
	final void closeActivity() {

		// 关闭相关资源
		cancelTasks();
		// Tasks and the receiver are released before finish, so no callback or broadcast updates
		// views of a finishing activity.
		unregisterDownloadReceiver();
		
		//关闭Activity
		finish();
		// Passing 0 for both animations closes the popup without a window transition.
		overridePendingTransition(0, 0);
		
		return;
	}
	
	
	
	
	/**
	 * 关闭异步任务
	 * @return none
	 */
	private void cancelTasks() {
		// 关闭异步线程
		if (dictTask != null) {
			// Every task is cancelled and its field cleared; a second call, as from onDestroy
			// after closeActivity, finds nothing to do.
			dictTask.cancelTask();
			dictTask = null;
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
	 * 注册下载完成广播接收器
	 */
	private void registerDownloadReceiver() {
		// The receiver listens for the download broadcast action while a word-store download is
		// shown in the tip.
		downloadReceiver =new SdkDDownloadReceiver(this);
	    IntentFilter localFilter = new IntentFilter();
	    localFilter.addAction("cn.dict.android.pro.sdk.download_apk");
	    registerReceiver(downloadReceiver, localFilter);
	}
	
	
	private void unregisterDownloadReceiver() {
		// The field is cleared after unregistering because Android throws when a receiver is
		// unregistered twice, and this runs from both closeActivity and onDestroy.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}		
		downloadReceiver = null;
	}
	

	
	/**
	 * 获取海词安装包文件名称(不带路径)
	 */
	private String getApkFileName(){
		// The name depends on the SDK id, secret and MIN_VERSION, so a different key or required
		// version expects a different package file.
		String key =sdkId +sdkSecret +MIN_VERSION;
		key =Md5Util.md5(key);
		String apkFileName =key +".apk";
		return apkFileName;
	}


	/**
	 * 点击事件监听
	 */
	private View.OnClickListener clickListener =new SdkDClickListener(this);;	
	
	/**
	 * 消息Handler类   
	 */
	private Handler handler=new SdkDHandler(this);
	
	
	
	/**
	 * Measures with AT_MOST limits of contentWidth and maxHeight, the most the popup can give its
	 * content; a null view counts as 0.
	 */
	private int measureHeight(View view) {
		if (view == null) {
			return 0;
		}
		
		view.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
				maxHeight, View.MeasureSpec.AT_MOST));
		
		return view.getMeasuredHeight();
	}

	@Override
	public void onPlayStart(String filePath, boolean success) {
		
	}

	
	@Override
	public void onPlayComplete(String filePath, boolean success) {
		
	}


	@Override
	public void onPlayError(String filePath, boolean success) {
		// A file that fails to play is deleted, so the next playSound finds no cached file and
		// downloads it again.
		DataManager.deleteFile(filePath);
	}

}
