package com.dravetia.spacegems.board;

import com.badlogic.gdx.l;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.actors.ChestTile;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.JokerTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.actors.StoneTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.floor.Arrow;
import com.dravetia.spacegems.floor.Gate;
import com.dravetia.spacegems.floor.Ground;
import com.dravetia.spacegems.game.effects.MeteorStone;
import com.dravetia.spacegems.obstacle.Teleport;
import com.dravetia.spacegems.obstacle.Train;
import com.dravetia.spacegems.level.LevelScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class GameBoard extends OrderedGroup implements l {
    public float animOffset;
    float cellSize;
    public MapItem[][] cells;

    interface CellPredicate {
        boolean test(int i1, int i2);
    }

    float cellSize2 = baseSize / 20.0F;
    public int columns = 7;
    public int rows = 9;
    public boolean animating3;

    public boolean locked;
    public boolean busy;
    public boolean bonusMode;
    private boolean turnDone;
    public int matchCount;
    public boolean boardChanged;
    boolean animating;

    boolean bombActive;
    boolean animating2;
    public boolean finished;
    public boolean hintVisible;
    public int pendingMoves;
    
    float dropStartY;
    float fadeTimer = 1.0F;
    float baseSpeed;
    
    int pendingCount;
    int hintX, hintY;
    
    static final class Mode {
        protected Mode() {
        }

        public static final int FIRST = 1, SECOND = 2, DIAGONAL = 3;
        private static final int[] VALUES = {FIRST, SECOND, DIAGONAL};
    }

    static final class Direction {
        public static final int FIRST = 1, SECOND = 2, THIRD = 3, FOURTH = 4;
        private static final int[] VALUES = {FIRST, SECOND, THIRD, FOURTH};

        public static int[] values() {
            return VALUES.clone();
        }

        protected Direction() {
        }
    }

    public ArrayList<Tile> jewelsInMove;
    
    boolean levelEnding;
    boolean boardChecked;
    public boolean bonusPending;
    int moveCount;
    int selectedRow;
    int selectedCol;
    int swapCol2;
    int swapColB;
    int lockDepth;
    int bonusCount;
    int chainCount;
    com.dravetia.spacegems.obstacle.Tile[][] backgrounds;
    com.dravetia.spacegems.actors.Tile[][] carriedPieces;
    float nextChimeTime;
    boolean goalReached;
    TutorialScreen nextScreen;
    private boolean trainsRouted;
    boolean boardFlag;

    
    final class Motion {
        public float offsetX = 0f;
        public float offsetY = 0f;
        public boolean finished = false;
    }

    /**
     * For every Arrow floor tile, checks its orthogonal neighbours. An uncoated StoneTile found
     * there is taken off the board at once and counted in chainCount. It then flies to the arrow's
     * cell before RemoveItemTask runs, and the arrow fires once per stone.
     */
    private void spreadChains() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                com.dravetia.spacegems.floor.Tile background = cells[x][y].obstacle;
                if (background == null) {
                    continue;
                }

                if (background.getClass() != Arrow.class) {
                    continue;
                }

                // Case 1 is column x-1, 2 is x+1, 3 is row y-1 and 0 is row y+1. Any other value
                // keeps -1, which the bounds check below skips.
                for (int dir = 0; dir <= 4; dir++) {
                    int nx = -1, ny = -1;
                    switch (dir) {
                        case 1:
                            nx = x - 1;
                            ny = y;
                            break;
                        case 2:
                            nx = x + 1;
                            ny = y;
                            break;
                        case 3:
                            ny = y - 1;
                            nx = x;
                            break;
                        case 0:
                            ny = y + 1;
                            nx = x;
                            break;
                    }

                    // isSwapBlocked between the arrow cell and the neighbour stops the arrow
                    // reaching through.
                    if (nx < 0 || ny < 0 || nx >= columns || ny >= rows || isSwapBlocked(x, y, nx, ny)) {
                        continue;
                    }

                    Tile target = cells[nx][ny].jewel;
                    // Coated stones are left in place; only a coating count of zero lets the arrow
                    // pull the stone.
                    if (target instanceof StoneTile && target.getCoatingCount() == 0) {
                        Arrow arrow = (Arrow) cells[x][y].obstacle;
                        arrow.fire();
                        Tile stone = cells[nx][ny].jewel;
                        removeJewel(stone);
                        // While chainCount is non-zero, the idle-shuffle block in a() does not
                        // run.
                        chainCount++;
                        stone.a(com.badlogic.gdx.f.a.a.a.a(
                                com.badlogic.gdx.f.a.a.a.a(cells[x][y].posX, cells[x][y].posY, .3f, null),
                                com.badlogic.gdx.f.a.a.a.a(new RemoveItemTask(this, stone, arrow))));
                    }
                }
            }
        }
    }

    /**
     * Matches the exact Gate class only; a subclass of Gate does not count.
     */
    private boolean hasGate() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                com.dravetia.spacegems.floor.Tile obs = cells[x][y].obstacle;
                if (obs != null && obs.getClass() == Gate.class) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves every Train cover one step along its Ground rail, together with any jewel in its cell.
     * A rail ending in a Teleport sends the train to the cell beside the paired portal. Results
     * are staged in backgrounds and carriedPieces, and the last loop commits them. A train
     * reaching a cell not yet scanned is therefore not moved twice in one pass.
     */
    private void routeTrains() {

        // Scratch grids are sized columns by rows and allocated once. The commit loop sets each
        // used slot back to null.
        if (backgrounds == null) {
            backgrounds = new com.dravetia.spacegems.obstacle.Tile[columns][rows];
            carriedPieces = new com.dravetia.spacegems.actors.Tile[columns][rows];
        }

        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                com.dravetia.spacegems.obstacle.Tile cover = cells[x][y].cover;
                if (cover == null || cover.getClass() != Train.class) {
                    continue;
                }

                Train train = (Train) cover;
                com.dravetia.spacegems.floor.Tile obstacle = cells[x][y].obstacle;
                if (obstacle == null || obstacle.getClass() != Ground.class) {
                    new RuntimeException("Train is not on rails.");
                }

                // Rails must keep nextX and nextY on the board and on Ground, because the cells
                // are indexed and cast without checks.
                Ground ground = (Ground) obstacle;
                int nextX = ground.getStepX() + x;
                int nextY = ground.getStepY() + y;

                MapItem current = cells[x][y];
                MapItem next = cells[nextX][nextY];
                // Both end speeds go to animateMove so the train can change speed over the step.
                float currentSpeed = ((Ground) current.obstacle).getSpeed();

                if (next.cover == null || next.cover.getClass() != Teleport.class) {
                    float nextSpeed = ((Ground) next.obstacle).getSpeed();
                    train.animateMove(next.posX, next.posY, currentSpeed, nextSpeed, 0, null, 0f, 0f, 0f, 0f, 0f, 0f);
                    backgrounds[nextX][nextY] = train;

                    Tile carried = cells[x][y].jewel;
                    if (carried != null) {
                        carried.a(Train.buildSlideAction(next.posX, next.posY, 0,
                                null, 0f, 0f, 0f, 0f, 0f, 0f, carried));
                        // The jewel's col and row are updated now so they agree with the cell it
                        // is committed to below.
                        carried.col = nextX;
                        carried.row = nextY;
                    }
                    // Stored even when null, so the destination ends up with no jewel if the train
                    // carried none.
                    carriedPieces[nextX][nextY] = carried;
                    continue;
                }

                // The paired portal is looked up with exitIndex as the column and entryIndex as
                // the row.
                Teleport teleport = (Teleport) next.cover;
                // The paired portal the train comes out of.
                MapItem portal = cells[teleport.exitIndex][teleport.entryIndex];
                int exitX = teleport.exitIndex;
                int exitY = teleport.entryIndex;
                // Direction picks the exit cell beside the paired portal: 1 is row +1, 2 is row
                // -1, 3 is column -1 and 4 is column +1. For example, a portal at (3,5) with
                // direction 2 exits at (3,4). Other values leave the exit on the portal cell.
                switch (teleport.direction) {
                    case 1:
                        exitY = teleport.entryIndex + 1;
                        break;
                    case 2:
                        exitY = teleport.entryIndex - 1;
                        break;
                    case 3:
                        exitX = teleport.exitIndex - 1;
                        break;
                    case 4:
                        exitX = teleport.exitIndex + 1;
                        break;
                }

                MapItem exit = cells[exitX][exitY];
                // An exit floor that is not Ground gives an end speed of 0.
                float exitSpeed = exit.obstacle.getClass() == Ground.class
                        ? ((Ground) exit.obstacle).getSpeed()
                        : 0f;
                // The current cell, the entry portal and the paired portal positions let the
                // animation pass through both portals.
                train.animateMove(exit.posX, exit.posY, currentSpeed, exitSpeed,
                        teleport.direction, train, current.posX, current.posY, next.posX, next.posY, portal.posX, portal.posY);
                backgrounds[exitX][exitY] = train;

                Tile carried = cells[x][y].jewel;
                if (carried != null) {
                    carried.a(Train.buildSlideAction(exit.posX, exit.posY,
                            teleport.direction, carried, current.posX, current.posY, next.posX, next.posY,
                            portal.posX, portal.posY, carried));
                    carried.col = exitX;
                    carried.row = exitY;
                }
                carriedPieces[exitX][exitY] = carried;
            }
        }

        // Commit pass, Ground cells only. Each cover becomes the train that arrived there, and the
        // jewel becomes the carried piece. A Ground cell no train moved into ends with no cover
        // and no jewel.
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                if (cells[x][y].obstacle instanceof Ground) {
                    cells[x][y].cover = backgrounds[x][y];
                    backgrounds[x][y] = null;
                    cells[x][y].setJewel(null, 8);
                    cells[x][y].setJewel(carriedPieces[x][y], 9);
                    carriedPieces[x][y] = null;
                }
            }
        }
    }


    /**
     * Per-frame act. Board processing runs only on frames where boardChanged is set. step records
     * the last stage reached. A NullPointerException is reported with it, and the level screen is
     * rebuilt.
     */
    @Override
    public void a(float delta) {
        super.a(delta);

        // Progress marker, sent along with the NullPointerException report.
        int step = 10;
        try {
            if (SpaceGemsGame.getInstance() == null || SpaceGemsGame.getInstance().screenRouter == null) {
                step = 13;
                SpaceGemsGame.getInstance().reportError("BoardGroup act() uninitialized call.", "");
                return;
            } else {
                if (SpaceGemsGame.getInstance().screenRouter.isPaused()) {
                    return;
                }
            }

            step = 20;
            // levelEnding stops all board processing. boardChanged is cleared first, so a change
            // raised during this pass schedules another pass.
            if (boardChanged && !levelEnding) {
                boardChanged = false;

                // Settle jewels that have finished moving.
                step = 30;
                for (Iterator<Tile> it = jewelsInMove.iterator(); it.hasNext(); ) {
                    Tile t = it.next();
                    // Skip items that are still moving or removed from the game.
                    if (t.animatingFall || t.flagged || t.row < 0) {
                        continue;
                    }

                    // Commits the jewel to its cell and drops it through the iterator, so the list
                    // can shrink during the loop.
                    cells[t.col][t.row].setJewel(t, 1);
                    cells[t.col][t.row].setJewelOnTheWay(null);

                    it.remove();

                    // Play the effect.
                    float t0 = SpaceGemsGame.getInstance().screenRouter.getElapsedTime();
                    // One chime per delay at most. The size counts jewels still moving: up to 4
                    // plays chime 1 with 0.1 s, 5 to 10 plays chime 2 with 0.15 s, and over 10
                    // plays chime 3 with 0.3 s. The array is zero-based, hence the -1.
                    if (t0 >= nextChimeTime) {
                        int chimeIndex = 2;
                        float delay = 0.1f;
                        if (jewelsInMove.size() > 4) {
                            chimeIndex = 2;
                            delay = 0.15f;
                        } else {
                            chimeIndex = 1;
                        }
                        if (jewelsInMove.size() > 10) {
                            chimeIndex = 3;
                            delay = 0.3f;
                        }
                        SpaceGemsGame.getInstance().effects.chimes[chimeIndex - 1].play();
                        nextChimeTime = t0 + delay;
                    }
                }

                step = 40;
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < columns; x++) {
                        // Trigger flagged cells and nudge their neighbours.
                        if (cells[x][y].cell != null && cells[x][y].locked) {
                            Tile jewel = cells[x][y].jewel;

                            boolean hasLeak = false;
                            if (cells[x][y].cover != null) {
                                if (cells[x][y].cover.isFixed()) {
                                    hasLeak = true;
                                }
                            }

                            // A locked cell triggers normally unless it holds an uncoated
                            // JokerTile and has no fixed cover. That case plays animateMatch
                            // instead.
                            if (jewel == null || !(jewel instanceof JokerTile) || jewel.getCoatingCount() != 0 || hasLeak) {
                                triggerCell(x, y, false);
                            } else {
                                animateMatch((JokerTile) cells[x][y].jewel, JewelTile.isDragging(), x, y);
                            }

                            // Unlocked here so each locked cell fires only once.
                            cells[x][y].locked = false;

                            // Knocks back jewels in the eight surrounding cells, skipping the cell
                            // itself.
                            for (int px = x - 1; px <= x + 1; px++) {
                                for (int py = y - 1; py <= y + 1; py++) {
                                    if (px < 0 || py < 0 || px >= columns || py >= rows || cells[px][py].jewel == null) {
                                        continue;
                                    }

                                    if (px != x || py != y) {
                                        cells[px][py].jewel.knockBack(cells[x][y].posX, cells[x][y].posY, cells[px][py].posX, cells[px][py].posY, 0.01f);
                                    }
                                }
                            }
                        }

                        if (cells[x][y].jewel != null && cells[x][y].jewel.triggerPending) {
                            cells[x][y].jewel.triggerPending = false;
                            triggerCell(x, y, false);
                        }
                    }
                }

                // A JewelTile that sits in both a horizontal and a vertical match is a crossing.
                // It and its adjacent matched cells go to markBestCandidate, tagged with one of
                // two strings at even odds.
                boolean[][] horizontal = findMatches(0);
                boolean[][] vertical = findMatches(1);

                for (int x = 0; x < columns; x++) {
                    for (int y = 0; y < rows; y++) {
                        if (horizontal[x][y] && vertical[x][y] && cells[x][y].jewel != null
                                && cells[x][y].jewel instanceof JewelTile) {
                            ArrayList<Tile> kings = new ArrayList<>();

                            kings.add(cells[x][y].jewel);
                            if (x > 0 && horizontal[x - 1][y]) {
                                kings.add(cells[x - 1][y].jewel);
                            }
                            if (x < columns - 2 && horizontal[x + 1][y]) {
                                kings.add(cells[x + 1][y].jewel);
                            }
                            if (y > 0 && vertical[x][y - 1]) {
                                kings.add(cells[x][y - 1].jewel);
                            }
                            if (y < rows - 2 && vertical[x][y + 1]) {
                                kings.add(cells[x][y + 1].jewel);
                            }

                            markBestCandidate(kings, Math.random() < 0.5 ? "Lh" : "Lv");
                        }
                    }
                }

                step = 50;
                resolveMatches();

                step = 60;
                if (!bombActive) {
                    step = 70;
                    processMatches();
                }

                step = 80;
                int oldCount = countFlagged();

                step = 90;
                // Key and chest placement runs only with no gate, nothing flagged and nothing
                // moving. animating3 is set afterwards, so it runs once while that flag holds.
                if (!hasGate()) {
                    if (!animating3 && oldCount == 0 && jewelsInMove.size() == 0) {
                        // Reset keys/chests:
                        step = 100;
                        // keyRow is used as the column index and keyCol as the row. A negative
                        // value means no key.
                        int kx = SpaceGemsGame.getInstance().levelProgress.keyRow;
                        int ky = SpaceGemsGame.getInstance().levelProgress.keyCol;
                        if (kx >= 0) {
                            // The cell is cleared first so the new piece does not sit over an old
                            // one.
                            clearCell(kx, ky);
                            MapItem dst = cells[kx][ky];
                            KeyTile key = new KeyTile("Y");
                            key.setFallSpeed(unitSize);
                            b((com.badlogic.gdx.f.a.b_2) key);
                            dst.setJewel(key, 16);
                            key.placeAt(dst.posX, dst.posY, 1);
                            key.col = kx;
                            key.row = ky;
                            key.flyIn();
                        }

                        int cx = SpaceGemsGame.getInstance().levelProgress.chestRow;
                        int cy = SpaceGemsGame.getInstance().levelProgress.chestCol;
                        if (cx >= 0) {
                            clearCell(cx, cy);
                            MapItem dst = cells[cx][cy];
                            ChestTile chest = new ChestTile("E");
                            chest.setFallSpeed(unitSize);
                            a(Layers.CHEST + 1, chest);
                            dst.setJewel(chest, 123);
                            chest.placeAt(dst.posX, dst.posY, 1);
                            chest.col = cx;
                            chest.row = cy;
                            chest.flyIn();
                        }

                        SpaceGemsGame.getInstance().effects.dropSound.play();

                        // Send the placement report.
                        if (SpaceGemsGame.getInstance().ads.isReady()) {
                            SpaceGemsGame.getInstance().platform.reportProgress(
                                    SpaceGemsGame.getInstance().ads.getPlacement());
                        }
                        step = 110;
                        animating3 = true;
                    }
                }

                // Checking end-game conditions and progress.
                step = 120;
                // animating stays true until pendingCount drops to zero or below.
                if (pendingCount <= 0) {
                    animating = false;
                }

                step = 130;
                if (lockDepth == 0 && !animating && !bombActive && pendingMoves == 0) {
                    step = 150;
                    // Calls refillBoard while it returns true, at most 100 times. Reaching the cap
                    // logs an error.
                    int safety = 100;
                    while (true) {
                        safety--;
                        if (!refillBoard() || safety <= 0) {
                            break;
                        }
                        step = 170;
                    }
                    if (safety <= 0) {
                        step = 170;
                        SpaceGemsGame.getInstance().logError("BUG DETECTED. SAFETY=0.");
                    }
                }

                step = 180;
                // Trains move only when the board is fully settled. trainsRouted is set first, so
                // routing happens once while it stays set.
                if (jewelsInMove.size() == 0 && oldCount == 0 && !trainsRouted
                        && lockDepth == 0 && !animating && pendingCount == 0
                        && pendingMoves == 0 && !hasLinkedBomb()) {
                    step = 190;
                    trainsRouted = true;
                    routeTrains();
                }

                step = 200;
                triggerSwapBonus();

                step = 210;
                spreadChains();

                step = 220;
                // A negative hintX means no blast.
                if (hintX >= 0) {
                    blastAround(0, hintX, hintY);
                }

                step = 230;
                // Fully settled. Bonus mode schedules BonusFinisher after 1 s and locks the board.
                // Otherwise the score feedback shows moveCount, which then resets.
                if (pendingCount == 0 && oldCount == 0 && jewelsInMove.size() == 0 && !bonusPending) {
                    step = 240;
                    if (animating2 && !hasBombOnLine()) {
                        step = 250;
                        animating2 = false;
                        shuffleBoard(Mode.DIAGONAL, true, 0f);
                    }

                    step = 260;
                    if (bonusMode) {
                        LevelScreen ls = SpaceGemsGame.getInstance().screenRouter;
                        ls.board.a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(1f),
                                com.badlogic.gdx.f.a.a.a.a(new LevelScreen.BonusFinisher(ls))));
                        step = 270;
                        setLocked(true);
                    } else {
                        SpaceGemsGame.getInstance().screenRouter.showScoreFeedback(moveCount);
                        step = 280;
                        moveCount = 0;
                    }
                }

                step = 290;
                // cellSize doubles as the idle countdown. Setting it to -1 makes it expire in this
                // frame's check below when the selected swap gives no matches.
                if (selectedRow >= 0) {
                    int ms = countMatches(selectedRow, selectedCol, swapCol2, swapColB);
                    if (ms == 0) {
                        step = 300;
                        cellSize = -1f;
                    }
                }

                step = 310;
                if (bonusCount > 0) {
                    step = 320;
                    playHint(bonusCount, -1f, -1f,
                            MeteorStone.Kind.KIND_1);
                    bonusCount = 0;
                }

                step = 330;
                // Reshuffles only when everything is idle and no merges are found. A successful
                // shuffle sets levelEnding, which stops board processing on later frames.
                if (lockDepth == 0 && !animating && !bombActive && !busy && !bonusMode && !bonusPending && chainCount == 0
                        && pendingMoves == 0) {
                    step = 340;
                    if (jewelsInMove.size() == 0) {
                        if (countSpecial() == 0) {
                            step = 350;
                            // No matches left: shuffle the board.
                            if (collectMerges(false, true) == 0 && !levelEnding && pendingCount == 0) {
                                step = 360;
                                if (!hasPendingSpecial()) {
                                    step = 370;
                                    if (shuffleBoard(Mode.SECOND, false, 0.7f)) {
                                        step = 380;
                                        SpaceGemsGame.getInstance().screenRouter.showReshuffle();
                                        step = 390;
                                        levelEnding = true;
                                        finishMove();
                                        step = 400;
                                        tickBonuses();
                                        step = 410;
                                    }
                                }
                            }
                        }
                    }
                }
                turnDone = true;
            }

            if (turnDone) {
                matchCount++;
            }

            step = 420;
            // Counts down by frame time. While it is below zero, triggerRandomBonus is called each
            // frame unless levelEnding is set.
            dropStartY -= delta;
            if (dropStartY < 0f && !levelEnding) {
                triggerRandomBonus();
            }

            step = 430;
            if (lockDepth == 0 && !animating && !bombActive && !levelEnding && !bonusMode && nextScreen == null) {
                step = 440;
                cellSize -= delta;

                if (cellSize < 0f) {
                    step = 450;
                    // MAX_VALUE makes the countdown fire once. Any moving jewel restarts it from
                    // baseSpeed below.
                    cellSize = Float.MAX_VALUE;
                    clearPendingMove();
                    step = 460;
                    collectMerges(true, false);
                }
            }

            step = 480;
            if (animating3 && SpaceGemsGame.getInstance().levelProgress.getPhase() == 1) {
                if (!goalReached && jewelsInMove.size() == 0 && locked) {
                    step = 500;
                    goalReached = true;
                }
            }

            // Restart the countdown while jewels are still moving.
            if (jewelsInMove.size() > 0) {
                // Movement restarts the idle countdown at baseSpeed.
                cellSize = baseSpeed;
            }

            step = 510;
            if (SpaceGemsGame.getInstance().levelLoaded) {
                step = 520;
                if (jewelsInMove.size() == 0 && !busy && !bonusMode && !animating && pendingCount == 0
                        && boardChecked && !bonusPending && isIdle()) {
                    // fadeTimer starts at 1.0, so autoplay needs at least one second of idle
                    // frames. It is not reset here.
                    fadeTimer -= delta;
                    step = 530;
                    if (fadeTimer <= 0f) {
                        step = 540;
                        autoplayMove();
                    }
                }
            }
        } catch (NullPointerException e) {
            SpaceGemsGame.getInstance().reportError("BoardGroup act() NullPointerException. dbg: " + step, Arrays
                    .toString(e.getStackTrace()));

            // Reboot the screen.
            SpaceGemsGame.getInstance().screenRouter.switchTo(new LevelScreen(false, true));
        }
    }

}
