/*
 * Bridges libGDX's end-of-track callback to the SoundManager held from construction; the finished
 * Music instance itself is never read.
 */
package com.dravetia.spacegems.effects;

/**
 * Forwards onCompletion to playNextTrack on the given manager.
 */
public final class SoundLoadListener implements com.badlogic.gdx.audio.Music.OnCompletionListener {

    final SoundManager soundManager;

    public SoundLoadListener(SoundManager soundmanager) {
        soundManager = soundmanager;
    }

    @Override
    public final void onCompletion(com.badlogic.gdx.audio.Music music) {
        soundManager.playNextTrack();
    }
}
