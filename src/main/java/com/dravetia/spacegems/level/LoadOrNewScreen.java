package com.dravetia.spacegems.level;

import com.badlogic.gdx.f.a.c.c;
import com.badlogic.gdx.f.a.f;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.SaveData;

/**
 * Shown when a mode has an unfinished saved game. It offers to resume the saved level or start a
 * new game from the world map.
 */
public final class LoadOrNewScreen extends BaseScreen {

    @Override
    public void build() {
        super.setBackground(SpaceGemsGame.getInstance().tutorial.menuBackground.create());

        TextLabel title = new TextLabel(SpaceGemsGame.getInstance().navigator.titleFont);
        title.text = "LOAD LEVEL";
        title.e(uiScale);
        title.a(com.badlogic.gdx.g.b.a() * 0.5f, topInset + contentHeight * 0.9f, 1);
        root.a(title);

        SaveData data = SpaceGemsGame.getInstance().session.saveData;
        // Without save data, only the title, the new-game button and the back button appear.
        if(data != null) {
            TextLabel question = new TextLabel(SpaceGemsGame.getInstance().navigator.regularFont);
            question.text = "Do you want to load level " + data.currentLevel + "?";
            question.e(uiScale);
            question.a(com.badlogic.gdx.g.b.a() * 0.5f, topInset + contentHeight * 0.7f, 1);
            root.a(question);

            LabelButton loadGame = new LabelButton("Load level","glyph_resume",true);
            loadGame.e(uiScale);
            root.a(loadGame);
            loadGame.a(com.badlogic.gdx.g.b.a() * 0.5f, topInset + contentHeight * 0.5f, 1);
            loadGame.a(new c() {
                @Override
                public void a(f event) {
                    // Reads saveData again when clicked, so the click uses the session's value at
                    // that moment, not the one seen during build.
                    SaveData data = SpaceGemsGame.getInstance().session.saveData;
                    if(data != null) {
                        // If loading the saved level throws, the error and its stack are logged. A
                        // LevelScreen(false, true) is then opened in place of the restored game.
                        try {
                            SpaceGemsGame.getInstance().levelProgress.loadLevel(data.currentLevel);
                            LevelScreen game = new LevelScreen(true, true);
                            switchTo(game);
                        } catch (Exception ex) {
                            SpaceGemsGame.getInstance().logErrorWithStack("GSLL: " + ex.toString() + ": " + ex.getMessage(), ex.getStackTrace());
                            switchTo(new LevelScreen(false, true));
                        }
                    } else {
                        System.out.println("GameSave data are null.");
                    }
                }
            });
            loadGame.a(LabelButton.createPulseAction(uiScale));
        }

        LabelButton gameSaveButton = new LabelButton("New game","glyph_play",true);
        gameSaveButton.e(uiScale);
        root.a(gameSaveButton);
        gameSaveButton.a(com.badlogic.gdx.g.b.a() * 0.5f,topInset + contentHeight * 0.3f, 1);
        gameSaveButton.a(new c() {
            @Override
            public void a(f event) {
                // Leaves session.saveData as it is. It is simply not used on this path.
                switchTo(new WorldMapScreen());
            }
        });

        AnimatedImage back = new AnimatedImage("button_back");
        back.a(back.region.F * uiScale, topInset + back.region.G * uiScale, 1);
        root.a(back);
        back.e(uiScale);
        back.a(new c() {
            @Override
            public void a(f event) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {

        SpaceGemsGame.getInstance().effects.clickSound.b();
        switchTo(new MainMenuScreen());
    }
}
