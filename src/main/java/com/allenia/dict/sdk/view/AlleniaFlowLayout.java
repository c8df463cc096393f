/*
 * Arranges the visible children left to right in rows. A new row starts when the next child would
 * pass the available width, and children are kept 5 pixels apart. onMeasure measures each child
 * and walks the same wrapping path to find the total height. onLayout repeats that walk with the
 * measured sizes to place the children, so the two passes must keep the same wrap rule or children
 * fall outside the measured area. The row height is a running maximum over all children seen so
 * far and is never reset when a row wraps.
 */
package com.allenia.dict.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AlleniaFlowLayout extends ViewGroup {

  private static final int horizontalSpacing=5;      // pixels between child views 
  private static final int verticalSpacing=5;

  /**
   * Tallest measured child plus vertical spacing, built up across the whole onMeasure pass;
   * onLayout keeps its own local copy instead of reading this.
   */
  private int lineHeight;

  public AlleniaFlowLayout(Context context) {
    super(context); 
  }

  public AlleniaFlowLayout(Context context, AttributeSet attrs) { 
    super(context, attrs);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 

    // Checked only when Java assertions are enabled; the wrapping below needs a real width bound
    // to compare against.
    assert(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED); 

    int widthSize = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight();
    int heightSize = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();

    final int count=this.getChildCount(); 
    int xpos = this.getPaddingLeft(); 
    int ypos = this.getPaddingTop(); 

    int childHeightMeasureSpec; 
    // Children get an AT_MOST height bound only when this view is bounded that way; EXACTLY and
    // UNSPECIFIED both let children pick their own height.
    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) { 
      childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST); 
    } 
    else 
    { 
      childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED); 
    } 

    lineHeight = 0; 

    for (int i = 0; i < count; i++)  { 
        final View child = this.getChildAt(i); 

        if (child.getVisibility() == View.GONE)
          continue; 

        // Measure the child. 
        int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST); 
        child.measure(widthSpec, childHeightMeasureSpec); 
        int childw=child.getMeasuredWidth(); 

        // Updated before the wrap test, so a child that starts a new row already counts toward the
        // step taken for that row.
        lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + AlleniaFlowLayout.verticalSpacing); 

        // Wrap to a new line if we have too many children on this line. 
        if (xpos + childw > widthSize) { 
          xpos = this.getPaddingLeft(); 
          ypos += lineHeight; 
        } 

        xpos += childw + AlleniaFlowLayout.horizontalSpacing;
      } 

    int height = heightSize; 

    // For that example, an UNSPECIFIED height gives 25+25 = 50, and the spacing added below makes
    // 55; EXACTLY keeps the spec size minus vertical padding.
    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) 
    { 
      height = ypos + lineHeight; 
    } 
    else if (MeasureSpec.getMode(heightMeasureSpec) ==  MeasureSpec.AT_MOST) 
    { 
      if (ypos+lineHeight < height) 
      { 
        height = ypos + lineHeight; 
      } 
    } 

    height += AlleniaFlowLayout.verticalSpacing;
    // The reported width is the spec width minus horizontal padding, not the full spec width.
    this.setMeasuredDimension(widthSize, height); 
  } 

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) 
  { 
    int xpos = this.getPaddingLeft(); 
    int ypos = this.getPaddingTop(); 

    // Unlike onMeasure, the wrap bound here is the full width including padding.
    int width=r-l;
    int rowHeight = 0; // advanced as onMeasure does, by the running tallest child
    final int count = this.getChildCount(); 

    for (int i = 0; i<count; i++) 
    { 
      final View child = getChildAt(i); 

      if (child.getVisibility() == View.GONE)
        continue; 

      int childw = child.getMeasuredWidth(); 
      int childh = child.getMeasuredHeight(); 
      rowHeight = Math.max(rowHeight, childh + AlleniaFlowLayout.verticalSpacing); 

      // wrap to next line if we have too many children for this line. 
      if (xpos + childw > width) 
      { 
        xpos = this.getPaddingLeft(); 
        ypos += rowHeight; 
      } 

      child.layout(xpos, ypos, xpos+childw, ypos+childh);

      xpos += childw + AlleniaFlowLayout.horizontalSpacing; 
    }
  } 

}
