/*
 * Platform interface that the game calls for device details, links, toasts and ads; AndroidBridge
 * implements it. Its load and show methods return before the work is done, so the is*Loaded
 * getters reflect results only after ad callbacks run.
 */
package com.dravetia.spacegems;

public interface GameBridge
{
  public abstract int getAppVersionCode();
  
  public abstract int getBannerHeight();
  
  public abstract String getCountryCode();
  
  public abstract String getDeviceModel();
  
  public abstract String getLanguageCode();
  
  public abstract String getReferrer();
  
  public abstract String getSdkVersion();
  
  public abstract void hideBanner();
  
  public abstract void initAds(String appId);
  
  public abstract boolean isInterstitialLoaded();
  
  public abstract boolean isNetworkAvailable();
  
  public abstract boolean isRewardedVideoLoaded();
  
  public abstract void loadBanner(String adUnitId);
  
  public abstract void loadInterstitial(String adUnitId);
  
  public abstract void loadRewardedVideo(String adUnitId);
  
  public abstract void openUrl(String url);
  
  public abstract void showInterstitial();
  
  public abstract void showRewardedVideo();
  
  public abstract void showToast(CharSequence text);
}
