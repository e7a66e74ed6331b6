/*
 * Builds a paged level picker for one world. build() works out a header, page and footer column
 * from atlas region heights and fills a PageView with pages of LevelButtons. It then adds one
 * clickable dot per page and a back button in the footer band. The PageView reports touches to
 * onPageTouched, which starts an unlocked level or opens a LockedLevelPanel, and reports page
 * changes to onPageChanged, which lights the matching dot. onBackPressed closes an open panel
 * first and only otherwise returns to the world map.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.LockedLevelPanel;
import com.dravetia.spacegems.board.ModeInfoPanel;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.display.PageListener;
import com.dravetia.spacegems.display.PageView;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.SettingsManager;

import java.util.ArrayList;

/**
 * Lists the levels of the world as groupsPerPage pages of rows x columns buttons, 100
 * levels per world; world 3 holds levels 201 to 300. A dot strip under the pages and the back
 * button share the footer band.
 */
public final class LevelSelectScreen extends BaseScreen implements PageListener {
    /**
     * Pad on each side of a button, as a fraction of the button icon height.
     */
    final float gapRatio = 0.1f;
    PageView pageView;
    /**
     * Side margin of the grid, as a fraction of the button icon height.
     */
    final float marginRatio = 0.25f;
    final int columns = 5;
    final int rows = 5;
    final int groupsPerPage = 4;
    /**
     * The open locked-level panel, or null; dismissDialog and onBackPressed treat null as no panel
     * shown.
     */
    LockedLevelPanel levelDialog;
    /**
     * One dot per page, in page order; highlightIndicator numbers them from 1.
     */
    ArrayList<AnimatedImage> pageIndicators = new ArrayList<AnimatedImage>();
    int world;

    public LevelSelectScreen() {
        // Defaults to the world held in the game's shared level state.
        this(SpaceGemsGame.getInstance().level.world);
    }

    public LevelSelectScreen(int world) {
        this.world = world;
    }

    /**
     * Lights the dot whose 1-based position equals index and dims all the others, so index 2
     * lights the second dot; an index outside 1 to the dot count leaves every dot dim.
     */
    private void highlightIndicator(int index) {
        int current = 1;
        for (AnimatedImage icon : pageIndicators) {
            icon.setRegionName(
                    (index == current) ? "page_indicator2" : "page_indicator1"
            );
            current++;
        }
    }

    @Override
    public void build() {
        super.setBackground(SpaceGemsGame.getInstance().backgrounds.getBackground(world).getSprite());


        final float scale = SpaceGemsGame.getInstance().scale;
        final float buttonSize = SpaceGemsGame.getInstance().getAtlas().findRegion("level_icon1").getRegionHeight();
        final float headerSize = SpaceGemsGame.getInstance().getAtlas().findRegion("new-items").getRegionHeight();
        // Each button takes a square step of its height plus a pad on both sides; a page is rows
        // steps tall and the footer is one step.
        final float padSize = buttonSize * gapRatio;
        final float buttonStep = buttonSize + 2 * padSize;
        final float pageSize = rows * buttonStep;
        final float footerSize = buttonStep;
        // One column of the layout, in atlas units: header with a pad above and below it,
        // the page grid, then the footer. rowScale stretches it to contentHeight. With buttonSize
        // 100 and headerSize 50: pad 10, step 120, page 600, footer 120, so 10 + 50 + 10 + 600 +
        // 120 = 790; contentHeight 1580 gives rowScale 2.
        final float rowHeight = 2 * padSize + headerSize + pageSize + footerSize;
        final float rowScale = contentHeight / rowHeight;
        final float headerHeight = headerSize * rowScale;
        final float pageHeight = pageSize * rowScale;
        final float footerHeight = footerSize * rowScale;
        // Pages start just above the footer band, and the view height also covers the header band
        // above the grid.
        final float pageY = topInset + footerHeight;
        final float viewHeight = pageHeight + headerHeight;
        final float pageWidth = screenWidth;

        pageView = new PageView(root, pageY, viewHeight);
        pageView.listener = this;
        pageView.setPosition(0, pageY);
        root.addActor(pageView);
        int startPage = 1;
        int levelsOnPage = 25;
        int bookmarkedLevel = SpaceGemsGame.getInstance().ads.getBookmarkedLevel(SpaceGemsGame.getInstance().level.mode);
        // Only a bookmark inside this world's 100 levels picks the start page. For world 2 and
        // bookmark 137: extraLevels = 137 - 1 - 100 = 36 and startPage = 1 + 36 / 25 = 2, the page
        // holding levels 126 to 150.
        if(bookmarkedLevel > (world-1)*25*4 && bookmarkedLevel <= world*25*4 ) {
            int extraLevels = bookmarkedLevel - 1 - (world - 1) * 25 * 4;
            startPage = 1 + extraLevels / levelsOnPage;
            pageView.jumpToPage(startPage);
        }
        // levelNumber carries on across all pages and grows by one per button.
        int levelNumber = 1 + (world - 1) * 25 * 4;

        float availWidth = screenWidth;

        float sideMargin = buttonSize * marginRatio;
        float itemWidth = availWidth - 2 * sideMargin;
        float itemXScale = itemWidth / pageSize;
        float itemYScale = pageHeight / pageSize;
        // itemScale is the smaller of the width fit and the height fit, so the square grid fits
        // both ways. With screenWidth 1080, buttonSize 100 and pageHeight 1200: margin 25,
        // itemWidth 1030, width fit 1030 / 600 ≈ 1.72 and height fit 2. itemScale is then ≈ 1.72
        // and the grid spans 1030 with no leftover.
        float itemScale = Math.min(itemXScale, itemYScale);
        float actualItemWidth = buttonStep * itemScale;
        float actualItemHeight = buttonStep * itemScale;
        float actualPageWidth = actualItemWidth * rows;
        float actualPageHeight = actualItemHeight * rows;
        float leftOver = itemWidth - actualPageWidth;
        // Leftover width and height are split evenly, so the grid is centred in the page area.
        float horizontalStart = sideMargin + 0.5f * leftOver;
        float verticalStart = 0.5f * (pageHeight - actualPageHeight);

        ModeInfoPanel modePanel = new ModeInfoPanel();
        root.addActor(modePanel);
        // The mode panel is centred in the header band above the pages and scaled down until it
        // fits both the width and the height.
        modePanel.setPosition(screenWidth * 0.5f, pageY + pageHeight + headerHeight*0.5f, Align.center);
        modePanel.setScale(Math.min(screenWidth / modePanel.getWidth(), headerHeight / modePanel.getHeight()));

        for (int s = 0; s < groupsPerPage; s++) {
            OrderedActor page = new OrderedActor();
            page.setWidth(pageWidth);
            page.setHeight(viewHeight);


            // Rows run from the top row down and columns run left to right, so numbers rise in
            // reading order; each button is centred half a step into its cell.
            for (int row = rows - 1; row >= 0; row--) {
                for (int col = 0; col < columns; col++) {
                    LevelButton levelButton = new LevelButton(levelNumber);
                    page.addActor(levelButton);
                    levelButton.setPosition(horizontalStart + itemScale * (col + 0.5f) * buttonStep, verticalStart + itemScale * (row + 0.5f) * buttonStep, Align.center);
                    levelButton.setScale(itemScale);
                    levelNumber++;
                }
            }
            pageView.addPage(page);
        }

        for (int page = 0; page < pageView.getPageCount(); page++) {
            AnimatedImage indicator = new AnimatedImage("page_indicator1");
            indicator.setScale(scale);
            root.addActor(indicator);
            float indicatorStep = indicator.region.getRegionWidth() * scale;
            // The dots form a row centred on the screen width, each dot half a step into its slot,
            // in the middle of the footer band. With 4 pages and a 20 pixel step, the first dot
            // sits 30 left of centre.
            indicator.setPosition(Gdx.app.getGraphics().getWidth() / 2 - indicatorStep * pageView.getPageCount() * 0.5f + indicatorStep * (page + 0.5f), topInset + footerHeight * 0.5f, Align.center);
            // layer holds the 1-based page number that the click listener passes to setPage.
            indicator.layer = page + 1;
            indicator.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    pageView.setPage(((AnimatedImage) event.getTarget()).layer);
                }
            });
            pageIndicators.add(indicator);
        }

        // Lights the dot for the page jumped to above, or page 1 when no bookmark matched.
        highlightIndicator(startPage);
        AnimatedImage button = new AnimatedImage("button_back");
        // The back button lines up with the first column's centre in the footer band, and its
        // scale never exceeds rowScale.
        button.setPosition(horizontalStart + actualItemWidth * 0.5f, topInset + footerHeight * 0.5f, Align.center);
        root.addActor(button);
        button.setScale(Math.min(scale, rowScale));
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                onBackPressed();
            }
        });
    }

    @Override
    public void onPageTouched(Actor actor) {
        // A touch on a child of a level button counts as a touch on the button.
        if (!(actor instanceof LevelButton)) {
            if (actor.getParent() != null) {
                actor = actor.getParent();
            }
        }
        // Only level buttons react; a locked level opens a panel covering the full width and the
        // content height from topInset instead of starting.
        if (actor instanceof LevelButton) {
            SpaceGemsGame.getInstance().sounds.clickSound.play();
            final int level = ((LevelButton) actor).levelNumber;
            if (!SpaceGemsGame.getInstance().ads.isLevelLocked(level)) {
                startLevel(level);
            } else {
                levelDialog = new LockedLevelPanel(Gdx.graphics.getWidth(), contentHeight, level, this);
                levelDialog.setOrigin(Align.bottomLeft);
                levelDialog.setPosition(0, topInset, Align.bottomLeft);
                root.addActor(levelDialog);
            }
        }
    }

    /**
     * Removes the panel from the stage and clears the reference, so the next back press leaves the
     * screen; it does nothing when no panel is open.
     */
    public void dismissDialog() {
        if (levelDialog != null) {
            levelDialog.remove();
            levelDialog = null;
        }
    }

    @Override
    public void onBackPressed() {


        SpaceGemsGame.getInstance().sounds.clickSound.play();

        // The click sound plays on both branches; a back press with a panel open only closes the
        // panel.
        if (levelDialog != null) {
            dismissDialog();
        } else {
            switchTo(new WorldMapScreen(world));
        }
    }

    /**
     * Starts the next music track, loads the chosen level into the shared level state, then
     * switches to a new LevelScreen.
     */
    public void startLevel(int level) {
        SpaceGemsGame.getInstance().sounds.playNextTrack();
        SpaceGemsGame.getInstance().level.loadLevel(level);
        switchTo(new LevelScreen(false, true));
    }

    @Override
    public void onPageChanged(int page) {
        // Keeps the dot row in step with the page shown.
        highlightIndicator(page);
    }

    /**
     * Square button for one level: the locked or unlocked icon, the level number when unlocked,
     * and a star strip when the level has earned stars.
     */
    final class LevelButton extends OrderedActor {

        int levelNumber;

        public LevelButton(final int lvl) {
            levelNumber = lvl;
            final SettingsManager manager = SpaceGemsGame.getInstance().ads;
            final Level.Mode activeMode = SpaceGemsGame.getInstance().level.mode;

            int stars = 0;

            // INFINITE mode reads stored stars at index lvl - 1; other modes check the best score
            // against three thresholds, highest first. With thresholds 1000, 2000 and 3000, a
            // score of 2500 gives 2 stars. An array shorter than lvl leaves 0 stars.
            if (activeMode == Level.Mode.INFINITE) {
                if (manager.settings.array_stars_infinite.length >= lvl) {
                    stars = manager.settings.array_stars_infinite[lvl - 1];
                }
            } else {
                int[] bestScores = manager.getBestScores(activeMode, 0);
                if (bestScores.length >= lvl) {
                    int score = bestScores[lvl - 1];
                    if (score >= manager.settings.score_stars_3)
                        stars = 3;
                    else if (score >= manager.settings.score_stars_2)
                        stars = 2;
                    else if (score >= manager.settings.score_stars_1)
                        stars = 1;
                }
            }

            final boolean locked = SpaceGemsGame.getInstance().ads.isLevelLocked(lvl);
            final String iconName = locked ? "level_icon2" : "level_icon1";
            AnimatedImage icon = new AnimatedImage(iconName);
            addActor(icon);
            final float width = icon.region.getRegionWidth();
            // Height is set to the width, so the button and its origin are square around the
            // icon's centre.
            final float height = 1f * width;
            setWidth(width);
            setHeight(height);
            icon.setPosition(width * 0.5f, width * 0.5f, Align.center);
            setOrigin(width * 0.5f, height * 0.5f);

            if (!locked) {
                TextLabel number = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
                number.text = Integer.toString(levelNumber);
                number.setScale(0.8f);
                // The number sits just above centre; the stars sit below it, at a quarter of the
                // height.
                number.setPosition(width * 0.5f, height * 0.55f, Align.center);
                number.setOrigin(Align.center);
                addActor(number);
            }

            if (stars > 0) {
                // The region name ends with the star count, from 1 to 3.
                AnimatedImage star = new AnimatedImage("icon_stars" + String.valueOf(stars));
                addActor(star);
                star.setPosition(width * 0.5f, height * 0.25f, Align.center);
            }
        }
    }
}
