/*
 * Keeps two flags, d and e, which a() and b() set and c() and d() read, together with a Bundle
 * that a(Bundle) replaces and a view that f() returns. a(View) and b(View) are empty hooks for
 * subclasses. Nothing in this class clears either flag.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.axz;

@axz
public class f
{
  public View h;
  public com.google.android.gms.ads.i i;
  public boolean j;
  protected boolean d = false;
  protected boolean e = false;
  /**
   * Starts as an empty Bundle, so e() is non-null until a(Bundle) passes null.
   */
  protected Bundle f = new Bundle();
  protected View g;
  
  public final void a()
  {
    d = true;
  }
  
  public final void a(Bundle bundle)
  {
    f = bundle;
  }
  
  public void a(View view) {}
  
  public final void b()
  {
    e = true;
  }
  
  public void b(View view) {}
  
  public final boolean c()
  {
    return d;
  }
  
  public final boolean d()
  {
    return e;
  }
  
  public final Bundle e()
  {
    return f;
  }
  
  public final View f()
  {
    return g;
  }
}
