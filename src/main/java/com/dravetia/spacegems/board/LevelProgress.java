/*
 * Drives a level HUD bar that shows remaining time, remaining moves or score toward stars,
 * depending on the level mode. The constructor reads level and ad settings. setOriginY then fixes
 * the pixel scale, and only after that can layoutBar add, scale and place the child images and
 * apply restored state. Each act frame counts time down, raises the out-of-time or out-of-moves
 * message, eases the fill toward its target, refreshes the label, and plays threshold sounds and
 * glow pulses. resetToAdBonus refills time and moves in place.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.Level;

public final class LevelProgress extends OrderedGroup {

	// bar position
	float barCenterX;
	float barCenterY;
	/**
	 * Vertical centre shared by fill, glow, fire and label, set in layoutBar.
	 */
	float fillY;
	
	// bar visual properties
	public AnimatedImage bar;
	AnimatedImage caption;
	AnimatedImage fill;
	AnimatedImage fire;
	TextLabel timerLabel;
	AnimatedImage glow;
	final float fillScale = 1.20f;
	float fillX;
	
	// bar content
	// timed mode
	public float timeLeft;
	/**
	 * Value shown by the label and fill. It drops at once with timeLeft but eases upward when time
	 * is added, so refills animate.
	 */
	float displayTime;
	public float totalTime;
	/**
	 * Last frame's timeLeft, so each threshold sound below fires only on the frame the time
	 * crosses it.
	 */
	float prevTimeLeft;
	// moves mode
	public int movesLeft;
	int maxMoves;
	/**
	 * Idle seconds still to wait after moves reach zero before "NO MOVES" is shown.
	 */
	float noMovesTimer;
	final float noMovesDelay = 1.f;
	// infinite mode
	float progress = 1;
	int starTarget;

	AnimatedImage[] bigStars = new AnimatedImage[3];
	AnimatedImage[] litStars = new AnimatedImage[3];
	
	/**
	 * Padding on each side of the bar, 5% of the bar region width, counted in getBarWidth.
	 */
	float padding;
	float extraWidth;
	public float elapsed = 0;
	public boolean finished = false;
	boolean active = false;
	
	boolean restoring = false;
	
	public LevelProgress(boolean restored) {
		
		// initialize state
		
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE)
			progress = 0;
		// The extra 0.99 s keeps the first whole second on screen: a levelTime of 60 gives 60.99,
		// which updateLabel shows as "1:00".
		totalTime = SpaceGemsGame.getInstance().level.levelTime + 0.99f;
		timeLeft = totalTime;
		displayTime = timeLeft;
		prevTimeLeft = timeLeft;
			
		int availableMoves = 200;
		// levelNumber is 1-based. Levels beyond the moveCounts table fall back to 200 moves with
		// no ad addition.
		if (SpaceGemsGame.getInstance().level.levelNumber <= SpaceGemsGame.getInstance().level.moveCounts.length) {
			availableMoves = SpaceGemsGame.getInstance().level.moveCounts[SpaceGemsGame.getInstance().level.levelNumber-1] + SpaceGemsGame.getInstance().ads.settings.max_moves_addition;
		}
		maxMoves = availableMoves;
		movesLeft = availableMoves;
		noMovesTimer = noMovesDelay;
		
		starTarget = SpaceGemsGame.getInstance().level.getMaxScore();
		restoring = restored;

		// create the hierarchy

		bar = new AnimatedImage("progress_bar");
		String captionName = null;
		switch(SpaceGemsGame.getInstance().level.mode) {
			case INFINITE:
				captionName = "stars_caption";
				break;
			case MOVES:
				captionName = "moves_caption";
				break;
			case TIMED:
				captionName = "time_caption";
				break;
			default:
				break;
		}
		caption = new AnimatedImage(captionName);
		String fillName = "progress_bar_fill1";
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE)
			fillName = "progress_bar_fill2";
		fill = new AnimatedImage(fillName);
		
		padding = bar.region.getRegionWidth() * .05f;
		extraWidth = 0.f;
		
		if(SpaceGemsGame.getInstance().level.mode != Level.Mode.INFINITE) {
			timerLabel = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
			glow = new AnimatedImage("progress_bar_fill3");
		}
		
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
			
			fire = new AnimatedImage("progress_bar_fire1");
			TextureRegion[] fireFrames = new TextureRegion[]{
					SpaceGemsGame.getInstance().getAtlas().findRegion("progress_bar_fire1"),
					SpaceGemsGame.getInstance().getAtlas().findRegion("progress_bar_fire2"),
					SpaceGemsGame.getInstance().getAtlas().findRegion("progress_bar_fire3")
			};
			// Three fire frames at 0.05 s each, looping.
			Animation anim = new Animation<>(0.05f, (Object[]) fireFrames);
			fire.setAnimation(anim);
			fire.looping = true;
			
		}
		
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) {
			
			for(int ii = 0; ii < 3; ii++)
				bigStars[ii] = new AnimatedImage("star_big1");
			
		}
		
	}
	
	int lastPhase = 0;
	Action pulseAction = null;
	/**
	 * Rebuilds the glow pulse only when the phase changes, so calling it every frame doesn't
	 * restart the animation. Phase 0 fades the glow out over 0.1 s. Phases 1, 2 and 3 fade it in
	 * and out with half-cycles of 1 s, 0.5 s and 0.2 s, repeated repeatCount times.
	 */
	private void updatePulse(int phase, int repeatCount) {
		if(phase != lastPhase) {
			if(pulseAction != null) {
				glow.removeAction(pulseAction);
				pulseAction = null;
			}
			if(phase > 0) {
				float duration = 0.2f;
				if(phase == 2)
					duration = 0.5f;
				if(phase == 1)
					duration = 1.f;
				pulseAction = Actions.repeat(repeatCount, Actions.sequence(Actions.alpha(1.f, duration), Actions.alpha(0.f, duration)));
				glow.addAction(pulseAction);
			}
			else {
				glow.addAction(Actions.alpha(0.f, 0.1f));
			}
			lastPhase = phase;
		}
	}
	
	@Override
    public final void act(float dt) {
		
		// All counting, child actions and fill updates freeze while capturing, inactive or while a
		// board bonus is pending. The sound and pulse checks after this block still run.
		if(!SpaceGemsGame.isCapturing() && active && !SpaceGemsGame.getInstance().levelScreen.board.bonusPending) {
			
			super.act(dt);

			// update the timer
			boolean paused = SpaceGemsGame.getInstance().levelScreen.isPaused();
			if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED || SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
				if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED && !paused) {
					timeLeft -= dt;
				}

				String outputScreen = null;
				if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED && timeLeft < 0.f) {
					outputScreen = "TIME OUT";
					timeLeft = 0.f;
				}
				if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES && movesLeft <= 0 && SpaceGemsGame.getInstance().levelScreen.board.isIdle()) {
					if(noMovesTimer > 0f)
						noMovesTimer -= dt;
					else
						outputScreen = "NO MOVES";
				}
				// setCapturing(true) stops the block above on later frames, so the message, lock
				// and sound happen once.
				if(outputScreen != null && !SpaceGemsGame.getInstance().levelScreen.board.outOfSpace && !finished && !paused) {
					SpaceGemsGame.getInstance().levelScreen.showMessage(outputScreen);
					SpaceGemsGame.setCapturing(true);
					SpaceGemsGame.getInstance().levelScreen.board.setLocked(true);
					SpaceGemsGame.getInstance().sounds.timeOutSound.play();
				}
				// update cosmetic
				if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
					if(timeLeft <= displayTime) {
						displayTime = timeLeft;
					}
					else {
						// Closes a fraction dt*3 of the gap each frame. At 60 fps that is about 5%
						// of the gap per frame.
						displayTime = displayTime + (timeLeft-displayTime) * (dt*3.f);
					}
				}
			}
			
			updateFill(dt);
			
			updateLabel();
			
			// elapsed grows only during the board's first 20 seconds, unless the mode is timed or
			// levelLoaded is set.
			if((SpaceGemsGame.getInstance().levelScreen.getElapsedTime() - SpaceGemsGame.getInstance().levelScreen.board.startTime) < 20.f || SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED || SpaceGemsGame.getInstance().levelLoaded)
				elapsed += dt;
		}
		
		// time : time play events
		if(timeLeft < 31.f && prevTimeLeft >= 31.f) {
			SpaceGemsGame.getInstance().sounds.timeTicking1Sound.play();
			if(SpaceGemsGame.getInstance().ads.settings.rewarded_ads_enabled > 0) {
				if(!SpaceGemsGame.getInstance().ads.getRewardedAdId().isEmpty())
					SpaceGemsGame.getInstance().platform.loadRewardedVideo(SpaceGemsGame.getInstance().ads.getRewardedAdId());
			}
		}
		if(timeLeft < 16.f && prevTimeLeft >= 16.f) {
			SpaceGemsGame.getInstance().sounds.timeTicking1Sound.play();
			addAction(Actions.sequence(Actions.delay(1.55f), Actions.run(new Runnable(){@Override public final void run() { SpaceGemsGame.getInstance().sounds.timeTicking1Sound.play(); }})));
		}
		// One tick now and two more one second apart, for the last three seconds.
		if(timeLeft < 3.f && prevTimeLeft >= 3.f) {
			SpaceGemsGame.getInstance().sounds.timeTicking2Sound.play();
			addAction(Actions.sequence(Actions.delay(1.f), Actions.run(new Runnable(){@Override public final void run() { SpaceGemsGame.getInstance().sounds.timeTicking2Sound.play(); }}),
							 Actions.delay(1.f), Actions.run(new Runnable(){@Override public final void run() { SpaceGemsGame.getInstance().sounds.timeTicking2Sound.play(); }})));
		}
		// bar animations
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
			if(timeLeft > 31.f)
				updatePulse(0, RepeatAction.FOREVER);
			else if(timeLeft > 16.f)
				updatePulse(1, RepeatAction.FOREVER);
			else if(timeLeft > 3.f)
				updatePulse(2, RepeatAction.FOREVER);
			else
				updatePulse(3, RepeatAction.FOREVER);
		}
		
		if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
			// With zero moves no phase is chosen, so the last pulse remains.
			if(movesLeft > 3)
				updatePulse(0, 3);
			else if(movesLeft > 2)
				updatePulse(1, 3);
			else if(movesLeft > 1)
				updatePulse(2, 3);
			else if(movesLeft > 0)
				updatePulse(3, 3);
		}
		
		prevTimeLeft = timeLeft;

    }

	private void updateLabel() {
		if(timerLabel != null) {
			if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
				// For example, displayTime 75.4 gives mins 1 and secs 15, shown as "1:15". A value
				// of 5.2 gives "0:05".
				int mins = (int) Math.floor(displayTime/60.f);
				int secs = (int) Math.floor(displayTime - mins*60.f);
				timerLabel.text = new StringBuilder().append(mins).append(":")
				.append((secs<10?"0":"")).append(secs).toString();
			}
			if(SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
				timerLabel.text = Integer.toString(movesLeft);
			}
		}
	}

	private void updateFill(float dt) {
		
		// state
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
			progress = displayTime/totalTime;
		}
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) {
			int currentScore = SpaceGemsGame.getInstance().levelScreen.scoreBoard.targetScore;
			// The null check lights each star once.
			for(int ii = 0; ii < 3; ii++) {
				if(currentScore >= SpaceGemsGame.getInstance().level.getStarScore(ii+1) && litStars[ii] == null)
					createStar(ii, true);
			}
			float actualTarget = ((float)currentScore)/starTarget;
			// Progress only moves upward, by 3*dt of the gap per frame, with at least 0.001 but
			// never past the target. For example, a gap of 0.1 at dt 0.016 gives 0.0048.
			if(actualTarget > progress) {
				float diff = actualTarget - progress;
				float delta = diff * (dt * 3.f);
				if(delta < 0.001f)
					delta = 0.001f > (actualTarget - progress) ? (actualTarget - progress) : 0.001f;
				progress += delta;
			}
			if(progress > 1.f)
				progress = 1.f;
		}
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
			float target = ((float)movesLeft)/maxMoves;
			// Progress eases downward the same way. If the target is at or above progress,
			// progress jumps straight to it.
			if(target < progress) {
				float delta = dt*3.f * (progress - target);
				if(delta < 0.001f)
					delta = 0.001f > (progress-target) ? (progress-target) : 0.001f;
				progress -= delta;
			}
			else {
				progress = target;
			}
			if(progress < 0f)
				progress = 0f;
		}
		// view
		fillX = barCenterX + fill.region.getRegionWidth() * unitSize * (progress-0.5f);
		fill.clipTransform = new Rectangle(getX(), getY(), fillX, originY);
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
			fire.setPosition(fillX, fillY, Align.center);
			// The flame shrinks to nothing over the last 2%. Progress 0.01 gives half of unitSize.
			// It is not regrown here, so resetToAdBonus rescales it.
			if(progress < 0.02f)
				fire.setScale(unitSize * (progress/0.02f));
		}
		
	}

	/**
	 * Places a lit star over the unlit one at the same bottom-left corner. When animated, it pops
	 * from 0.1 to 1.0 times unitSize, then settles at 0.5, the unlit star's scale.
	 */
	private void createStar(int index, boolean anim) {
		litStars[index] = new AnimatedImage("star_big2");
		addActor(litStars[index]);
		litStars[index].setPosition(bigStars[index].getX(), bigStars[index].getY(), Align.bottomLeft);
		if(anim) {
			litStars[index].setScale(unitSize * 0.1f);
			litStars[index].addAction(Actions.sequence(Actions.scaleTo(unitSize*1f, unitSize * 1f, 0.3f, Interpolation.pow2Out), Actions.scaleTo(unitSize*0.5f, unitSize * 0.5f, 0.2f, Interpolation.swingOut)));
		}
		else
			litStars[index].setScale(unitSize * 0.5f);
	}
	
	@Override
	public final void setOriginY(float originY) {
		
		super.setOriginY(originY);
		
		// units to pixels
		float abstractHeight = bar.region.getRegionHeight();
		float abstractWidth = getBarWidth();
		
		// originX enters as the available width and originY as the height. The smaller ratio makes
		// the whole padded bar fit both.
		unitSize = Math.min(originX/abstractWidth, this.originY/abstractHeight);
		// Replaces the available width with the bar's actual pixel width.
		originX = getBarWidth() * unitSize;
		
		setHeight(originY);
		setWidth(originX);
		
	}
	
	public final float getBarWidth() {
		
		// padding is 5% of bar.region.getRegionWidth() on each side.
		return bar.region.getRegionWidth() + padding*2f + extraWidth;
		
	}
	
	/**
	 * Must run after setOriginY, because every scale and position uses unitSize and originX.
	 */
	public final void layoutBar() {
		
		// scale
		bar.setScale(unitSize);
		caption.setScale(unitSize);
		fill.setScale(unitSize);
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED)
			fire.setScale(unitSize);
		if(SpaceGemsGame.getInstance().level.mode != Level.Mode.INFINITE)
			glow.setScale(unitSize);
		
		// position pieces
		addActor(caption);
		addActor(bar);
		if(SpaceGemsGame.getInstance().level.mode != Level.Mode.INFINITE)
			addActor(glow);
		addActor(fill);
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED)
			addActor(fire);
		// Puts the bar's centre one padding in from the right end. With extraWidth 0 and originX =
		// 1.1·w·unitSize, this gives 0.55·w·unitSize, the middle.
		barCenterX = originX - padding*unitSize - bar.region.getRegionWidth()*unitSize*0.5f;
		barCenterY = this.originY*.35f;
		fillY = this.originY*.35f;
		float captionX = barCenterX + bar.region.getRegionWidth()*unitSize*0.498f - caption.region.getRegionWidth()*unitSize*.5f;
		// Caption sits above the bar, 40% of the bar height up from its centre plus half its own
		// height.
		float captionY = barCenterY + bar.region.getRegionHeight()*unitSize*0.40f + caption.region.getRegionHeight()*unitSize*.5f;
		
		bar.setPosition(barCenterX, barCenterY, Align.center);
		caption.setPosition(captionX, captionY, Align.center);
		fill.setPosition(barCenterX, fillY, Align.center);
		if(SpaceGemsGame.getInstance().level.mode != Level.Mode.INFINITE) {
			glow.setPosition(barCenterX, fillY, Align.center);
			// The glow starts hidden, so the first pulse fades it in.
			glow.getColor().a = 0.f;
		}
		
		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) {
			
			for(int ii = 0; ii < 3; ii++) {
				bigStars[ii].setScale(unitSize * .5f);
				addActor(bigStars[ii]);
				// ii 0, 1, 2 sit 0.75, 0.5 and 0.25 of bar.region.getRegionWidth() * unitSize back from the
				// padded right end.
				float starX = originX - padding*unitSize - bar.region.getRegionWidth()*unitSize*((3-ii)*0.25f);
				bigStars[ii].setPosition(starX, originY*.65f, Align.center);
			}
		}
		if(SpaceGemsGame.getInstance().level.mode != Level.Mode.INFINITE) {
			// Placeholder text, overwritten by updateLabel at the end of this method.
			timerLabel.text = "1:23";
			timerLabel.setPosition(barCenterX, fillY, Align.center);
			addActor(timerLabel);
			timerLabel.setScale(unitSize*.7f);
		}
		
		// state
		if(restoring) {
			totalTime = SpaceGemsGame.getInstance().session.saveData.timeLeft;
			timeLeft = SpaceGemsGame.getInstance().session.saveData.totalTime;
			displayTime = SpaceGemsGame.getInstance().session.saveData.totalTime;
			prevTimeLeft = timeLeft;
			if(SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
				movesLeft = SpaceGemsGame.getInstance().session.saveData.score;
				progress = ((float)movesLeft)/maxMoves;
			}
			if(SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) {
				int currentScore = SpaceGemsGame.getInstance().session.saveData.movesLeft;
				progress = ((float)currentScore)/starTarget;
				for(int ii = 0; ii < 3; ii++) {
					if(currentScore >= SpaceGemsGame.getInstance().level.getStarScore(ii+1) && litStars[ii] == null)
						createStar(ii, false);
				}
			}
		}
		updateFill(0f);
		updateLabel();
		
	}

	/**
	 * Sets both time and moves whatever the mode, and resets the no-moves wait so "NO MOVES" is
	 * not raised straight away.
	 */
	public final void resetToAdBonus() {

		totalTime = SpaceGemsGame.getInstance().ads.settings.rewarded_ads_time + 0.99f;
		timeLeft = totalTime;
		displayTime = timeLeft;
		prevTimeLeft = timeLeft;
		int availableMoves = SpaceGemsGame.getInstance().ads.settings.rewarded_ads_moves;
		maxMoves = availableMoves;
		movesLeft = availableMoves;
		noMovesTimer = noMovesDelay;

		if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED)
			fire.setScale(unitSize);

		updateFill(0f);
		updateLabel();
		
	}
	
}
