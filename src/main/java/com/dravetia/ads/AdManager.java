/*
 * Receives rewarded-video callbacks and holds the shared ad state (banner, interstitial, rewarded
 * object, loaded flags, banner height) that AndroidBridge and AndroidLauncher read and write
 * through the static instance. Each callback turns its event into a stat through SpaceGemsGame's
 * ads object, tagged with the network taken from the rewarded object's adapter name, and saves the
 * stats locally right after.
 */
package com.dravetia.ads;

import android.content.Context;

import com.google.android.gms.ads.e;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.reward.b;
import com.google.android.gms.ads.reward.c;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.SettingsManager;

public final class AdManager
  implements c
{
  /**
   * Set by the constructor, so it holds the most recently built manager; it is null until
   * AndroidLauncher.onCreate creates one.
   */
  public static AdManager instance;
  public e banner;
  public Context context;
  public h interstitial;
  public boolean interstitialLoaded = false;
  /**
   * Cleared by showRewardedVideo before each showing and set by the reward callback, so d() can
   * tell a showing that paid nothing.
   */
  public boolean rewardGranted = false;
  public boolean rewardedLoaded = false;
  public b rewardedVideo;
  /**
   * Pixel height of the banner, updated only with positive heights by AndroidLauncher's layout
   * listener; 0 until then.
   */
  public int bannerHeight = 0;
  
  public AdManager(Context context)
  {
    this.context = context;
    instance = this;
  }
  
  // Maps a mediation adapter class name to the ad network it belongs to.
  public static SettingsManager.AdNetwork toAdNetwork(String adapterClassName)
  {
    // Null counts as ADMOB; otherwise substrings decide, Facebook first, e.g. "x.FacebookAdapter"
    // gives FACEBOOK and "x.OtherAdapter" gives GENERAL.
    if (adapterClassName == null) {
      return SettingsManager.AdNetwork.ADMOB;
    }
    if (adapterClassName.contains("FacebookAdapter")) {
      return SettingsManager.AdNetwork.FACEBOOK;
    }
    if (adapterClassName.contains("AdMobAdapter")) {
      return SettingsManager.AdNetwork.ADMOB;
    }
    return SettingsManager.AdNetwork.GENERAL;
  }
  
  @Override
  public final void a()
  {
    rewardedLoaded = true;
    System.out.println("Ads: onRewardedVideoAdLoaded");
    // Integer.MIN_VALUE fills the error-code slot for events that carry no error.
    SpaceGemsGame.getInstance().ads.recordAdStat(toAdNetwork(rewardedVideo.c()), SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.LOADED_OK, Integer.MIN_VALUE);
    SpaceGemsGame.getInstance().ads.saveDataLocal();
  }
  
  @Override
  public final void a(int errorCode)
  {
    SpaceGemsGame.getInstance().ads.recordAdStat(toAdNetwork(rewardedVideo.c()), SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.LOAD_FAILED, errorCode);
    SpaceGemsGame.getInstance().ads.saveDataLocal();
  }
  
  @Override
  public final void a(com.google.android.gms.ads.reward.a reward)
  {
    System.out.println("Ads: onRewarded");
    SpaceGemsGame.applyRewardedAd();
    SpaceGemsGame.getInstance().ads.recordAdStat(toAdNetwork(rewardedVideo.c()), SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.REWARD_AWARDED, Integer.MIN_VALUE);
    SpaceGemsGame.getInstance().ads.saveDataLocal();
    rewardGranted = true;
  }
  
  @Override
  public final void b()
  {
    SpaceGemsGame.getInstance().ads.recordAdStat(toAdNetwork(rewardedVideo.c()), SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.DISPLAYED, Integer.MIN_VALUE);
    SpaceGemsGame.getInstance().ads.saveDataLocal();
  }
  
  @Override
  public final void c() {}
  
  @Override
  public final void d()
  {
    // Records REWARD_TERMINATED only when no reward arrived since the last showRewardedVideo.
    if (!rewardGranted)
    {
      SpaceGemsGame.getInstance().ads.recordAdStat(toAdNetwork(rewardedVideo.c()), SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.REWARD_TERMINATED, Integer.MIN_VALUE);
      SpaceGemsGame.getInstance().ads.saveDataLocal();
    }
  }
  
  @Override
  public final void e()
  {
    SpaceGemsGame.getInstance().ads.recordAdStat(toAdNetwork(rewardedVideo.c()), SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.CLICKED, Integer.MIN_VALUE);
    SpaceGemsGame.getInstance().ads.saveDataLocal();
  }
}
