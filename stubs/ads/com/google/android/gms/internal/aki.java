// Stand-in for the Google Mobile Ads SDK's MobileAds entry point: initialize, and the one rewarded
// video instance.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.reward.b;

public final class aki
{
  private static final aki instance = new aki();
  private RewardedVideoAdImpl rewardedVideo;
  
  public static aki a()
  {
    return instance;
  }
  
  // initialize(Context, appId)
  public final void a(Context context, String appId)
  {
  }
  
  // getRewardedVideoAdInstance(Context)
  public final synchronized b a(Context context)
  {
    if (rewardedVideo == null) {
      rewardedVideo = new RewardedVideoAdImpl();
    }
    return rewardedVideo;
  }
}
