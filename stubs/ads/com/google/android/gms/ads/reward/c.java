// Stand-in for the Google Mobile Ads SDK's RewardedVideoAdListener: a() loaded, a(int) failed,
// a(a) rewarded, b() opened, c() started, d() closed, e() left the application.
package com.google.android.gms.ads.reward;

public interface c
{
  void a();
  
  void a(int errorCode);
  
  void a(a reward);
  
  void b();
  
  void c();
  
  void d();
  
  void e();
}
