// Stand-in for the Google Mobile Ads SDK's VideoController (a type only).
package com.google.android.gms.ads;

public final class i
{
}
