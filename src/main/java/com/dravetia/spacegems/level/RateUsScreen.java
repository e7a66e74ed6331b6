/*
 * Shows a rating prompt with Rate, Later and Never buttons. Rate and Never both turn off
 * rating_enabled and save it locally, and Rate also opens the store page; Later leaves the flag
 * unchanged. Every button and the back key end in advance(), whose destination depends on the Mode
 * given to the constructor. show() is overridden directly, so the build and enter hooks are not
 * used.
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

public final class RateUsScreen extends BaseScreen {

    public RateUsScreen(Mode mode) {
        this.mode = mode;
    }

    float scale = SpaceGemsGame.getInstance().scale;

    private Mode mode;

    /**
     * Chooses where advance() goes: FIRST moves on to the next level, SECOND returns to level
     * selection.
     */
    public enum Mode { FIRST,
                              SECOND }


    @Override
    public final void show() {
        super.setBackground(SpaceGemsGame.getInstance().backgrounds.background0.getSprite());


        FontHolder superFont = SpaceGemsGame.getInstance().fonts.fontBig;
        TextLabel superTitle = new TextLabel(superFont);
        superTitle.setScale(scale * 1.5f);
        superTitle.text = "PLEASE\nRATE US";
        // Title, message and buttons sit at 0.85, 0.63, 0.45, 0.3 and 0.15 of the content height,
        // from top to bottom.
        superTitle.setPosition(
                Gdx.graphics.getWidth() * .5f,
                topInset + contentHeight * .85f,
                Align.center);
        root.addActor(superTitle);


        FontHolder font = SpaceGemsGame.getInstance().fonts.fontButton;
        TextLabel msgLabel = new TextLabel(font);
        msgLabel.setScale(scale);
        msgLabel.text = "Do you like this game?\nPlease, give it 5 stars! :-)";
        msgLabel.setPosition(
                Gdx.graphics.getWidth() * .5f,
                topInset + contentHeight * .63f,
                Align.center);
        root.addActor(msgLabel);


        LabelButton rateButton = new LabelButton("RATE", "glyph_rate", false);
        rateButton.setScale(scale);
        root.addActor(rateButton);
        rateButton.setPosition(
                Gdx.graphics.getWidth() * .5f,
                topInset + contentHeight * .45f,
                Align.center);
        rateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                SpaceGemsGame.getInstance().ads.settings.rating_enabled = false;
                SpaceGemsGame.getInstance().ads.saveDataLocal();

                SpaceGemsGame.openStorePage();

                advance();
            }
        });
        // Only the Rate button pulses, which draws the eye to it over Later and Never.
        rateButton.addAction(LabelButton.createPulseAction(scale));



        LabelButton laterButton = new LabelButton("Later", "glyph_later", false);
        laterButton.setScale(scale);
        root.addActor(laterButton);
        laterButton.setPosition(
                Gdx.graphics.getWidth() * .5f,
                topInset + contentHeight * .3f,
                Align.center);
        laterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                advance();
            }
        });



        LabelButton neverButton = new LabelButton("Never", "glyph_end", false);
        neverButton.setScale(scale);
        root.addActor(neverButton);
        neverButton.setPosition(
                Gdx.graphics.getWidth() * .5f,
                topInset + contentHeight * .15f,
                Align.center);
        // Never clears and saves the flag just as Rate does, but does not open the store.
        neverButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                SpaceGemsGame.getInstance().ads.settings.rating_enabled = false;
                SpaceGemsGame.getInstance().ads.saveDataLocal();

                advance();
            }
        });
    }


    /**
     * For FIRST, effects are reset and the level raised before LevelScreen is built, so the new
     * screen starts on the next level.
     */
    public final void advance() {
        BaseScreen next;
        if (mode == Mode.FIRST) {
            // Sounds are stopped before the next level is loaded, so nothing from the current
            // level plays on into it.
            SpaceGemsGame.getInstance().sounds.stopAllSounds();
            // Loads the level after the current one, e.g. level 7 loads 8, before the new
            // LevelScreen is created.
            SpaceGemsGame.getInstance().level.loadLevel(
                    SpaceGemsGame.getInstance().level.levelNumber + 1);

            next = new LevelScreen(false, true);
        } else {
            next = new LevelSelectScreen();
        }


        // The one-argument switchTo uses capturing true.
        switchTo(next);
    }

    @Override
    public final void onBackPressed() {
        advance();
    }


}
