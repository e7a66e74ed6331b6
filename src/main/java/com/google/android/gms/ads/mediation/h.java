/*
 * Extends f with public data fields only and adds no methods of its own.
 */
package com.google.android.gms.ads.mediation;

import java.util.List;

public class h
  extends f
{
  public String a;
  public List<com.google.android.gms.ads.b.c.b> b;
  public String c;
  public com.google.android.gms.ads.b.c.b k;
  public String l;
  public String m;
}
