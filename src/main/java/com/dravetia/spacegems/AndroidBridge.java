/*
 * Implements GameBridge on Android: device queries answer directly from the launcher activity,
 * while each ad operation posts a Runnable to the UI thread and works on the shared
 * AdManager.instance state. Loads and shows record stats through SpaceGemsGame's ads object,
 * saving locally after each, and AdManager's callbacks later update the loaded flags these getters
 * return. initAds must run before the rewarded-video methods, because it assigns rewardedVideo;
 * before that they throw inside the Runnable, and every Runnable catches exceptions and logs them
 * with a short prefix such as "PRVA:".
 */
package com.dravetia.spacegems;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.h;
import com.google.android.gms.internal.aki;
import com.dravetia.ads.AdManager;
import com.dravetia.spacegems.effects.SettingsManager;

import java.util.MissingResourceException;

public final class AndroidBridge
  implements GameBridge
{
  /**
   * Bound to the Looper of the thread that builds the bridge; AndroidLauncher builds it in
   * onCreate, so posted work runs on the main thread.
   */
  Handler handler = new Handler();
  AndroidLauncher launcher;
  
  public AndroidBridge(AndroidLauncher launcher)
  {
    this.launcher = launcher;
  }
  
  @Override
  public final int getAppVersionCode()
  {
    try
    {
      // Returns the versionCode of this package, or 0 when the package lookup fails.
      return launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException e) {}
    return 0;
  }
  
  @Override
  public final int getBannerHeight()
  {
    return AdManager.instance.bannerHeight;
  }
  
  @Override
  public final String getCountryCode()
  {
    try
    {
      // Three-letter code such as "USA", or an empty string when the locale has no country; a
      // locale without a three-letter code throws MissingResourceException, which maps to "---".
      return launcher.getResources().getConfiguration().locale.getISO3Country();
    }
    catch (MissingResourceException e) {}
    return "---";
  }
  
  @Override
  public final String getDeviceModel()
  {
    // For example, manufacturer "A" and model "B" give "A - B".
    return Build.MANUFACTURER + " - " + Build.MODEL;
  }
  
  @Override
  public final String getLanguageCode()
  {
    try
    {
      return launcher.getResources().getConfiguration().locale.getISO3Language();
    }
    catch (MissingResourceException e) {}
    return "---";
  }
  
  @Override
  public final String getReferrer()
  {
    return InstallReferrerReceiver.readReferrer(launcher);
  }
  
  @Override
  public final String getSdkVersion()
  {
    return Integer.toString(Build.VERSION.SDK_INT);
  }
  
  @Override
  public final void hideBanner()
  {
    // Goes through the static launcher instance and runs on the UI thread, because view changes
    // must happen there.
    final AndroidLauncher currentLauncher = AndroidLauncher.getInstance();
    currentLauncher.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        currentLauncher.rootLayout.removeView(currentLauncher.adView);
      }
    });
  }
  
  @Override
  public final void initAds(final String appId)
  {
    launcher.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          // Passes the app id to aki.a(), takes the rewarded object from it, registers AdManager
          // through a(c) and seeds rewardedLoaded from rewardedVideo.a().
          AdManager adManager = AdManager.instance;
          aki.a().a(adManager.context, appId);
          adManager.rewardedVideo = aki.a().a(adManager.context);
          adManager.rewardedVideo.a(adManager);
          adManager.rewardedLoaded = adManager.rewardedVideo.a();
          return;
        }
        catch (Exception e)
        {
          SpaceGemsGame.getInstance().logErrorWithStack("IMA: " + e.toString(), e.getStackTrace());
          return;
        }
      }
    });
  }
  
  @Override
  public final boolean isInterstitialLoaded()
  {
    return AdManager.instance.interstitialLoaded;
  }
  
  @Override
  public final boolean isNetworkAvailable()
  {
    // "connectivity" is the ConnectivityManager service name; the result is true only when an
    // active network exists, is available and is connected, and false when there is no active
    // network.
    ConnectivityManager connectivityManager = (ConnectivityManager)launcher.getSystemService("connectivity");
    return (connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isAvailable()) && (connectivityManager.getActiveNetworkInfo().isConnected());
  }
  
  @Override
  public final boolean isRewardedVideoLoaded()
  {
    return AdManager.instance.rewardedLoaded;
  }
  
  @Override
  public final void loadBanner(final String adUnitId)
  {
    launcher.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          AdManager adManager = AdManager.instance;
          // Does nothing when no banner view exists; the ad unit id is set only while it is null,
          // so later adUnitId arguments are ignored.
          if (adManager.banner != null)
          {
            if (adManager.banner.getAdUnitId() == null) {
              adManager.banner.setAdUnitId(adUnitId);
            }
            adManager.banner.a(new AdRequest.Builder().build());
            // Request stats use GENERAL because the serving network is known only after a load.
            SpaceGemsGame.getInstance().ads.recordAdStat(SettingsManager.AdNetwork.GENERAL, SettingsManager.AdType.BANNER, SettingsManager.AdEvent.REQUEST_SENT, Integer.MIN_VALUE);
            SpaceGemsGame.getInstance().ads.saveDataLocal();
          }
          return;
        }
        catch (Exception e)
        {
          SpaceGemsGame.getInstance().logErrorWithStack("LNB: " + e.toString(), e.getStackTrace());
          return;
        }
      }
    });
  }
  
  @Override
  public final void loadInterstitial(final String adUnitId)
  {
    launcher.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          final AdManager adManager = AdManager.instance;
          // An interstitial that still reports ready is kept instead of replaced, and only the
          // flag is set again.
          if ((adManager.interstitial != null) && (adManager.interstitial.a.a()))
          {
            System.out.println("Ads: Interstitial is already loaded. Not requesting a new one.");
            adManager.interstitialLoaded = true;
            return;
          }
          // Each request gets a new object; interstitialLoaded stays false until the listener's
          // b() sets it.
          adManager.interstitial = new h(adManager.context);
          adManager.interstitial.a(adUnitId);
          AdRequest request = new AdRequest.Builder().build();
          adManager.interstitialLoaded = false;
          // Each callback tags its stat with the network from the interstitial's adapter name;
          // only b() changes interstitialLoaded, and d() also pushes stats to the server after a
          // click.
          adManager.interstitial.a(new AdListener()
          {
            @Override
            public final void a()
            {
              System.out.println("Ads: Interstitial ad opened");
              SpaceGemsGame.getInstance().ads.recordAdStat(AdManager.toAdNetwork(adManager.interstitial.a.b()), SettingsManager.AdType.INTERSTITIAL, SettingsManager.AdEvent.DISPLAYED, Integer.MIN_VALUE);
              SpaceGemsGame.getInstance().ads.saveDataLocal();
            }
            
            @Override
            public final void a(int errorCode)
            {
              System.out.println("Ads: Interstitial load failed with error: " + String.valueOf(errorCode));
              SpaceGemsGame.getInstance().ads.recordAdStat(AdManager.toAdNetwork(adManager.interstitial.a.b()), SettingsManager.AdType.INTERSTITIAL, SettingsManager.AdEvent.LOAD_FAILED, errorCode);
              SpaceGemsGame.getInstance().ads.saveDataLocal();
            }
            
            @Override
            public final void b()
            {
              adManager.interstitialLoaded = true;
              System.out.println("Ads: Interstitial ad loaded. Mediation: " + adManager.interstitial.a.b());
              SpaceGemsGame.getInstance().ads.recordAdStat(AdManager.toAdNetwork(adManager.interstitial.a.b()), SettingsManager.AdType.INTERSTITIAL, SettingsManager.AdEvent.LOADED_OK, Integer.MIN_VALUE);
              SpaceGemsGame.getInstance().ads.saveDataLocal();
            }
            
            @Override
            public final void d()
            {
              System.out.println("Ads: Interstitial ad clicked");
              SpaceGemsGame.getInstance().ads.recordAdStat(AdManager.toAdNetwork(adManager.interstitial.a.b()), SettingsManager.AdType.INTERSTITIAL, SettingsManager.AdEvent.CLICKED, Integer.MIN_VALUE);
              SpaceGemsGame.getInstance().ads.saveDataLocal();
              SpaceGemsGame.getInstance().ads.syncWithServer();
            }
            
            @Override
            public final void f()
            {
              System.out.println("Ads: Interstitial ad impression");
            }
          });
          // The listener is attached before this request so that load results reach it.
          adManager.interstitial.a(request);
          System.out.println("Ads: Interstitial requested.");
          SpaceGemsGame.getInstance().ads.recordAdStat(SettingsManager.AdNetwork.GENERAL, SettingsManager.AdType.INTERSTITIAL, SettingsManager.AdEvent.REQUEST_SENT, Integer.MIN_VALUE);
          SpaceGemsGame.getInstance().ads.saveDataLocal();
          return;
        }
        catch (Exception e)
        {
          SpaceGemsGame.getInstance().logErrorWithStack("PI: " + e.toString(), e.getStackTrace());
          return;
        }
      }
    });
  }
  
  @Override
  public final void loadRewardedVideo(final String adUnitId)
  {
    launcher.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          AdManager adManager = AdManager.instance;
          System.out.println("Ads: preloadRewardedVideoAd called ");
          // Requests only when rewardedVideo.a() is false; otherwise it only sets rewardedLoaded
          // to true.
          if (!adManager.rewardedVideo.a())
          {
            adManager.rewardedVideo.a(adUnitId, new AdRequest.Builder().build());
            System.out.println("Ads: Rewarded video load started");
            SpaceGemsGame.getInstance().ads.recordAdStat(SettingsManager.AdNetwork.GENERAL, SettingsManager.AdType.REWARDED, SettingsManager.AdEvent.REQUEST_SENT, Integer.MIN_VALUE);
            SpaceGemsGame.getInstance().ads.saveDataLocal();
            return;
          }
          System.out.println("Ads: Rewarded video alerady loaded!");
          adManager.rewardedLoaded = true;
          return;
        }
        catch (Exception e)
        {
          SpaceGemsGame.getInstance().logErrorWithStack("PRVA: " + e.toString(), e.getStackTrace());
          return;
        }
      }
    });
  }
  
  @Override
  public final void openUrl(String url)
  {
    // Runs on the calling thread, unlike the ad methods; the view intent lets the system pick a
    // handler for the URL.
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
    launcher.startActivity(intent);
  }
  
  @Override
  public final void showInterstitial()
  {
    launcher.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          AdManager adManager = AdManager.instance;
          // Without a ready interstitial nothing happens; otherwise it calls interstitial.a.c()
          // and clears interstitialLoaded, so the game has to load again before the next showing.
          if ((adManager.interstitial != null) && (adManager.interstitial.a.a()))
          {
            System.out.println("Interstitial is ready.");
            adManager.interstitial.a.c();
            adManager.interstitialLoaded = false;
            return;
          }
          System.out.println("Interstitial is NOT ready.");
          return;
        }
        catch (Exception e)
        {
          SpaceGemsGame.getInstance().logErrorWithStack("SI: " + e.toString(), e.getStackTrace());
          return;
        }
      }
    });
  }
  
  @Override
  public final void showRewardedVideo()
  {
    launcher.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          AdManager adManager = AdManager.instance;
          if (adManager.rewardedVideo.a())
          {
            // Both flags are cleared before b() so that AdManager's reward and terminate callbacks
            // judge this showing alone; when not ready, nothing changes.
            adManager.rewardedLoaded = false;
            adManager.rewardGranted = false;
            adManager.rewardedVideo.b();
          }
          return;
        }
        catch (Exception e)
        {
          SpaceGemsGame.getInstance().logErrorWithStack("SRVA: " + e.toString(), e.getStackTrace());
          return;
        }
      }
    });
  }
  
  @Override
  public final void showToast(final CharSequence text)
  {
    // Posted even from the main thread, so the toast appears on a later loop turn.
    handler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        try
        {
          Toast.makeText(launcher, text, Toast.LENGTH_SHORT).show();
          return;
        }
        catch (Exception e)
        {
          SpaceGemsGame.getInstance().logErrorWithStack("SST: " + e.toString(), e.getStackTrace());
        }
      }
    });
  }
}
