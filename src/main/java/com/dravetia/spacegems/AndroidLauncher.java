/*
 * Starts the app: onCreate makes a fullscreen window, creates the bridge and the libGDX game,
 * builds the shared AdManager with its banner view, and stacks the game view, banner and redraw
 * view in one RelativeLayout set as content. The banner's listeners keep AdManager.bannerHeight
 * current and record banner stats. The static instance lets AndroidBridge.hideBanner reach
 * rootLayout and adView. The other lifecycle overrides only log around the framework calls.
 */
package com.dravetia.spacegems;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.e;
import com.dravetia.ads.AdManager;
import com.dravetia.spacegems.effects.SettingsManager;

public class AndroidLauncher
  extends AndroidApplication
{
  /**
   * Set in onCreate, and null before the first onCreate runs.
   */
  static AndroidLauncher instance;
  /**
   * The same object as AdManager.banner; hideBanner removes it from rootLayout.
   */
  View adView;
  SpaceGemsGame game;
  RelativeLayout rootLayout;
  
  public static AndroidLauncher getInstance()
  {
    return instance;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    System.out.println("MyLoader: Android launcher start");
    instance = this;
    AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
    config.useAccelerometer = false;
    config.useCompass = false;
    rootLayout = new RelativeLayout(this);
    // Fullscreen without a title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Clearing FLAG_FORCE_NOT_FULLSCREEN keeps FLAG_FULLSCREEN from being overridden.
    // requestWindowFeature above must come before setContentView.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    AndroidBridge bridge = new AndroidBridge(this);
    game = new SpaceGemsGame(bridge);
    View gameView = initializeForView(game, config);
    // Constructing it sets AdManager.instance, which every ad method of AndroidBridge reads.
    final AdManager adManager = new AdManager(this);
    adManager.banner = new e(this);
    adManager.banner.setAdSize(AdSize.g);
    adManager.banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public final void onGlobalLayout()
      {
        int height = adManager.banner.getHeight();
        // Only positive heights are kept, so a layout pass that reports 0 leaves the last known
        // value in place.
        if (height > 0)
        {
          System.out.println("AdMob ad height: " + String.valueOf(height));
          adManager.bannerHeight = height;
        }
      }
    });
    // Error codes go into the LOAD_FAILED stat, and each callback takes the network from the
    // banner's mediation adapter class name.
    adManager.banner.setAdListener(new AdListener()
    {
      @Override
      public final void a(int errorCode)
      {
        System.out.println("Ad failed to load. Error:" + String.valueOf(errorCode));
        SpaceGemsGame.getInstance().ads.recordAdStat(AdManager.toAdNetwork(adManager.banner.getMediationAdapterClassName()), SettingsManager.AdType.BANNER, SettingsManager.AdEvent.LOAD_FAILED, errorCode);
        SpaceGemsGame.getInstance().ads.saveDataLocal();
      }
      
      @Override
      public final void b()
      {
        // Each change to or from GONE requests a new layout, so the loaded banner is measured
        // again; it ends VISIBLE.
        adManager.banner.setVisibility(View.GONE);
        adManager.banner.setVisibility(View.VISIBLE);
        System.out.println("Banner ad loaded. Mediation: " + adManager.banner.getMediationAdapterClassName());
        SpaceGemsGame.getInstance().ads.recordAdStat(AdManager.toAdNetwork(adManager.banner.getMediationAdapterClassName()), SettingsManager.AdType.BANNER, SettingsManager.AdEvent.LOADED_OK, Integer.MIN_VALUE);
        SpaceGemsGame.getInstance().ads.saveDataLocal();
      }
      
      @Override
      public final void d()
      {
        System.out.println("Banner ad clicked");
        SpaceGemsGame.getInstance().ads.recordAdStat(AdManager.toAdNetwork(adManager.banner.getMediationAdapterClassName()), SettingsManager.AdType.BANNER, SettingsManager.AdEvent.CLICKED, Integer.MIN_VALUE);
        SpaceGemsGame.getInstance().ads.saveDataLocal();
        // A click also pushes stats to the server right away.
        SpaceGemsGame.getInstance().ads.syncWithServer();
      }
      
      @Override
      public final void f()
      {
        System.out.println("Banner ad impression");
      }
    });
    adView = adManager.banner;
    // Added first so that the banner and the redraw view draw above the game.
    rootLayout.addView(gameView);
    // Banner in the bottom-right corner
    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    rootLayout.addView(adView, bannerParams);
    // Redraw view in the top-right corner
    RelativeLayout.LayoutParams redrawParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RedrawView redrawView = new RedrawView(this);
    redrawParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    redrawParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    redrawView.setLayoutParams(redrawParams);
    rootLayout.addView(redrawView);
    setContentView(rootLayout);
    System.out.println("MyLoader: Android launcher end");
  }
  
  @Override
  public void onDestroy()
  {
    System.out.println("LifeCycle: onDestroy");
    // Unlike the other overrides, this one logs before the framework call; audio is released after
    // it.
    super.onDestroy();
    audio.dispose();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    System.out.println("LifeCycle: onPause");
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();
    System.out.println("LifeCycle: onRestart");
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    System.out.println("LifeCycle: onResume");
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    System.out.println("LifeCycle: onStart");
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    System.out.println("LifeCycle: onStop");
  }
}
