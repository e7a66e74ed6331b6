/*
 * A Runnable that calls startSway on the Tag it was given.
 */
package com.dravetia.spacegems.hud;

public final class TagSwayRunnable implements Runnable {

    @Override public final void run() {
        tag.startSway();
    }

    public TagSwayRunnable(Tag t) {
        tag = t;
    }

    final Tag tag;
}
