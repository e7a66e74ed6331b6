package com.dravetia.spacegems.board;
import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.actors.covers.Cover;
import com.dravetia.spacegems.obstacle.Gem;
import com.dravetia.spacegems.obstacle.Teleport;
import com.dravetia.spacegems.obstacle.Train;
import com.dravetia.spacegems.game.effects.ArrowHint;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.JokerTile;
import com.dravetia.spacegems.actors.StoneTile;
import com.dravetia.spacegems.actors.jewels.Tile;
import com.dravetia.spacegems.actors.obstacles.Arrow;
import com.dravetia.spacegems.actors.obstacles.Ground;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.effects.ActionStep;
import com.dravetia.spacegems.effects.Layered;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.effects.Point;
import java.util.ArrayList;

public class GameBoard extends OrderedGroup implements com.badlogic.gdx.l {

	static final class Mode {
		public static final int FIRST = 1;
		public static final int SECOND = 2;
		public static final int THIRD = 3;

		private static final int[] VALUES = new int[] {
			FIRST, SECOND, THIRD
		};

		protected Mode() {
		}
	}
	final class Motion {
		public float offsetX = 0, offsetY = 0;
		public boolean finished = false;
	}
	
	interface CellPredicate {
		boolean test(int col, int row);
	}

	// Looks upwards from the given cell for the jewel that should fall into it,
	// adding the animation steps for teleports, gems and arrows on the way
	private Tile findJewelAt(int col, int row, boolean forceMove) {
		// Row of the last arrow or fixed cell passed. Once it is set, a gem found higher up yields
		// nothing.
		int floor = -1;
		int cursor = row + 1;
		for (; cursor < rows; cursor++) {
			MapItem cell = cells[col][cursor];
			// A jewel already heading into a cell above this one blocks the column.
			if (cell.jewelOnTheWay != null)
				return null;
			if (cell.jewel != null && cell.jewel.hasBlockingCoating())
				return null;
			if (cell.cover != null && cell.cover.getClass() == Teleport.class
					&& cell.upperBlock == null) {
				Teleport tunnel = (Teleport) cell.cover;
				if (tunnel.direction == Teleport.Direction.DOWN
						&& !tunnel.tunnelOpen) {
					// Searches above the teleport's other end, at column exitIndex and row
					// entryIndex. forceMove is false, so that search never spawns a jewel and
					// gives null when nothing is there.
					Tile source = findJewelAt( tunnel.exitIndex, tunnel.entryIndex, false );
					if (source != null) {
						MapItem off = cells[tunnel.exitIndex][tunnel.entryIndex];
				        MapItem entry = cells[tunnel.exitIndex][tunnel.entryIndex + 1];

						// From there...
						source.addFallStep(new ActionStep(ActionStep.Kind.MOVE, entry.posX, entry.posY));

						// To the transport position
						source.addFallStep(new ActionStep(ActionStep.Kind.TRAVEL,
								(cell.posX - entry.posX) / unitSize, (cell.posY - entry.posY) / unitSize));

						// Top of the chute
						source.addFallStep(new ActionStep(ActionStep.Kind.CLIP_IN, off.posX - animOffset / 2 + offsetX,
								off.posY + animOffset * 0.3f + offsetY, animOffset, animOffset * 2 ));

						// Bottom of the chute
						source.addFallStep(new ActionStep(ActionStep.Kind.CLIP_OUT, cell.posX - animOffset / 2 + offsetX,
								cell.posY - animOffset * 0.3f - animOffset * 2 + offsetY,
								animOffset, animOffset * 2 ));

						// Warp out
						source.addFallStep(new ActionStep(ActionStep.Kind.MOVE, off.posX, off.posY));

						// Back to normal
						source.addFallStep(new ActionStep(ActionStep.Kind.RESIZE, 0, 0));
						source.addFallStep(new ActionStep(ActionStep.Kind.HALT, 0, 0));

						// Glide into the cell next to the teleport
						int next = cursor - 1;
						source.addFallStep(new ActionStep(ActionStep.Kind.GLIDE, cells[col][next].posX,
								cells[col][next].posY ));
						source.addFallStep(new ActionStep(ActionStep.Kind.RESET, 0, 0));
					}

					// The teleport ends the search whether or not a jewel was found, so a null
					// here is final.
					return source;
				}
				// Leaving the loop early keeps cursor below rows, so nothing is spawned at the
				// end.
				break;
			}
			if (cell != null && cell.cover != null
					&& cell.cover.getClass() == Gem.class && cell.upperBlock == null) {
				if (floor >= 0) { return null; }

				Gem gem = (Gem) cell.cover;
				if (gem.side == Gem.Side.SIDE_ONE) {
					Tile source = getJewelAbove(col, cursor);
					if (source != null) {
						// Opening the portal at the gem position
						source.addFallStep(new ActionStep(ActionStep.Kind.CLIP_IN, cell.posX - animOffset / 2 + offsetX,
								cell.posY + animOffset * 0.3f + offsetY, animOffset, animOffset * 2 ));

						// Move to below the gem
						source.addFallStep(new ActionStep(ActionStep.Kind.MOVE, cells[col][cursor].posX,
								cells[col][cursor+1].posY ) );

						// Joining two sides
						float gemCol = col;
						float gemRow = cursor;
						source.addFallStep(new ActionStep(ActionStep.Kind.MERGE, gemCol, gemRow));

						// Falling to the lower position
						source.addFallStep(new ActionStep(ActionStep.Kind.MOVE, cells[col][cursor].posX,
								cells[col][cursor].posY ) );
						source.addFallStep(new ActionStep(ActionStep.Kind.MIRROR, gemCol, gemRow));

						// Warping in
						source.addFallStep(new ActionStep(ActionStep.Kind.CLIP_IN, cell.posX - animOffset / 2 + offsetX,
								cell.posY - animOffset * 0.5f - animOffset * 20 + offsetY, animOffset, animOffset * 20 ));

						// Proceeding to original position
						source.addFallStep(new ActionStep(ActionStep.Kind.MOVE, cells[col][row].posX,
								cells[col][row].posY ) );

						// Cleanup
						source.addFallStep(new ActionStep(ActionStep.Kind.RESET, 0, 0));
						source.addFallStep(new ActionStep(ActionStep.Kind.RESIZE, 0, 0));
					}
											
					return source;
				} else if (!gem.highlighted && cells[col][cursor].jewel == null && forceMove) {
					float destX = cells[col][cursor].posX;
					float destY = cells[col][cursor].posY;
					Tile tile = gem.resolve(null);
					tile.setFallSpeed(unitSize);
					insertOrdered((Layered) tile, 30);
					tile.moveTo(destX, destY, 1);
					tile.col = col;
					tile.row = cursor;
					cells[col][cursor].setJewel(tile, 8);
					gem.pulse();
					return tile;
				}
			}
			if (cell != null
					&& (cell.obstacle instanceof Arrow || cell.fixed)) {
				Tile source = getJewelAbove(col, cursor);
				// Only stones are rerouted around arrows and fixed cells. Any other tile loses its
				// path, and the search goes on above this row.
				if (source instanceof StoneTile) {
					int targetCol = 0;
					int targetRow = 0;
					if (cell.obstacle instanceof Arrow) {
						targetRow = cursor + 1;
						targetCol = col;
					}
					else {
						// Next to a fixed cell the stone goes to the left column when that column
						// holds an arrow, otherwise to the right. In column 0 it always goes
						// right.
						if (col > 0) {
							targetCol = cells[col-1][cursor].obstacle instanceof Arrow ? col - 1 : col + 1;
						}
						else {
							targetCol = col + 1;
						}
						targetRow = cursor;
					}

					// Going to a position outside
					source.addFallStep(new ActionStep(ActionStep.Kind.MOVE, cells[col][targetRow].posX,
							cells[col][targetRow].posY ));

					// Rotate in
					float sideCol = targetCol;
					float sideRow = cursor;
					source.addFallStep(new ActionStep(ActionStep.Kind.ROTATE_IN, sideCol, sideRow));

					// Move to the destination cell
					source.addFallStep(new ActionStep(ActionStep.Kind.MOVE, cells[targetCol][cursor].posX,
							cells[col][cursor].posY));

					// Rotate the final position
					source.addFallStep(new ActionStep(ActionStep.Kind.ROTATE, sideCol, sideRow));

					// Finalize the animation
					source.addFallStep(new ActionStep(ActionStep.Kind.RESET, 0, 0));

					return source;
				}
				if (source != null)
					source.fallPath = null;
				floor = cursor;
			}
			if (!cell.isClear()) {
				break;
			}
			if (cell.jewel != null) {
				// A mismatch is only logged; the jewel is still returned.
				if (cell.jewel.col != col || cell.jewel.row != cursor) {
				    SpacegemsGame.getInstance().logError(
						"Found jewel with target col/row (" + cells[col][cursor].jewel.col
						+ "," + cells[col][cursor].jewel.row
						+ ") different from real col/row (" + col
						+ "," + cursor + ")."
						+ " Jewel def:" + cells[col][cursor].jewel.getLabel());
				}
				Tile jewel = cells[col][cursor].jewel;
				if (jewel != null) {
					// Resetting the reference of the path just to clear it
					jewel.fallPath = null;
				}
				return jewel;
			}
		}
		// A jewel is spawned only when the scan reached the top without stopping and forceMove is
		// set.
		if (cursor == rows && forceMove)
			return spawnFallingJewel(col);
		return null;
	}
	
	private static Point makePoint(int x, int y, int direction) {
		Point point = Point.obtain();
		
		switch (direction) {
        	// Directions 0 to 3 step +x, +y, -x and -y; for example, (2, 5) with direction 3 gives
        	// (2, 4).
        	case 0: x++; break;
        	case 1: y++; break;
        	case 2: x--; break;
        	case 3: y--; break;
        	// Any other direction returns the obtained point without setting x or y.
        	default: return point;
		}
		
		point.x = x;
		point.y = y;
		
		return point;
	}
	
	private void swapCells( int col, int row, int destCol, int destRow )
	{
		// swap jewels
		boolean swapped = false;
		moveCount = 0;
		cellSize = baseSpeed;
		
		// the first cell must hold a jewel, otherwise the two cells change places
		if (cells[col][row].jewel == null) {
			int i = col;
			col = destCol;
			destCol = i;
			i = row;
			row = destRow;
			destRow = i;
		}

		MapItem cell = cells[col][row];
		MapItem otherCell = cells[destCol][destRow];
		if ( cell.jewel != null
		  && cell.cell != null
		  && otherCell.cell != null
		  && cell.canFall()
		  && otherCell.canFall()
		  && cell.jewel.isIdle()
		  && (otherCell.jewel == null || otherCell.jewel.isIdle())
		  && otherCell.jewelOnTheWay == null
		  && !isSwapBlocked( col, row, destCol, destRow ) ) {
			cell.jewel.animateSwap( otherCell.posX, otherCell.posY, otherCell.jewel );
			cell.jewel.col = destCol;
			cell.jewel.row = destRow;
			// pendingCount and stepCount keep the column and row the jewel came from.
			cell.jewel.pendingCount = col;
			cell.jewel.stepCount = row;
			if (otherCell.jewel != null) {
				otherCell.jewel.animateSwap( cell.posX, cell.posY, cell.jewel);
				otherCell.jewel.col = col;
				otherCell.jewel.row = row;
				otherCell.jewel.pendingCount = destCol;
				otherCell.jewel.stepCount = destRow;
			} else {
				// Moving into an empty cell marks the source cell with the jewel on its way, which
				// blocks findJewelAt from looking past that cell.
				cell.setJewelOnTheWay(cell.jewel);
			}
			
			// The jewel is held aside because cell's slot is overwritten before otherCell receives
			// it.
			Tile tempJewel = cell.jewel;
			cell.setJewel(null, 24);
			cell.setJewel(otherCell.jewel, 25);
			otherCell.setJewel(null, 26);
			otherCell.setJewel(tempJewel, 27);
			
			SpacegemsGame.getInstance().effects.swapSound.play();
						
			if (cell.jewel instanceof JokerTile
					&& otherCell.jewel instanceof JewelTile)
			{
				((JokerTile)cell.jewel).isDragging();
			}
			if (otherCell.jewel instanceof JokerTile
					&& cell.jewel instanceof JewelTile)
			{
				((JokerTile)otherCell.jewel).isDragging();
			}
			swapped = true;
		}
		
		if (!swapped) {
			SpacegemsGame.getInstance().effects.invalidSound.play();
			if (cell.jewel != null)
				cell.jewel.shake();
			if (otherCell.jewel != null)
				otherCell.jewel.shake();
		}
	}
	
	private boolean isInsideBoard( int col, int row ) {
		// Bounds are checked before indexing, and a slot whose cell is null counts as outside the
		// board.
		return col >= 0
			&& row >= 0
			&& col < columns
			&& row < rows
			&& cells[col][row].cell != null;
	}
	
	// Counts the jewels that would form matches if the two cells were swapped
	private int countMatches( int col, int row, int destCol, int destRow ) {
		Tile src = cells[col][row].jewel;
		Tile dst = cells[destCol][destRow].jewel;

		// Must come first, since the next checks dereference src or dst on the assumption that the
		// other one is null.
		if (src == null && dst == null) { return 0; }
		if (dst == null && !src.isIdle()) { return 0; }
		if (src == null && !dst.isIdle()) { return 0; }
		if (src == null && cells[col][row].cell == null) { return 0; }
		if (dst == null && cells[destCol][destRow].cell == null) { return 0; }
		if (cells[col][row].cover != null && !cells[col][row].cover.isFalling()) { return 0; }
		if (cells[destCol][destRow].cover != null && !cells[destCol][destRow].cover.isFalling()) { return 0; }
		if (isSwapBlocked(col, row, destCol, destRow)) { return 0; }
		boolean srcJoker = src instanceof JokerTile;
		// A joker swapped with a stable non-joker always counts as a match of 3.
		if (srcJoker) {
			if (dst != null && dst.isStable() &&
					!(dst instanceof JokerTile))
				return 3;
		}
		if (dst instanceof JokerTile) {
			if (src != null && src.isStable() &&
					!srcJoker)
				return 3;
		}
		
		JewelTile srcJewel = src instanceof JewelTile ? (JewelTile) src : null;
		JewelTile dstJewel = dst instanceof JewelTile ? (JewelTile) dst : null;

		int matches = 0;

		int col1, row1, col2, row2, nodeCol, nodeRow, color;

		// Pass 0 tests dst's colour at (col, row), and pass 1 tests src's colour at (destCol,
		// destRow). An unstable or non-jewel tile skips its pass.
		for (int tile = 0; tile < 2; tile++) {
			nodeCol = -1;
			nodeRow = -1;
			col1 = -1;
			row1 = -1;
			col2 = -1;
			row2 = -1;
			color = -1;
			switch (tile) {
			case 0:
				if (dstJewel == null || !dstJewel.isStable())
					continue;
				col1 = col;
				row1 = row;
				col2 = destCol;
				row2 = destRow;
				color = dstJewel.color;
				break;
			case 1:
				if (srcJewel == null || !srcJewel.isStable())
					continue;
				col1 = destCol;
				row1 = destRow;
				col2 = col;
				row2 = row;
				color = srcJewel.color;
				break;
			}

			for (int step = 0; step < 2; step++) {
				nodeCol = col1;
				nodeRow = row1;
				// Runs in directions step and step + 2 are added to the moved jewel itself. For
				// example, runs of 1 and 1 give 3 and count, while runs of 1 and 0 give 2 and do
				// not.
				int item = countRun(nodeCol, nodeRow, color,
						step, col2, row2) + 1;
				item += countRun(nodeCol, nodeRow, color,
						(step + 2), col2, row2);
				if (item >= 3 ) {
					matches += item;
				}
			}
		}

		return matches;
	}
	
	// Picks the jewel that falls into the given cell: the lowest one already moving
	// in the column or the one found above the cell, whichever is lower
	private Tile pickFallingJewel(int col, int row, boolean allowSpawn) {
		int y = row + 1;
		MapItem platform = null;
		while ((y < rows) && cells[col][y].isClear()) {
			y++;
		}
		if (y < rows) {
			platform = cells[col][y];
		}
		float highY = platform != null ? platform.posY : Float.MAX_VALUE;
		Tile anim = null;
		float animY = -1;
		for (Tile tile: jewelsInMove) {
			if (tile.col != col)
				continue;
			if (tile.placed)
				continue;
			// Only tiles heading above this cell and below the first non-clear cell count. Among
			// them the lowest target wins.
			if (tile.targetY <= cells[col][row].posY)
				continue;
			if ((tile.targetY <= animY || animY == -1)
					&& (!tile.flagged || tile.row >= row)
					&& tile.targetY < highY) {
				animY = tile.targetY;
				anim = tile;
			}
		}
		if (anim != null) {
			// Resetting the reference of the path just to clear it
			anim.fallPath = null;
		}
		Tile fill = null;
		if (allowSpawn) {
			// Spawning and gem output are forced only when no moving tile qualified.
			fill = findJewelAt(col, row, anim == null);
		}
		Tile result = null;
		if (anim != null || fill != null) {
			if (anim != null) {
				if (fill != null) {
					float animTarget = anim.targetY;
					// Tiles at rest are compared by the position of their cell, and moving ones by
					// their target. On a tie the found jewel wins.
					if (anim.animatingFall || anim.flagged || anim.row < 0) {
						animTarget = anim.targetY;
					} else {
						animTarget = cells[anim.col][anim.row].posY;
					}
					float fillTarget = fill.targetY;
					if (fill.animatingFall || fill.flagged || fill.row < 0) {
						fillTarget = fill.targetY;
					} else {
						fillTarget = cells[fill.col][fill.row].posY;
					}
					if (animTarget < fillTarget) {
						result = anim;
					} else {
						result = fill;
					}
				} else {
					result = anim;
				}
			} else {
				result = fill;
			}
		}
		// The found jewel that lost has its path cleared.
		if (result != fill) {
			if (fill != null) {
				// Resetting the reference of the path just to clear it
				fill.fallPath = null;
			}
		}
		if ((result == fill) && (fill != null)) {
			boolean canMove = !(fill.moving
					|| fill.dragging
					|| fill.removing
					|| fill.disappearing
					|| fill.destroyed);
			// A busy found jewel gives null, even when a moving tile was also a candidate.
			if (!canMove) {
				result = null;
			} else {
				int _col = fill.col;
				int _row = fill.row;
				// A negative row means the tile sits in no cell, so there is nothing to vacate.
				// Otherwise the jewel leaves its cell and joins jewelsInMove.
				if (_row >= 0) {
					if (cells[_col][_row].jewel == null) {
					    SpacegemsGame.getInstance()
							.logError("Debug: Added null jewel to jewelsInMove 2" + " - [" + _col + "," + _row + "]");
					} else {
						jewelsInMove.add(cells[_col][_row].jewel);
					}
					cells[_col][_row].setJewel(null, 7);
				}
			}
		}
		return result;
	}

	private boolean isAdjacentToPiece( int col, int row ) {
		int dCol = -1, dRow = -1;
		for (int step = 0; step < 4; step++) {
			switch (step) {
				case 0: dCol = col - 1; dRow = row; break;
				case 1: dCol = col + 1; dRow = row; break;
				case 2: dCol = col; dRow = row - 1; break;
				case 3: dCol = col; dRow = row + 1; break;
			}
			if (dCol < 0 || dRow < 0 || dCol >= columns || dRow >= rows)
				continue;
			// True if any in-bounds neighbour among the four can spawn.
			if (cells[dCol][dRow].canSpawn())
				return true;
		}
		return false;
	}

	private void clearCellContents(int col, int row) {
		MapItem cell = cells[col][row];

		// Ground obstacles and Train covers stay in the cell.
		if (cell.obstacle != null && !(cell.obstacle instanceof Ground))
		{
			Obstacle obs = cell.obstacle;
			removeObstacle( obs );
			cell.obstacle = null;
		}
		if (cell.cover != null && !(cell.cover instanceof Train))
		{
			Cover cover = cell.cover;
			removeCover( cover );
			cell.cover = null;
		}
		Tile jewelCell = null;
		if (cell.jewel != null) {
			jewelCell = cell.jewel;
			cell.setJewel(null, 3);
		}
		if (cell.jewelOnTheWay != null) {
			jewelCell = cell.jewelOnTheWay;
			cell.setJewelOnTheWay(null);
			jewelsInMove.remove(jewelCell);
		}
		if (jewelCell != null)
		{
			// A final copy lets the deferred Runnable reference the tile.
			final Tile deferObj = jewelCell;
			// Fade the jewel out, then remove it
			jewelCell.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(0.0F, 0.8F),
					com.badlogic.gdx.f.a.a.a.a(new Runnable()
			{
				@Override
				public final void run()
				{
					GameBoard.this.onTileRemoved(deferObj);
				}
			})));
		}
	}

	private boolean isSwapBlocked( int col1, int row1, int col2, int row2 ) {
		// Horizontal swaps check the lowerBlock of the left cell, and vertical ones the upperBlock
		// of the cell with the higher row. Any other pair is never blocked.
		if (row1 == row2 && col1 < col2) {
			return cells[col1][row1].lowerBlock != null;
		}
		if (row1 == row2 && col1 > col2) {
			return cells[col2][row2].lowerBlock != null;
		}
		if (col1 == col2 && row1 < row2) {
			return cells[col2][row2].upperBlock != null;
		}
		return col1 == col2 && row1 > row2 && cells[col1][row1].upperBlock != null;
	}

	private Tile findMovingJewel( int col, int row ) {
		for (Tile item: jewelsInMove) {
			// Returns the first tile in jewelsInMove with this col and row, or null.
			if (item.col == col && item.row == row) {
				return item;
			}
		}
		return null;
	}

	private void showSwapHint( int col, int row, int otherCol, int otherRow ) {
		// Any previous hint is cleared before a new one replaces listener.
		clearPendingMove();
		listener = new ArrowHint();
		if (row != otherRow)
			listener.setRotation(90.0f);
		float startX = cells[col][row].posX;
		float startY = cells[col][row].posY;
		float endX = cells[otherCol][otherRow].posX;
		float endY = cells[otherCol][otherRow].posY;
		// Alignment 1 centres the hint halfway between the two cells; for example, posX 100 and
		// 160 give 130.
		listener.setPosition(startX + (endX - startX) / 2,
				startY + (endY - startY) / 2,
				1);
		addActor(listener);
		this.hintCol = col;
		this.hintRow = row;
		this.hintOtherCol = otherCol;
		this.hintOtherRow = otherRow;
		// The hint starts invisible so the fade-in below begins from zero.
		listener.setAlpha(0.0f);
		// Fade the hint in
		listener.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(1.0F, 0.25F)));
	}

	private void refreshNeighbors( int col, int row ) {
		int destCol = -1, destRow = -1;
		for (int step = 0; step < 4; step++) {
			switch (step) {
				case 0: destCol = col - 1; destRow = row; break;
				case 1: destCol = col + 1; destRow = row; break;
				case 2: destCol = col; destRow = row - 1; break;
				case 3: destCol = col; destRow = row + 1; break;
			}
			if (destCol < 0 || destRow < 0 || destCol >= columns || destRow >= rows)
				continue;
			// Neighbours across a swap block are not activated.
			if (isSwapBlocked(col, row, destCol, destRow))
				continue;
			cells[destCol][destRow].activate();
		}
	}

	public float animOffset;

	/**
	 * For example, a screenWidth of 800 gives 40.
	 */
	float cellSize2 = screenWidth / 20.0f;

	public boolean animating = false;
	public int columns = 7;
	public int rows = 9;
	/**
	 * Indexed [col][row]; higher rows lie above, as findJewelAt scans upward.
	 */
	public MapItem[][] cells;
	public ArrayList<Tile> jewelsInMove;
	ArrowHint listener;

	float baseSpeed;
	float cellSize;
	int moveCount;

	int hintCol;
	int hintRow;

	int hintOtherCol;
	int hintOtherRow;
}
