// Stand-in for the Google Mobile Ads SDK's interstitial delegate: a load answers "loaded" on a later
// turn of the main looper; show answers "opened" and an impression.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class InterstitialAdImpl
{
  public String adUnitId;
  public AdListener listener;
  private boolean loaded = false;
  private String adapterClassName;
  private final Handler handler = new Handler(Looper.getMainLooper());
  
  public final void load()
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        loaded = true;
        adapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";
        if (listener != null) {
          listener.b();
        }
      }
    });
  }
  
  // isLoaded
  public final boolean a()
  {
    return loaded;
  }
  
  // getMediationAdapterClassName
  public final String b()
  {
    return adapterClassName;
  }
  
  // show
  public final void c()
  {
    if (!loaded) {
      return;
    }
    loaded = false;
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (listener != null)
        {
          listener.a();
          listener.f();
        }
      }
    });
  }
}
