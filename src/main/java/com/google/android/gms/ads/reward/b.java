/*
 * Interface of AdManager.rewardedVideo; AdManager registers itself through a(c), and the bridge
 * calls the other methods.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface b
{
  public abstract void a(c listener);
  
  public abstract void a(String adUnitId, AdRequest adRequest);
  
  public abstract boolean a();
  
  public abstract void b();
  
  public abstract String c();
}
