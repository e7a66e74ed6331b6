// Stand-in for the Google Mobile Ads SDK's AdView (the banner): measures to its ad size; a load
// answers "loaded" on a later turn of the main looper, with no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.internal.akf;

public final class e extends ViewGroup
{
  private final akf state = new akf();
  private String adapterClassName;
  
  public e(Context context)
  {
    super(context);
  }
  
  public final void setAdSize(AdSize adSize)
  {
    state.a(adSize);
  }
  
  public final void setAdListener(AdListener listener)
  {
    state.a(listener);
  }
  
  public final String getAdUnitId()
  {
    return state.b();
  }
  
  public final void setAdUnitId(String adUnitId)
  {
    state.a(adUnitId);
  }
  
  public final String getMediationAdapterClassName()
  {
    return adapterClassName;
  }
  
  // loadAd
  public final void a(AdRequest request)
  {
    if ((state.b() == null) || (state.a() == null)) {
      throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
    }
    // Unlike the SDK, which requests an ad over the network, this stub reports a load and an
    // impression on the main looper every time, with a fixed adapter name.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        adapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";
        if (state.e != null)
        {
          state.e.b();
          state.e.f();
        }
      }
    });
  }
  
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    AdSize adSize = state.a();
    int width = adSize == null ? 0 : adSize.b(getContext());
    int height = adSize == null ? 0 : adSize.a(getContext());
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }
  
  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
  }
}
