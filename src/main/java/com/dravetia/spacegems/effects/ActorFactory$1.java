package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

/**
 * Runnable that stops every playing sound when it runs.
 */
public final class ActorFactory$1 implements Runnable {

@Override
public final void run() {
  SpaceGemsGame.getInstance().effects.sounds.stopAllSounds();
}
}
