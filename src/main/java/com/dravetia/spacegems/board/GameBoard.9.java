package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.effects.BoardActor;
import com.dravetia.spacegems.effects.InputHandler;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.level.LevelScreen;
import java.util.ArrayList;

public class GameBoard extends OrderedGroup implements com.badlogic.gdx.l {
    float cellSize2 = screenWidth / 20;
    public int columns = 7;
    public int rows = 9;
    public boolean animating3;
    public boolean locked;
    public boolean boardChanged;
    public boolean finished;
    public MapItem[][] cells;
    public ArrayList<Tile> jewelsInMove;
    int pendingCount;
    float bottomY;
    float topY;
    float dropStartY;
    float cellSize;
    boolean boardChecked;
    TutorialScreen nextScreen;
    boolean customLevel;
    public float animOffset;
    enum Direction {
        INTRO,
        LEFT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
    }

    final class Motion {
        public float offsetX;
        public float offsetY;
        public boolean finished;
    }
    enum Mode {
        FIRST,
        SECOND,
        DIAGONAL
    }

    interface CellPredicate {
        boolean test(int col, int row);
    }

    /**
     * Places one tile per playable cell from the level's code grid and coating layers, or from the
     * session level when customLevel is set, then schedules either a tutorial or endGame once the
     * entry animations are done.
     */
    public void fillBoard() {
        String[][] grid = SpacegemsGame.getInstance().levelProgress.tiles;
        ArrayList<String[][]> extraCoatings = SpacegemsGame.getInstance().levelProgress.layers;
        com.badlogic.gdx.math.e.f interpolation = new com.badlogic.gdx.math.e.f(3);
        final boolean tutorialRound = this instanceof TutorialBoard;
        float duration = 0.0F;
        // The start sound plays after a 2-second delay, and only for regular levels, not tutorial
        // boards or custom levels.
        if (!tutorialRound && !customLevel) {
            addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(2.0F), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                @Override
                public final void run() {
                    SpacegemsGame.getInstance().effects.startSound.play();
                }
            })));
        }

        for (int i = 0; i < rows; ++i) {
            // Even rows are filled from left to right, odd rows from right to left.
            int startCol;
            int step;
            if (i % 2 == 0) {
                startCol = 0;
                step = 1;
            } else {
                startCol = columns - 1;
                step = -1;
            }

            // Tiles flagged as bonus are collected separately and added after the row's other
            // tiles.
            ArrayList<Tile> jewels = new ArrayList();
            ArrayList<Tile> behind = new ArrayList();

            for (int x = startCol; x >= 0 && x < columns; x += step) {
                MapItem item = cells[x][i];
                if (item.cell != null) {
                    boolean bonus = false;
                    Tile special = null;
                    if (!customLevel) {
                        // Counts the extra layers that hold a non-blank code at this cell, since
                        // any such coating rules out both the joker entry and a random bonus.
                        int gems = 0;
                        for (String[][] gridL : extraCoatings) {
                            if (gridL[x][i].trim().length() > 0) {
                                ++gems;
                            }
                        }

                        // Char code 74 is 'J', so any code starting with 'J' on an uncoated cell
                        // gets the sliding entry.
                        if (grid[x][i].length() > 0 && grid[x][i].charAt(0) == 74 && gems == 0) {
                            bonus = true;
                        }

                        boolean bonusAllowed;
                        // Random bonuses only replace the exact code "J0", and only once the level
                        // number has reached the configured threshold.
                        if (grid[x][i].equals("J0") && gems == 0 && SpacegemsGame.getInstance().ads.settings.bonus_random_from_level <= SpacegemsGame.getInstance().levelProgress.levelNumber) {
                            bonusAllowed = true;
                        } else {
                            bonusAllowed = false;
                        }

                        if (bonusAllowed && !tutorialRound) {
                            // Each branch draws a fresh random number, so later chances are
                            // conditional on the earlier ones failing. With a joker chance of 0.1
                            // and a time chance of 0.2, the time branch is reached 0.9 * 0.2 =
                            // 0.18 of the time.
                            if (Math.random() < (double) SpacegemsGame.getInstance().ads.settings.bonus_joker_prob_on_screen) {
                                special = Tile.fromCode("K0");
                            } else if (Math.random() < (double) SpacegemsGame.getInstance().ads.settings.bonus_time_prob_on_screen) {
                                // Outside timed mode a time bonus roll yields no special tile, so
                                // the cell falls back to its plain code and the remaining bonus
                                // kinds are not tried.
                                if (SpacegemsGame.getInstance().levelProgress.mode != Level.Mode.TIMED) {
                                    special = null;
                                } else {
                                    special = Tile.fromCode(grid[x][i]);
                                    special.addCoatingByCode("Z0");
                                }
                            } else if (Math.random() < (double) SpacegemsGame.getInstance().ads.settings.bonus_mul2_prob_on_screen) {
                                special = Tile.fromCode(grid[x][i]);
                                special.addCoatingByCode("M2");
                            } else if (Math.random() < (double) SpacegemsGame.getInstance().ads.settings.bonus_mul3_prob_on_screen) {
                                special = Tile.fromCode(grid[x][i]);
                                special.addCoatingByCode("M3");
                            } else if (Math.random() < (double) SpacegemsGame.getInstance().ads.settings.bonus_flash_horiz_prob_on_screen) {
                                special = Tile.fromCode(grid[x][i]);
                                special.addCoatingByCode("Lh");
                            } else if (Math.random() < (double) SpacegemsGame.getInstance().ads.settings.bonus_flash_vert_prob_on_screen) {
                                special = Tile.fromCode(grid[x][i]);
                                special.addCoatingByCode("Lv");
                            } else {
                                special = null;
                            }
                        } else {
                            special = null;
                        }
                    } else {
                        bonus = false;
                        special = null;
                    }

                    // Reached when no bonus was rolled, including the non-timed time-bonus case.
                    if (special == null) {
                        String code;
                        if (!customLevel) {
                            code = grid[x][i];
                            special = Tile.fromCode(code);
                        } else {
                            code = SpacegemsGame.getInstance().session.level.cells[x][i].code;
                            // In a custom level a cell with a null code gets no tile at all.
                            if (code != null) {
                                special = Tile.fromCode(code);
                            }
                        }
                    }

                    if (special != null) {
                        special.setCount(30);
                        special.col = x;
                        special.row = i;
                        special.setFallSpeed(unitSize);
                        // Joker tiles start beside the board and slide into their cell after a delay.
                        special.setPosition((!tutorialRound && !customLevel && bonus ? i % 2 == 0 ? entryOffset : -entryOffset : 0.0F) + item.cell.x + item.cell.width * 0.5F, item.cell.y + item.cell.height * 0.5F, 1);
                        if (!tutorialRound && !customLevel && bonus) {
                            com.badlogic.gdx.f.a.a.c delay = com.badlogic.gdx.f.a.a.a.a(2.0F);
                            // The tile first moves for 0.4s to a point 0.3 * animOffset from the
                            // cell centre, then eases into the centre over 1.0s.
                            float overshootX = item.cell.x + item.cell.width * 0.5F + animOffset * 0.3F * (i % 2 > 0 ? -1 : 1);
                            special.addAction(com.badlogic.gdx.f.a.a.a.a(delay, com.badlogic.gdx.f.a.a.a.a(overshootX, item.cell.y + item.cell.height * 0.5F, 0.4F, null), com.badlogic.gdx.f.a.a.a.a(item.cell.x + item.cell.width * 0.5F, item.cell.y + item.cell.height * 0.5F, 1.0F, interpolation)));
                            // 3.4s is the 2.0s delay plus the 0.4s and 1.0s moves, so the final
                            // action waits until every sliding tile has landed.
                            duration = duration < 3.4F ? 3.4F : duration;
                        }

                        if (!bonus) {
                            jewels.add(special);
                        } else {
                            behind.add(special);
                        }

                        item.setJewel(special, 4);
                        // Coatings are applied after setJewel, and a rolled bonus keeps the
                        // level's own layers on top of its added coating.
                        if (!customLevel) {
                            for (String[][] levelLayers : extraCoatings) {
                                special.addCoatingByCode(levelLayers[x][i]);
                            }
                        } else {
                            String[] tiled = SpacegemsGame.getInstance().session.level.cells[x][i].layers;
                            if (tiled != null) {
                                for (String addCode : tiled) {
                                    special.addCoatingByCode(addCode);
                                }
                            }
                        }
                    }
                }
            }

            for (Tile jewel : jewels) {
                addActor((com.badlogic.gdx.f.a.b_2) jewel);
            }

            for (Tile jewel : behind) {
                addActor((com.badlogic.gdx.f.a.b_2) jewel);
            }
        }

        // With no sliding tiles, duration stays 0 and the follow-up runs at once. Custom levels
        // always wait 2 seconds.
        addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(customLevel ? 2.0F : duration), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
            @Override
            public final void run() {
                LevelScreen screen = SpacegemsGame.getInstance().screenRouter;
                int type = SpacegemsGame.getInstance().levelProgress.getType();
                // Only level types 1, 4, 6 and 8 open a tutorial, and only when tutorials are not
                // disabled. Otherwise the game starts directly.
                boolean showTutorial = type == 1 || type == 4 || type == 6 || type == 8;
                if (showTutorial && !screen.tutorialsDisabled) {
                    TutorialScreen ts = SpacegemsGame.getInstance().screenRouter.openTutorial();
                    GameBoard.this.nextScreen = ts;
                } else {
                    GameBoard.this.endGame();
                }

            }
        })));
    }

    // Triggers the bonus of one randomly chosen clear cell inside the board.
    protected void triggerRandomBonus() {
        // The first pass counts candidate cells and the second picks the random-th one, so every
        // clear in-board cell is equally likely.
        int matches = 0;

        int x;
        int y;
        for (x = 0; x < columns; ++x) {
            for (y = 0; y < rows; ++y) {
                MapItem item = this.cells[x][y];
                if (item.isClear() && this.isInsideBoard(x, y)) {
                    ++matches;
                }
            }
        }

        // For example, with 5 candidates random is 0..4. With 0 candidates nothing is triggered.
        int random = (int) Math.floor(Math.random() * (double) matches);

        for (x = 0; x < columns; ++x) {
            for (y = 0; y < rows; ++y) {
                MapItem item = this.cells[x][y];
                if (item.isClear() && this.isInsideBoard(x, y)) {
                    if (random == 0) {
                        if (item.cover != null && item.cover instanceof InputHandler) {
                            bringToFront((BoardActor) item.cover);
                            ((InputHandler) item.cover).trigger();
                            dropStartY = bottomY;
                        }

                        if (item.jewel != null && item.jewel instanceof InputHandler) {
                            bringToFront((BoardActor) item.jewel);
                            ((InputHandler) item.jewel).trigger();
                            dropStartY = bottomY;
                        }

                        // Cover, jewel and special triggers can all fire on the chosen cell, and a
                        // special trigger runs last, so its topY wins over bottomY.
                        if (item.jewel != null && item.jewel.isSpecial() != null) {
                            bringToFront((BoardActor) item.jewel);
                            item.jewel.isSpecial().trigger();
                            dropStartY = topY;
                        }
                    }

                    --random;
                }
            }
        }

    }

    public final float getCellSize() {
        return this.unitSize;
    }

    public final float getBoardWidth() {
        float f2 = (screenWidth - 2 * this.cellSize2) / (float)this.columns;
        return f2 * (float)this.rows + 0.1f * f2 * 2.0f;
    }

    public final void tickBonuses() {
        for (int col = 0; col < columns; ++col) {
            for (int row = 0; row < rows; ++row) {
                // Unlike isIdle, this tolerates a null grid and null cells.
                if (cells != null) {
                    MapItem item = cells[col][row];
                    if (item != null) {
                        if (item.cover != null && item.cover instanceof InputHandler)
                            ((InputHandler) item.cover).tick();
                        if (item.jewel != null && item.jewel instanceof InputHandler)
                            ((InputHandler) item.jewel).tick();
                        if (item.jewel != null && item.jewel.isSpecial() != null)
                            item.jewel.isSpecial().tick();
                    }
                }
            }
        }
    }

    /**
     * True only when no tile on the board is in any transitional state and nothing is queued or in
     * flight. Every cell must be non-null here.
     */
    public final boolean isIdle() {
        int jewel;
        Tile tile;
        jewel = 0;
        while (jewel < columns) {
            for (int row = 0; row < rows; ++row) {

                tile = cells[jewel][row].jewel;
                if (tile != null && (tile.moving || tile.removing || tile.dragging || tile.disappearing || tile.destroyed || tile.pressed)) {
                    return false;
                }
            }

            ++jewel;
        }

        if (jewelsInMove.isEmpty() && pendingCount == 0) return true;
        else return false;
    }

    /**
     * Marks the board as checked and changed before starting the game screen, and counts the start
     * before showing an ad.
     */
    public final void endGame() {
        boardChecked = true;
        boardChanged = true;
        SpacegemsGame.getInstance().screenRouter.gameScreen.started = true;
        SpacegemsGame.getInstance().ads.settings.games_started_without_ads++;
        SpacegemsGame.getInstance().ads.showAd();
    }

}
