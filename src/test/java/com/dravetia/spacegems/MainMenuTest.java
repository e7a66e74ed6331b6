/*
 * Checks that each mode on the main menu opens the world map, or the load-or-new prompt once that
 * mode has an unfinished game. Several helpers support it: tapAndWait taps and then waits for a
 * screen class with no transition running, image searches the stage for a visible button by atlas
 * region, and pulses counts a mode as pulsing when its actor has actions. The test sees Challenge
 * pulsing on a fresh start. Puzzle opens in MOVES mode, and playing level 1 to its autosave moves
 * the pulse to Puzzle. Challenge still opens the world map in TIMED mode, and Puzzle then opens
 * LoadOrNewScreen with level 1 recorded.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.level.BaseScreen;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.LevelSelectScreen;
import com.dravetia.spacegems.level.LoadOrNewScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.level.WorldMapScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J5: a mode chosen on the main menu opens the world map, or the resume prompt once it has an unfinished game.
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
  /**
   * The screen class and BaseScreen.isTransitioning() must agree before the wait ends, so the
   * check cannot pass while the new screen is still animating in. The assertion message is the
   * expected class's simple name, so a timeout names the screen that never arrived.
   */
  public static void tapAndWait(Phone phone, Actor target, Class<?> screen)
  {
    phone.tap(target);
    assertTrue(screen.getSimpleName(), phone.waitUntil(() -> screen.isInstance(phone.screen()) && !BaseScreen.isTransitioning(), 10));
  }
  
  // The first visible image button that shows the atlas region.
  public static Actor image(Phone phone, String region)
  {
    return image(phone.stage().getRoot(), region);
  }
  
  /**
   * A pre-order depth-first search: an invisible actor hides its whole subtree, and a matching
   * button is returned before its own children are searched.
   */
  static Actor image(Actor actor, String region)
  {
    if (!actor.isVisible()) {
      return null;
    }
    if (Phone.isButton(actor) && region.equals(Phone.regionOf(actor))) {
      return actor;
    }
    Actor found = null;
    if (actor instanceof Group) {
      for (Actor child : ((Group) actor).getChildren()) {
        // Once found is set, each later sibling keeps it and is not searched, so the first match
        // in child order wins.
        found = found != null ? found : image(child, region);
      }
    }
    return found;
  }
  
  static boolean pulses(Phone phone, String mode)
  {
    // Any running action on the mode's actor counts as a pulse; find must return an actor here, or
    // the call throws NullPointerException.
    return phone.find(mode).getActions().size > 0;
  }
  
  // From the world map: level 1 of world 1, played until it is autosaved, then quit through the pause dialog.
  static void playLevelOneAndQuitToTheMenu(Phone phone, String saveFile)
  {
    // A fixed point on the world map for world 1; the assertion that follows shows whether the tap
    // reached LevelSelectScreen.
    phone.tap(240, 400);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelSelectScreen && !BaseScreen.isTransitioning(), 10));
    tapAndWait(phone, phone.find("1"), LevelScreen.class);
    // The save file's appearance in local storage marks the autosave, and the wait allows 15 for
    // it.
    assertTrue(phone.waitUntil(() -> Gdx.files.local(saveFile).exists(), 15));
    // Back on the level opens the pause dialog, whose Quit level leads to level select. The two
    // further Backs, with half a second of play between them, step back to the main menu.
    phone.back();
    tapAndWait(phone, phone.find("Quit level"), LevelSelectScreen.class);
    phone.back();
    phone.play(0.5f);
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen && !BaseScreen.isTransitioning(), 10));
  }
  
  @Test
  public void aModeOpensTheWorldMapOrTheResumePromptForItsUnfinishedGame()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    // On a fresh start with no save, Challenge pulses and Puzzle does not.
    assertTrue(pulses(phone, "Challenge"));
    assertTrue(!pulses(phone, "Puzzle"));
    tapAndWait(phone, phone.find("Puzzle"), WorldMapScreen.class);
    assertEquals(Level.Mode.MOVES, game.level.mode);
    assertTrue(phone.find("Puzzle mode") != null);
    playLevelOneAndQuitToTheMenu(phone, "gamesave_moves.json");
    // With a Puzzle game now saved and unfinished, the pulse has moved from Challenge to Puzzle.
    assertTrue(pulses(phone, "Puzzle"));
    assertTrue(!pulses(phone, "Challenge"));
    tapAndWait(phone, phone.find("Challenge"), WorldMapScreen.class);
    assertEquals(Level.Mode.TIMED, game.level.mode);
    assertTrue(phone.find("Challenge mode") != null);
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen && !BaseScreen.isTransitioning(), 10));
    // Puzzle now has a save, so its tap opens LoadOrNewScreen instead of the world map, and the
    // session's save reads level 1.
    tapAndWait(phone, phone.find("Puzzle"), LoadOrNewScreen.class);
    assertEquals(Level.Mode.MOVES, game.level.mode);
    assertEquals(1, game.session.saveData.currentLevel);
  }
}
