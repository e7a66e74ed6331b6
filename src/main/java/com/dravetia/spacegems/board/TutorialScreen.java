/*
 * Builds a full-screen help overlay for the current level and plays a looping demonstration on it.
 * The constructor reads the level number once from the game singleton and lays out a shade, an OK
 * button, text and demo pieces for levels 1, 4, 6 and 8; other levels get only the shade and the
 * button. The first act call after any screen transition has ended starts the animation for level
 * 1, 6 or 8. Each animation ends by calling itself from one of its chains, so it repeats. The OK
 * click, and when a level is loaded or an ad is showing a one-second timer, both call the static
 * closeTutorial, which detaches the overlay from the board and starts the game.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.hud.Fire;
import com.dravetia.spacegems.hud.FlashIcon;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.game.effects.MeteorStone;
import com.dravetia.spacegems.level.BaseScreen;

/**
 * Overlay that explains a game mechanic on the levels that introduce it.
 */
public final class TutorialScreen extends OrderedActor {
	/**
	 * Read once here; act uses this copy to pick the animation.
	 */
	int levelNumber;
	/**
	 * Color indices passed to JewelTile.colorName and built into "J" tile codes; gemType fills the
	 * matching row and altGemType the other row or tile.
	 */
	int gemType = 2;
	int altGemType = 1;
	float scale = SpaceGemsGame.getInstance().scale;
	/**
	 * Vertical centres of the two demo rows for levels 1 and 6, shared with the animation methods,
	 * which move gems between them.
	 */
	float rowHigh;
	float rowLow;
	/**
	 * Column centres shared by layout and animation; level 8 uses only the first two entries, both
	 * set to the screen centre.
	 */
	float[] columnX = new float[3];
	float[] rowY = new float[3];
	/**
	 * cells and strikes are filled only on level 1; gems holds three entries there and six on
	 * level 6, indexed j*3+i by row j and column i.
	 */
	AnimatedImage [] cells = new AnimatedImage[3];
	AnimatedImage [] strikes = new AnimatedImage[3];
	AnimatedImage [] gems = new AnimatedImage[6]; 
	AnimatedImage flashIcon;
	/**
	 * The two level 8 tiles, kept so the animation can move them and change their coatings.
	 */
	Tile [] combineJewels = new Tile[2];
	LabelButton okButton;
	/**
	 * Set by act once the animation has been started, so it is not queued again on every frame.
	 */
	boolean animationsPlayed = false;
	
	public TutorialScreen(final float width, final float height) {
		levelNumber = SpaceGemsGame.getInstance().level.levelNumber;
		setWidth(width);
		setHeight(height);
		AnimatedImage shade = new AnimatedImage("gray_bg");
		addActor(shade);
		// Scale is the screen height times 1.2 over the region height, so the shade is 20% taller
		// than the screen: a 64-pixel region on a 1280-pixel screen gets scale 24.
		shade.setScale(Gdx.graphics.getHeight()*1.2f/shade.region.getRegionHeight());
		// alignment 1 centers the actor on the given point
		shade.setPosition(getWidth()*0.5f, getHeight()*0.5f, Align.center);
		
		okButton = new LabelButton("OK", "glyph_play", false);
		okButton.setScale(scale);
		addActor(okButton);
		okButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				closeTutorial();
			}
		});
		// When a level is already loaded or an ad is showing, the overlay closes itself after one
		// second even without a click.
		if (SpaceGemsGame.getInstance().levelLoaded || SpaceGemsGame.getInstance().showingAd) {
			okButton.addAction(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable(){
				@Override
				public final void run() {
					closeTutorial();
				}
			})));
		}

		// Level 1: three gems in a strip with the third one row off the line, so moving it onto
		// rowHigh completes a row of three over the gray cells.
		if (levelNumber == 1) {
			TextLabel howWord = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
			howWord.setScale(scale*1.5f);
			howWord.text = "HOW TO PLAY";
			howWord.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, Align.center);
			addActor(howWord);
			TextLabel line1 = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			line1.setScale(scale);
			line1.text = "Destroy all gray tiles";
			line1.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, Align.center);
			addActor(line1);
			TextLabel line2 = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			line2.setScale(scale);
			line2.text = "by doing matches of 3.";
			line2.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, Align.center);
			addActor(line2);
			
			okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.2f, Align.center);
			
			// Created first only to measure the cell width; the loop below reuses it for column 0
			// instead of making a new one.
			cells[0] = new AnimatedImage("cell1");
			// With cells[0].getWidth() at 80, scale at 1 and Gdx.graphics.getWidth() at 720, d is 80 and the columns sit
			// at 280, 360 and 440; rowLow is one scaled cell (d) above rowHigh.
			float d = cells[0].getWidth()*scale;
			columnX[0] = Gdx.graphics.getWidth()*0.5f - d;
			columnX[1] = Gdx.graphics.getWidth()*0.5f;
			columnX[2] = Gdx.graphics.getWidth()*0.5f + d;
			rowHigh = Gdx.graphics.getHeight()*0.35f;
			rowLow = Gdx.graphics.getHeight()*0.35f + d;

			// Extra slot under the offset third gem, at column 2 of rowLow.
			AnimatedImage bonusGoalSlot = new AnimatedImage("gold_bg");
			bonusGoalSlot.setScale(scale);
			bonusGoalSlot.setPosition(columnX[2], rowLow, Align.center);
			addActor(bonusGoalSlot);
			
			for (int i=0; i<3; i++) {
				AnimatedImage goalSlot = new AnimatedImage("gold_bg");
				goalSlot.setScale(scale);
				goalSlot.setPosition(columnX[i], rowHigh, Align.center);
				addActor(goalSlot);
			}

			AnimatedImage bonusGoalRim = new AnimatedImage("black_bg");
			// The rims get 2f/Gdx.graphics.getWidth() more scale than the slots; for 720 that is about 0.0028.
			bonusGoalRim.setScale(scale + (2f/Gdx.graphics.getWidth()));
			bonusGoalRim.setPosition(columnX[2], rowLow, Align.center);
			addActor(bonusGoalRim);
			
			for (int i=0; i<3; i++) {
				AnimatedImage goalRim = new AnimatedImage("black_bg");
				goalRim.setScale(scale + (2f/Gdx.graphics.getWidth()));
				goalRim.setPosition(columnX[i], rowHigh, Align.center);
				addActor(goalRim);
				
				// Only index 0 exists at this point, so columns 1 and 2 get their cell here.
				if (cells[i] == null) {
					cells[i] = new AnimatedImage("cell1");
				}
				cells[i].setScale(scale);
				cells[i].setPosition(columnX[i], rowHigh, Align.center);
				addActor(cells[i]);
				
				strikes[i] = new AnimatedImage("strike");
				strikes[i].setScale(scale);
				strikes[i].setPosition(columnX[i], rowHigh, Align.center);
				addActor(strikes[i]);
				// Strikes start fully transparent; animateDestroyTiles fades them in and out over
				// the cells.
				strikes[i].getColor().a = 0f;
				
				gems[i] = new AnimatedImage(JewelTile.colorName(gemType));
				gems[i].setScale(scale);
				// The first two gems sit in rowHigh and the third in rowLow.
				gems[i].setPosition(columnX[i], i<2 ? rowHigh : rowLow, Align.center);
				addActor(gems[i]);
			}
		}
		
		// Level 4 is a static chart with nothing to animate in act: row 0 shows 4x and row 1 shows
		// 5x, each as gem, arrow, resulting tile, plus sign and meteor.
		if (levelNumber == 4) {
			TextLabel howWord = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
			howWord.setScale(scale*1.5f);
			howWord.text = "HOW TO PLAY";
			howWord.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, Align.center);
			addActor(howWord);
			TextLabel line1 = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			line1.setScale(scale);
			line1.text = "Match more jewels in one move";
			line1.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, Align.center);
			addActor(line1);
			TextLabel line2 = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			line2.setScale(scale);
			line2.text = "to get bonuses.";
			line2.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, Align.center);
			addActor(line2);

			for (int i=0; i<=1; i++) {
				// Row 0 sits at 0.42 of the height and row 1 at 0.3; on a 1280-pixel screen that
				// is about 538 and 384.
				float rowYV = Gdx.graphics.getHeight()*0.42f;
				if (i==1) {
					rowYV = Gdx.graphics.getHeight()*0.3f;
				}
				
				TextLabel bonusText = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
				bonusText.setScale(scale*1.5f);
				bonusText.text = i==0 ? "4x" : "5x";
				bonusText.setPosition(Gdx.graphics.getWidth()*0.18f, rowYV, Align.center);
				addActor(bonusText);
				
				AnimatedImage gem = new AnimatedImage(JewelTile.colorName(gemType));
				gem.setScale(scale);
				gem.setPosition(Gdx.graphics.getWidth()*0.3f, rowYV, Align.center);
				addActor(gem);
				
				TextLabel arrow = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
				arrow.setScale(scale*1.5f);
				arrow.text = "-->";
				arrow.setPosition(Gdx.graphics.getWidth()*0.45f, rowYV, Align.center);
				addActor(arrow);
				
				Tile jewel;
				// Row 0 shows a gemType tile with an "F" coating; row 1 shows the tile built from
				// code "K0".
				if (i==0) {
					jewel = Tile.fromCode("J" + gemType);
					jewel.addCoatingByCode("F");
				} else {
					jewel = Tile.fromCode("K0");
				}
				jewel.setScale(scale);
				jewel.setPosition(Gdx.graphics.getWidth()*0.6f, rowYV, Align.center);
				addActor(jewel);

				TextLabel plusText = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
				plusText.setScale(scale*1.5f);
				plusText.text = "+";
				plusText.setPosition(Gdx.graphics.getWidth()*0.7f, rowYV, Align.center);
				addActor(plusText);
				
				MeteorStone meteor = new MeteorStone(MeteorStone.Kind.KIND_1);
				meteor.setPosition(Gdx.graphics.getWidth()*0.8f, rowYV, Align.center);
				addActor(meteor);
				// Only the tail gets the 1 by 3 scale; the -45 degree rotation applies to the
				// whole meteor.
				meteor.tail.setScale(1f, 3f);
				meteor.setRotation(-45f);
			}
			// The button sits lower here, at 0.15 of the height, below the second chart row at
			// 0.3.
			okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.15f, Align.center);
		}
		
		// Level 6: two rows of three whose right column starts swapped, so exchanging those two
		// gems makes two matches in one move.
		if (levelNumber == 6) {
			TextLabel howWord = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
			howWord.setScale(scale*1.5f);
			howWord.text = "HOW TO PLAY";
			howWord.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, Align.center);
			addActor(howWord);
			TextLabel line1 = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			line1.setScale(scale);
			line1.text = "Make two matches in one move";
			line1.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, Align.center);
			addActor(line1);
			TextLabel line2 = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			line2.setScale(scale);
			line2.text = "to get a flash.";
			line2.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, Align.center);
			addActor(line2);
			
			okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.2f, Align.center);
			
			// Fills cells[0], columnX, rowHigh, rowLow, gems and flashIcon, all of which
			// animateFlashTutorial reads later.
			layoutFlashTutorial();
		}
		
		if (levelNumber == 8) {
			TextLabel howWord = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
			howWord.setScale(scale*1.5f);
			howWord.text = "HOW TO PLAY";
			howWord.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.75f, Align.center);
			addActor(howWord);
			TextLabel line1 = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			line1.setScale(scale);
			line1.text = "Combine special jewels";
			line1.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.6f, Align.center);
			addActor(line1);
			TextLabel line2 = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			line2.setScale(scale);
			line2.text = "to maximize their powers.";
			line2.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.55f, Align.center);
			addActor(line2);
			
			okButton.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.2f, Align.center);
			
			// Fills columnX, rowY and combineJewels, which animateCombineTutorial reads later.
			layoutCombineTutorial();
		}

	}
	/**
	 * Removes the help overlay from the board and lets play continue.
	 */
	static void closeTutorial() {
		// Static and reached through the game singleton, so the button listener and the sequence
		// can both call it. startGame runs even when the overlay was already removed, so a second
		// call only resumes play.
		if (SpaceGemsGame.getInstance() != null && SpaceGemsGame.getInstance().levelScreen != null
				&& SpaceGemsGame.getInstance().levelScreen.board != null) {
			GameBoard board = SpaceGemsGame.getInstance().levelScreen.board;
			// Only the call that finds the overlay still attached clears it and sets the hint
			// fields; the level is read again from the singleton because a static method cannot
			// see levelNumber.
			if (board.tutorialScreen != null) {
				board.tutorialScreen.remove();
				board.tutorialScreen = null;
				int level = SpaceGemsGame.getInstance().level.levelNumber;
				// For levels 1, 4 and 6 the hint is shown at once with hintCountdown at -1; other
				// levels leave both fields untouched.
				if (level == 1 || level == 4 || level == 6) {
					board.hintCountdown = -1f;
					board.hintVisible = true;
				}
			}
			SpaceGemsGame.getInstance().levelScreen.board.startGame();
		}
	}
	/**
	 * Same three columns and two rows as level 1, but both rows get slots, rims and gems; with d
	 * at 80 on a 720-wide screen the columns are 280, 360 and 440.
	 */
	private void layoutFlashTutorial() {
		cells[0] = new AnimatedImage("cell1");
		float d = cells[0].getWidth()*scale;
		columnX[0] = Gdx.graphics.getWidth()*0.5f - d;
		columnX[1] = Gdx.graphics.getWidth()*0.5f;
		columnX[2] = Gdx.graphics.getWidth()*0.5f + d;
		rowHigh = Gdx.graphics.getHeight()*0.35f;
		rowLow = Gdx.graphics.getHeight()*0.35f + d;

		for (int i=0; i<3; i++) {
			for (int j=0; j<=1; j++) {
				AnimatedImage goalSlot = new AnimatedImage("gold_bg");
				goalSlot.setScale(scale);
				goalSlot.setPosition(columnX[i], j==0 ? rowHigh : rowLow, Align.center);
				addActor(goalSlot);
			}
		}
		for (int i=0; i<3; i++) {
			for (int j=0; j<=1; j++) {
				AnimatedImage goalRim = new AnimatedImage("black_bg");
				goalRim.setScale(scale + (2f/Gdx.graphics.getWidth()));
				goalRim.setPosition(columnX[i], j==0 ? rowHigh : rowLow, Align.center);
				addActor(goalRim);
			}
		}
		
		for (int i=0; i<3; i++) {
			for (int j=0; j<=1; j++) {
				// Row j=0 uses gemType and row j=1 uses altGemType.
				final AnimatedImage gem = new AnimatedImage(JewelTile.colorName(j==0 ? gemType : altGemType));
				gem.setScale(scale);
				// the right column starts with the two rows swapped
				gem.setPosition(columnX[i], (i==2) || (i==5) ? j==0 ? rowLow : rowHigh : j==0 ? rowHigh : rowLow, Align.center);
				addActor(gem);
				// Stored row by row: gems[0..2] is the gemType row and gems[3..5] the altGemType
				// row, so gems[2] and gems[5] are the swapped right-column pair.
				gems[j*3+i] = gem;
			}
		}

		flashIcon = new AnimatedImage("flash_icon");
		flashIcon.setScale(scale);
		flashIcon.setPosition(columnX[2], rowHigh, Align.center);
		// Scale 0 replaces the scale set two lines up, so the icon stays hidden at column 2 of
		// rowHigh until animateFlashTutorial grows it.
		flashIcon.setScale(0f);
		addActor(flashIcon);
	}
	/**
	 * Builds a two-tile column in the screen centre: slots, then rims, then a gemType tile at
	 * rowY[0] and an altGemType tile at rowY[1].
	 */
	private void layoutCombineTutorial() {
		AnimatedImage cell = new AnimatedImage("cell1");
		float d = cell.getWidth()*scale;
		// Both tiles share the centre column. rowY[0] and rowY[1] are half a cell below and above
		// 0.4 of the height. With Gdx.graphics.getHeight() at 1280 and d at 80, they are 472 and 552.
		columnX[0] = Gdx.graphics.getWidth()*0.5f;
		columnX[1] = Gdx.graphics.getWidth()*0.5f;
		rowY[0] = Gdx.graphics.getHeight()*0.4f - d*0.5f;
		rowY[1] = Gdx.graphics.getHeight()*0.4f + d*0.5f;
		
		for (int i=0; i<2; i++) {
			AnimatedImage goalSlot = new AnimatedImage("gold_bg");
			goalSlot.setScale(scale);
			goalSlot.setPosition(columnX[i], rowY[i], Align.center);
			addActor(goalSlot);
		}
		for (int i=0; i<2; i++) {
			AnimatedImage goalRim = new AnimatedImage("black_bg");
			goalRim.setScale(scale + (2f/Gdx.graphics.getWidth()));
			goalRim.setPosition(columnX[i], rowY[i], Align.center);
			addActor(goalRim);
		}
		
		for (int i=0; i<2; i++) {
			// Tile codes are "J" plus the color index, for example "J2" for the first tile and
			// "J1" for the second.
			Tile jewel = JewelTile.fromCode("J" + (i==0 ? gemType : altGemType));
			jewel.setScale(scale);
			jewel.setPosition(columnX[i], rowY[i], Align.center);
			addActor(jewel);
			combineJewels[i] = jewel;
		}
		// Adds the starting coatings; the animation calls this again near the end of each cycle to
		// put them back.
		restoreCombineCoatings();
	}
	private void restoreCombineCoatings() {
		for (int i=0; i<2; i++) {
			// Tile 0 gets "Lv" and tile 1 gets "F0"; the animation later adds the same two codes
			// the other way round.
			combineJewels[i].addCoatingByCode(i==0 ? "Lv" : "F0");
		}
	}
	@Override
	public final void act(float delta) {
		super.act(delta);
		// Waits until BaseScreen reports no transition, then starts the animation once; the flag
		// is set for every level, including those with nothing to animate.
		if (!animationsPlayed && !BaseScreen.isTransitioning()) {
			if (levelNumber == 1) {
				animateDestroyTiles();
			}
			if (levelNumber == 6) {
				animateFlashTutorial();
			}
			if (levelNumber == 8) {
				animateCombineTutorial();
			}
			animationsPlayed = true;
		}
	}
	public final void animateDestroyTiles() {
		// Only this chain calls the method again; at 4.1 seconds it outlasts the others (3.8 s for
		// the row gems and cells, 2.8 s for strikes), so each new cycle is queued after the
		// previous one has finished. The gem slides onto rowHigh, shrinks, then is reset invisible
		// at rowLow and fades back in.
		gems[2].addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.moveTo(columnX[2], rowHigh, 0.3f),
				Actions.scaleTo(0f, 0f, 0.2f, null),
				Actions.delay(0.8f),
				Actions.alpha(0f, 0f),
				Actions.scaleTo(scale, scale, 0f, null),
				Actions.moveTo(columnX[2], rowLow, 0f),
				Actions.delay(1f),
				Actions.alpha(1f, 1f),
				Actions.run(new Runnable() {
					@Override
					public final void run() {
						animateDestroyTiles();
					}
				})
			));
		for (int i=0; i<=1; i++) {
			// The two row gems shrink away at 0.8 s, just as the third arrives after its 0.5 s
			// delay and 0.3 s move, then reset and fade back in.
			gems[i].addAction(Actions.sequence(
				Actions.delay(0.8f),
				Actions.scaleTo(0f, 0f, 0.2f, null),
				Actions.delay(0.8f),
				Actions.alpha(0f, 0f),
				Actions.scaleTo(scale, scale, 0f, null),
				Actions.delay(1f),
				Actions.alpha(1f, 1f)
			));
		}
		for (int i=0; i<3; i++) {
			// Strikes flash over the cells from 0.8 s: half a second in, half a second out.
			strikes[i].addAction(
					Actions.sequence(
							Actions.delay(0.8f), Actions.alpha(1f, 0.5f),
							Actions.alpha(0f, 0.5f), Actions.delay(1f)
					)
			);
		}
		for (int i=0; i<3; i++) {
			// Cells spin and shrink from 1.3 s, after the strikes peak, then return to full scale
			// with their alpha reset.
			cells[i].addAction(
					Actions.sequence(
							Actions.delay(1.3f),
							Actions.parallel(Actions.scaleTo(0f, 0f, 0.5f, null),
									Actions.rotateBy(360f, 0.5f, null)),
							Actions.delay(1f),
							Actions.alpha(0f, 0f),
							Actions.scaleTo(scale, scale, 0f, null),
							Actions.alpha(1f, 1f)
					)
			);
		}
	}
	public final void animateFlashTutorial() {
		// gems[2] rises onto rowHigh while gems[5] moves down onto rowLow, swapping the right
		// column; gems[2] fades instead of shrinking, because the flash icon grows in its place.
		// Its chain alone calls this method again, and every gem chain here lasts about 4.7
		// seconds.
		gems[2].addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.moveTo(columnX[2], rowHigh, 0.3f),
				Actions.delay(1.5999999f),
				Actions.alpha(0f, 0.3f),
				Actions.scaleTo(scale, scale, 0f, null),
				Actions.moveTo(columnX[2], rowLow, 0f),
				Actions.delay(1f),
				Actions.alpha(1f, 1f),
				Actions.run(new Runnable() {
					@Override
					public final void run() {
						animateFlashTutorial();
					}
				})
			));
		
		gems[5].addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.moveTo(columnX[2], rowLow, 0.3f),
				Actions.scaleTo(0f, 0f, 0.2f, null),
				Actions.delay(1.7f),
				Actions.alpha(0f, 0f),
				Actions.scaleTo(scale, scale, 0f, null),
				Actions.moveTo(columnX[2], rowHigh, 0f),
				Actions.delay(1f),
				Actions.alpha(1f, 1f)
			));
		
		// actual skips index 2, covering gems 0, 1, 3 and 4: the four fixed gems of both rows,
		// which vanish at 0.8 s.
		for (int i=0; i<=3; i++) {
			int actual = i < 2 ? i : i+1;
			gems[actual].addAction(Actions.sequence(
				Actions.delay(0.8f),
				Actions.scaleTo(0f, 0f, 0.2f, null),
				Actions.delay(1.7f),
				Actions.alpha(0f, 0f),
				Actions.scaleTo(scale, scale, 0f, null),
				Actions.delay(1f),
				Actions.alpha(1f, 1f)
			));
		}
		// At 0.8 s the icon pops to twice the scale where gems[2] has landed, swings back to
		// normal size, fades, and is reset to scale 0 with full alpha for the next cycle.
		flashIcon.addAction(
				Actions.sequence(
						Actions.delay(0.8f),
						Actions.scaleTo(scale*2f, scale*2f, 0.2f, null),
						Actions.scaleTo(scale, scale, 0.7f, Interpolation.swingOut),
						Actions.delay(0.7f),
						Actions.alpha(0f, 0.3f),
						Actions.scaleTo(0f, 0f, 0f, null),
						Actions.alpha(1f, 0f),
						Actions.delay(1f)
				)
		);
		
	}
	/**
	 * Each tile's chain lasts 7.2 seconds, so both are back in place together before the cycle
	 * repeats.
	 */
	public final void animateCombineTutorial() {
		// combineJewels[0] moves to rowY[1] while combineJewels[1] moves to rowY[0], then both move
		// back. Only this chain calls animateCombineTutorial again.
		combineJewels[0].addAction(Actions.sequence(
				Actions.delay(2.5f), 
				Actions.moveTo(columnX[1], rowY[1], 0.3f),
				Actions.run(new Runnable() {
					@Override
					public final void run() {
						for (int i=0; i<2; i++) {
							// Mid-swap, tile 0 gets "F0" and tile 1 gets "Lv", each coating
							// growing from scale 0 to 1.5 and bouncing back to 1.
							Obstacle ob = combineJewels[i].addCoatingByCode(i==0 ? "F0" : "Lv");
							ob.setScale(0f);
							ob.addAction(Actions.sequence(
									Actions.scaleTo(1.5f, 1.5f, 0.3f, null),
									Actions.scaleTo(1f, 1f, 0.5f, Interpolation.bounceOut)
							));
						}
					}
				}), Actions.moveTo(columnX[0], rowY[0], 0.3f), 
				Actions.delay(2.5f),
				Actions.parallel(
						Actions.alpha(0f, 0.3f),
						Actions.sequence(
								Actions.delay(0.15f),
								Actions.run(new Runnable() {
									@Override
									public final void run() {
										// Halfway through the 0.3-second fade, the coatings found
										// by class Fire are removed from both tiles.
										combineJewels[0].removeCoating(combineJewels[0].findCoating(Fire.class));
										combineJewels[1].removeCoating(combineJewels[1].findCoating(Fire.class));
									}
								}),
								Actions.delay(0.15f)
						)
				),
				Actions.run(new Runnable() {
					@Override
					public final void run() {
						// Next the FlashIcon coatings go; one second later restoreCombineCoatings
						// adds the starting codes before the tiles fade back in.
						combineJewels[0].removeCoating(combineJewels[0].findCoating(FlashIcon.class));
						combineJewels[1].removeCoating(combineJewels[1].findCoating(FlashIcon.class));
					}
				}),
				Actions.delay(1f),
				Actions.run(new Runnable() {
					@Override
					public final void run() {
						restoreCombineCoatings();
					}
				}),
				Actions.alpha(1f, 0.3f),
				Actions.run(new Runnable() {
					@Override
					public final void run() {
						animateCombineTutorial();
					}
				})
		));
		// Tile 1 only moves and fades; its timings match tile 0's chain step for step, so the two
		// stay in step.
		combineJewels[1].addAction(Actions.sequence(
				Actions.delay(2.5f),
				Actions.moveTo(columnX[0], rowY[0], 0.3f),
				Actions.moveTo(columnX[1], rowY[1], 0.3f),
				Actions.delay(2.5f),
				Actions.alpha(0f, 0.3f),
				Actions.delay(1f),
				Actions.alpha(1f, 0.3f)
		));
	}

}
