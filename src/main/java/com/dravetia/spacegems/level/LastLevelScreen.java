/*
 * Shows the screen that appears when no levels are left. Under the title, it looks for the first
 * enabled game mode with no best score at the current level number. If one exists, it offers a
 * pulsing button that sets that mode and opens the world map; otherwise it shows a thank-you
 * message. Rate and Menu buttons follow. show() is overridden directly, so the build and enter
 * hooks never run. Menu, Rate and the back key all end at the main menu.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.LabelButton;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.FontHolder;
import com.dravetia.spacegems.effects.Level;

public final class LastLevelScreen extends BaseScreen {

    /**
     * Read once, when the screen is created, from the game's scale.
     */
    float scale = SpaceGemsGame.getInstance().scale;
    /**
     * Stays null unless show() finds an enabled mode that has not been scored yet.
     */
    Level.Mode nextMode = null;


    @Override
    public final void show() {
        super.setBackground(SpaceGemsGame.getInstance().backgrounds.background0.getSprite());

        FontHolder superFont = SpaceGemsGame.getInstance().fonts.fontBig;
        TextLabel superTitle = new TextLabel(superFont);
        superTitle.setScale(scale * 1.5f);
        superTitle.text = "NO MORE\nLEVELS";
        // Actors are stacked top to bottom at 0.75, 0.55, 0.4, 0.25 and 0.15 of the content
        // height, measured up from the banner.
        superTitle.setPosition(
                Gdx.graphics.getWidth() * .5f,
                topInset + contentHeight * .75f,
                Align.center);
        root.addActor(superTitle);


        // Takes the first match in the order of the enabled list, e.g. modes [A, B] with best
        // scores 500 and 0 pick B; with no match the thank-you branch runs.
        for (Level.Mode mode: SpaceGemsGame.getInstance().ads.settings.enabled_game_modes) {
            if (SpaceGemsGame.getInstance().ads.getBestScore(
                            SpaceGemsGame.getInstance().level.levelNumber, mode) <= 0) {
                nextMode = mode;
                break;
            }
        }


        if (nextMode != null) {
            FontHolder font = SpaceGemsGame.getInstance().fonts.fontButton;
            TextLabel msgLabel = new TextLabel(font);
            msgLabel.setScale(scale);
            msgLabel.text = "Can you beat the\n" + Level.getModeName(nextMode, false) + "? :-)";
            msgLabel.setPosition(
                    Gdx.graphics.getWidth() * .5f,
                    topInset + contentHeight * .55f,
                    Align.center);
            root.addActor(msgLabel);


            String buttonText = Level.getModeName(nextMode, true);
            String buttonImage = Level.getPlayGlyph(nextMode);
            LabelButton playButton = new LabelButton(buttonText, buttonImage, true);
            playButton.setScale(scale);
            root.addActor(playButton);
            playButton.setPosition(
                    Gdx.graphics.getWidth() * .5f,
                    topInset + contentHeight * .4f,
                    Align.center);
            playButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The mode is set before WorldMapScreen is built, because its no-argument
                    // constructor reads the bookmarked level for level.mode.
                    SpaceGemsGame.getInstance().level.mode = nextMode;
                    switchTo(new WorldMapScreen());
                }
            });
            playButton.addAction(LabelButton.createPulseAction(scale));

        } else {
            FontHolder font = SpaceGemsGame.getInstance().fonts.fontButton;
            TextLabel msgLabel = new TextLabel(font);
            msgLabel.setScale(scale);
            msgLabel.text = "Last level completed.\nThank you for playing!";
            msgLabel.setPosition(
                    Gdx.graphics.getWidth() * .5f,
                    topInset + contentHeight * .55f,
                    Align.center);
            root.addActor(msgLabel);
        }


        LabelButton rateButton = new LabelButton("Rate", "glyph_rate", false);
        rateButton.setScale(scale);
        root.addActor(rateButton);
        rateButton.setPosition(
                Gdx.graphics.getWidth() * .5f,
                topInset + contentHeight * .25f,
                Align.center);
        rateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The rating flag is cleared and saved locally before the store opens, so the flag
                // stays off after the switch to the menu.
                SpaceGemsGame.getInstance().ads.settings.rating_enabled = false;
                SpaceGemsGame.getInstance().ads.saveDataLocal();

                SpaceGemsGame.openStorePage();

                openMenu();
            }
        });


        LabelButton menuButton = new LabelButton("Menu", "glyph_menu", false);
        menuButton.setScale(scale);
        root.addActor(menuButton);
        menuButton.setPosition(
                Gdx.graphics.getWidth() * .5f,
                topInset + contentHeight * .15f,
                Align.center);
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openMenu();
            }
        });
    }

    public final void openMenu() {
        switchTo(new MainMenuScreen());
    }

    @Override
    public final void onBackPressed() {
        openMenu();
    }


}
