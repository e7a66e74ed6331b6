package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;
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
	 * Current level number, read once at construction; only 1, 4, 6 and 8 build a layout, and
	 * other levels show just the shade and the OK button.
	 */
	int stage;
	int gemType = 2;
	int altGemType = 1;
	float scale = SpacegemsGame.getInstance().scale;
	float rowHigh;
	float rowLow;
	float[] columnX = new float[3];
	float[] rowY = new float[3];
	AnimatedImage [] cells = new AnimatedImage[3];
	AnimatedImage [] strikes = new AnimatedImage[3];
	/**
	 * Stage 1 uses indices 0 to 2. Stage 6 stores gem (column i, row j) at j*3+i, so gemType sits
	 * at 0 to 2 and altGemType at 3 to 5.
	 */
	AnimatedImage [] gems = new AnimatedImage[6]; 
	AnimatedImage flashIcon;
	Tile [] levelLabels = new Tile[2];
	LabelButton okButton;
	/**
	 * Each animate method restarts itself from its own last step, so this flag keeps a second
	 * chain from being stacked on top of the first.
	 */
	boolean animationsPlayed = false;
	
	public TutorialScreen(final float helpX, final float helpY) {
		stage = SpacegemsGame.getInstance().levelProgress.currentLevel();
		c(helpX);
		d(helpY);
		AnimatedImage shade = new AnimatedImage("gray_bg");
		b(shade);
		float s = shade.region.G;
		shade.e(com.badlogic.gdx.g.b.b()*1.2f/s);
		// alignment 1 centers the actor on the given point
		shade.a(i_3*0.5f, j_3*0.5f, 1);
		
		okButton = new LabelButton("OK", "glyph_play", false);
		okButton.e(scale);
		b(okButton);
		okButton.a(new com.badlogic.gdx.f.a.c.c() {
			@Override
			public final void a(com.badlogic.gdx.f.a.f event) {
				closeTutorial();
			}
		});
		// When a level is already loaded or an ad is showing, closeTutorial is also reached from a
		// sequence attached to the button, not only from a tap. closeTutorial tolerates running
		// twice.
		if (SpacegemsGame.getInstance().levelLoaded || SpacegemsGame.getInstance().showingAd) {
			SpacegemsGame.getInstance();
			okButton.a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(1f), com.badlogic.gdx.f.a.a.a.a(new Runnable(){
				@Override
				public final void run() {
					closeTutorial();
				}
			})));
		}

		if (stage == 1) {
			TextLabel howWord = new TextLabel(SpacegemsGame.getInstance().navigator.titleFont);
			howWord.e(scale*1.5f);
			howWord.text = "HOW TO PLAY";
			howWord.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.75f, 1);
			b(howWord);
			TextLabel line1 = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
			line1.e(scale);
			line1.text = "Destroy all gray tiles";
			line1.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.6f, 1);
			b(line1);
			TextLabel line2 = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
			line2.e(scale);
			line2.text = "by doing matches of 3.";
			line2.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.55f, 1);
			b(line2);
			
			okButton.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.2f, 1);
			
			cells[0] = new AnimatedImage("cell1");
			// With cells[0].i_3 at 80, scale at 1 and g.b.a() at 720, d is 80 and the columns sit
			// at 280, 360 and 440; rowLow is one scaled cell (d) above rowHigh.
			float d = cells[0].i_3*scale;
			columnX[0] = com.badlogic.gdx.g.b.a()*0.5f - d;
			columnX[1] = com.badlogic.gdx.g.b.a()*0.5f;
			columnX[2] = com.badlogic.gdx.g.b.a()*0.5f + d;
			rowHigh = com.badlogic.gdx.g.b.b()*0.35f;
			rowLow = com.badlogic.gdx.g.b.b()*0.35f + d;

			// Extra slot at the right column's lower row, where gems[2] starts before it moves up
			// into the row.
			AnimatedImage bonusGoalSlot = new AnimatedImage("gold_bg");
			bonusGoalSlot.e(scale);
			bonusGoalSlot.a(columnX[2], rowLow, 1);
			b(bonusGoalSlot);
			
			for (int i=0; i<3; i++) {
				AnimatedImage goalSlot = new AnimatedImage("gold_bg");
				goalSlot.e(scale);
				goalSlot.a(columnX[i], rowHigh, 1);
				b(goalSlot);
			}

			AnimatedImage bonusGoalRim = new AnimatedImage("black_bg");
			// The rims get 2f/g.b.a() more scale than the slots; for 720 that is about 0.0028.
			bonusGoalRim.e(scale + (2f/com.badlogic.gdx.g.b.a()));
			bonusGoalRim.a(columnX[2], rowLow, 1);
			b(bonusGoalRim);
			
			for (int i=0; i<3; i++) {
				AnimatedImage goalRim = new AnimatedImage("black_bg");
				goalRim.e(scale + (2f/com.badlogic.gdx.g.b.a()));
				goalRim.a(columnX[i], rowHigh, 1);
				b(goalRim);
				
				// cells[0] was already created to measure d, so it is reused here and not
				// replaced.
				if (cells[i] == null) {
					cells[i] = new AnimatedImage("cell1");
				}
				cells[i].e(scale);
				cells[i].a(columnX[i], rowHigh, 1);
				b(cells[i]);
				
				strikes[i] = new AnimatedImage("strike");
				strikes[i].e(scale);
				strikes[i].a(columnX[i], rowHigh, 1);
				b(strikes[i]);
				strikes[i].g(0f);
				
				gems[i] = new AnimatedImage(JewelTile.colorName(gemType));
				gems[i].e(scale);
				// gems[2] starts one row lower, so the top row only becomes a line of three once
				// it moves up.
				gems[i].a(columnX[i], i<2 ? rowHigh : rowLow, 1);
				b(gems[i]);
			}
		}
		
		if (stage == 4) {
			TextLabel howWord = new TextLabel(SpacegemsGame.getInstance().navigator.titleFont);
			howWord.e(scale*1.5f);
			howWord.text = "HOW TO PLAY";
			howWord.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.75f, 1);
			b(howWord);
			TextLabel line1 = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
			line1.e(scale);
			line1.text = "Match more jewels in one move";
			line1.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.6f, 1);
			b(line1);
			TextLabel line2 = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
			line2.e(scale);
			line2.text = "to get bonuses.";
			line2.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.55f, 1);
			b(line2);

			for (int i=0; i<=1; i++) {
				// Two example rows: "4x" at 0.42 of the height and "5x" at 0.3.
				float rowYV = com.badlogic.gdx.g.b.b()*0.42f;
				if (i==1) {
					rowYV = com.badlogic.gdx.g.b.b()*0.3f;
				}
				
				TextLabel bonusText = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
				bonusText.e(scale*1.5f);
				bonusText.text = i==0 ? "4x" : "5x";
				bonusText.a(com.badlogic.gdx.g.b.a()*0.18f, rowYV, 1);
				b(bonusText);
				
				AnimatedImage gem = new AnimatedImage(JewelTile.colorName(gemType));
				gem.e(scale);
				gem.a(com.badlogic.gdx.g.b.a()*0.3f, rowYV, 1);
				b(gem);
				
				TextLabel arrow = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
				arrow.e(scale*1.5f);
				arrow.text = "-->";
				arrow.a(com.badlogic.gdx.g.b.a()*0.45f, rowYV, 1);
				b(arrow);
				
				Tile jewel;
				if (i==0) {
					jewel = Tile.fromCode("J" + gemType);
					jewel.addCoatingByCode("F");
				} else {
					jewel = Tile.fromCode("K0");
				}
				jewel.e(scale);
				jewel.a(com.badlogic.gdx.g.b.a()*0.6f, rowYV, 1);
				b(jewel);

				TextLabel plusText = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
				plusText.e(scale*1.5f);
				plusText.text = "+";
				plusText.a(com.badlogic.gdx.g.b.a()*0.7f, rowYV, 1);
				b(plusText);
				
				MeteorStone meteor = new MeteorStone(MeteorStone.Kind.BASIC);
				meteor.a(com.badlogic.gdx.g.b.a()*0.8f, rowYV, 1);
				b(meteor);
				meteor.tail.c(1f, 3f);
				meteor.f(-45f);
			}
			// Placed at 0.15 instead of 0.2, below the lower example row at 0.3.
			okButton.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.15f, 1);
		}
		
		if (stage == 6) {
			TextLabel howWord = new TextLabel(SpacegemsGame.getInstance().navigator.titleFont);
			howWord.e(scale*1.5f);
			howWord.text = "HOW TO PLAY";
			howWord.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.75f, 1);
			b(howWord);
			TextLabel line1 = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
			line1.e(scale);
			line1.text = "Make two matches in one move";
			line1.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.6f, 1);
			b(line1);
			TextLabel line2 = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
			line2.e(scale);
			line2.text = "to get a flash.";
			line2.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.55f, 1);
			b(line2);
			
			okButton.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.2f, 1);
			
			layoutFlashTutorial();
		}
		
		if (stage == 8) {
			TextLabel howWord = new TextLabel(SpacegemsGame.getInstance().navigator.titleFont);
			howWord.e(scale*1.5f);
			howWord.text = "HOW TO PLAY";
			howWord.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.75f, 1);
			b(howWord);
			TextLabel line1 = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
			line1.e(scale);
			line1.text = "Combine special jewels";
			line1.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.6f, 1);
			b(line1);
			TextLabel line2 = new TextLabel(SpacegemsGame.getInstance().navigator.bodyFont);
			line2.e(scale);
			line2.text = "to maximize their powers.";
			line2.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.55f, 1);
			b(line2);
			
			okButton.a(com.badlogic.gdx.g.b.a()*0.5f, com.badlogic.gdx.g.b.b()*0.2f, 1);
			
			layoutCombineTutorial();
		}

	}
	/**
	 * Removes the help overlay from the board and lets play continue.
	 */
	static void closeTutorial() {
		// Static and reached through the game singleton, so the button listener and the sequence
		// can both call it. resumePlay runs even when the overlay was already removed, so a second
		// call only resumes play.
		if (SpacegemsGame.getInstance() != null && SpacegemsGame.getInstance().screenRouter != null
				&& SpacegemsGame.getInstance().screenRouter.gameBoard != null) {
			GameBoard board = SpacegemsGame.getInstance().screenRouter.gameBoard;
			if (board.helpOverlay != null) {
				board.helpOverlay.a();
				board.helpOverlay = null;
				int level = SpacegemsGame.getInstance().levelProgress.currentLevel();
				// Level 8 closes without resetting the hint state.
				if (level == 1 || level == 4 || level == 6) {
					board.hintTimer = -1f;
					board.hintPending = true;
				}
			}
			SpacegemsGame.getInstance().screenRouter.gameBoard.resumePlay();
		}
	}
	private void layoutFlashTutorial() {
		cells[0] = new AnimatedImage("cell1");
		float d = cells[0].i_3*scale;
		columnX[0] = com.badlogic.gdx.g.b.a()*0.5f - d;
		columnX[1] = com.badlogic.gdx.g.b.a()*0.5f;
		columnX[2] = com.badlogic.gdx.g.b.a()*0.5f + d;
		rowHigh = com.badlogic.gdx.g.b.b()*0.35f;
		rowLow = com.badlogic.gdx.g.b.b()*0.35f + d;

		for (int i=0; i<3; i++) {
			for (int j=0; j<=1; j++) {
				AnimatedImage goalSlot = new AnimatedImage("gold_bg");
				goalSlot.e(scale);
				goalSlot.a(columnX[i], j==0 ? rowHigh : rowLow, 1);
				b(goalSlot);
			}
		}
		for (int i=0; i<3; i++) {
			for (int j=0; j<=1; j++) {
				AnimatedImage goalRim = new AnimatedImage("black_bg");
				goalRim.e(scale + (2f/com.badlogic.gdx.g.b.a()));
				goalRim.a(columnX[i], j==0 ? rowHigh : rowLow, 1);
				b(goalRim);
			}
		}
		
		for (int i=0; i<3; i++) {
			for (int j=0; j<=1; j++) {
				final AnimatedImage gem = new AnimatedImage(JewelTile.colorName(j==0 ? gemType : altGemType));
				gem.e(scale);
				// the right column starts with the two rows swapped
				gem.a(columnX[i], (i==2) || (i==5) ? j==0 ? rowLow : rowHigh : j==0 ? rowHigh : rowLow, 1);
				b(gem);
				gems[j*3+i] = gem;
			}
		}

		flashIcon = new AnimatedImage("flash_icon");
		flashIcon.e(scale);
		// Sits where gems[2] lands after the swap and starts at 0f.
		flashIcon.a(columnX[2], rowHigh, 1);
		flashIcon.e(0f);
		b(flashIcon);
	}
	private void layoutCombineTutorial() {
		AnimatedImage cell = new AnimatedImage("cell1");
		float d = cell.i_3*scale;
		// Both tiles share the centre column. rowY[0] and rowY[1] are half a cell below and above
		// 0.4 of the height. With g.b.b() at 1280 and d at 80, they are 472 and 552.
		columnX[0] = com.badlogic.gdx.g.b.a()*0.5f;
		columnX[1] = com.badlogic.gdx.g.b.a()*0.5f;
		rowY[0] = com.badlogic.gdx.g.b.b()*0.4f - d*0.5f;
		rowY[1] = com.badlogic.gdx.g.b.b()*0.4f + d*0.5f;
		
		for (int i=0; i<2; i++) {
			AnimatedImage goalSlot = new AnimatedImage("gold_bg");
			goalSlot.e(scale);
			goalSlot.a(columnX[i], rowY[i], 1);
			b(goalSlot);
		}
		for (int i=0; i<2; i++) {
			AnimatedImage goalRim = new AnimatedImage("black_bg");
			goalRim.e(scale + (2f/com.badlogic.gdx.g.b.a()));
			goalRim.a(columnX[i], rowY[i], 1);
			b(goalRim);
		}
		
		for (int i=0; i<2; i++) {
			Tile jewel = JewelTile.fromCode("J" + (i==0 ? gemType : altGemType));
			jewel.e(scale);
			jewel.a(columnX[i], rowY[i], 1);
			b(jewel);
			levelLabels[i] = jewel;
		}
		refreshLevelLabels();
	}
	/**
	 * Starting coatings: "Lv" on the first tile and "F0" on the second. The combine animation
	 * calls this again to put them back before it repeats.
	 */
	private void refreshLevelLabels() {
		for (int i=0; i<2; i++) {
			levelLabels[i].addCoatingByCode(i==0 ? "Lv" : "F0");
		}
	}
	@Override
	public final void a(float delta) {
		// Animations begin only after the screen transition ends, and only once; from then on each
		// chain repeats itself.
		super.a(delta);
		if (!animationsPlayed && !BaseScreen.isTransitioning()) {
			if (stage == 1) {
				animateDestroyTiles();
			}
			if (stage == 6) {
				animateFlashTutorial();
			}
			if (stage == 8) {
				animateCombineTutorial();
			}
			animationsPlayed = true;
		}
	}
	public final void animateDestroyTiles() {
		final TutorialScreen help = this;
		// Only gems[2]'s sequence calls back into this method, so each pass gives every actor a
		// new sequence. gems[2] is put back at rowLow first, so every pass starts from the same
		// layout.
		gems[2].a(com.badlogic.gdx.f.a.a.a.a(
				com.badlogic.gdx.f.a.a.a.a(0.5f),
				com.badlogic.gdx.f.a.a.a.a(columnX[2], rowHigh, 0.3f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0f, 0.2f, null),
				com.badlogic.gdx.f.a.a.a.a(0.8f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0f),
				com.badlogic.gdx.f.a.a.a.b(scale, scale, 0f, null),
				com.badlogic.gdx.f.a.a.a.a(columnX[2], rowLow, 0f),
				com.badlogic.gdx.f.a.a.a.a(1f),
				com.badlogic.gdx.f.a.a.a.b(1f, 1f),
				com.badlogic.gdx.f.a.a.a.a(new Runnable() {
					@Override
					public final void run() {
						help.animateDestroyTiles();
					}
				})
			));
		for (int i=0; i<=1; i++) {
			// The leading 0.8f equals the 0.5f plus 0.3f that gems[2] takes to reach rowHigh,
			// which keeps the two fixed gems in step with the moving one.
			gems[i].a(com.badlogic.gdx.f.a.a.a.a(
				com.badlogic.gdx.f.a.a.a.a(0.8f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0f, 0.2f, null),
				com.badlogic.gdx.f.a.a.a.a(0.8f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0f),
				com.badlogic.gdx.f.a.a.a.b(scale, scale, 0f, null),
				com.badlogic.gdx.f.a.a.a.a(1f),
				com.badlogic.gdx.f.a.a.a.b(1f, 1f)
			));
		}
		for (int i=0; i<3; i++) {
			strikes[i].a(
					com.badlogic.gdx.f.a.a.a.a(
							com.badlogic.gdx.f.a.a.a.a(0.8f), com.badlogic.gdx.f.a.a.a.b(1f, 0.5f),
							com.badlogic.gdx.f.a.a.a.b(0f, 0.5f), com.badlogic.gdx.f.a.a.a.a(1f)
					)
			);
		}
		for (int i=0; i<3; i++) {
			cells[i].a(
					com.badlogic.gdx.f.a.a.a.a(
							com.badlogic.gdx.f.a.a.a.a(1.3f),
							com.badlogic.gdx.f.a.a.a.b(com.badlogic.gdx.f.a.a.a.b(0f, 0f, 0.5f, null),
									com.badlogic.gdx.f.a.a.a.b(360f, 0.5f, null)),
							com.badlogic.gdx.f.a.a.a.a(1f),
							com.badlogic.gdx.f.a.a.a.b(0f, 0f),
							com.badlogic.gdx.f.a.a.a.b(scale, scale, 0f, null),
							com.badlogic.gdx.f.a.a.a.b(1f, 1f)
					)
			);
		}
	}
	public final void animateFlashTutorial() {
		final TutorialScreen help = this;
		// Swap half one: gems[2] rises to rowHigh while gems[5] drops to rowLow. That completes
		// both rows at once. Both are moved back to their start rows before the method repeats.
		gems[2].a(com.badlogic.gdx.f.a.a.a.a(
				com.badlogic.gdx.f.a.a.a.a(0.5f),
				com.badlogic.gdx.f.a.a.a.a(columnX[2], rowHigh, 0.3f),
				com.badlogic.gdx.f.a.a.a.a(1.5999999f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0.3f),
				com.badlogic.gdx.f.a.a.a.b(scale, scale, 0f, null),
				com.badlogic.gdx.f.a.a.a.a(columnX[2], rowLow, 0f),
				com.badlogic.gdx.f.a.a.a.a(1f),
				com.badlogic.gdx.f.a.a.a.b(1f, 1f),
				com.badlogic.gdx.f.a.a.a.a(new Runnable() {
					@Override
					public final void run() {
						help.animateFlashTutorial();
					}
				})
			));
		
		gems[5].a(com.badlogic.gdx.f.a.a.a.a(
				com.badlogic.gdx.f.a.a.a.a(0.5f),
				com.badlogic.gdx.f.a.a.a.a(columnX[2], rowLow, 0.3f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0f, 0.2f, null),
				com.badlogic.gdx.f.a.a.a.a(1.7f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0f),
				com.badlogic.gdx.f.a.a.a.b(scale, scale, 0f, null),
				com.badlogic.gdx.f.a.a.a.a(columnX[2], rowHigh, 0f),
				com.badlogic.gdx.f.a.a.a.a(1f),
				com.badlogic.gdx.f.a.a.a.b(1f, 1f)
			));
		
		// Maps 0..3 to indices 0, 1, 3 and 4, which skips gems[2] and gems[5] because they have
		// their own swap sequences.
		for (int i=0; i<=3; i++) {
			int actual = i < 2 ? i : i+1;
			gems[actual].a(com.badlogic.gdx.f.a.a.a.a(
				com.badlogic.gdx.f.a.a.a.a(0.8f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0f, 0.2f, null),
				com.badlogic.gdx.f.a.a.a.a(1.7f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0f),
				com.badlogic.gdx.f.a.a.a.b(scale, scale, 0f, null),
				com.badlogic.gdx.f.a.a.a.a(1f),
				com.badlogic.gdx.f.a.a.a.b(1f, 1f)
			));
		}
		// Also starts after 0.8f, when the swap completes on top of the icon's position.
		flashIcon.a(
				com.badlogic.gdx.f.a.a.a.a(
						com.badlogic.gdx.f.a.a.a.a(0.8f),
						com.badlogic.gdx.f.a.a.a.b(scale*2f, scale*2f, 0.2f, null),
						com.badlogic.gdx.f.a.a.a.b(scale, scale, 0.7f, com.badlogic.gdx.math.e.M),
						com.badlogic.gdx.f.a.a.a.a(0.7f),
						com.badlogic.gdx.f.a.a.a.b(0f, 0.3f),
						com.badlogic.gdx.f.a.a.a.b(0f, 0f, 0f, null),
						com.badlogic.gdx.f.a.a.a.b(1f, 0f),
						com.badlogic.gdx.f.a.a.a.a(1f)
				)
		);
		
	}
	public final void animateCombineTutorial() {
		// levelLabels[0] moves to rowY[1] while levelLabels[1] moves to rowY[0], then both move
		// back. Only this chain calls animateCombineTutorial again.
		levelLabels[0].a(com.badlogic.gdx.f.a.a.a.a(
				com.badlogic.gdx.f.a.a.a.a(2.5f), 
				com.badlogic.gdx.f.a.a.a.a(columnX[1], rowY[1], 0.3f),
				com.badlogic.gdx.f.a.a.a.a(new Runnable() {
					@Override
					public final void run() {
						// After the swap each tile gets the other tile's starting code, so each
						// carries both codes until the removal steps that follow.
						for (int i=0; i<2; i++) {
							Obstacle ob = levelLabels[i].addCoatingByCode(i==0 ? "F0" : "Lv");
							ob.e(0f);
							ob.a(com.badlogic.gdx.f.a.a.a.a(
									com.badlogic.gdx.f.a.a.a.b(1.5f, 1.5f, 0.3f, null),
									com.badlogic.gdx.f.a.a.a.b(1f, 1f, 0.5f, com.badlogic.gdx.math.e.P)
							));
						}
					}
				}), com.badlogic.gdx.f.a.a.a.a(columnX[0], rowY[0], 0.3f), 
				com.badlogic.gdx.f.a.a.a.a(2.5f),
				com.badlogic.gdx.f.a.a.a.b(
						com.badlogic.gdx.f.a.a.a.b(0f, 0.3f),
						com.badlogic.gdx.f.a.a.a.a(
								com.badlogic.gdx.f.a.a.a.a(0.15f),
								com.badlogic.gdx.f.a.a.a.a(new Runnable() {
									@Override
									public final void run() {
										levelLabels[0].removeCoating(levelLabels[0].findCoating(Fire.class));
										levelLabels[1].removeCoating(levelLabels[1].findCoating(Fire.class));
									}
								}),
								com.badlogic.gdx.f.a.a.a.a(0.15f)
						)
				),
				com.badlogic.gdx.f.a.a.a.a(new Runnable() {
					@Override
					public final void run() {
						levelLabels[0].removeCoating(levelLabels[0].findCoating(FlashIcon.class));
						levelLabels[1].removeCoating(levelLabels[1].findCoating(FlashIcon.class));
					}
				}),
				com.badlogic.gdx.f.a.a.a.a(1f),
				com.badlogic.gdx.f.a.a.a.a(new Runnable() {
					@Override
					public final void run() {
						refreshLevelLabels();
					}
				}),
				com.badlogic.gdx.f.a.a.a.b(1f, 0.3f),
				com.badlogic.gdx.f.a.a.a.a(new Runnable() {
					@Override
					public final void run() {
						animateCombineTutorial();
					}
				})
		));
		levelLabels[1].a(com.badlogic.gdx.f.a.a.a.a(
				com.badlogic.gdx.f.a.a.a.a(2.5f),
				com.badlogic.gdx.f.a.a.a.a(columnX[0], rowY[0], 0.3f),
				com.badlogic.gdx.f.a.a.a.a(columnX[1], rowY[1], 0.3f),
				com.badlogic.gdx.f.a.a.a.a(2.5f),
				com.badlogic.gdx.f.a.a.a.b(0f, 0.3f),
				com.badlogic.gdx.f.a.a.a.a(1f),
				com.badlogic.gdx.f.a.a.a.b(1f, 0.3f)
		));
	}

}
