package com.dravetia.spacegems;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws nothing itself; AndroidLauncher places it above the game view in the top-right corner.
 */
public final class RedrawView
  extends View
{
  int frameCount = 0;
  long lastDrawTime = 0;
  
  public RedrawView(Context context)
  {
    super(context);
  }
  
  // Requests another draw right away, so the view redraws continuously.
  @Override
  protected final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    invalidate();
  }
}
