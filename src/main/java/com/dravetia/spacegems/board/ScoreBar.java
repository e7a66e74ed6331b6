package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.actions.GameActions;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.SaveData;

/**
 * Top bar holding the score, the level number, the pause button and a timed multiplier badge.
 */
public final class ScoreBar extends OrderedGroup {

	public ScoreBar(boolean campaignMode) {
		super();
		
		this.campaignMode = campaignMode;
		
		scoreBackground = new AnimatedImage("score_bg");
		scoreLabel = new TextLabel(SpacegemsGame.getInstance().navigator.labelFont);
		levelLabel = new TextLabel(SpacegemsGame.getInstance().navigator.labelFont);
		pauseButton = new AnimatedImage("button_pause");
	}
	
	//-- LOGIC --
	public int multiplierLevel = 1;
	
	public int targetScore = 0;
	
	OrderedActor multiplierGroup;
	public AnimatedImage multiplierImage;

	int displayedScore = 0;
	float countRate;
	
	boolean campaignMode;
	public AnimatedImage scoreBackground;
	TextLabel scoreLabel;
	TextLabel levelLabel;
	AnimatedImage pauseButton;
	
	/**
	 * Seconds for a full 360-degree multiplier sweep.
	 */
	final float scoreRollDuration = 15;
	
	public void buildLayout() {
		
		// ADD DRAWN BACKGROUND
		b(scoreBackground);
		scoreBackground.e(unitSize);
		// last argument 1 = centre alignment
		scoreBackground.a(.5f * originX, .5f * originY, 1);
		
		// SCORE NUMBER
		if (campaignMode) {

			SaveData sd = SpacegemsGame.getInstance().session.saveData;
			// In campaign mode the number shown is the saved movesLeft. The multiplier is restored
			// only while fuel is above zero.
			setScore(sd.movesLeft, false);
			if (sd.fuel > 0) {
				setMultiplierLevel(sd.combo);
				showMultiplier(sd.fuel);
			}
			
		} else { 
			setScore(0, false);
		}
		
		scoreLabel.a(.8f * originX, .4f * originY, 1);
		b(scoreLabel);
		scoreLabel.e(.9f * unitSize);
		
		// LEVEL INDICATOR
		levelLabel.text = Integer.toString(SpacegemsGame.getInstance().levelProgress.currentLevel);
		levelLabel.a(.405f * originX, .4f * originY, 1);
		b(levelLabel);
		levelLabel.e(.9f * unitSize);
		
		// PAUSE BUTTON!!!
		
		pauseButton.a(.12f * originX, .5f * originY, 1);
		b(pauseButton);
		pauseButton.e(unitSize);
		pauseButton.a(new com.badlogic.gdx.f.a.c.c() {
			@Override
			public void a(com.badlogic.gdx.f.a.f btn) {
				// Taps are ignored while a bonus is pending.
				if (!SpacegemsGame.getInstance().screenRouter.currentScreen.bonusPending) {
					SpacegemsGame.getInstance().effects.clickSound.play();
					SpacegemsGame.getInstance().screenRouter.togglePause(false);
				}
			}		
		});
	}
		
	private void updateScoreLabel(int value) {
		scoreLabel.text = SpacegemsGame.getInstance().formatNumber(value);
	}
	
	@Override
	public void a(float delta) {
		super.a(delta);
		
		// Counts upward only and clamps at the target, so the label never overshoots it.
		if (displayedScore < targetScore) {
			displayedScore += countRate * delta;
			if (displayedScore > targetScore)
				displayedScore = targetScore;
			updateScoreLabel(Math.round(displayedScore));
		}
	}
	
	public void setScore(int newValue, boolean animate) {
		if (animate) {
			// This rate covers the gap in 0.3 seconds. Going from 100 to 400 gives 1000 per
			// second.
			countRate = (newValue-displayedScore)/0.3f;
			targetScore = newValue;
		} else {
			targetScore = newValue;
			displayedScore = newValue;
			updateScoreLabel(newValue);
		}
	}
	
	public void setMultiplierLevel(int level) {
		// The level only rises here, and ScoreBarResetTask sets it back to 1.
		if (level > multiplierLevel) {
			multiplierLevel = level;
		}
	}
	
	// Fits the background to the new height and sets the width to match it
	@Override
	public void setOriginY(float newHeight) {
		super.setOriginY(newHeight);
		float bgh = scoreBackground.region.G;
		float bgw = scoreBackground.region.F;
		// A uniform scale that fits the background inside both bounds. For a 400x100 background
		// with bounds 800 and 50, min(2, 0.5) = 0.5 gives a width of 200.
		unitSize = Math.min(originX/bgw, originY/bgh);
		d(newHeight);
		originX = bgw * unitSize;
		c(originX);
	}
	
	public void showMultiplier(final float angle) {
		// A running badge is removed first, so only one exists at a time.
		if (multiplierGroup != null)
			c(multiplierGroup);		
		
		multiplierGroup = new OrderedActor();
		multiplierGroup.a(originX * 0.84f, originY * .5f, 1);
		b(multiplierGroup);
		
		AnimatedImage base = new AnimatedImage("multiplier1");
		base.e(unitSize);
		multiplierGroup.b(base);
		base.a(0f, 0f, 1);
		
		multiplierImage = new AnimatedImage("multiplier2");
		multiplierImage.e(unitSize);
		multiplierImage.a(0f, 0f, 1);
		
		OrderedActor s = new OrderedActor();
		s.b(multiplierImage);
		s.f(180f);
		s.a(0f, 0f, 1);
		multiplierGroup.b(s);
		
		String levelName = "multiplier3";
		// Level 3 uses multiplier4, and every other level uses multiplier3.
		if (multiplierLevel==3)
			levelName = "multiplier4";				
		
		AnimatedImage level = new AnimatedImage(levelName);
		level.e(unitSize);
		multiplierGroup.b(level);
		level.a(0f, 0f, 1);
		
		multiplierImage.setCornerRadius(angle);
		// The tween length scales with the angle, so 180 gives 7.5 seconds. When it ends, the
		// group shrinks and spins away over 0.5 seconds and is then reset.
		multiplierImage.a(com.badlogic.gdx.f.a.a.a.a(
				GameActions.createTween(angle / 360 * scoreRollDuration),
				com.badlogic.gdx.f.a.a.a.a(new Runnable() {
					@Override
					public void run(){
						
						// Animate the group away, then remove and reset it
						multiplierGroup.a(com.badlogic.gdx.f.a.a.a.a(
								com.badlogic.gdx.f.a.a.a.b(
									com.badlogic.gdx.f.a.a.a.b(0.0f, 0.0f, 0.5f, null),
									com.badlogic.gdx.f.a.a.a.b(360.0f, 0.5f, null)
								),
									com.badlogic.gdx.f.a.a.a.a(new ScoreBarResetTask(ScoreBar.this))));
					}
				})
		));
	}
}
