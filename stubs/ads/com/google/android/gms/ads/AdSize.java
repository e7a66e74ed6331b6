// Stand-in for the Google Mobile Ads SDK's AdSize; g is the smart banner: the full screen width and a
// height of 32, 50 or 90 dp by screen height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize
{
  public static final AdSize g = new AdSize();
  
  // Height in pixels.
  public final int a(Context context)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    float heightDp = metrics.heightPixels / metrics.density;
    int bannerDp = heightDp <= 400 ? 32 : (heightDp <= 720 ? 50 : 90);
    return Math.round(bannerDp * metrics.density);
  }
  
  // Width in pixels.
  public final int b(Context context)
  {
    return context.getResources().getDisplayMetrics().widthPixels;
  }
}
