/*
 * Drives the game on a Robolectric phone to check that taps on the options panel's music and sound
 * buttons, given as a digit string, turn on hidden flags. enter finds both buttons, then taps one
 * per digit. toTheMenu backs out and waits until the main menu has finished its transition. The
 * test enters the editor code and checks that the level editor entry and level 25 appear, then
 * enters the debug code.
 */
package com.dravetia.spacegems;

import static com.dravetia.spacegems.MainMenuTest.image;
import static com.dravetia.spacegems.MainMenuTest.tapAndWait;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.spacegems.level.BaseScreen;
import com.dravetia.spacegems.level.LevelSelectScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.level.WorldMapScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J10: the tap codes on the options panel (1 = music, 2 = sound) unlock the editor flag and the debug flag.
@RunWith(RobolectricTestRunner.class)
public class TapCodeTest
{
  static void enter(Phone phone, String code)
  {
    // The image name follows the current setting (button_music1 when on, button_music2 when off),
    // so both actors are looked up before the first tap can change it.
    Actor music = image(phone, game().ads.settings.music_enabled ? "button_music1" : "button_music2");
    Actor sound = image(phone, game().ads.settings.sounds_enabled ? "button_sounds1" : "button_sounds2");
    for (char c : code.toCharArray()) {
      // Any character other than '1' taps sound, so only '1' and '2' make sense in a code.
      phone.tap(c == '1' ? music : sound);
    }
  }
  
  static SpaceGemsGame game()
  {
    return SpaceGemsGame.getInstance();
  }
  
  static void toTheMenu(Phone phone)
  {
    phone.back();
    // Waiting out the transition keeps the next tap from landing on a screen that is still sliding
    // in; the wait gives up after 10 seconds.
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen && !BaseScreen.isTransitioning(), 10));
  }
  
  @Test
  public void theCodesUnlockTheEditorAndTheDebugFlags()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    tapAndWait(phone, phone.find("Challenge"), WorldMapScreen.class);
    toTheMenu(phone);
    // Before the code is entered, the menu has no editor entry.
    assertNull(phone.find("LEVEL EDITOR"));
    enter(phone, "121211221122");
    assertTrue(game.soundOff);
    assertFalse(game.levelLoaded);
    // Each code taps music and sound six times each, which leaves both as they were.
    assertTrue(game.ads.settings.music_enabled && game.ads.settings.sounds_enabled);
    // The editor flag opens every level and brings the tool buttons.
    tapAndWait(phone, phone.find("Challenge"), WorldMapScreen.class);
    // A tap in the middle of the world map opens the centred world's level select.
    phone.tap(240, 400);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelSelectScreen && !BaseScreen.isTransitioning(), 10));
    assertNotNull(phone.find("25"));
    phone.back();
    // Two backs are needed: the first leaves the level select, the pause lets the world map come
    // in, and the back inside toTheMenu leaves the map.
    phone.play(0.5f);
    toTheMenu(phone);
    assertNotNull(phone.find("LEVEL EDITOR"));
    // The debug code is the editor code with every 1 and 2 swapped.
    enter(phone, "212122112211");
    assertTrue(game.levelLoaded);
  }
}
