package com.dravetia.spacegems.level;

import com.badlogic.gdx.f.a.c.c;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.i.b;
import com.badlogic.gdx.utils.aj;
import com.badlogic.gdx.utils.m;
import com.badlogic.gdx.utils.n;
import com.dravetia.spacegems.LevelShotTask;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OptionsPanel;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.SaveData;
import com.dravetia.spacegems.effects.SaveManager;

/**
 * Main menu with one button per enabled game mode, plus rate, exit and an options panel. Under the
 * flags checked below it also shows extra tool buttons.
 */
public final class MainMenuScreen extends BaseScreen {

    /**
     * Selects the game mode, reads its saved game if there is one and offers to resume an unfinished game.
     */
    private void startGameMode(Level.Mode mode) {
        SpaceGemsGame.getInstance().levelProgress.mode = mode;
        final SaveManager session = SpaceGemsGame.getInstance().session;
        // Each mode has its own save file, so switching modes reloads session.saveData for the new
        // mode.
        final com.badlogic.gdx.c.a file = com.badlogic.gdx.g.e.c(SaveManager.getSaveFileName(mode));
        if (file.e()) {
            String content = file.d(null);
            n json = new m().a(content);
            SaveData loaded = new SaveData();
            try {
                session.json.a(loaded, json);
                session.saveData = loaded;
            } catch (Exception ex) {
                System.out.println("Loading status storage data failed. File may be corrupted.");
            }
        } else {
            session.saveData = null;
        }

        final SaveData sData = SpaceGemsGame.getInstance().session.saveData;
        // Only an unfinished game, one that is not won, leads to the resume prompt.
        if (sData != null && !sData.won) {
            switchTo(new LoadOrNewScreen());
        } else {
            switchTo(new WorldMapScreen());
        }
    }

    @Override
    public void build() {

        super.setBackground(SpaceGemsGame.getInstance().tutorial.menuBackground.create());
        final float jewelSize = SpaceGemsGame.getInstance().getAtlas().a("jewel_red").F;
        // Eight jewel widths span the screen: a 64-unit jewel on a 1024-wide screen gives 2.
        // Stored as the game-wide scale that LevelSelectScreen reads.
        uiScale = screenWidth / jewelSize / 8;
        SpaceGemsGame.getInstance().scale = uiScale;

        AnimatedImage logo = new AnimatedImage("logo");
        logo.a(com.badlogic.gdx.g.b.a() * 0.5f, topInset + contentHeight * 0.85f, 1);
        root.a(logo);
        logo.e(uiScale * 2);

        // Vertical slots: one per mode, plus rate, exit and the options panel. Slots are filled
        // from the top (options - 1) downward. With 3 modes there are 6 slots: modes at 5, 4 and
        // 3, rate at 2, exit at 1, panel at 0.
        final int options = SpaceGemsGame.getInstance().ads.settings.enabled_game_modes.length + 3;

        final float startY = topInset + contentHeight * 0.12f;
        final float endY = topInset + contentHeight * 0.80f;
        final float stepY = (endY - startY) / options;

        int offset = options - 1;

        LabelButton timed = null;
        LabelButton moves = null;
        LabelButton infinite = null;
        // Buttons appear top to bottom in enabled_game_modes order. A mode missing from that list
        // leaves its button null.
        for (final Level.Mode mode : SpaceGemsGame.getInstance().ads.settings.enabled_game_modes) {
            switch (mode) {
                case TIMED:
                    timed = new LabelButton(
                            Level.getModeName(Level.Mode.TIMED, true),
                            Level.getPlayGlyph(mode),
                            true
                    );
                    timed.e(uiScale);
                    root.a(timed);
                    timed.a(com.badlogic.gdx.g.b.a() * 0.5f, startY + offset * stepY, 1);
                    offset--;
                    timed.a(new c() {
                        @Override
                        public void a(f event) {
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
                    moves.e(uiScale);
                    root.a(moves);
                    moves.a(com.badlogic.gdx.g.b.a() * 0.5f, startY + offset * stepY, 1);
                    offset--;
                    moves.a(new c() {
                        @Override
                        public void a(f event) {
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
                    infinite.e(uiScale);
                    root.a(infinite);
                    infinite.a(com.badlogic.gdx.g.b.a() * 0.5f, startY + offset * stepY, 1);
                    offset--;
                    infinite.a(new c() {
                        @Override
                        public void a(f event) {
                            startGameMode(Level.Mode.INFINITE);
                        }
                    });
                    break;
            }
        }

        // Falls back to the first enabled mode, so the switch below always finds a created button.
        // enabled_game_modes must not be empty, or index 0 throws.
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
                timed.a(LabelButton.createPulseAction(uiScale));
                break;
            case MOVES:
                moves.a(LabelButton.createPulseAction(uiScale));
                break;
            case INFINITE:
                infinite.a(LabelButton.createPulseAction(uiScale));
                break;
        }

        LabelButton rate = new LabelButton("Rate",
                "glyph_rate",
                false);
        rate.e(uiScale);
        root.a(rate);
        rate.a(com.badlogic.gdx.g.b.a() * 0.5f, startY + offset * stepY, 1);
        offset--;
        rate.a(new c() {
            @Override
            public void a(f event) {

                // Rating is turned off and saved before the store page opens.
                SpaceGemsGame.getInstance().ads.settings.rating_enabled = false;
                SpaceGemsGame.getInstance().ads.saveDataLocal();
                SpaceGemsGame.getInstance().openStorePage();
            }
        });

        LabelButton exit = new LabelButton("Exit",
                "glyph_end",
                false);
        exit.e(uiScale);
        root.a(exit);
        exit.a(com.badlogic.gdx.g.b.a() * 0.5f, startY + offset * stepY, 1);
        exit.a(new c() {
            @Override
            public void a(f event) {
                // Ends the JVM directly, without going through a screen change.
                System.exit(0);
            }
        });

        OptionsPanel options2 = new OptionsPanel();
        root.a(options2);
        options2.a(com.badlogic.gdx.g.b.a() * 0.5f, startY + stepY * (offset - 1), 1);

        // Tool buttons appear only when levelLoaded or soundOff is set.
        if (SpaceGemsGame.getInstance().levelLoaded || SpaceGemsGame.getInstance().soundOff) {
            LabelButton debugButton = new LabelButton("L. INT.",
                    "glyph_play",
                    true);
            debugButton.e(uiScale * 0.5f);
            root.a(debugButton);
            debugButton.a(com.badlogic.gdx.g.b.a() * 0.75f, com.badlogic.gdx.g.b.b() * 0.25f, 1);

            debugButton.a(new c() {
                @Override
                public void a(f event) {

                    SpaceGemsGame.getInstance().platform.loadInterstitial(SpaceGemsGame.getInstance().ads.getInterstitialAdId());

                }
            });

            LabelButton testButton2 = new LabelButton("SHOW INTERST.",
                    "glyph_play",
                    true);
            testButton2.e(uiScale * 0.5f);
            root.a(testButton2);
            testButton2.a(com.badlogic.gdx.g.b.a() * 0.25f, com.badlogic.gdx.g.b.b() * 0.25f, 1);

            testButton2.a(new c() {
                @Override
                public void a(f event) {

                    SpaceGemsGame.getInstance().levelProgress.loadLevel(15);

                    LevelResultScreen result = new LevelResultScreen(
                            true,
                            45370,
                            150, 14, 123, null, null);
                    switchTo(result);
                }
            });

            LabelButton testButton = new LabelButton("LEVEL EDITOR",
                    "glyph_play",
                    true);
            testButton.e(uiScale * 0.5f);
            root.a(testButton);
            testButton.a(com.badlogic.gdx.g.b.a() * 0.75f, com.badlogic.gdx.g.b.b() * 0.15f, 1);

            testButton.a(new c() {
                @Override
                public void a(f event) {
                    if (SpaceGemsGame.getInstance().levelProgress.hasMapping())
                        SpaceGemsGame.getInstance().platform.showMessage((CharSequence) "LEVEL MAPPING ACTIVE. BE CAREFUL.");
                    // The listener gets the entered text, or a() when the input is aborted. The
                    // text must be a decimal integer, or parseInt throws here.
                    final b listener = new b() {
                        @Override
                        public void a() {
                            System.out.println("Aborted");
                        }

                        @Override
                        public void a(String text) {
                            final int level = Integer.parseInt(text);
                            // Saved before loading, so the next prompt is pre-filled with this
                            // level.
                            SpaceGemsGame.getInstance().ads.settings.last_edited_level = level;
                            SpaceGemsGame.getInstance().ads.saveDataLocal();
                            SpaceGemsGame.getInstance().levelProgress.loadLevel(level);
                            switchTo(new EditorScreen());
                            System.out.println(text);
                        }
                    };
                    com.badlogic.gdx.g.d.a(listener, "Level: ", Integer.toString(SpaceGemsGame.getInstance().ads.settings.last_edited_level), "");
                }
            });

            LabelButton testButton3 = new LabelButton("LEVEL-SHOTS",
                    "glyph_play",
                    true);
            testButton3.e(uiScale * 0.5f);
            root.a(testButton3);
            testButton3.a(com.badlogic.gdx.g.b.a() * 0.25f, com.badlogic.gdx.g.b.b() * 0.15f, 1);

            testButton3.a(new c() {
                @Override
                public void a(f event) {
                    // Level shots are refused while mapping is active. The editor above only
                    // warns.
                    if (SpaceGemsGame.getInstance().levelProgress.hasMapping()) {
                        SpaceGemsGame.getInstance().platform.showMessage((CharSequence) "Level mapping active. Turn it off first.");
                        return;
                    }
                    SpaceGemsGame.getInstance().levelProgress.loadLevel(1);
                    switchTo(new LevelScreen(false, true));
                    SpaceGemsGame.getInstance().showingAd = true;
                    LevelShotTask levelShotTask = new LevelShotTask(SpaceGemsGame.getInstance());
                    aj.a(levelShotTask);
                }
            });
        }

    }
}
