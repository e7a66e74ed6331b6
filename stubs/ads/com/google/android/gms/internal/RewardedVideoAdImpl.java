// Stand-in for the Google Mobile Ads SDK's rewarded video: a load answers "loaded" on a later turn of
// the main looper; show answers "opened", "started", "rewarded" and "closed" in that order.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.a;
import com.google.android.gms.ads.reward.b;
import com.google.android.gms.ads.reward.c;

public final class RewardedVideoAdImpl
  implements b
{
  private c listener;
  private boolean loaded = false;
  private String adapterClassName;
  private final Handler handler = new Handler(Looper.getMainLooper());
  
  @Override
  public final void a(c listener)
  {
    this.listener = listener;
  }
  
  @Override
  public final void a(String adUnitId, AdRequest adRequest)
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        loaded = true;
        adapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";
        if (listener != null) {
          listener.a();
        }
      }
    });
  }
  
  @Override
  public final boolean a()
  {
    return loaded;
  }
  
  @Override
  public final void b()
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
        if (listener == null) {
          return;
        }
        listener.b();
        listener.c();
        listener.a(new a()
        {
        });
        listener.d();
      }
    });
  }
  
  @Override
  public final String c()
  {
    return adapterClassName;
  }
}
