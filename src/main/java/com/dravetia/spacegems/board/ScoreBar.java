/*
 * Draws the in-level bar: a background, a number label, the level number, a pause button and an
 * optional multiplier dial. The constructor only creates the widgets; buildLayout scales and
 * places them using unitSize and the origin values that setOriginY derives from the background
 * region. When animated, the number counts up toward targetScore in act. showMultiplier builds a
 * dial that sweeps for a time proportional to its angle, then shrinks and hands off to
 * ScoreBarResetTask, which removes it and resets multiplierLevel.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actions.GameActions;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.SaveData;

public final class ScoreBar extends OrderedGroup {

	public ScoreBar(boolean campaignMode) {
		super();
		
		this.campaignMode = campaignMode;
		
		scoreBackground = new AnimatedImage("score_bg");
		scoreLabel = new TextLabel(SpaceGemsGame.getInstance().fonts.fontScore);
		levelLabel = new TextLabel(SpaceGemsGame.getInstance().fonts.fontScore);
		pauseButton = new AnimatedImage("button_pause");
	}
	
	//-- LOGIC --
	public int multiplierLevel = 1;
	
	public int targetScore = 0;
	
	OrderedActor multiplierGroup;
	public AnimatedImage multiplierImage;

	float displayedScore = 0;
	float countRate;
	
	boolean campaignMode;
	public AnimatedImage scoreBackground;
	TextLabel scoreLabel;
	TextLabel levelLabel;
	AnimatedImage pauseButton;
	
	/**
	 * These are seconds for a full 360-degree sweep; showMultiplier scales it by angle / 360.
	 */
	final float multiplierSweepDuration = 15;
	
	public void buildLayout() {
		
		// ADD DRAWN BACKGROUND
		addActor(scoreBackground);
		scoreBackground.setScale(unitSize);
		// last argument 1 = centre alignment
		scoreBackground.setPosition(.5f * originX, .5f * originY, Align.center);
		
		// SCORE NUMBER
		if (campaignMode) {

			SaveData sd = SpaceGemsGame.getInstance().session.saveData;
			// In campaign mode the number shows the saved moves left. A positive saved fuel value
			// restores the multiplier level from combo and reopens the dial with fuel as its
			// angle.
			setScore(sd.movesLeft, false);
			if (sd.fuel > 0) {
				setMultiplierLevel(sd.combo);
				showMultiplier(sd.fuel);
			}
			
		} else { 
			setScore(0, false);
		}
		
		scoreLabel.setPosition(.8f * originX, .4f * originY, Align.center);
		addActor(scoreLabel);
		scoreLabel.setScale(.9f * unitSize);
		
		// LEVEL INDICATOR
		levelLabel.text = Integer.toString(SpaceGemsGame.getInstance().level.levelNumber);
		levelLabel.setPosition(.405f * originX, .4f * originY, Align.center);
		addActor(levelLabel);
		levelLabel.setScale(.9f * unitSize);
		
		// PAUSE BUTTON!!!
		
		pauseButton.setPosition(.12f * originX, .5f * originY, Align.center);
		addActor(pauseButton);
		pauseButton.setScale(unitSize);
		pauseButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pause clicks are ignored while the board has a bonus pending.
				if (!SpaceGemsGame.getInstance().levelScreen.board.bonusPending) {
					SpaceGemsGame.getInstance().sounds.clickSound.play();
					SpaceGemsGame.getInstance().levelScreen.togglePause(false);
				}
			}		
		});
	}
		
	private void updateScoreLabel(int value) {
		scoreLabel.text = SpaceGemsGame.getInstance().formatNumber(value);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// The count only moves upward, and the clamp stops it at the target. With displayedScore
		// 100 and an animated setScore(160), countRate is 200 per second, so a 0.016 second frame
		// adds 3.2 and the label reaches 160 after about 19 frames.
		if (displayedScore < targetScore) {
			displayedScore += countRate * delta;
			if (displayedScore > targetScore)
				displayedScore = targetScore;
			updateScoreLabel(Math.round(displayedScore));
		}
	}
	
	public void setScore(int newValue, boolean animate) {
		if (animate) {
			countRate = (newValue-displayedScore)/0.3f;
			targetScore = newValue;
		} else {
			targetScore = newValue;
			displayedScore = newValue;
			updateScoreLabel(newValue);
		}
	}
	
	public void setMultiplierLevel(int level) {
		if (level > multiplierLevel) {
			multiplierLevel = level;
		}
	}
	
	// Fits the background to the new height and sets the width to match it
	@Override
	public void setOriginY(float newHeight) {
		super.setOriginY(newHeight);
		float bgh = scoreBackground.region.getRegionHeight();
		float bgw = scoreBackground.region.getRegionWidth();
		// The smaller ratio keeps the whole background inside both extents. A 400 by 100 region
		// with originX 800 and originY 150 gives unitSize 1.5, so the width shrinks to 600.
		unitSize = Math.min(originX/bgw, originY/bgh);
		setHeight(newHeight);
		originX = bgw * unitSize;
		setWidth(originX);
	}
	
	public void showMultiplier(final float angle) {
		if (multiplierGroup != null)
			removeActor(multiplierGroup);		
		
		multiplierGroup = new OrderedActor();
		multiplierGroup.setPosition(originX * 0.84f, originY * .5f, Align.center);
		addActor(multiplierGroup);
		
		AnimatedImage base = new AnimatedImage("multiplier1");
		base.setScale(unitSize);
		multiplierGroup.addActor(base);
		base.setPosition(0f, 0f, Align.center);
		
		multiplierImage = new AnimatedImage("multiplier2");
		multiplierImage.setScale(unitSize);
		multiplierImage.setPosition(0f, 0f, Align.center);
		
		OrderedActor imageHolder = new OrderedActor();
		imageHolder.addActor(multiplierImage);
		// multiplierImage sits in a holder turned half a turn, between the multiplier1 base and
		// the level overlay, all centred on the group origin.
		imageHolder.setRotation(180f);
		imageHolder.setPosition(0f, 0f, Align.center);
		multiplierGroup.addActor(imageHolder);
		
		String levelName = "multiplier3";
		if (multiplierLevel==3)
			levelName = "multiplier4";				
		
		AnimatedImage level = new AnimatedImage(levelName);
		level.setScale(unitSize);
		multiplierGroup.addActor(level);
		level.setPosition(0f, 0f, Align.center);
		
		multiplierImage.setCornerRadius(angle);
		// An angle of 180 tweens for 7.5 seconds. The group then shrinks to nothing while spinning
		// one turn over 0.5 seconds, before ScoreBarResetTask clears it.
		multiplierImage.addAction(Actions.sequence(
				GameActions.createTween(angle / 360 * multiplierSweepDuration),
				Actions.run(new Runnable() {
					@Override
					public void run(){
						
						// Animate the group away, then remove and reset it
						multiplierGroup.addAction(Actions.sequence(
								Actions.parallel(
									Actions.scaleTo(0.0f, 0.0f, 0.5f, null),
									Actions.rotateBy(360.0f, 0.5f, null)
								),
									Actions.run(new ScoreBarResetTask(ScoreBar.this))));
					}
				})
		));
	}
}
