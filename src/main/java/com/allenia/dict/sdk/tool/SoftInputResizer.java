/*
 * Resizes a content view so it stays above the soft keyboard. Construction finds the view and
 * registers a global-layout listener that runs adjustLayout. That method compares the window's
 * visible height with the last one seen, and on a change sets the view's height to the visible
 * height when more than a quarter of the root view is hidden, or back to the root height
 * otherwise.
 */
package com.allenia.dict.sdk.tool;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

//软键盘弹出时调整内容布局的高度
public class SoftInputResizer
{
    public static void attach(Activity activity) {
        new SoftInputResizer(activity);
    }
    
    public static void attach(View view) {
        new SoftInputResizer(view);
    }
    
    /**
     * Resizes the first child of the parent of source, which must be a FrameLayout. Any failure is
     * logged.
     */
    private SoftInputResizer(View source)
    {
        try
        {
            FrameLayout content = (FrameLayout)source.getParent();
            contentView = content.getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
            contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();   
        }
        catch (Exception e)
        {
            LogUtil.logException("AndroidBug5497Workaround", e);
        }
    }
    
    private SoftInputResizer(Activity activity)
    {
        try
        {
            FrameLayout content = (FrameLayout)activity.findViewById(android.R.id.content);
            contentView = content.getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
            contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();   
        }
        catch (Exception e)
        {
            LogUtil.logException("AndroidBug5497Workaround", e);
        }
    }
    
    private View contentView;
    
    private int visibleHeight;
    
    private FrameLayout.LayoutParams contentParams;
    
    final void adjustLayout()
    {
        int currentVisibleHeight = getVisibleHeight();
        if (currentVisibleHeight != visibleHeight)
        {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - currentVisibleHeight;
            // Example: a root of 1920 with 1100 visible hides 820, which is above 480, so the
            // height becomes 1100. With 1850 visible only 70 is hidden, and the height returns to
            // 1920.
            if (keyboardHeight > (rootViewHeight / 4))
                contentParams.height = rootViewHeight - keyboardHeight;
            else
                contentParams.height = rootViewHeight;
            contentView.requestLayout();
            // Storing the height means repeated layout passes with no change do no work.
            visibleHeight = currentVisibleHeight;
        }
    }
    
    private int getVisibleHeight()
    {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
