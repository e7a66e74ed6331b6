package com.dravetia.spacegems.display;

import com.badlogic.gdx.f.a.b_2;

/**
 * Callbacks from PageView. Page numbers passed in are 1-based.
 */
public interface PageListener {
	public void onPageTouched(b_2 page);
	public void onPageChanged(int page);
}
