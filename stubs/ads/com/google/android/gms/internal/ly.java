// Stand-in for an internal type of the Google Mobile Ads SDK (a type only).
package com.google.android.gms.internal;

public class ly
{
}
