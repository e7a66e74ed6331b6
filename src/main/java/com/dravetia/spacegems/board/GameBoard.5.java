package com.dravetia.spacegems.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.actors.ChestTile;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.JokerTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.FontHolder;
import com.dravetia.spacegems.effects.LayeredItem;
import com.dravetia.spacegems.effects.LevelConfig;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.effects.Point;
import com.dravetia.spacegems.game.effects.ArrowHint;
import com.dravetia.spacegems.hud.ArrowTile;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.obstacle.Teleport;
import com.dravetia.spacegems.obstacle.Train;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GameBoard extends OrderedGroup implements com.badlogic.gdx.l {
	interface CellPredicate {
		boolean test(int col, int row);
	}

	static final class Mode {
		public static final int FIRST = 1;
		public static final int SECOND = 2;
		public static final int THIRD = 3;
		private static final int[] VALUES = new int[] { FIRST, SECOND, THIRD };

		protected Mode() {}
	}

	final class Motion {
		public float offsetX = 0f;
		public float offsetY = 0f;
		public boolean finished = false;
	}

	float cellSize2 = screenWidth / 20.0F;

	public int columns = 7;
	public int rows = 9;

	public boolean animating3 = false;
	public float animOffset;

	public boolean locked = false;
	public boolean busy = false;
	public boolean boardChanged = false;

	boolean bombActive = false;
	boolean animating2 = false;
	public boolean hasCollectors = false;

	public MapItem[][] cells;

	public ArrayList<Tile> jewelsInMove;

	float baseSpeed;
	float cellSize;

	public boolean bonusPending;

	int scoreBase;
	int selectedRow;
	int selectedCol;
	int swapCol2;
	int swapColB;

	int bonusCount;

	List<Stack<TextLabel>> columnStacks;

	ArrowHint listener;

	private boolean purgeMatches(int dir) {
		boolean hit = false;
		for (int col = 0; col < columns; col++)
			for (int row = 0; row < rows; row++) {
				Tile tile = cells[col][row].jewel;
				// Exact class check, so subclasses of JewelTile never take part in the purge.
				if (tile == null || tile.getClass() != JewelTile.class)
					continue;
				JewelTile jewel = (JewelTile) tile;
				int color = jewel.color;
				int len = 1;
				int x2 = col, y2 = row;
				for (;;) {
					Point gp = makePoint(x2, y2, dir);
					x2 = gp.x;
					y2 = gp.y;
					// The coordinates are copied out before the point is flagged pooled.
					gp.pooled = true;
					if (x2 >= columns || y2 >= rows || x2 < 0 || y2 < 0)
						break;

					tile = cells[x2][y2].jewel;
					if (tile == null || tile.getClass() != JewelTile.class || ((JewelTile) tile).color != color)
						break;
					// Only the jewel where the run starts is recoloured, and only if it is
					// selected; the scan goes on past length 3 without another recolour.
					if (++len == 3) {
						if (jewel.selected) {
							if (jewel.selected)
								jewel.recolor();
							hit = true;
						}
					}
				}
			}

		return hit;
	}

	private Tile spawnFallingJewel(int col) {

		float x = cells[col][rows - 1].posX;
		final float y = cells[col][rows - 1].posY;
		float y2 = y;
		Tile newtile = null;
		// start above the highest jewel already falling in this column
		for (Tile jw : jewelsInMove)
			if (jw.col == col) {
				float newY = jw.fallStepY(1);
				y2 = Math.max(y2, newY);
			}
		// animOffset is added on top of the highest position found.
		float newY = (y2 + animOffset);
		// Bonus tiles appear only from the configured level on, never on a TutorialBoard, and only
		// while more time is left than the configured threshold.
		if (SpacegemsGame.getInstance().ads.platform.bonus_random_from_level <= SpacegemsGame.getInstance().levelProgress.levelNumber 
				&& !(this instanceof TutorialBoard)
				&& SpacegemsGame.getInstance().screenRouter.game.timeLeft > SpacegemsGame.getInstance().ads.platform.allow_bonuses_if_time_is_above) {
			// Each branch draws a new random number, so a later chance applies only when all
			// earlier ones failed; with joker 0.1 and time 0.1, a time bonus comes up 0.9 × 0.1 =
			// 0.09 of the time.
			if (Math.random() < SpacegemsGame.getInstance().ads.platform.bonus_joker_prob_falling) {
				newtile = Tile.fromCode("K0");
			} else if (Math.random() < SpacegemsGame.getInstance().ads.platform.bonus_time_prob_falling) {
				// Outside TIMED mode this roll still uses up the chance, and a plain J0 is
				// spawned.
				if(SpacegemsGame.getInstance().levelProgress.mode == LevelConfig.GameType.TIMED) {
					newtile = Tile.fromCode("J0");
					newtile.addCoatingByCode("Z0");
				}
			} else if (Math.random() < SpacegemsGame.getInstance().ads.platform.bonus_mul2_prob_falling) {
				newtile = Tile.fromCode("J0");
				newtile.addCoatingByCode("M2");
			} else if (Math.random() < SpacegemsGame.getInstance().ads.platform.bonus_mul3_prob_falling) {
				newtile = Tile.fromCode("J0");
				newtile.addCoatingByCode("M3");
			} else if (Math.random() < SpacegemsGame.getInstance().ads.platform.bonus_flash_horiz_prob_falling) {
				newtile = Tile.fromCode("J0");
				newtile.addCoatingByCode("Lh");
			} else if (Math.random() < SpacegemsGame.getInstance().ads.platform.bonus_flash_vert_prob_falling) {
				newtile = Tile.fromCode("J0");
				newtile.addCoatingByCode("Lv");
			}
		}
		if(newtile == null)
			newtile = Tile.fromCode("J0");
		newtile.setFallSpeed(unitSize);
		insertOrdered((LayeredItem) newtile, 30);
		newtile.animateDrop(x, newY, 1);
		newtile.col = col;
		// Row -1 keeps the new tile off the grid until it lands.
		newtile.row = -1;
		if (newtile == null)
			SpacegemsGame.getInstance().logError("Debug: Added null jewel to jewelsInMove 1");
		else
			jewelsInMove.add(newtile);

		return newtile;
	}

	/**
	 * Marks the blocks of this cell, the upper block of the cell at row y+1 and the lower block of
	 * the cell at column x-1, when those lie in the grid.
	 */
	private void markDirty(int x, int y) {
		if (cells[x][y].upperBlock != null)
			cells[x][y].upperBlock.dirty = true;
		if (cells[x][y].lowerBlock != null)
			cells[x][y].lowerBlock.dirty = true;
		if (y + 1 < rows && cells[x][y + 1].upperBlock != null)
			cells[x][y + 1].upperBlock.dirty = true;
		if (x - 1 >= 0 && cells[x - 1][y].lowerBlock != null)
			cells[x - 1][y].lowerBlock.dirty = true;
	}

	/**
	 * Pads stack i with empty labels up to minLen; a stack that is already that long is left as
	 * is.
	 */
	private void fillColumn(int i, int minLen) {
		int missing = minLen - columnStacks.get(i).size();
		FontHolder font = SpacegemsGame.getInstance().navigator.font;
		for (int j = 0; j < missing; j++) {
			TextLabel tl = new TextLabel(font);
			insertOrdered(tl, 70);
			tl.setSize(unitSize);
			tl.text = "";
			columnStacks.get(i).push(tl);
		}
	}

	private boolean[][] findMatches(int dir) {
		int[] sizes = { columns, rows };
		// Creates boolean[columns][rows], indexed [col][row] like cells.
		boolean[][] exclude = (boolean[][]) Array.newInstance(boolean.class, sizes);

		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
				exclude[x][y] = false;
		ArrayList<Tile> best = null;

		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++) {
				final Tile cur = cells[x][y].jewel;
				// Skips unstable jewels and any jewel being dragged whose partner is no longer
				// dragged.
				if (cur == null || !cur.isStable() || (cur.dragging && cur.swapPartner != null && !cur.swapPartner.dragging))
					continue;
				final com.dravetia.spacegems.obstacle.Tile cover = cells[x][y].cover;
				if (cover != null && !cover.isSwappable())
					continue;
				if (cur instanceof JokerTile && cur.dragging) {
					JokerTile jt = (JokerTile) cur;
					Tile cand = cur.swapPartner;
					if (cand instanceof JewelTile) {
						triggerCell(cand.col, cand.row, true);
						animateMatch(jt, ((JewelTile) cand).color, x, y);
					}
				}
				if (cur.getClass() == JewelTile.class) {
					int color = ((JewelTile) cur).color;

					if (!exclude[x][y]) {
						ArrayList<Tile> matched = new ArrayList<Tile>();
						matched.add(cells[x][y].jewel);
						int x2 = x;
						int y2 = y;

						for (;;) {
							Point gp = makePoint(x2, y2, dir);
							x2 = gp.x;
							y2 = gp.y;
							gp.pooled = true;
							if (x2 >= columns || y2 >= rows || x2 < 0 || y2 < 0)
								break;

							Tile tile2 = cells[x2][y2].jewel;
							if (tile2 == null) {
								// a same-coloured jewel still on its way here voids this run
								tile2 = findIncomingJewel(x2, y2);
								if(tile2 != null && tile2.getClass() == JewelTile.class && ((JewelTile) tile2).color == color) {
									matched.clear();
									break;
								}
							}
							if (tile2 == null || tile2.getClass() != JewelTile.class || ((JewelTile) tile2).color != color || !tile2.isStable()
									|| (tile2.dragging && tile2.swapPartner != null && !tile2.swapPartner.dragging))
								break;
							final com.dravetia.spacegems.obstacle.Tile cover2 = cells[x2][y2].cover;
							if (cover2 != null && !cover2.isSwappable())
								break;
							matched.add(tile2);
						}
						// Runs of exactly 4 get an F mark and runs of 5 or more a K mark; each of
						// these adds one to bonusCount.
						if (matched.size() >= 3) {
							int fLen = 0, kLen = 0;
							if (matched.size() == 4) {
								markBestCandidate(matched, "F");
								fLen = 1;
							}
							if (matched.size() >= 5) {
								markBestCandidate(matched, "K");
								kLen = 1;
							}
							// When an earlier run was already found in this scan, the shorter of
							// the two runs, or the earlier one on a tie, gets a random Lh or Lv
							// mark.
							if (best != null) {
								if (matched.size() < best.size())
									best = matched;
								markBestCandidate(best, Math.random() < 0.5 ? "Lh" : "Lv");
							}
							for (Tile jew : matched) {
								triggerCell(jew.col, jew.row, true);
								// Flagging the cells stops them from starting another run in this
								// scan, so a run of 5 is counted once, not also as runs of 4 and
								// 3.
								exclude[jew.col][jew.row] = true;
								if(jew.dragging)
									animating2 = true;
							}
							bonusCount += (fLen + kLen);
							updateComboTimer();
							SpacegemsGame.getInstance().effects.showScore(scoreBase);
							best = matched;
						}
					}
				}
			}

		return exclude;
	}

	private int countJewels(int color) {
		int jewels = 0;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < columns; x++) {
				final Tile tile2 = cells[x][y].jewel;
				// Unlike the purge, this instanceof check also counts subclasses of JewelTile, but
				// only once their coatings are done.
				if (tile2 != null && tile2 instanceof JewelTile) {
					JewelTile jewel2 = (JewelTile) tile2;
					if (jewel2.color == color && jewel2.allCoatingsDone())
						++jewels;
				}
			}
		return jewels;
	}

	/**
	 * Returns null on the last row, when the swap is blocked, when the cover is not matchable, or
	 * when the jewel there has a blocking coating; an empty cell falls back to findJewelAt.
	 */
	private Tile getJewelAbove(int x, int y) {
		Tile up = null;

		if (y + 1 < rows) {
			final com.dravetia.spacegems.obstacle.Tile cover = cells[x][y + 1].cover;
			if(!isSwapBlocked(x, y, x, y + 1) && (cover == null || cover.isMatchable())) {
				if (cells[x][y + 1].jewel != null) {
					Tile tup = cells[x][y + 1].jewel;
					if (!tup.hasBlockingCoating())
						up = tup;
				} else
					up = findJewelAt(x, y + 1, false);
			}
		}
		return up;
	}

	private void triggerBlast(int col, int row) {
		MapItem mi = cells[col][row];
		Obstacle arrow = mi.jewel.peekTopCoating();
		// Only an inactive arrow coating triggers the blast; setting it active and consuming it
		// makes a repeat call return early.
		if (arrow instanceof ArrowTile) {
			ArrowTile at = (ArrowTile) arrow;
			if(at.active)
				return;
			at.active = true;
			mi.jewel.consumeTop();
		} else
			return;

		// copy the jewel onto the diagonal cells up to two steps away
		for (int i = 1; i <= 2; i++) {
			for (int j = 0; j < 4; j++) {
				int x = -1, y = -1;
				switch (j) {
				case 0:
					x = col + i;
					y = row + i;
					break;
				case 1:
					x = col - i;
					y = row - i;
					break;
				case 2:
					x = col - i;
					y = row + i;
					break;
				case 3:
					x = col + i;
					y = row - i;
					break;
				}

				// Up to eight cells are filled: distance 1 and 2 on all four diagonals, within the
				// grid and only where canSpawn allows.
				if (x >= 0 && y >= 0 && x < columns && y < rows && cells[x][y].canSpawn()) {
					Tile newTile = Tile.fromCode(mi.jewel.getLabel());
					newTile.col = x;
					newTile.row = y;

					MapItem cellb = cells[x][y];

					final Tile old = cellb.jewel;
					// The old jewel is detached first so the cell holds only the copy; it then
					// waits 0.3 s and shrinks away over 0.5 s before settleTile runs.
					cellb.setJewel(null, 22);
					cellb.setJewel(newTile, 23);

					newTile.setCount(30);
					newTile.setFallSpeed(unitSize);
					insertOrdered((LayeredItem) newTile, 30);

					newTile.animateDrop(mi.posX, mi.posY, 1);
					newTile.animateTo(cellb.posX, cellb.posY);
					bombActive = true;

					if (old != null)
						old.addAction(Actions.sequence(Actions.delay(0.3f), Actions.scaleTo(0f, 0f, 0.5f, null), Actions.run(new Runnable() {
							@Override
							public void run() {
								settleTile(old);
								bombActive = false;
								boardChanged = true;
							}
						})));
				}
			}
		}
	}

	/**
	 * Tries several random recolourings of the selected jewels and keeps the one with the most
	 * merges, so the board ends in the colours of the best pass, not the last one.
	 */
	private void resolveMatches2() {
		// Starting at -1 lets the first pass be recorded even when it finds no merge.
		int mc = -1;
		int[] sizes = { columns, rows };
		int[][] plan = (int[][]) Array.newInstance(int.class, sizes);

		// keep the colouring with the most merges; add passes while none is found
		int passes = 3;
		for (int k = 0; k < passes; k++) {
			if(k > 0)
				for (int x = 0; x < columns; x++)
					for (int y = 0; y < rows; y++) {
						Tile tile = cells[x][y].jewel;
						if(tile != null && tile.getClass() == JewelTile.class) {
							JewelTile jewel3 = (JewelTile) tile;
							if (jewel3.selected) 
								jewel3.recolor();
						}
					}
			if(SpacegemsGame.getInstance().ads.platform.purge_immediate_matches) {
				// Runs at most 50 rounds, stopping as soon as neither direction 0 nor 1 reports a
				// recolour.
				for (int i2 = 0; i2 < 50; i2++)
					if(!purgeMatches(0) && !purgeMatches(1)) break;
			}
			int c2 = collectMerges(false, false);
			if (c2 > mc) {

				mc = c2;
				for (int x = 0; x < columns; x++)
					for (int y = 0; y < rows; y++) {
						if (cells[x][y].jewel instanceof JewelTile) {
							JewelTile jewel2 = (JewelTile) cells[x][y].jewel;
							plan[x][y] = jewel2.color;
						}
					}
			} 
			// Adds one more pass each time the last pass ends with no merge found, up to 20 passes
			// in all; if no merge is ever found, the loop runs 20 times.
			if (mc == 0 && k == passes - 1 && passes < 20)
				passes++;
		}

		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
				if (cells[x][y].jewel instanceof JewelTile) {
					JewelTile jewel2 = (JewelTile) cells[x][y].jewel;
					jewel2.setColor(plan[x][y]);
				}

	}

	/**
	 * cellSize is reset to baseSpeed only after the pending move is cleared.
	 */
	private void finishMove() {
		clearPendingMove();
		cellSize = baseSpeed;
	}

	private void clearPendingMove() {
		if (listener != null) {
			// Captured because listener is nulled at once, before the fade's runnable runs 0.25 s
			// later.
			final ArrowHint jj = listener;
			listener.addAction(Actions.sequence(Actions.alpha(0f, 0.25f), Actions.run(new Runnable() {
				@Override
				public void run() {
					jj.dismiss();
				}
			})));
			listener = null;
		}
		// -1 marks that no selection or swap is in progress.
		selectedRow = -1;
		selectedCol = -1;
		swapCol2 = -1;
		swapColB = -1;

	}

	/**
	 * True while any cover, jewel or special coating that takes input is still being dragged.
	 */
	private boolean hasPendingSpecial() {
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++) {
				MapItem cell = cells[x][y];
				if (cell.cover instanceof com.dravetia.spacegems.effects.InputHandler && ((com.dravetia.spacegems.effects.InputHandler) cell.cover).isDragging())
					return true;
				if(cell.jewel instanceof com.dravetia.spacegems.effects.InputHandler && ((com.dravetia.spacegems.effects.InputHandler) cell.jewel).isDragging())
					return true;
				if(cell.jewel != null && cell.jewel.findSpecialCoating() instanceof com.dravetia.spacegems.effects.InputHandler && cell.jewel.findSpecialCoating().isDragging())
					return true;
			}
		return false;
	}

	private void triggerSwapBonus() {
		if (!animating3)
			return;
		boolean stop = false;
		Train train = null;
		KeyTile key = null;
		ChestTile chest = null;
		int keyx = -1, keyy = -1, chx = -1, chy = -1, sy;
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++) {
				Tile tile = cells[x][y].jewel;
				if(tile != null && tile.getClass() == KeyTile.class) {
					keyx = tile.col;
					keyy = tile.row;
					key = (KeyTile) tile;
					if (cells[keyx][keyy].cover instanceof Train)
						train = ((Train) cells[keyx][keyy].cover);
				}
				if (tile != null && tile.getClass() == ChestTile.class) {
					chest = (ChestTile) tile;
					chx = x;
					chy = y;
				}

			}
		// Nothing happens unless both a key and a chest are on the board; with several of either,
		// the last one scanned is used.
		if (chy < 0 || keyy < 0)
			return;
		// Waits while the train carrying the key is still moving.
		if (train != null && train.moving)
			return;
		// the key's path to the chest is blocked by a movable cell or an upward teleport
		for (sy = keyy - 1; sy >= chy; sy--)
			if ((cells[keyx][sy].isMovable() && !(keyx == chx && sy == chy)) || (cells[keyx][sy].cover instanceof Teleport && ((Teleport) cells[keyx][sy].cover).direction == Teleport.Direction.UP)) {
				stop = true;
				break;
			}
		// The path check counts only when keyy is greater than chy and the key is not at chy + 1
		// in the chest's column; otherwise the key always flies. A key at (2,5) and a chest at
		// (2,4) never wait.
		stop = keyy > chy && (keyx != chx || keyy != chy + 1) && stop;
		if (stop || bonusPending)
			return;
		busy = true;
		// The key leaves its cell before it flies and takes 0.5 s to reach the chest; the chest's
		// tasks run at 0.5 s and 1 s.
		cells[keyx][keyy].setJewel(null, 2);
		SpacegemsGame.getInstance().effects.sound.play();
		key.addAction(Actions.sequence(Actions.moveTo(cells[chx][chy].posX, cells[chx][chy].posY, 0.5f, null), Actions.run(new ChestCompleteTask(this, chest, key))));
		chest.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new ResumeGameTask(this)), Actions.delay(0.5f), Actions.run(new MoveAndResetTask(this, chest, chx, chy))));
	}

}
