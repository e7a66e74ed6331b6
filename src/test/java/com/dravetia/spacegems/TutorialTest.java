/*
 * Opens levels through a Robolectric phone and checks which ones show a tutorial panel before
 * play. hintShown looks for an arrow hint among the board's children. The test first checks level
 * 1, where a swipe is ignored until OK is tapped. It then quits through the pause menu to each
 * listed level in turn and checks its tutorial text, the OK button and, except on level 8, the
 * hint.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.game.effects.ArrowHint;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J26: levels 1, 4, 6 and 8 open with their tutorial; OK makes the board live (with a hint at once on 1, 4 and 6).
@RunWith(RobolectricTestRunner.class)
public class TutorialTest
{
  private static boolean hintShown()
  {
    // Only the board's direct children are searched, so an arrow nested deeper is not counted.
    for (Actor a : Levels.board().getChildren()) {
      if (a instanceof ArrowHint) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void tutorialsShowOnTheirLevelsAndOkStartsPlay()
  {
    Phone phone = Phone.start(false);
    // Levels 4, 6 and 8 must be open before the loop below can tap them.
    Levels.unlockAll(phone);
    Levels.open(phone, 1, false);
    assertTrue(phone.waitUntil(() -> phone.find("OK") != null, 5));
    assertNotNull(phone.find("Destroy all gray tiles"));

    // A swipe while the tutorial shows is not taken: the board is not live yet.
    Tile first = Levels.at(2, 2).jewel;
    Levels.swap(phone, 2, 2, 3, 2);
    phone.play(0.5f);
    // assertSame checks identity, so a swap that moved a jewel of the same colour into the cell
    // would still fail.
    assertSame(first, Levels.at(2, 2).jewel);

    phone.tap(phone.find("OK"));
    assertNull(phone.find("HOW TO PLAY"));
    assertTrue(phone.waitUntil(TutorialTest::hintShown, 1.5f));

    // Each pair is the level's button label and its tutorial text; a null text marks a level with
    // no tutorial.
    String[][] levels = {{"4", "Match more jewels in one move"}, {"6", "Make two matches in one move"}, {"8", "Combine special jewels"}, {"2", null}};
    for (String[] level : levels)
    {
      phone.tap(Levels.image(phone, "button_pause"));
      phone.tap(phone.find("Quit level"));
      assertTrue(phone.waitUntil(() -> phone.find(level[0]) != null, 5));
      // The short pause lets the level select finish coming in before its button is tapped.
      phone.play(0.3f);
      phone.tap(phone.find(level[0]));
      Levels.waitForLevel(phone, false);
      if (level[1] == null)
      {
        // Level 2 has none: it starts at once.
        assertFalse(phone.waitUntil(() -> phone.find("OK") != null, 4));
        continue;
      }
      assertTrue(phone.waitUntil(() -> phone.find("OK") != null, 5));
      // The level number is the assertion message, so a failure names the level.
      assertNotNull(level[0], phone.find(level[1]));
      phone.tap(phone.find("OK"));
      assertNull(phone.find("HOW TO PLAY"));
      if (!level[0].equals("8")) {
        assertTrue(level[0], phone.waitUntil(TutorialTest::hintShown, 1.5f));
      }
    }
  }
}
