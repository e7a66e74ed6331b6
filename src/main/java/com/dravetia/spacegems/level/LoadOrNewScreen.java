/*
 * Offers to resume the game held in session.saveData or to start a new one. When save data is
 * present, the screen shows the saved level number and a pulsing load button. That button loads
 * the saved level and opens LevelScreen with its first flag true; if this throws, the error is
 * logged and LevelScreen opens with the flag false instead. New game goes to WorldMapScreen, and
 * both back paths go to MainMenuScreen.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.SaveData;

public final class LoadOrNewScreen extends BaseScreen {

    @Override
    public void build() {
        super.setBackground(SpaceGemsGame.getInstance().backgrounds.background0.getSprite());

        TextLabel title = new TextLabel(SpaceGemsGame.getInstance().fonts.fontBig);
        title.text = "LOAD LEVEL";
        title.setScale(uiScale);
        title.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.9f, Align.center);
        root.addActor(title);

        SaveData data = SpaceGemsGame.getInstance().session.saveData;
        // Without save data, only the title, the new game button and the back button appear.
        if(data != null) {
            TextLabel question = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
            question.text = "Do you want to load level " + data.currentLevel + "?";
            question.setScale(uiScale);
            question.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.7f, Align.center);
            root.addActor(question);

            LabelButton loadGame = new LabelButton("Load level","glyph_resume",true);
            loadGame.setScale(uiScale);
            root.addActor(loadGame);
            loadGame.setPosition(Gdx.graphics.getWidth() * 0.5f, topInset + contentHeight * 0.5f, Align.center);
            loadGame.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Save data is read again at click time; if it has become null, only a console
                    // line is printed and the screen stays.
                    SaveData data = SpaceGemsGame.getInstance().session.saveData;
                    if(data != null) {
                        try {
                            SpaceGemsGame.getInstance().level.loadLevel(data.currentLevel);
                            switchTo(new LevelScreen(true, true));
                        } catch (Exception ex) {
                            SpaceGemsGame.getInstance().logErrorWithStack("GSLL: " + ex.toString() + ": " + ex.getMessage(), ex.getStackTrace());
                            switchTo(new LevelScreen(false, true));
                        }
                    } else {
                        System.out.println("GameSave data are null.");
                    }
                }
            });
            loadGame.addAction(LabelButton.createPulseAction(uiScale));
        }

        LabelButton newGameButton = new LabelButton("New game","glyph_play",true);
        newGameButton.setScale(uiScale);
        root.addActor(newGameButton);
        newGameButton.setPosition(Gdx.graphics.getWidth() * 0.5f,topInset + contentHeight * 0.3f, Align.center);
        newGameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                switchTo(new WorldMapScreen());
            }
        });

        AnimatedImage back = new AnimatedImage("button_back");
        // Placed one scaled icon width in from the left and one scaled icon height above topInset.
        back.setPosition(back.region.getRegionWidth() * uiScale, topInset + back.region.getRegionHeight() * uiScale, Align.center);
        root.addActor(back);
        back.setScale(uiScale);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Playing the sound here gives it to both the system back key and the on-screen back
        // button.
        SpaceGemsGame.getInstance().sounds.clickSound.play();
        switchTo(new MainMenuScreen());
    }
}
