/*
 * Shows a carousel of world cards with a mode info panel above it and a back button in the lower
 * left. Each card parses a key-value line from WorldList for its icon and status. The carousel
 * starts on the world that holds the bookmarked level of the current mode. Touching the centred
 * card enters LevelSelectScreen for that world, while touching any other card scrolls to it. The
 * back key and the back button both return to the main menu with a click sound.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.ModeInfoPanel;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.PageListener;
import com.dravetia.spacegems.display.PageView;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.FontHolder;
import com.dravetia.spacegems.effects.TextureHolder;
import com.dravetia.spacegems.effects.WorldList;

public final class WorldMapScreen extends BaseScreen implements PageListener {

    /**
     * A single carousel page for one world number; onPageTouched reads that number back to decide
     * what to open.
     */
    final class WorldButton extends OrderedActor {
        int world;
        public WorldButton(int world) {

            //--page worlds --------------------------------------------------------------------------

            this.world = world;


            // read world info ("I" = icon name, "N" = status)
            WorldList store = SpaceGemsGame.getInstance().worlds;
            // The line is read as "key:value" items split by ';'. Each item needs a ':', or
            // parts[1] throws. store.iconName and WorldList.status are shared, so a null line or a
            // missing key keeps the values from the previously built button.
            String line = WorldList.readWorldLine(world);
            if (line != null) {
                String[] items = line.split(";");
                for (int i = 0; i < items.length; i++) {
                    // Only the text between the first and second ':' is kept, e.g. "I:a:b" yields
                    // "a".
                    String[] parts = items[i].split(":");
                    String key = parts[0];
                    String val = parts[1];
                    if (key.equals("I")) store.iconName = val;
                    if (key.equals("N")) WorldList.status = val;
                }
            }


            //world paper
            AnimatedImage paper = new AnimatedImage("icon_world_paper");
            float width  = paper.getWidth();
            float height = paper.getWidth();
            setWidth(uiScale * width);
            setHeight(uiScale * height);
            setScale(uiScale);
            addActor(paper);

            // Children are placed in the card's own unscaled coordinates, and the card's scale is
            // applied on top of them.
            paper.setPosition(
                    width * 0.5f,               //x
                    height * 0.5f,                 //y
                    Align.center);

            // world icon
            TextureHolder iconHolder;
            // The world 2, 3 and 4 generic names pick their own icons; the world 1 name and any
            // unknown name fall back to the world 1 icon.
            if (!store.iconName.equals("icon_world1_generic")) {
                if  (store.iconName.equals("icon_world2_generic")) iconHolder = SpaceGemsGame.getInstance().backgrounds.iconWorld2;
                else if (store.iconName.equals("icon_world3_generic")) iconHolder = SpaceGemsGame.getInstance().backgrounds.iconWorld3;
                else if (store.iconName.equals("icon_world4_generic")) iconHolder = SpaceGemsGame.getInstance().backgrounds.iconWorld4;
                else iconHolder = SpaceGemsGame.getInstance().backgrounds.iconWorld1;
            } else {
                iconHolder = SpaceGemsGame.getInstance().backgrounds.iconWorld1;
            }
            AnimatedImage icon = new AnimatedImage(iconHolder.getSprite());
            addActor(icon);

            icon.setPosition(
                    width * 0.5f,               //x
                    height * 0.43f,                 //y
                    Align.center);
            // Scaled relative to the card, so the icon grows along with the card's own scale.
            icon.setScale(1.1f);


            // world status
            FontHolder font = SpaceGemsGame.getInstance().fonts.fontButton;
            TextLabel statusLabel = new TextLabel(font);
            statusLabel.text = WorldList.getStatus();
            statusLabel.setPosition(
                    width * 0.5f,
                    height * 0.94f,
                    Align.center);
            addActor(statusLabel);
            // end world page ---------------------------------------------------------------------------------


        }
    }




    /**
     * Each page number in this carousel is treated as a world number: the comparisons and setPage
     * calls in onPageTouched use the same values.
     */
    PageView carousel;
    int startWorld = 0;
    /**
     * Sets how many pages are built, one for each world from 1 to this value.
     */
    int worldCount = 4;





    //region ------------------------------------------------------

    public WorldMapScreen() {
        // Assumes 100 levels per world: bookmark 1 or 100 gives world 1, 101 gives 2, 250 gives 3,
        // and 0 gives (-1)/100 + 1 = 1 because Java division truncates.
        this((SpaceGemsGame.getInstance().ads.getBookmarkedLevel(
                        SpaceGemsGame.getInstance().level.mode) - 1) / 100 + 1);
    }

    public WorldMapScreen(int worldWithCursor) {
        startWorld = worldWithCursor;
    }

    //endregion




    @Override
    public final void show() {
        super.setBackground(SpaceGemsGame.getInstance().backgrounds.background0.getSprite());
        Actor modePanel;


        //--panel ---------------------------------------------------------------------------------
        modePanel = new ModeInfoPanel();
        root.addActor(modePanel);

        modePanel.setPosition(
                screenWidth * 0.5f,
                topInset + contentHeight * 0.85f,
                Align.center);
        modePanel.setScale(uiScale);
        // -------------------------------------------------------------------------------------


        //--carousel ---------------------------------------------------------------------------------

        WorldButton worldButton = new WorldButton(1);
        worldButton.setScale(uiScale);

        // The first card is built early only to measure the carousel height; it is then reused as
        // page 1 rather than built twice.
        float carouselHeight = worldButton.getHeight();
        // Centres the carousel in the content area, e.g. content 1770 and card 600 put it at
        // topInset + 585.
        float carouselY = topInset + (contentHeight - carouselHeight) * 0.5f;
        carousel = new PageView(root, carouselY, carouselHeight);
        // Touches and page changes from the carousel come back to this screen.
        carousel.listener = this;

        carousel.spacing = .6f;

        carousel.setPosition(0, carouselY);
        root.addActor(carousel);

        for (int i = 1; i <= worldCount; i++) {

            WorldButton item = (i == 1) ? worldButton
                    : new WorldButton(i);

            carousel.addPage(item);
        }
        // Opens on the world computed in the constructor, without scrolling to it.
        carousel.jumpToPage(startWorld);
        // -------------------------------------------------------------------------------------


        //--button back  ---------------------------------------------------------------------------------
        AnimatedImage backButton = new AnimatedImage("button_back");
        // Placed one region width in from the left and one region height above the banner, with
        // its centre on that point.
        backButton.setPosition(
                backButton.region.getRegionWidth() * uiScale,
                topInset + backButton.region.getRegionHeight() * uiScale,
                Align.center);
        root.addActor(backButton);
        backButton.setScale(uiScale);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBackPressed();
            }
        });


        // -------------------------------------------------------------------------------------

    }




    //region world page selected / not selected ----

    @Override
    public final void onPageTouched(Actor page) {

        // A touch can land on the paper, icon or label inside a card, so it climbs one level up to
        // the card; deeper children are not resolved.
        if (!(page instanceof WorldButton)) {
            if (page.getParent() != null) page = page.getParent();
        }


        if (page instanceof WorldButton) {
            int worldOnScreen = carousel.getCurrentPage();
            int touchedWorld = ((WorldButton)page).world;

            System.out.println("Touch on button of world " + touchedWorld +
                               "  World on screen " + worldOnScreen);

            // Only the centred card opens its world; a touch on a side card just scrolls the
            // carousel to it.
            if (touchedWorld == worldOnScreen) {
                SpaceGemsGame.getInstance().sounds.clickSound.play();
                System.out.println("Enter world " + touchedWorld);
                switchTo(new LevelSelectScreen(touchedWorld));
                return;
            }
            carousel.setPage(touchedWorld);
        }
    }


    @Override
    public final void onBackPressed() {
        SpaceGemsGame.getInstance().sounds.clickSound.play();
        switchTo(new MainMenuScreen());
    }

    /**
     * Page changes need no action; only touches are handled.
     */
    @Override
    public final void onPageChanged(int page) {

    }

    //endregion

}
