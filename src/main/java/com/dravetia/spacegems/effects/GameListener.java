/*
 * Callbacks a screen receives when it is shown or hidden and for touch down, touch up, drag
 * offsets and fling velocities.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.math.Rectangle;

public interface GameListener {
public void onShow();

public void onHide();

public void onDown(Rectangle pos);

public void onUp(Rectangle pos);

public void onDrag(float offsetX, float offsetY);

public void onFling(float velocityX, float velocityY);
}
