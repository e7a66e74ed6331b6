/*
 * Level-editor board: each tap edits one grid cell according to the kind and tag chosen in the
 * editor screen's header. The whole grid is then re-encoded into the level's text format and
 * stored in the current level's textMap under its physical level number, and the board is cleared,
 * reloaded and rebuilt. Rebuilding adds editor-only markers for rail directions and for the key
 * and chest cells, and filling recolours plain jewels. applyEdits writes the textMap overrides
 * over the level list into a local file. Dragging, ticking and touch-down are ignored, and no
 * random bonus is ever triggered.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StreamUtils;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.LevelSaver;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.effects.Point;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.entities.barrier.Barrier;
import com.dravetia.spacegems.obstacle.CloneWall;
import com.dravetia.spacegems.obstacle.Gem;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.obstacle.Teleport;
import com.dravetia.spacegems.obstacle.Wall;
import com.dravetia.spacegems.piece.Arrow;
import com.dravetia.spacegems.piece.Gate;
import com.dravetia.spacegems.piece.Ground;
import com.dravetia.spacegems.piece.Tile;
import com.dravetia.spacegems.sprite.GemSprite;
import com.dravetia.spacegems.level.EditorScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

public final class TutorialBoard extends GameBoard {
	public TutorialBoard() {
		super(false);
	}

	@Override
	public final void act(float delta) {
	}

	@Override
	public final boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public final boolean touchUp(int x, int y, int pointer, int btn) {
		// Touch coordinates are turned into board-local space, with y flipped because input y
		// grows downward; e.g. screenHeight 800, touch y 700 and board y 50 give touchY 50.
		float touchX = x - getX();
		float touchY = screenHeight - y - getY();

		// Taps on or below the board's bottom edge change nothing, and every path returns false,
		// so the event is never marked handled.
		if (touchY > 0) {
			Point coord = findCellAt(touchX, touchY);

			int cx = coord.x, cy = coord.y;

			// Each kind block below compares against a different literal, so at most one of them
			// edits the cell on a given tap.
			String selectedKind = EditorScreen.getInstance().header.selectedKind;
			BoardGroup header = EditorScreen.getInstance().header;
			String selectedTag;
			// With tag "J?" and counter 3 the tag becomes "J3". A null header tag skips every
			// edit, but the level is still re-encoded and rebuilt.
			if (header.selectedTag == null) {
				selectedTag = null;
			} else {
				// '?' in the tag is replaced by the picked value as a digit
				selectedTag = header.selectedTag.replace('?', (char) (header.cellItem.counter + 48));
			}


			// Jewel kind: a background is created if the cell had none, and the old jewel is
			// removed before the new one is set. Any Wall, CloneWall, Gem or Teleport cover and
			// any Arrow unit are dropped from the cell.
			if (selectedTag != null && selectedKind == "J") {
				if (cells[cx][cy].cell == null) {
					cells[cx][cy].cell = new GemSprite("cell_bg_a");
				}

				cells[cx][cy].setJewel(null, 0);
				cells[cx][cy].setJewel(com.dravetia.spacegems.actors.Tile.fromCode(selectedTag), 0);
				com.dravetia.spacegems.obstacle.Tile obs = cells[cx][cy].cover;

				if (obs instanceof Wall || obs instanceof CloneWall || obs instanceof Gem || obs instanceof Teleport) {
			 		cells[cx][cy].cover = null;
				}

				if (cells[cx][cy].obstacle instanceof Arrow) {
					cells[cx][cy].obstacle = null;
				}
		 	}

			// Obstacle kind: the cover is replaced even when the code parses to null, which clears
			// it. A non-matchable cover removes the jewel and, unless the cover is fixed, any unit
			// whose class is not exactly Ground. A matchable or null cover gives a jewel-less cell
			// a J0 jewel.
			if (selectedTag != null && selectedKind == "O") {
				com.dravetia.spacegems.obstacle.Tile obstacle = com.dravetia.spacegems.obstacle.Tile.fromCode(selectedTag);
				cells[cx][cy].cover = obstacle;

		 		if (obstacle != null) {
		 			if (obstacle.isMatchable() == false) {
		 				cells[cx][cy].setJewel(null, 0);

		 				if (!obstacle.isFixed() && cells[cx][cy].obstacle != null && cells[cx][cy].obstacle.getClass() != Ground.class) {
				 			cells[cx][cy].obstacle = null;
		 				}
		 			} else if (cells[cx][cy].jewel == null) {
		 				cells[cx][cy].setJewel(com.dravetia.spacegems.actors.Tile.fromCode("J0"), 0);
		 			}
		 		} else if (cells[cx][cy].jewel == null) {
		 			cells[cx][cy].setJewel(com.dravetia.spacegems.actors.Tile.fromCode("J0"), 0);
		 		}
		 	}

			// Unit kind: the unit is replaced even by null. A Gate on a jewel-less cell whose
			// cover is absent or matchable gets a J0 jewel, while a Ground or Arrow, subclasses
			// included, removes the jewel.
			if (selectedTag != null && selectedKind == "U") {
				Tile unit = Tile.create(selectedTag);
				com.dravetia.spacegems.obstacle.Tile obs = cells[cx][cy].cover;
				cells[cx][cy].obstacle = unit;

				if (unit != null) {
					if (cells[cx][cy].cell == null) {
						cells[cx][cy].cell = new GemSprite("cell_bg_a");
					}

					if (unit.getClass() == Gate.class && cells[cx][cy].jewel == null && (obs == null || obs.isMatchable())) {
						cells[cx][cy].setJewel(com.dravetia.spacegems.actors.Tile.fromCode("J0"), 0);
					}

					if ((unit instanceof Ground || unit instanceof Arrow) && cells[cx][cy].jewel != null) {
		 				cells[cx][cy].setJewel(null, 0);
		 			}
		 		}
		 	}

		 	// BB sets the upper barrier and BR the lower one; whatever Barrier.parse returns, null
		 	// included, replaces the old value.
		 	if (selectedTag != null && selectedKind == "BB") {
		 		cells[cx][cy].upperBlock = Barrier.parse(selectedTag);
		 	}

	 	 	if (selectedTag != null && selectedKind == "BR") {
		 		cells[cx][cy].lowerBlock = Barrier.parse(selectedTag);
		 	}

		 	// Coating kind applies only to cells holding a jewel. The tag "null" clears the
		 	// jewel's coatings, and any other tag adds a coating unless one of the same class is
		 	// already present.
		 	if (selectedTag != null && selectedKind == "C") {

		 		com.dravetia.spacegems.actors.Tile tile = cells[cx][cy].jewel;

		 		if (tile != null) {
		 			if (!selectedTag.equals("null")) {
		 				Obstacle coating = Obstacle.create(selectedTag, tile);

		 				// Coatings are scanned by index from 0 until getCoating returns null. The
		 				// created coating serves only for this class comparison; addCoatingByCode
		 				// builds the one that is kept.
		 				int j = 0;
		 				boolean has = false;

		 				do {
		 					Obstacle existing = tile.getCoating(j++);
		 					if (existing == null) { break; }
		 					if (existing.getClass() == coating.getClass()) {
		 						has = true;
		 					}
		 				} while (true);

		 				if (!has) {
		 					tile.addCoatingByCode(selectedTag);
		 				}
		 			} else if (tile.coatings != null) {
		 				tile.coatings.clear();
		 			}
		 		}
		 	}

		 	// "null" strips the cell of background, jewel, cover, unit and both barriers, while
		 	// "add" only creates a background and leaves the other layers as they were.
		 	if (selectedTag != null && selectedKind == "CELL") {
		 		if (selectedTag == "null") {
		 			cells[cx][cy].cell = null;
		 			cells[cx][cy].setJewel(null, 0);
		 			cells[cx][cy].cover = null;
		 			cells[cx][cy].obstacle = null;
		 			cells[cx][cy].upperBlock = null;
		 			cells[cx][cy].lowerBlock = null;
		 		}

		 		if (selectedTag == "add") {
		 			cells[cx][cy].cell = new GemSprite(SpaceGemsGame.getInstance().getAtlas().findRegion("cell_bg_a"));
		 		}
		 	}

		 	// The tapped column and row are stored as the key (K) or chest (C) cell. buildBoard
		 	// and encodeKeysAndChests read each count field as the column and each required field
		 	// as the row.
		 	if (selectedTag != null && selectedKind == "E") {
		 		if (selectedTag == "K") {
			 		SpaceGemsGame.getInstance().level.keyCount = cx;
			 		SpaceGemsGame.getInstance().level.keyRequired = cy;
		 		}

		 		if (selectedTag == "C") {
			 		SpaceGemsGame.getInstance().level.timeCount = cx;
			 		SpaceGemsGame.getInstance().level.timeRequired = cy;
		 		}
		 	}

		 	// Every accepted tap re-encodes the grid and overwrites this level's textMap entry,
		 	// creating the map on first use, before the children are cleared and the level is
		 	// reloaded and rebuilt.
		 	String textMap = encodeLevel();
		 	Level lp = SpaceGemsGame.getInstance().level;
		 	int num = lp.getPhysicalLevel();

		 	if (lp.textMap == null) {
		 		lp.textMap = new HashMap<Integer, String>();
		 	}

		 	lp.textMap.put(num, textMap);

		 	clearChildren();
		 	lp.loadLevel(lp.levelNumber);
			buildBoard();

		}
		return false;
	}

	@Override
	public final boolean touchDown(int x, int y, int pointer, int btn) {
		return false;
	}

	/**
	 * Sections come in a fixed order, each ending in a comma: L and U always, then O, J, the C
	 * layers, BB and BR only when non-blank, then the key and chest pairs. A level with only
	 * units, jewels and a key at column 2, row 5 gives L, U, J, KC:2 and KR:5 in that order.
	 */
	private String encodeLevel() {
		return "L:" + SpaceGemsGame.getInstance().level.getPhysicalLevel() + "," + encodeUnits() + encodeObstacles() + encodeJewels() + encodeCoatings() + encodeBarriers() + encodeLowerBarriers() + encodeKeysAndChests();
	}

	/**
	 * The marker is centred on the cell's position, scaled by unitSize and drawn at 0.6 alpha.
	 */
	private void addMarker(String name, int x, int y) {
		AnimatedImage marker = new AnimatedImage(name);
		MapItem item = cells[x][y];
		marker.setPosition(item.posX, item.posY, Align.center);

		addActor(marker);
		marker.setScale(unitSize);
		marker.getColor().a = 0.6f;
	}

	@Override
	protected final void triggerRandomBonus() {
	}

	/**
	 * After the normal build, each unit whose class is exactly Ground gets a small orange jewel
	 * image nudged 0.35 of a cell toward its exit step. For example, a TOP_TO_RIGHT rail with step
	 * (1, 0), a 64-pixel region and scale 1 puts it 22.4 pixels right of the rail's centre.
	 */
	@Override
	public final void buildBoard() {
		super.buildBoard();

		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				if (cells[i][j].obstacle == null) { continue; }

				Tile pt = cells[i][j].obstacle;

				if (pt.getClass() == Ground.class) {
					Ground gr = (Ground)pt;

					// The region width serves as the cell size on both axes.
					float cellSize = gr.region.getRegionWidth();

					// Marker showing the direction of the rail
					AnimatedImage img = new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion("jewel_orange"));

					// The image goes into the rail's parent, so its position shares the
					// coordinates of the rail's centre.
					pt.getParent().addActor(img);
					img.setScale(0.3f);

					float osx = gr.getStepX() * 0.35f, osy = gr.getStepY() * 0.35f;
					img.setPosition(gr.getX(Align.center) + osx * cellSize * gr.scale, gr.getY(Align.center) + cellSize * osy * gr.scale, Align.center);
				}
		 	}
		}

		// A negative key or chest column means none is placed and no marker is added; these are
		// the same fields the E kind sets.
		int keyCount = SpaceGemsGame.getInstance().level.keyCount;
		int keyRequired = SpaceGemsGame.getInstance().level.keyRequired;
		int timeCount = SpaceGemsGame.getInstance().level.timeCount;
		int timeRequired = SpaceGemsGame.getInstance().level.timeRequired;

		if (keyCount >= 0) {
			addMarker("key1", keyCount, keyRequired);
		}

		if (timeCount >= 0) {
			addMarker("chest1", timeCount, timeRequired);
		}
	}

	@Override
	public final void fillBoard() {
		super.fillBoard();

		// Jewels of kind 0 get color 1 and pulse
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				com.dravetia.spacegems.actors.Tile tile = cells[i][j].jewel;

				// The class test is exact, so subclasses of JewelTile keep the colour they were
				// filled with.
				if (tile != null && tile.getClass() == JewelTile.class) {
					JewelTile jt = (JewelTile)tile;
					if (jt.kind == 0) {
						jt.setColor(1);
						tile.pulse();
					}
				}

			}
		}
	}

	public final void applyEdits() {
		Level lp = SpaceGemsGame.getInstance().level;
		StringBuilder builder = new StringBuilder();

		FileHandle sourceFile, localFile = Gdx.files.local("levels-local.txt");
		if (localFile.exists()) {
			sourceFile = localFile;
		} else {
			sourceFile = Gdx.files.internal("levels/levels.txt");
		}

		BufferedReader reader = new BufferedReader(sourceFile.reader());

		String line;
		int number = 0;
		try {
			do {
				line = reader.readLine();
				number++;

				if (lp.textMap != null && lp.textMap.get(number) != null) {
					line = lp.textMap.get(number);
				}
				if (line != null) {
					builder.append(line + "\r\n");
				}
			} while (line != null) ;
		} catch (IOException e) {
			// An IOException becomes an unchecked exception naming the level, and the reader is
			// closed quietly whether reading failed or not.
			throw new RuntimeException("Cannot read level " + lp.levelNumber);
		} finally {
			StreamUtils.closeQuietly(reader);
		}

		FileHandle handle = Gdx.files.local("levels-local.txt");
		handle.writeString(builder.toString(), false);

		LevelSaver.getInstance().save(SpaceGemsGame.getInstance().level.getPhysicalLevel(), encodeLevel());
	}

	/**
	 * Cells are walked column by column with rows inner, writing the unit's code, ".." for an
	 * existing cell without a unit, or two spaces where there is no cell. This section therefore
	 * also records which cells exist, and it is never omitted.
	 */
	private String encodeUnits() {
		String result = "";
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				Tile obstacle = cells[i][j].obstacle;

				if (obstacle != null) {
					result += obstacle.getCode();
				} else {
					if (cells[i][j].cell != null) {
						result += "..";
					} else {
						result += "  ";
					}
				}
			}
		}
		return "U:" + result  + ",";
	}

	/**
	 * Obstacle slots are three characters wide: a two-character code gets a trailing space, a code
	 * of any other length is appended as is, and an empty cover is three spaces. The section is
	 * left out when every slot is blank.
	 */
	private String encodeObstacles() {
		String result = "";
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				com.dravetia.spacegems.obstacle.Tile obstacle = cells[i][j].cover;

				if (obstacle != null) {
					result += obstacle.getCode();
					if (obstacle.getCode().length() == 2) { result += " "; } else { continue; }
				} else {
					result += "   ";
				}
			}
		}

		if (result.trim().length() > 0) {
			return "O:" + result + ",";
		} else {
			return "";
		}
	}

	/**
	 * Same grid walk using each jewel's type label with two-space blanks, dropped when no cell has
	 * a jewel.
	 */
	private String encodeJewels() {
		String result = "";
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				com.dravetia.spacegems.actors.Tile tile = cells[i][j].jewel;

				if (tile != null) {
					result += tile.getTypeLabel();
				} else {
					result += "  ";
				}
			}
		}

		if (result.trim().length() > 0) {
			return "J:" + result + ",";
		} else {
			return "";
		}
	}

	/**
	 * One section per coating depth: C0 from each jewel's first coating, C1 from its second and so
	 * on, stopping at the first depth no jewel reaches. If one jewel has two coatings and the rest
	 * none, C0 and C1 are written and the blank C2 pass ends the loop.
	 */
	private String encodeCoatings() {
		int layer = 0;

		String layers = "";
		String tiles = "";

		do {
			tiles = "";
			for (int x = 0; x < columns; x++) {
				for (int y = 0; y < rows; y++) {
					com.dravetia.spacegems.actors.Tile tile = cells[x][y].jewel;

					String code = null;

					if (tile != null) {
						Obstacle coating = tile.getCoating(layer);
						if (coating != null) {
							code = coating.getCode();
						}
					}

					if (code == null) {
						code = "  ";
					}

					tiles += code;
				}
			}

			if (tiles.trim().length() > 0) {
				tiles = "C" + layer + ":" + tiles + ",";
			} else {
				tiles = "";
			}

			if (tiles.length() > 0) {
				layers += tiles;
				layer++;
			} else {
				break;
			}

		} while (true);

		return layers;
	}

	/**
	 * Upper barriers are written as BB with two-space blanks and left out when none exist.
	 */
	private String encodeBarriers() {
		String result = "";
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				Barrier barrier = cells[i][j].upperBlock;

				if (barrier != null) {
					result += barrier.getCode();
				} else {
					result += "  ";
				}
			}
		}

		if (result.trim().length() > 0) {
			return "BB:" + result + ",";
		} else {
			return "";
		}
	}

	/**
	 * Same layout as encodeBarriers, but for the lower barrier and tagged BR.
	 */
	private String encodeLowerBarriers() {
		String result = "";
		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				Barrier barrier = cells[i][j].lowerBlock;

				if (barrier != null) {
					result += barrier.getCode();
				} else {
					result += "  ";
				}
			}
		}
		if (result.trim().length() > 0) {
			return "BR:" + result + ",";
		} else {
			return "";
		}

	}

	/**
	 * Each pair is written only when its count field is non-negative; e.g. keyCount 2 and
	 * keyRequired 5 give "KC:2,KR:5,".
	 */
	private static String encodeKeysAndChests() {
		int keyCount = SpaceGemsGame.getInstance().level.keyCount;
		int keyRequired = SpaceGemsGame.getInstance().level.keyRequired;

		int timeCount = SpaceGemsGame.getInstance().level.timeCount;
		int timeRequired = SpaceGemsGame.getInstance().level.timeRequired;

		String result = "";
		if (keyCount >= 0) {
			result += "KC:" + keyCount + "," + "KR:" + keyRequired + ",";
		}
		if (timeCount >= 0) {
			result += "TC:" + timeCount + "," + "TR:" + timeRequired + ",";
		}

		return result;
	}
}
