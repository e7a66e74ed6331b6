/*
 * Builds the end-of-level screen for a won or lost level and records its statistics. The
 * constructor updates best scores, stars, play times, lost lives and counters in the shared
 * settings, saves them locally and may sync with the server. show() lays out titles, score rows or
 * missing gems, the buttons and, on a win, the inner ScoreBar; chained actions then feed score and
 * bonus into the bar. Each frame the bar counts up toward its target, awards stars, may show an
 * interstitial and reveal hidden buttons, while the screen's act() auto-advances once counting
 * stops and a level is loaded.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.FontHolder;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.NamedCount;
import com.dravetia.spacegems.effects.SettingsManager;
import com.dravetia.spacegems.effects.SoundHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public final class LevelResultScreen extends BaseScreen {
	
	/**
	 * Score, time and bonus labels exist only on a won non-INFINITE level; totalLabel exists on
	 * any win and is rewritten by ScoreBar.act as the count rises.
	 */
	TextLabel scoreLabel;
	TextLabel timeLabel;
	TextLabel bonusLabel;
	TextLabel totalLabel;
	
	/**
	 * nextButton is created only on a win and watchAdButton only when a rewarded ad is offered, so
	 * either may stay null; act() uses a null nextButton to choose restart over next.
	 */
	LabelButton nextButton;
	LabelButton watchAdButton;
	LabelButton restartButton;
	LabelButton menuButton;
	
	/**
	 * Inner, non-static bar that reads and writes the outer screen's fields (thresholds, labels,
	 * buttons, flags), so it must be built through a screen instance after totalLabel exists.
	 */
	final class ScoreBar extends OrderedActor {
		
		AnimatedImage barBackground;
		AnimatedImage barFill;
		
		float barCenterX;
		float barCenterY;
		
		/**
		 * barValue is the target score fed in by addScore; displayedValue chases it each frame and
		 * drives the fill, the total label and star awards.
		 */
		int barValue = 0;
		int displayedValue = 0;
		/**
		 * Score that maps to a full fill; the star markers and the fill width are both scaled
		 * against it.
		 */
		int maxValue;
		
		AnimatedImage starMarkers[] = new AnimatedImage[3];
		/**
		 * Index of the last awarded star, so -1 means none and 2 means all three.
		 */
		int starsReached = -1;
		
		public ScoreBar() {
			super();
			
			// TIMED and MOVES share a configured maximum, while INFINITE takes its maximum from
			// the level itself.
			if (SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED || SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
				maxValue = SpaceGemsGame.getInstance().ads.settings.score_bar_max;
			}
			if (SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) {
				maxValue = SpaceGemsGame.getInstance().level.getMaxScore();
			}
			
			barBackground = new AnimatedImage("progress_bar");
			setWidth(barBackground.getWidth() * uiScale);
			setHeight(barBackground.getHeight() * uiScale);
			
			barCenterX = getWidth() * 0.5f;
			barCenterY = getHeight() * 0.5f;
			
			barBackground.setScale(uiScale);
			barBackground.setPosition(barCenterX, barCenterY, Align.center);
			addActor(barBackground);
			
			barFill = new AnimatedImage("progress_bar_fill2");
			barFill.setScale(uiScale);
			barFill.setPosition(barCenterX, barCenterY, Align.center);
			addActor(barFill);
			
			// Markers are placed along the fill region's width, not the whole actor; barFillOffset
			// is the gap on each side when the fill is centred inside the bar.
			float barFillWidth = barFill.region.getRegionWidth() * uiScale;
			float barFillOffset = (getWidth() - barFillWidth) * 0.5f;
			float barBackgroundHeight = barBackground.region.getRegionHeight() * uiScale;
			
			for (int i = 0; i < 3; ++i) {
				
				starMarkers[i] = new AnimatedImage("star_big1");
				starMarkers[i].setScale(uiScale);
				
				float markerHeight = starMarkers[i].region.getRegionHeight() * uiScale;
				
				// Marker position is the threshold's share of maxValue across the fill, for
				// example threshold 5000 of 20000 on a 400-wide fill with offset 20 gives x = 120.
				float x = (float)starThresholds[i] / maxValue * barFillWidth + barFillOffset;
				// Big stars sit above the bar top by half their height, while the thin marker
				// below starts lower and grows up from its bottom origin.
				starMarkers[i].setPosition(x, markerHeight * 0.5f + barBackgroundHeight, Align.center);
				
				AnimatedImage marker = new AnimatedImage("star_bar");
				marker.setOrigin(Align.bottom);
				marker.setScale(uiScale);
				marker.setHeight(marker.region.getRegionHeight() * uiScale);
				marker.setPosition(x, markerHeight * 0.3f, Align.bottom);
				addActor(marker);
				
				// Added after its marker so the star draws over the marker line.
				addActor(starMarkers[i]);
			}
			
		}
		
		@Override
		public final void act(float delta) {
			super.act(delta);
			
			// Each frame closes about fillSpeed times delta of the remaining gap, a smooth
			// ease-out toward barValue.
			float fillSpeed = 3.f;
			
			if (barValue > displayedValue) {
				// With 30000 left and delta 1/60 the step is 30000 * 0.05 = 1500; with 100 left it
				// is 5, which the next line raises to 57, and with 40 left the step is the whole
				// 40.
				int step = (int)((barValue - displayedValue) * (delta * fillSpeed));
				if (step < 57) step = Math.min(57, barValue - displayedValue);
				if (step == 0) step = barValue - displayedValue;
				
				displayedValue = displayedValue + step;
				
				totalLabel.text = SpaceGemsGame.getInstance().formatNumber(displayedValue);
				
				// Looks ahead five steps so the flying star lands about when the counter reaches
				// the threshold, but only awards it if barValue already covers it; at most one
				// star is awarded per frame.
				if (starsReached < 2 && starThresholds[starsReached + 1] <= displayedValue + step * 5) {
					if (starThresholds[starsReached + 1] <= barValue) {
						starsReached ++;
						int starIndex = starsReached;
						
						AnimatedImage bigStar = new AnimatedImage("star_big2");
						addActor(bigStar);
						
						float offsetX = 0;
						float offsetY = 0;
						
						// The three stars fly in from the upper left, straight above and the upper
						// right, each offset by half the screen width.
						switch (starIndex) {
							case 0: {
								offsetX = -0.5f * Gdx.graphics.getWidth();
								offsetY = 0.5f * Gdx.graphics.getWidth();
							} break;
							
							case 1: {
								offsetY = 0.5f * Gdx.graphics.getWidth();
							} break;
							
							case 2: {
								offsetX = 0.5f * Gdx.graphics.getWidth();
								offsetY = 0.5f * Gdx.graphics.getWidth();
							} break;
						}
						
						bigStar.setPosition(starMarkers[starIndex].getX() + offsetX, starMarkers[starIndex].getY() + offsetY, Align.bottomLeft);
						// Starts twelve times larger and shrinks to normal size while moving onto
						// the marker over 0.2 s, then calls shake().
						bigStar.setScale(12.0f * uiScale);
						bigStar.addAction(Actions.sequence(
								Actions.parallel(
										Actions.moveTo(starMarkers[starIndex].getX(), starMarkers[starIndex].getY(), 0.2f, null),
										Actions.scaleTo(uiScale, uiScale, 0.2f, null)
								),
								
								Actions.run(new Runnable() {
									public void run() {
										shake();
									}
								})
						));
						
						
						// starSounds needs at least three entries, one per star index.
						SpaceGemsGame.getInstance().sounds.starSounds[starIndex].play();
					}
				}
			}
			
			// Show the interstitial once the counter passes the configured percentage of the total score
			int adMoment = SpaceGemsGame.getInstance().ads.settings.interstitial_display_moment;
			// A negative setting disables this path (navigate handles -1 instead); a positive one
			// waits until some score has been added, while 0 fires on the first frame.
			if (adMoment >= 0 && (barValue > 0 || adMoment == 0) && interstitialShown == false) {
				
				float displayAtPercent = adMoment / 100.f;
				// For example a moment of 50 with score 20000 and bonus 10000 fires once the
				// counter reaches 15000.
				if (displayedValue >= (score + timeBonus) * displayAtPercent) {
					interstitialShown = true;
					
					showInterstitial();
					
					// Buttons were created at scale 0 when hidden; the fade grows them to uiScale,
					// and next starts pulsing after its fade ends. They are assigned later in
					// show(), so this relies on act running after show() completes.
					restartButton.addAction(createFadeAction());
					nextButton.addAction(Actions.sequence(createFadeAction(), Actions.run(new Runnable() {
						public void run() {
							showNextButton();
						}
					})));
					menuButton.addAction(createFadeAction());
				}
				
			}
			
			// fillWidth runs from the fill's left edge at factor 0 (barCenterX minus half the fill
			// width) to its right edge at factor 1, and the clip rectangle cuts off the rest.
			float fillFactor = (float)displayedValue / maxValue;
			float fillWidth = barCenterX + barFill.region.getRegionWidth() * uiScale * (fillFactor - 0.5f);
			
			// The height is made ten times larger so only the horizontal extent ever clips the
			// fill.
			barFill.clipTransform = new Rectangle(getX(), getY(), fillWidth, getHeight() *10.f);
			
			// Runs once, the first time the count passes maxValue: it stops the bar sounds, plays
			// the overflow sound and jolts the bar sideways and by rotation before it springs
			// back.
			if (displayedValue > maxValue && !overflowHandled) {
				overflowHandled = true;
				
				for (SoundHolder s : SpaceGemsGame.getInstance().sounds.scoreBarSounds) {
					s.stop();
				}
				SpaceGemsGame.getInstance().sounds.scoreBarOverflowSound.play();
				
				// The start position is captured before the actions so the elastic return goes
				// back to the resting spot.
				float ox = scoreBar.getX();
				float oy = scoreBar.getY();
				
				scoreBar.addAction(Actions.sequence(
						Actions.moveTo(scoreBar.getX() + scoreBar.getWidth() * 0.2f, scoreBar.getY(), 0.2f, Interpolation.pow2),
						Actions.moveTo(ox, oy, 2.5f, Interpolation.elasticOut)
				));
				
				scoreBar.addAction(Actions.sequence(
						Actions.rotateTo(3.0f, 0.2f, null),
						Actions.rotateTo(0.0f, 2.7f, Interpolation.swingOut)
				));
			}
		}
		
		/**
		 * Only raises the target; the visible count catches up in act, and the sound is chosen
		 * from the amount added.
		 */
		public void addScore(int score) {
			barValue += score;
			
			SpaceGemsGame.getInstance().sounds.playScoreSound(score);
		}
		
	}
	
	ScoreBar scoreBar;
	
	float labelX;
	float totalValueX;
	float valueX;
	
	/**
	 * Slide duration for score rows and the extra wait before each slid value is added to the bar.
	 */
	float tweenDuration = 0.7f;
	float tweenDelay = 0.3f;

	/**
	 * Seconds to wait, once counting has stopped, before moving on by itself.
	 */
	float autoAdvanceTimer = 1.f;
	
	/**
	 * Guards the one-time overflow effect.
	 */
	boolean overflowHandled = false;
	boolean barAnimationDone = false;
	/**
	 * True means every button is visible at once: on any loss, or when the interstitial is shown
	 * on navigation (moment -1).
	 */
	boolean showAllButtons = false;
	/**
	 * Set by the constructor when this win beats the stored best, and passed to the rating check
	 * in navigate.
	 */
	boolean isNewBest = false;
	
	/**
	 * Star scores from the settings, replaced per level in the INFINITE mode by the constructor.
	 */
	int[] starThresholds = new int[]{
			SpaceGemsGame.getInstance().ads.settings.score_stars_1,
			SpaceGemsGame.getInstance().ads.settings.score_stars_2,
			SpaceGemsGame.getInstance().ads.settings.score_stars_3
	};
	
	private boolean interstitialShown = false;
	
	/**
	 * Assigned only on a loss, which is the only case where show() reads it.
	 */
	public LevelScreen backScreen;
	
	// Fields initialized in the constructor
	boolean won;
	int score;
	int seconds;
	int moves;
	int timeBonus;
	ArrayList<NamedCount> missingGems;
	
	public LevelResultScreen(boolean won, int score, int seconds, int moves, float playTime, ArrayList<NamedCount> missingGems, LevelScreen backScreen) {
		
		// Runs before any bar exists, so markers and star awards use the level's own thresholds in
		// INFINITE mode.
		if (SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) {
			for (int i = 0; i < 3; ++i) {
				starThresholds[i] = SpaceGemsGame.getInstance().level.getStarScore(i + 1);
			}
		}
		
		this.won = won;
		this.score = score;
		this.seconds = seconds;
		this.moves = moves;
		
		// Example: 25 seconds left gives a 25000 bonus and 3 moves left gives 30000; INFINITE
		// keeps a bonus of 0.
		if (SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
			timeBonus = seconds * 1000;
		}
		if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
			timeBonus = moves * 10000;
		}
		this.missingGems = missingGems;
		
		int levelNumber = SpaceGemsGame.getInstance().level.levelNumber;
		
		if (won) {
			// The new-best check uses the stored best before the array below is updated, so a
			// record run still reports as new.
			int oldHighscore = SpaceGemsGame.getInstance().ads.getBestScore(levelNumber, SpaceGemsGame.getInstance().level.mode);
			int newHighscore = score + timeBonus;
			
			if (newHighscore > oldHighscore) {
				isNewBest = true;
			}
			
			SettingsManager manager = SpaceGemsGame.getInstance().ads;
			
			int[] bestScores = manager.getBestScores(SpaceGemsGame.getInstance().level.mode, 0);
			// The first call passes 0; when the array has no slot for this level it is fetched
			// again with the level number, then indexed at levelNumber - 1.
			if (bestScores.length < levelNumber) {
				bestScores = manager.getBestScores(SpaceGemsGame.getInstance().level.mode, levelNumber);
			}
			
			if (newHighscore > bestScores[levelNumber - 1]) {
				bestScores[levelNumber - 1] = newHighscore;
			}
			
			// Level play time is overwritten with the latest winning run, not added up.
			int thisLevelPlayTime = Math.round(playTime);
			
			// Each per-level array is grown with Arrays.copyOf so index levelNumber - 1 exists;
			// new slots start at 0.
			if (manager.settings.array_level_play_time.length < levelNumber) {
				manager.settings.array_level_play_time = Arrays.copyOf(manager.settings.array_level_play_time, levelNumber);
			}
			manager.settings.array_level_play_time[levelNumber - 1] = thisLevelPlayTime;
			
			if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
				if (manager.settings.array_moves_left_moves.length < levelNumber) {
					manager.settings.array_moves_left_moves = Arrays.copyOf(manager.settings.array_moves_left_moves, levelNumber);
				}
				manager.settings.array_moves_left_moves[levelNumber - 1] = moves;
			}
			
			if (SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) {
				// Scans from the highest star down and keeps only an improvement, for example
				// thresholds 1000, 3000, 6000 and score 4000 give 2 stars.
				for (int i = 2; i >= 0; --i) {
					if (starThresholds[i] <= score) {
						int stars = i + 1;
						
						if (manager.settings.array_stars_infinite.length < levelNumber) {
							manager.settings.array_stars_infinite = Arrays.copyOf(manager.settings.array_stars_infinite, levelNumber);
						}
						
						if (manager.settings.array_stars_infinite[levelNumber - 1] < stars) {
							manager.settings.array_stars_infinite[levelNumber - 1] = stars;
						}
						
						break;
					}
				}
			}
			
		} else {
			int [] lostLives = SpaceGemsGame.getInstance().ads.getLostLives(SpaceGemsGame.getInstance().level.mode, 0);
			
			// Lost lives are counted only when the settings return an array, refetched larger if
			// it lacks this level.
			if (lostLives != null) {
				if (lostLives.length < levelNumber) {
					lostLives = SpaceGemsGame.getInstance().ads.getLostLives(SpaceGemsGame.getInstance().level.mode, levelNumber );
				}
				
				lostLives[levelNumber - 1] ++;
			}
			
			this.backScreen = backScreen;
		}
		
		// In any case, accumulate playtime stats:
		
		SettingsManager manager = SpaceGemsGame.getInstance().ads;
		int thisLevelPlayTime = Math.round(playTime);
		
		long systemTime = new Date().getTime();
		// Days since installation, treating installation_date as seconds; 2.5 days gives index 2,
		// and anything below 0 or above 999 is stored under 999.
		double gameDays = (systemTime / 1000.0 - manager.settings.installation_date) / 86400.0;
		
		int today = (int)Math.floor(gameDays);
		if (today < 0 || today > 999) {
			today = 999;
		}
		
		// Grows the daily array so index today exists before adding this run's rounded play time.
		if (manager.settings.array_daily_play_time.length < today + 1) {
			manager.settings.array_daily_play_time = Arrays.copyOf(manager.settings.array_daily_play_time, today + 1);
		}
		manager.settings.array_daily_play_time[today] += thisLevelPlayTime;
		
		SpaceGemsGame.getInstance().ads.settings.total_play_time += Math.round(playTime);
		
		switch (SpaceGemsGame.getInstance().level.mode) {
			case TIMED:
				SpaceGemsGame.getInstance().ads.settings.total_play_time_timed += Math.round(playTime);
				break;
				
			case MOVES:
				SpaceGemsGame.getInstance().ads.settings.total_play_time_moves += Math.round(playTime);
				break;
				
			case INFINITE:
				SpaceGemsGame.getInstance().ads.settings.total_play_time_infinite += Math.round(playTime);
				break;
				
			default:
				break;
		}
		SpaceGemsGame.getInstance().ads.settings.games_played++;
		SpaceGemsGame.getInstance().ads.settings.games_played_since_rating_request++;
		
		// Statistics are saved locally after every result before any server sync.
		SpaceGemsGame.getInstance().ads.saveDataLocal();
		
		// Periodically sync with server
		long dateNow = new Date().getTime() / 1000;
		// Syncs when more than sync_with_server_period seconds passed since the last sync, then
		// stores the current time in seconds.
		if (dateNow > SpaceGemsGame.getInstance().ads.settings.last_sync_with_server_date + SpaceGemsGame.getInstance().ads.settings.sync_with_server_period) {
			SpaceGemsGame.getInstance().ads.syncWithServer();
			SpaceGemsGame.getInstance().ads.settings.last_sync_with_server_date = dateNow;
		}
	}
	
	/**
	 * Starts the pulsing attention effect on the next button.
	 */
	void showNextButton() {
		nextButton.addAction(LabelButton.createPulseAction(uiScale));
	}
	
	/**
	 * After a short delay scales the button from its current size, 0 when hidden, up to uiScale in
	 * 0.1 s.
	 */
	private Action createFadeAction() {
		return Actions.sequence(
				Actions.delay(0.05f),
				Actions.scaleTo(uiScale, uiScale, 0.1f, null)
		);
	}
	
	private void onNext() {
		// Compares against level.maxMoves as the last level number.
		if (SpaceGemsGame.getInstance().level.levelNumber < SpaceGemsGame.getInstance().level.maxMoves) {
			// Going forward first passes through the rating check, with FIRST meaning the next
			// level.
			navigate(RateUsScreen.Mode.FIRST);
		} else {
			switchTo(new LastLevelScreen());
		}
	}
	
	private void navigate(RateUsScreen.Mode rateMode) {
		// The returned status character is appended to the stored code history; only 'R' opens the
		// rating screen.
		char rated = SpaceGemsGame.getInstance().ads.ratingStatus(isNewBest);
		
		SpaceGemsGame.getInstance().ads.settings.show_rating_codes += rated;
		
		if (rated == 'R') {
			// The request time is stored in milliseconds and the games-since-request counter
			// restarts at 0.
			SpaceGemsGame.getInstance().ads.settings.last_rating_request_date = new Date().getTime();
			SpaceGemsGame.getInstance().ads.settings.games_played_since_rating_request = 0;
			SpaceGemsGame.getInstance().ads.saveDataLocal();
			
			switchTo(new RateUsScreen(rateMode));
		} else {
			
			BaseScreen next;
			
			if (rateMode == RateUsScreen.Mode.FIRST) {
				SpaceGemsGame.getInstance().sounds.stopAllSounds();
				
				int nextLevelNumber = SpaceGemsGame.getInstance().level.levelNumber + 1;
				// The level number wraps to 1 only while levelLoaded is set.
				if (SpaceGemsGame.getInstance().levelLoaded && nextLevelNumber == 401) {
					System.out.println("Autoplay finished all levels. Skipping to level 1.");
					nextLevelNumber = 1;
				}
				SpaceGemsGame.getInstance().level.loadLevel(nextLevelNumber);
				
				next = new LevelScreen(false, true);
				
			} else {
				next = new LevelSelectScreen();
			}
			
			switchTo(next);
			// With a display moment of -1 the interstitial is shown when leaving the screen, after
			// the switch.
			if (SpaceGemsGame.getInstance().ads.settings.interstitial_display_moment == -1) {
				showInterstitial();
			}
		}
	}
	
	/**
	 * Sounds are stopped first; a new LevelScreen is built without calling loadLevel, so the
	 * current level plays again.
	 */
	private void restartLevel() {
		SpaceGemsGame.getInstance().sounds.stopAllSounds();
		
		switchTo(new LevelScreen(false, true));
	}
	
	/**
	 * Static so other screens can call it; the no-ads counter resets only when an ad is actually
	 * shown.
	 */
	public static void showInterstitial() {
		if (SpaceGemsGame.getInstance().ads.shouldShowInterstitial()) {
			
			if (SpaceGemsGame.getInstance().platform.isInterstitialLoaded()) {
				System.out.println("Interstitials: Showing.");
				
				SpaceGemsGame.getInstance().platform.showInterstitial();
				
				SpaceGemsGame.getInstance().ads.settings.games_started_without_ads = 0;
			} else {
				System.out.println("Interstitials: Not loaded, not showing.");
			}
			
		}
	}
	
	@Override
	public final void show() {
		// Captured for the listeners, which call back into this screen, and to build the inner
		// ScoreBar.
		final LevelResultScreen screen = this;
		
		super.setBackground(SpaceGemsGame.getInstance().backgrounds.background0.getSprite());
		
		int levelNumber = SpaceGemsGame.getInstance().level.levelNumber;
		TextLabel title;
		
		if (won) {
			title = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBigGreen);
			title.text = "LEVEL " + levelNumber + " COMPLETE!";
			
		} else {
			title = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBigRed);
			title.text = "LEVEL " + levelNumber + " FAILED";
		}
		
		title.setScale(uiScale);
		// Vertical positions are fractions of contentHeight above topInset, so the layout scales
		// with the usable area.
		title.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.9f, Align.center);
		root.addActor(title);
		
		FontHolder font = SpaceGemsGame.getInstance().fonts.fontScore;
		
		if (won) {
			// Labels end just left of centre and values just right; values start at the right
			// screen edge and slide in.
			labelX = Gdx.graphics.getWidth() * 0.49f;
			totalValueX = Gdx.graphics.getWidth() * 0.51f;
			valueX = Gdx.graphics.getWidth() * 1.0f;
			
			float contentOffset = 0;
			
			if (SpaceGemsGame.getInstance().level.mode != Level.Mode.INFINITE) {
				
				float y = topInset + contentHeight * 0.8f;
				
				TextLabel _label = new TextLabel(font);
				_label.text = "SCORE:";
				_label.setScale(uiScale);
				_label.setPosition(labelX, y, Align.right);
				root.addActor(_label);
				
				scoreLabel = new TextLabel(font);
				scoreLabel.text = SpaceGemsGame.getInstance().formatNumber(score);
				scoreLabel.setScale(uiScale);
				scoreLabel.setPosition(valueX, y, Align.left);
				root.addActor(scoreLabel);
				
				y = topInset + contentHeight * 0.74f;
				
				_label = new TextLabel(font);
				_label.text = "TIME LEFT:";
				
				if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
					_label.text = "MOVES LEFT:";
				}
				
				_label.setScale(uiScale);
				_label.setPosition(labelX, y, Align.right);
				root.addActor(_label);
				
				timeLabel = new TextLabel(font);
				timeLabel.text = Integer.toString(seconds) + "s";
				if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
					timeLabel.text = Integer.toString(moves);
				}
				timeLabel.setScale(uiScale);
				timeLabel.setPosition(valueX, y, Align.left);
				root.addActor(timeLabel);
				
				y = topInset + contentHeight * 0.68f;
				
				_label = new TextLabel(font);
				_label.text = "TIME BONUS:";
				if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
					_label.text = "MOVES BONUS:";
				}
				_label.setScale(uiScale);
				_label.setPosition(labelX, y, Align.right);
				root.addActor(_label);
				
				bonusLabel = new TextLabel(font);
				bonusLabel.text = SpaceGemsGame.getInstance().formatNumber(timeBonus);
				bonusLabel.setScale(uiScale);
				bonusLabel.setPosition(valueX, y, Align.left);
				root.addActor(bonusLabel);
				
			} else {
				// Without the score rows the total and bar move up by a tenth of the content
				// height.
				contentOffset = 0.1f;
			}
			
			float y = topInset + contentHeight * (contentOffset + 0.45f);
			
			TextLabel _label = new TextLabel(font);
			_label.text = "TOTAL SCORE:";
			_label.setScale(uiScale);
			_label.setPosition(labelX, y, Align.right);
			root.addActor(_label);
			
			totalLabel = new TextLabel(font);
			totalLabel.text = "-";
			totalLabel.setScale(uiScale);
			
			totalLabel.setPosition(totalValueX, y, Align.left);
			root.addActor(totalLabel);
			
			float x = Gdx.graphics.getWidth() * 0.5f;
			
			y = topInset + contentHeight * (contentOffset + 0.52f);
			
			// Created after totalLabel because the bar's act writes that label.
			scoreBar = screen.new ScoreBar();
			root.addActor(scoreBar);
			scoreBar.setPosition(x, y, Align.center);
		}
		
		// The !won check comes first, so backScreen, which is only set on a loss, is read only
		// when the level was lost.
		boolean hasWatchAdButton = (!won && SpaceGemsGame.getInstance().ads.settings.rewarded_ads_enabled > 0 && SpaceGemsGame.getInstance().platform.isRewardedVideoLoaded() && !backScreen.rewardedAdUsed && !backScreen.board.busy);
		
		if (!won) {
			float y = topInset + contentHeight * 0.8f;
			
			TextLabel _label = new TextLabel(font);
			_label.text = "MISSING:";
			_label.setScale(uiScale);
			_label.setPosition(Gdx.graphics.getWidth() * 0.5f, y, Align.center);
			root.addActor(_label);
			
			float spacingY = 0.12f * contentHeight;
			// Integer division of the screen width by the gem count, at least 1; a 1000-wide
			// screen with 4 gems gives 250 and positions 100, 350, 600 and 850.
			float spacingX = Gdx.graphics.getWidth() / Math.max(missingGems.size(), 1);
			
			y -= spacingY;
			float x = spacingX * 0.4f;
			
			if (missingGems.size() == 1) {
				x = Gdx.graphics.getWidth() * 0.5f;
			}
			
			for (NamedCount gem : missingGems) {
				
				_label = new TextLabel(font);
				_label.text = Integer.toString(gem.count) + "x";
				_label.setScale(uiScale);
				// Count and image share one anchor: the count ends there (right-aligned) and the
				// image starts there (left-aligned).
				_label.setPosition(x - Gdx.graphics.getWidth() * 0.02f, y, Align.right);
				root.addActor(_label);
				
				AnimatedImage gem_image = new AnimatedImage(gem.name);
				gem_image.setScale(uiScale);
				gem_image.setPosition(x - Gdx.graphics.getWidth() * 0.02f, y, Align.left);
				root.addActor(gem_image);
				
				x += spacingX;
			}
		}
		
		showAllButtons = (SpaceGemsGame.getInstance().ads.settings.interstitial_display_moment == -1);
		if (!won) {
			showAllButtons = true;
		}
		
		if (won) {
			nextButton = new LabelButton("Next", "glyph_play", false);
			// Hidden buttons are scaled to 0 and revealed later by the bar's interstitial logic.
			nextButton.setScale(showAllButtons ? uiScale : 0.f);
			root.addActor(nextButton);
			
			nextButton.setPosition(Gdx.graphics.getWidth() * 0.75f, topInset + contentHeight * 0.3f, Align.center);
			nextButton.addListener(new ClickListener() {
				@Override
				public final void clicked(InputEvent event, float x, float y) {
					screen.onNext();
				}
			});
			
			if (showAllButtons) {
				showNextButton();
			}
		}
		
		if (hasWatchAdButton) {
			
			TextLabel _label = new TextLabel(font);
			
			_label.text = "Watch this video ad to receive\n" + SpaceGemsGame.getInstance().ads.settings.rewarded_ads_time + " seconds and continue playing:";
			if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES) {
				_label.text = "Watch this video ad to receive\n" + SpaceGemsGame.getInstance().ads.settings.rewarded_ads_moves + " moves and continue playing:";
			}
			
			_label.setScale(uiScale);
			_label.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.45f, Align.center);
			root.addActor(_label);
			
			watchAdButton = new LabelButton("Watch ad", "glyph_video", true);
			watchAdButton.setScale(uiScale);
			root.addActor(watchAdButton);
			
			watchAdButton.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.3f, Align.center);
			watchAdButton.addListener(new ClickListener() {
				@Override
				public final void clicked(InputEvent event, float x, float y) {
					// The button is replaced by a status label at its centre before the rewarded
					// video is requested.
					TextLabel _label = new TextLabel(SpaceGemsGame.getInstance().fonts.fontScore);
					_label.text = "Video ad opened.";
					_label.setScale(uiScale);
					_label.setPosition(watchAdButton.getX(Align.center), watchAdButton.getY(Align.center), Align.center);
					watchAdButton.remove();
					root.addActor(_label);
					
					SpaceGemsGame.getInstance().platform.showRewardedVideo();
				}
			});
			watchAdButton.addAction(LabelButton.createPulseAction(uiScale));
		}
		
		restartButton = new LabelButton("Restart", "glyph_restart", false);
		restartButton.setScale(showAllButtons ? uiScale : 0.f);
		root.addActor(restartButton);
		
		if (won) {
			restartButton.setPosition(Gdx.graphics.getWidth() * 0.25f, topInset + contentHeight * 0.3f, Align.center);
		} else {
			// With the ad button in the middle, restart and menu move to the lower corners;
			// otherwise restart pulses as the main action.
			if (hasWatchAdButton) {
				restartButton.setPosition(Gdx.graphics.getWidth() * 0.75f, topInset + contentHeight * 0.15f, Align.center);
			} else {
				restartButton.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.4f, Align.center);
				restartButton.addAction(LabelButton.createPulseAction(uiScale));
			}
		}
		
		restartButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				restartLevel();
			}
		});
		
		menuButton = new LabelButton("Menu", "glyph_menu", false);
		menuButton.setScale(showAllButtons ? uiScale : 0.f);
		root.addActor(menuButton);
		
		if (won) {
			menuButton.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.15f, Align.center);
		} else {
			if (hasWatchAdButton) {
				menuButton.setPosition(Gdx.graphics.getWidth() * 0.25f, topInset + contentHeight * 0.15f, Align.center);
			} else {
				menuButton.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.25f, Align.center);
			}
		}
		
		// Menu goes through the rating check with SECOND, which leads to level selection.
		menuButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				navigate(RateUsScreen.Mode.SECOND);
			}
		});
		
		if (won) {
			if (SpaceGemsGame.getInstance().level.mode != Level.Mode.INFINITE) {
				
				// Timeline: the score slides at 0.3 s and is added to the bar at 0.6 s; from then
				// the time row slides after 1.0 s, the bonus slides after 1.2 s and is added after
				// 1.5 s, which also sets barAnimationDone.
				scoreLabel.addAction(Actions.parallel(
								Actions.sequence(
									Actions.delay(0.3f),
									Actions.moveTo(totalValueX, scoreLabel.getY(), tweenDuration, Interpolation.exp5Out)
								),
					
								Actions.sequence(
										Actions.delay(tweenDelay + 0.3f),
										Actions.run(new Runnable() {
											public void run() {
												
												scoreBar.addScore(score);
												
												timeLabel.addAction(Actions.sequence(
														Actions.delay(1.0f),
														Actions.moveTo(totalValueX, timeLabel.getY(), tweenDuration, Interpolation.exp5Out)
												));
												
												bonusLabel.addAction(Actions.parallel(
														Actions.sequence(
																Actions.delay(1.2f),
																Actions.moveTo(totalValueX, bonusLabel.getY(), tweenDuration, Interpolation.exp5Out)
														),
									
														Actions.sequence(
																Actions.delay(tweenDelay + 1.2f),
																Actions.run(new Runnable() {
																	public void run() {
																		scoreBar.addScore(timeBonus);
																		barAnimationDone = true;
																	}
																})
														)
												))
												;
											}
										})
									)
								)
			);
				
			} else {
				// INFINITE has no separate rows, so the whole score goes straight into the bar.
				scoreBar.addScore(score);
			}
		}

	}
	
	@Override
	public final void act(float delta) {
		
		super.act(delta);
		
		// Auto-advance below runs only while a level is loaded.
		if (SpaceGemsGame.getInstance().levelLoaded == false) return;
		
		// Counting down happens only while there is no bar or the bar has caught up with its
		// target.
		if ((scoreBar == null) || (scoreBar != null  && scoreBar.displayedValue >= scoreBar.barValue)) {
		
			autoAdvanceTimer -= delta;
			
			// Fires only on the frame the timer crosses zero, for example 0.01 minus 0.016 gives
			// -0.006; later frames fail the second test, so advancing happens once.
			if (autoAdvanceTimer <= 0.f && autoAdvanceTimer + delta > 0.f) {
				if (nextButton != null) {
					onNext();
				} else {
					restartLevel();
				}
			}
		
		}
	}

	@Override
	public final void onBackPressed() {
		// Back behaves like the menu button.
		navigate(RateUsScreen.Mode.SECOND);
	}
}
