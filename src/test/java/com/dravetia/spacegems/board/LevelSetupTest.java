/*
 * Opens level 3 as a player does and checks that each layer of its level line reaches the right
 * board cell, that the title shows, and that the board and side bar go live only after the intro.
 * assertLayersOnBoard walks every cell and compares the level's text layers with the cell's
 * objects, using blank to treat missing or whitespace entries as empty. It also counts covers and
 * barriers so that a level with neither cannot pass.
 */
package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.ChestTile;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.phone.Phone;
import com.dravetia.spacegems.piece.Gate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J13: a level is set up from its line in levels.txt, shows its title and goes live after the intro.
@RunWith(RobolectricTestRunner.class)
public class LevelSetupTest
{
  static boolean blank(String[][] layer, int x, int y)
  {
    // A null layer counts as blank in every cell, and an entry of spaces counts as blank too.
    return layer == null || layer[x][y].trim().isEmpty();
  }

  // The floor, cover, barrier and jewel layers of the level's line reach the board's cells.
  static void assertLayersOnBoard()
  {
    Level level = SpaceGemsGame.getInstance().level;
    GameBoard b = Play.board();
    int covers = 0;
    int barriers = 0;
    for (int x = 0; x < b.columns; x++) for (int y = 0; y < b.rows; y++)
    {
      MapItem c = b.cells[x][y];
      String at = x + "," + y;
      assertEquals(at, blank(level.upperTiles, x, y), c.cell == null);
      assertEquals(at, level.upperTiles[x][y].startsWith("P"), c.obstacle instanceof Gate);
      assertEquals(at, !blank(level.oTiles, x, y), c.cover != null);
      assertEquals(at, !blank(level.bbTiles, x, y), c.upperBlock != null);
      assertEquals(at, !blank(level.brTiles, x, y), c.lowerBlock != null);
      String j = level.jTiles[x][y];
      // Colour is compared only for fixed colours 1 to 6 on uncoated jewels; for example "J4"
      // gives '4' - '0' = 4.
      if (j.matches("J[1-6]") && c.jewel.getCoatingCount() == 0) {
        assertEquals(at, j.charAt(1) - '0', ((JewelTile) c.jewel).color);
      }
      assertEquals(at, j.startsWith("Y"), c.jewel instanceof KeyTile);
      assertEquals(at, j.startsWith("E"), c.jewel instanceof ChestTile);
      covers += c.cover != null ? 1 : 0;
      // A cell adds up to two barriers, one for its upper block and one for its lower block.
      barriers += (c.upperBlock != null ? 1 : 0) + (c.lowerBlock != null ? 1 : 0);
    }
    assertTrue(covers > 0 && barriers > 0);
  }

  @Test
  public void levelThreeBuildsFloorCoversAndBarriersAndGoesLive()
  {
    Phone phone = Play.open("Puzzle", 3);
    assertNotNull(phone.find("LEVEL 3"));
    // While the intro runs, the board has not been checked and the side bar is inactive.
    assertFalse(Play.board().boardChecked);
    assertFalse(Play.level().sideBar.active);
    assertLayersOnBoard();
    assertTrue(Play.settle(phone, 10));
    assertTrue(Play.level().sideBar.active);
    // Opening level 3 records 3 in bookmarked_level_moves.
    assertEquals(3, SpaceGemsGame.getInstance().ads.settings.bookmarked_level_moves);
  }
}
