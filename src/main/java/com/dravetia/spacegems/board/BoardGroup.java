/*
 * Builds and lays out the level editor's palette: the constructor fills a fixed list of clickable
 * entries, and layout places them on screen in list order. Clicking a GemTile calls select, which
 * enlarges that tile and records its kind and tag. The cycling cell toggles a Gem side and passes
 * it to setPaintMode, which renames matching tiles and then reselects. Three icon buttons apply
 * edits, advance to a level screen, or ask to clear the level. The constructor stores itself in a
 * static field and tiles reach the palette through getInstance, so a BoardGroup must exist before
 * any tile is clicked.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.level.EditorScreen;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.obstacle.Gem;

import java.util.ArrayList;

public final class BoardGroup extends OrderedGroup {
	
    /**
     * Set by each constructor call, so it holds the most recently built palette; it is null until
     * the first one is built.
     */
    static BoardGroup instance;
    
    /**
     * Palette entries in display order. Entries must be OrderedActors, which is why the counter
     * cell is wrapped in a holder before it is added.
     */
    ArrayList<OrderedActor> items = new ArrayList<OrderedActor>();
    /**
     * Used as a divisor in layout, both for the line count and for the vertical step between
     * lines.
     */
    int columns = 7;
    /**
     * The currently enlarged entry, or null before the first selection.
     */
    OrderedActor selected;
    
    /**
     * Copied from the selected tile on each select; setPaintMode reselects so that these follow a
     * renamed tag.
     */
    String selectedKind;
    String selectedTag;
    
    public BoardGroup() {
    	BoardGroup.instance = this;
		// The first seven entries are drawn at alpha 0.6 and carry the literal tag string "null",
		// one entry per kind. The two barrier entries differ only in rotation, 0 for BB and 90 for
		// BR, and their icons are narrowed to 0.75 and stretched to 3 tall.
		items.add(GemTile.create("barrier1", null, "BB", "null", 0.6F, 0F, 0).scaleIcon(0.75F,3));
		items.add(GemTile.create("barrier1", null, "BR", "null", 0.6F, 90F, 0).scaleIcon(0.75F,3));
		items.add(GemTile.create("chain1", null, "C", "null", 0.6F, 0, 0));
		items.add(GemTile.create("jewel_red", null, "J", "null", 0.6F, 0, 0));
		items.add(GemTile.create("wall1", null, "O", "null", 0.6F, 0, 0));
		items.add(GemTile.create("cell1", null, "U", "null", 0.6F, 0, 0));
		items.add(GemTile.create("cell_bg_a", null, "CELL", "null", 0.6F, 0, 0));
		
		// Full-alpha entries begin here; the second barrier of each rotation adds a barrier2
		// overlay turned 30 or 60 degrees.
		items.add(GemTile.create("barrier1", null, "BB", "B1", 1F, 0F, 0).scaleIcon(0.75F,3));
		items.add(GemTile.create("barrier1", "barrier2", "BB", "B2", 1F, 0F, 30).scaleIcon(0.75F,3));
		items.add(GemTile.create("barrier1", null, "BR", "R1", 1F, 90F, 0).scaleIcon(0.75F,3));
		items.add(GemTile.create("barrier1", "barrier2", "BR", "R2", 1F, 90F, 60).scaleIcon(0.75F,3));
		items.add(GemTile.create("chain1", null, "C", "C1", 1F, 0, 0));
		items.add(GemTile.create("chain2", null, "C", "C2", 1F, 0, 0));
		items.add(GemTile.create("ice1", null, "C", "I1", 1F, 0, 0));
		items.add(GemTile.create("ice2", null, "C", "I2", 1F, 0, 0));
		items.add(GemTile.create("explosion_particle", null, "C", "F0", 1F, 0, 0).scaleIcon(2,2));
		items.add(GemTile.create("flash_icon", null, "C", "Lh", 1F, 90F, 0));
		items.add(GemTile.create("flash_icon", null, "C", "Lv", 1F, 0, 0));
		items.add(GemTile.create("time_bonus1", null, "C", "Z1", 1F, 0, 0));
		items.add(GemTile.create("stone1", null, "J", "S1", 1F, 0, 0));
		items.add(GemTile.create("stone2", null, "J", "S2", 1F, 0, 0));
		items.add(GemTile.create("stone3", null, "J", "S3", 1F, 0, 0));
		items.add(GemTile.create("stone_cloneable1", null, "J", "s1", 1F, 0, 0));
		
		items.add(GemTile.create("jewel_red", null, "J", "J0", 1F, 180F, 0));
		items.add(GemTile.create("jewel_red", null, "J", "J1", 1F, 0, 0));
		items.add(GemTile.create("jewel_green", null, "J", "J2", 1F, 0, 0));
		items.add(GemTile.create("jewel_blue", null, "J", "J3", 1F, 0, 0));
		items.add(GemTile.create("jewel_yellow", null, "J", "J4", 1F, 0, 0));
		items.add(GemTile.create("jewel_orange", null, "J", "J5", 1F, 0, 0));
		items.add(GemTile.create("jewel_pink", null, "J", "J6", 1F, 0, 0));
		items.add(GemTile.create("joker1", null, "J", "K0", 1F, 0, 0));
		items.add(GemTile.create("wall1", null, "O", "W1", 1F, 0, 0));
		items.add(GemTile.create("wall2", null, "O", "W2", 1F, 0, 0));
		items.add(GemTile.create("wall3", null, "O", "W3", 1F, 0, 0));
		items.add(GemTile.create("wall_cloneable1", null, "O", "w1", 1F, 0, 0));
		
		items.add(GemTile.create("cage1top", null, "O", "C1", 1F, 0, 0));
		items.add(GemTile.create("cage2top", null, "O", "C2", 1F, 0, 0));
		
		items.add(GemTile.create("cell_bg_a", null, "CELL", "add", 0.6F, 0, 0));
		
		items.add(GemTile.create("cell1", null, "U", "P1", 1F, 0, 0));
		items.add(GemTile.create("cell2", null, "U", "P2", 1F, 0, 0));
		items.add(GemTile.create("cell3", null, "U", "P3", 1F, 0, 0));
		items.add(GemTile.create("key1", null, "E", "K", 1F, 0, 0));
		items.add(GemTile.create("chest1", null, "E", "C", 1F, 0, 0));
		
		// CounterCell is an AnimatedImage, not an OrderedActor, so it is placed inside a holder
		// group before it joins items.
		cellItem = new CounterCell("cell1");
		cellItem.setScale(1.5F);
		OrderedActor cellHolder = new OrderedActor();
		cellHolder.addActor(cellItem);
		items.add(cellHolder);
		
		items.add(new CyclingCell());

	    // Each of the three buttons is a plain OrderedActor group that holds one atlas image as
	    // its face.
	    OrderedActor applyEditsButton = new OrderedActor();
	    applyEditsButton.addActor(new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion("stone1")));
		// Clicking requires levelScreen.board to be a TutorialBoard; any other board throws
		// ClassCastException.
		applyEditsButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				((TutorialBoard)SpaceGemsGame.getInstance().levelScreen.board).applyEdits();
			}
		});
		items.add(applyEditsButton);

	    OrderedActor advanceLevelButton = new OrderedActor();
	    advanceLevelButton.addActor(new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion("wall_cloneable1")));
		advanceLevelButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				advanceLevel();
			}
		});
		items.add(advanceLevelButton);

	    OrderedActor clearLevelButton = new OrderedActor();
	    clearLevelButton.addActor(new AnimatedImage(SpaceGemsGame.getInstance().getAtlas().findRegion("stone_cloneable1")));
		clearLevelButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				// ClearLevelListener ignores the typed text, so only the choice between OK and
				// cancel matters.
				Gdx.input.getTextInput(
						new ClearLevelListener(BoardGroup.this),
						"Clear level " + SpaceGemsGame.getInstance().level.levelNumber + "?",
						"(Press OK to clear level)", "");
			}
		});
		items.add(clearLevelButton);
    }
    
    public static BoardGroup getInstance() {
    	return instance;
    }
    
    /**
     * Carries the same TutorialBoard cast requirement as the apply button; edits are applied
     * before the new LevelScreen is created and switched to.
     */
    static void advanceLevel() {
		((TutorialBoard)SpaceGemsGame.getInstance().levelScreen.board).applyEdits();
		EditorScreen.getInstance().switchTo(new LevelScreen(false, true));
    }

    /**
     * tile must not be null. The previous selection goes back to unitSize and the new one is drawn
     * at 1.5 times that. Reselecting the same tile leaves it enlarged, because the reset runs
     * first.
     */
    public final void select(GemTile tile) {
    	if(selected != null) {
    		selected.setScale(unitSize);
    	}
    	tile.setScale(unitSize * 1.5F);
    	selected = tile;
		selectedKind = tile.kind;
		selectedTag = tile.tag;
    }
    
    /**
     * The counter cell built in the constructor, kept as a field beside its holder entry in items.
     */
    CounterCell cellItem;
    
    /**
     * Palette entry that starts at SIDE_ONE and flips between the two Gem sides on each click. It
     * shows cell2 for SIDE_ONE and cell3 for SIDE_TWO, and passes the new side to setPaintMode.
     */
    final class CyclingCell extends OrderedActor {
		int mode = Gem.Side.SIDE_ONE;
		AnimatedImage cellIcon;
		
		public CyclingCell() {
			this.refreshIcon();
			addListener(new ClickListener() {
				@Override
				public final void clicked(InputEvent event, float x, float y) {
					// The old icon goes to removeActor before refreshIcon replaces the field, since its
					// reference is lost afterwards.
					CyclingCell.this.mode = (CyclingCell.this.mode == Gem.Side.SIDE_ONE) ? Gem.Side.SIDE_TWO : Gem.Side.SIDE_ONE;
					CyclingCell.this.removeActor(CyclingCell.this.cellIcon);
					CyclingCell.this.refreshIcon();
					BoardGroup.getInstance().setPaintMode(CyclingCell.this.mode);
				}
			});
		}
		
		/**
		 * Builds a new icon for the current mode on every call and adds it; callers must remove
		 * the old icon first, or both stay as children.
		 */
		private void refreshIcon() {
			cellIcon = (mode == Gem.Side.SIDE_ONE)? new AnimatedImage("cell2") : new AnimatedImage("cell3");
			cellIcon.setPosition(0, 0, Align.center);
			addActor(cellIcon);
		}
	}
    
    /**
     * Only kind "O" tiles whose tag starts with oldPrefix are renamed: under SIDE_TWO "P1" becomes
     * "G1" with image paintshop2, otherwise "G1" becomes "P1" with paintshop1.
     */
    public final void setPaintMode(int mode) {
		// These defaults cover every mode except SIDE_TWO.
		String oldPrefix = "G";
		String newPrefix = "P";
		String imageName = "paintshop1";
		if(mode == Gem.Side.SIDE_TWO) {
			oldPrefix = "P";
			newPrefix = "G";
			imageName = "paintshop2";
		}
		for(OrderedActor tile : items) {
			if(tile instanceof GemTile) {
				GemTile gemTile = (GemTile)tile;
				String tag = gemTile.tag;
				// Only the first character is compared, so each tag must be at least one character
				// long for substring(0, 1).
				if(tag.substring(0, 1).equals(oldPrefix)) {
					if(gemTile.kind.equals("O")) {
						gemTile.tag = newPrefix + tag.substring(1);
						// The old icon is removed before loadImage adds the new one at index 0, so
						// each tile keeps a single icon.
						gemTile.removeActor(gemTile.icon);
						gemTile.loadImage(imageName);
					}
				}
			}
		}
		// Reselecting reapplies the enlarged scale and copies the possibly renamed tag into
		// selectedTag.
		if(selected instanceof GemTile) {
			select((GemTile)selected);
		}
	}
    
    final class CounterCell extends AnimatedImage {
    	
    	/**
    	 * Starts at 3. Each click adds one and wraps from 9 back to 0, so the value runs 3, 4 … 9,
    	 * 0, 1 and stays a single digit.
    	 */
    	int counter = 3;
    	BitmapFont font;
    	
    	public CounterCell(String name) {
			super(name);
			font = SpaceGemsGame.getInstance().fonts.fontButton.getFont();
	    	addListener(new ClickListener() {
	    		@Override
				public final void clicked(InputEvent event, float x, float y) {
	    			counter += 1;
					if(counter > 9) {
						counter = 0;
					}
				}
			});
		}
    	
    	@Override
		public final void draw(Batch batch, float parentAlpha) {
    		super.draw(batch, parentAlpha);
			// Scale and colour are set before every draw because the font comes from the game-wide
			// fonts object.
			font.getData().setScale(1.0F, 1.0F);
			font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			// A target width of 0 with Align.center centres the digit on the point halfway across
			// and halfway up the image.
			font.draw(batch, counter + "", getWidth() * 0.5F, getHeight() * 0.5F, 0f, Align.center, false);
		}
    }
    
	/**
	 * Despite its name, rows is ceil(items / columns), and each line holds rows + 1 items. With 48
	 * entries, rows is 7, giving 8 items per line over 6 lines. sx is screenWidth / 8, so on an
	 * 800-wide screen the centres fall at 50, 150 … 750.
	 */
	public final void layout() {
		int rows = (int) Math.ceil((float)items.size() / columns);
		float sx = screenWidth / (rows + 1F);
		// Scales tiles so that rows cell widths fill half the screen, capped at 1. cellWidth is
		// the width of the region most recently loaded by GemTile.loadImage. For an 800-wide
		// screen and 80-wide cells: 400 / 560 ≈ 0.714.
		unitSize = screenWidth * 0.5F / (rows *
				GemTile.cellWidth);
		if(unitSize > 1.0F) {
			unitSize = 1.0F;
		}
		int X = 0;
		int Y = 0;
		for(OrderedActor item : items) {
			item.setScale(unitSize);
			addActor(item);
			item.setPosition(sx * 0.5F + sx * X, originY * ((float)Y / columns + 0.05F), Align.center);
			X += 1;
			if(X > rows) {
				X = 0;
				Y = Y + 1;
			}
		}
	}
    
}
