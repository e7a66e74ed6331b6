/*
 * Extends f with public data fields only: strings, a double p, and list and single ...b entries.
 */
package com.google.android.gms.ads.mediation;

import java.util.List;

public class g
  extends f
{
  public String k;
  public List<com.google.android.gms.ads.b.c.b> l;
  public String m;
  public com.google.android.gms.ads.b.c.b n;
  public String o;
  public double p;
  public String q;
  public String r;
}
