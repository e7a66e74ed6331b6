// Stand-in for an annotation of the Google Mobile Ads SDK (a marker only).
package com.google.android.gms.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface axz
{
}
