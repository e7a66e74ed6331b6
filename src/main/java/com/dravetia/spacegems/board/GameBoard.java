package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.Countable;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.hud.Multiplier;
import com.dravetia.spacegems.hud.Tag;
import com.dravetia.spacegems.elements.hud.TagSpinTask;
import com.dravetia.spacegems.hud.TimeBonus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The board keeps its cells in a columns-by-rows grid indexed [col][row]. It scores and clears
 * matched tiles, swaps back failed swaps and sends pieces falling into empty cells.
 */
public class GameBoard extends OrderedGroup implements com.badlogic.gdx.l {
    public float animOffset;
    com.dravetia.spacegems.elements.obstacle.Tile[][] backgrounds;
    com.dravetia.spacegems.elements.actors.Tile[][] carriedPieces;
    public com.badlogic.gdx.graphics.g2d.h explosionEffect;
    public com.badlogic.gdx.graphics.g2d.h bottomEffect;
    com.badlogic.gdx.math.l boardRect;
    com.dravetia.spacegems.game.effects.ArrowHint listener;
    float cellSize2 = screenWidth / 20.0f;
    public int columns = 7;
    public int rows = 9;
    public boolean animating3 = false;
    public boolean locked = false;
    public boolean busy = false;
    public boolean bonusMode = false;
    private boolean turnDone = false;
    public int matchCount = 0;
    public boolean boardChanged = false;
    boolean animating = false;
    boolean bombActive = false;
    boolean animating2 = false;
    public boolean finished = false;
    public boolean hasCollectors = false;
    public boolean hintVisible = false;
    public int pendingMoves = 0;
    float fadeTimer = 1.0f;
    public MapItem[][] cells;
    public ArrayList<com.dravetia.spacegems.elements.actors.Tile> jewelsInMove;
    public ArrayList<com.badlogic.gdx.graphics.g2d.h.a> explosionEffects;
    public ArrayList<com.badlogic.gdx.graphics.g2d.h.a> bottomEffects;
    int pendingCount;
    int hintX;
    int hintY;
    float bottomY;
    float topY;
    float dropStartY;
    float baseSpeed;
    float cellSize;
    boolean levelEnding;
    boolean boardChecked;
    public boolean bonusPending;
    public boolean outOfSpace;
    float lastComboTime;
    float frameTime;
    int scoreBase;
    int moveCount;
    public int pointMultiplier;
    int selectedRow;
    int selectedCol;
    int swapCol2;
    int swapColB;
    int lockDepth;
    int bonusCount;
    List<Stack<com.dravetia.spacegems.display.TextLabel>> columnStacks;
    int chainCount;
    float nextChimeTime;
    boolean goalReached;
    TutorialScreen nextScreen;
    int remainingHints;

    /**
     * Filled in the constructor with nine rows of seven values, the same shape as the default rows
     * and columns.
     */
    private final int[][] pattern;
    private boolean trainsRouted;
    private Map<Integer, Motion> effectCache;
    boolean customLevel;

    /**
     * The three values are fixed at 1, 2 and 3, so none of them is zero.
     */
    static final class Mode {
        public static final int FIRST;
        public static final int SECOND;
        public static final int DIAGONAL;
        private static final int[] VALUES;

        static {
            FIRST = 1;
            SECOND = 2;
            DIAGONAL = 3;
            VALUES = new int[]{FIRST, SECOND, DIAGONAL};
        }

        protected Mode() {
        }
    }

    interface CellPredicate {
        boolean test(int row, int col);
    }

    /**
     * Holds an x and y offset and a finished flag for one entry of effectCache.
     */
    final class Motion {
        public float offsetX = 0.0f;
        public float offsetY = 0.0f;
        public boolean finished = false;
    }

    public GameBoard(boolean custom) {
        // Field initializers run before this body, so the grid is always 7 by 9 here. Changing
        // columns or rows later does not resize it.
        cells = new MapItem[columns][rows];
        jewelsInMove = new ArrayList<>();
        explosionEffects = new ArrayList<>();
        bottomEffects = new ArrayList<>();
        pendingCount = 0;
        hintX = -1;
        hintY = -1;
        bottomY = 10.0f;
        topY = 20.0f;
        dropStartY = bottomY;
        baseSpeed = 5.0f;
        cellSize = baseSpeed;
        levelEnding = false;
        boardChecked = false;
        bonusPending = false;
        outOfSpace = false;
        // This lies far in the past, so the first updateComboTimer call resets scoreBase to 1
        // instead of raising it, as long as now() is not below -98.
        lastComboTime = -100.0f;
        frameTime = SpaceGemsGame.getInstance().screenRouter.now();
        scoreBase = 1;
        moveCount = 0;
        pointMultiplier = 1;
        selectedRow = -1;
        selectedCol = -1;
        swapCol2 = -1;
        swapColB = -1;
        lockDepth = 0;
        bonusCount = 0;
        columnStacks = new ArrayList<>();
        chainCount = 0;
        nextChimeTime = 0.0f;
        goalReached = false;
        nextScreen = null;
        remainingHints = 10;
        pattern = new int[][]{{1, 2, 3, 4, 5, 6, 1}, {3, 4, 5, 6, 1, 2, 3}, {1, 2, 3, 4, 5, 6, 1}, {3, 4, 5, 3, 1, 2, 3}, {1, 2, 3, 4, 5, 6, 1}, {3, 4, 5, 6, 6, 2, 3}, {1, 2, 3, 4, 5, 6, 1}, {3, 4, 5, 6, 1, 2, 3}, {1, 2, 3, 4, 5, 6, 1}};
        trainsRouted = true;
        effectCache = new HashMap<>();

        customLevel = custom;
        // processMatches pops labels from stack 0, so that stack must exist before any tile is
        // scored.
        columnStacks.add(new Stack());
        columnStacks.add(new Stack());
    }

    /**
     * Every cells entry must be non-null before this or any other full-grid scan runs, because
     * each cell is dereferenced without a check.
     */
    private int countFlagged() {
        int count = 0;

        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                if (cells[i][j].jewel != null && cells[i][j].jewel.flagged) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Counts tiles that are in any of five states: flagged, destroyed, moving, removing or
     * dragging. An empty grid gives 0.
     */
    private int countSpecial() {
        int count = 0;

        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                com.dravetia.spacegems.elements.actors.Tile tile = cells[i][j].jewel;

                if (tile != null && (tile.flagged || tile.destroyed || tile.moving || tile.removing || tile.dragging)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Returns true as soon as a cell covered by a Train holds a jewel that is moving or removing.
     */
    private boolean hasLinkedBomb() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                if (cells[i][j].cover instanceof com.dravetia.spacegems.obstacle.Train) {
                    com.dravetia.spacegems.elements.actors.Tile tile = cells[i][j].jewel;

                    if (tile != null && (tile.moving || tile.removing)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only a Spring bonus on a moving or removing jewel counts. Other bonuses are ignored.
     */
    private boolean hasBombOnLine() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                com.dravetia.spacegems.elements.actors.Tile tile = cells[i][j].jewel;

                if (tile != null && tile.getBonus() instanceof com.dravetia.spacegems.hud.Spring && (tile.moving || tile.removing)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Searches the grid in column order first, then the pieces still in motion. Returns null when
     * neither holds one.
     */
    private com.dravetia.spacegems.elements.actors.SpecialTile findSpecialGem() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                com.dravetia.spacegems.elements.actors.Tile tile = cells[i][j].jewel;

                // The exact class is compared, so subclasses of SpecialTile are not found.
                if (tile != null && tile.getClass() == com.dravetia.spacegems.elements.actors.SpecialTile.class) {
                    return (com.dravetia.spacegems.elements.actors.SpecialTile) tile;
                }
            }
        }

        for (com.dravetia.spacegems.elements.actors.Tile t : jewelsInMove) {
            if (t.getClass() == com.dravetia.spacegems.elements.actors.SpecialTile.class) {
                return (com.dravetia.spacegems.elements.actors.SpecialTile) t;
            }
        }

        return null;
    }

    /**
     * Uses the same search order and exact-class rule as findSpecialGem, but for ChestTile.
     */
    private com.dravetia.spacegems.actors.ChestTile findBonusGem() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                com.dravetia.spacegems.elements.actors.Tile tile = cells[i][j].jewel;

                if (tile != null && tile.getClass() == com.dravetia.spacegems.actors.ChestTile.class) {
                    return (com.dravetia.spacegems.actors.ChestTile) tile;
                }
            }
        }

        for (com.dravetia.spacegems.elements.actors.Tile t : jewelsInMove) {
            if (t.getClass() == com.dravetia.spacegems.actors.ChestTile.class) {
                return (com.dravetia.spacegems.actors.ChestTile) t;
            }
        }

        return null;
    }

    /**
     * Tries each cell with two neighbour directions, so each adjacent pair is checked once. It
     * performs the swap that scores the most.
     */
    private void autoplayMove() {
        int bestCount = 0;
        int bestRow = 0;
        int bestCol = 0;
        int targetRow = 0;
        int targetCol = 0;
        int totalMoves = 0;

        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                for (int dir = 0; dir < 2; dir++) {
                    if (cells[col][row].canFall()) {
                        com.dravetia.spacegems.effects.Point p = makePoint(col, row, dir);
                        int nextCol = p.x;
                        int nextRow = p.y;
                        // The point is marked even when the neighbour is off the board or cannot
                        // take part.
                        p.marked = true;

                        // The bounds are checked before the neighbour is indexed, so edge cells
                        // cannot go outside the array.
                        if (nextRow >= 0 && nextRow < rows && nextCol >= 0 && nextCol < columns && cells[nextCol][nextRow].canFall()) {
                            int count = countMatches(col, row, nextCol, nextRow);

                            if (count > 0) {
                                // A strict comparison means that on a tie, the first pair found in
                                // column order wins.
                                if (count > bestCount) {
                                    bestCol = col;
                                    bestRow = row;
                                    bestCount = count;
                                    targetCol = nextCol;
                                    targetRow = nextRow;
                                }

                                // Counts every scoring swap, not only the best one. This total
                                // drives the delay below.
                                totalMoves++;
                            }
                        }
                    }
                }
            }
        }

        if (bestCount > 0) {
            swapCells(bestCol, bestRow, targetCol, targetRow);
        } else {
            System.out.println("No moves for autoplay");
        }

        // fewer available moves make the autoplay wait longer
        fadeTimer = 5.0f - totalMoves * 3.5f / 15.0f;
        // Example of the delay: 0 moves gives 5.0, and 15 moves gives 5.0 - 15 * 3.5 / 15 = 1.5.
        System.out.println("Count moves:" + totalMoves + "; Delay: " + fadeTimer);
    }

    /**
     * The chain window slides, because lastComboTime moves on every call. Calls at 10.0, 11.5,
     * 13.0 and 16.0 give scoreBase 1, 2, 3 and then 1 again.
     */
    private void updateComboTimer() {
        float now = SpaceGemsGame.getInstance().screenRouter.now();

        if (now - lastComboTime < 2.0f) {
            scoreBase++;
        } else {
            scoreBase = 1;
        }

        lastComboTime = now;
    }

    /**
     * Settles finished swaps. If either jewel was pressed, the swap stays. Otherwise the two
     * jewels are put back in their cells.
     */
    private void resolveMatches() {
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                // A cell is handled only when its jewel is dragging and its partner is either
                // absent or also dragging.
                if (cells[col][row].jewel != null && cells[col][row].jewel.dragging && (cells[col][row].jewel.multiplier == null || cells[col][row].jewel.multiplier.dragging)) {
                    boolean hasMatch = mergeSpecials(cells[col][row].jewel, cells[col][row].jewel.multiplier);

                    // The && binds tighter than ||, so the partner's pressed flag is read only
                    // when a partner exists.
                    if (cells[col][row].jewel.pressed || cells[col][row].jewel.multiplier != null && cells[col][row].jewel.multiplier.pressed) {
                        if (cells[col][row].jewel.multiplier != null) {
                            cells[col][row].jewel.multiplier.stop();
                        }

                        cells[col][row].setJewelOnTheWay(null);
                        cells[cells[col][row].jewel.targetCol][cells[col][row].jewel.targetRow].setJewelOnTheWay(null);
                        cells[col][row].jewel.stop();
                        trainsRouted = false;

                        // A move is charged only in MOVES mode, and only when mergeSpecials
                        // returned false.
                        if (SpaceGemsGame.getInstance().levelProgress.mode == com.dravetia.spacegems.effects.Level.Mode.MOVES && !hasMatch) {
                            LevelProgress levelProgress = SpaceGemsGame.getInstance().screenRouter.levelProgress;
                            levelProgress.movesLeft--;

                            // The equality check means this can fire only once on the way down,
                            // when movesLeft reaches exactly 15. It also needs rewarded ads
                            // enabled and a non-empty available list.
                            if (levelProgress.movesLeft == 15 && SpaceGemsGame.getInstance().ads.platform.rewarded_ads_enabled > 0 && !SpaceGemsGame.getInstance().ads.getAvailable().isEmpty()) {
                                SpaceGemsGame.getInstance().platform.show(SpaceGemsGame.getInstance().ads.getAvailable());
                            }
                        }
                    } else {
                        // The target is copied first, because after the exchange below this cell
                        // holds the other tile.
                        int tempX = cells[col][row].jewel.targetCol;
                        int tempY = cells[col][row].jewel.targetRow;
                        cells[col][row].jewel.col = tempX;
                        cells[col][row].jewel.row = tempY;

                        if (cells[col][row].jewel.multiplier != null) {
                            cells[col][row].jewel.multiplier.col = col;
                            cells[col][row].jewel.multiplier.row = row;
                        }

                        if (cells[col][row].jewel.multiplier != null) {
                            cells[col][row].jewel.multiplier.updateTimestamp();
                        }

                        cells[col][row].jewel.updateTimestamp();

                        // The exchange goes through a temporary, and each cell is emptied before
                        // it is refilled.
                        MapItem tempCell = cells[col][row];
                        com.dravetia.spacegems.elements.actors.Tile tempJewel = tempCell.jewel;
                        tempCell.setJewel(null, 28);

                        tempCell.setJewel(cells[tempX][tempY].jewel, 29);
                        cells[tempX][tempY].setJewel(null, 30);
                        cells[tempX][tempY].setJewel(tempJewel, 31);

                        cells[col][row].setJewelOnTheWay(null);
                        cells[tempX][tempY].setJewelOnTheWay(null);
                        (!hasMatch? SpaceGemsGame.getInstance().effects.successSound: SpaceGemsGame.getInstance().effects.failSound).play();
                    }
                }
            }
        }
    }

    /**
     * Scans in row order, unlike the other passes. Pressed tiles are scored and cleared. Damaged
     * covers, obstacles and barriers in every cell take their hit, whether or not the cell holds a
     * jewel.
     */
    private void processMatches() {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                com.dravetia.spacegems.elements.actors.Tile tile = cells[col][row].jewel;

                if (tile != null && tile.pressed) {
                    float px = cells[col][row].posX;
                    float py = cells[col][row].posY;
                    // For example, scoreBase 2, multiplierLevel 3 and pointMultiplier 1 give 2 *
                    // 100 * 3 * 1 = 600.
                    int points = scoreBase * 100 * SpaceGemsGame.getInstance().screenRouter.scoreBar.multiplierLevel * pointMultiplier;

                    // Points are added to targetScore, so several awards in the same pass add up.
                    SpaceGemsGame.getInstance().screenRouter.scoreBar.setScore(SpaceGemsGame.getInstance().screenRouter.scoreBar.targetScore + points, true);

                    // A cell whose posX is -1 still scores, but shows no floating label.
                    if (px != -1.0f) {
                        resetAndPush(0, 1);
                        // Stack.pop throws EmptyStackException if stack 0 is empty at this point.
                        com.dravetia.spacegems.display.TextLabel text = columnStacks.get(0).pop();
                        text.setPosition(px, py, 1);
                        text.text = Integer.toString(points);
                        text.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(1.0f, 0.0f), com.badlogic.gdx.f.a.a.a.b(com.badlogic.gdx.f.a.a.a.a(px, py + animOffset, 1.0f, null), com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(0.8f), com.badlogic.gdx.f.a.a.a.b(0.0f, 0.2f))), com.badlogic.gdx.f.a.a.a.a(new ResetAndPushTask(this, text))));
                    }

                    // Attachments are carried off only from tiles that are not idle.
                    if (!tile.isIdle()) {
                        if (tile.getAttachment(TimeBonus.class) != null) {
                            TimeBonus timeBonus = (TimeBonus) tile.getAttachment(TimeBonus.class);
                            attachEffect(tile, timeBonus);

                            LevelProgress levelProgress = SpaceGemsGame.getInstance().screenRouter.levelProgress;
                            levelProgress.finished = true;

                            timeBonus.body.clearActions();
                            timeBonus.glow.clearActions();
                            timeBonus.spin(0.15f);

                            timeBonus.addAction(com.badlogic.gdx.f.a.a.a.a(com.dravetia.spacegems.effects.MoveActions.moveTo(levelProgress.posX + levelProgress.fillX, levelProgress.posY + levelProgress.height * 0.5f, boardScale), com.badlogic.gdx.f.a.a.a.a(new AddTimeBonusTask(this, levelProgress, timeBonus))));
                            SpaceGemsGame.getInstance().effects.bonusSound.play();
                        }

                        if (tile.getAttachment(Multiplier.class) != null) {
                            Multiplier multiplier = (Multiplier) tile.getAttachment(Multiplier.class);
                            attachEffect(tile, multiplier);

                            ScoreBar scoreBar = SpaceGemsGame.getInstance().screenRouter.scoreBar;
                            multiplier.addAction(com.badlogic.gdx.f.a.a.a.a(
                                    com.dravetia.spacegems.effects.MoveActions.moveTo(scoreBar.posX + scoreBar.width * 0.84f, scoreBar.posY + scoreBar.height * 0.5f, boardScale),
                                    com.badlogic.gdx.f.a.a.a.a(new SpinAndCommitTask(this, scoreBar, multiplier))));
                        }

                        // Tags are never passed on in bonusMode, and only mirrored tags move.
                        if (tile.getAttachment(Tag.class) != null && !bonusMode) {
                            Tag tag = (Tag) tile.getAttachment(Tag.class);
                            boolean foundTarget = true;

                            if (tag.mirrored) {
                                int targetCol = 0;
                                int targetRow = 0;
                                // Up to 100 random cells are tried. If all fail, the loop ends
                                // with foundTarget false and the tag stays on this tile.
                                int attempts = 100;

                                // look for a plain jewel to pass the tag on to
                                while (attempts > 0) {
                                    // The -0.01 can push the value below zero, and the max brings
                                    // it back. For example, 0.001 * 7 - 0.01 = -0.003 floors to -1
                                    // and becomes 0. The largest result is still columns - 1.
                                    targetCol = (int) Math.max(0.0, Math.floor(Math.random() * columns - 0.01f));
                                    targetRow = (int) Math.max(0.0, Math.floor(Math.random() * rows - 0.01f));

                                    com.dravetia.spacegems.elements.actors.Tile target = cells[targetCol][targetRow].jewel;
                                    // An empty cell fails the instanceof test. The source tile is
                                    // pressed, so it is never chosen as its own target.
                                    if (!((target instanceof JewelTile) && target.getStepCount() == 0 && !target.flagged && !target.pressed)) {
                                        attempts--;
                                    } else {
                                        foundTarget = true;
                                        break;
                                    }

                                    foundTarget = false;
                                }

                                if (foundTarget) {
                                    com.dravetia.spacegems.elements.actors.Tile target = cells[targetCol][targetRow].jewel;
                                    triggerTarget((Countable) target);

                                    tile.removeAttachment(tag);
                                    target.addAttachment(tag);

                                    tag.setPosition((tile.posX - target.posX) / boardScale + tag.getX(), (tile.posY - target.posY) / boardScale + tag.getY(), 1);
                                    tag.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(com.dravetia.spacegems.effects.MoveActions.moveTo(tag.getX(), tag.getY(), 1.0f))));

                                    // The idle action is removed so it does not keep running
                                    // alongside the spin added next.
                                    if (tag.idleAction != null) {
                                        tag.body.removeAction(tag.idleAction);
                                        tag.idleAction = null;
                                    }

                                    tag.body.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(720.0f, 1.0f, null), com.badlogic.gdx.f.a.a.a.a(0.0f, 0.0f, null), com.badlogic.gdx.f.a.a.a.a(new TagSpinTask(tag))));
                                }
                            }
                        }
                    }

                    if (tile.tag != null) {
                        if (tile.tag != null) {
                            int attempts = 10;

                            // Rerolls while the tile already has an attachment with the same code.
                            // After the eleventh reroll the loop ends, and no attachment is
                            // created.
                            while (true) {
                                String code = tile.tag;
                                com.dravetia.spacegems.hud.Obstacle tagObstacle = null;

                                if (tile.attachments != null) {
                                    for (com.dravetia.spacegems.hud.Obstacle o : tile.attachments) {
                                        if (o.getCode() == code) {
                                            tagObstacle = o;
                                            break;
                                        }
                                    }
                                }

                                if (tagObstacle != null) {
                                    // the tile already carries this bonus, so roll another one
                                    int choice = (int) Math.floor(Math.random() * 2.999f);

                                    // The 2.999 factor keeps choice in 0 to 2, so one of the three
                                    // cases is always taken.
                                    switch (choice) {
                                        case 0:
                                            tile.tag = "F";
                                            break;
                                        case 1:
                                            tile.tag = "Lh";
                                            break;
                                        case 2:
                                            tile.tag = "Lv";
                                            break;
                                    }

                                    if (attempts-- != 0) {
                                        continue;
                                    }

                                    break;
                                }

                                // A "K" tag turns the tile into a KeyTile. The KeyTile takes the
                                // tile's position, cell and fall speed, so it continues the tile's
                                // fall.
                                if (tile.tag == "K") {
                                    com.dravetia.spacegems.actors.KeyTile key = new com.dravetia.spacegems.actors.KeyTile("K");
                                    key.setPosition(tile.posX, tile.posY, 1);
                                    key.setCount(30);
                                    SpaceGemsGame.getInstance().screenRouter.board.insertOrdered((Countable) key, 30);
                                    key.col = tile.col;
                                    key.row = tile.row;
                                    key.setFallSpeed(tile.fallSpeed);
                                    SpaceGemsGame.getInstance().screenRouter.board.removeJewel(tile);
                                    SpaceGemsGame.getInstance().screenRouter.board.replaceJewel(tile, key);
                                    break;
                                }

                                tagObstacle = tile.createAttachment(tile.tag);
                                tagObstacle.setScale(0.0f, 0.0f);
                                tagObstacle.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(1.5f, 1.5f, 0.3f, null), com.badlogic.gdx.f.a.a.a.b(1.0f, 1.0f, 0.5f, com.badlogic.gdx.math.e.P)));
                                break;
                            }
                        }

                        // Clearing pressed keeps the tile from being scored again on a later pass,
                        // if it is still in a cell.
                        tile.tag = null;
                        clearCell(col, row, false);
                        tile.setPressed(false);
                        boardChanged = true;
                    } else {
                        clearCell(col, row, true);
                    }

                    // Counts each scored tile, not each swap.
                    moveCount++;
                }

                com.dravetia.spacegems.elements.obstacle.Tile coverObstacle = cells[col][row].cover;

                // A cover still animating or blocked keeps its damaged flag and is hit on a later
                // pass.
                if (coverObstacle != null && coverObstacle.damaged && !coverObstacle.animating && !coverObstacle.blocked) {
                    coverObstacle.applyHit();

                    if (!cells[col][row].cover.persistent) {
                        cells[col][row].cover = null;
                    } else {
                        cells[col][row].cover.damaged = false;
                    }

                }

                com.dravetia.spacegems.elements.cover.Tile jelly = cells[col][row].obstacle;

                if (jelly != null && jelly.damaged) {
                    jelly.applyHit();

                    if (!cells[col][row].obstacle.persistent) {
                        cells[col][row].obstacle = null;
                    } else {
                        cells[col][row].obstacle.damaged = false;
                    }
                }

                // Unlike covers and obstacles, barriers have damaged cleared before the removal
                // check.
                com.dravetia.spacegems.entities.barrier.Barrier topBlock = cells[col][row].upperBlock;

                if (topBlock != null && topBlock.damaged) {
                    topBlock.applyHit();
                    topBlock.damaged = false;

                    if (!topBlock.persistent) {
                        cells[col][row].upperBlock = null;
                    }
                }

                com.dravetia.spacegems.entities.barrier.Barrier bottomBlock = cells[col][row].lowerBlock;

                if (bottomBlock != null && bottomBlock.damaged) {
                    bottomBlock.applyHit();
                    bottomBlock.damaged = false;

                    if (!bottomBlock.persistent) {
                        cells[col][row].lowerBlock = null;
                    }
                }
            }
        }

        // The multiplier lasts for one pass only.
        pointMultiplier = 1;
    }

    /**
     * Lets pieces fall into the empty cells of the board.
     *
     * @return {@code true} if any piece was sent to a new cell.
     */
    private boolean refillBoard() {
        // Visited marks are cleared on moving pieces as well as placed ones, so every piece can be
        // picked once in this pass.
        Iterator<com.dravetia.spacegems.elements.actors.Tile> iterator = jewelsInMove.iterator();
        while (iterator.hasNext()) {
            iterator.next().visited = false;
        }

        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                if (cells[col][row].jewel != null) {
                    cells[col][row].jewel.visited = false;
                    cells[col][row].jewel.fallPath = null;
                }
            }
        }

        boolean spawned = false;

        // Scans column by column, with rows in ascending order.
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                MapItem cell = cells[col][row];

                // A cell is filled only if it is empty, movable and backed by a cell, and its
                // cover is absent or allows falling.
                if (cell.jewel == null && cell.isMovable() && (cell.cell != null && (cell.cover == null || cell.cover.allowsFall()))) {
                    com.dravetia.spacegems.elements.actors.Tile replacement = pickFallingJewel(col, row, cell.jewelOnTheWay == null);

                    if (replacement != null) {
                        // The piece must be matchable and not fading. It must not already belong
                        // to this cell, and must not have been picked earlier in this pass.
                        if (cell.jewelOnTheWay == null && replacement.isMatchable() && (replacement.row != row || replacement.col != col) && !replacement.fading && cell.jewelOnTheWay == null && !replacement.visited) {
                            // A negative row means the piece has no board cell whose on-the-way
                            // mark needs clearing.
                            if (replacement.row >= 0) {
                                cells[replacement.col][replacement.row].setJewelOnTheWay(null);
                            }

                            replacement.row = row;
                            replacement.col = col;
                            replacement.fallTo(cell.posX, cell.posY);
                            cells[col][row].setJewelOnTheWay(replacement);
                            spawned = true;
                        }

                        // The piece is marked even when it was not sent, so later cells in this
                        // pass skip it.
                        replacement.visited = true;
                    }
                }
            }
        }

        return spawned;
    }
}
