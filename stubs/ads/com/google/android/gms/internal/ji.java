// Stand-in for the Google Mobile Ads SDK's internal logger.
package com.google.android.gms.internal;

import android.util.Log;

public final class ji
{
  public static void b(String message, Throwable error)
  {
    Log.w("Ads", message, error);
  }
}
