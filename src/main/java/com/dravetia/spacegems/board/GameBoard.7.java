package com.dravetia.spacegems.board;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.f_2;
import com.badlogic.gdx.graphics.a_2;
import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.game.actors.Tile;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.hud.Thermometer;
import com.dravetia.spacegems.game.effects.MeteorStone;
import com.dravetia.spacegems.game.obstacle.Overlay;
import com.dravetia.spacegems.obstacle.Teleport;
import com.dravetia.spacegems.level.BaseScreen;
import com.dravetia.spacegems.effects.ActorFactory;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.util.Movable;
import com.dravetia.spacegems.effects.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

// Game board: holds the cell map and handles jewel drops, cloning, shots and swipes.
public class GameBoard extends OrderedGroup implements InputProcessor {

   // Decides whether a cell qualifies for a search around a position
   interface CellPredicate {
      boolean test(int col, int row);
   }

   final static class Direction {
      public final static int INTRO = 1;
      public final static int LEFT = 2;
      public final static int BOTTOM_LEFT = 3;
      public final static int BOTTOM_RIGHT = 4;

      private final static int[] VALUES = new int[]{INTRO, LEFT, BOTTOM_LEFT, BOTTOM_RIGHT};

      public static int[] copyValues() {
         // Returns a copy so callers cannot alter VALUES.
         return VALUES.clone();
      }
   }

   /**
    * Swipe state for one pointer: the press position in screen coordinates, and whether this press
    * has already fired a swipe.
    */
   final class Motion {
      public float offsetX = 0;
      public float offsetY = 0;
      public boolean finished = false;
   }

   public float animOffset;
   public int columns = 7;
   public int rows = 9;

   public com.badlogic.gdx.graphics.g2d.h explosionEffect;
   public com.badlogic.gdx.graphics.g2d.h bottomEffect;

   public boolean priorityMode = false;
   boolean animating = false;
   boolean bombActive = false;
   boolean bombRecovered = false;
   public boolean finished = false;
   boolean boardChecked;
   public boolean bonusPending;

   public boolean locked = false;
   public boolean busy = false;
   public boolean bonusMode = false;

   public boolean boardChanged = false;

   com.badlogic.gdx.math.l boardRect;

   public MapItem[][] cells;
   public ArrayList<Tile> jewelsInMove;
   public ArrayList<com.badlogic.gdx.graphics.g2d.h.a> topEffects;
   public ArrayList<com.badlogic.gdx.graphics.g2d.h.a> bottomEffects;
   float timer;
   float deltaTime;
   /**
    * Keyed by pointer index, so several touches track separate swipes.
    */
   private Map<Integer, Motion> effectCache;

   public final void launchRandomGems(int count, final float startX, final float startY, final int kind) {
      // KIND_1 launches are skipped while the board is busy or in bonus mode. Other kinds always
      // launch.
      if ((!this.busy && !this.bonusMode) || kind != MeteorStone.Kind.KIND_1) {
         if ((this.priorityMode)) {
            for (int col = 0; col < this.columns; ++col)
               for (int k = 0; k < this.rows; ++k)
                  this.cells[col][k].priority = 0;
            // Favour the cells above the special gem in its column
            Tile specialGem = this.findSpecialGem();
            int targetRow = SpacegemsGame.getInstance().levelProgress.targetRow;
            int targetColumn = SpacegemsGame.getInstance().levelProgress.targetColumn;

            // A bonus gem on the board takes precedence over the level's target cell.
            Tile bonusTile = this.findBonusGem();
            if (bonusTile != null) {
               targetColumn = bonusTile.col;
               targetRow = bonusTile.row;
            }

            if (specialGem != null) {
               int keyColumn = specialGem.col;
               boolean easyPhase = true;
               // Walks down from the row just above the special gem to the target row inclusive.
               // If the gem already sits at or below the target row, the loop never runs and
               // easyPhase stays true.
               for (int currentRow = specialGem.row - 1; currentRow >= targetRow; --currentRow) {
                  if ((keyColumn != targetColumn || currentRow != targetRow) && !(this.cells[keyColumn][currentRow].cover instanceof Teleport)) {
                     boolean pressed = this.cells[keyColumn][currentRow].jewel != null && this.cells[keyColumn][currentRow].jewel.pressed;
                     // A cell holding a pressed jewel gets 900, any other cell gets 1000. Teleport
                     // cells and the target cell keep 0.
                     this.cells[keyColumn][currentRow].priority = 1000 + (pressed ? -100 : 0);
                     if (!pressed) easyPhase = false;
                  }
               }
               if (easyPhase) {
                  // All cells on the way are pressed: favour the cells next to the target
                  if (keyColumn != targetColumn) {
                     this.cells[keyColumn][targetRow].priority = 1100;
                  }
                  int upperTargetRow = targetRow + 1;
                  // Guards against the target being in the top row, where targetRow + 1 would run
                  // past the array.
                  if (upperTargetRow < this.rows) {
                     this.cells[targetColumn][upperTargetRow].priority = 1200;
                  }
               }
            }
            // Never pick the target cell itself
            this.cells[targetColumn][targetRow].priority = -10000;
         }
         // Each round launches a gem at a random cell among those with the highest score
         int topRowIndex = 0;
         float delay = 0;
	      while (count > 0) {
		      count--;
		      // The maximum starts at -1, so a cell scoring below -1 is never picked. If every
		      // cell scores lower, the round launches nothing but still uses up one count.
		      int maxAvailableTopRowItemPriority = -1;
		      int topRowCellCountWithMaxPriority = 0;
		      for (int col = 0; col < this.columns; col++) {
			      for (int row = 0; row < this.rows; row++) {
				      int priority = this.cells[col][row].getScore();
				      if (priority > maxAvailableTopRowItemPriority) {
					      maxAvailableTopRowItemPriority = priority;
					      topRowCellCountWithMaxPriority = 1;
				      } else {
					      if (priority == maxAvailableTopRowItemPriority) {
						      topRowCellCountWithMaxPriority++;
					      }
				      }
			      }
		      }

		      // Picks a uniform index among the tied top cells. For example, with 3 ties
		      // Math.random() gives 0, 1 or 2. The scan below counts that index down, so exactly
		      // one cell is launched per round.
		      int targetPriority = (int) Math.floor((double) topRowCellCountWithMaxPriority * Math.random());
		      for (int col = 0; col < this.columns; col++) {
			      topRowIndex = 0;
			      while (topRowIndex < this.rows) {
				      int priority = this.cells[col][topRowIndex].getScore();
				      if (priority == maxAvailableTopRowItemPriority) {
					      if (targetPriority == 0) {
						      this.launchGem(col, topRowIndex, delay, startX, startY, kind);
						      // Each launch in this call starts 0.1 later than the previous one,
						      // e.g. 0, 0.1, 0.2 for three gems.
						      delay = delay + 0.1f;
					      }
					      targetPriority--;
				      }
				      topRowIndex++;
			      }
		      }
	      }
      }
   }

   @Override
   public final void a(com.badlogic.gdx.graphics.g2d.b batch, float alpha) {
      // The clip rectangle is computed only on the first draw and reused afterwards. It is not
      // recomputed if the board later moves or resizes.
      if (this.boardRect == null) {
	      a_2 platform = ((BaseScreen) ((f_2) com.badlogic.gdx.g.a.a()).c()).getStage().b.a;
	      this.boardRect = new com.badlogic.gdx.math.l();
	      com.badlogic.gdx.math.l source = new com.badlogic.gdx.math.l(this.g_3, this.h_3, this.originX, this.originY);
	      com.badlogic.gdx.f.a.c.h.a(platform, batch.g(), source, this.boardRect);
      }

      batch.f();
      com.badlogic.gdx.f.a.c.h.a(this.boardRect);
      super.a(batch, alpha);
      com.badlogic.gdx.f.a.c.h.a();

      // Top level of effect animations
      this.updateEffects(topEffects, explosionEffect, batch);

      // Bottom level of effect animations
      this.updateEffects(bottomEffects, bottomEffect, batch);

      batch.f();
   }

   public final void onJewelCloningFinished(final Tile jewel) {
      // Callbacks from a jewel whose b_3 is no longer this board are logged and dropped.
      if (jewel.b_3 != this) {
         SpacegemsGame.getInstance().logError("onPreCloningAnimationFinished (stone) called from an old layer. Ignoring.");
         return;
      }
      // dbg records the last step reached, so a caught NullPointerException can be traced to a
      // stage of the loop.
      int dbg = 10;
      try {
         for (int col = 0; col < this.columns; ++col) {
            for (int row = 0; row < this.rows; ++row) {
               dbg = 20;
               if (this.cells[col][row] == null) {
                  SpacegemsGame.getInstance().logError("onPreCloningAnimationFinished(BaseJewel stone): Null map item at " + col + ", " + row);
               }
               dbg = 25;
               if (this.cells[col][row].jewel == jewel) {
                  // Find a nearby cell where the copy can be placed
                  dbg = 30;
                  Point point = findNeighbor(col, row, 4, new CellPredicate() {
                     @Override
                     public final boolean test(int col, int row) {
                        return GameBoard.this.cells[col][row].canSpawn();
                     }
                  });
                  dbg = 40;
                  if (point != null) {
                     dbg = 50;
                     final Tile copy = Tile.fromCode(jewel.getName());
                     dbg = 60;
                     copy.col = point.x;
                     copy.row = point.y;

                     dbg = 70;
                     final MapItem targetCell = this.cells[point.x][point.y];
                     dbg = 80;
                     // Kept before the cell is cleared so the displaced jewel can be faded and
                     // discarded afterwards.
                     final Tile displaced = targetCell.jewel;
                     dbg = 90;
                     targetCell.setJewel(null, 10);
                     dbg = 100;
                     targetCell.setJewel(copy, 11);
                     dbg = 110;
                     copy.setCount(jewel.getCount());
                     dbg = 120;
                     copy.setBaseScale(cellSize);
                     dbg = 130;
                     b((com.badlogic.gdx.f.a.b_2) jewel, (com.badlogic.gdx.f.a.b_2) copy);
                     dbg = 140;
                     // The copy starts at the source jewel's position, and onTouch then sends it
                     // to the target cell.
                     copy.a(jewel.g_3, jewel.h_3, 1);
                     dbg = 150;
                     ((Movable) copy).onTouch(targetCell.posX, targetCell.posY);
                     dbg = 160;

                     // Fade out and remove the displaced jewel
                     if (displaced != null) {
                        dbg = 170;
                        displaced.a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(0.3f),
                              com.badlogic.gdx.f.a.a.a.b(0.0f, 0.0f, 0.5f, null),
                              com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                                 @Override
                                 public final void run() {
                                     GameBoard.this.discard(displaced);
                                 }
                              })
                        ));
                        dbg = 180;
                     }
                  }
               }
            }
         }
      } catch (NullPointerException ne) {
         SpacegemsGame.getInstance().reportError("BoardGroup onPreCloningAnimationFinished(BaseJewel stone) NullPointerException. dbg: " + String.valueOf(dbg), Arrays.toString(ne.getStackTrace()));
      }
   }

   public final void fireShot(final Tile parentJewel, final int kind) {
      try {
         final int col = parentJewel.col;
         final int row = parentJewel.row;
         OrderedActor fadeActor = null;

         // Stone or joker shot: place a new jewel on a free cell nearby
         if (kind == Thermometer.IconKind.STONE1 || kind == Thermometer.IconKind.STONE2 || kind == Thermometer.IconKind.JOKER) {
            Point point = findNeighbor(col, row, 8, new CellPredicate() {
               @Override
               public final boolean test(int col, int row) {
                  MapItem mi = GameBoard.this.cells[col][row];
                  return mi.canSpawn() && !mi.canUsePowerKey(kind);
               }
            });
            if (point != null) {
               final Tile movingStone = Tile.fromCode(kind == Thermometer.IconKind.JOKER ? "K0" : "S" + (kind == Thermometer.IconKind.STONE1 ? "1" : "2"));
               movingStone.col = point.x;
               movingStone.row = point.y;
               final MapItem targetCell = this.cells[point.x][point.y];
               // Keep the old jewel before the cell is cleared so it can be faded out below.
               fadeActor = targetCell.jewel;
               targetCell.setJewel(null, 12);
               targetCell.setJewel(movingStone, 13);
               movingStone.setCount(30);
               movingStone.setBaseScale(cellSize);
               this.insertOrdered(movingStone, 30);
               // The new stone starts just right of and below the parent jewel, shifted by 0.4 *
               // animOffset on each axis.
               movingStone.a(parentJewel.g_3 + animOffset * 0.4f, parentJewel.h_3 + animOffset * -0.4f, 1);
               float targetX = targetCell.posX;
               float targetY = targetCell.posY;

               // Grow to full size while rising, then fly to the target cell
               movingStone.e(movingStone.baseScale * 0.3f);
               final float fromX = movingStone.g_3;
               final float fromY = movingStone.h_3 + SpacegemsGame.getInstance().screenRouter.board.animOffset * 0.8f;
               movingStone.a(com.badlogic.gdx.f.a.a.a.a(
                  com.badlogic.gdx.f.a.a.a.b(
                     com.badlogic.gdx.f.a.a.a.b(movingStone.baseScale, movingStone.baseScale, 0.2f, null),
                     com.badlogic.gdx.f.a.a.a.a(fromX, fromY, 0.2f, com.badlogic.gdx.math.e.C)
                  ),
                  ActorFactory.createCurvePath(fromX, fromY, targetX, targetY, 3)
               ));
            }
         }

         // Wall shot: cover a cell nearby
         if (kind == Thermometer.IconKind.WALL1 || kind == Thermometer.IconKind.WALL2) {
            Point point = findNeighbor(col, row, 8, new CellPredicate() {
               @Override
               public final boolean test(int col, int row) {
                  final MapItem mi = GameBoard.this.cells[col][row];

                  boolean valid = (mi.jewelOnTheWay == null) && mi.cover == null &&
                     ((mi.jewel != null && mi.jewel.getClass() == JewelTile.class && !mi.jewel.disappearing && !mi.jewel.destroyed) ||
                        (mi.jewel == null && mi.cover == null && mi.cell != null));

                  return valid && !GameBoard.this.cells[col][row].canUsePowerKey(kind);
               }
            });
            if (point != null) {
               final Overlay coverTile = Overlay.fromCode("W" + (kind == Thermometer.IconKind.WALL1 ? "1" : "2"));
               final MapItem targetCell = this.cells[point.x][point.y];
               fadeActor = targetCell.jewel;
               targetCell.setJewel(null, 14);
               targetCell.cover = coverTile;
               coverTile.setBaseScale(cellSize);
               this.insertOrdered(coverTile, 40);
               coverTile.a(parentJewel.g_3 + animOffset * 0.4f, parentJewel.h_3 + animOffset * -0.4f, 1);
               float targetX = targetCell.posX;
               float targetY = targetCell.posY;

               // Grow to full size, then fly to the target cell
               coverTile.e(coverTile.baseScale * 0.3f);
               coverTile.a(com.badlogic.gdx.f.a.a.a.a(
                     com.badlogic.gdx.f.a.a.a.b(coverTile.baseScale, coverTile.baseScale, 0.2f, null),
                     ActorFactory.createCurvePath(coverTile.g_3, coverTile.h_3, targetX, targetY, 3)));
            }
         }

         // Add icon
         if (Thermometer.IconKind.iconName(kind) != null) {
	         Point point = findNeighbor(col, row, 8, new CellPredicate() {
		         @Override
		         public final boolean test(int col, int row) {
			         MapItem mi = GameBoard.this.cells[col][row];
			         // Only an idle plain JewelTile with no coating and nothing falling into its
			         // cell may receive the icon.
			         boolean valid = (mi.jewelOnTheWay == null && mi.jewel != null && mi.jewel.getClass() == JewelTile.class && !mi.jewel.disappearing && !mi.jewel.destroyed && !mi.jewel.moving && !mi.jewel.dragging && !mi.jewel.removing && mi.jewel.peekTopCoating() == null);
			         return valid && !GameBoard.this.cells[col][row].canUsePowerKey(kind);
		         }
	         });
            if (point != null) {
               final MapItem targetCell = this.cells[point.x][point.y];
               final Tile jewel = targetCell.jewel;
               final Obstacle icon = Obstacle.create(Thermometer.IconKind.iconName(kind), jewel);
               jewel.addCoating(icon);
               this.swapMatching(jewel);
               // The icon is placed in units of cells relative to the target jewel. For example,
               // with the parent at x 100, the target cell at 300 and cellSize 100, x is -2 plus
               // the offset. It then flies to 0,0.
               icon.a((parentJewel.g_3 - targetCell.posX) / cellSize + animOffset * 0.4f, (parentJewel.h_3 - targetCell.posY) / cellSize + animOffset * -0.4f);
               icon.e(0.3f);
               icon.a(com.badlogic.gdx.f.a.a.a.a(
                     com.badlogic.gdx.f.a.a.a.b(1.0f, 1.0f, 0.2f, null),
                     ActorFactory.createCurvePath(icon.g_3, icon.h_3, 0.0f, 0.0f, 3)));
            }
         }

         // The actor is detached from its cell at once, but is discarded only after its fade
         // sequence ends, so it stays visible until then.
         if (fadeActor != null) {
            final OrderedActor fade = fadeActor;
            fadeActor.a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(0.7f),
                  com.badlogic.gdx.f.a.a.a.b(0.0f, 0.0f, 0.5f, null),
                  com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                     @Override
                     public final void run() {
                         GameBoard.this.discard(fade);
                     }
                  })));
         }
      } catch (NullPointerException ne) {
         SpacegemsGame.getInstance().reportError("BoardGroup onPreCloningAnimationFinished(BaseJewel parentJewel, final Thermometer.ShotType shotType) NullPointerException. ", Arrays.toString(ne.getStackTrace()));
         return;
      }
   }

   // Replace information, not actor
   public final void replaceJewel(Tile from, Tile to) {
      for (int col = 0; col < columns; col++) {
         for (int row = 0; row < rows; row++) {
            MapItem cell = cells[col][row];
            if (cell.jewel == from) {
               cell.setJewel(null, 18);
               cell.setJewel(to, 19);
            }
            if (cell.jewelOnTheWay == from) {
               cell.setJewelOnTheWay(null);
               cell.setJewelOnTheWay(to);
            }
         }
      }
      // Change stone in jewelsInMove
      int index = jewelsInMove.indexOf(from);
      if (index >= 0) {
         jewelsInMove.set(index, to);
      }
   }
 
   public final void onOverlayCloningFinished(final Overlay overlay) {
      // Ignore overlays that no longer belong to this board
      if (overlay.b_3 != this) {
         SpacegemsGame.getInstance().logError("onPreCloningAnimationFinished (overlay) called from an old layer. Ignoring.");
         return;
      }
      try {
         for (int col = 0; col < this.columns; ++col) {
            for (int row = 0; row < this.rows; ++row) {
               if (this.cells[col][row] == null) {
                  SpacegemsGame.getInstance().logError("onPreCloningAnimationFinished(Overlay overlay): Null map item at " + col + ", " + row);
               }
               if (this.cells[col][row].cover == overlay) {
                  // Find a nearby cell where the copy can be placed
                  Point point = findNeighbor(col, row, 4, new CellPredicate() {
                     @Override
                     public final boolean test(int col, int row) {
                        return GameBoard.this.cells[col][row].canSpawn();
                     }
                  });
                  if (point != null) {
                     final Overlay copy = Overlay.fromCode(overlay.getCode());
                     final MapItem targetCell = this.cells[point.x][point.y];
                     targetCell.cover = copy;
                     copy.setCount(overlay.getCount());
                     copy.setBaseScale(cellSize);
                     this.b(overlay, copy);
                     copy.a(overlay.g_3, overlay.h_3, 1);
                     ((Movable) copy).onTouch(targetCell.posX, targetCell.posY);

                     // Displace overlapping jewel
                     final Tile jewel = targetCell.jewel;
                     // The jewel leaves the cell immediately and is discarded only when its
                     // delayed sequence finishes.
                     if (jewel != null) {
                        targetCell.setJewel(null, 15);
                        jewel.a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(2.0f),
                              com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                                 @Override
                                 public final void run() {
                                     GameBoard.this.discard(jewel);
                                 }
                              })));
                     }
                  }
               }
            }
         }
      } catch (NullPointerException ne) {
         SpacegemsGame.getInstance().reportError("BoardGroup onPreCloningAnimationFinished(Overlay overlay) NullPointerException.", Arrays.toString(ne.getStackTrace()));
         return;
      }
   }

   @Override
   public final boolean a(int keycode) {
      return false;
   }

   @Override
   public final boolean b(int keycode) {
      return false;
   }

   @Override
   public final boolean keyTyped(char character) {
      return false;
   }

   @Override
   public final boolean mouseMoved(int x, int y) {
      return false;
   }

   @Override 
   public final boolean c(int amount) {
      return false;
   }

   @Override
   public boolean a(int x, int y, int pointer, int button) {
      if (effectCache.get(pointer) == null) {
         Motion move = new Motion();
         effectCache.put(pointer, move);
      }
      // Records where this pointer went down and re-arms it for one swipe. Returning false leaves
      // the event unconsumed for other processors.
      effectCache.get(pointer).offsetX = x;
      effectCache.get(pointer).offsetY = y;
      effectCache.get(pointer).finished = false;
      finishMove();
      return false;
   }

   @Override
   public boolean b(int x, int y, int pointer, int button) {
      // Clears the stored press so a later drag on this pointer starts from zeroed offsets.
      if (effectCache.get(pointer) != null) {
         effectCache.get(pointer).offsetX = 0;
         effectCache.get(pointer).offsetY = 0;
         effectCache.get(pointer).finished = false;
      }
      return false;
   }

   @Override
   public boolean touchDragged(int x, int y, int pointer) {
      deltaTime = SpacegemsGame.getInstance().screenRouter.getDeltaTime();
      Motion current = effectCache.get(pointer);
      if (current == null || !boardChecked || bonusPending || bonusMode || current.finished) return false;
      // In move-limited levels no swipe is accepted once no moves remain.
      if (SpacegemsGame.getInstance().levelProgress.mode == Level.Mode.MOVES && SpacegemsGame.getInstance().screenRouter.hud.movesLeft <= 0) return false;
      final float fx = current.offsetX - g_3;
      // Screen y grows downward, so it is flipped against screenHeight. All points are then taken
      // relative to g_3/h_3.
      final float fy = screenHeight - current.offsetY - h_3;
      final float dx = x - g_3;
      final float dy = screenHeight - y - h_3;
      final float dX = dx - fx;
      final float dY = dy - fy;
      final float threshold = animOffset * 0.6f;
      // Either axis beyond 0.6 * animOffset counts as a swipe. For example, with animOffset 80 a
      // 50 px move fires and a 40 px move does not.
      if (Math.abs(dX) <= threshold && Math.abs(dY) <= threshold) return false;
      // Set before the bounds checks, so a press allows one swap attempt even when it is rejected
      // at the board edge. Only a new press clears it.
      current.finished = true;
      Point source = findCellAt(fx, fy);
      // Horizontal move
      if (Math.abs(dX) > Math.abs(dY)) {
         if (dX > 0) {
            if (source.x + 1 >= columns) return false;
            swapCells(source.x, source.y, source.x + 1, source.y);
         } else {
            if (source.x - 1 < 0) return false;
            swapCells(source.x, source.y, source.x - 1, source.y);
         }
      }
      // Vertical move
      else {
         // A positive dY is an upward swipe and goes to row + 1, so rows count upward from the
         // bottom in this frame.
         if (dY > 0) {
            if (source.y + 1 >= rows) return false;
            swapCells(source.x, source.y, source.x, source.y + 1);
         } else {
            if (source.y - 1 < 0) return false;
            swapCells(source.x, source.y, source.x, source.y - 1);
         }
      }
      return false;
   }

   final static class Mode {
      public final static int FIRST = 1;
      public final static int SECOND = 2;
      public final static int DIAGONAL = 3;

      private final static int[] VALUES = new int[]{FIRST, SECOND, DIAGONAL};

   }

   public final MapItem getCell(int col, int row) {
      return cells[col][row];
   }

   /**
    * Clears every cell and falling reference to the jewel. ArrayList.remove then drops only its
    * first entry in jewelsInMove.
    */
   public final void removeJewel(Tile jewel) {
      for (int col = 0; col < columns; ++col) {
         for (int row = 0; row < rows; ++row) {
            if (cells[col][row].jewel == jewel) {
               cells[col][row].setJewel(null, 17);
            }
            if (cells[col][row].jewelOnTheWay == jewel) {
               cells[col][row].setJewelOnTheWay(null);
            }
         }
      }
      jewelsInMove.remove(jewel);
   }

   /**
    * Passing false clears only bonusPending. Passing true also locks the menu, and nothing here
    * unlocks it again.
    */
   public final void setLocked(boolean newLocked) {
      // touchDragged refuses swipes while this is set.
      bonusPending = newLocked;
      if (newLocked && SpacegemsGame.getInstance().session.menu != null) {
         SpacegemsGame.getInstance().session.menu.locked = true;
         SpacegemsGame.getInstance().session.updateMenu(SpacegemsGame.getInstance().levelProgress.mode);
      }
   }

}
