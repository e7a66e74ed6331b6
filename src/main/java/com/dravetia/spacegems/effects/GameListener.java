package com.dravetia.spacegems.effects;

import com.badlogic.gdx.math.l;

/**
 * Screen show and hide callbacks, plus touch down, up, drag and fling input.
 */
public interface GameListener {
public void onShow();

public void onHide();

public void onDown(l pos);

public void onUp(l pos);

public void onDrag(float rel, float y);

public void onFling(float velocityX, float velocityY);
}
