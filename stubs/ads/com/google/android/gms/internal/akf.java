// Stand-in for the Google Mobile Ads SDK's ad view state: listener, ad size and ad unit id.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class akf
{
  public AdListener e;
  private AdSize adSize;
  private String adUnitId;
  
  public final AdSize a()
  {
    return adSize;
  }
  
  public final String b()
  {
    return adUnitId;
  }
  
  public final void a(AdListener listener)
  {
    e = listener;
  }
  
  public final void a(AdSize adSize)
  {
    this.adSize = adSize;
  }
  
  public final void a(String adUnitId)
  {
    this.adUnitId = adUnitId;
  }
}
