package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J25: the pause dialog of a level: resume (button or Back), options, restart and quit.
@RunWith(RobolectricTestRunner.class)
public class PauseTest
{
  @Test
  public void pauseResumeOptionsRestartAndQuit()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    Levels.open(phone, 1, true);
    LevelScreen level = game.levelScreen;

    // The score bar's pause button opens the dialog and freezes the level.
    phone.tap(Levels.image(phone, "button_pause"));
    assertNotNull(phone.find("GAME PAUSED"));
    assertTrue(level.isPaused() && SpaceGemsGame.isCapturing());
    // A tap on the dialog away from its buttons changes nothing.
    phone.tap(phone.find("GAME PAUSED"));
    assertTrue(level.isPaused());
    phone.tap(phone.find("RESUME"));
    assertNull(phone.find("GAME PAUSED"));
    assertTrue(!level.isPaused() && !SpaceGemsGame.isCapturing());

    // Back pauses and Back resumes; the dialog's sound button switches the sounds.
    phone.back();
    assertNotNull(phone.find("GAME PAUSED"));
    boolean sounds = game.ads.settings.sounds_enabled;
    phone.tap(Levels.image(phone, "button_sounds" + (sounds ? 1 : 2)));
    assertEquals(!sounds, game.ads.settings.sounds_enabled);
    phone.back();
    assertNull(phone.find("GAME PAUSED"));

    // Restart counts the restart and opens the level anew.
    phone.back();
    int restarts = game.ads.settings.array_restart_count.length > 0 ? game.ads.settings.array_restart_count[0] : 0;
    phone.tap(phone.find("Restart"));
    assertTrue(phone.waitUntil(() -> phone.find("LEVEL 1") != null, 5));
    Levels.waitForLevel(phone, true);
    assertNotSame(level, game.levelScreen);
    assertEquals(restarts + 1, game.ads.settings.array_restart_count[0]);
    assertTrue(!game.levelScreen.isPaused() && !SpaceGemsGame.isCapturing());

    // Quit leaves for the level select.
    phone.back();
    phone.tap(phone.find("Quit level"));
    assertTrue(phone.waitUntil(() -> phone.screen().getClass().getSimpleName().equals("LevelSelectScreen"), 3));
    assertTrue(!SpaceGemsGame.isCapturing());
  }
}
