/*
 * Callbacks from PageView: the tapped actor, and the 1-based page chosen by setPage.
 */
package com.dravetia.spacegems.display;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface PageListener {
	public void onPageTouched(Actor page);
	public void onPageChanged(int page);
}
