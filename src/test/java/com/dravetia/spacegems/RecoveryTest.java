/*
 * Checks that an exception thrown inside a frame is reported and play carries on. failOnce adds an
 * actor to the current stage whose act throws on its first call only, runs the phone for a second,
 * and returns the screen shown before. On the main menu, the fault leaves a new MainMenuScreen and
 * one recorded report whose message names the exception, and the test then fails that request. In
 * a Challenge level that has autosaved, a second fault sends a second report and replaces the
 * LevelScreen with a new one whose jewels match those taken before the fault.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J39: an exception in a frame is reported, and the game goes on from the main menu or the level's save.
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest
{
  // An actor whose first act throws, as a fault in any part of a frame would.
  private static Screen failOnce(Phone phone)
  {
    phone.stage().addActor(new Actor()
    {
      // The flag limits the throw to the first act call, so the frames after recovery run without
      // this fault.
      boolean thrown;

      @Override
      public void act(float delta)
      {
        if (!thrown) {
          thrown = true;
          throw new IllegalStateException("fault in a frame");
        }
      }
    });
    Screen before = phone.screen();
    phone.play(1);
    return before;
  }

  @Test
  public void aFaultInAFrameIsReportedAndPlayGoesOn() throws Exception
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    RecordingNet net = RecordingNet.install();
    Screen menu = failOnce(phone);
    assertTrue(phone.screen() instanceof MainMenuScreen);
    assertNotSame(menu, phone.screen());
    // The expected message carries the exception text twice: once in the exception's toString and
    // once more after the last colon.
    assertEquals("REX: java.lang.IllegalStateException: fault in a frame: fault in a frame", net.field(0, "message"));
    // The report is failed as an unreachable host would fail it, and the rest of the test runs
    // after that failure.
    net.fail(0);

    phone.tap(phone.find("Challenge"));
    phone.play(1);
    // A fixed point on the world map, reached after a second of play, followed by a tap on level
    // 1.
    phone.tap(240, 273);
    phone.play(1);
    phone.tap(phone.find("1"));
    assertTrue(phone.waitUntil(() -> Gdx.files.local("gamesave_timed.json").exists(), 10));
    LevelScreen level = game.levelScreen;
    // The jewel labels are taken once the save file exists, and the level rebuilt after the fault
    // must show the same labels.
    String[][] jewels = SaveRestoreTest.jewels(level.board);
    assertTrue(failOnce(phone) == level);
    // Two requests in all: the report from the menu and this one.
    assertEquals(2, net.urls.size());
    assertTrue(net.field(1, "message").startsWith("REX: java.lang.IllegalStateException"));
    // The level goes on from its save.
    assertTrue(phone.screen() instanceof LevelScreen);
    assertNotSame(level, phone.screen());
    assertArrayEquals(jewels, SaveRestoreTest.jewels(((LevelScreen) phone.screen()).board));
  }
}
