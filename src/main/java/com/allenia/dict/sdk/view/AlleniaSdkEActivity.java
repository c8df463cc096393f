/*
 * Shows a floating lookup popup for a word passed in the launching intent, places it next to the
 * tapped text, and fills it with dictionary entries, a recommendation block and per-entry sound
 * and vocabulary buttons. onCreate reads the intent and derives every size from the screen, binds
 * views by tag, then does one of three things: shows a download or install prompt when the
 * dictionary package version check fails, shows a cached result, or starts a search task.
 * Background ApiTask instances report to onSuccess, which either updates views directly or posts
 * delayed messages to a Handler. The searchView layout params and the placement field carry
 * position state from one layoutSearchView call to the next. Back, taps outside the popup and
 * configuration changes close the activity, except while dictionary initialization is pending.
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
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenia.dict.sdk.tool.ApiTask;
import com.allenia.dict.sdk.tool.BitmapDecoder;
import com.allenia.dict.sdk.tool.DataManager;
import com.allenia.dict.sdk.tool.DictResponseParser;
import com.allenia.dict.sdk.tool.Downloader;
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
 * 划词取词界面，支持搜词、播放单词发音和添加到生词本
 * <p/>
 * 1、横竖屏切换关闭 <br>
 * 2、按返回按钮关闭
 */
public class AlleniaSdkEActivity extends Activity implements TaskCallback
{

    // 日志标签
    private static final String TAG = "AlleniaSdkEActivity";

    // --- View区 ---
    // 主区--搜索窗
    private View searchView;
    // 发音添加区
    private View searchToolView;
    // 搜索结果区
    private LinearLayout searchResultLayout;
    // 搜索结果提示(联网查询等 中文)
    private AlleniaTextView searchResultTip;
    // 搜索结果标题区(参看词典 ... 图 N)
    private View searchResultTitle;
    // 查询关键字显示位置
    private TextView titleKeyView;
    // 参考词典 图标
    private ImageView titleIconView;
    // 参考词典 字样
    private TextView titleTextView;
    // 参考词典 个数字样
    private TextView titleNumView;
    // 参考词典 个数字样后的动画
    private ImageView titleReqView;
    // 无释义时提示view(未找到、正在查询)
    private TextView notFoundTipView;
    // 请求等待区
    View requestWaitView;
    // 请求等待区--词
    private TextView requestWaitKeyView;
    // 请求等待区--进度条
    private ProgressBar requestWaitProgress;
    // 请求等待区--词典正在初始化
    private TextView requestWaitTipView;

    // 下载区
    private View downloadView;
    // 下载区--中间弹框
    private LinearLayout downloadDialog;
    // 下载区--提示文字
    private TextView downloadTextView;
    // 下载区--取消按钮
    private TextView downloadCancelBtn;
    // 下载区--下载按钮
    AlleniaTextView downloadOkBtn;

    // --- 外界传入区 ---
    // sdk密钥
    String sdkSecret = null;
    // sdk id
    String sdkId = null;
    // sdk子id
    String subId = null;
    // 设备id
    String deviceId = null;
    // 要查询的关键字
    String searchKey = null;
    // 关键字相关词(预取的)
    private String relatedKeys = null;
    // 点击点坐标x
    private int clickX = 0;
    // 点击点坐标y
    private int clickY = 0;
    // 选词时候的起点y坐标
    private int clickUpY = 0;
    // 选词时候的终点y坐标
    private int clickDownY = 0;
    // 是否是全屏
    private boolean fullscreen = true;
    // 点击坐标是否超出范围了
    private boolean clickOutOfRange = false;

    // --- 运行参数区 ---
    // 屏幕宽度
    private int screenWidth = 0;
    // 屏幕高度
    private int screenHeight = 0;
    // 状态栏高度(非全屏时使用)
    private int statusBarHeight = 0;
    // 内容区域高度(屏幕高度减状态栏高度)
    private int contentHeight = 0;
    // 弹框宽度(参考屏幕短边)
    private int maxWidth = 0;
    // 弹框最佳高度(参考屏幕短边)
    private int midHeight = 0;
    // 弹框允许最大高度(参考屏幕短边)
    private int maxHeight = 0;

    // 计算参数,所有计算均由这几个基础参数和基于此的运算得到
    // 基础高度(从下往上算--底部发音添加区的高度)
    private int baseHeight = 0;
    // 请求等待区的高度(缩)
    private int collapsedHeight = 0;
    // 请求等待区的高度(扩)
    private int expandedHeight = 0;
    // 区域分割的小间隙
    private int gapSmall = 0;
    // 区域分割的中等间隙
    private int gapMedium = 0;
    // 未找到释义时候的高度
    private int notFoundHeight = 0;

    // 基础长度(内部间隙)
    private int topPadding = 0;
    // 额外偏移0
    private int zeroValue = 0;
    // 下载弹框宽度
    private int dialogWidth = 0;

    // 用于计算超出范围的外间距
    private int margin = 0;
    // 额外高度偏移
    private int extraHeight = 0;
    // 额外横向偏移
    private int extraOffset = 0;
    // 释义文字最大宽度
    private static int maxTextWidth = 0;

    // 释义默认字号(dp单位)
    private static int defaultTextSize = 14;
    // 默认间隔(dp单位)--主要计算释义图片显示用
    private static int bitmapPadding = 6;
    // 默认的文字颜色
    private static String defaultTextColor = "#404040";

    // 如果为1表示第二次，弹框显示在上方
    // 如果为2表示第二次，弹框显示在下方
    // 如果为3表示第二次，弹框显示在屏幕中间
    private int placement = 1;

    // 加载动画
    private AnimationDrawable loadingAnimation = null;

    /**
     * Drawable resource id for the spinning title animation, resolved by name; showLoading fetches
     * a fresh AnimationDrawable from it on each call instead of keeping one.
     */
    private int loadingAnimRes = 0;

    /**
     * Static drawable put back into the title spinner slot by hideLoading; it is applied only when
     * the lookup returned a positive id.
     */
    private int loadingIdleRes = 0;

    /**
     * Icon for an entry already in the vocabulary list; buildResultItem applies it only when
     * positive, so a missing resource leaves whatever image the item layout defines.
     */
    private int alreadyAddRes = 0;

    /**
     * Icon for an entry not yet added; like alreadyAddRes it is applied only when the id is
     * positive.
     */
    private int notAddRes = 0;

    /**
     * In-flight word search. startSearch cancels any earlier one before creating the next, and
     * onSuccess sets it back to null, so at most one search is tracked at a time.
     */
    private ApiTask searchTask = null;

    /**
     * In-flight request for the recommended dictionary count; showResult cancels it and stops its
     * spinner whenever a new result is laid out.
     */
    private ApiTask recommendTask = null;

    /**
     * Non-null while dictionary initialization runs; onKeyDown and dispatchTouchEvent skip their
     * close logic during that time so the popup stays open through setup.
     */
    private ApiTask initTask = null;

    /**
     * In-flight sound request. Its args hold the tapped sound layout at index 10, which finishTask
     * uses to swap the progress bar back to the speaker icon.
     */
    private ApiTask soundTask = null;

    /**
     * Shared downloader from Downloader.getInstance; showDownloadPrompt asks it whether a download
     * is already running and downloadDictionary starts one through it.
     */
    private Downloader downloader = null;

    /**
     * Phonetic font loaded once per activity; it can stay null, in which case buildResultItem
     * leaves phonetics in the view's default typeface.
     */
    private Typeface phoneticTypeface = null;

    /**
     * True from a successful initialization until the next search succeeds. While set, startSearch
     * shows the expanded waiting area with the first-use tip, and back and outside taps do not
     * close the popup.
     */
    private boolean initializing = false;

    /**
     * Last known recommended dictionary count; showResult resets it to 0 before a network lookup
     * or copies it from the result, and onSuccess sets it from the recommend task's JSON count.
     */
    int recommendCount;

    // 取词组件显示方式(1--竖屏 2--横屏)
    private int orientation = 2;

    /**
     * One listener instance shared by the clickable views built here: result items, sound and add
     * buttons, title parts, recommendation items, the hint and both download buttons; entry views
     * carry their data in a searchItem field for it.
     */
    private View.OnClickListener clickListener = new SdkEClickListener(
            this);

    // 处理与UI主线程相关的逻辑
    private Handler handler = new SdkEHandler(this);

    /**
     * Builds the popup. requestWindowFeature has to run before any content is set, so it comes
     * first. The three setup calls depend on their order: readIntentAndLayout fills orientation,
     * clickOutOfRange, maxWidth and dialogWidth, which bindViews and prepareSearch read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 音量键调节媒体音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 加载布局
        int contentView = ResourceUtil.getResourceId(getApplication(),
                "layout", "allenia_sdke");
        // Inflated without a parent; the root must be a LinearLayout because bindViews sets its
        // gravity to center the popup in portrait or for out-of-range clicks.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                contentView, null);
        // 设置主布局
        setContentView(layout);

        // 读取所需要的参数,一定要在绑定View之前
        readIntentAndLayout();

        // 绑定View,进行初始化
        bindViews(layout);

        // 开始搜寻搜索内容
        prepareSearch();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Cancels any outstanding tasks; cancelTasks nulls each slot, so running it again after
     * closeActivity finds nothing left to cancel.
     */
    @Override
    protected void onDestroy()
    {
        cancelTasks();
        super.onDestroy();
    }

    /**
     * Back is consumed in every case (returns true) but closes the popup only when no
     * initialization is pending; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 只拦截返回键,执行关闭逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (this.initTask == null && !initializing)
            {
                // When the waiting area is visible, any sound task is cancelled through
                // finishTask, which also restores its icon, before closing; otherwise the popup
                // closes directly.
                if (requestWaitView.getVisibility() == View.VISIBLE)
                {
                    finishTask(soundTask, true);
                    soundTask = null;
                    closeActivity();
                } else
                {
                    closeActivity();
                }
            }
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes the popup on a touch outside its bounds, computed from searchView's layout params
     * rather than its drawn position. Any touch event is checked, not only presses, and the event
     * is still passed on after closing. Nothing is checked while initialization is pending.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (this.initTask == null && !initializing)
        {
            // Only touches while the popup is visible are tested; y is then reduced by
            // statusBarHeight, which is 0 in fullscreen, to match margins that layoutSearchView
            // computed within contentHeight.
            int y = (int) ev.getY();
            int x = (int) ev.getX();
            if (searchView.getVisibility() == View.VISIBLE)
            {
                // 先获取搜索的区域位置
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (searchView
                        .getLayoutParams());
                // The popup rectangle is rebuilt from its height, width, top margin and left
                // margin.
                int searchHeight = params.height;
                int searchWidth = params.width;
                int searchTop = params.topMargin;
                int searchLeft = params.leftMargin;

                // 状态栏需要跳过
                y = y - statusBarHeight;

                // 横屏时判断x,y
                if (orientation == 2)
                {
                    // For an out-of-range click the layout gravity centers the popup and
                    // leftMargin is not set, so the left edge is recomputed as centered. Example:
                    // screenWidth 1920 and width 945 give searchLeft 487.
                    if (clickOutOfRange)
                    {
                        // 保持x轴居中
                        searchLeft = (screenWidth - searchWidth) / 2;
                    }
                    // 判断是否超过范围
                    if (y < searchTop || y > searchTop + searchHeight)
                    {
                        // Landscape checks both axes: a touch outside the vertical band closes at
                        // once, otherwise the horizontal range decides.
                        closeActivity();
                    } else
                    {
                        if (x < searchLeft || x > searchLeft + searchWidth)
                        {
                            closeActivity();
                        }
                    }
                } else
                {
                    // 竖屏只判断y轴
                    if (y < searchTop || y > searchTop + searchHeight)
                    {
                        // Portrait checks only y; the popup is centered horizontally and a touch
                        // beside it inside its vertical band leaves it open.
                        closeActivity();
                    }
                }
            }
            // 继续其他事件的处理
            return super.dispatchTouchEvent(ev);
        } else
        {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Any configuration change delivered here, such as rotation, closes the popup, because its
     * sizes and the click coordinates were all computed for the original screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LogUtil.info(TAG, "onConfigurationChanged()");
        // 直接关闭退出
        closeActivity();
    }

    /**
     * 读取启动意图
     */
    private void readIntentAndLayout()
    {
        // Missing string extras stay null and missing coordinates default to 0; fullscreen
        // defaults to true. Coordinates are taken as positions within the content area.
        Intent intent = getIntent();

        // 读取启动参数,创建任务待用
        this.sdkId = intent.getStringExtra("allenia_sdk_id");
        this.sdkSecret = intent.getStringExtra("allenia_sdk_secret");
        this.subId = intent.getStringExtra("allenia_sdk_sub_id");
        this.deviceId = intent.getStringExtra("allenia_sdk_deviceId");
        this.searchKey = intent.getStringExtra("search_key");
        this.relatedKeys = intent.getStringExtra("related_keys");
        this.clickX = intent.getIntExtra("click_x", 0);
        this.clickY = intent.getIntExtra("click_y", 0);
        this.clickUpY = intent.getIntExtra("click_up_y", 0);
        this.clickDownY = intent.getIntExtra("click_down_y", 0);
        this.fullscreen = intent.getBooleanExtra(
                "allenia_flag_fullscreen", true);

        // 全屏处理
        if (fullscreen)
        {
            // Fullscreen hides the status bar, so statusBarHeight stays 0 and contentHeight equals
            // screenHeight.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
        {
            // 非全屏,则需校正statusBar的高度
            this.statusBarHeight = AlleniaManager
                    .getStatusBarHeight(AlleniaSdkEActivity.this);
        }

        // 获取窗口大小
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Window size comes from the default display; contentHeight below is the vertical span the
        // click coordinates and popup margins are measured in.
        this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // 设置屏幕高度
        this.contentHeight = this.screenHeight - this.statusBarHeight;

        // 计算基础参数
        int shortEdge = 0;
        // Popup sizes come from the shorter screen edge so they stay the same in both
        // orientations. Example: 1080x1920 portrait gives shortEdge 1080, maxWidth 945 (14/16),
        // midHeight 648 (3/5) and maxHeight 864 (4/5); orientation 1 means portrait, 2 landscape.
        if (screenWidth > screenHeight)
        {
            shortEdge = screenHeight;
            this.orientation = 2;
        } else
        {
            shortEdge = screenWidth;
            this.orientation = 1;
        }
        // maxWidth is the popup width for every layout and also feeds dialogWidth and
        // maxTextWidth; with topPadding and the extra 20dp both 60px and extraOffset 0, a 945px
        // popup leaves 825px of text width, which the search request receives.
        this.maxWidth = shortEdge * 14 / 16;
        this.midHeight = shortEdge * 3 / 5;
        // maxHeight caps the popup in layoutSearchView; midHeight is the least free space a side
        // must offer before the popup is shrunk to fit into it.
        this.maxHeight = shortEdge * 4 / 5;

        // 计算基底长度(从下往上算)
        // 基础高度(从下往上算--底部发音添加区的高度)
        this.baseHeight = 0;
        // 请求等待区的高度(缩)
        this.collapsedHeight = StringUtil.dpToPx(
                getApplicationContext(), 80);
        // 请求等待区的高度(扩) = 缩小时 + 额外高度
        this.expandedHeight = this.collapsedHeight
                + StringUtil.dpToPx(getApplicationContext(), 70);
        // 区域分割的小间隙
        this.gapSmall = StringUtil.dpToPx(getApplicationContext(), 20);
        // 区域分割的中等间隙
        this.gapMedium = StringUtil.dpToPx(getApplicationContext(),
                30);
        // 无释义的高度
        this.notFoundHeight = StringUtil.dpToPx(getApplicationContext(),
                50);
        // 基础长度(内部间隙)
        this.topPadding = StringUtil.dpToPx(getApplicationContext(),
                20);
        // 额外偏移0
        this.zeroValue = 0;
        // 下载弹框宽度
        this.dialogWidth = this.maxWidth;
        // 用于计算超出范围的外间距
        this.margin = StringUtil.dpToPx(getApplicationContext(), 10);
        // 额外高度偏移
        this.extraHeight = 0;
        // 额外横向偏移
        this.extraOffset = this.extraHeight;
        // 释义文字最大宽度
        this.maxTextWidth = this.maxWidth - this.topPadding
                - StringUtil.dpToPx(getApplicationContext(), 20)
                - this.extraOffset;

        // Drawable ids are looked up by name at runtime through ResourceUtil, so these names must
        // match the bundled resources; most of them are checked for a positive value before use.
        this.loadingAnimRes = ResourceUtil.getResourceId(
                getApplicationContext(), "drawable", "allenia_sdkb_req_animation");
        this.loadingIdleRes = ResourceUtil.getResourceId(getApplicationContext(),
                "drawable", "allenia_sdkb_req1");
        this.alreadyAddRes = ResourceUtil.getResourceId(getApplicationContext(),
                "drawable", "allenia_pop_already_add");
        this.notAddRes = ResourceUtil.getResourceId(getApplicationContext(),
                "drawable", "allenia_pop_not_add");
        this.downloader = Downloader.getInstance(getApplicationContext());

        // 加载音标字体
        if (this.phoneticTypeface == null)
        {
            this.phoneticTypeface = PhoneticFontUtil
                    .loadPhoneticFont(getApplicationContext());
        }

        // 判断是否是超出范围
        // y轴超出范围 或者 x轴的选择超出范围 或者 上下点出现偏移
        if (clickX < 0 || clickX > screenWidth || clickUpY < 0
                || clickDownY > contentHeight || clickUpY >= clickY
                || clickY >= clickDownY)
        {
            // The click is out of range when the tap x lies off screen, the selection top is
            // negative, its bottom is below contentHeight, or the three y values are not strictly
            // increasing. Example: clickUpY 500, clickY 520, clickDownY 540 is in range; clickUpY
            // 520 with clickY 520 is not. Out-of-range popups are centered instead of anchored.
            this.clickOutOfRange = true;
        } else
        {
            this.clickOutOfRange = false;
        }
    }

    /**
     * 绑定View
     */
    private void bindViews(LinearLayout layout)
    {
        if (layout == null)
        {
            return;
        }

        // 竖屏或超出范围时横向居中
        if (this.orientation == 1 || this.clickOutOfRange)
        {
            // Center gravity places the popup in portrait and for out-of-range clicks, which is
            // why layoutSearchView leaves leftMargin at 0 there and dispatchTouchEvent recomputes
            // the centered left edge.
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // 搜索窗
        searchView = layout.findViewWithTag("allenia_sdkb_search");
        // 设置图片背景
        searchView.setBackgroundResource(ResourceUtil.getResourceId(
                getApplicationContext(), "drawable", "allenia_sdke_bg"));

        // 搜索工具区(隐藏)
        searchToolView = layout.findViewWithTag("allenia_sdkb_search_tool");
        // The tool area and its separator start hidden; nothing in this activity makes them
        // visible again.
        searchToolView.setVisibility(View.GONE);
        View searchToolLine = layout.findViewWithTag("allenia_sdkb_search_tool_line");
        searchToolLine.setVisibility(View.GONE);

        // 搜索结果区
        searchResultLayout = (LinearLayout) layout
                .findViewWithTag("allenia_sdkb_search_result");
        // 搜索结果提示
        searchResultTip = (AlleniaTextView) layout
                .findViewWithTag("allenia_sdkb_search_result_tip");
        // 设置监听事件
        searchResultTip.setOnClickListener(clickListener);

        // 搜索结果标题区
        searchResultTitle = layout.findViewWithTag("allenia_sdkb_search_result_title");
        // 查询关键字
        titleKeyView = (TextView) layout
                .findViewWithTag("allenia_sdkb_search_result_title_key");
        // 参考词典 图标
        titleIconView = (ImageView) layout
                .findViewWithTag("allenia_sdkb_search_result_title_icon");
        // 参考词典
        titleTextView = (TextView) layout
                .findViewWithTag("allenia_sdkb_search_result_title_text");
        // 参考词典 个数
        titleNumView = (TextView) layout
                .findViewWithTag("allenia_sdkb_search_result_title_num");
        // 参考词典 个数字样后的动画
        titleReqView = (ImageView) layout
                .findViewWithTag("allenia_sdkb_search_result_title_req");
        // 无释义时提示view(未找到 正在查询等)
        notFoundTipView = (TextView) layout
                .findViewWithTag("allenia_sdkb_search_result_notfound_tip");

        // 初始时的颜色设置
        titleKeyView.setTextColor(Color.parseColor("#000000"));
        // The title key is fixed at 18sp black; the count view and spinner stay hidden until
        // showResult, a recommend result or showLoading reveals them.
        titleKeyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setText("参考词典");
        titleNumView.setText("(10)");
        titleNumView.setVisibility(View.GONE);
        titleReqView.setVisibility(View.GONE);
        notFoundTipView.setVisibility(View.GONE);

        // 设置监听事件
        titleIconView.setOnClickListener(clickListener);
        // Taps on the title icon, text or count all go to the shared listener.
        titleTextView.setOnClickListener(clickListener);
        titleNumView.setOnClickListener(clickListener);

        // 请求等待区
        requestWaitView = layout.findViewWithTag("allenia_sdkb_search_requestwait");
        // 请求等待区--词
        requestWaitKeyView = (TextView) layout
                .findViewWithTag("allenia_sdkb_search_requestwai_key");
        // 请求等待区--进度条
        requestWaitProgress = (ProgressBar) layout
                .findViewWithTag("allenia_sdkb_search_requestwait_pb");
        // The progress bar's indeterminate drawable is replaced with a named drawable resource.
        requestWaitProgress.setIndeterminateDrawable(ResourceUtil.getDrawable(
                getApplicationContext(), "drawable",
                "allenia_pop_progressbar_style"));
        // 请求等待区--词典正在初始化
        requestWaitTipView = (TextView) layout
                .findViewWithTag("allenia_sdkb_search_requestwait_tip");
        requestWaitTipView.setTextColor(Color.parseColor("#404040"));

        // 下载区
        downloadView = layout.findViewWithTag("allenia_sdke_download");
        // 下载区--中间弹框
        downloadDialog = (LinearLayout) layout
                .findViewWithTag("allenia_sdke_download_dialog");
        // 下载区--提示文字
        downloadTextView = (TextView) layout
                .findViewWithTag("allenia_sdke_download_text");
        // 下载区--取消按钮
        downloadCancelBtn = (TextView) layout
                .findViewWithTag("allenia_sdke_download_btn1");
        // 下载区--下载按钮
        downloadOkBtn = (AlleniaTextView) layout
                .findViewWithTag("allenia_sdke_download_btn2");

        // 设置下载弹框的宽度
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) downloadDialog
                .getLayoutParams();
        // The download dialog takes dialogWidth, which readIntentAndLayout set to maxWidth, so it
        // matches the popup width.
        p2.width = this.dialogWidth;
        downloadDialog.setLayoutParams(p2);
        // 初始布局
        downloadTextView.setText("开启词典功能，请下载安装蓝鲸（约16M）");
        // These labels are defaults; showDownloadPrompt switches the OK button between 下载 and 安装
        // depending on whether a downloaded package file exists.
        downloadCancelBtn.setText("取消");
        downloadOkBtn.setText("下载");
        // 下载区按钮监听
        downloadCancelBtn.setOnClickListener(clickListener);
        downloadOkBtn.setOnClickListener(clickListener);

    }

    /**
     * 开始进行取词的准备工作
     */
    private void prepareSearch()
    {
        // 设置宽度
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.searchView
                .getLayoutParams();
        // The width is fixed once here; later layoutSearchView calls change only height and
        // margins. When the dictionary package version check fails, the popup is replaced by the
        // download prompt and no search starts.
        p.width = this.maxWidth;

        // 判断已安装的词典应用是否是支持当前组件的版本
        if (!PackageUtil.isPackageVersionAtLeast(this,
                "cn.dict.android.pro", "5.3.0"))
        {
            // 不是的话直接开启下载提示
            showDownloadPrompt();
            return;
        }

        // 已安装可用版本,删除sd卡中已下载的安装包
        String fileName = getApkFileName();
        // With a usable version installed, a package file left from an earlier download is
        // deleted; its name comes from getApkFileName, the same name the download and install
        // prompt use.
        String filePath = DataManager.getFilePath(
                getApplicationContext(), fileName);
        if (filePath != null)
        {
            DataManager.deleteFile(filePath);
        }

        // 取词关键字,从cache中查找内容
        String response = ExpiringCache.getInstance().get(this.searchKey);
        // Responses are cached by search key; a cached response that parses is shown with no
        // network task. An empty entry or a parse returning null falls through to startSearch.
        if (!StringUtil.isEmpty(response))
        {
            // 解析响应结果
            SearchResult result = DictResponseParser.parseSearch(response);
            if (result != null)
            {
                // 显示结果
                showResult(result);
                return;
            }
        }

        // 缓存中不存在或解析失败，则开始查词
        startSearch(this.searchKey);
    }

    /**
     * 提示下载模块信息
     */
    private void showDownloadPrompt()
    {
        // 先判断sd卡是否有apk文件，有的话显示"安装"
        String fileName = getApkFileName();
        // Three outcomes: an existing package file offers install with its path stored on the OK
        // button; a running download shows a toast, hides both views and posts handler message 4
        // after 100 ms; otherwise the download prompt is shown.
        String filePath = DataManager.getFilePath(
                getApplicationContext(), fileName);
        // 开启弹出关联提示
        if (filePath != null)
        {
            // 提示安装
            this.downloadOkBtn.setText("安装");
            this.downloadOkBtn.downloadFilePath = filePath;
            // 实现提示
            this.searchView.setVisibility(View.GONE);
            // 开启弹出关联提示
            this.downloadView.setVisibility(View.VISIBLE);
        } else
        {
            // 判断是否正在下载，正在下载显示提示
            if (this.downloader != null && this.downloader.isDownloading())
            {
                Toast.makeText(
                        getApplicationContext(),
                        "蓝鲸词典已在后台下载，稍候即可使用",
                        Toast.LENGTH_LONG).show();
                // 不显示下载提示
                this.searchView.setVisibility(View.GONE);
                this.downloadView.setVisibility(View.GONE);
                // 0.1秒后通知handler处理
                this.handler.sendEmptyMessageDelayed(4, 100);
            } else
            {
                // 提示下载
                this.downloadOkBtn.setText("下载");
                // filePath is null on this branch, so the button's stored path is cleared of any
                // value from an earlier call.
                this.downloadOkBtn.downloadFilePath = filePath;
                // 实现提示
                this.searchView.setVisibility(View.GONE);
                // 开启弹出关联提示
                this.downloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示搜索结果
     *
     * @param result
     */
    private void showResult(SearchResult result)
    {
        // 设置UI
        this.requestWaitView.setVisibility(View.GONE);
        // Switches from the waiting area to the result area and title; the hint is hidden, and
        // clearResultViews removes any previous content or recommendation block before the new one
        // is added.
        this.searchResultLayout.setVisibility(View.VISIBLE);
        searchResultTitle.setVisibility(View.VISIBLE);
        this.searchResultTip.setVisibility(View.GONE);

        // 移除之前的视图
        clearResultViews();

        // 检查联网查询词典任务
        if (recommendTask != null)
        {
            // A recommend task still running belongs to an earlier display; it is cancelled and
            // its spinner stopped before this result is laid out.
            recommendTask.cancelTask();
            recommendTask = null;
            // 隐藏转动动作
            this.hideLoading();
        }

        // 需要显示的内容项列表
        List<com.allenia.dict.sdk.view.SearchResult> items = null;
        // 是否需要联网查询词典
        boolean recommendNet = true;
        // 查询更多词典个数
        int recommendCount = 0;
        // Items are per-entry SearchResult objects from the view package, distinct from the
        // tool-package SearchResult that holds the whole response. A null result leaves items null
        // and recommendNet true, which shows 正在查询推荐词典 and schedules the network lookup.
        if (result != null)
        {
            items = result.getItems();
            recommendNet = result.isRecommendNet();
            recommendCount = result.getRecommendCount();
            titleTextView.setText(result.getMoreDictTip());
        }

        // 关键字
        titleKeyView.setText(this.searchKey);

        // 查词结果区高度
        int resultHeight = 0;
        // 如果结果不为空
        View contentView = buildResultContent(items);
        // The result height is the measured height of the built list; with no buildable items the
        // hint takes the fixed notFoundHeight instead, which showRecommend later subtracts when it
        // adds a recommendation.
        if (contentView != null)
        {
            // 表明有结果,添加到结果区,并测量实际高度
            resultHeight = resultHeight + measureHeight(contentView);
            this.searchResultLayout.addView(contentView);
        } else
        {
            // 显示提示信息(需要联网查询时显示"正在查询",否则显示"未找到")
            if (recommendNet)
            {
                this.notFoundTipView.setText("正在查询推荐词典");
            } else
            {
                this.notFoundTipView.setText("未找到");
            }
            this.notFoundTipView.setVisibility(View.VISIBLE);

            // 默认的提示信息高度
            resultHeight = this.notFoundHeight;
        }

        // 刷新布局
        layoutSearchView(2, resultHeight);

        // 判断是否需要联网查询
        if (recommendNet)
        {
            // 需要联网查看词典
            this.recommendCount = 0;
            // Network recommendation: the stored count is reset to 0 and handler message 0 is
            // posted after 200 ms.
            this.handler.sendEmptyMessageDelayed(0, 200);
        } else
        {
            // 直接显示查到的个数
            if (recommendCount > 0)
            {
                // The local count from the result is copied to the field and shown, for example as
                // (3); zero or less hides the count.
                this.recommendCount = recommendCount;
                this.titleNumView.setText("(" + recommendCount + ")");
                this.titleNumView.setVisibility(View.VISIBLE);
            } else
            {
                this.titleNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 构造搜索结果内容区域
     *
     * @param items
     * @return
     */
    private View buildResultContent(List<com.allenia.dict.sdk.view.SearchResult> items)
    {
        // Returns null when there are no items, the container layout is not found, or no item
        // could be built, letting showResult fall back to the hint.
        if (StringUtil.isEmpty(items))
        {
            return null;
        }

        // 加载结果区的容器布局(一直可见)
        int resultViewLayout = ResourceUtil.getResourceId(getApplication(),
                "layout", "allenia_sdkb_search_result_content");
        if (resultViewLayout <= 0)
        {
            return null;
        }

        // 加载布局
        View resultView = View.inflate(getApplicationContext(),
                resultViewLayout, null);
        if (resultView == null)
        {
            return null;
        } else
        {
            // 加载内容项布局,并添加
            int resultItemLayout = ResourceUtil.getResourceId(getApplication(),
                    "layout", "allenia_sdkb_search_result_content_item");
            // The root of this layout must be a LinearLayout. clearResultViews finds and removes
            // it by the tag allenia_sdkb_search_result_content.
            LinearLayout resultListLayout = (LinearLayout) resultView;

            View itemView = null;
            // A 1px divider follows each built item unless it is at the last index. Example: three
            // items give item, line, item, line, item. An item that fails to build adds neither an
            // item nor a line.
            for (int i = 0; i < items.size(); i++)
            {
                // 内容项
                itemView = buildResultItem(items.get(i), resultItemLayout);
                // 构建加入
                if (itemView != null)
                {
                    // 添加到list
                    resultListLayout.addView(itemView);
                    // 加分割线
                    if (i < items.size() - 1)
                    {
                        // 添加分割线
                        View item_line = createDivider(ViewGroup.LayoutParams.FILL_PARENT, 1, "#e7e7e7");
                        resultListLayout.addView(item_line);
                    }
                }
                // 重新置空
                itemView = null;
            }

            // 判断是否有数据加入
            if (resultListLayout.getChildCount() > 0)
            {
                // getChildCount includes dividers, but a divider is only added right after a built
                // item, so a non-zero count means at least one entry exists.
                return resultListLayout;
            } else
            {
                resultListLayout = null;
                return null;
            }
        }
    }

    /**
     * 构建搜索结果的内容项
     *
     * @param item
     * @return
     */
    private View buildResultItem(com.allenia.dict.sdk.view.SearchResult item, int contentItemLayout)
    {
        if (item == null)
        {
            return null;
        }

        // 项目布局
        if (contentItemLayout <= 0)
        {
            return null;
        }

        // 加载布局
        AlleniaRelativeLayout itemView = (AlleniaRelativeLayout) View.inflate(getApplicationContext(),
                contentItemLayout, null);
        if (itemView == null)
        {
            return null;
        }

        // 基本信息
        String uwid = item.getUwid();
        // All entry fields are read once here; the empty checks below decide which sub-views each
        // item shows.
        String key = item.getKey();
        String soundCode = item.getSoundCode();
        String text = item.getPhonetic();
        String label = item.getSourceName();
        String packageName = item.getPackageName();
        List<String> definitions = item.getDefinitions();

        // 发音
        AlleniaImageView scbView = null;
        AlleniaLinearLayout soundView = null;

        // 箭头
        ImageView arrowView = (ImageView) itemView
                .findViewWithTag("allenia_sdkb_search_result_content_arrow");
        arrowView.setImageResource(ResourceUtil.getResourceId(getApplication(),
                "drawable", "allenia_pop_arrow"));

        // 来源
        TextView labelView = (TextView) itemView
                .findViewWithTag("allenia_sdkb_search_result_content_label");
        labelView.setTextColor(Color.parseColor("#999999"));
        // The source label shows as name followed by " :" or hides when empty.
        if (!StringUtil.isEmpty(label))
        {
            labelView.setText(label + " :");
            labelView.setVisibility(View.VISIBLE);
        } else
        {
            labelView.setVisibility(View.GONE);
        }
        // 单词
        TextView keyView = (TextView) itemView
                .findViewWithTag("allenia_sdkb_search_result_content_key");

        keyView.setTextColor(Color.parseColor("#404040"));
        // The entry's own key is shown only when it differs from the popup's search key, which the
        // title already shows; for example searching ran with an entry key run shows run. A null
        // key hides it.
        if (key != null && !key.equals(this.searchKey))
        {
            keyView.setText(key);
            keyView.setVisibility(View.VISIBLE);
        } else
        {
            keyView.setVisibility(View.GONE);
        }

        // 音标
        // 如果音标存在，就显示音标
        TextView phoneticView = (TextView) (itemView
                .findViewWithTag("allenia_sdkb_search_result_content_pron"));
        phoneticView.setTextColor(Color.parseColor("#404040"));
        // The bracketed text is the item's phonetic. soundCode only decides whether the sound button
        // shows.
        if (!StringUtil.isEmpty(text))
        {
            phoneticView.setVisibility(View.VISIBLE);
            phoneticView.setText("[" + text + "]");
            if (this.phoneticTypeface != null)
            {
                phoneticView.setTypeface(this.phoneticTypeface);
            }
        } else
        {
            phoneticView.setVisibility(View.GONE);
        }

        // 设置发音视图
        soundView = (AlleniaLinearLayout) itemView.findViewWithTag("allenia_sdkb_search_result_content_sound");
        // The sound button needs the same four fields that playSound checks; the entry is stored
        // on the view so the click can build the sound request.
        if (!StringUtil.isEmpty(uwid) && !StringUtil.isEmpty(key)
                && !StringUtil.isEmpty(soundCode) && !StringUtil.isEmpty(packageName))
        {
            soundView.setVisibility(View.VISIBLE);
            soundView.setOnClickListener(this.clickListener);
            soundView.searchItem = item;
        } else
        {
            soundView.setVisibility(View.GONE);
        }

        // 设置添加按钮
        scbView = (AlleniaImageView) itemView.findViewWithTag("allenia_sdkb_search_result_content_scb");
        // Once added, the item's isScbAdded is true, shown by the added icon with no click
        // listener. addToVocabulary sets this flag on success.
        if (!StringUtil.isEmpty(uwid) && !StringUtil.isEmpty(packageName)
                && !item.isScbHidden())
        {
            // The add button needs a uwid and a package and must not be marked hidden; both states
            // store the entry on the view.
            scbView.setVisibility(View.VISIBLE);
            scbView.searchItem = item;
            if (item.isScbAdded())
            {
                // 加载图片-->已添加到生词本
                scbView.setOnClickListener(null);
                if (this.alreadyAddRes > 0)
                {
                    scbView.setImageResource(this.alreadyAddRes);
                }
            } else
            {
                // 加载图片-->未添加到生词本
                if (this.notAddRes > 0)
                {
                    scbView.setImageResource(this.notAddRes);
                }
                scbView.setOnClickListener(this.clickListener);
            }
        } else
        {
            scbView.setVisibility(View.GONE);
        }

        // 音标发音区域
        View pronSoundView = itemView
                .findViewWithTag("allenia_sdkb_search_result_content_pronsound");

        // 单词 音标 发音 生词本 同一行
        if (phoneticView.getVisibility() == View.VISIBLE
                || soundView.getVisibility() == View.VISIBLE
                || scbView.getVisibility() == View.VISIBLE)
        {
            // The phonetic, sound and add row appears when any of its three parts is visible, and
            // the whole row is clickable.
            pronSoundView.setVisibility(View.VISIBLE);
            pronSoundView.setOnClickListener(this.clickListener);
        } else
        {
            pronSoundView.setVisibility(View.GONE);
        }

        // 释义文字区域
        AlleniaTextView defView = (AlleniaTextView) (itemView
                .findViewWithTag("allenia_sdkb_search_result_content_textDef"));
        defView.setTextColor(Color.parseColor("#404040"));

        // 释义图片区域
        AlleniaImageView defImageView = (AlleniaImageView) itemView
                .findViewWithTag("allenia_sdkb_search_result_content_imageDef");

        // 释义位置
        int paddingTop = 0;
        // Without that row the definition would sit against the item's top, so 10dp of top padding
        // goes on both definition views; paddingTop is also added to the image height below.
        if (pronSoundView.getVisibility() != View.VISIBLE)
        {
            paddingTop = StringUtil.dpToPx(
                    AlleniaSdkEActivity.this.getApplicationContext(), 10);
            defView.setPadding(0, paddingTop, 0, 0);
            defImageView.setPadding(0, paddingTop, 0, 0);
        }

        // 不直接返回，隐藏释义和图片
        defView.setVisibility(View.GONE);
        // Both definition views start hidden; at most one of the three branches below makes one of
        // them visible.
        defImageView.setVisibility(View.GONE);

        // 设置释义文字和释义图片
        if (item.isRecommend())
        {
            // 显示需要联网查询推荐词典的提示(即初始结果为空)
            SpannableString spannedText = new SpannableString("联网查询");
            // 前景色
            spannedText
                    .setSpan(new ForegroundColorSpan(Color.parseColor("#404040")), 0, 4,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 下划线
            spannedText.setSpan(new UnderlineSpan(), 0, 4,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 设置
            defView.setVisibility(View.VISIBLE);
            // Both spans cover indices 0 to 4, the four characters of 联网查询, giving them dark color
            // and an underline.
            defView.setText(spannedText);
        } else if (!StringUtil.isEmpty(definitions))
        {
            StringBuffer buffer = new StringBuffer();
            // Definitions are joined with <br> and rendered through Html.fromHtml, so entries may
            // carry HTML markup. Example: n. run and v. go become n. run<br>v. go, shown on two
            // lines.
            for (int i = 0; i < definitions.size(); i++)
            {
                buffer.append(definitions.get(i));
                if (i < definitions.size() - 1)
                {
                    buffer.append("<br>");
                }
            }
            defView.setText(Html.fromHtml(buffer.toString()));
            defView.setVisibility(View.VISIBLE);
        } else
        {
            // 释义图片
            String defineImage = item.getDefineImage();
            if (!StringUtil.isEmpty(defineImage))
            {
                Bitmap bitmap = null;
                // The image definition is a base64 string decoded to a Bitmap; a null bitmap
                // leaves both definition views hidden.
                bitmap = BitmapDecoder.decodeBase64Bitmap(defineImage);
                if (bitmap != null)
                {
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) (defImageView
                            .getLayoutParams());
                    // The image view height is fixed to paddingTop plus the bitmap height plus
                    // 6dp. Example: a 200px bitmap with the row visible (paddingTop 0) and 6dp at
                    // 18px gives 218px.
                    p.height = paddingTop + bitmap.getHeight()
                            + StringUtil.dpToPx(
                            getApplicationContext(),
                            6);
                    defImageView.setLayoutParams(p);
                    defImageView.setImageBitmap(bitmap);
                    defImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        // The whole item is clickable and carries its com.allenia.dict.sdk.view.SearchResult for the listener.
        itemView.searchItem = item;
        itemView.setOnClickListener(this.clickListener);

        // 返回构造的内容项
        return itemView;
    }

    /**
     * 清空搜索结果区
     */
    private void clearResultViews()
    {
        if (this.searchResultLayout == null)
        {
            return;
        }

        // Blocks are found by tag, so the recommendation layout's root must keep the tag
        // allenia_sdkb_search_result_recommend, as the content root keeps its own.
        View v = this.searchResultLayout
                .findViewWithTag("allenia_sdkb_search_result_content");
        if (v != null)
        {
            this.searchResultLayout.removeView(v);
            v = null;
        }

        View recommendView = this.searchResultLayout
                .findViewWithTag("allenia_sdkb_search_result_recommend");
        if (recommendView != null)
        {
            this.searchResultLayout.removeView(recommendView);
            recommendView = null;
        }
    }

    /**
     * 显示推荐词典视图(主要做添加和刷新)
     *
     * @param recommendList
     */
    private void showRecommend(List<TextPair> recommendList)
    {
        // Adds or replaces the recommendation block under any result list. The popup grows by the
        // block's measured height, less notFoundHeight when there is no result list, and this delta
        // can be negative. For example, a 300px block with 50dp = 150px at density 3 grows the
        // popup by 150px.
        if (this.searchResultLayout == null)
        {
            return;
        }

        // 判断先前是否有结果源
        boolean contentViewVisible = false;
        // A content block already present means results occupy the area: the recommendation then
        // gets a top divider and no notFoundHeight is subtracted from its height.
        View contentView = this.searchResultLayout
                .findViewWithTag("allenia_sdkb_search_result_content");
        if (contentView != null)
        {
            contentViewVisible = true;
        }

        // 构造推荐显示内容
        View recommendView = buildRecommendView(recommendList,
                contentViewVisible);

        // 如果内容为空，则直接返回
        if (recommendView == null)
        {
            // Nothing buildable leaves the result area and popup height untouched.
            return;
        }

        // 移除之前的结果
        View rView = this.searchResultLayout
                .findViewWithTag("allenia_sdkb_search_result_recommend");
        // An earlier recommendation block is removed so only one is ever shown.
        if (rView != null)
        {
            this.searchResultLayout.removeView(rView);
            rView = null;
        }

        // 测量显示内容高度
        int recommendViewHeight = measureHeight(recommendView);
        // 测量布局中提示"未找到"的高度
        int notFoundTipViewHeight = this.notFoundHeight;

        // 需要增加的高度 = 推荐内容高度 - "未找到"提示高度 (只在没有结果列表时预留过)
        recommendViewHeight = recommendViewHeight - (contentViewVisible ? 0 : notFoundTipViewHeight);

        // 添加推荐布局
        this.searchResultLayout.addView(recommendView);

        // 刷新布局
        layoutSearchView(5, recommendViewHeight);
    }

    /**
     * 构建推荐词典的视图
     *
     * @param recommendList
     * @return
     */
    private View buildRecommendView(List<TextPair> recommendList,
                                    boolean contentViewVisible)
    {
        // 加载结果区的容器布局(一直可见)
        int resultViewLayout = ResourceUtil
                .getResourceId(getApplication(), "layout",
                        "allenia_sdkb_search_result_recommend");
        if (resultViewLayout <= 0)
        {
            return null;
        }

        // 加载布局
        View resultView = View.inflate(getApplicationContext(),
                resultViewLayout, null);
        if (resultView == null)
        {
            return null;
        } else
        {
            // 加载内容项布局,并添加
            int resultItemLayout = ResourceUtil.getResourceId(getApplication(),
                    "layout", "allenia_sdkb_search_result_recommend_item");
            LinearLayout resultListLayout = (LinearLayout) resultView;

            View itemView = null;
            // recommendList must be non-null; onSuccess passes a one-element list.
            for (int i = 0; i < recommendList.size(); i++)
            {
                itemView = buildRecommendItem(recommendList.get(i),
                        resultItemLayout);
                // 添加
                if (itemView != null)
                {
                    // 添加到list
                    resultListLayout.addView(itemView);
                    // 加分割线
                    if (i < recommendList.size() - 1)
                    {
                        View item_line = createDivider(
                                ViewGroup.LayoutParams.FILL_PARENT, 1,
                                "#e7e7e7");
                        resultListLayout.addView(
                                item_line);
                    }
                }
                itemView = null;
            }

            // 判断是否有数据加入
            if (resultListLayout.getChildCount() > 0)
            {
                // 前面有结果内容时在顶部加分割线
                if (contentViewVisible)
                {
                    // 添加分割线
                    View item_line = createDivider(ViewGroup.LayoutParams.FILL_PARENT, 1, "#e7e7e7");
                    // The top divider goes in at index 0 only after items were added, so an empty
                    // list still returns null.
                    resultListLayout.addView(
                            item_line, 0);
                }
                return resultListLayout;
            } else
            {
                resultListLayout = null;
                return null;
            }
        }
    }

    /**
     * 构建推荐词典子项
     *
     * @param item
     * @param recommendItemLayout
     * @return
     */
    private View buildRecommendItem(TextPair item, int recommendItemLayout)
    {
        // 基本信息
        if (item == null)
        {
            return null;
        }

        // 项目布局
        if (recommendItemLayout <= 0)
        {
            return null;
        }

        // 加载布局
        RelativeLayout itemView = (RelativeLayout) View.inflate(getApplicationContext(),
                recommendItemLayout, null);
        if (itemView == null)
        {
            return null;
        } else
        {
            // 箭头
            ImageView arrowView = (ImageView) itemView
                    .findViewWithTag("allenia_sdkb_search_result_recommend_arrow");
            arrowView.setImageResource(ResourceUtil.getResourceId(
                    getApplication(), "drawable", "allenia_pop_arrow"));
            // 推荐提示
            TextView labelView = (TextView) itemView
                    .findViewWithTag("allenia_sdkb_search_result_recommend_label");
            // The label reads 推荐词典： followed by the pair's primary text.
            labelView.setText("推荐词典："
                    + item.getPrimary());
            // 释义
            TextView defineView = (TextView) itemView
                    .findViewWithTag("allenia_sdkb_search_result_recommend_define");
            // 从第三位开始
            String keyString = "释义： " + item.getSecondary();
            // 设置文字颜色
            SpannableString mString = new SpannableString(keyString);
            // The prefix 释义： fills indices 0 to 3 and is grey; everything from index 3, starting
            // with the space, is dark. Example: secondary text 跑 gives 释义： 跑 of length 5, so the
            // dark span runs from 3 to 5.
            mString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#999999")), 0, 3,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#404040")), 3,
                    keyString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            defineView.setText(mString);

            // 监听事件
            itemView.setOnClickListener(this.clickListener);

            // 返回构造的内容项
            return itemView;
        }
    }

    /**
     * 创建分隔线视图
     *
     * @param width
     * @param height
     * @param bgColor
     * @return
     */
    private View createDivider(int width, int height, String bgColor)
    {
        // Width and height are layout params in pixels, 1 for the dividers here; the color string
        // goes through Color.parseColor, so it must be a valid color such as #e7e7e7.
        LinearLayout splitView = new LinearLayout(this);
        // 设置分隔线的大小
        splitView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        splitView.setBackgroundColor(Color.parseColor(bgColor));

        return splitView;
    }

    /**
     * 调整SearchView
     *
     * @param change 调整方式(1--初次 2--显示结果 3--查词中 4--初始化 5--追加推荐)
     * @param adjustViewHeight
     */
    private void layoutSearchView(int change, int adjustViewHeight)
    {
        // Each mode sets searchView's height and margins. Modes 1, 2 and 3 choose a side when
        // first placing the popup; mode 1 keeps that choice in a local, while 2 and 3 store it in
        // placement, which modes 2 to 5 read when resizing. Out-of-range clicks are centered
        // vertically in every mode.
        if (change == 1)
        {
            // 第一次显示--从下向上显示
            // 请求等待区的高度期望值
            int viewHeight = this.baseHeight + this.topPadding + this.gapSmall + this.extraHeight;
            // Mode 1 height is topPadding plus gapSmall, with the zero base and extra heights.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.searchView
                    .getLayoutParams();
            p.height = viewHeight;

            // 本次弹出位置(1--上方 2--下方 3--中间)
            int position = 0;
            int offsetX = 0;

            // 点击范围超出屏幕
            if (this.clickOutOfRange)
            {
                // 设置为屏幕居中
                p.topMargin = (this.screenHeight - p.height) / 2;
                // Out-of-range: centered against screenHeight and returned before any side choice
                // or animation.
                return;
            } else
            {
                // 纵向剩余长度(拿点击开始坐标和点击结束坐标作为参数)
                int lengthInDown = this.contentHeight - this.clickDownY
                        - this.margin;
                // Free space below runs from the selection bottom to contentHeight less margin;
                // above, from margin to the selection top. Example: contentHeight 1920, margin 30,
                // clickDownY 1500 and clickUpY 1400 give 390 below and 1370 above, so a 500px
                // popup goes above with topMargin 900.
                int lengthInTop = this.clickUpY - this.margin;

                // 计算弹出布局的y位置
                if (lengthInDown >= viewHeight)
                {
                    // 底部也能放得下,显示到底部
                    position = 2;
                    p.topMargin = this.clickDownY;
                } else if (lengthInTop >= viewHeight)
                {
                    // 顶部也能放得下
                    position = 1;
                    p.topMargin = this.clickUpY - viewHeight;
                } else if (lengthInDown >= this.midHeight)
                {
                    // 按期望高度放不到底部,但剩余高度能放上期望的最小值
                    position = 2;
                    // Neither side fits the full height: a side offering at least midHeight gets
                    // the popup shrunk to exactly its free space.
                    viewHeight = lengthInDown;
                    p.topMargin = this.clickDownY;
                } else if (lengthInTop >= this.midHeight)
                {
                    // 放到顶部
                    position = 1;
                    viewHeight = lengthInTop;
                    p.topMargin = this.margin;
                } else
                {
                    // 上下都放不下
                    position = 3;
                    // Otherwise the popup keeps its full height and is centered in the content
                    // area, with no animation.
                    p.topMargin = (this.contentHeight - viewHeight) / 2;
                }
                p.height = viewHeight;

                // 计算弹出布局的横向位置
                if (this.orientation == 2)
                {
                    // Landscape anchors at the tap: offsetX is the tap's distance from the popup's
                    // left edge. Example: screenWidth 1920, width 945, margin 30, clickX 100 give
                    // 70 left and 1790 right, so offsetX 70 and leftMargin 30. With clickX 1800
                    // the right offers 90 and the left 1770, so offsetX 855 and leftMargin 945,
                    // ending 30px from the edge.
                    int lengthInLeft = this.clickX - this.margin;
                    int lengthInRight = this.screenWidth - this.clickX
                            - this.margin;
                    if (lengthInRight >= p.width)
                    {
                        // 偏趋于靠左
                        if (lengthInLeft >= (p.width / 2))
                        {
                            offsetX = p.width / 2;
                        } else
                        {
                            offsetX = lengthInLeft;
                        }
                    } else
                    {
                        if (lengthInLeft >= p.width)
                        {
                            if (lengthInRight >= p.width)
                            {
                                offsetX = p.width / 2;
                            } else
                            {
                                offsetX = p.width - lengthInRight;
                            }

                        } else
                        {
                            // 左右都放不下,放到中间
                            offsetX = p.width / 2;
                        }
                    }
                    // 计算x位置
                    p.leftMargin = this.clickX - offsetX;
                } else
                {
                    // Portrait leaves leftMargin at 0 because gravity centers the popup; offsetX
                    // only puts the animation pivot under the tap. Example: screenWidth 1080,
                    // width 945 and clickX 540 give offsetX 540 - 67 = 473.
                    offsetX = this.clickX - (this.screenWidth - p.width) / 2;
                    p.leftMargin = 0;
                }
            }

            // 设置动画
            if (position == 1)
            {
                // Above, the popup grows from its bottom edge (pivot y = height), next to the
                // selection; below, from its top edge. Centered placement is not animated.
                animateScale(offsetX, p.height);
            } else if (position == 2)
            {
                animateScale(offsetX, 0);
            }
        } else if (change == 2)
        {
            // 显示结果--高度超出最大高度时按最大高度计算
            int viewHeight = this.baseHeight + this.topPadding
                    + this.gapMedium + adjustViewHeight + this.extraHeight;
            // Mode 2 height is topPadding plus gapMedium plus the content height, capped at
            // maxHeight. Example: 60 + 90 + 900 = 1050 becomes 864 with maxHeight 864.
            if (viewHeight > this.maxHeight)
            {
                viewHeight = this.maxHeight;
            }

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.searchView
                    .getLayoutParams();

            // 如果超出范围
            if (this.clickOutOfRange)
            {
                p.height = viewHeight;
                // 超出范围时候居中
                int mTopMargin = (this.screenHeight - p.height) / 2;
                p.topMargin = mTopMargin;
            } else
            {
                // topMargin为0表示还未定位过
                if (p.topMargin == 0)
                {
                    // 初始化横向偏移
                    int offsetX = 0;

                    // 纵向剩余长度
                    int lengthInDown = this.contentHeight
                            - this.clickDownY - this.margin;
                    // A topMargin of 0 is taken to mean not yet placed, so the first result
                    // display runs the same side choice as mode 1 but records it in placement for
                    // later resizes.
                    int lengthInTop = this.clickUpY - this.margin;

                    // 计算弹出布局的y位置
                    if (lengthInDown >= viewHeight)
                    {
                        // 底部也能放得下,显示到底部
                        this.placement = 2;
                        p.topMargin = this.clickDownY;
                    } else if (lengthInTop >= viewHeight)
                    {
                        // 顶部也能放得下
                        this.placement = 1;
                        p.topMargin = this.clickUpY - viewHeight;
                    } else if (lengthInDown >= this.midHeight)
                    {
                        // 按期望高度放不到底部,但剩余高度能放上期望的最小值
                        this.placement = 2;
                        viewHeight = lengthInDown;
                        p.topMargin = this.clickDownY;
                    } else if (lengthInTop >= this.midHeight)
                    {
                        // 放到顶部
                        this.placement = 1;
                        viewHeight = lengthInTop;
                        p.topMargin = this.margin;
                    } else
                    {
                        // 上下都放不下
                        this.placement = 3;
                        p.topMargin = (this.contentHeight - viewHeight) / 2;
                    }
                    p.height = viewHeight;

                    // 计算弹出布局的横向位置
                    if (this.orientation == 2)
                    {
                        int lengthInLeft = this.clickX - this.margin;
                        int lengthInRight = this.screenWidth
                                - this.clickX - this.margin;
                        if (lengthInRight >= p.width)
                        {
                            // 偏趋于靠左
                            if (lengthInLeft >= (p.width / 2))
                            {
                                offsetX = p.width / 2;
                            } else
                            {
                                offsetX = lengthInLeft;
                            }
                        } else
                        {
                            if (lengthInLeft >= p.width)
                            {
                                if (lengthInRight >= p.width)
                                {
                                    offsetX = p.width / 2;
                                } else
                                {
                                    offsetX = p.width - lengthInRight;
                                }

                            } else
                            {
                                // 左右都放不下,放到中间
                                offsetX = p.width / 2;
                            }
                        }
                        // 计算x位置
                        p.leftMargin = this.clickX - offsetX;
                    } else
                    {
                        offsetX = this.clickX - (this.screenWidth - p.width) / 2;
                        p.leftMargin = 0;
                    }

                    // 设置动画
                    if (this.placement == 1)
                    {
                        animateScale(offsetX, p.height);
                    } else if (this.placement == 2)
                    {
                        animateScale(offsetX, 0);
                    }
                } else
                {
                    // 已定位过,按原位置调整高度
                    // 计算纵向可以显示的高度
                    int lengthInDown = this.contentHeight - this.clickDownY
                            - this.margin;
                    int lengthInTop = this.clickUpY - this.margin;
                    // Already placed: the popup keeps its side. Below, only the height shrinks to
                    // the free space; above, the top edge moves so the bottom stays at clickUpY;
                    // centered, it re-centers for the new height.
                    int realHeight = viewHeight;

                    // 计算弹出布局的y位置
                    if (this.placement == 2)
                    {
                        // 显示在底部,不能超出剩余高度
                        if (lengthInDown < viewHeight)
                        {
                            realHeight = lengthInDown;
                        }
                    } else if (this.placement == 1)
                    {
                        if (lengthInTop >= viewHeight)
                        {
                            p.topMargin = this.clickUpY - viewHeight;
                        } else
                        {
                            realHeight = lengthInTop;
                            // Example: clickUpY 700 and margin 30 leave 670 above, so an 864px
                            // popup becomes 670 tall with topMargin 30.
                            p.topMargin = this.clickUpY - realHeight;
                        }
                    } else if (this.placement == 3)
                    {
                        p.topMargin = (this.contentHeight - viewHeight) / 2;
                    }

                    // 确定弹出框的高度
                    p.height = realHeight;
                }
            }

        } else if (change == 3)
        {
            // 搜索中--按期望高度显示
            int viewHeight = adjustViewHeight + this.extraHeight;

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.searchView
                    .getLayoutParams();
            // Mode 3 height is the waiting-area height passed in; it is capped at maxHeight only
            // for out-of-range clicks.
            p.height = viewHeight;

            // 如果超出范围
            if (this.clickOutOfRange)
            {
                // 如果超出范围,则取最小值(上下居中会遮挡内容)
                if (p.height > this.maxHeight)
                {
                    p.height = this.maxHeight;
                }
                // 超出范围时候居中
                int mTopMargin = (this.screenHeight - p.height) / 2;
                p.topMargin = mTopMargin;
            } else
            {
                // topMargin为0表示还未定位过
                if (p.topMargin == 0)
                {
                    // 设置期望值
                    int expectViewHeight = viewHeight;

                    // 初始化横向偏移
                    int offsetX = 0;

                    // 纵向剩余长度
                    int lengthInDown = this.contentHeight
                            - this.clickDownY - this.margin;
                    int lengthInTop = this.clickUpY - this.margin;
                    // 内容比较短时,按最佳高度判断位置
                    if (expectViewHeight < this.midHeight)
                    {
                        // To choose a side a short popup is treated as midHeight tall, so it goes
                        // below only when there is room for midHeight; the top margin above still
                        // uses the real height. Example: 230px content with midHeight 648 needs
                        // 648px free below. Unlike modes 1 and 2, no side is shrunk to fit.
                        expectViewHeight = this.midHeight;
                    }

                    // 计算弹出布局的y位置
                    if (lengthInDown >= expectViewHeight)
                    {
                        // 底部也能放得下,显示到底部
                        this.placement = 2;
                        p.topMargin = this.clickDownY;
                    } else if (lengthInTop >= expectViewHeight)
                    {
                        // 顶部也能放得下
                        this.placement = 1;
                        p.topMargin = this.clickUpY - viewHeight;
                    } else
                    {
                        // 上下都放不下
                        this.placement = 3;
                        // Neither side has room, so the popup is centered in the content area
                        // without animation.
                        p.topMargin = (this.contentHeight - viewHeight) / 2;
                    }

                    // 计算弹出布局的横向位置
                    if (this.orientation == 2)
                    {
                        int lengthInLeft = this.clickX - this.margin;
                        int lengthInRight = this.screenWidth
                                - this.clickX - this.margin;
                        if (lengthInRight >= p.width)
                        {
                            // 偏趋于靠左
                            if (lengthInLeft >= (p.width / 2))
                            {
                                offsetX = p.width / 2;
                            } else
                            {
                                offsetX = lengthInLeft;
                            }
                        } else
                        {
                            if (lengthInLeft >= p.width)
                            {
                                if (lengthInRight >= p.width)
                                {
                                    offsetX = p.width / 2;
                                } else
                                {
                                    offsetX = p.width - lengthInRight;
                                }

                            } else
                            {
                                // 左右都放不下,放到中间
                                offsetX = p.width / 2;
                            }
                        }
                        // 计算x位置
                        p.leftMargin = this.clickX - offsetX;
                    } else
                    {
                        offsetX = this.clickX - (this.screenWidth - p.width) / 2;
                        p.leftMargin = 0;
                    }

                    // 设置动画
                    if (this.placement == 1)
                    {
                        animateScale(offsetX, p.height);
                    } else if (this.placement == 2)
                    {
                        animateScale(offsetX, 0);
                    }
                } else
                {
                    // 已定位过,显示在底部时位置不变
                    if (this.placement == 1)
                    {
                        // Already placed: above re-anchors the bottom edge at clickUpY and
                        // centered re-centers; below keeps its top margin.
                        p.topMargin = this.clickUpY - viewHeight;
                    } else if (this.placement == 3)
                    {
                        p.topMargin = (this.contentHeight - viewHeight) / 2;
                    }
                }
            }

        } else if (change == 4)
        {
            // 初始化--按期望高度显示
            int viewHeight = this.baseHeight + this.topPadding
                    + this.expandedHeight + this.extraHeight;

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.searchView
                    .getLayoutParams();
            // Mode 4 height is topPadding plus expandedHeight; the side comes from placement,
            // which is 1 (above) if no earlier call changed it.
            p.height = viewHeight;

            // 如果超出范围
            if (this.clickOutOfRange)
            {
                // 如果超出范围,则取最小值(上下居中会遮挡内容)
                if (p.height > this.maxHeight)
                {
                    p.height = this.maxHeight;
                }
                // 超出范围时候居中
                int mTopMargin = (this.screenHeight - p.height) / 2;
                p.topMargin = mTopMargin;
            } else
            {
                // 显示在底部时位置不变
                if (this.placement == 1)
                {
                    p.topMargin = this.clickUpY - viewHeight;
                } else if (this.placement == 3)
                {
                    p.topMargin = (this.contentHeight - viewHeight) / 2;
                }
            }
        } else if (change == 5)
        {
            // 追加推荐词典
            // searchView高度=当前高度+adjustViewHeight
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this.searchView
                    .getLayoutParams();
            // Mode 5 adds the delta to the current height; for example 400 plus 150 gives 550.
            // Only out-of-range popups are capped at maxHeight; anchored ones are clamped to the
            // free space on their side, as in mode 2.
            int viewHeight = p.height + adjustViewHeight;

            // 如果超出范围
            if (this.clickOutOfRange)
            {
                // 当超出最大高度，则按最大高度计算
                if (viewHeight > this.maxHeight)
                {
                    viewHeight = this.maxHeight;
                }
                p.height = viewHeight;
                // 超出范围时候居中
                int mTopMargin = (this.screenHeight - p.height) / 2;
                p.topMargin = mTopMargin;
            } else
            {
                // 计算纵向可以显示的高度
                int lengthInDown = this.contentHeight - this.clickDownY
                        - this.margin;
                int lengthInTop = this.clickUpY - this.margin;
                // 实际要显示的高度
                int realHeight = viewHeight;
                // 计算弹出布局的y位置
                if (this.placement == 2)
                {
                    // 显示在底部,不能超出剩余高度
                    if (lengthInDown < viewHeight)
                    {
                        realHeight = lengthInDown;
                    }
                } else if (this.placement == 1)
                {
                    if (lengthInTop >= viewHeight)
                    {
                        p.topMargin = this.clickUpY - viewHeight;
                    } else
                    {
                        realHeight = lengthInTop;
                        p.topMargin = this.clickUpY - realHeight;
                    }
                } else if (this.placement == 3)
                {
                    p.topMargin = (this.contentHeight - viewHeight) / 2;
                }
                // 确定弹出框的高度
                p.height = realHeight;
            }
        }
    }

    /**
     * 动画放大视图
     *
     * @param fromX 相对于自身的pivotX
     * @param fromY 相对于自身的pivotY
     */
    private void animateScale(int fromX, float fromY)
    {
        // Scales from zero to full size on both axes over 50 ms around a pivot given in pixels
        // inside searchView, so the popup appears to grow out of the tapped point.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                fromX, fromY);
        animation.setDuration(50);
        this.searchView.startAnimation(animation);
    }

    /**
     * 开始查词
     */
    void startSearch(String key)
    {
        // 显示请求等待
        LogUtil.info(TAG, "开始查词cur_search_key：" + "" + searchKey);

        // Height passed to mode 3 is topPadding plus the collapsed waiting height, or the expanded
        // one while initializing so the first-use tip fits.
        int viewHeight = this.baseHeight + this.topPadding;

        // 隐藏结果区布局
        this.searchResultLayout.setVisibility(View.GONE);
        // 显示请求等待布局
        this.requestWaitView.setVisibility(View.VISIBLE);
        // The request always carries the searchKey field; the key parameter only fills the waiting
        // label.
        this.requestWaitKeyView.setText(key);
        this.requestWaitKeyView.setVisibility(View.VISIBLE);

        // 如果正在初始化
        if (this.initializing)
        {
            this.requestWaitTipView.setText("首次使用\n正在初始化词典，请稍候...");
            this.requestWaitTipView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.requestWaitView
                    .getLayoutParams();
            params.height = this.expandedHeight;
            viewHeight = viewHeight + this.expandedHeight;
        } else
        {
            this.requestWaitTipView.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.requestWaitView
                    .getLayoutParams();
            params.height = this.collapsedHeight;
            viewHeight = viewHeight + this.collapsedHeight;
        }

        // 刷新布局
        layoutSearchView(3, viewHeight);

        // 开启查词请求
        Object[] args = new Object[]{this.getApplicationContext(),
                this.sdkId, this.sdkSecret, this.subId, this.deviceId,
                this.searchKey, this.maxTextWidth, AlleniaSdkEActivity.defaultTextSize,
                AlleniaSdkEActivity.bitmapPadding, AlleniaSdkEActivity.defaultTextColor};

        // 防抖动
        if (searchTask != null)
        {
            // Any earlier search is cancelled first; the new task gets ten args in a fixed order:
            // context, the four ids, the search key, text width, text size, bitmap padding and
            // text color.
            searchTask.cancelTask();
            searchTask = null;
        }
        // 开启任务(1--查词)
        searchTask = new ApiTask(ApiTask.TYPE_SEARCH_WORD, args, this);
        // The result comes back to onSuccess under TYPE_SEARCH_WORD.
        searchTask.execute("");

    }

    /**
     * 初始化词典
     */
    final void initDictionary()
    {
        // Shows the expanded waiting area with the first-use tip and keeps the current side
        // through mode 4. While initTask is non-null, back and outside taps do nothing; onSuccess
        // handles the outcome under TYPE_INIT_APP.
        LogUtil.info(TAG, "开始初始化蓝鲸词典");
        // 显示请求等待
        this.requestWaitView.setVisibility(View.VISIBLE);
        this.searchResultLayout.setVisibility(View.GONE);
        this.requestWaitTipView.setText("首次使用\n正在初始化词典，请稍候...");
        this.requestWaitTipView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.requestWaitView
                .getLayoutParams();
        params.height = this.expandedHeight;
        // 刷新布局
        layoutSearchView(4, 0);

        // 开启初始化请求
        Object[] args = new Object[]{this.getApplicationContext(),
                this.sdkId, this.sdkSecret, this.subId, this.deviceId,
                this.searchKey};

        // 防抖动
        if (this.initTask != null)
        {
            // A previous initialization task is cancelled so only one runs.
            this.initTask.cancelTask();
            this.initTask = null;
        }
        // 开启任务(4--初始化)
        this.initTask = new ApiTask(ApiTask.TYPE_INIT_APP, args,
                this);
        this.initTask.execute("");
    }

    /**
     * 播放发音
     *
     * @param item
     */
    void playSound(final AlleniaLinearLayout item)
    {
        // The layout must carry its entry; the four-field check mirrors the one that made the
        // sound button visible in buildResultItem.
        if (item == null || item.searchItem == null)
        {
            return;
        }
        com.allenia.dict.sdk.view.SearchResult searchItem = item.searchItem;

        // 单词id
        String uwId = searchItem.getUwid();
        // 要查询的key
        String searchKey = searchItem.getKey();
        // 词典音标id
        String soundCode = searchItem.getSoundCode();
        // 状态值
        int soundCodeFlag = searchItem.getSoundCodeFlag();
        // 词典包名
        String packageName = searchItem.getPackageName();

        if (StringUtil.isEmpty(uwId)
                || StringUtil.isEmpty(searchKey)
                || StringUtil.isEmpty(soundCode)
                || StringUtil.isEmpty(packageName))
        {
            return;
        }
        // 直接进入请求等待
        View imgView = item.findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
        if (imgView != null)
        {
            // The speaker icon is swapped for a progress bar until finishTask or
            // resetSoundIndicator swaps it back.
            imgView.setVisibility(View.GONE);
        }
        View progressBar = item.findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        // 判断是否有任务在等待,有的话--直接取消
        finishTask(soundTask, true);
        // An earlier sound request is cancelled and its own indicator restored, so only the tapped
        // entry shows progress.
        soundTask = null;

        // Eleven args: packageName must stay at index 9, which onSuccess reads to play the file,
        // and the layout at index 10, which finishTask reads; a different count fails finishTask's
        // length check and leaves the spinner showing.
        Object[] args = new Object[]{this.getApplicationContext(),
                this.sdkId, this.sdkSecret, this.subId, this.deviceId,
                uwId, searchKey, soundCode, soundCodeFlag, packageName, item};
        // 开启任务(2--发音)
        soundTask = new ApiTask(ApiTask.TYPE_PLAY_SOUND, args,
                this);

        soundTask.execute("");

    }

    /**
     * 开启播放单词发音
     */
    void startPlaySound(String filePath, String packageName)
    {
        // Playback runs on a new SdkEPlaySoundThread; an empty path or package skips it.
        if (StringUtil.isEmpty(filePath) || StringUtil.isEmpty(packageName))
        {
            return;
        }
        // 开启线程
        new SdkEPlaySoundThread(AlleniaSdkEActivity.this,
                filePath, packageName).start();
    }

    /**
     * 发音任务结束或取消时执行的逻辑<br>
     * 1、恢复发音指示<br>
     * 2、需要时取消任务
     *
     * @param task
     * @param interrupt 是否取消任务
     */
    private void finishTask(ApiTask task, boolean interrupt)
    {
        if (task == null)
        {
            return;
        }

        // 取得任务参数,恢复发音指示
        Object[] objects = task.getArgs();
        // Only sound tasks carry eleven args, so other tasks pass through without touching an
        // indicator. interrupt is false when the task already finished in onSuccess.
        if (objects != null && objects.length == 11)
        {
            resetSoundIndicator((AlleniaLinearLayout) objects[10]);
        }

        // 是否有必要终止任务
        if (interrupt)
        {
            // 取消任务
            task.cancelTask();
        }
        task = null;
    }

    /**
     * 恢复播放发音指示(发音图标--进度条)
     */
    private void resetSoundIndicator(AlleniaLinearLayout item)
    {
        // Reverses the swap done in playSound: the icon becomes visible and the progress bar is
        // removed from layout.
        if (item == null)
        {
            return;
        }
        View imgView = item
                .findViewWithTag("allenia_sdkb_search_result_content_sound_iv");
        if (imgView != null)
        {
            imgView.setVisibility(View.VISIBLE);
        }
        View progressBar = item
                .findViewWithTag("allenia_sdkb_search_result_content_sound_pb");
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 联网查询推荐词典功能<br>
     * 1、调用联网查看推荐词典接口，刷新标题旁边的个数<br>
     * 2、查询过程中显示循环动画
     */
    final void requestRecommend()
    {
        // 标题区可见时才查询
        if (this.searchResultTitle.getVisibility() != View.VISIBLE)
        {
            // Runs only while the result title is visible and a search key exists. The count is
            // hidden and the spinner runs until onSuccess or showResult stops it.
            return;
        }
        if (StringUtil.isEmpty(this.searchKey))
        {
            return;
        }

        this.titleNumView.setVisibility(View.GONE);

        // 显示动画
        showLoading();

        // 防抖动
        if (this.recommendTask != null)
        {
            this.recommendTask.cancelTask();
            this.recommendTask = null;
        }

        LogUtil.info(TAG, "开始查询推荐词典的个数");

        Object[] args = new Object[]{this.getApplicationContext(),
                this.sdkId, this.sdkSecret, this.subId, this.deviceId,
                this.searchKey};
        // 开启任务(3--推荐词典)
        this.recommendTask = new ApiTask(ApiTask.TYPE_OPEN_MORE_DICTIONARY,
                args, this);
        this.recommendTask.execute("");

    }

    /**
     * 将当前查询词添加到生词本
     */
    void addToVocabulary(AlleniaImageView mView)
    {

        // Inserts into the dictionary app's content provider on the calling thread; the path of
        // the returned Uri encodes the outcome.
        if (mView == null || mView.searchItem == null)
        {
            return;
        }
        com.allenia.dict.sdk.view.SearchResult item = mView.searchItem;

        String uwId = item.getUwid();
        String packageName = item.getPackageName();

        if (StringUtil.isEmpty(uwId)
                || StringUtil.isEmpty(packageName))
        {
            return;
        }
        try
        {

            // Base request values come from SearchRequestBuilder; a null stops before any insert.
            ContentValues values = SearchRequestBuilder.buildRequestValues(
                    this.sdkId, this.sdkSecret, this.deviceId, this.subId);
            if (values == null)
            {
                return;
            }

            values.put("search_uwid", uwId);
            values.put("search_packagename", packageName);

            Uri result = this.getApplicationContext()
                    .getContentResolver()
                    .insert(
                            Uri.parse("content://cn.dict.android.pro.contentprovider_searchword/add_scb"),
                            values);
            if (result == null)
            {
                LogUtil.warn(TAG, "添加单词失败");
                return;
            }
            LogUtil.info(TAG, result.toString());

            // 字符串示例(如：/add_scb/1)，需要解析/add_scb/后面部分
            int start = result.getPath().indexOf("/", 1);
            // Example: path /add_scb/1 has its second slash at index 8, so the state is the
            // substring from 9, which is 1. State 1 marks the entry added and swaps the icon; 0
            // shows a not-activated toast; any other state, a null Uri or an exception only logs a
            // warning.
            if (start > 0)
            {
                String state = result.getPath().substring(start + 1);
                if ("1".equals(state))
                {
                    // 添加成功
                    LogUtil.warn(TAG, "添加成功");
                    mView.searchItem.setScbAdded(true);
                    Drawable d = ResourceUtil.getDrawable(
                            getApplicationContext(), "drawable",
                            "allenia_pop_already_add");
                    if (d != null)
                    {
                        mView.setImageDrawable(d);
                    }
                    // 添加成功
                    return;
                } else if ("0".equals(state))
                {
                    // 该词典未激活,单词不能添加到生词本
                    LogUtil.warn(TAG, "该词典未激活,不能添加到生词本");
                    Toast.makeText(getApplicationContext(), "该词典未激活,不能添加到生词本", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } catch (Exception e)
        {
            LogUtil.logException(TAG, e);
        }

        LogUtil.warn(TAG, "添加单词失败，返回数据错误或发生异常");
    }

    /**
     * 显示单词详解
     */
    void startLookDetail(com.allenia.dict.sdk.view.SearchResult item)
    {
        // 开启线程
        new SdkELookDetailThread(AlleniaSdkEActivity.this, item).start();
    }

    /**
     * 查看更多词典
     */
    final void startMoreDictionary()
    {
        // More dictionaries are opened on a new SdkEMoreDictionaryThread.
        new SdkEMoreDictionaryThread(AlleniaSdkEActivity.this).start();
    }

    // action: 1--查词 2--发音 3--推荐词典 4--初始化
    @Override
    public void onSuccess(int action, TaskResult result)
    {
        // Single callback for all four task types, told apart by action. Each branch clears its
        // task field so the guards elsewhere see that task as finished; a finished search also
        // ends the initializing state.
        if (action == ApiTask.TYPE_SEARCH_WORD)
        {
            // 初始化结束
            initializing = false;
            // 任务结束
            searchTask = null;
            // 是否被处理
            if (result.handled)
            {
                // A result marked handled is not displayed; handler message 1 is posted after 100
                // ms instead.
                this.handler.sendEmptyMessageDelayed(
                        1, 100);
                return;
            }

            // 显示结果
            showResult((SearchResult) result.data);

        } else if (action == ApiTask.TYPE_PLAY_SOUND)
        {
            // 任务结束
            finishTask(soundTask, false);
            // The finished sound task's indicator is restored without cancelling it.
            soundTask = null;
            // 播放发音
            if ("ok".equals(result.message))
            {
                String fileName = (String) result.data;
                // Data 0 instead of a file name brings a toast about the daily sound limit for an
                // inactive dictionary; otherwise message 2 carries filePath and the package from
                // args[9] to the handler after 100 ms.
                if ("0".equals(fileName))
                {
                    Toast.makeText(getApplicationContext(), "该词典未激活,每天只能发音一次", Toast.LENGTH_LONG).show();
                } else
                {
                    // 播放发音
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("filePath", fileName);
                    data.putString("packageName", (String) result.args[9]);
                    msg.setData(data);
                    msg.what = 2;
                    this.handler.sendMessageDelayed(msg, 100);
                }
            } else
            {
                Toast.makeText(getApplicationContext(), "获取单词发音失败",
                        Toast.LENGTH_LONG).show();
            }
        } else if (action == ApiTask.TYPE_OPEN_MORE_DICTIONARY)
        {
            LogUtil.info(TAG, "得到查询推荐词典的返回结果");

            // 任务结束
            this.recommendTask = null;
            // 停止动画
            this.hideLoading();
            // 显示个数
            if ("ok".equals(result.message))
            {
                // 显示个数
                JSONObject jResult = JsonParserUtil
                        .parseJsonObject((String) result.data);
                // The count comes from the JSON field count, floored at 0. A label and a
                // definition together build a one-item recommendation block that replaces the
                // hint; otherwise the hint reads 未找到.
                int recommendCount = JsonParserUtil.optInt(jResult,
                        "count");
                if (recommendCount < 0)
                {
                    recommendCount = 0;
                }
                LogUtil.info(TAG, "推荐词典个数：" + recommendCount);
                this.recommendCount = recommendCount;
                this.titleNumView.setText("(" + recommendCount + ")");
                this.titleNumView.setVisibility(View.VISIBLE);
                // 显示推荐词典释义
                String title = JsonParserUtil.optString(jResult,
                        "label");
                String detail = JsonParserUtil.optString(jResult,
                        "define");
                if (!StringUtil.isEmpty(title)
                        && !StringUtil.isEmpty(detail))
                {
                    // 隐藏"未找到"提示
                    this.notFoundTipView.setVisibility(View.GONE);
                    TextPair textPair = new TextPair();
                    textPair.setPrimary(title);
                    textPair.setSecondary(detail);
                    List<TextPair> recommendList = new ArrayList<TextPair>();
                    recommendList.add(textPair);
                    showRecommend(recommendList);
                } else
                {
                    // 显示"未找到"
                    this.notFoundTipView.setText("未找到");
                }
            } else
            {
                LogUtil.info(TAG, "没有查到推荐词典");
                // 显示"未找到"
                this.notFoundTipView.setText("未找到");
            }
        } else if (action == ApiTask.TYPE_INIT_APP)
        {
            // 任务结束
            initTask = null;
            // On success with a search key, initializing is set and handler message 3 is posted
            // after 100 ms; without a key the waiting area just hides. Failure shows a toast and
            // hides the waiting area.
            if ("ok".equals(result.message))
            {
                LogUtil.info(TAG, "初始化蓝鲸词典成功");
                if (!StringUtil.isEmpty(searchKey))
                {
                    // 设置初始化标识
                    initializing = true;
                    // 发送消息进行查词
                    this.handler.sendEmptyMessageDelayed(3,
                            100);
                } else
                {
                    // 直接隐藏请求等待区
                    this.requestWaitView.setVisibility(View.GONE);
                }
            } else
            {
                LogUtil.info(TAG, "初始化蓝鲸词典失败");
                Toast.makeText(getApplicationContext(), "初始化蓝鲸词典失败",
                        Toast.LENGTH_LONG).show();
                this.requestWaitView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFailure(int action, TaskResult result)
    {
    }

    /**
     * 开启转动动画
     */
    public void showLoading()
    {
        // 设置可见
        this.titleReqView.setVisibility(View.VISIBLE);
        // 获取动画
        try
        {
            // A fresh AnimationDrawable is fetched on every call; a missing id or another drawable
            // type lands in the catch and leaves the spinner visible but not animated.
            this.loadingAnimation = (AnimationDrawable) this
                    .getApplicationContext().getResources()
                    .getDrawable(this.loadingAnimRes);
        } catch (Exception e)
        {
            loadingAnimation = null;
        }
        if (this.loadingAnimation != null)
        {
            this.titleReqView.setBackgroundDrawable(loadingAnimation);
            this.loadingAnimation.start();
        }
    }

    /**
     * 停止转动动画
     */
    public void hideLoading()
    {
        // 隐藏ImageView
        this.titleReqView.setVisibility(View.GONE);
        // Stops and drops the running animation and puts back the idle drawable when one was
        // found.
        if (this.loadingIdleRes > 0)
        {
            this.titleReqView.setBackgroundResource(this.loadingIdleRes);
        }
        if (loadingAnimation != null)
        {
            this.loadingAnimation.stop();
            this.loadingAnimation = null;
        }
    }

    /**
     * 下载安装词典应用
     */
    final void downloadDictionary()
    {
        // 获取存储的sd路径
        String defaultDir = DataManager
                .getDefaultDataDir(getApplicationContext());
        // Needs a data directory, a network connection and a download URL; a missing directory or
        // URL stops silently, while no network shows a toast.
        if (StringUtil.isEmpty(defaultDir))
        {
            return;
        }

        // 如果无网络,则返回
        if (!NetworkUtil.isAnyNetworkConnected(getApplicationContext()))
        {
            Toast.makeText(getApplicationContext(), "无有效网络,请检查您的网络连接",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // 获取下载地址,详细的处理逻辑在其中
        String apkUrl = UrlBuilder
                .buildDownloadUrl(getApplicationContext(),
                        this.sdkId, this.sdkSecret, this.deviceId,
                        this.subId);
        if (StringUtil.isEmpty(apkUrl))
        {
            return;
        }

        // 生成文件来存储以.apk为后缀名的文件(后缀很重要,否则系统无法识别)
        String fileName = getApkFileName();

        // 开启后台下载
        downloader.startDownload(apkUrl, defaultDir, fileName,
                this.getPackageName(), false);
        // 提示下载开启成功
        Toast.makeText(getApplicationContext(), "后台下载开启，完成后自动通知",
                Toast.LENGTH_LONG).show();

    }

    /**
     * 关闭Activity
     */
    final void closeActivity()
    {
        // 先停止运行中的任务
        cancelTasks();

        // 终止
        this.finish();

        // 关闭时页面不切换
        this.overridePendingTransition(0, 0);
    }

    /**
     * 停止正在运行的任务
     */
    private void cancelTasks()
    {
        // Cancels and clears each of the four task slots; null slots are skipped, so repeated
        // calls do nothing more.
        if (this.searchTask != null)
        {
            this.searchTask.cancelTask();
            this.searchTask = null;
        }
        if (this.soundTask != null)
        {
            this.soundTask.cancelTask();
            this.soundTask = null;
        }
        if (this.recommendTask != null)
        {
            this.recommendTask.cancelTask();
            this.recommendTask = null;
        }
        if (this.initTask != null)
        {
            this.initTask.cancelTask();
            this.initTask = null;
        }
    }

    /**
     * 拼装APK文件名(后缀)
     *
     * @return
     */
    private String getApkFileName()
    {
        // 生成文件来存储以.apk为后缀名的文件(后缀很重要,否则系统无法识别)
        StringBuilder builder = new StringBuilder();
        // 先拼装
        builder.append(this.sdkId);
        // The name is the MD5 of sdkId, sdkSecret and the required version 5.3.0, plus .apk; the
        // same inputs give the same file, letting prepareSearch and showDownloadPrompt find an
        // earlier download. A null id appends the text null.
        builder.append(this.sdkSecret);
        builder.append("5.3.0");
        // 再md5
        String md5 = Md5Util.md5(builder.toString());
        // 得到最终文件名
        String fileName = md5 + ".apk";
        return fileName;
    }

    /**
     * Measures a view not yet attached, limited to at most maxWidth by maxHeight, so its height
     * can size the popup before layout; null gives 0.
     */
    private int measureHeight(View view)
    {
        if (view == null)
        {
            return 0;
        }
        int width = View.MeasureSpec.makeMeasureSpec(this.maxWidth,
                View.MeasureSpec.AT_MOST);
        int height = View.MeasureSpec.makeMeasureSpec(this.maxHeight,
                View.MeasureSpec.AT_MOST);
        view.measure(width, height);

        return view.getMeasuredHeight();
    }

}
