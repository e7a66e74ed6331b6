/*
 * The in-level screen: it owns the game board, score bar and progress bar, lays them out on the
 * first enter, and runs the level intro, message, score feedback, victory and reshuffle banners as
 * scene2d action sequences on text labels. Each update adds to the elapsed time and, at most once
 * per second while the board is at rest and the screen is neither paused nor transitioning, writes
 * the whole board and bar state into the session save. Pausing is held as the presence of a
 * PauseDialog overlay, and the matching sound pause is applied on the next update. The victory and
 * message banners hand off to LevelResultScreen with the score, bonuses and, on the non-victory
 * path, the remaining gates and key tiles.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.piece.Gate;
import com.dravetia.spacegems.piece.Tile;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.board.LevelProgress;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.board.PauseDialog;
import com.dravetia.spacegems.board.ScoreBar;
import com.dravetia.spacegems.board.TutorialScreen;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.LevelInfo;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.effects.NamedCount;
import com.dravetia.spacegems.effects.SaveData;
import com.dravetia.spacegems.effects.SaveManager;
import com.dravetia.spacegems.effects.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;

public class LevelScreen extends BaseScreen {

    public GameBoard board;
    public ScoreBar scoreBoard;
    public LevelProgress sideBar;

    /**
     * Non-null exactly while paused; isPaused and togglePause both test it.
     */
    OrderedActor pauseMenu = null;
    /**
     * Holds the level title and, in INFINITE mode, the target line; removed when its intro action
     * ends.
     */
    OrderedActor hud;
    /**
     * Scale the intro grows the hud to, set to twice uiScale in enter.
     */
    float introScale;
    /**
     * Set when the title hud is built; update runs the intro animation and sound only when it is
     * true.
     */
    boolean showingIntro = false;
    boolean showLevelTitle;
    public boolean restored;
    /**
     * elapsedTime at the last save; it stays unchanged while the board is busy, so a save is tried
     * again on each frame until one succeeds.
     */
    float lastSaveTime = 0;
    private float elapsedTime = 0;
    /**
     * Set at the end of the first enter; the intro in update waits for it.
     */
    boolean started = false;
    /**
     * Set after the first intro check, so the intro runs at most once per screen.
     */
    boolean introPlayed = false;

    /**
     * Set when the pause menu opens; the next update pauses sounds and clears it.
     */
    private boolean pendingPauseMenu = false;

    /**
     * Makes the layout branch of enter run once; every later enter takes the resume branch.
     */
    boolean initialized = false;

    public boolean rewardedAdUsed = false;

    public LevelScreen(boolean restored, boolean showTitle) {
        showLevelTitle = showTitle;
        this.restored = restored;
        // Registers as the current level screen. update saves the board and bars reached through
        // levelScreen, so the most recently constructed level screen is the one saved.
        SpaceGemsGame.getInstance().levelScreen = this;
        board = new GameBoard(restored);
        scoreBoard = new ScoreBar(restored);
        sideBar = new LevelProgress(restored);
        // A restored game carries the existing save's finished flag forward. This requires
        // session.saveData to be non-null here.
        if (restored) {
            rewardedAdUsed = SpaceGemsGame.getInstance().session.saveData.finished;
        }
        SpaceGemsGame.getInstance().sounds.stopAllSounds();
    }

    public final void showMessage(String msg) {
        final TextLabel label = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBigRed);
        label.text = msg;
        root.addActor(label);
        label.setPosition(screenWidth * 0.5f, screenHeight * 0.5f, Align.center);

        label.setScale(uiScale * 1.5f);

        // The label grows elastically over 2 s while fading out from 2.5 s to 3 s; the run step
        // starts after the longer branch, at 3 s.
        label.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(uiScale * 2.0f, uiScale * 2.0f, 2.0f, Interpolation.elasticOut)
                        , Actions.sequence(Actions.delay(2.5f), Actions.alpha(0.0f, 0.5f)))
                , Actions.run(new Runnable() {
                    public final void run() {
                        try {
                            final GameBoard gb = board;
                            final ArrayList<NamedCount> items = new ArrayList<NamedCount>();
                            final int[] gateCount = new int[3];

                            // Counts gates by stage and adds one separate entry for each key tile
                            // jewel; gates at stages 1, 1 and 3 give gateCount {2, 0, 1}.
                            for (int i = 0; i < gb.columns; i++) {
                                for (int j = 0; j < gb.rows; j++) {
                                    Tile obstacle = gb.cells[i][j].obstacle;
                                    if (obstacle instanceof Gate) {
                                        // Gate.stage must be 1..3. Any other value throws, and
                                        // only NullPointerException is caught below.
                                        gateCount[((Gate) obstacle).stage - 1]++;
                                    }
                                    if (gb.cells[i][j].jewel instanceof KeyTile) {
                                        items.add(new NamedCount("chest_complete1", 1));
                                    }
                                }
                            }

                            // Lists the highest stage first and skips zero counts: {2, 0, 1}
                            // appends cell3 with count 1, then cell1 with count 2, after any key
                            // entries.
                            for (int n = 2, count; n >= 0; n--) {
                                count = gateCount[n];
                                if (count > 0) {
                                    items.add(new NamedCount("cell" + (n + 1), count));
                                }
                            }

                            SpaceGemsGame.getInstance().sounds.stopAllSounds();
                            // false marks the non-victory result; the score passed is
                            // scoreBoard.targetScore and both bonuses are 0.
                            switchTo(new LevelResultScreen(false, scoreBoard.targetScore, 0, 0, sideBar.elapsed, items, LevelScreen.this), false);
                        } catch (NullPointerException e) {
                            SpaceGemsGame.getInstance().reportError("STOL: " + e.toString() + ": " + e.getMessage(), Arrays.toString(e.getStackTrace()));
                            // After a null reference anywhere in the tally the error is reported
                            // and the result screen still opens, with zeros and an empty list.
                            switchTo(new LevelResultScreen(false, 0, 0, 0, 0, new ArrayList<NamedCount>(), LevelScreen.this), false);
                        }
                    }
                })));
    }

    /**
     * Adds the pause menu overlay to the screen.
     */
    private void createPauseMenu(boolean ads_enabled) {
        // Covers the full screen width and the content height, placed at topInset just like the
        // hint overlay.
        pauseMenu = new PauseDialog(Gdx.graphics.getWidth(), contentHeight, ads_enabled);
        pauseMenu.setOrigin(Align.bottomLeft);
        pauseMenu.setPosition(0, topInset, Align.bottomLeft);
        root.addActor(pauseMenu);
    }

    public final void togglePause(final boolean ads_enabled) {
        System.out.println("Toggle pause menu");

        // Pause.
        if (pauseMenu == null) {
            // Capturing is switched on and the overlay added here, but sounds are paused on the
            // next update through pendingPauseMenu.
            SpaceGemsGame.setCapturing(true);
            createPauseMenu(ads_enabled);
            pendingPauseMenu = true;
        } else {
            // Un-pause.
            SpaceGemsGame.setCapturing(false);
            pauseMenu.remove();
            pauseMenu = null;
            pendingPauseMenu = false;
            // Sounds resume at once; clearing pendingPauseMenu keeps a pause that is closed within
            // the same frame from pausing sounds afterwards.
            SpaceGemsGame.getInstance().sounds.setSoundsPaused(false);
        }
    }

    @Override
    public void enter() {
        if (!initialized) {
            // On the first entry the background follows the level's world, and the board and both
            // bars are added and laid out.
            super.setBackground(SpaceGemsGame.getInstance().backgrounds.getBackground(SpaceGemsGame.getInstance().level.world).getSprite());

            initialized = true;
            root.addActor(board);
            root.addActor(scoreBoard);
            root.addActor(sideBar);

            // Set up stage.
            this.inputMultiplexer.addProcessor(board);


            scoreBoard.originX = (screenWidth);
            // Fits the score background to the screen width and scales its height by the same
            // ratio. For example, screenWidth 800 over region width 400 gives 2, so region height 100 becomes
            // scoreBoardHeight 200.
            float scalingFactor = scoreBoard.originX / scoreBoard.scoreBackground.region.getRegionWidth();
            float scoreBoardHeight = (scoreBoard.scoreBackground.region.getRegionHeight() * scalingFactor);

            sideBar.originX = (screenWidth);
            // The progress bar is fitted to the screen width the same way, by the ratio of screen
            // width to bar width.
            float barScale = sideBar.originX / sideBar.getBarWidth();
            float barHeight = (sideBar.bar.region.getRegionHeight() * barScale);

            board.originX = (screenWidth);
            float boardHeight = board.getBoardHeight();

            float contentHeight = scoreBoardHeight + barHeight + boardHeight;
            float relativeHeight = this.contentHeight / contentHeight;
            float margin = 0;
            // If all three parts fit, the spare height becomes four equal margins and nothing is
            // scaled: score bar 200, bar 100 and board 700 in a content height of 1200 give
            // relativeHeight 1.2, clamped to 1, and margin 50. Otherwise every part is scaled down
            // by relativeHeight and margin stays 0.
            if (relativeHeight > 1) {
                margin = (this.contentHeight - contentHeight) / 4;
                relativeHeight = 1;
            }
            scoreBoard.setOriginY(scoreBoardHeight * relativeHeight);
            sideBar.setOriginY(barHeight * relativeHeight);
            board.setOriginY(boardHeight * relativeHeight);

            scoreBoard.setPosition((screenWidth - scoreBoard.getWidth()) * 0.5f, topInset + margin, Align.bottomLeft);
            // Stacked bottom to top: score bar at topInset + margin, the board one margin above
            // it, then the progress bar one margin above the board; with the numbers above, these
            // are topInset + 50, + 300 and + 1050.
            float x0 = (screenWidth - board.originX) / 2;
            float y0 = topInset + margin + scoreBoardHeight * relativeHeight + margin;

            sideBar.setPosition((screenWidth - sideBar.getWidth()) * 0.5f, topInset + margin + scoreBoardHeight * relativeHeight + margin + boardHeight * relativeHeight + margin);

            board.setPosition(x0, y0, Align.bottomLeft);
            scoreBoard.buildLayout();
            sideBar.layoutBar();
            board.buildBoard();

            // Stores the current level number as the bookmark for the level's mode; the other
            // modes keep their bookmarks.
            SettingsManager ads = SpaceGemsGame.getInstance().ads;
            Level.Mode mode = SpaceGemsGame.getInstance().level.mode;
            final int currentNumber = SpaceGemsGame.getInstance().level.levelNumber;
            switch (mode) {
                case TIMED:
                    ads.settings.bookmarked_level_timed = currentNumber;
                    break;
                case MOVES:
                    ads.settings.bookmarked_level_moves = currentNumber;
                    break;
                case INFINITE:
                    ads.settings.bookmarked_level_infinite = currentNumber;
                    break;
            }

            if (showLevelTitle) {
                hud = new OrderedActor();
                final TextLabel title = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
                title.text = "LEVEL " + SpaceGemsGame.getInstance().level.levelNumber;

                root.addActor(title);

                if (SpaceGemsGame.getInstance().showingAd) {
                    title.setPosition(-screenWidth * 5.0f, screenHeight * 0.5f, Align.center);
                }

                // One text height is the line step used to put the target label below the title.
                float itemGap = title.getTextHeight();
                hud.addActor(title);
                title.setPosition(0.0f, 0.0f);
                // Centres the hud horizontally and places it at half the board's height above the
                // board's bottom edge.
                hud.setPosition(screenWidth * 0.5f - (title.getWidth() * 0.5f), board.getY() + board.originY * 0.5f, Align.center);
                introScale = uiScale * 2.0f;
                hud.setScale(uiScale);
                // The target line shows the third-star score at half scale, one text height below
                // the title.
                if (SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) {
                    final TextLabel moreInfo = new TextLabel(SpaceGemsGame.getInstance().fonts.fontScore);
                    moreInfo.text = "TARGET: " + SpaceGemsGame.getInstance().formatNumber(SpaceGemsGame.getInstance().level.getThirdStarScore());
                    moreInfo.setScale(0.5f);
                    if (SpaceGemsGame.getInstance().showingAd) {
                        moreInfo.setPosition(-screenWidth * 5.0f, screenHeight * 0.5f, Align.center);
                    }

                    moreInfo.setPosition(0.0f, -itemGap * 1.0f);
                    hud.addActor(moreInfo);
                }

                root.addActor(hud);

                showingIntro = true;
            }

            // Lets update start the intro once no transition is running.
            started = true;
        } else {
            // On any later entry the background is cleared, the progress bar is reset through
            // resetToAdBonus and the board is unlocked.
            super.setBackground(null);
            sideBar.resetToAdBonus();
            board.setLocked(false);
        }
    }

    @Override
    public void update(final float delta) {
        super.update(delta);
        this.elapsedTime += delta;

        // Checked on each frame; with lastSaveTime 10, a save is attempted as soon as elapsedTime
        // passes 11.
        if (elapsedTime > lastSaveTime + 1.0 && !isPaused() && !BaseScreen.isTransitioning()) { // Saves every second.
            // Only save while the board is at rest.
            GameBoard currentBoard = SpaceGemsGame.getInstance().levelScreen.board;
            boolean boardIdle = false;
            // Reads the registered levelScreen's board and bars; moving jewels, a busy board, a
            // pending bonus, a shuffle or a finished progress bar each block the save.
            if (currentBoard.isIdle() && currentBoard.jewelsInMove.size() <= 0 && !currentBoard.busy
                    && !currentBoard.bonusPending && !currentBoard.isShuffling()
                    && !SpaceGemsGame.getInstance().levelScreen.sideBar.finished) {
                boardIdle = true;
                // The labelled break leaves both loops at the first jewel that is still falling,
                // being removed or moving.
                checkJewels:
                for (int i = 0; i < currentBoard.columns; i++) {
                    for (int j = 0; j < currentBoard.rows; j++) {
                        if (currentBoard.cells[i][j].jewel != null) {
                            com.dravetia.spacegems.actors.Tile jewel = currentBoard.cells[i][j].jewel;
                            if (jewel.animatingFall || jewel.removing || jewel.moving) {
                                boardIdle = false;
                                break checkJewels;
                            }
                        }
                    }
                }
            }
            if (boardIdle) {
                SaveManager saveManager = SpaceGemsGame.getInstance().session;
                // The first save in a session creates the SaveData.
                if (SpaceGemsGame.getInstance().session.saveData == null) {
                    SpaceGemsGame.getInstance().session.saveData = new SaveData();
                }
                saveManager.saveData.currentLevel = SpaceGemsGame.getInstance().level.levelNumber;
                SaveData saveData = SpaceGemsGame.getInstance().session.saveData;
                // The grid is rebuilt on each save with one LevelInfo per cell; an empty position
                // keeps the default fields.
                saveData.grid = new LevelInfo[currentBoard.columns][currentBoard.rows];
                for (int i = 0; i < currentBoard.columns; i++) {
                    for (int j = 0; j < currentBoard.rows; j++) {
                        MapItem cell = currentBoard.cells[i][j];
                        LevelInfo cellInfo = new LevelInfo();
                        if (cell.jewel != null) {
                            cellInfo.title = cell.jewel.getLabel();
                            if (cell.jewel.coatings != null) {
                                // tags is sized by getCoatingCount, which must equal the number of
                                // coatings the loop visits.
                                cellInfo.tags = new String[cell.jewel.getCoatingCount()];
                                int l = 0;
                                for (Obstacle coating : cell.jewel.coatings) {
                                    cellInfo.tags[l] = coating.getLabel();
                                    l++;
                                }
                            }
                        }
                        if (cell.obstacle != null) {
                            // An obstacle's code takes priority, a plain cell without an obstacle
                            // is marked with two dots, and a position with neither keeps the
                            // default description.
                            cellInfo.description = cell.obstacle.getCode();
                        } else if (cell.cell != null) {
                            cellInfo.description = "..";
                        }
                        if (cell.cover != null) {
                            cellInfo.author = cell.cover.getCode();
                        }
                        if (cell.upperBlock != null) {
                            cellInfo.background = cell.upperBlock.getKey();
                        }
                        if (cell.lowerBlock != null) {
                            cellInfo.music = cell.lowerBlock.getKey();
                        }
                        saveData.grid[i][j] = cellInfo;
                    }
                }
                // Values go into save fields by position rather than by matching name:
                // keyAndChestPlaced into paused, bonusPending into won, targetScore into
                // movesLeft, sideBar.timeLeft into totalTime, totalTime into timeLeft and
                // movesLeft into score; whatever loads this save must use the same pairing.
                saveData.paused = currentBoard.keyAndChestPlaced;
                saveData.won = currentBoard.bonusPending;
                ScoreBar currentScoreBoard = SpaceGemsGame.getInstance().levelScreen.scoreBoard;
                saveData.movesLeft = currentScoreBoard.targetScore;
                saveData.combo = currentScoreBoard.multiplierLevel;
                // fuel is 0 when the score bar has no multiplier image.
                saveData.fuel = currentScoreBoard.multiplierImage != null ? currentScoreBoard.multiplierImage.cornerRadius : 0;
                LevelProgress currentSideBar = SpaceGemsGame.getInstance().levelScreen.sideBar;
                saveData.totalTime = currentSideBar.timeLeft;
                saveData.timeLeft = currentSideBar.totalTime;
                saveData.score = currentSideBar.movesLeft;
                // Saves the finished flag: carried from the save in a restored game, and set once
                // applyRewardedAd has granted this level its rewarded ad.
                saveManager.saveData.finished = rewardedAdUsed;
                // Saved under the level's mode; lastSaveTime moves only after this, which restarts
                // the one-second wait.
                saveManager.save(SpaceGemsGame.getInstance().level.mode);
                lastSaveTime = elapsedTime;
            }
        }

        // Runs on the first frame after enter with no transition active; introPlayed is set even
        // when there is no title, so this check happens once.
        if (started && !introPlayed && !BaseScreen.isTransitioning()) {
            if (showingIntro) {
                // In INFINITE mode, where the target line is shown, the hud stays one second
                // longer before fading.
                float fadeDelay = (SpaceGemsGame.getInstance().level.mode == Level.Mode.INFINITE) ? 2.3f : 1.3f;
                // Scales up over 0.5 s and, after fadeDelay, fades out over 0.2 s, then removes
                // the hud.
                hud.addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.scaleTo(introScale,
                        introScale, 0.5f, null)),
                        Actions.sequence(Actions.delay(fadeDelay),
                        Actions.alpha(0.0f, 0.2f))), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (hud != null) {
                            hud.remove();
                        }
                    }
                })));
                SpaceGemsGame.getInstance().sounds.levelIntroSound.play();
            }
            introPlayed = true;
        }

        // Applies the sound pause that togglePause requested on the previous frame.
        if (pendingPauseMenu) {
            SpaceGemsGame.getInstance().sounds.setSoundsPaused(true);
            pendingPauseMenu = false;
        }
    }

    public final void showScoreFeedback(final int fuelOverflow) {
        // Nothing is shown below 10; the thresholds are inclusive, so 20 gives PERFECT in green,
        // 25 AMAZING, 45 AWESOME in red and 51 INSANE.
        if (fuelOverflow < 10) {
            return;
        }
        String text;
        TextLabel feedback;
        if (fuelOverflow <= 20) {
            text = "PERFECT!";
            feedback = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBigGreen);
        } else if (fuelOverflow <= 30) {
            text = "AMAZING!";
            feedback = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
        } else if (fuelOverflow <= 40) {
            text = "FANTASTIC!";
            feedback = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
        } else {
            if (fuelOverflow <= 50) {
                text = "AWESOME!";
            } else {
                text = "INSANE!";
            }
            feedback = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBigRed);
        }
        feedback.text = text;
        root.addActor(feedback);
        feedback.setPosition(screenWidth * 0.5f, screenHeight * 0.5f, Align.center);

        feedback.setScale(uiScale * 1.5f);

        // moveBy without a duration lifts the label by a tenth of the screen height at once; the
        // label then fades from 0.7 s to 1 s and is removed.
        feedback.addAction(Actions.parallel(
                Actions.sequence(
                        Actions.delay(0.7f),
                        Actions.alpha(0.0f, 0.3f),
                        Actions.run(new Runnable() {
                            public final void run() {
                                feedback.remove();
                            }
                        }))
                , Actions.moveBy(0.0f, screenHeight * 0.1f)));
    }

    public final void showVictory() {
        final TextLabel label = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
        label.text = "VICTORY";
        root.addActor(label);
        label.setPosition(screenWidth * 0.5f, screenHeight * 0.5f, Align.center);

        // The near-zero scale hides the label during the 0.5 s delay, after which it jumps to 1.5
        // uiScale and grows elastically to 2.5 uiScale.
        label.setScale(0.001f);

        label.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.scaleTo(uiScale * 1.5f, uiScale * 1.5f, 0.0f, null),
                Actions.parallel(Actions.scaleTo(uiScale * 2.5f, uiScale * 2.5f, 2.0f, Interpolation.elasticOut)
                        , Actions.sequence(Actions.delay(2.5f), Actions.alpha(0.0f, 0.5f)))
                , Actions.run(new Runnable() {
                    public final void run() {
                        // Remaining time is rounded to the nearest whole number, so 12.6 becomes
                        // 13, and is passed with the remaining moves as the win bonuses.
                        int timeBonus = Math.round(SpaceGemsGame.getInstance().levelScreen.sideBar.timeLeft);
                        int movesBonus = SpaceGemsGame.getInstance().levelScreen.sideBar.movesLeft;
                        switchTo(new LevelResultScreen(true, SpaceGemsGame.getInstance().levelScreen.scoreBoard.targetScore, timeBonus, movesBonus, sideBar.elapsed, null, null));
                    }
                })));
    }

    public final void showReshuffle() {
        final TextLabel label = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
        label.text = "RESHUFFLE";
        root.addActor(label);
        label.setScale(uiScale * 1.7f);
        label.setPosition(screenWidth * 0.5f, screenHeight * 0.5f, Align.center);
        // Starts transparent, fades in over 0.2 s, holds for 1.5 s, fades out over 0.2 s and is
        // then removed; the sound starts at once.
        label.getColor().a = 0;
        label.addAction(Actions.sequence(
                Actions.alpha(1.0f, 0.2f)
                , Actions.delay(1.5f)
                , Actions.alpha(0.0f, 0.2f)
                , Actions.run(new Runnable() {
                    public final void run() {
                        label.remove();
                    }
                })));
        SpaceGemsGame.getInstance().sounds.reshuffleSound.play();
    }

    @Override
    public void onBackPressed() {
        // The back key toggles the pause menu without ads; the click sound is excluded from the
        // sound pause, so it is not cut off.
        SpaceGemsGame.getInstance().sounds.clickSound.play();
        togglePause(false);
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Returns the overlay, already added at topInset with the pause menu's size, for the caller to
     * fill.
     */
    public final TutorialScreen createHint() {
        TutorialScreen hint = new TutorialScreen(Gdx.graphics.getWidth(), contentHeight);
        hint.setOrigin(Align.bottomLeft);
        hint.setPosition(0, topInset, Align.bottomLeft);
        root.addActor(hint);
        return hint;
    }

    public final boolean isPaused() {
        return pauseMenu != null;
    }

    /**
     * Run by the board once bonus mode has settled: shows VICTORY, which then opens the win result.
     */
    public static final class BonusFinisher implements Runnable {
        final LevelScreen screen;

        public BonusFinisher(LevelScreen levelscreen) {
            screen = levelscreen;
        }

        public final void run() {
            screen.showVictory();
        }
    }
}
