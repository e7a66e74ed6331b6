// Stand-in for the Google Mobile Ads SDK's InterstitialAd; the field a is its delegate, whose
// a() is isLoaded, b() the mediation adapter and c() show.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.InterstitialAdImpl;

public final class h
{
  public final InterstitialAdImpl a = new InterstitialAdImpl();
  
  public h(Context context)
  {
  }
  
  // setAdUnitId
  public final void a(String adUnitId)
  {
    a.adUnitId = adUnitId;
  }
  
  // setAdListener
  public final void a(AdListener listener)
  {
    a.listener = listener;
  }
  
  // loadAd
  public final void a(AdRequest request)
  {
    a.load();
  }
}
