/*
 * Shows a word-lookup popup for the word passed in the launching intent and places it next to the
 * tapped word using the coordinates in the same intent. onCreate reads the extras and derives
 * every size, binds views by tag, then loadData either shows a cached result or starts an ApiTask.
 * That task is a network lookup when the external dictionary package is missing or older than
 * 5.3.0, and a local lookup through that package otherwise. Task results come back through
 * onSuccess, which dispatches on the task type to showSearchResult, showRecommend, the sound
 * handling or the install and init steps. Each step resizes and repositions the popup through
 * layoutPopup, which keeps popupGravity across calls so later growth stays on the side picked
 * first. Each kind of task has its own field, the old one is cancelled before a new one is stored,
 * and cancelTasks clears all five when the activity closes.
 */
package com.allenia.dict.sdk.view;

import android.app.Activity;
import android.content.ContentValues;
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
 * Receives every background result through onSuccess as a TaskCallback. The PlayerCallback methods
 * at the bottom have empty bodies, so playback start, completion and errors change nothing here.
 * The click listener and the handler are built with this instance and call back into its
 * package-private methods.
 */
public class AlleniaSdkGActivity extends Activity implements
        TaskCallback, PlayerCallback {
    private static final String TAG = "AlleniaSdkGActivity";
    
    /** 弹框视图 */
    private View searchView;
    /** 搜索工具栏（隐藏） */
    private View searchToolView;
    /** 搜索结果容器 */
    private LinearLayout resultLayout;
    /** 搜索结果提示视图 */
    private AlleniaTextView resultTip;
    /** 搜索结果标题栏 */
    private View resultTitle;
    /** 查询单词文本视图 */
    private TextView resultKeyText;
    /** 参考词典图标 */
    private ImageView resultTitleIcon;
    /** 参考词典文本 */
    private TextView resultTitleText;
    /** 推荐词典个数文本 */
    private TextView resultNumText;
    /** 查询推荐词典时的加载动画视图 */
    private ImageView resultReqIcon;
    /** 未找到释义（或无网络）提示 */
    private TextView notFoundTip;
    /** 请求等待视图 */
    View requestWaitView;
    /** 请求等待视图-查询单词 */
    private TextView requestWaitKey;
    /** 请求等待视图-进度条 */
    private ProgressBar requestWaitProgress;
    /** 请求等待视图-等待描述 */
    private TextView requestWaitTip;
    /** 下载提示视图 */
    private View downloadView;
    /** 下载提示框 */
    private LinearLayout downloadDialog;
    /** 下载提示文本 */
    private TextView downloadText;
    /** 下载提示取消按钮 */
    private TextView downloadCancelBtn;
    /** 下载提示下载/安装按钮 */
    AlleniaTextView downloadOkBtn;
    /** SDK授权码 */
    String sdkSecret = null;
    /** SDK用户ID */
    String sdkId = null;
    /** SDK子ID */
    String sdkSubId = null;
    /** 设备标识 */
    String deviceId = null;
    /** 查询单词 */
    String searchKey = null;
    /** 相关单词 */
    private String relatedKeys = null;
    /** 点击位置x坐标 */
    private int clickX = 0;
    /** 点击位置y坐标 */
    private int clickY = 0;
    /** 点击单词的上边界y坐标 */
    private int clickUpY = 0;
    /** 点击单词的下边界y坐标 */
    private int clickDownY = 0;
    /** 是否满屏显示，true表示满屏显示，false则只展示在窗口区域内 */
    private boolean fullscreen = true;
    /** 点击坐标是否超出有效范围，超出时弹框居中展示 */
    private boolean clickOutside = false;
    /** 屏幕宽 */
    private int screenWidth = 0;
    /** 屏幕高 */
    private int screenHeight = 0;
    /** 状态栏高度 */
    private int statusBarHeight = 0;
    /** 可显示区域高度（不包括状态栏） */
    private int usableHeight = 0;
    /** 弹框宽度 */
    private int popupWidth = 0;
    /** 弹框中等高度 */
    private int mediumHeight = 0;
    /** 弹框最大高度 */
    private int maxHeight = 0;
    /** 弹框顶部空余高度 */
    private int contentOffset = 0;
    /** 请求等待视图高度 */
    private int collapsedHeight = 0;
    /** 初始化词典或加载词库时的请求等待视图高度 */
    private int loadingHeight = 0;
    /** 初始状态下的附加高度 */
    private int headerGap = 0;
    /** 展示结果时的附加高度 */
    private int gap = 0;
    /** 无释义时内容区高度 */
    private int minHeight = 0;
    /** 弹框固定附加高度 */
    private int itemGap = 0;
    private int zeroOffset = 0;
    /** 下载提示框宽度 */
    private int contentWidth = 0;
    /** 弹框到展示区域边缘的距离 */
    private int edgeMargin = 0;
    /** 弹框附加高度 */
    private int extraHeight = 0;
    /**
     * Assigned from extraHeight in initFromIntent, which is 0 there, and subtracted from the
     * definition text width when sideWidth is computed.
     */
    private int extraOffset = 0;
    /** 释义文本宽度 */
    private static int sideWidth = 0;
    /** 释义字号 */
    private static int fontSize = 14;
    /** 释义间距 */
    private static int fontPadding = 6;
    /** 释义颜色 */
    private static String textColor = "#404040";
    /** 弹框相对点击位置：1上方，2下方，3居中 */
    private int popupGravity = 1;
    /** 加载动画 */
    private AnimationDrawable loadingAnim = null;
    /** 加载动画资源ID */
    private int loadingAnimRes = 0;
    /** 加载动画停止后的背景图 */
    private int idleBgRes = 0;
    /** 已加入生词本图标 */
    private int addedIconRes = 0;
    /** 未加入生词本图标 */
    private int notAddedIconRes = 0;
    /** 查词任务 */
    private ApiTask searchTask = null;
    /** 查询推荐词典个数的任务 */
    private ApiTask recommendTask = null;
    /** 初始化海词词典的任务 */
    private ApiTask initTask = null;
    /** 获取单词发音的任务 */
    private ApiTask soundTask = null;
    /** 安装词库的任务 */
    private ApiTask installTask = null;
    /** 后台下载管理类 */
    private Downloader dictManager = null;
    /** 音标字体 */
    private Typeface typeface = null;
    /** 是否正在首次初始化词典 */
    private boolean initializing = false;
    /** 推荐词典个数 */
    int resultCount;
    /** 屏幕方向：1竖屏，2横屏 */
    private int screenMode = 2;
    /** 词库路径 */
    private String dictApkPath;
    // -----------------------------------------------------------------------------------------------------------------
    private View.OnClickListener clickListener = new AlleniaSdkGClickListener(this);
    /**
     * Receives delayed messages posted by this class with what codes 0 to 4. Code 0 follows a
     * result that still needs recommended dictionaries. Code 1 follows a local search whose result
     * is marked handled. Code 2 carries filePath and packageName for a sound. Code 3 follows a
     * successful dictionary init. Code 4 follows the notice that the local word data is already
     * downloading. What each code then does is decided by the handler class.
     */
    private Handler handler = new AlleniaSdkGHandler(this);
    
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so this call comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys control the music stream while the popup is in front,
        // which is the stream the pronunciation audio adjusts.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // -------------------------------------------------------------------------------------------------------------
        int layoutId = ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdke");
        // Inflated with no parent, so the layout's root must be a LinearLayout for this cast.
        // bindViews later sets its gravity, and it holds both the popup and the download prompt.
        LinearLayout rootView = (LinearLayout) getLayoutInflater().inflate(layoutId, null);
        setContentView(rootView);
        // The order matters. bindViews reads screenMode, clickOutside and contentWidth, and
        // loadData reads popupWidth and searchKey, and all of these are set in initFromIntent.
        initFromIntent();
        bindViews(rootView);
        loadData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Asks every pending task to cancel and clears its field before the activity goes away.
        // closeActivity does the same before finish, so a normal close runs this twice, and the
        // second pass finds every field null.
        cancelTasks();
        super.onDestroy();
    }
    
    /** 处理手机硬件返回键：
     * （1）如果正在初始化词典或安装词库，则不处理
     * （2）否则停止发音任务并关闭页面 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in every case. During dictionary init, word-data install or the first
        // search after them, it does nothing, so the popup cannot be dismissed halfway through
        // setup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (initTask != null || installTask != null || initializing) {
                return true;
            }
            // While the wait view is showing, a sound task may still have its progress bar up.
            // finishApiTask restores that button's icon and cancels the task before the close.
            if (requestWaitView.getVisibility() == View.VISIBLE) {
                // 结束声音任务
                finishApiTask(soundTask, true);
                soundTask = null;
                closeActivity();
            } else {
                closeActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /** 处理点击非弹框区域关闭 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While init, install or the first search runs, taps are passed on unchanged and never
        // close the popup.
        if (this.initTask != null || this.installTask != null || this.initializing) {
            return super.dispatchTouchEvent(ev);
        }
        int y = (int) ev.getY(); // 点击事件y坐标
        int x = (int) ev.getX(); // 点击事件x坐标
        if (searchView.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) searchView.getLayoutParams();
            int h = p.height; // 弹框高度
            int w = p.width; // 弹框宽度
            int t = p.topMargin; // 上边距
            int l = p.leftMargin; // 左边距
            // Raw event y is in window coordinates, while the popup's topMargin is measured below
            // the status bar, so statusBarHeight is removed first. In fullscreen statusBarHeight
            // stays 0 and nothing is subtracted.
            int py = y - statusBarHeight;
            // In landscape both axes are tested. When clickOutside is set, layoutPopup leaves
            // leftMargin unset and the root's horizontal centring places the popup, so its real
            // left edge is recomputed here. With screenWidth 1280 and width 630 that is 325.
            if (screenMode == 2) {
                if (clickOutside) {
                    l = (screenWidth - w) / 2;
                }
                if (py < t || py > t + h || x < l || x > l + w) {
                    closeActivity(); // 关闭Activity
                }
            } else {
                // In portrait only the vertical band is tested. A tap beside the popup that falls
                // within its top and bottom does not close it.
                if (py < t || py > t + h) {
                    closeActivity(); // 关闭Activity
                }
            }
        }
        // The event is still dispatched after closeActivity, so views under the tap receive it
        // while the activity finishes.
        return super.dispatchTouchEvent(ev); // 其他区域参与正常的事件响应
    }
    
    /** 处理软件屏幕的横竖屏切换 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.info(TAG, "onConfigurationChanged()");
        // Any configuration change closes the popup, because the tap coordinates and the sizes
        // computed from the old display no longer match.
        closeActivity();
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    /** 初始化变量工作 */
    private void initFromIntent() {
        Intent intent = getIntent();
        this.sdkId = intent.getStringExtra("allenia_sdk_id");
        this.sdkSecret = intent.getStringExtra("allenia_sdk_secret");
        this.sdkSubId = intent.getStringExtra("allenia_sdk_sub_id");
        this.deviceId = intent.getStringExtra("allenia_sdk_deviceId");
        this.searchKey = intent.getStringExtra("search_key");
        this.relatedKeys = intent.getStringExtra("related_keys");
        // Missing coordinate extras default to 0. The all-zero case fails the clickUpY < clickY <
        // clickDownY test at the end of this method, so the popup is centred.
        this.clickX = intent.getIntExtra("click_x", 0);
        this.clickY = intent.getIntExtra("click_y", 0);
        this.clickUpY = intent.getIntExtra("click_up_y", 0);
        this.clickDownY = intent.getIntExtra("click_down_y", 0);
        this.fullscreen = intent.getBooleanExtra("allenia_flag_fullscreen", true);
        // In fullscreen, statusBarHeight keeps its initial 0, so usableHeight equals screenHeight.
        // Otherwise the bar height is read once and subtracted in the layout maths and in
        // dispatchTouchEvent.
        if (this.fullscreen) {
            // 全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 状态栏高度
            this.statusBarHeight = AlleniaManager.getStatusBarHeight(this);
        }
        // 窗口变量
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Display size is read once here. onConfigurationChanged closes the activity rather than
        // recomputing these values.
        this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        this.usableHeight = this.screenHeight - this.statusBarHeight;
        int shortSide = 0;
        // 横屏
        if (this.screenWidth > this.screenHeight) {
            shortSide = this.screenHeight;
            this.screenMode = 2;
        } else {
            shortSide = this.screenWidth;
            this.screenMode = 1;
        }
        // 布局变量
        this.popupWidth = shortSide * 14 / 16; // 弹框宽度
        this.mediumHeight = shortSide * 3 / 5; // 弹框中等高度
        this.maxHeight = shortSide * 4 / 5; // 弹框最大高度
        this.contentOffset = 0;
        // Fixed heights are given in dp and converted to pixels for this display. loadingHeight
        // adds 70 dp on top of the collapsed wait height to make room for the two-line first-use
        // tip.
        this.collapsedHeight = StringUtil.dpToPx(getApplicationContext(), 80.0f);
        this.loadingHeight = collapsedHeight + StringUtil.dpToPx(getApplicationContext(), 70.0f);
        this.headerGap = StringUtil.dpToPx(getApplicationContext(), 20.0f);
        this.gap = StringUtil.dpToPx(getApplicationContext(), 30.0f);
        this.minHeight = StringUtil.dpToPx(getApplicationContext(), 50.0f);
        this.itemGap = StringUtil.dpToPx(getApplicationContext(), 20.0f);
        this.zeroOffset = 0;
        this.contentWidth = popupWidth;
        this.edgeMargin = StringUtil.dpToPx(getApplicationContext(), 10.0f);
        this.extraHeight = 0;
        this.extraOffset = extraHeight;
        // sideWidth is static, so the instance created last sets it for every instance. It is
        // passed to the local search task as the width available for definition text. At density
        // 2: 630 - 40 (itemGap) - 40 (20 dp) - 0 = 550.
        AlleniaSdkGActivity.sideWidth = popupWidth - itemGap - StringUtil.dpToPx(getApplicationContext(), 20.0f) - extraOffset;
        // 加载动画资源
        this.loadingAnimRes = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_sdkb_req_animation");
        this.idleBgRes = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_sdkb_req1");
        this.addedIconRes = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_pop_already_add");
        this.notAddedIconRes = ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_pop_not_add");

        // Downloader is obtained through getInstance, and that one object serves both showStatus's
        // "already downloading" checks and the two background download starters.
        dictManager = Downloader.getInstance(getApplicationContext());
        if (this.typeface == null) {
            this.typeface = PhoneticFontUtil.loadPhoneticFont(getApplicationContext());
        }
        // dictApkPath is the directory checked by LocalDictManager, handed to the install task and
        // emptied when an install fails. The clickOutside test after this line flags a tap whose x
        // is off screen, whose word band leaves the usable height, or whose y is not strictly
        // between clickUpY and clickDownY. Any of these makes every layout branch centre the
        // popup.
        dictApkPath = DataManager.getCikuDir(getApplicationContext());
        // 点击坐标是否超出有效范围
        this.clickOutside = clickX < 0 || clickX > screenWidth
                || clickUpY < 0 || clickDownY > usableHeight
                || clickUpY >= clickY || clickY >= clickDownY;
    }
    
    /** 核心视图的查找 */
    private void bindViews(LinearLayout rootView) {
        // A null root leaves every view field null, and loadData would then fail on searchView.
        if (rootView == null) {
            return;
        }
        // In portrait the root always centres the popup horizontally and leftMargin stays 0. In
        // landscape it centres only for an outside click; otherwise layoutPopup places the popup
        // through leftMargin.
        if (screenMode == 1) {
            rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            if (clickOutside) {
                rootView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        // 找到元素
        this.searchView = rootView.findViewWithTag("allenia_sdkb_search");
        this.searchView.setBackgroundResource(ResourceUtil.getResourceId(getApplicationContext(), "drawable", "allenia_sdke_bg"));
        this.searchToolView = rootView.findViewWithTag("allenia_sdkb_search_tool");
        // The search toolbar and its divider line are hidden for this popup in every case.
        this.searchToolView.setVisibility(View.GONE);
        View searchToolLineView = rootView.findViewWithTag("allenia_sdkb_search_tool_line");
        searchToolLineView.setVisibility(View.GONE);
        this.resultLayout = (LinearLayout) rootView.findViewWithTag("allenia_sdkb_search_result");
        this.resultTip = (AlleniaTextView) rootView.findViewWithTag("allenia_sdkb_search_result_tip");
        this.resultTip.setOnClickListener(clickListener);
        this.resultTitle = rootView.findViewWithTag("allenia_sdkb_search_result_title");
        this.resultKeyText = (TextView) rootView.findViewWithTag("allenia_sdkb_search_result_title_key");
        this.resultTitleIcon = (ImageView) rootView.findViewWithTag("allenia_sdkb_search_result_title_icon");
        this.resultTitleText = (TextView) rootView.findViewWithTag("allenia_sdkb_search_result_title_text");
        this.resultNumText = (TextView) rootView.findViewWithTag("allenia_sdkb_search_result_title_num");
        this.resultReqIcon = (ImageView) rootView.findViewWithTag("allenia_sdkb_search_result_title_req");
        this.notFoundTip = (TextView) rootView.findViewWithTag("allenia_sdkb_search_result_notfound_tip");

        resultKeyText.setTextColor(Color.parseColor("#000000"));
        resultKeyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        resultTitleText.setText("参考词典");
        // The count view starts with the text (10) but hidden. It becomes visible only after
        // showSearchResult or the recommendation count sets a real number.
        resultNumText.setText("(10)");
        resultNumText.setVisibility(View.GONE);
        resultReqIcon.setVisibility(View.GONE);
        notFoundTip.setVisibility(View.GONE);

        // The title icon, title text and count share the same listener, so a tap anywhere on the
        // "more dictionaries" part of the title reaches the same handler.
        this.resultTitleIcon.setOnClickListener(clickListener);
        this.resultTitleText.setOnClickListener(clickListener);
        this.resultNumText.setOnClickListener(clickListener);
        this.requestWaitView = rootView.findViewWithTag("allenia_sdkb_search_requestwait");
        this.requestWaitKey = (TextView) rootView.findViewWithTag("allenia_sdkb_search_requestwai_key");
        this.requestWaitProgress = (ProgressBar) rootView.findViewWithTag("allenia_sdkb_search_requestwait_pb");
        // The indeterminate progress drawable is loaded by name so the spinner uses the SDK's own
        // style.
        this.requestWaitProgress.setIndeterminateDrawable(ResourceUtil.getDrawable(getApplicationContext(), "drawable", "allenia_pop_progressbar_style"));
        this.requestWaitTip = (TextView) rootView.findViewWithTag("allenia_sdkb_search_requestwait_tip");
        requestWaitTip.setTextColor(Color.parseColor("#404040"));
        
        this.downloadView = rootView.findViewWithTag("allenia_sdke_download");
        this.downloadDialog = (LinearLayout) rootView.findViewWithTag("allenia_sdke_download_dialog");
        this.downloadText = (TextView) rootView.findViewWithTag("allenia_sdke_download_text");
        this.downloadCancelBtn = (TextView) rootView.findViewWithTag("allenia_sdke_download_btn1");
        this.downloadOkBtn = (AlleniaTextView) rootView.findViewWithTag("allenia_sdke_download_btn2");
        // 重绘
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.downloadDialog.getLayoutParams();
        params.width = this.contentWidth;
        this.downloadDialog.setLayoutParams(params);
        this.downloadText.setText("开启词典功能，请下载安装海词（约16M）");
        this.downloadCancelBtn.setText("取消");
        this.downloadOkBtn.setText("下载");
        // 绑定事件
        this.downloadCancelBtn.setOnClickListener(clickListener);
        this.downloadOkBtn.setOnClickListener(clickListener);
    }
    
    /** 读取缓存或开始查词 */
    private void loadData() {
        // ---------------------------------------------------------------------------------------------------
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
        // The popup width is fixed once here. Every layoutPopup branch reads params.width for the
        // horizontal placement and animation pivot, so this has to run before the first layout
        // call.
        params.width = popupWidth; // 设置宽度
        // ---------------------------------------------------------------------------------------------------
        // 未安装5.3.0及以上版本的海词时联网查词
        if (!PackageUtil.isPackageVersionAtLeast(this, "cn.dict.android.pro", "5.3.0")) {
            String json = ExpiringCache.getInstance().get("from_net_" + searchKey);
            if (!StringUtil.isEmpty(json)) {
                SearchResult result = DictResponseParser.parseSuggestions(json);
                if (result != null) {
                    // 显示结果
                    showSearchResult(result, true);
                    return;
                }
            }
            // A cache miss, or a cached string that cannot be parsed, falls through to a fresh
            // network search.
            searchWord(searchKey, true);
            return;
        }
        // ---------------------------------------------------------------------------------------------------
        // 删除已存在的海词安装包
        String md5 = buildApkName();
        String setupPath = DataManager.getFilePath(getApplicationContext(), md5);
        if (setupPath != null) DataManager.deleteFile(setupPath);
        // 读取缓存
        String json = ExpiringCache.getInstance().get(searchKey);
        if (!StringUtil.isEmpty(json)) {
            SearchResult result = DictResponseParser.parseSearch(json);
            if (result != null) {
                // 显示结果
                showSearchResult(result, false);
                return;
            }
        }
        // 本地查词
        searchWord(searchKey, false);
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    /**
     * 展示下载提示框 0：下载本地词库 1：参考更多词典 2：查看详细讲解 3：联网查询 其他：开启词典功能
     */
    private void showStatus(int type) {
        // 本地词库下载
        if (type == 0) {
            // 词库正在后台下载
            if (dictManager != null && dictManager.isCiku()) {
                // While the local word data is already downloading, both the popup and the prompt
                // are hidden, message 4 is posted after 100 ms and a toast explains the wait. No
                // prompt is shown in this case.
                searchView.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(4, 100);
                Toast.makeText(getApplicationContext(), "词库已在后台下载，稍候即可使用", Toast.LENGTH_LONG).show();
                return;
            }
            downloadText.setText("开启词典功能，请下载本地词库（约6M）");
            // The path of the downloaded word data is built by plain concatenation with the
            // default data directory, using the same file name that enableBackgroundDownload
            // writes and startDictInstall passes to the install task.
            String cikuApkPath = DataManager.getDefaultDataDir(getApplicationContext()) + "allenia_sdk_ciku";
            // The button offers download only when neither the files under dictApkPath nor the
            // downloaded file exist. In that case downloadFilePath is set to null, which is how
            // the click handler gets "download" instead of "install".
            if (!LocalDictManager.checkFilesExist(dictApkPath) && !DataManager.fileExists(cikuApkPath)) {
                downloadOkBtn.setText("下载");
                cikuApkPath = null;
            } else {
                downloadOkBtn.setText("安装");
            }
            // These two fields on the OK button carry the decision to the click listener: isCiku
            // true marks the local word data, false marks the app installer.
            downloadOkBtn.downloadFilePath = cikuApkPath;
            downloadOkBtn.isCiku = true;
            searchView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            return;
        }
        // 海词正在后台下载
        if (dictManager != null && dictManager.isDownloading()) {
            Toast.makeText(getApplicationContext(), "海词词典已在后台下载，稍候即可使用", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the prompt text depends on type: 1 more dictionaries, 2 detailed explanation, 3
        // online lookup, anything else the general enable message. The button logic after it is
        // the same for all of them.
        if (type == 1) {
            downloadText.setText("参考更多好词典，请下载安装海词（约16M）");
        } else if (type == 2) {
            downloadText.setText("查看详细讲解，请下载安装海词（约16M）");
        } else if (type == 3) {
            downloadText.setText("联网查询，请下载安装海词（约16M）");
        } else {
            downloadText.setText("开启词典功能，请下载安装海词（约16M）");
        }
        // 已下载的安装包
        String md5 = buildApkName();
        // A non-null path to the installer named by buildApkName switches the button to install,
        // and that path is stored for the click listener. Null means the installer has to be
        // downloaded first.
        String installPath = DataManager.getFilePath(getApplicationContext(), md5);
        if (installPath != null) {
            downloadOkBtn.setText("安装");
        } else {
            downloadOkBtn.setText("下载");
        }
        downloadOkBtn.downloadFilePath = installPath;
        downloadOkBtn.isCiku = false;
        searchView.setVisibility(View.GONE);
        downloadView.setVisibility(View.VISIBLE);
    }
    
    /** 展示查词结果
     * @param result：查词结果
     * @param isFromNet：结果是否来自联网查词 */
    private void showSearchResult(SearchResult result, boolean isFromNet) {
        int layoutHeight = 0;
        // -----------------------------------------------------------------------------------------------------
        requestWaitView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultTitle.setVisibility(View.VISIBLE);
        resultTip.setVisibility(View.GONE);
        // -----------------------------------------------------------------------------------------------------
        clearResults(); // 先清空
        // -----------------------------------------------------------------------------------------------------
        // 取消推荐词典的任务并隐藏加载动画
        if (recommendTask != null) {
            recommendTask.cancelTask();
            recommendTask = null;
            hideLoading();
        }
        // -----------------------------------------------------------------------------------------------------
        // 是否需要查询推荐词典
        boolean recommendPending = true;
        List list = null;
        // This local resultCount shadows the field, so the field changes only in the branch below.
        int resultCount = 0;
        if (isFromNet) recommendPending = false;
        if (result != null) {
            list = result.getItems();
            recommendPending = result.isRecommendNet();
            resultCount = result.getRecommendCount();
            resultTitleText.setText(result.getMoreDictTip());
        }
        // ---------------------------------------------------------------------------------------------------
        resultKeyText.setText(searchKey);
        int contentHeight = 0;
        // buildResultContent returns null both for an empty list and when no item view could be
        // built, and either case shows the tip instead.
        View contentView = buildResultContent(list);
        if (contentView != null) {
            // The content is measured before it is added, with popupWidth and maxHeight as upper
            // bounds, so the popup height can be decided before the view is laid out.
            contentHeight = measureHeight(contentView);
            resultLayout.addView(contentView);
        } else {
            if (recommendPending) {
                notFoundTip.setText("正在查询推荐词典");
            } else {
                // The network state is checked only to choose between the "not found" tip and the
                // "no network" tip.
                boolean isNetworkConnected = NetworkUtil.isAnyNetworkConnected(getApplicationContext());
                if (isNetworkConnected) {
                    notFoundTip.setText("未找到");
                } else {
                    notFoundTip.setText("无有效网络,请检查您的网络连接");
                }
            }
            notFoundTip.setVisibility(View.VISIBLE);
            // With no entries, minHeight is reserved for the tip. showRecommend later subtracts
            // the same amount when replacing it, and only then.
            contentHeight = minHeight;
        }
        layoutHeight = contentHeight;
        // 弹框展示
        layoutPopup(2, layoutHeight);
        // ---------------------------------------------------------------------------------------------------
        // 推荐词典相关
        if (recommendPending) {
            this.resultCount = 0;
            // 延时查询
            handler.sendEmptyMessageDelayed(0, 200);
        } else {
            if (resultCount > 0) {
                this.resultCount = resultCount;
                resultNumText.setText("(" + resultCount + ")");
                resultNumText.setVisibility(View.VISIBLE);
            } else {
                resultNumText.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 构建释义内容部分
     * 
     * @param recordList
     *            查词结果项列表
     */
    private View buildResultContent(List recordList) {
        // This isEmpty overload takes a List. A null or empty list produces no content view at
        // all.
        if (StringUtil.isEmpty(recordList)) {
            return null;
        }
        int resId = ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb_search_result_content");
        if (resId <= 0) {
            return null;
        }
        // -------------------------------------------------------------------------------------------------------------
        final LinearLayout contentLayout = (LinearLayout) View.inflate(getApplicationContext(), resId, null);
        if (contentLayout == null) {
            return null;
        }
        resId = ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb_search_result_content_item");
        for (int i = 0; i < recordList.size(); i++) {
            // List entries are the view package's SearchResult, not the imported tool SearchResult
            // that holds the whole response, so any other element type fails this cast.
            com.allenia.dict.sdk.view.SearchResult searchItem = (com.allenia.dict.sdk.view.SearchResult) recordList.get(i);
            View itemView = buildResultItem(searchItem, resId);
            if (itemView != null) {
                // 内容部分添加到弹框中
                contentLayout.addView(itemView);
                // 此处添加分割线
                if (i < recordList.size() - 1) contentLayout.addView(createDivider(-1, 1, "#e7e7e7"));
            }
        }
        // An empty container counts as no content, so the caller shows the tip instead of a blank
        // area.
        return contentLayout.getChildCount() > 0 ? contentLayout : null;
    }

    /** 通过查词结果项构建item（含发音图标和生词本图标） */
    private View buildResultItem(com.allenia.dict.sdk.view.SearchResult item, int layoutId) {
        if (item == null) {
            return null;
        }
        if (layoutId <= 0) {
            return null;
        }
        // -------------------------------------------------------------------------------------------------------------
        AlleniaRelativeLayout itemLayout = (AlleniaRelativeLayout) View.inflate(getApplicationContext(), layoutId, null);
        if (itemLayout == null) {
            return null;
        }
        // uwid, key, soundCode and packageName decide below whether the sound button is offered,
        // and uwid with packageName decide the same for the vocabulary button.
        String uwid = item.getUwid();
        String key = item.getKey();
        String soundCode = item.getSoundCode();
        String phonetic = item.getPhonetic(); // 音标显示文本
        String source = item.getSourceName(); // 词典来源名称
        String packageName = item.getPackageName(); // 词典包名
        List definitions = item.getDefinitions();
        ImageView arrowIconView = (ImageView) itemLayout.findViewWithTag("allenia_sdkb_search_result_content_arrow");
        arrowIconView.setImageResource(ResourceUtil.getResourceId(getApplication(), "drawable", "allenia_pop_arrow"));
        TextView labelView = (TextView) itemLayout.findViewWithTag("allenia_sdkb_search_result_content_label");
        labelView.setTextColor(Color.parseColor("#999999"));
        // 释义来源
        if (!StringUtil.isEmpty(source)) {
            labelView.setText(source + " :");
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.GONE);
        }
        // -------------------------------------------------------------------------------------------------------------
        // 词语（与查询单词不同时显示）
        TextView keyView = (TextView) itemLayout.findViewWithTag("allenia_sdkb_search_result_content_key");
        keyView.setTextColor(Color.parseColor("#404040"));
        // The headword already appears in the title, so the item's own word is shown only when it
        // differs from searchKey, for example a base form. A null key is hidden as well.
        if (key == null || key.equals(searchKey)) {
            keyView.setVisibility(View.GONE);
        } else {
            keyView.setText(key);
            keyView.setVisibility(View.VISIBLE);
        }
        // -------------------------------------------------------------------------------------------------------------
        // 音标
        TextView phoneticView = (TextView) itemLayout.findViewWithTag("allenia_sdkb_search_result_content_pron");
        phoneticView.setTextColor(Color.parseColor("#404040"));
        // The phonetic text is wrapped in square brackets and drawn with the phonetic typeface
        // when one was loaded in initFromIntent.
        if (!StringUtil.isEmpty(phonetic)) {
            phoneticView.setVisibility(View.VISIBLE);
            phoneticView.setText("[" + phonetic + "]");
            if (typeface != null) { // 音标字体
                phoneticView.setTypeface(typeface);
            }
        } else {
            phoneticView.setVisibility(View.GONE);
        }
        // -------------------------------------------------------------------------------------------------------------
        // 声音按钮
        AlleniaLinearLayout soundLayout = (AlleniaLinearLayout) itemLayout.findViewWithTag("allenia_sdkb_search_result_content_sound");
        // The sound button needs all four fields, and playSound's local branch checks the same
        // four again. The item is stored on the button so playSound can find it.
        if (StringUtil.isEmpty(uwid) ||
            StringUtil.isEmpty(key) ||
            StringUtil.isEmpty(soundCode) ||
            StringUtil.isEmpty(packageName)) {
            soundLayout.setVisibility(View.GONE);
        } else {
            soundLayout.setVisibility(View.VISIBLE);
            soundLayout.setOnClickListener(clickListener);
            soundLayout.searchItem = item;
        }
        // -------------------------------------------------------------------------------------------------------------
        // 生词本按钮
        AlleniaImageView scbView = (AlleniaImageView) itemLayout.findViewWithTag("allenia_sdkb_search_result_content_scb");
        // isScbHidden() hides the vocabulary button. isScbAdded() true marks the word as already
        // added, and addWord sets it on success.
        if (StringUtil.isEmpty(uwid) ||
            StringUtil.isEmpty(packageName) ||
            item.isScbHidden()) {
            scbView.setVisibility(View.GONE);
        } else {
            scbView.setVisibility(View.VISIBLE);
            scbView.searchItem = item;
            // A word not yet added shows the not-added icon and is clickable. An added word shows
            // the added icon and its listener is removed, so it cannot be submitted again from a
            // freshly built item.
            if (!item.isScbAdded()) { // 未加入生词本
                if (notAddedIconRes > 0)
                    scbView.setImageResource(notAddedIconRes);
                scbView.setOnClickListener(clickListener);
            } else {// 已加入生词本
                scbView.setOnClickListener(null);
                if (addedIconRes > 0)
                    scbView.setImageResource(addedIconRes);
            }
        }
        // -------------------------------------------------------------------------------------------------------------
        // 音标、发音和生词本都不显示时隐藏整行
        View phoneticLayout = itemLayout.findViewWithTag("allenia_sdkb_search_result_content_pronsound");
        // The whole phonetic row is removed when phonetic, sound and vocabulary are all hidden.
        // When any of them is shown, the row itself also takes clicks.
        if (phoneticView.getVisibility() != View.VISIBLE && soundLayout.getVisibility() != View.VISIBLE && scbView.getVisibility() != View.VISIBLE) {
            phoneticLayout.setVisibility(View.GONE);
        } else {
            phoneticLayout.setVisibility(View.VISIBLE);
            phoneticLayout.setOnClickListener(clickListener);
        }
        // -------------------------------------------------------------------------------------------------------------
        AlleniaTextView sideText = (AlleniaTextView) itemLayout.findViewWithTag("allenia_sdkb_search_result_content_textDef");
        sideText.setTextColor(Color.parseColor("#404040"));
        AlleniaImageView sideImage = (AlleniaImageView) itemLayout.findViewWithTag("allenia_sdkb_search_result_content_imageDef");
        int topPadding = 0;
        // When the phonetic row is gone, the definition gets 10 dp of top padding so it does not
        // touch the label. topPadding stays 0 otherwise and is also added to the image height
        // below.
        if (phoneticLayout.getVisibility() != View.VISIBLE) {
            topPadding = StringUtil.dpToPx(getApplicationContext(), 10.0f);
            sideText.setPadding(0, topPadding, 0, 0);
            sideImage.setPadding(0, topPadding, 0, 0);
        }
        // Both definition views start hidden, and at most one is shown: an online-lookup link
        // first, then text definitions, then an image.
        sideText.setVisibility(View.GONE);
        sideImage.setVisibility(View.GONE);
        // 联网查询
        if (item.isRecommend()) {
            SpannableString ss = new SpannableString("联网查询");
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#404040"));
            // Both spans cover characters 0 to 4, the whole four-character label, giving it the
            // body colour and an underline.
            ss.setSpan(span1, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            UnderlineSpan span2 = new UnderlineSpan();
            ss.setSpan(span2, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sideText.setVisibility(View.VISIBLE);
            sideText.setText(ss);
        // 文本释义
        } else if (!StringUtil.isEmpty(definitions)) {
            // Text definitions are joined with <br> and parsed as HTML, so each becomes its own
            // line and any markup in them is rendered. ["n. a", "v. b"] becomes "n. a<br>v. b".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < definitions.size(); i++) {
                sb.append((String) definitions.get(i));
                if (i < definitions.size() - 1) {
                    sb.append("<br>");
                }
            }
            sideText.setText(Html.fromHtml(sb.toString()));
            sideText.setVisibility(View.VISIBLE);
        // 图片释义
        } else if (!StringUtil.isEmpty(item.getDefineImage())) {
            // The image definition is a Base64 string decoded into a bitmap. If decoding gives
            // null, the image stays hidden and the item has no definition shown.
            Bitmap bitmap = BitmapDecoder.decodeBase64Bitmap(item.getDefineImage());
            if (bitmap != null) {
                // 设置图片高度为图片本身的高度
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sideImage.getLayoutParams();
                // The image view is sized to the bitmap's own height plus the top padding and 6
                // dp. A 100 px bitmap with the row shown (padding 0) at density 2 gives 112.
                params.height = topPadding + bitmap.getHeight() + StringUtil.dpToPx(getApplicationContext(), 6.0f);
                sideImage.setLayoutParams(params);
                sideImage.setImageBitmap(bitmap);
                sideImage.setVisibility(View.VISIBLE);
            }
        }
        // -------------------------------------------------------------------------------------------------------------
        itemLayout.searchItem = item;
        itemLayout.setOnClickListener(clickListener);
        return itemLayout;
    }

    /** 清空结果项目 */
    private void clearResults() {
        if (resultLayout == null) {
            return;
        }
        // The content and recommendation areas are found by their root tags. This only removes
        // views added by showSearchResult and showRecommend, and leaves the title and tip in
        // place.
        View contentView = resultLayout.findViewWithTag("allenia_sdkb_search_result_content");
        if (contentView != null) {
            resultLayout.removeView(contentView);
        }
        View recommendView = resultLayout.findViewWithTag("allenia_sdkb_search_result_recommend");
        if (recommendView != null) {
            resultLayout.removeView(recommendView);
        }
    }

    /** 展示推荐词典的释义 */
    private void showRecommend(List items) {
        if (resultLayout == null) {
            return;
        }
        boolean contentExists = false;
        // 是否已有释义内容
        if (resultLayout.findViewWithTag("allenia_sdkb_search_result_content") != null) contentExists = true;
        // 推荐项目
        View recommendView = buildRecommend(items, contentExists);
        if (recommendView == null) {
            return;
        }
        // 移除旧的推荐区域
        View recommendView2 = resultLayout.findViewWithTag("allenia_sdkb_search_result_recommend");
        // A recommendation block from an earlier call is removed before the new one is added, so
        // only one is ever in the list.
        if (recommendView2 != null) {
            resultLayout.removeView(recommendView2);
        }
        // 计算弹框需增加的高度
        int recommendHeight = measureHeight(recommendView) - (contentExists ? 0 : minHeight);
        // -------------------------------------------------------------------------------------------------------------
        resultLayout.addView(recommendView);
        // 弹框展示
        layoutPopup(5, recommendHeight);
    }

    /** 构建推荐词典区域 */
    private View buildRecommend(List items, boolean isFirst) {
        int resId = 0;
        // -------------------------------------------------------------------------------------------------------------
        resId = ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb_search_result_recommend");
        if (resId <= 0) {
            return null;
        }
        LinearLayout recommendLayout = (LinearLayout) View.inflate(getApplicationContext(), resId, null);
        if (recommendLayout == null) {
            return null;
        }
        resId = ResourceUtil.getResourceId(getApplication(), "layout", "allenia_sdkb_search_result_recommend_item");
        // items must not be null. Each entry is cast to TextPair, and dividers go only between
        // entries, as in buildResultContent.
        for (int i = 0; i < items.size(); i++) {
            TextPair item = (TextPair) items.get(i);
            View itemView = buildRecommendItem(item, resId);
            if (itemView != null) {
                recommendLayout.addView(itemView);
                if (i < items.size() - 1) {
                    recommendLayout.addView(createDivider(-1, 1, "#e7e7e7"));
                }
            }
        }
        if (recommendLayout.getChildCount() > 0) {
            // 已有释义内容时在顶部添加分割线
            if (isFirst) {
                // The top divider is inserted at index 0 only when content is already above the
                // block. An empty block is returned as null, and showRecommend then does nothing.
                recommendLayout.addView(createDivider(-1, 1, "#e7e7e7"), 0);
            }
        } else {
            recommendLayout = null;
        }
        return recommendLayout;
    }

    /** 推荐词典项的构建 */
    private View buildRecommendItem(TextPair item, int resId) {
        if (item == null) {
            return null;
        }
        if (resId <= 0) {
            return null;
        }
        // -------------------------------------------------------------------------------------------------------------
        RelativeLayout itemLayout = (RelativeLayout) View.inflate(getApplicationContext(), resId, null);
        if (itemLayout == null) {
            return null;
        }
        ImageView arrowIconView = (ImageView) itemLayout.findViewWithTag("allenia_sdkb_search_result_recommend_arrow");
        arrowIconView.setImageResource(ResourceUtil.getResourceId(getApplication(), "drawable", "allenia_pop_arrow"));
        TextView labelView = (TextView) itemLayout.findViewWithTag("allenia_sdkb_search_result_recommend_label");
        // The first line shows the recommended dictionary's name, taken from the pair's primary
        // text.
        labelView.setText("推荐词典：" + item.getPrimary());
        TextView defineView = (TextView) itemLayout.findViewWithTag("allenia_sdkb_search_result_recommend_define");
        String text = "释义： " + item.getSecondary();
        SpannableString sp = new SpannableString(text);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#999999"));
        // The three-character "definition:" prefix is drawn grey and the rest, including the
        // space, in the body colour. For a definition "x" the text has length 5 and the spans
        // cover [0,3) and [3,5).
        sp.setSpan(span1, 0, "释义：".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#404040"));
        sp.setSpan(span2, "释义：".length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        defineView.setText(sp);
        itemLayout.setOnClickListener(clickListener);
        return itemLayout;
    }

    /** 固定宽度 + 高度的分割条 */
    private View createDivider(int w, int h, String color) {
        LinearLayout llLayout = new LinearLayout(this);
        // Callers pass -1, which is MATCH_PARENT, as the width and 1 px as the height, so each
        // divider is a full-width hairline.
        llLayout.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        llLayout.setBackgroundColor(Color.parseColor(color));
        return llLayout;
    }

    /** 计算并布置弹框位置 @param status：status=1,初始状态 status=2,显示查词结果 status=3,开始查词，
     * status=4,初始化海词词典，status=5,插入推荐词典区域，status=6,安装词库 */
    private void layoutPopup(int status, int containerHeight) {
        // -------------------------------------------------------------------------------------------------------------
        // 初始状态
        if (status == 1) {
            // Status 1 sizes an empty popup from the fixed gaps. The side rules are the same as in
            // status 2 below, but this branch does not record popupGravity.
            int popHeight = contentOffset + itemGap + headerGap + extraHeight;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
            params.height = popHeight;
            // 点击在屏幕外
            if (clickOutside) {
                // An outside click centres vertically against the full screenHeight, not
                // usableHeight. The root's gravity handles horizontal centring, so leftMargin is
                // not set.
                params.topMargin = (screenHeight - params.height) / 2;
                return;
            }
            // bottomY and topY are the space below and above the word band, each less edgeMargin.
            // With usableHeight 1200, clickUpY 900, clickDownY 940 and margin 20, bottomY is 240
            // and topY 880.
            int bottomY = usableHeight - clickDownY - edgeMargin; // 下方高度
            int topY = clickUpY - edgeMargin; // 上方高度
            int top;
            int actionIndex;
            // 下方
            if (bottomY >= popHeight) {
                top = clickDownY;
                actionIndex = 2;
            // 上方
            } else if (topY >= popHeight) {
                top = clickUpY - popHeight;
                actionIndex = 1;
            // 下方
            } else if (bottomY >= mediumHeight) {
                top = clickDownY;
                popHeight = bottomY;
                actionIndex = 2;
            // 上方
            } else if (topY >= mediumHeight) {
                top = edgeMargin;
                popHeight = topY;
                actionIndex = 1;
            // 居中
            } else {
                top = (usableHeight - popHeight) / 2;
                actionIndex = 3;
            }
            params.topMargin = top;
            params.height = popHeight;
            int pivotX;
            int left = 0;
            // 横屏方式
            if (screenMode == 2) {
                int leftOffset = clickX - edgeMargin; // 距离屏幕左侧距离
                int rightOffset = (screenWidth - clickX) - edgeMargin; // 距离屏幕右侧距离
                if (rightOffset >= params.width) {
                    if (leftOffset >= params.width / 2) {
                        pivotX = params.width / 2;
                    } else {
                        pivotX = leftOffset;
                    }
                } else if (leftOffset >= params.width) {
                    if (rightOffset >= params.width) {
                        pivotX = params.width / 2;
                    } else {
                        pivotX = params.width - rightOffset;
                    }
                } else {
                    pivotX = params.width / 2;
                }
                left = clickX - pivotX;
            // 竖屏方式
            } else {
                pivotX = clickX - (screenWidth - params.width) / 2;
            }
            params.leftMargin = left;
            // 展示动画效果
            if (actionIndex == 1) {
                playScaleAnimation(pivotX, (float) params.height);
            } else if (actionIndex == 2) {
                playScaleAnimation(pivotX, 0.0f);
            }
            return;
        }
        // -------------------------------------------------------------------------------------------------------------
        // 显示查词结果
        if (status == 2) {
            // Content height plus the fixed gaps, capped at maxHeight. At density 2, 600 + 40 + 60
            // = 700 is cut to 576.
            int popHeight = containerHeight + (contentOffset + itemGap + gap) + extraHeight;
            if (popHeight > maxHeight) {
                popHeight = maxHeight;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
            // 点击在屏幕外
            if (clickOutside) {
                params.height = popHeight;
                params.topMargin = (screenHeight - params.height) / 2;
                return;
            }
            // 弹框尚未定位
            if (params.topMargin == 0) {
                int bottomY = usableHeight - clickDownY - edgeMargin; // 下方高度
                int topY = clickUpY - edgeMargin; // 上方高度
                int top;
                int actionIndex;
                // 下方
                if (bottomY >= popHeight) {
                    top = clickDownY;
                    actionIndex = 2;
                    popupGravity = 2;
                // 上方
                } else if (topY >= popHeight) {
                    top = clickUpY - popHeight;
                    actionIndex = 1;
                    popupGravity = 1;
                // 下方
                } else if (bottomY >= mediumHeight) {
                    top = clickDownY;
                    popHeight = bottomY;
                    actionIndex = 2;
                    popupGravity = 2;
                // 上方
                } else if (topY >= mediumHeight) {
                    top = edgeMargin;
                    popHeight = topY;
                    popupGravity = 1;
                    actionIndex = 1;
                // 居中
                } else {
                    top = (usableHeight - popHeight) / 2;
                    actionIndex = 3;
                    popupGravity = 3;
                }
                params.topMargin = top;
                params.height = popHeight;
                int pivotX;
                int left = 0;
                // 横屏方式
                if (screenMode == 2) {
                    // Landscape only. pivotX is the click's x offset inside the popup, used as the
                    // animation pivot, and left becomes leftMargin.
                    int leftOffset = clickX - edgeMargin; // 距离屏幕左侧距离
                    int rightOffset = (screenWidth - clickX) - edgeMargin; // 距离屏幕右侧距离
                    // The popup is kept edgeMargin from the nearer screen edge. With screenWidth
                    // 1280, width 630 and margin 20, clickX 100 gives pivotX 80 and left 20, and
                    // clickX 1200 gives pivotX 570 and left 630, so the right edge sits at 1260.
                    if (rightOffset >= params.width) {
                        if (leftOffset >= params.width / 2) {
                            pivotX = params.width / 2;
                        } else {
                            pivotX = leftOffset;
                        }
                    } else if (leftOffset >= params.width) {
                        if (rightOffset >= params.width) {
                            pivotX = params.width / 2;
                        } else {
                            pivotX = params.width - rightOffset;
                        }
                    } else {
                        pivotX = params.width / 2;
                    }
                    left = clickX - pivotX;
                // 竖屏方式
                } else {
                    // Portrait keeps leftMargin 0 because bindViews centres the root horizontally;
                    // pivotX here only sets the animation pivot.
                    pivotX = clickX - (screenWidth - params.width) / 2;
                }
                params.leftMargin = left;
                // 展示动画效果
                if (actionIndex == 1) {
                    playScaleAnimation(pivotX, (float) params.height);
                } else if (actionIndex == 2) {
                    playScaleAnimation(pivotX, 0.0f);
                }
            // ---------------------------------------------------------------------------------------------------------
            // 弹框已定位
            } else {
                int bottomY = usableHeight - clickDownY - edgeMargin; // 下方高度
                int topY = clickUpY - edgeMargin; // 上方高度
                // 下方展示
                if (popupGravity == 2) {
                    if (bottomY < popHeight) {
                        popHeight = bottomY;
                    }
                // 上方展示
                } else if (popupGravity == 1) {
                    if (topY >= popHeight) {
                        params.topMargin = clickUpY - popHeight;
                    } else {
                        popHeight = topY;
                        params.topMargin = clickUpY - popHeight;
                    }
                // 居中
                } else if (popupGravity == 3) {
                    params.topMargin = (usableHeight - popHeight) / 2;
                }
                params.height = popHeight;
            }
            return;
        }
        // -------------------------------------------------------------------------------------------------------------
        // 开始查词
        if (status == 3) {
            // containerHeight from searchWord already contains the fixed offset, itemGap and the
            // wait box height. Only extraHeight is added, and the height is not capped unless the
            // click is outside.
            int popHeight = containerHeight + extraHeight;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
            params.height = popHeight;
            // 点击在屏幕外
            if (clickOutside) {
                if (popHeight > maxHeight) {
                    params.height = maxHeight;
                }
                params.topMargin = (screenHeight - params.height) / 2;
                return;
            }
            // 弹框尚未定位
            if (params.topMargin == 0) {
                int bottomY = usableHeight - clickDownY - edgeMargin; // 下方高度
                int topY = clickUpY - edgeMargin; // 上方高度
                // The side is chosen for at least mediumHeight, leaving room for the result that
                // replaces the wait box. With popHeight 200, mediumHeight 432 and bottomY 300, the
                // box does not go below even though it would fit.
                int needHeight = popHeight >= mediumHeight ? popHeight : mediumHeight;
                int top;
                int actionIndex;
                // 下方
                if (bottomY >= needHeight) {
                    top = clickDownY;
                    actionIndex = 2;
                    popupGravity = 2;
                // 上方
                } else if (topY >= needHeight) {
                    // The space check uses needHeight, but the top is computed from the actual
                    // popHeight, so the small wait box sits directly above the word.
                    top = clickUpY - popHeight;
                    actionIndex = 1;
                    popupGravity = 1;
                // 居中
                } else {
                    top = (usableHeight - popHeight) / 2;
                    actionIndex = 3;
                    popupGravity = 3;
                }
                params.topMargin = top;
                params.height = popHeight;
                int pivotX;
                int left = 0;
                // 横屏方式
                if (screenMode == 2) {
                    int leftOffset = clickX - edgeMargin; // 距离屏幕左侧距离
                    int rightOffset = (screenWidth - clickX) - edgeMargin; // 距离屏幕右侧距离
                    if (rightOffset >= params.width) {
                        if (leftOffset >= params.width / 2) {
                            pivotX = params.width / 2;
                        } else {
                            pivotX = leftOffset;
                        }
                    } else if (leftOffset >= params.width) {
                        if (rightOffset >= params.width) {
                            pivotX = params.width / 2;
                        } else {
                            pivotX = params.width - rightOffset;
                        }
                    } else {
                        pivotX = params.width / 2;
                    }
                    left = clickX - pivotX;
                // 竖屏方式
                } else {
                    pivotX = clickX - (screenWidth - params.width) / 2;
                }
                params.leftMargin = left;
                // 展示动画效果
                if (actionIndex == 1) {
                    playScaleAnimation(pivotX, (float) params.height);
                } else if (actionIndex == 2) {
                    playScaleAnimation(pivotX, 0.0f);
                }
            // ---------------------------------------------------------------------------------------------------------
            // 弹框已定位
            } else if (popupGravity != 2) {
                if (popupGravity == 1) {
                    params.topMargin = clickUpY - popHeight;
                // 居中
                } else if (popupGravity == 3) {
                    params.topMargin = (usableHeight - popHeight) / 2;
                }
            }
            return;
        }
        // -------------------------------------------------------------------------------------------------------------
        // 初始化海词词典
        if (status == 4) {
            // Status 4 uses the fixed loading height and ignores containerHeight. It never picks a
            // new side; it only keeps an above or centred popup aligned for the taller box.
            int popHeight = contentOffset + itemGap + loadingHeight + extraHeight;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
            params.height = popHeight;
            // 点击在屏幕外
            if (clickOutside) {
                if (popHeight > maxHeight) {
                    params.height = maxHeight;
                }
                params.topMargin = (screenHeight - params.height) / 2;
                return;
            }
            if (popupGravity != 2) {
                if (popupGravity == 1) {
                    params.topMargin = clickUpY - popHeight;
                // 居中
                } else if (popupGravity == 3) {
                    params.topMargin = (usableHeight - popHeight) / 2;
                }
            }
            return;
        }
        // -------------------------------------------------------------------------------------------------------------
        // 插入推荐词典区域
        if (status == 5) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
            // The growth is added to the popup's current height, so each call is relative to the
            // last one. The maxHeight cap applies only for an outside click; otherwise the space
            // on the current side is the limit.
            int popHeight = containerHeight + params.height;
            // 点击在屏幕外
            if (clickOutside) {
                if (popHeight > maxHeight) {
                    popHeight = maxHeight;
                }
                params.height = popHeight;
                params.topMargin = (screenHeight - params.height) / 2;
                return;
            }
            int bottomY = usableHeight - clickDownY - edgeMargin; // 下方高度
            int topY = clickUpY - edgeMargin; // 上方高度
            // 下方展示
            if (popupGravity == 2) {
                if (bottomY < popHeight) {
                    popHeight = bottomY;
                }
            // 上方展示
            } else if (popupGravity == 1) {
                if (topY >= popHeight) {
                    params.topMargin = clickUpY - popHeight;
                } else {
                    popHeight = topY;
                    params.topMargin = clickUpY - popHeight;
                }
            // 居中
            } else if (popupGravity == 3) {
                params.topMargin = (usableHeight - popHeight) / 2;
            }
            params.height = popHeight;
            return;
        }
        // -------------------------------------------------------------------------------------------------------------
        // 安装词库
        if (status == 6) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
            // Status 6 takes the full height from the caller, with no extraHeight. Unlike statuses
            // 2 and 3 it chooses a side again even when the popup is already placed.
            params.height = containerHeight;
            // 点击在屏幕外
            if (clickOutside) {
                if (containerHeight > maxHeight) {
                    containerHeight = maxHeight;
                }
                params.height = containerHeight;
                params.topMargin = (screenHeight - params.height) / 2;
                return;
            }
            int bottomY = usableHeight - clickDownY - edgeMargin; // 下方高度
            int topY = clickUpY - edgeMargin; // 上方高度
            // As in status 3, the side must have room for at least mediumHeight, so the later
            // search result fits on the same side.
            int needHeight = containerHeight >= mediumHeight ? containerHeight : mediumHeight;
            int top;
            int actionIndex;
            // 下方
            if (bottomY >= needHeight) {
                top = clickDownY;
                actionIndex = 2;
                popupGravity = 2;
            // 上方
            } else if (topY >= needHeight) {
                top = clickUpY - containerHeight;
                actionIndex = 1;
                popupGravity = 1;
            // 居中
            } else {
                top = (usableHeight - containerHeight) / 2;
                actionIndex = 3;
                popupGravity = 3;
            }
            params.topMargin = top;
            params.height = containerHeight;
            int pivotX;
            int left = 0;
            // 横屏方式
            if (screenMode == 2) {
                int leftOffset = clickX - edgeMargin; // 距离屏幕左侧距离
                int rightOffset = (screenWidth - clickX) - edgeMargin; // 距离屏幕右侧距离
                if (rightOffset >= params.width) {
                    if (leftOffset >= params.width / 2) {
                        pivotX = params.width / 2;
                    } else {
                        pivotX = leftOffset;
                    }
                } else if (leftOffset >= params.width) {
                    if (rightOffset >= params.width) {
                        pivotX = params.width / 2;
                    } else {
                        pivotX = params.width - rightOffset;
                    }
                } else {
                    pivotX = params.width / 2;
                }
                left = clickX - pivotX;
            // 竖屏方式
            } else {
                pivotX = clickX - (screenWidth - params.width) / 2;
            }
            params.leftMargin = left;
            // 展示动画效果
            if (actionIndex == 1) {
                playScaleAnimation(pivotX, (float) params.height);
            } else if (actionIndex == 2) {
                playScaleAnimation(pivotX, 0.0f);
            }
            return;
        }
    }

    /** 播放弹框展示动画 */
    private void playScaleAnimation(int pivotX, float pivotY) {
        // Scales from nothing to full size on both axes over 50 ms. The pivot is in pixels from
        // the popup's own top-left corner.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, pivotX, pivotY);
        animation.setDuration(50);
        searchView.startAnimation(animation);
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    /** 开始安装词库 */
    final void startDictInstall() {
        LogUtil.info(TAG, "开始安装词库");
        // -------------------------------------------------------------------------------------------------------------
        searchView.setVisibility(View.VISIBLE);
        downloadView.setVisibility(View.GONE);
        // -------------------------------------------------------------------------------------------------------------
        int height = contentOffset + itemGap;
        requestWaitView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        requestWaitKey.setText(searchKey);
        requestWaitKey.setVisibility(View.VISIBLE);
        requestWaitTip.setText("正在加载词库，请稍候...");
        requestWaitTip.setVisibility(View.VISIBLE);
        // The wait view's parent is a FrameLayout, so its params are cast to that type. It is
        // given the taller loading height for the two-line tip.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) requestWaitView.getLayoutParams();
        params.height = loadingHeight;
        requestWaitView.setLayoutParams(params);
        // The height passed is the full popup height, the fixed offset plus the loading box, since
        // status 6 adds nothing itself.
        layoutPopup(6, (height + loadingHeight));
        String installPath = DataManager.getDefaultDataDir(getApplicationContext()) + "allenia_sdk_ciku";
        // 词库安装任务
        Object[] args = new Object[] { dictApkPath, installPath };
        if (installTask != null) {
            installTask.cancelTask();
            installTask = null;
        }
        installTask = new ApiTask(ApiTask.TYPE_INSTALL_DICTIONARY, args, this);
        installTask.execute("");
    }
    
    /** 开始查词-在后台任务中完成
     * 
     * @param key
     *            要显示的查询单词
     * @param isFromNet
     *            是否联网查词（否则调用海词本地查词） */
    final void searchWord(String key, boolean isFromNet) {
        // The key parameter is only displayed. Both task argument arrays below query the searchKey
        // field.
        LogUtil.info(TAG, "开始查词cur_search_key：" + searchKey);
        // ---------------------------------------------------------------------------------------------------
        int height = contentOffset + itemGap;
        // 请求等待
        requestWaitView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        requestWaitKey.setText(key);
        requestWaitKey.setVisibility(View.VISIBLE);
        // 是否在初始化词典
        if (initializing) {
            requestWaitTip.setText("首次使用" + "\n正在初始化词典，请稍候...");
            requestWaitTip.setVisibility(View.VISIBLE);
            // 修改等待框高度
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) requestWaitView.getLayoutParams();
            params.height = loadingHeight;
            height = height + loadingHeight;
        } else {
            requestWaitTip.setVisibility(View.GONE);
            // 修改等待框高度
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) requestWaitView.getLayoutParams();
            params.height = collapsedHeight;
            height = height + collapsedHeight;
        }
        // Status 3 places the popup for the wait box while reserving room for the result on the
        // chosen side.
        layoutPopup(3, height);
        // -------------------------------------------------------------------------------------------------------------
        // 联网查词
        if (isFromNet) {
            // A network lookup needs only the credentials and the word. The local lookup below
            // also passes the text width, font size, padding and colour, and its results come back
            // to onSuccess under a different task type.
            Object[] args = new Object[] {
                getApplicationContext(),  // 上下文
                sdkId,                    // 用户ID
                sdkSecret,                // 授权码
                sdkSubId,                 // 子用户ID
                deviceId,                 // 设备标识
                searchKey                 // 要查询的单词
            };
            // A search still running is cancelled before its field is replaced. Only the newest
            // search is kept in searchTask.
            if (searchTask != null) {
                searchTask.cancelTask();
                searchTask = null;
            }
            searchTask = new ApiTask(ApiTask.TYPE_FETCH_DICTIONARY_FROM_NET, args, this);
            searchTask.execute("");
        // 海词本地查词
        } else {
            Object[] args = new Object[] {
                getApplicationContext(),  // 上下文
                sdkId,                    // 用户ID
                sdkSecret,                // 授权码
                sdkSubId,                 // 子用户ID
                deviceId,                 // 设备标识
                searchKey,                // 要查询的单词
                sideWidth,                // 释义文本宽度
                fontSize,                 // 释义字号
                fontPadding,              // 释义间距
                textColor                 // 释义颜色
            };
            if (searchTask != null) {
                searchTask.cancelTask();
                searchTask = null;
            }
            searchTask = new ApiTask(ApiTask.TYPE_SEARCH_WORD, args, this);
            searchTask.execute("");
        }
    }
    
    /** 初始化海词词典 */
    final void initAlleniaDict() {
        LogUtil.info(TAG, "开始初始化海词词典");
        // ---------------------------------------------------------------------------------------------------
        requestWaitView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        // ---------------------------------------------------------------------------------------------------
        requestWaitTip.setText("首次使用" + "\n正在初始化词典，请稍候...");
        requestWaitTip.setVisibility(View.VISIBLE);
        // 修改等待框高度
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) requestWaitView.getLayoutParams();
        params.height = loadingHeight;
        // Status 4 computes its own height from loadingHeight, so the 0 passed here is not used.
        layoutPopup(4, 0);
        // The init task gets the same six arguments as a network search. After success, onSuccess
        // posts message 3 when a word is set.
        Object[] args = new Object[] { getApplicationContext(), sdkId, sdkSecret, sdkSubId, deviceId, searchKey };
        if (initTask != null) {
            initTask.cancelTask();
            initTask = null;
        }
        initTask = new ApiTask(ApiTask.TYPE_INIT_APP, args, this);
        initTask.execute("");
    }
    
    /** 播放单词发音，soundLayout用于切换发音图标和进度条 */
    void playSound(AlleniaLinearLayout soundLayout) {
        if (soundLayout == null || soundLayout.searchItem == null) {
            return;
        }
        // -------------------------------------------------------------------------------------------------------------
        if (soundLayout.searchItem.getType() == com.allenia.dict.sdk.view.SearchResult.TYPE_NET) {
            String key = soundLayout.searchItem.getSoundCode();
            String soundDirPath = DataManager.getSoundDir(getApplicationContext()); // 声音存放路径
            if (StringUtil.isEmpty(soundDirPath)) {
                return;
            }
            String soundPath = soundDirPath + Md5Util.md5(key); // 本地缓存路径
            // 本地有缓存
            if (DataManager.fileExists(soundPath)) {
                AudioPlayer.play(soundPath, this);
                return;
            }
            // 网络有问题
            if (!NetworkUtil.isAnyNetworkConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接", Toast.LENGTH_LONG).show();
                return;
            }
            // 图标及加载刷新
            View iconView = soundLayout.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
            if (iconView != null) iconView.setVisibility(View.GONE);
            View progressBar = soundLayout.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // 结束之前的发音任务
            finishApiTask(soundTask, true);
            // finishApiTask finds this button at index 2 of the three-entry array, so the button
            // must stay the third argument.
            Object[] args = new Object[] { getApplicationContext(), key, soundLayout };
            soundTask = new ApiTask(ApiTask.TYPE_DOWNLOAD_SOUND, args, this);
            soundTask.execute("");
        // -------------------------------------------------------------------------------------------------------------
        } else {
            // The local branch requires the same four fields that buildResultItem checks before
            // showing the button.
            com.allenia.dict.sdk.view.SearchResult item = soundLayout.searchItem;
            String uwid = item.getUwid();
            String key = item.getKey();
            String soundCode = item.getSoundCode();
            int soundCodeFlag = item.getSoundCodeFlag();
            String packageName = item.getPackageName();
            if (StringUtil.isEmpty(uwid) ||
                StringUtil.isEmpty(key) ||
                StringUtil.isEmpty(soundCode) ||
                StringUtil.isEmpty(packageName)) {
                return;
            }
            // 图标及动画处理
            View iconView = soundLayout.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
            if (iconView != null)
                iconView.setVisibility(View.GONE);
            View progressBar = soundLayout.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // 结束之前的发音任务
            finishApiTask(soundTask, true);
            // This array has 11 entries. finishApiTask reads the button from index 10 and
            // onSuccess reads packageName from index 9, so the order cannot change on its own.
            Object[] args = new Object[] {
                getApplicationContext(), // 上下文
                sdkId,                   // sdkId
                sdkSecret,               // sdkSecret
                sdkSubId,                // sdkSubId
                deviceId,                // deviceId
                uwid,                    // uwid
                key,                     // 单词
                soundCode,                    // 发音
                soundCodeFlag,                    // 状态
                packageName,             // 词典包名
                soundLayout              // 发音按钮容器
            };
            soundTask = new ApiTask(ApiTask.TYPE_PLAY_SOUND, args, this);
            soundTask.execute("");
        }
    }
    
    /** 启动后台线程 */
    void startDownloadThread(String url, String fileName) {
        if (StringUtil.isEmpty(url) || StringUtil.isEmpty(fileName)) {
            return;
        }
        // Runs AlleniaSdkGPlaySoundThread with this activity, the URL and the file name. Empty
        // input starts no thread.
        AlleniaSdkGPlaySoundThread thread = new AlleniaSdkGPlaySoundThread(this, url, fileName);
        thread.start();
    }
    
    /** 结束发音任务并恢复发音图标 */
    private void finishApiTask(ApiTask task, boolean cancelTask) {
        if (task == null) {
            return;
        }
        // 获取发音按钮容器
        Object[] args = task.getArgs();
        if (args != null) {
            // The button is found by array length: 11 or more entries means the button is at index
            // 10, from 3 to 10 entries means index 2. In this class only soundTask is passed here,
            // whose arrays have 11 or 3 entries.
            if (args.length >= 11) {
                resetSound((AlleniaLinearLayout) args[10]);
            } else if (args.length >= 3) {
                resetSound((AlleniaLinearLayout) args[2]);
            }
        }
        // 取消调用
        if (cancelTask) task.cancelTask();
    }
    
    /** 恢复发音图标，隐藏进度条 */
    private void resetSound(AlleniaLinearLayout soundLayout) {
        if (soundLayout == null) {
            return;
        }
        // The icon is shown again and the spinner hidden, the reverse of what playSound did when
        // the task started.
        View iconView = soundLayout.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
        }
        View progressBar = soundLayout.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /** 查询推荐词典个数 */
    final void queryRecommend() {
        // Nothing is queried unless the result title is showing and there is a word. The count is
        // hidden while the spinner runs.
        if (resultTitle.getVisibility() != View.VISIBLE) {
            return;
        }
        if (StringUtil.isEmpty(searchKey)) {
            return;
        }
        resultNumText.setVisibility(View.GONE);
        showLoading(); // 等待查询推荐词典的数量
        // 取消调用
        if (recommendTask != null) {
            recommendTask.cancelTask();
            recommendTask = null;
        }
        LogUtil.info(TAG, "开始查询推荐词典的个数");
        Object[] args = new Object[] { getApplicationContext(), sdkId, sdkSecret, sdkSubId, deviceId, searchKey };
        recommendTask = new ApiTask(ApiTask.TYPE_OPEN_MORE_DICTIONARY, args, this);
        recommendTask.execute("");
    }
    
    /** 加入生词本 */
    void addWord(AlleniaImageView scbIcon) {
        if (scbIcon == null || scbIcon.searchItem == null) {
            return;
        }
        com.allenia.dict.sdk.view.SearchResult searchItem = scbIcon.searchItem;
        String uwid = searchItem.getUwid();
        String packageName = searchItem.getPackageName();
        if (StringUtil.isEmpty(uwid) || StringUtil.isEmpty(packageName)) {
            return;
        }
        // ---------------------------------------------------------------------------------------------------
        try {
            // The request values carry the credentials. A null from the builder ends the call
            // without a log.
            ContentValues values = SearchRequestBuilder.buildRequestValues(sdkId, sdkSecret, deviceId, sdkSubId);
            if (values == null) {
                return;
            }
            values.put("search_uwid", uwid);
            values.put("search_packagename", packageName);
            // The word is inserted through the dictionary package's content provider. A null URI
            // counts as a failure and is only logged.
            String KEY_SCB_URI = "content://" + "cn.dict.android.pro" + ".contentprovider_searchword/add_scb";
            Uri resultUri = getApplicationContext().getContentResolver().insert(Uri.parse(KEY_SCB_URI), values);
            if (resultUri == null) {
                LogUtil.warn(TAG, "添加单词失败");
                return;
            }
            // ---------------------------------------------------------------------------------------------------
            LogUtil.info(TAG, resultUri.toString());
            // The status is the path text after the second slash. For a path "/x/1", indexOf("/",
            // 1) is 2 and the status is "1".
            int slashIndex = resultUri.getPath().indexOf("/", 1);
            if (slashIndex > 0) {
                String status = resultUri.getPath().substring(slashIndex + 1);
                // "1" marks the item as added and swaps in the added icon; this button's click
                // listener stays attached. "0" means the dictionary is not activated and shows a
                // toast. Any other status falls through to the failure log at the end.
                if ("1".equals(status)) {
                    LogUtil.warn(TAG, "添加成功");
                    scbIcon.searchItem.setScbAdded(true);
                    Drawable drawable = ResourceUtil.getDrawable(getApplicationContext(), "drawable", "allenia_pop_already_add");
                    if (drawable != null) scbIcon.setImageDrawable(drawable);
                    return;
                } else if ("0".equals(status)) {
                    LogUtil.warn(TAG, "该词典未激活,不能添加到生词本");
                    Toast.makeText(getApplicationContext(), "该词典未激活,不能添加到生词本", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } catch (Exception e) {
            LogUtil.logException(TAG, e);
        }
        // ---------------------------------------------------------------------------------------------------
        LogUtil.warn(TAG, "添加单词失败，返回数据错误或发生异常");
    }
    
    /** 查看释义详解 */
    void onResultItemClick(com.allenia.dict.sdk.view.SearchResult item) {
        if (item == null) {
            return;
        }
        // ---------------------------------------------------------------------------------------------------
        // 未安装5.3.0及以上版本的海词
        if (!PackageUtil.isPackageVersionAtLeast(this, "cn.dict.android.pro", "5.3.0")) {
            // 联网查询引导海词下载
            if (item.isRecommend()) {
                showStatus(3);
            // 释义详解引导海词下载
            } else {
                showStatus(2);
            }
            return;
        }
        // ---------------------------------------------------------------------------------------------------
        // 释义详解
        new AlleniaSdkGLookDetailThread(this, item).start();
    }
    
    /** 查看更多词典，未安装海词时引导下载 */
    final void startBackgroundInstall() {
        // Without the package, tapping the "more dictionaries" title shows download prompt type 1.
        // With it, AlleniaSdkGMoreDictionaryThread is started.
        if (!PackageUtil.isPackageVersionAtLeast(this, "cn.dict.android.pro", "5.3.0")) {
            showStatus(1);
            return;
        }
        // 查看更多词典
        new AlleniaSdkGMoreDictionaryThread(this).start();
    }
    
    /** 后台任务返回结果 */
    @Override
    public void onSuccess(int taskType, TaskResult taskResult) {
        // 本地查词
        if (taskType == ApiTask.TYPE_SEARCH_WORD) {
            // A finished local search ends first-use setup, so back and outside taps work again.
            // When the task marks the result as handled, nothing is drawn here and message 1 is
            // posted after 100 ms.
            initializing = false;// 初始化完成
            searchTask = null;
            if (taskResult.handled) {
                handler.sendEmptyMessageDelayed(1, 100);
                return;
            }
            showSearchResult((SearchResult) taskResult.data, false);
        // 联网查词
        } else if (taskType == ApiTask.TYPE_FETCH_DICTIONARY_FROM_NET) {
            initializing = false;
            searchTask = null;
            // A network result always goes to showSearchResult with isFromNet true, even when the
            // data is null, and the null case then gets the not-found or no-network tip.
            showSearchResult((SearchResult) taskResult.data, true);
        // 获取单词发音
        } else if (taskType == ApiTask.TYPE_PLAY_SOUND) {
            // The task has already finished, so its button is only restored, not cancelled, and
            // the field is cleared.
            finishApiTask(soundTask, false);
            soundTask = null;
            if ("ok".equals(taskResult.message)) {
                String soundPath = (String) taskResult.data;
                // A returned path of "0" means the dictionary is not activated, and a toast is
                // shown instead of playback. Any other path is posted as message 2 after 100 ms.
                if ("0".equals(soundPath)) {
                    Toast.makeText(getApplicationContext(), "该词典未激活,每天只能发音一次", Toast.LENGTH_LONG).show();
                } else {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", soundPath);
                    // Index 9 of the type-2 argument array is packageName. Changing the order of
                    // args in playSound changes what is read here.
                    bundle.putString("packageName", (String) taskResult.args[9]);
                    msg.setData(bundle);
                    msg.what = 2;
                    handler.sendMessageDelayed(msg, 100);
                }
            } else {
                Toast.makeText(getApplicationContext(), "获取单词发音失败", Toast.LENGTH_LONG).show();
            }
        // 联网获取发音后播放
        } else if (taskType == ApiTask.TYPE_DOWNLOAD_SOUND) {
            finishApiTask(soundTask, false);
            soundTask = null;
            if ("ok".equals(taskResult.message)) {
                String soundPath = (String) taskResult.data;
                // The downloaded file is played directly, and later taps find it in the cache
                // through playSound.
                AudioPlayer.play(soundPath, this);
            } else {
                Toast.makeText(getApplicationContext(), "获取单词发音失败", Toast.LENGTH_LONG).show();
            }
        // 查询推荐词典个数
        } else if (taskType == ApiTask.TYPE_OPEN_MORE_DICTIONARY) {
            LogUtil.info(TAG, "得到查询推荐词典的返回结果");
            // The spinner stops before the count is parsed, so it stops whether the query
            // succeeded or not.
            recommendTask = null;
            hideLoading();
            if ("ok".equals(taskResult.message)) {
                String json = (String) taskResult.data;
                JSONObject object = JsonParserUtil.parseJsonObject(json);
                // A negative or missing count is shown as (0), and unlike showSearchResult, 0 is
                // still displayed.
                int count = JsonParserUtil.optInt(object, "count");
                if (count < 0) {
                    count = 0;
                }
                LogUtil.info(TAG, "推荐词典个数：" + count);
                resultCount = count;
                resultNumText.setText("(" + count + ")");
                resultNumText.setVisibility(View.VISIBLE);
                // 一条推荐词典释义
                String label = JsonParserUtil.optString(object, "label");
                String define = JsonParserUtil.optString(object, "define");
                // A label and a definition together build one recommendation row, which replaces
                // the tip. If either is missing, the tip changes to "not found".
                if (!StringUtil.isEmpty(label) && !StringUtil.isEmpty(define)) {
                    notFoundTip.setVisibility(View.GONE);
                    TextPair pair = new TextPair();
                    pair.setPrimary(label);
                    pair.setSecondary(define);
                    List list = new ArrayList();
                    list.add(pair);
                    showRecommend(list);
                } else {
                    notFoundTip.setText("未找到");
                }
            } else {
                LogUtil.info(TAG, "没有查到推荐词典");
                notFoundTip.setText("未找到");
            }
        // 初始化海词词典
        } else if (taskType == ApiTask.TYPE_INIT_APP) {
            // After a successful init with a word set, first-use state is turned on, which blocks
            // back and outside taps until a search finishes, and message 3 is posted. Without a
            // word, or on failure, only the wait view is hidden.
            initTask = null;
            if ("ok".equals(taskResult.message)) {
                LogUtil.info(TAG, "初始化海词词典成功");
                if (!StringUtil.isEmpty(searchKey)) {
                    initializing = true;
                    handler.sendEmptyMessageDelayed(3, 100);
                } else {
                    requestWaitView.setVisibility(View.GONE);
                }
            } else {
                LogUtil.info(TAG, "初始化海词词典失败");
                Toast.makeText(getApplicationContext(), "初始化海词词典失败", Toast.LENGTH_LONG).show();
                requestWaitView.setVisibility(View.GONE);
            }
        // 安装词库
        } else if (taskType == ApiTask.TYPE_INSTALL_DICTIONARY) {
            // After a successful install with a word set, first-use state is turned on and a
            // network search starts. On failure a toast is shown and the files under dictApkPath
            // are deleted.
            installTask = null;
            if ("ok".equals(taskResult.message)) {
                LogUtil.info(TAG, "安装词库成功");
                if (!StringUtil.isEmpty(searchKey)) {
                    initializing = true;
                    searchWord(searchKey, true);
                } else {
                    requestWaitView.setVisibility(View.GONE);
                }
            } else {
                LogUtil.info(TAG, "安装词库失败");
                Toast.makeText(getApplicationContext(), "词库加载失败", Toast.LENGTH_LONG).show();
                requestWaitView.setVisibility(View.GONE);
                LocalDictManager.deleteDictFiles(dictApkPath);
            }
        }
    }
    
    @Override
    public void onFailure(int taskType, TaskResult taskResult) {
    }
    
    /** 展示查询推荐词典的加载动画 */
    public void showLoading() {
        // The animation drawable is loaded again on each call. If loading or the cast fails, the
        // icon is shown without animation.
        resultReqIcon.setVisibility(View.VISIBLE);
        try {
            loadingAnim = (AnimationDrawable) getApplicationContext().getResources().getDrawable(loadingAnimRes);
        } catch (Exception e) {
            loadingAnim = null;
        }
        if (loadingAnim != null) {
            resultReqIcon.setBackgroundDrawable(loadingAnim);
            loadingAnim.start();
        }
    }
    
    /** 隐藏加载动画 */
    public void hideLoading() {
        // The idle background replaces the animation only when that resource exists, and the
        // running animation is stopped and released.
        resultReqIcon.setVisibility(View.GONE);
        if (idleBgRes > 0) {
            resultReqIcon.setBackgroundResource(idleBgRes);
        }
        if (loadingAnim != null) {
            loadingAnim.stop();
            loadingAnim = null;
        }
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    /** 后台下载本地词库 */
    final void enableBackgroundDownload() {
        // An empty data directory or no network stops the call before any download is queued. The
        // no-network case also shows a toast.
        String setupPath = DataManager.getDefaultDataDir(getApplicationContext());
        if (StringUtil.isEmpty(setupPath)) {
            return;
        }
        boolean isNetworkConnected = NetworkUtil.isAnyNetworkConnected(getApplicationContext());
        if (!isNetworkConnected) {
            Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接", Toast.LENGTH_LONG).show();
            return;
        }
        // The word-data URL needs no credentials, unlike the installer URL built in
        // startBackgroundDownload.
        String url = UrlBuilder.getSdkUrl();
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // The file name must stay "allenia_sdk_ciku", the name showStatus and startDictInstall look
        // for. The last argument is true here and false for the app installer.
        dictManager.startDownload(url, setupPath, "allenia_sdk_ciku", getPackageName(), true);
        // 提示下载
        Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知", Toast.LENGTH_LONG).show();
    }
    
    /** 后台下载海词 */
    final void startBackgroundDownload() {
        String setupPath = DataManager.getDefaultDataDir(getApplicationContext());
        if (StringUtil.isEmpty(setupPath)) {
            return;
        }
        boolean isNetworkConnected = NetworkUtil.isAnyNetworkConnected(getApplicationContext());
        if (!isNetworkConnected) {
            Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接", Toast.LENGTH_LONG).show();
            return;
        }
        // The installer URL is built from the SDK id, secret, device id and sub id. An empty URL
        // starts nothing and shows no message.
        String url = UrlBuilder.buildDownloadUrl(getApplicationContext(), sdkId, sdkSecret, deviceId, sdkSubId);
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // The installer name comes from buildApkName, so showStatus and loadData find or delete
        // the same file.
        String fileName = buildApkName();
        dictManager.startDownload(url, setupPath, fileName, getPackageName(), false);
        // 提示下载
        Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知", Toast.LENGTH_LONG).show();
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    /** 结束Activity */
    final void closeActivity() {
        // 取消各后台任务
        cancelTasks();
        // finish is called after cancelling, and overridePendingTransition with two zeros removes
        // the exit animation so the popup disappears at once.
        finish();
        // 屏蔽切换动画
        overridePendingTransition(0, 0);
    }
    
    /** 停止全部任务 */
    private void cancelTasks() {
        // Each task is cancelled and its field cleared. The dispatch and back-key checks test
        // initTask and installTask for null, so clearing them matters as much as the cancel.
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
    
    // -----------------------------------------------------------------------------------------------------------------
    /** 构建海词apk的文件名 */
    private String buildApkName() {
        // The name depends only on the id, the secret and the fixed version text, so every call
        // gives the same name. Null fields join as the text "null". With id "a" and secret "b" the
        // hashed text is "ab5.3.0".
        String s1 = sdkId + sdkSecret + "5.3.0";
        String md5 = Md5Util.md5(s1);
        String fileName = md5 + ".apk";
        return fileName;
    }
    
    /** 测量View高度 */
    private int measureHeight(View view) {
        if (view == null) {
            return 0;
        }
        // Width and height are both measured AT_MOST, with popupWidth and maxHeight as bounds. The
        // result is the view's natural height within those bounds, which the callers add to the
        // popup height.
        view.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }
    
    // 播放器相关
    @Override
    public void onPlayStart(String filePath, boolean isWebPlay) {
    }
    
    @Override
    public void onPlayComplete(String filePath, boolean isWebPlay) {
    }
    
    @Override
    public void onPlayError(String filePath, boolean isWebPlay) {
    }
    
}
