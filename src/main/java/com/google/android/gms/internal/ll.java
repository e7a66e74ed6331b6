/*
 * Abstract class whose one method a returns an lk from a Context, ly, boolean and amd.
 */
package com.google.android.gms.internal;

import android.content.Context;

@axz
public abstract class ll
{
  public abstract lk a(Context context, ly spec, boolean enabled, amd config);
}
