/*
 * Checks the level autosave and the load-or-new prompt. A cut-off gamesave_timed.json is written
 * first, so Challenge opens the world map and the session has no save. Playing level 1 then writes
 * a full save, whose level, won flag, jewel titles, time and score match the live LevelScreen.
 * After quitting, the test edits movesLeft and totalTime in the file. It then checks the prompt
 * and its BACK and New game paths, and checks that Load level builds a new LevelScreen with the
 * saved jewels and the edited numbers. jewels gives jewel labels by column then row, with null for
 * an empty cell.
 */
package com.dravetia.spacegems;

import static com.dravetia.spacegems.MainMenuTest.image;
import static com.dravetia.spacegems.MainMenuTest.tapAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.effects.SaveData;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.LoadOrNewScreen;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.level.WorldMapScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J24, J6: the autosave of a level in play, and the resume prompt: "Load level" restores it, New game opens
// the world map, BACK the menu.
@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest
{
  static String[][] jewels(GameBoard board)
  {
    String[][] labels = new String[board.columns][board.rows];
    for (int i = 0; i < board.columns; i++) {
      for (int j = 0; j < board.rows; j++) {
        // Empty cells stay null, so arrays taken from two boards compare equal cell by cell, gaps
        // included.
        labels[i][j] = board.cells[i][j].jewel == null ? null : board.cells[i][j].jewel.getLabel();
      }
    }
    return labels;
  }

  @Test
  public void autosaveWritesTheLevelAndLoadLevelContinuesIt()
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    FileHandle file = Gdx.files.local("gamesave_timed.json");
    // A save cut off while written holds no level: the mode opens the world map, not the resume prompt.
    file.writeString("{\"currentLevel\":1,\"gri", false);
    phone.tap(phone.find("Challenge"));
    phone.play(1);
    assertEquals("WorldMapScreen", phone.screen().getClass().getSimpleName());
    assertNull(game.session.saveData);

    phone.tap(240, 273);
    phone.play(1);
    phone.tap(phone.find("1"));
    // The cut-off text ends in "gri", so contains("grid") holds only once the level has written
    // its own save over it.
    assertTrue(phone.waitUntil(() -> file.readString().contains("grid"), 10));
    LevelScreen level = game.levelScreen;
    SaveData saved = game.session.saveData;
    assertEquals(1, saved.currentLevel);
    assertFalse(saved.won);
    String[][] board = jewels(level.board);
    for (int i = 0; i < level.board.columns; i++) {
      for (int j = 0; j < level.board.rows; j++) {
        assertEquals(board[i][j], saved.grid[i][j].title);
      }
    }
    // In this timed mode the save's totalTime holds the side bar's time left, within 0.01, and
    // movesLeft holds the score board's targetScore.
    assertEquals(level.sideBar.timeLeft, saved.totalTime, 0.01f);
    assertEquals(level.scoreBoard.targetScore, saved.movesLeft);

    // Quit, then the save as it would stand later in the level: a score and less time.
    phone.back();
    phone.tap(phone.find("Quit level"));
    phone.play(1);
    // Each regex replaces only the first value after its key. \d+ covers the integer movesLeft,
    // and [0-9.]+ takes a decimal totalTime whole.
    String later = file.readString().replaceFirst("\"movesLeft\":\\d+", "\"movesLeft\":4321")
        .replaceFirst("\"totalTime\":[0-9.]+", "\"totalTime\":123.5");
    // Parsing throws if the edit broke the JSON, so a bad edit fails here rather than during the
    // load.
    new JsonReader().parse(later);
    file.writeString(later, false);
    phone.back();
    phone.play(1);
    phone.back();
    phone.play(1);
    phone.tap(phone.find("Challenge"));
    phone.play(1);
    assertNotNull(phone.find("Do you want to load level 1?"));
    // BACK on the prompt returns to the main menu and leaves the save in place, since the next
    // Challenge tap shows the prompt again.
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen, 5));
    tapAndWait(phone, phone.find("Challenge"), LoadOrNewScreen.class);
    tapAndWait(phone, phone.find("New game"), WorldMapScreen.class);
    // The world map's back button, found by its atlas region, leads back to the menu; New game has
    // not removed the save, because Challenge opens the prompt once more.
    tapAndWait(phone, image(phone, "button_back"), MainMenuScreen.class);
    tapAndWait(phone, phone.find("Challenge"), LoadOrNewScreen.class);
    phone.tap(phone.find("Load level"));
    phone.play(2);
    LevelScreen restored = game.levelScreen;
    assertTrue(restored != level && phone.screen() == restored);
    for (int i = 0; i < level.board.columns; i++) {
      for (int j = 0; j < level.board.rows; j++) {
        assertEquals(board[i][j], jewels(restored.board)[i][j]);
      }
    }
    assertEquals(4321, restored.scoreBoard.targetScore);
    // A targetScore of 4321 is shown with a thousands separator as "4,321".
    assertNotNull(phone.find("4,321"));
    // Time left is allowed 0.5 of drift from the play since loading. 123.5 seconds is 2:03.5, so
    // the clock text contains "2:0".
    assertEquals(123.5f, restored.sideBar.timeLeft, 0.5f);
    assertNotNull(phone.find("2:0"));
  }
}
