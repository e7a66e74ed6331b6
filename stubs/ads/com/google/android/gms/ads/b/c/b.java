// Stand-in for the Google Mobile Ads SDK's NativeAd.Image (a type only).
package com.google.android.gms.ads.b.c;

public abstract class b
{
}
