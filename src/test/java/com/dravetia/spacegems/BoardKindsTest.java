package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.spacegems.actions.ActionTimeline;
import com.dravetia.spacegems.actors.CloneableStoneTile;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.actors.StoneTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.board.LevelGoalTest;
import com.dravetia.spacegems.entities.barrier.Barrier;
import com.dravetia.spacegems.hud.ArrowTile;
import com.dravetia.spacegems.hud.Chain;
import com.dravetia.spacegems.hud.Fire;
import com.dravetia.spacegems.hud.Ice;
import com.dravetia.spacegems.hud.Multiplier;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.hud.Thermometer;
import com.dravetia.spacegems.hud.TimeBonus;
import com.dravetia.spacegems.obstacle.Train;
import com.dravetia.spacegems.obstacle.Cage;
import com.dravetia.spacegems.obstacle.Gem;
import com.dravetia.spacegems.obstacle.CloneWall;
import com.dravetia.spacegems.obstacle.Wall;
import com.dravetia.spacegems.phone.Phone;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J18: the board kinds of levels.txt behave as their classes write them.
@RunWith(RobolectricTestRunner.class)
public class BoardKindsTest
{
  private static int count(Class<?> kind)
  {
    int n = 0;
    for (int c = 0; c < Levels.board().columns; c++) {
      for (int r = 0; r < Levels.board().rows; r++) {
        n += kind.isInstance(Levels.at(c, r).jewel) || kind.isInstance(Levels.at(c, r).cover) ? 1 : 0;
      }
    }
    return n;
  }

  private static Phone open(int level)
  {
    Phone phone = Phone.start(false);
    Levels.unlockAll(phone);
    Levels.open(phone, level, true);
    // The jewels may still be falling into their cells.
    phone.waitUntil(() -> Levels.board().isIdle() && Levels.board().jewelsInMove.isEmpty(), 5);
    // The level is won once the key reaches the chest, which can come before a test's checks are done. With no
    // key (the level data's negative column), the level stays open; a key already placed (one laid out with the
    // jewels, as on level 7) is taken off the board.
    SpaceGemsGame.getInstance().level.keyCount = -1;
    KeyTile key = LevelGoalTest.key();
    if (key != null) {
      Levels.board().removeJewel(key);
      key.remove();
    }
    return phone;
  }

  // Level 2: stones lose a stage per neighbouring match and then break; the cloneable stone tosses copies.
  @Test
  public void stonesBreakAndClone()
  {
    Phone phone = open(2);
    int cloneable = count(CloneableStoneTile.class);
    assertTrue(cloneable >= 1);
    // A swap into the hole above (0,7) is refused and changes nothing.
    Tile moved = Levels.at(0, 7).jewel;
    Levels.swap(phone, 0, 7, 0, 8);
    phone.play(0.5f);
    assertSame(moved, Levels.at(0, 7).jewel);
    assertNull(Levels.at(0, 8).jewel);

    // Now and then the cloneable stone shakes and tosses a copy into a free neighbour.
    assertTrue(phone.waitUntil(() -> count(CloneableStoneTile.class) > cloneable, 60));
    // The board has a cloneable stone toss a copy every 10 s, and the copy takes the place of a jewel or stone
    // beside it (MapItem.canSpawn), such as the stone at (6,5): so that none takes the place of the stone played
    // below, the cloneable stones come off the board.
    for (int c = 0; c < Levels.board().columns; c++) {
      for (int r = 0; r < Levels.board().rows; r++) {
        Tile t = Levels.at(c, r).jewel;
        if (t instanceof CloneableStoneTile) {
          Levels.board().removeJewel(t);
          t.remove();
        }
      }
    }

    // The lowest stone of more than one stage in the right column.
    Tile two = null;
    for (int r = Levels.board().rows - 1; r >= 0; r--) {
      two = Levels.at(6, r).jewel != null && Levels.at(6, r).jewel.getClass() == StoneTile.class && Levels.at(6, r).jewel.multiplier > 1 ? Levels.at(6, r).jewel : two;
    }
    final Tile stone = two;
    final int stages = two.multiplier;
    assertTrue(Levels.playAt(phone, stone, true, 20, () -> stone.multiplier == stages - 1));
    assertTrue(stone.getParent() != null);
    assertEquals("S" + (stages - 1), stone.getLabel());
  }

  // Level 8: when the board goes live, the arrow floor at (6,0) pulls in the stone beside it with both its stages
  // (a stone breaks only after a hit per stage).
  @Test
  public void arrowFloorCollectsStones()
  {
    Phone phone = Phone.start(false);
    Levels.unlockAll(phone);
    Levels.open(phone, 8, false);
    Tile stone = Levels.at(6, 1).jewel;
    assertEquals("S2", stone.getLabel());
    assertTrue(phone.waitUntil(() -> phone.find("OK") != null, 5));
    phone.tap(phone.find("OK"));
    assertTrue(phone.waitUntil(() -> stone.getParent() == null, 5));
    assertEquals("S2", stone.getLabel());
  }

  // Level 3: walls and cages take a hit per neighbouring match, a barrier refuses swaps across it, the clone
  // wall spreads.
  @Test
  public void wallsCagesAndBarriers()
  {
    Phone phone = open(3);
    Wall wall = (Wall) Levels.at(1, 3).cover;
    Cage cage = (Cage) Levels.at(5, 2).cover;
    Barrier barrier = Levels.at(0, 7).upperBlock;
    assertEquals("W2", wall.getLabel());
    assertEquals("C2", cage.getLabel());
    assertEquals("B1", barrier.getKey());
    assertEquals(1, count(CloneWall.class));

    // A swap across the barrier is refused, and so is one out of a cage.
    Tile below = Levels.at(0, 6).jewel;
    Levels.swap(phone, 0, 6, 0, 7);
    Tile caged = Levels.at(5, 2).jewel;
    Levels.swap(phone, 5, 2, 4, 2);
    phone.play(0.5f);
    assertSame(below, Levels.at(0, 6).jewel);
    assertSame(caged, Levels.at(5, 2).jewel);

    // Now and then the clone wall spreads a copy over a free neighbour.
    assertTrue(phone.waitUntil(() -> count(CloneWall.class) >= 2, 60));
    assertTrue(Levels.playAt(phone, wall, true, 20, () -> "W1".equals(wall.getLabel())));
    assertTrue(Levels.playAt(phone, wall, true, 20, () -> Levels.where(wall) == null));
    assertTrue(Levels.playAt(phone, cage, true, 20, () -> "C1".equals(cage.getLabel())));
    assertTrue(Levels.playAt(phone, cage, true, 20, () -> Levels.where(cage) == null));
  }

  // Level 3: the cell under the cage at (5,2) left empty, the cage keeps its jewel when the board refills.
  @Test
  public void cageHoldsItsJewelOverAnEmptyCell()
  {
    Phone phone = open(3);
    Tile caged = Levels.at(5, 2).jewel;
    Tile under = Levels.at(5, 1).jewel;
    Levels.board().removeJewel(under);
    under.remove();
    // A run at the top sets the refill going.
    int[] s = Levels.findSwap(3, 8, false);
    Levels.swap(phone, s[0], s[1], s[2], s[3]);
    phone.play(3);
    assertTrue(Levels.at(5, 2).cover instanceof Cage);
    assertSame(caged, Levels.at(5, 2).jewel);
  }

  // Level 3: a jewel that falls through the converter P05 comes out in another colour.
  @Test
  public void converterRecolours()
  {
    Phone phone = open(3);
    Gem converter = (Gem) Levels.at(1, 6).cover;
    assertEquals("P05", converter.getLabel());
    // Each jewel seen above it, with the colour it had there last. One that has left with another colour was
    // recoloured on its way through (it may make a run and go at once); many are matched before they fall.
    Map<Tile, Integer> above = new HashMap<>();
    Phone.Condition recoloured = () -> {
      Set<Tile> now = new HashSet<>();
      for (int r = 7; r < Levels.board().rows; r++) {
        Tile t = Levels.at(1, r).jewel;
        if (t instanceof JewelTile) {
          above.put(t, ((JewelTile) t).color);
          now.add(t);
        }
      }
      return above.entrySet().stream().anyMatch(e -> !now.contains(e.getKey()) && ((JewelTile) e.getKey()).color != e.getValue());
    };
    assertTrue(Levels.playAt(phone, new int[] {1, 5}, false, 40, recoloured));
    // A ready side-one gem (row 0: no wait) gives an empty cell below it a new piece, of its colour or with its coating.
    assertTrue(new Gem(Gem.Side.SIDE_ONE, '1', 0, "P10").resolve(null) instanceof JewelTile);
    assertTrue(new Gem(Gem.Side.SIDE_ONE, 'F', 0, "PF0").resolve(null).findCoating(Fire.class) != null);
  }

  private static int gone(Tile[] tiles)
  {
    int n = 0;
    for (Tile t : tiles) {
      n += t == null || t.getParent() == null ? 1 : 0;
    }
    return n;
  }

  // Level 5: chains and ice come off a link or layer per hit, fire blasts its 3x3 square.
  @Test
  public void coatingsComeOffAndBlast()
  {
    Phone phone = open(5);
    Tile chained = Levels.at(0, 7).jewel;
    Obstacle chain = chained.findCoating(Chain.class);
    assertEquals("C3", chain.getLabel());
    Obstacle ice = Levels.at(5, 7).jewel.findCoating(Ice.class);
    assertEquals("I3", ice.getLabel());
    Tile fire = Levels.at(2, 6).jewel;
    assertTrue(fire.findCoating(Fire.class) != null);

    // A chained jewel cannot be moved.
    Levels.swap(phone, 0, 7, 1, 7);
    phone.play(0.5f);
    assertSame(chained, Levels.at(0, 7).jewel);

    // A matched fire jewel blasts the 3x3 square around it (a chained jewel there loses a link and stays).
    // The board is read on each look while the jewel keeps its fire, and the square is taken from the last
    // read around the cell that the jewel blasted from (Tile.col and row): a cascade may move it first (once,
    // a whole column's refill took longer than the wait, and the fire fell four rows before it blasted), and
    // so may the swap that matches it, which the phone plays with no look at the board.
    Tile[][] seen = new Tile[7][9];
    assertTrue(Levels.playAt(phone, fire, false, 20, () -> {
      for (int k = 0; k < 63 && fire.findCoating(Fire.class) != null; k++) {
        Tile t = Levels.at(k / 9, k % 9).jewel;
        seen[k / 9][k % 9] = t != null && t.coatings == null ? t : null;
      }
      return fire.getParent() == null;
    }));
    Tile[] square = new Tile[9];
    for (int k = 0; k < 9; k++) {
      int c = fire.col - 1 + k % 3, r = fire.row - 1 + k / 3;
      square[k] = c >= 0 && r >= 0 && c < 7 && r < 9 ? seen[c][r] : null;
    }
    phone.play(1);
    // At least six of the nine, the bound kept from when the square was read before the swap.
    assertTrue(gone(square) >= 6);

    // Ice takes hits from matches beside it, a chain from matches of its jewel, which stays.
    assertTrue(Levels.playAt(phone, ice, true, 20, () -> !"I3".equals(ice.getLabel())));
    assertTrue(Levels.playAt(phone, chained, false, 40, () -> !"C3".equals(chain.getLabel())));
    assertTrue(chained.getParent() != null);
  }

  // Level 5: the teleport on top of the right column brings in the jewels from the bottom of the left one.
  @Test
  public void teleports()
  {
    Phone phone = open(5);
    // Every jewel seen in the left column (many are matched there before the teleport takes them).
    Set<Tile> left = new HashSet<>();
    assertTrue(Levels.playAt(phone, new int[] {6, 7}, false, 40, () -> {
      for (int r = 0; r < Levels.board().rows; r++) {
        left.add(Levels.at(0, r).jewel);
      }
      left.remove(null);
      for (int r = 0; r < Levels.board().rows; r++) {
        if (left.contains(Levels.at(6, r).jewel)) {
          return true;
        }
      }
      return false;
    }));
  }

  // Level 7: a thermometer fires its shots, a time bonus adds 30 s, a multiplier lifts the score bar's multiplier,
  // and the trains move along their rails after a settled move.
  @Test
  public void coatsOfLevelSevenAndTrains()
  {
    Phone phone = open(7);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    Train train = (Train) Levels.at(0, 0).cover;
    Tile doubled = Levels.at(4, 7).jewel;
    assertEquals("M2", doubled.findCoating(Multiplier.class).getLabel());
    Thermometer fire = (Thermometer) Levels.at(0, 5).jewel.findCoating(Thermometer.class);
    Tile shooter = Levels.at(6, 3).jewel;
    Thermometer stones = (Thermometer) shooter.findCoating(Thermometer.class);
    // The arrow (at (2,7)), once matched, copies its jewel onto the cells up to two steps along each diagonal
    // (GameBoard.triggerBlast), and a copy takes the place of any jewel there, coat and all (MapItem.canSpawn), with
    // no match: so that none takes the multiplier or the time bonus, the arrow comes off.
    Tile arrowed = find(ArrowTile.class);
    arrowed.removeCoating(arrowed.findCoating(ArrowTile.class));

    // Before any move, the board sets a thermometer off: it fills for 10 s and fires its four shots (fire coats
    // or stones into its neighbours).
    assertTrue(phone.waitUntil(() -> fire.isDragging() || stones.isDragging(), 45));
    Thermometer fired = fire.isDragging() ? fire : stones;
    assertTrue(phone.waitUntil(() -> fired == fire ? find(Fire.class) != null : count(StoneTile.class) > 0, 5));
    // The board sets a thermometer off every 20 s, and a stone shot takes the place of any jewel beside it, coat
    // and all (MapItem.canSpawn): so that none takes the time bonus first (at (6,5), out of reach until a move),
    // the other three shots (0.5 s apart) land before any move, and then the stone thermometer comes off.
    phone.play(2);
    shooter.removeCoating(stones);

    // Checked on each look at the board: the time left goes up when the time bonus lands, the score bar's
    // multiplier when the M2 (or M3) badge lands, and the train leaves (0,0) (its ring of six cells brings
    // it back there after every sixth move).
    float[] last = {game.levelScreen.sideBar.timeLeft};
    boolean[] up = {false, false, false};
    Phone.Condition watch = () -> {
      up[0] |= last[0] < (last[0] = game.levelScreen.sideBar.timeLeft);
      up[1] |= game.levelScreen.scoreBoard.multiplierLevel >= 2;
      up[2] |= !Arrays.equals(new int[] {0, 0}, Levels.where(train));
      return true;
    };
    assertTrue(Levels.playAt(phone, find(TimeBonus.class), false, 20, () -> watch.holds() && up[0]));
    // The trains move only once the whole board has settled after a move, which a cascade can hold off for over
    // 10 s: the swaps go on until the train has left (0,0) too.
    assertTrue(Levels.playAt(phone, doubled, false, 40, () -> watch.holds() && doubled.getParent() == null && up[2]));
    // The badge flies to the score bar once the cascade that took the jewel has ended.
    assertTrue(phone.waitUntil(() -> watch.holds() && up[1], 10));
  }

  // A jewel's fall path is an ActionTimeline; one whose steps take no time ends on its first frame.
  @Test
  public void aTimelineOfNoDurationEnds()
  {
    boolean[] ran = {false};
    ActionTimeline timeline = new ActionTimeline();
    timeline.addAction(Actions.run(() -> ran[0] = true));
    new Actor().addAction(timeline);
    assertTrue(timeline.act(1 / 60f));
    assertTrue(ran[0]);
  }

  // The first jewel that carries the coating.
  private static Tile find(Class<? extends Obstacle> kind)
  {
    for (int c = 0; c < Levels.board().columns; c++) {
      for (int r = 0; r < Levels.board().rows; r++)
      {
        Tile t = Levels.at(c, r).jewel;
        if (t != null && t.findCoating(kind) != null) {
          return t;
        }
      }
    }
    return null;
  }
}
