/*
 * A level-editing screen built on LevelScreen that swaps the game board for a TutorialBoard and
 * lays it out below a BoardGroup header instead of the score bar and progress bar. It publishes
 * itself through a static instance and keeps its own elapsed-time counter. On back it asks for
 * confirmation in a text-input dialog before returning to the main menu.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.BoardGroup;
import com.dravetia.spacegems.board.TutorialBoard;

public final class EditorScreen extends LevelScreen {

    /**
     * Set by each constructor call; null until an editor is built, then holds the one built most
     * recently.
     */
    private static EditorScreen instance;

    public BoardGroup header;

    public EditorScreen() {
        // Not restored and with the title flag on; the GameBoard made by the LevelScreen
        // constructor is replaced right after.
        super(false, true);
        board = new TutorialBoard();
        instance = this;
        SpaceGemsGame.getInstance().platform.hideBanner();
        header = new BoardGroup();
    }

    public static EditorScreen getInstance() {
        return instance;
    }

    /**
     * Does not call LevelScreen.enter, so the score bar, progress bar, bookmarks and level title
     * are not set up here; only the header and board are laid out, over the full screen height
     * from y 0.
     */
    @Override
    public final void enter() {
        super.setBackground(SpaceGemsGame.getInstance().backgrounds.background0.getSprite());
        topInset = 0;
        contentHeight = Gdx.graphics.getHeight();
        showFps = false;
        root.addActor(board);
        root.addActor(header);
        this.inputMultiplexer.addProcessor(board);


        header.originX = screenWidth;
        float headerHeight = (header.screenHeight * 0.3f);
        board.originX = (screenWidth);
        float boardHeight = board.getBoardHeight();

        float contentHeight = headerHeight + boardHeight;
        float relativeHeight = this.contentHeight / contentHeight;
        float margin = 0;
        // If header and board fit, the spare height becomes margins: with screen height 1000,
        // header 200 and board 600, relativeHeight 1.25 is clamped to 1 and margin is 50.
        if (relativeHeight > 1) {
            margin = (this.contentHeight - contentHeight) / 4;
            relativeHeight = 1;
        }

        header.setOriginY(headerHeight * relativeHeight);
        board.setOriginY(boardHeight * relativeHeight);

        header.setOrigin(Align.bottomLeft);
        header.setPosition(0, topInset + margin, Align.bottomLeft);

        float x0 = (screenWidth - board.originX) / 2;
        // The board sits above the header with one margin on each side of it: 50 + 200 + 50 = 300
        // in that example.
        float y0 = topInset + margin + headerHeight * relativeHeight + margin;
        board.setPosition(x0, y0, Align.bottomLeft);
        header.layout();
        board.buildBoard();
    }

    @Override
    public final void update(float delta) {
        super.update(delta);
        this.editorTime += delta;
    }

    /**
     * Grows only through this class's update, and getElapsedTime reports it in place of
     * LevelScreen's own counter.
     */
    private float editorTime = 0;

    @Override
    public final float getElapsedTime() {
        return editorTime;
    }

    @Override
    public final void onBackPressed() {
        // Pressing OK with any text, empty included, calls input and leaves for the main menu;
        // cancelling only logs.
        Gdx.input.getTextInput(new Input.TextInputListener() {
            public final void canceled() {
                System.out.println("Aborted");
            }

            public final void input(String s) {
                switchTo(new MainMenuScreen());
            }
        }, "Quit editor? (level=" + SpaceGemsGame.getInstance().level.levelNumber + ")", "(Press OK quit)", "");
    }
}
