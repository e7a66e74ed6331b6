/*
 * Runnable that, when run, stops every sound through the game instance's sound manager.
 */
package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

public final class IdleAction implements Runnable {

@Override
public final void run() {
  SpaceGemsGame.getInstance().sounds.stopAllSounds();
}
}
