/*
 * Builds the main menu: a button per enabled game mode, then rate, exit and an options panel,
 * stacked in equal vertical slots, with the last played mode's button pulsing. build() also sets
 * SpaceGemsGame.scale from the jewel region width for other screens to read. A mode button calls
 * startGameMode, which reads that mode's save file into the session. It then goes to
 * LoadOrNewScreen for an unfinished game and to WorldMapScreen otherwise. When levelLoaded or
 * soundOff is set, four small extra buttons load an interstitial ad, open a result screen with
 * fixed values, open the level editor and start timed level shots.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dravetia.spacegems.LevelShotTask;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OptionsPanel;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.SaveData;
import com.dravetia.spacegems.effects.SaveManager;

public final class MainMenuScreen extends BaseScreen {

    /**
     * Selects the game mode, reads its saved game if there is one and offers to resume an unfinished game.
     */
    private void startGameMode(Level.Mode mode) {
        // The mode is set first so it holds for the screens that follow.
        SpaceGemsGame.getInstance().level.mode = mode;
        final SaveManager session = SpaceGemsGame.getInstance().session;
        // Each mode has its own local save file; a missing file means no saved game.
        final FileHandle file = Gdx.files.local(SaveManager.getSaveFileName(mode));
        if (file.exists()) {
            String content = file.readString(null);
            SaveData loaded = new SaveData();
            try {
                JsonValue json = new JsonReader().parse(content);
                // Fields go into a fresh SaveData, which reaches the session only after parsing
                // and reading succeed; any failure leaves saveData null, the same as having no
                // file.
                session.json.readFields(loaded, json);
                session.saveData = loaded;
            } catch (Exception ex) {
                System.out.println("Loading status storage data failed. File may be corrupted.");
                session.saveData = null;
            }
        } else {
            session.saveData = null;
        }

        final SaveData sData = SpaceGemsGame.getInstance().session.saveData;
        // A won save counts as finished, so only an unfinished save offers a resume.
        if (sData != null && !sData.won) {
            switchTo(new LoadOrNewScreen());
        } else {
            switchTo(new WorldMapScreen());
        }
    }

    @Override
    public void build() {

        super.setBackground(SpaceGemsGame.getInstance().backgrounds.background0.getSprite());
        final float jewelSize = SpaceGemsGame.getInstance().getAtlas().findRegion("jewel_red").getRegionWidth();
        // uiScale makes eight jewel widths span the screen: a 1080 wide screen with a 90 wide
        // jewel gives 1.5.
        uiScale = screenWidth / jewelSize / 8;
        SpaceGemsGame.getInstance().scale = uiScale;

        AnimatedImage logo = new AnimatedImage("logo");
        logo.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.85f, Align.center);
        root.addActor(logo);
        logo.setScale(uiScale * 2);

        // Vertical slots: one per mode, plus rate, exit and the options panel. Slots are filled
        // from the top (slotCount - 1) downward. With 3 modes there are 6 slots: modes at 5, 4 and
        // 3, rate at 2, exit at 1, panel at 0.
        final int slotCount = SpaceGemsGame.getInstance().ads.settings.enabled_game_modes.length + 3;

        final float startY = topInset + contentHeight * 0.12f;
        final float endY = topInset + contentHeight * 0.80f;
        // With topInset 0 and contentHeight 1000: startY is 120 and endY is 800, and 6 slots give
        // stepY ≈ 113.3, so the top slot 5 is at about 686.7.
        final float stepY = (endY - startY) / slotCount;

        int offset = slotCount - 1;

        LabelButton timed = null;
        LabelButton moves = null;
        LabelButton infinite = null;
        // Buttons follow the order of enabled_game_modes, each taking the next slot down; a mode
        // that is not listed leaves its variable null.
        for (final Level.Mode mode : SpaceGemsGame.getInstance().ads.settings.enabled_game_modes) {
            switch (mode) {
                case TIMED:
                    timed = new LabelButton(
                            Level.getModeName(Level.Mode.TIMED, true),
                            Level.getPlayGlyph(mode),
                            true
                    );
                    timed.setScale(uiScale);
                    root.addActor(timed);
                    timed.setPosition(Gdx.graphics.getWidth() * 0.5f, startY + offset * stepY, Align.center);
                    offset--;
                    timed.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            startGameMode(Level.Mode.TIMED);
                        }
                    });
                    break;
                case MOVES:
                    moves = new LabelButton(
                            Level.getModeName(Level.Mode.MOVES, true),
                            Level.getPlayGlyph(mode),
                            true
                    );
                    moves.setScale(uiScale);
                    root.addActor(moves);
                    moves.setPosition(Gdx.graphics.getWidth() * 0.5f, startY + offset * stepY, Align.center);
                    offset--;
                    moves.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            startGameMode(Level.Mode.MOVES);
                        }
                    });
                    break;
                case INFINITE:
                    infinite = new LabelButton(
                            Level.getModeName(Level.Mode.INFINITE, true),
                            Level.getPlayGlyph(mode),
                            true
                    );
                    infinite.setScale(uiScale);
                    root.addActor(infinite);
                    infinite.setPosition(Gdx.graphics.getWidth() * 0.5f, startY + offset * stepY, Align.center);
                    offset--;
                    infinite.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            startGameMode(Level.Mode.INFINITE);
                        }
                    });
                    break;
            }
        }

        // If the last played mode is not enabled, it falls back to the first enabled mode, in
        // memory only. This needs at least one enabled mode, and it makes the switch below meet a
        // mode from the same list the loop built buttons for.
        boolean found = false;
        for (final Level.Mode mode : SpaceGemsGame.getInstance().ads.settings.enabled_game_modes) {
            if (mode == SpaceGemsGame.getInstance().ads.settings.last_played_game_mode)
                found = true;
        }

        if (!found) {
            SpaceGemsGame.getInstance().ads.settings.last_played_game_mode = SpaceGemsGame.getInstance().ads.settings.enabled_game_modes[0];
        }

        switch (SpaceGemsGame.getInstance().ads.settings.last_played_game_mode) {
            case TIMED:
                timed.addAction(LabelButton.createPulseAction(uiScale));
                break;
            case MOVES:
                moves.addAction(LabelButton.createPulseAction(uiScale));
                break;
            case INFINITE:
                infinite.addAction(LabelButton.createPulseAction(uiScale));
                break;
        }

        LabelButton rate = new LabelButton("Rate",
                "glyph_rate",
                false);
        rate.setScale(uiScale);
        root.addActor(rate);
        rate.setPosition(Gdx.graphics.getWidth() * 0.5f, startY + offset * stepY, Align.center);
        offset--;
        rate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The rating flag is cleared and saved before the store page opens.
                SpaceGemsGame.getInstance().ads.settings.rating_enabled = false;
                SpaceGemsGame.getInstance().ads.saveDataLocal();
                SpaceGemsGame.getInstance().openStorePage();
            }
        });

        LabelButton exit = new LabelButton("Exit",
                "glyph_end",
                false);
        exit.setScale(uiScale);
        root.addActor(exit);
        // offset is not lowered after exit, so the panel at offset - 1 lands one slot lower. With
        // 6 slots, exit is at slot 1 and the panel at slot 0, which is startY.
        exit.setPosition(Gdx.graphics.getWidth() * 0.5f, startY + offset * stepY, Align.center);
        exit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ends the process at once.
                System.exit(0);
            }
        });

        OptionsPanel optionsPanel = new OptionsPanel();
        root.addActor(optionsPanel);
        optionsPanel.setPosition(Gdx.graphics.getWidth() * 0.5f, startY + stepY * (offset - 1), Align.center);

        // The extra buttons appear at half scale, at fixed quarter points of the screen, when
        // either flag is set.
        if (SpaceGemsGame.getInstance().levelLoaded || SpaceGemsGame.getInstance().soundOff) {
            LabelButton debugButton = new LabelButton("L. INT.",
                    "glyph_play",
                    true);
            debugButton.setScale(uiScale * 0.5f);
            root.addActor(debugButton);
            debugButton.setPosition(Gdx.graphics.getWidth() * 0.75f, Gdx.graphics.getHeight() * 0.25f, Align.center);

            debugButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // Asks the platform to load an interstitial using the ad id from the settings
                    // manager.
                    SpaceGemsGame.getInstance().platform.loadInterstitial(SpaceGemsGame.getInstance().ads.getInterstitialAdId());

                }
            });

            LabelButton resultButton = new LabelButton("SHOW INTERST.",
                    "glyph_play",
                    true);
            resultButton.setScale(uiScale * 0.5f);
            root.addActor(resultButton);
            resultButton.setPosition(Gdx.graphics.getWidth() * 0.25f, Gdx.graphics.getHeight() * 0.25f, Align.center);

            resultButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // Loads level 15 and opens LevelResultScreen with fixed arguments, so that
                    // screen shows without a game being played.
                    SpaceGemsGame.getInstance().level.loadLevel(15);

                    LevelResultScreen result = new LevelResultScreen(
                            true,
                            45370,
                            150, 14, 123, null, null);
                    switchTo(result);
                }
            });

            LabelButton editorButton = new LabelButton("LEVEL EDITOR",
                    "glyph_play",
                    true);
            editorButton.setScale(uiScale * 0.5f);
            root.addActor(editorButton);
            editorButton.setPosition(Gdx.graphics.getWidth() * 0.75f, Gdx.graphics.getHeight() * 0.15f, Align.center);

            editorButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (SpaceGemsGame.getInstance().level.hasMapping())
                        SpaceGemsGame.getInstance().platform.showToast("LEVEL MAPPING ACTIVE. BE CAREFUL.");
                    // The listener gets the entered text, or canceled() when the input is aborted. Text
                    // that is not a decimal integer is taken as aborted.
                    final TextInputListener listener = new TextInputListener() {
                        @Override
                        public void canceled() {
                            System.out.println("Aborted");
                        }

                        @Override
                        public void input(String text) {
                            final int level;
                            try {
                                level = Integer.parseInt(text);
                            } catch (NumberFormatException ex) {
                                canceled();
                                return;
                            }
                            // The number is stored and saved before loading, so the next prompt is
                            // prefilled with it; entering 42 opens level 42 in EditorScreen.
                            SpaceGemsGame.getInstance().ads.settings.last_edited_level = level;
                            SpaceGemsGame.getInstance().ads.saveDataLocal();
                            SpaceGemsGame.getInstance().level.loadLevel(level);
                            switchTo(new EditorScreen());
                            System.out.println(text);
                        }
                    };
                    // The prompt is prefilled with the last edited level number.
                    Gdx.input.getTextInput(listener, "Level: ", Integer.toString(SpaceGemsGame.getInstance().ads.settings.last_edited_level), "");
                }
            });

            LabelButton levelShotsButton = new LabelButton("LEVEL-SHOTS",
                    "glyph_play",
                    true);
            levelShotsButton.setScale(uiScale * 0.5f);
            root.addActor(levelShotsButton);
            levelShotsButton.setPosition(Gdx.graphics.getWidth() * 0.25f, Gdx.graphics.getHeight() * 0.15f, Align.center);

            levelShotsButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The editor button only warns, but this one refuses to run while level
                    // mapping is active.
                    if (SpaceGemsGame.getInstance().level.hasMapping()) {
                        SpaceGemsGame.getInstance().platform.showToast("Level mapping active. Turn it off first.");
                        return;
                    }
                    SpaceGemsGame.getInstance().level.loadLevel(1);
                    switchTo(new LevelScreen(false, true));
                    SpaceGemsGame.getInstance().showingAd = true;
                    // After level 1 is loaded, LevelScreen is opened and showingAd is set,
                    // LevelShotTask runs after one second and then every second, repeating until
                    // cancelled.
                    Timer.schedule(new LevelShotTask(SpaceGemsGame.getInstance()), 1f, 1f);
                }
            });
        }

    }
}
