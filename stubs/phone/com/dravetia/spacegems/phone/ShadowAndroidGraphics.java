// Stand-in for the phone's GPU check: Robolectric has no EGL, so libGDX's OpenGL ES 2.0 check is answered yes.
package com.dravetia.spacegems.phone;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics
{
  @Implementation
  protected boolean checkGL20()
  {
    return true;
  }
}
