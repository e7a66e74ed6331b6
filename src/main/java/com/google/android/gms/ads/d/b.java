/*
 * A ViewGroup that forwards listener, size and ad-unit accessors to its private akf field and lays
 * out only its first child. onMeasure sizes the view from that child, or from the configured ad
 * size when there is no visible child. onLayout then centers the child within the result.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.akf;
import com.google.android.gms.internal.axz;
import com.google.android.gms.internal.ji;

@axz
public final class b extends ViewGroup
{
  private akf a;
  
  public final AdListener getAdListener()
  {
    return a.e;
  }
  
  public final AdSize getAdSize()
  {
    return a.a();
  }
  
  public final String getAdUnitId()
  {
    return a.b();
  }
  
  // Centers the first child inside this view.
  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    View child = getChildAt(0);
    // A GONE child is neither positioned nor used for size; it keeps whatever bounds it last
    // had.
    if ((child != null) && (child.getVisibility() != View.GONE))
    {
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();
      // Offsets are relative to this view: with width 400 and child width 320, childLeft is 40;
      // odd leftovers round down, so 81 also gives 40.
      int childLeft = (right - left - childWidth) / 2;
      int childTop = (bottom - top - childHeight) / 2;
      child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
    }
  }
  
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = 0;
    int height;
    View child = getChildAt(0);
    if ((child != null) && (child.getVisibility() != View.GONE))
    {
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      width = child.getMeasuredWidth();
      height = child.getMeasuredHeight();
    }
    else
    {
      // Without a visible child, fall back to the size of the configured ad.
      AdSize adSize = null;
      try
      {
        // getAdSize reads through the akf field, so a failure there is caught as a
        // NullPointerException and logged, and width and height then stay 0.
        adSize = getAdSize();
      }
      catch (NullPointerException e)
      {
        ji.b("Unable to retrieve ad size.", e);
      }
      if (adSize != null)
      {
        Context context = getContext();
        // The width comes from adSize.b and the height from adSize.a, both given the context.
        width = adSize.b(context);
        height = adSize.a(context);
      }
      else
      {
        height = 0;
      }
    }
    // Example: a 320x50 result with zero minimums measures 320 wide under an AT_MOST 400 width
    // spec, and 400 wide under EXACTLY 400.
    int measuredWidth = Math.max(width, getSuggestedMinimumWidth());
    int measuredHeight = Math.max(height, getSuggestedMinimumHeight());
    setMeasuredDimension(View.resolveSize(measuredWidth, widthMeasureSpec), View.resolveSize(measuredHeight, heightMeasureSpec));
  }
  
  public final void setAdListener(AdListener listener)
  {
    a.a(listener);
  }
  
  public final void setAdSize(AdSize adSize)
  {
    a.a(adSize);
  }
  
  public final void setAdUnitId(String adUnitId)
  {
    a.a(adUnitId);
  }
  
  protected b()
  {
    super(null);
  }
}
