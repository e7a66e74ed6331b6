package com.dravetia.spacegems.effects;

/**
 * Forwards a() to playNextTrack on the given manager.
 */
public final class SoundManager$1 implements com.badlogic.gdx.audio.Music.OnCompletionListener {

    final SoundManager soundManager;

    public SoundManager$1(SoundManager soundmanager) {
        soundManager = soundmanager;
    }

    @Override
    public final void onCompletion(com.badlogic.gdx.audio.Music music) {
        soundManager.playNextTrack();
    }
}
