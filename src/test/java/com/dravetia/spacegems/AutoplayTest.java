/*
 * Turns on debug mode with its tap code, follows the game from the result screen into the next
 * level, then watches the board until its jewels change with no input from the test.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.level.LevelResultScreen;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J43: in debug mode the result screen advances by itself and the board plays swaps when idle.
@RunWith(RobolectricTestRunner.class)
public class AutoplayTest
{
  /**
   * Snapshots the board as one string of labels, column by column in row order, with "--" for an
   * empty cell; two snapshots differ once any jewel moves, appears or goes.
   */
  private static String jewels(GameBoard board)
  {
    StringBuilder labels = new StringBuilder();
    for (int col = 0; col < board.columns; col++) {
      for (int row = 0; row < board.rows; row++) {
        labels.append(board.cells[col][row].jewel == null ? "--" : board.cells[col][row].jewel.getLabel());
      }
    }
    return labels.toString();
  }
  
  @Test
  public void resultScreenAdvancesAndTheBoardPlaysBySelf()
  {
    Phone phone = Phone.start(false);
    DevTools.unlock(phone, DevTools.DEBUG_CODE);
    phone.tap(phone.find("SHOW INTERST."));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 5));
    // The exact class comparison leaves out any subclass, so only a plain LevelScreen counts as
    // the next level having opened.
    assertTrue(phone.waitUntil(() -> phone.screen().getClass() == LevelScreen.class, 20));
    assertEquals(16, SpaceGemsGame.getInstance().level.levelNumber);
    GameBoard board = SpaceGemsGame.getInstance().levelScreen.board;
    phone.play(0.5f);
    String start = jewels(board);
    assertTrue(phone.waitUntil(() -> !jewels(board).equals(start), 15));
  }
}
