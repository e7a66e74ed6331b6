/*
 * Callbacks for touch input: a touch at a position, release, cancel, and a query whether a drag is
 * in progress.
 */
package com.dravetia.spacegems.effects;

public interface InputHandler {

public void onTouch(float x, float y);

public boolean isDragging();

public void onRelease();

public void onCancel();
}
