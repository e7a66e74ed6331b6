// Stand-in for the Google Mobile Ads SDK's AdListener: a() opened, a(int) failed to load, b() loaded,
// d() clicked, f() impression.
package com.google.android.gms.ads;

public abstract class AdListener
{
  public void a()
  {
  }
  
  public void a(int errorCode)
  {
  }
  
  public void b()
  {
  }
  
  public void d()
  {
  }
  
  public void f()
  {
  }
}
