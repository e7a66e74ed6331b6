/*
 * Runs a match-three board as a scene2d group: a columns-by-rows grid of MapItem cells, each
 * holding a background sprite, a floor piece, a cover, edge barriers and a jewel, with row 0
 * lowest on screen. buildBoard lays out the cells, borders and pieces from the level or from the
 * saved custom grid, and fillBoard places the jewels and schedules startGame or a tutorial.
 * touchDown and touchDragged turn a swipe into a swapCells call. On frames where boardChanged is
 * set, act() lands falling jewels, finds and scores runs, keeps or undoes swaps, refills empty
 * cells, moves trains and checks whether a reshuffle is needed. Hints, random bonuses and autoplay
 * run on timers every frame, and the flags lockDepth, animating, bombActive, shuffling and
 * stonesInFlight, together with jewelsInMove, hold the logic back until animations end.
 */
package com.dravetia.spacegems.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.hud.Multiplier;
import com.dravetia.spacegems.hud.Tag;
import com.dravetia.spacegems.hud.TagSwayRunnable;
import com.dravetia.spacegems.hud.TimeBonus;
import com.dravetia.spacegems.actors.JokerTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.Point;
import com.dravetia.spacegems.effects.SoundHolder;
import com.dravetia.spacegems.hud.ArrowTile;
import com.dravetia.spacegems.hud.FlashIcon;
import com.dravetia.spacegems.hud.Fire;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.game.effects.MeteorStone;
import com.dravetia.spacegems.effects.ActorFactory;
import com.dravetia.spacegems.effects.PathFollowAction;
import com.dravetia.spacegems.obstacle.Gem;
import com.dravetia.spacegems.obstacle.Teleport;
import com.dravetia.spacegems.obstacle.Train;
import com.dravetia.spacegems.game.effects.ArrowHint;
import com.dravetia.spacegems.actors.StoneTile;
import com.dravetia.spacegems.effects.ActionStep;
import com.dravetia.spacegems.actors.ChestTile;
import com.dravetia.spacegems.actors.KeyTile;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.FontHolder;
import com.dravetia.spacegems.piece.Arrow;
import com.dravetia.spacegems.piece.Gate;
import com.dravetia.spacegems.piece.Ground;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.LevelResultScreen;
import com.dravetia.spacegems.hud.Thermometer;
import com.dravetia.spacegems.level.BaseScreen;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.RegionScaler;
import com.dravetia.spacegems.entities.barrier.Barrier;
import com.dravetia.spacegems.obstacle.Cage;
import com.dravetia.spacegems.sprite.GemSprite;
import com.dravetia.spacegems.effects.InputHandler;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Of the InputProcessor callbacks, only the touch ones do any work, and every callback returns
 * false, so an event is never reported as handled.
 */
public class GameBoard extends OrderedGroup implements InputProcessor {
    /**
     * Pixel side of one cell, set in buildBoard. It spaces the cell centres, sizes the borders,
     * offsets spawned and fired pieces, and sets the swipe threshold at 0.6 of a side.
     */
    public float cellSide;
    /**
     * Staging grid for routeTrains. It is allocated on the first call, and the commit loop there
     * empties it again, so it holds nothing between calls.
     */
    com.dravetia.spacegems.obstacle.Tile[][] movedTrains;
    /**
     * Jewels carried by trains, indexed by the cell they arrive at. It is filled and cleared
     * together with movedTrains.
     */
    com.dravetia.spacegems.actors.Tile[][] carriedPieces;
    /**
     * Pool for the effects kept in explosionEffects. buildBoard creates it with 8 initial and 64
     * maximum entries, and draw returns finished effects to it.
     */
    public ParticleEffectPool explosionEffect;
    /**
     * Pool behind bottomEffects, built the same way from a second particle file.
     */
    public ParticleEffectPool bottomEffect;
    /**
     * Screen-space scissor rectangle. It is computed on the first draw from the board's position
     * and size and reused afterwards, so a later move or resize of the board is not reflected.
     */
    Rectangle boardRect;
    /**
     * Arrow between the two cells of the suggested swap. showSwapHint creates it, and
     * clearPendingMove fades it out and drops the reference.
     */
    com.dravetia.spacegems.game.effects.ArrowHint swapHint;

    /**
     * This is computed once at construction, after the superclass constructor. Later changes to
     * screenWidth do not update it.
     * For example, a screenWidth of 800 gives 40.
     */
    float sideMargin = screenWidth / 20.0f;
    /**
     * The cells grid is sized from columns and rows in the constructor, and every loop in the
     * class uses them as bounds, so they must not change after construction.
     */
    public int columns = 7;
    public int rows = 9;
    /**
     * Set once act() has placed the key and chest, which happens at most once while the flag stays
     * true. sendKeyToChest does nothing until then, and custom levels restore the flag from their
     * save data in buildBoard.
     */
    public boolean keyAndChestPlaced = false;
    /**
     * Read only by the world-1 goal check in act(). This class never sets it.
     */
    public boolean locked = false;
    /**
     * Set by sendKeyToChest while the key flies to the chest. While it is true, reshuffle and
     * autoplay wait and launchRandomGems skips KIND_1 launches.
     */
    public boolean busy = false;
    /**
     * While true, Tag coatings are not passed on, swipes and hints are ignored, reshuffle and
     * autoplay wait, KIND_1 launches are skipped, and a settled board schedules the bonus
     * finisher.
     */
    public boolean bonusMode = false;
    /**
     * Set at the end of the first processing pass in act(). From then on frameCount grows by one
     * each frame.
     */
    private boolean turnDone = false;
    public int frameCount = 0;
    /**
     * Main trigger for act(). The processing block runs only on a frame where this is set and
     * shuffling is not, and it clears the flag first. Landing stones, finished shuffles, blasts
     * and joker activations set it again.
     */
    public boolean boardChanged = false;
    /**
     * Set by launchColorGems and cleared in act() once stonesInFlight drops to zero or below.
     * While it is set, refill, train routing, reshuffle, hints and autoplay wait.
     */
    boolean animating = false;
    /**
     * Set by triggerBlast when it places copies, and cleared by a displaced jewel's removal
     * callback. While it is set, processMatches, refill, reshuffle and hints wait.
     */
    boolean bombActive = false;
    /**
     * Set in findMatches when a matched jewel was being dragged. act() clears it and runs a
     * DIAGONAL shuffle once the board is settled and no spring-coated tile moves.
     */
    boolean swapMatched = false;
    /**
     * Set in buildBoard when any floor piece is an Arrow.
     */
    public boolean hasArrows = false;
    /**
     * Set in buildBoard when a Gem cover is of one of the four types it lists.
     */
    public boolean hasCollectors = false;
    public boolean hintVisible = false;
    /**
     * Any non-zero value holds back refill, train routing and reshuffle in act(). Nothing in this
     * class changes it.
     */
    public int pendingMoves = 0;
    /**
     * Idle time left before autoplayMove makes a swap. act() lowers it on idle frames, and
     * autoplayMove sets the next wait.
     */
    float autoplayCountdown = 1.0f;

    /**
     * Grid indexed [column][row]. Row 0 is lowest on screen because posY grows with the row, so
     * jewels fall from higher rows toward lower ones. Entries stay null until buildBoard creates
     * them.
     */
    public MapItem[][] cells;
    /**
     * Tiles that have left their cell and are still falling. Each keeps its target col and row,
     * and a freshly spawned tile has row -1 until refillBoard gives it a cell. act() puts a tile
     * back into cells once its fall ends.
     */
    public ArrayList<Tile> jewelsInMove;
    /**
     * Running particle effects. draw updates and draws them and returns each finished one to its
     * pool.
     */
    public ArrayList<ParticleEffectPool.PooledEffect> explosionEffects;
    public ArrayList<ParticleEffectPool.PooledEffect> bottomEffects;
    /**
     * Number of launched stones that have not yet arrived. launchGem raises it, and each stone's
     * arrival callback lowers it.
     */
    int stonesInFlight;
    /**
     * Column of the cell that launchGemsAt fires from in act(). The constructor sets -1, which
     * means no launch.
     */
    int chestCol;
    int chestRow;
    /**
     * Wait, in seconds, that triggerRandomBonus restores after a cover or jewel bonus fires.
     */
    float bonusDelay;
    /**
     * Longer wait, restored after a special coating fires.
     */
    float specialBonusDelay;
    /**
     * Counts down by frame time in act(). Once it is below zero, triggerRandomBonus is called.
     */
    float bonusCountdown;
    /**
     * Idle seconds before a swap hint appears. Swaps, touches and falling jewels reset
     * hintCountdown to this value.
     */
    float hintDelay;
    /**
     * Time left before the next hint. It is set to Float.MAX_VALUE once a hint is shown, so each
     * idle period produces one hint.
     */
    float hintCountdown;
    /**
     * True while shuffle animations run. It stops board processing and random bonuses, and each
     * shuffled jewel's finishing callback clears it.
     */
    boolean shuffling;
    /**
     * Set by startGame. Until then swipes are ignored and autoplay waits.
     */
    boolean boardChecked;
    /**
     * Set through setLocked. While it is true, the key does not move to the chest, reshuffle
     * waits, swipes are ignored, and act() skips its settled-board block.
     */
    public boolean bonusPending;
    /**
     * Set when shuffleBoard finds no possible move after all its tries.
     */
    public boolean outOfSpace;
    float lastComboTime;
    float startTime;
    /**
     * Combo level used in scoring. It is 1 for a run more than 2 s after the previous run and one
     * higher for each quicker run.
     */
    int scoreBase;
    /**
     * Tiles scored since the last swap or the last score feedback. swapCells and act() reset it.
     */
    int scoredTiles;
    /**
     * Extra score factor for the current processMatches pass, reset to 1 at the end of that pass.
     */
    public int pointMultiplier;
    /**
     * Column of the first cell of the suggested swap, or -1 when there is none. act() expires the
     * hint once this pair no longer matches.
     */
    int hintCol;
    int hintRow;
    int hintOtherCol;
    int hintOtherRow;

    /**
     * Raised while a joker scales up in animateMatch and lowered when launchColorGems is called.
     */
    int lockDepth;
    /**
     * Number of bonuses fired this pass: flash and fire items, plus runs of 4 and of 5 or more.
     * act() launches that many KIND_1 stones and resets the count.
     */
    int bonusCount;
    /**
     * Two pools of reusable labels. Pool 0 holds score popups and is prefilled with 15 labels;
     * pool 1 is prefilled with 5.
     */
    List<Stack<com.dravetia.spacegems.display.TextLabel>> labelStacks;
    /**
     * Stones that spreadChains is still pulling into arrow cells. While it is non-zero, the
     * reshuffle in act() waits.
     */
    int chainCount;
    /**
     * Earliest elapsed time at which the next landing chime may play.
     */
    float nextChimeTime;
    /**
     * Set once in act(), for world 1 only, after the key and chest are placed, with no falling
     * jewels and locked set.
     */
    boolean goalReached;
    /**
     * Non-null while a tutorial hint screen is shown; the hint countdown pauses during that time.
     */
    TutorialScreen tutorialScreen;
    /**
     * Number of stones launchGemsAt may still fire. It starts at 10 and is never raised in this
     * class.
     */
    int launchesLeft;

    private final int[][] pattern;
    /**
     * False once a swap is kept. act() then moves every train one step when the board settles and
     * sets the flag again, so trains advance once per kept swap. It starts true, so nothing moves
     * before the first swap.
     */
    private boolean trainsRouted;

    /**
     * Touch state per pointer index, created on the first touchDown of each pointer.
     */
    private Map<Integer, Motion> motions;
    /**
     * Chooses the session's saved grid instead of the level arrays as the source of cells, jewels,
     * covers and barriers.
     */
    boolean customLevel;
    boolean boardFlag;
    /**
     * When set, launchRandomGems weights the cells on the key's way down toward its target.
     */
    public boolean priorityMode = false;
    boolean bombRecovered = false;
    float timer;
    /**
     * Frame time captured at each drag event.
     */
    float deltaTime;

    /**
     * Animation modes for shuffleBoard. FIRST snaps jewels into place, DIAGONAL sends each jewel
     * along a curve for 0.5 s, and any other value, such as SECOND, uses a 1 s Bezier path that
     * bends toward the board edge.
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

    // Decides whether a cell qualifies for a search around a position
    interface CellPredicate {
        /**
         * findNeighbor calls this only with coordinates already inside the grid.
         */
        boolean test(int col, int row);
    }

    /**
     * Swipe state for one pointer: the press point in raw screen coordinates, and whether this
     * touch has already fired its one swap.
     */
    final class Motion {
        public float pressX = 0.0f;
        public float pressY = 0.0f;
        public boolean finished = false;
    }

    /**
     * Its four values double as corner numbers for addBorderCorner: INTRO is top-left, LEFT
     * top-right, BOTTOM_LEFT bottom-left and BOTTOM_RIGHT bottom-right.
     */
    static final class Direction {
        public static final int INTRO;
        public static final int LEFT;
        public static final int BOTTOM_LEFT;
        public static final int BOTTOM_RIGHT;
        private static final int[] VALUES;

        static {
            INTRO = 1;
            LEFT = 2;
            BOTTOM_LEFT = 3;
            BOTTOM_RIGHT = 4;
            VALUES = new int[]{INTRO, LEFT, BOTTOM_LEFT, BOTTOM_RIGHT};
        }

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected Direction() {
        }
    }

    // Layer orders used on the board.
    static final class Layers {
        // ChestTile.flyIn re-inserts the landed chest at this order.
        static final int CHEST = 27;
    }

    /**
     * custom selects the saved custom grid as the level source. Only the empty grid is allocated
     * here, so buildBoard must run before any method that reads a cell.
     */
    public GameBoard(boolean custom) {
        cells = new MapItem[columns][rows];
        jewelsInMove = new ArrayList<>();
        explosionEffects = new ArrayList<>();
        bottomEffects = new ArrayList<>();
        stonesInFlight = 0;
        chestCol = -1;
        chestRow = -1;
        bonusDelay = 10.0f;
        specialBonusDelay = 20.0f;
        bonusCountdown = bonusDelay;
        hintDelay = 5.0f;
        hintCountdown = hintDelay;
        shuffling = false;
        boardChecked = false;
        bonusPending = false;
        outOfSpace = false;
        // This lies far in the past, so the first updateComboTimer call resets scoreBase to 1
        // instead of raising it, as long as getElapsedTime() is not below -98.
        lastComboTime = -100.0f;
        // The level screen must already exist, because its elapsed time is read here.
        startTime = SpaceGemsGame.getInstance().levelScreen.getElapsedTime();
        scoreBase = 1;
        scoredTiles = 0;
        pointMultiplier = 1;
        hintCol = -1;
        hintRow = -1;
        hintOtherCol = -1;
        hintOtherRow = -1;
        lockDepth = 0;
        bonusCount = 0;
        labelStacks = new ArrayList<>();
        chainCount = 0;
        nextChimeTime = 0.0f;
        goalReached = false;
        tutorialScreen = null;
        launchesLeft = 10;
        pattern = new int[][]{{1, 2, 3, 4, 5, 6, 1}, {3, 4, 5, 6, 1, 2, 3}, {1, 2, 3, 4, 5, 6, 1}, {3, 4, 5, 3, 1, 2, 3}, {1, 2, 3, 4, 5, 6, 1}, {3, 4, 5, 6, 6, 2, 3}, {1, 2, 3, 4, 5, 6, 1}, {3, 4, 5, 6, 1, 2, 3}, {1, 2, 3, 4, 5, 6, 1}};
        // Starts true so that trains stay still until a swap has been kept.
        trainsRouted = true;
        motions = new HashMap<>();

        customLevel = custom;
        // The two label pools start empty; buildBoard fills them.
        labelStacks.add(new Stack());
        labelStacks.add(new Stack());
    }

    /**
     * Counts flagged jewels in cells only, not falling tiles. act() stores the result as oldCount
     * and waits for zero before placing the key and chest, routing trains or treating the board as
     * settled.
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
     * Wider than countFlagged: a jewel counts if it is flagged, destroyed, moving, removing or
     * dragging. act() reshuffles only when this count is zero.
     */
    private int countBusyTiles() {
        int count = 0;

        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                com.dravetia.spacegems.actors.Tile tile = cells[i][j].jewel;

                if (tile != null && (tile.flagged || tile.destroyed || tile.moving || tile.removing || tile.dragging)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Trains are routed only while this is false, so a jewel riding a train finishes its slide
     * before the next step.
     */
    private boolean isTrainCargoMoving() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                if (cells[i][j].cover instanceof com.dravetia.spacegems.obstacle.Train) {
                    com.dravetia.spacegems.actors.Tile tile = cells[i][j].jewel;

                    if (tile != null && (tile.moving || tile.removing)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only the top coating is checked. act() waits for this to be false before the shuffle that
     * follows a dragged match.
     */
    private boolean isSpringMoving() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                com.dravetia.spacegems.actors.Tile tile = cells[i][j].jewel;

                if (tile != null && tile.peekTopCoating() instanceof com.dravetia.spacegems.hud.Spring && (tile.moving || tile.removing)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Searches cells column by column, then the falling tiles, and returns the first key found, or
     * null when there is none. launchRandomGems uses it.
     */
    private KeyTile findKey() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                com.dravetia.spacegems.actors.Tile tile = cells[i][j].jewel;

                // The exact class is compared, so subclasses of KeyTile are not found.
                if (tile != null && tile.getClass() == KeyTile.class) {
                    return (KeyTile) tile;
                }
            }
        }

        // A key that is falling is still found through jewelsInMove.
        for (com.dravetia.spacegems.actors.Tile t : jewelsInMove) {
            if (t.getClass() == KeyTile.class) {
                return (KeyTile) t;
            }
        }

        return null;
    }

    /**
     * Uses the same search order and exact-class rule as findKey, but for ChestTile.
     */
    private com.dravetia.spacegems.actors.ChestTile findChest() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                com.dravetia.spacegems.actors.Tile tile = cells[i][j].jewel;

                if (tile != null && tile.getClass() == com.dravetia.spacegems.actors.ChestTile.class) {
                    return (com.dravetia.spacegems.actors.ChestTile) tile;
                }
            }
        }

        for (com.dravetia.spacegems.actors.Tile t : jewelsInMove) {
            if (t.getClass() == com.dravetia.spacegems.actors.ChestTile.class) {
                return (com.dravetia.spacegems.actors.ChestTile) t;
            }
        }

        return null;
    }

    /**
     * Tries every cell with its right neighbour (direction 0) and its upper neighbour (direction
     * 1), scores each pair with countMatches, and swaps the best pair. On equal counts, the first
     * pair in column-then-row order wins.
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
                        // Only the coordinates copied above are used after this.
                        p.pooled = true;

                        if (nextRow >= 0 && nextRow < rows && nextCol >= 0 && nextCol < columns && cells[nextCol][nextRow].canFall()) {
                            int count = countMatches(col, row, nextCol, nextRow);

                            if (count > 0) {
                                if (count > bestCount) {
                                    bestCol = col;
                                    bestRow = row;
                                    bestCount = count;
                                    targetCol = nextCol;
                                    targetRow = nextRow;
                                }

                                // Every matching pair counts here, not only the best one, so the
                                // next delay reflects how many moves the board offers.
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
        autoplayCountdown = 5.0f - totalMoves * 3.5f / 15.0f;
        // For example, 0 moves give 5.0 s and 15 moves give 1.5 s. 30 moves give -2, so autoplay
        // swaps again on the next idle frame.
        System.out.println("Count moves:" + totalMoves + "; Delay: " + autoplayCountdown);
    }

    /**
     * Called once per matched run in findMatches. For example, runs at 10.0 s and 11.5 s raise
     * scoreBase to 2, and a further run at 14.0 s sets it back to 1.
     */
    private void updateComboTimer() {
        float now = SpaceGemsGame.getInstance().levelScreen.getElapsedTime();

        if (now - lastComboTime < 2.0f) {
            scoreBase++;
        } else {
            scoreBase = 1;
        }

        lastComboTime = now;
    }

    /**
     * Resolves swaps whose animation has ended, meaning a dragging jewel whose partner is absent
     * or also dragging. The swap is kept when either tile is pressed after this pass's matching,
     * and undone otherwise. Undoing uses the origin cell that swapCells stored in pendingCount and
     * stepCount.
     */
    private void settleSwaps() {
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                if (cells[col][row].jewel != null && cells[col][row].jewel.dragging && (cells[col][row].jewel.swapPartner == null || cells[col][row].jewel.swapPartner.dragging)) {
                    // When both tiles carry bonus coatings, they share them here; a true result
                    // makes the swap cost no move in MOVES mode.
                    boolean hasMatch = mergeSpecials(cells[col][row].jewel, cells[col][row].jewel.swapPartner);

                    if (cells[col][row].jewel.pressed || cells[col][row].jewel.swapPartner != null && cells[col][row].jewel.swapPartner.pressed) {
                        if (cells[col][row].jewel.swapPartner != null) {
                            // Kept swap: both tiles leave the swapping state, and the on-the-way
                            // marks set in swapCells are cleared.
                            cells[col][row].jewel.swapPartner.reset();
                        }

                        cells[col][row].setJewelOnTheWay(null);
                        // pendingCount and stepCount hold the jewel's origin cell. That cell was
                        // marked on-the-way when the jewel was swapped into an empty cell.
                        cells[cells[col][row].jewel.pendingCount][cells[col][row].jewel.stepCount].setJewelOnTheWay(null);
                        cells[col][row].jewel.reset();
                        // Lets act() move the trains one step once the board settles.
                        trainsRouted = false;

                        // In MOVES mode a kept swap costs a move, unless mergeSpecials shared
                        // coatings.
                        if (SpaceGemsGame.getInstance().level.mode == com.dravetia.spacegems.effects.Level.Mode.MOVES && !hasMatch) {
                            LevelProgress levelProgress = SpaceGemsGame.getInstance().levelScreen.sideBar;
                            levelProgress.movesLeft--;

                            // The equality check means this can fire only once on the way down,
                            // when movesLeft reaches exactly 15. With rewarded ads enabled and a
                            // rewarded ad id set, it loads a rewarded video for that id.
                            if (levelProgress.movesLeft == 15 && SpaceGemsGame.getInstance().ads.settings.rewarded_ads_enabled > 0 && !SpaceGemsGame.getInstance().ads.getRewardedAdId().isEmpty()) {
                                SpaceGemsGame.getInstance().platform.loadRewardedVideo(SpaceGemsGame.getInstance().ads.getRewardedAdId());
                            }
                        }
                    } else {
                        // Undo: the jewel goes back to its origin, and its partner goes back to
                        // this cell, which was the partner's origin.
                        int tempX = cells[col][row].jewel.pendingCount;
                        int tempY = cells[col][row].jewel.stepCount;
                        cells[col][row].jewel.col = tempX;
                        cells[col][row].jewel.row = tempY;

                        if (cells[col][row].jewel.swapPartner != null) {
                            cells[col][row].jewel.swapPartner.col = col;
                            cells[col][row].jewel.swapPartner.row = row;
                        }

                        if (cells[col][row].jewel.swapPartner != null) {
                            // Both tiles animate back before the cells are exchanged below.
                            cells[col][row].jewel.swapPartner.animateRemove();
                        }

                        cells[col][row].jewel.animateRemove();

                        // Exchanges the two cells' jewels. As elsewhere in this class, each cell
                        // is cleared before it receives its new jewel.
                        MapItem tempCell = cells[col][row];
                        com.dravetia.spacegems.actors.Tile tempJewel = tempCell.jewel;
                        tempCell.setJewel(null, 28);

                        tempCell.setJewel(cells[tempX][tempY].jewel, 29);
                        cells[tempX][tempY].setJewel(null, 30);
                        cells[tempX][tempY].setJewel(tempJewel, 31);

                        // Both on-the-way marks are cleared. Then the swap sound plays for a plain
                        // undo, or the wrong-move sound when coatings were shared.
                        cells[col][row].setJewelOnTheWay(null);
                        cells[tempX][tempY].setJewelOnTheWay(null);
                        (!hasMatch? SpaceGemsGame.getInstance().sounds.swapSound: SpaceGemsGame.getInstance().sounds.wrongMoveSound).play();
                    }
                }
            }
        }
    }

    /**
     * Scores and clears every pressed tile, scanning rows from the bottom. For each tile it adds
     * points, shows a rising popup, sends TimeBonus and Multiplier coatings to the side bar and
     * score bar, passes a mirrored Tag on to another jewel, and turns a pending tag into a coating
     * or a joker. The same scan hits selected covers, explodes marked floor pieces and advances
     * fading barriers.
     */
    private void processMatches() {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                com.dravetia.spacegems.actors.Tile tile = cells[col][row].jewel;

                if (tile != null && tile.pressed) {
                    float px = cells[col][row].posX;
                    float py = cells[col][row].posY;
                    // For example, scoreBase 2, multiplierLevel 3 and pointMultiplier 1 give 2 *
                    // 100 * 3 * 1 = 600 points.
                    int points = scoreBase * 100 * SpaceGemsGame.getInstance().levelScreen.scoreBoard.multiplierLevel * pointMultiplier;

                    // Points are added to targetScore, so several tiles scored in one pass add up.
                    SpaceGemsGame.getInstance().levelScreen.scoreBoard.setScore(SpaceGemsGame.getInstance().levelScreen.scoreBoard.targetScore + points, true);

                    if (px != -1.0f) {
                        // Makes sure pool 0 holds a label before one is popped.
                        fillLabelStack(0, 1);
                        com.dravetia.spacegems.display.TextLabel text = labelStacks.get(0).pop();
                        text.setPosition(px, py, Align.center);
                        text.text = Integer.toString(points);
                        // The popup appears at full alpha, rises one cellSide over 1 s and fades
                        // during the last 0.2 s. ResetAndPushTask then runs with the label.
                        text.addAction(Actions.sequence(Actions.alpha(1.0f, 0.0f), Actions.parallel(Actions.moveTo(px, py + cellSide, 1.0f, null), Actions.sequence(Actions.delay(0.8f), Actions.alpha(0.0f, 0.2f))), Actions.run(new ResetAndPushTask(this, text))));
                    }

                    // Attachments are carried off from idle tiles (matched jewels are idle here).
                    if (tile.isIdle()) {
                        if (tile.findCoating(TimeBonus.class) != null) {
                            TimeBonus timeBonus = (TimeBonus) tile.findCoating(TimeBonus.class);
                            // The coating is moved onto the stage root at the tile's screen
                            // position, so it can fly outside the board.
                            attachEffect(tile, timeBonus);

                            LevelProgress levelProgress = SpaceGemsGame.getInstance().levelScreen.sideBar;
                            levelProgress.finished = true;

                            timeBonus.body.clearActions();
                            timeBonus.overlay.clearActions();
                            timeBonus.spin(0.15f);

                            // Flies to the fill end of the side bar at half its height, and then
                            // AddTimeBonusTask runs.
                            timeBonus.addAction(Actions.sequence(com.dravetia.spacegems.actions.GameActions.createMoveTo(levelProgress.getX() + levelProgress.fillX, levelProgress.getY() + levelProgress.getHeight() * 0.5f, unitSize), Actions.run(new AddTimeBonusTask(this, levelProgress, timeBonus))));
                            SpaceGemsGame.getInstance().sounds.timeBonusSound.play();
                        }

                        if (tile.findCoating(Multiplier.class) != null) {
                            Multiplier multiplier = (Multiplier) tile.findCoating(Multiplier.class);
                            attachEffect(tile, multiplier);

                            ScoreBar scoreBar = SpaceGemsGame.getInstance().levelScreen.scoreBoard;
                            // Flies to 84% of the score bar's width at half its height, and then
                            // SpinAndCommitTask runs.
                            multiplier.addAction(Actions.sequence(
                                    com.dravetia.spacegems.actions.GameActions.createMoveTo(scoreBar.getX() + scoreBar.getWidth() * 0.84f, scoreBar.getY() + scoreBar.getHeight() * 0.5f, unitSize),
                                    Actions.run(new SpinAndCommitTask(this, scoreBar, multiplier))));
                        }

                        if (tile.findCoating(Tag.class) != null && !bonusMode) {
                            Tag tag = (Tag) tile.findCoating(Tag.class);
                            // Only a mirrored tag moves on. foundTarget ends false only after 100
                            // failed picks.
                            boolean foundTarget = true;

                            if (tag.mirrored) {
                                int targetCol = 0;
                                int targetRow = 0;
                                int attempts = 100;

                                // look for a plain jewel to pass the tag on to
                                while (attempts > 0) {
                                    // Subtracting 0.01 keeps the index below the size: with 7
                                    // columns the largest value is floor(6.99) = 6. The max with 0
                                    // prevents a negative index.
                                    targetCol = (int) Math.max(0.0, Math.floor(Math.random() * columns - 0.01f));
                                    targetRow = (int) Math.max(0.0, Math.floor(Math.random() * rows - 0.01f));

                                    com.dravetia.spacegems.actors.Tile target = cells[targetCol][targetRow].jewel;
                                    // A target must be a plain JewelTile with stepCount 0 that is
                                    // neither flagged nor pressed. An empty cell also fails this
                                    // test.
                                    if (!((target instanceof JewelTile) && target.stepCount == 0 && !target.flagged && !target.pressed)) {
                                        attempts--;
                                    } else {
                                        foundTarget = true;
                                        break;
                                    }

                                    foundTarget = false;
                                }

                                if (foundTarget) {
                                    com.dravetia.spacegems.actors.Tile target = cells[targetCol][targetRow].jewel;
                                    swapMatching(target);

                                    tile.removeCoating(tag);
                                    target.addCoating(tag);

                                    // Recomputes the tag's local position relative to its new
                                    // owner, using the two tiles' offset in units of unitSize.
                                    tag.setPosition((tile.getX() - target.getX()) / unitSize + tag.getX(), (tile.getY() - target.getY()) / unitSize + tag.getY(), Align.center);
                                    tag.addAction(Actions.sequence(Actions.parallel(com.dravetia.spacegems.actions.GameActions.createMoveTo(tag.getX(), tag.getY(), 1.0f))));

                                    if (tag.swayAction != null) {
                                        tag.body.removeAction(tag.swayAction);
                                        tag.swayAction = null;
                                    }

                                    // The tag spins twice over 1 s, its rotation snaps back to 0,
                                    // and TagSwayRunnable then restarts its sway.
                                    tag.body.addAction(Actions.sequence(Actions.rotateBy(720.0f, 1.0f, null), Actions.rotateTo(0.0f, 0.0f, null), Actions.run(new TagSwayRunnable(tag))));
                                }
                            }
                        }
                    }

                    // tag is set by markBestCandidate to F, K, Lh or Lv. Here it becomes a real
                    // coating, or a joker for K.
                    if (tile.tag != null) {
                        if (tile.tag != null) {
                            // When the tile already has a coating with the tag's code, another
                            // code is drawn. After 10 redraws that still duplicate, the loop gives
                            // up and adds nothing.
                            int attempts = 10;

                            while (true) {
                                String code = tile.tag;
                                com.dravetia.spacegems.hud.Obstacle tagObstacle = null;

                                if (tile.coatings != null) {
                                    for (com.dravetia.spacegems.hud.Obstacle o : tile.coatings) {
                                        if (code.equals(o.getCode())) {
                                            tagObstacle = o;
                                            break;
                                        }
                                    }
                                }

                                if (tagObstacle != null) {
                                    // the tile already carries this bonus, so roll another one
                                    int choice = (int) Math.floor(Math.random() * 2.999f);

                                    // floor(random * 2.999) gives 0, 1 or 2 with roughly equal
                                    // chance.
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

                                // A "K" tag turns the tile into a joker. The joker takes the
                                // tile's position, cell and fall speed, so it continues the tile's
                                // fall.
                                if (tile.tag == "K") {
                                    // The reference comparison above matches the literal "K" that
                                    // markBestCandidate stores, because Java interns string
                                    // literals.
                                    com.dravetia.spacegems.actors.JokerTile joker = new com.dravetia.spacegems.actors.JokerTile("K0");
                                    joker.setPosition(tile.getX(), tile.getY(), Align.center);
                                    // Draw order 30 is the order used for jewels elsewhere in this
                                    // class.
                                    joker.setCount(30);
                                    SpaceGemsGame.getInstance().levelScreen.board.insertOrdered(joker, 30);
                                    joker.col = tile.col;
                                    joker.row = tile.row;
                                    joker.setFallSpeed(tile.fallSpeed);
                                    SpaceGemsGame.getInstance().levelScreen.board.removeActor(tile);
                                    // Only the board data is switched here; the old tile's actor
                                    // was removed on the line before.
                                    SpaceGemsGame.getInstance().levelScreen.board.replaceJewel(tile, joker);
                                    break;
                                }

                                tagObstacle = tile.addCoatingByCode(tile.tag);
                                tagObstacle.setScale(0.0f, 0.0f);
                                // The new coating pops in, scaling from 0 to 1.5 in 0.3 s and then
                                // bouncing to 1 in 0.5 s.
                                tagObstacle.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.3f, null), Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.bounceOut)));
                                break;
                            }
                        }

                        // A tagged tile survives its match. clearCell runs without jewel
                        // interaction, so the tile keeps its cell and coatings, and another
                        // processing pass is requested.
                        tile.tag = null;
                        clearCell(col, row, false);
                        tile.setSelected(false);
                        boardChanged = true;
                    } else {
                        // For an untagged tile, the coatings are consumed, and the jewel leaves
                        // its cell once it can no longer interact.
                        clearCell(col, row, true);
                    }

                    scoredTiles++;
                }

                com.dravetia.spacegems.obstacle.Tile coverObstacle = cells[col][row].cover;

                // A cover is hit at most once per pass, and only when it is selected and neither
                // matched nor cleared. While it stays active it is deselected for the next pass.
                if (coverObstacle != null && coverObstacle.selected && !coverObstacle.matched && !coverObstacle.cleared) {
                    coverObstacle.hit();

                    if (!cells[col][row].cover.active) {
                        cells[col][row].cover = null;
                    } else {
                        cells[col][row].cover.selected = false;
                    }

                }

                com.dravetia.spacegems.piece.Tile jelly = cells[col][row].obstacle;

                // A marked floor piece explodes. It leaves the cell once it is no longer active,
                // and is unmarked otherwise.
                if (jelly != null && jelly.marked) {
                    jelly.explode();

                    if (!cells[col][row].obstacle.active) {
                        cells[col][row].obstacle = null;
                    } else {
                        cells[col][row].obstacle.marked = false;
                    }
                }

                com.dravetia.spacegems.entities.barrier.Barrier topBlock = cells[col][row].upperBlock;

                // A barrier set fading by markDirty advances one stage, and leaves the cell once
                // it is no longer alive.
                if (topBlock != null && topBlock.fading) {
                    topBlock.advance();
                    topBlock.fading = false;

                    if (!topBlock.alive) {
                        cells[col][row].upperBlock = null;
                    }
                }

                com.dravetia.spacegems.entities.barrier.Barrier bottomBlock = cells[col][row].lowerBlock;

                if (bottomBlock != null && bottomBlock.fading) {
                    bottomBlock.advance();
                    bottomBlock.fading = false;

                    if (!bottomBlock.alive) {
                        cells[col][row].lowerBlock = null;
                    }
                }
            }
        }

        // A multiplier applies only to the pass in which it was set.
        pointMultiplier = 1;
    }

    /**
     * Lets pieces fall into the empty cells of the board.
     *
     * @return {@code true} if any piece was sent to a new cell.
     */
    private boolean refillBoard() {
        // highlighted marks tiles already handled in this call. It is first cleared on falling and
        // resting tiles, then set on every tile that is considered, so no tile is sent to two
        // cells in one call.
        Iterator<com.dravetia.spacegems.actors.Tile> iterator = jewelsInMove.iterator();
        while (iterator.hasNext()) {
            iterator.next().highlighted = false;
        }

        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                if (cells[col][row].jewel != null) {
                    cells[col][row].jewel.highlighted = false;
                    // Drops the teleport and gem steps that findJewelAt recorded in an earlier
                    // call.
                    cells[col][row].jewel.fallPath = null;
                }
            }
        }

        boolean spawned = false;

        // Each column is walked from the bottom row up, so the lowest empty cell is filled first
        // and takes the nearest jewel above it.
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                MapItem cell = cells[col][row];

                // The cell must be empty, movable and playable, with either no cover or a cover
                // whose isFalling is true.
                if (cell.jewel == null && cell.isMovable() && (cell.cell != null && (cell.cover == null || cell.cover.isFalling()))) {
                    // A new tile is searched for only when nothing is already on its way to this
                    // cell.
                    com.dravetia.spacegems.actors.Tile replacement = pickFallingJewel(col, row, cell.jewelOnTheWay == null);

                    if (replacement != null) {
                        // A tile is sent only when nothing is on its way here, it is collectable,
                        // it is not already here, it is not disappearing, and it was not handled
                        // earlier in this call.
                        if (cell.jewelOnTheWay == null && replacement.isCollectable() && (replacement.row != row || replacement.col != col) && !replacement.disappearing && cell.jewelOnTheWay == null && !replacement.highlighted) {
                            if (replacement.row >= 0) {
                                // A tile that already had a target cell clears that cell's
                                // on-the-way mark before it is retargeted. A spawned tile has row
                                // -1 and skips this step.
                                cells[replacement.col][replacement.row].setJewelOnTheWay(null);
                            }

                            replacement.row = row;
                            replacement.col = col;
                            replacement.animateFall(cell.posX, cell.posY);
                            cells[col][row].setJewelOnTheWay(replacement);
                            spawned = true;
                        }

                        // The tile is marked even when it is not sent, so later cells in this call
                        // skip it.
                        replacement.highlighted = true;
                    }
                }
            }
        }

        return spawned;
    }

    /** Fires every idle gem of the given color towards the joker, nearest rings first; returns the last delay. */
    static float launchColorGems(GameBoard board, JokerTile joker, int color) {
        int col = joker.col;
        int row = joker.row;
        float delay = 0.0F;
        // Each ring scans the whole square of that radius, inner cells included. A cell launched
        // in an inner ring is skipped later, because launchGem marks it ignored at once.
        for (int ring = 1; ring <= Math.max(board.rows, board.columns); ring++) {
            for (int x = col - ring; x <= col + ring; x++) {
                for (int y = row - ring; y <= row + ring; y++) {
                    if (x >= 0 && y >= 0 && x < board.columns && y < board.rows) {
                        Tile tile = board.cells[x][y].jewel;
                        // Only idle jewels of the chosen colour, in cells not already targeted,
                        // are fired.
                        if (tile != null && tile instanceof JewelTile && !board.cells[x][y].ignored && tile.isIdle()
                                && ((JewelTile) tile).color == color) {
                            board.launchGem(x, y, delay, joker.getX(), joker.getY(), MeteorStone.Kind.KIND_3);
                            // Each launch starts 0.1 s after the previous one. For example, five
                            // gems start at 0.0 to 0.4 s and the method returns 0.5.
                            delay += 0.1;
                        }
                    }
                }
            }
        }
        // act() keeps animating set until every launched stone has arrived.
        board.animating = true;
        return delay;
    }

    /** Count consecutive tiles of the same color along a direction, stopping at the blocked cell. */
    private int countRun(int startX, int startY, int color, int dir, int blockX, int blockY) {
        // Steps away from the start with makePoint (0 right, 1 up, 2 left, 3 down) and counts
        // same-coloured jewels; the start cell itself is not counted. countMatches calls this for
        // both directions of an axis and adds 1 for the start.
        int x = startX, y = startY, count = 0;
        if (color < 0) return 0;
        while (true) {
            Point next = makePoint(x, y, dir);
            x = next.x; y = next.y;
            next.pooled = true;
            if (y < 0 || y >= rows || x < 0 || x >= columns) break;
            // The swap partner's cell is excluded, because after the swap it holds the other tile.
            if (y == blockY && x == blockX) break;
            Tile jewel = cells[x][y].jewel;
            com.dravetia.spacegems.obstacle.Tile cover = cells[x][y].cover;
            // As in findMatches, an unstable jewel (an iced one) and a jewel under a cover that can't be swapped (a
            // cage) are in no run.
            if (jewel == null || !jewel.isCollectable() || !jewel.isStable()) break;
            if (cover != null && (!cover.isMatchable() || !cover.isSwappable())) break;
            if (!(jewel instanceof JewelTile)) break;
            if (((JewelTile) jewel).color != color) break;
            count++;
        }
        return count;
    }

    /**
     * Counts adjacent pairs whose swap would make a match, testing each cell with its right and
     * upper neighbour. With stopAtFirst it returns 1 at the first match, which act() and
     * shuffleBoard use as a yes-or-no check. With showHint it also shows the best pair.
     */
    private int collectMerges(boolean showHint, boolean stopAtFirst) {
        int srcX = 0, srcY = 0, dstX = 0, dstY = 0, bestCount = 0, matchCount = 0;
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                for (int dir = 0; dir < 2; dir++) {
                    if (cells[x][y].canFall()) {
                        Point neighbor = makePoint(x, y, dir);
                        int nx = neighbor.x, ny = neighbor.y;
                        neighbor.pooled = true;
                        if (ny >= 0 && ny < rows && nx >= 0 && nx < columns) {
                            if (cells[nx][ny].canFall()) {
                                int count = countMatches(x, y, nx, ny);
                                if (count > 0) {
                                    // The comparison is strict, so on equal counts the first pair
                                    // in column-then-row order is kept. The best pair is tracked
                                    // only in showHint mode.
                                    if (showHint && count > bestCount) {
                                        srcX = x; srcY = y; dstX = nx; dstY = ny;
                                        bestCount = count;
                                    }
                                    matchCount++;
                                    if (stopAtFirst) return 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The best swap is animated only in showHint mode. Without it, bestCount stays 0.
        if (bestCount > 0) {
            showSwapHint(srcX, srcY, dstX, dstY);
        }
        return matchCount;
    }

    /**
     * Returns a random neighbour of (x, y) that passes predicate, or null. Directions 0 to 3 are
     * left, right, down and up, and 4 to 7 are the diagonals. Up to dirCount of them are tried in
     * a cycle that starts at a random straight direction.
     */
    private Point findNeighbor(int x, int y, int dirCount, CellPredicate predicate) {
        // the starting direction is always one of the four straight ones
        int d = (int) Math.floor(Math.random() * 3.999f);
        for (int i = 0; i < dirCount; i++) {
            int nx = -1, ny = -1;
            switch (d) {
                case 0: nx = x - 1; ny = y; break;
                case 1: nx = x + 1; ny = y; break;
                case 2: ny = y - 1; nx = x; break;
                case 3: ny = y + 1; nx = x; break;
                case 4: nx = x + 1; ny = y + 1; break;
                case 5: nx = x + 1; ny = y - 1; break;
                case 6: nx = x - 1; ny = y + 1; break;
                case 7: nx = x - 1; ny = y - 1; break;
                default: break;
            }
            if (nx >= 0 && ny >= 0 && nx < columns && ny < rows && predicate.test(nx, ny)) {
                return new Point(nx, ny);
            }
            // With dirCount 4 and a start of 2, the order is 2, 3, 0, 1. With dirCount 8 and a
            // start of 3, it is 3, 4, 5, 6, 7, 0, 1, 2.
            d++;
            if (d == dirCount) d = 0;
        }
        return null;
    }

    /**
     * Sends a MeteorStone to cell (targetCol, targetRow). The cell is marked ignored at once so
     * other launches skip it. On arrival the cell is unignored and locked, and act() then hits it
     * through triggerCell. Afterwards the stone's body grows, fades and is removed.
     */
    private void launchGem(final int targetCol, final int targetRow, float delay, final float startX, final float startY, final int kind) {
        cells[targetCol][targetRow].ignored = true;
        final float baseX = cells[targetCol][targetRow].posX;
        final float baseY = cells[targetCol][targetRow].posY;

        float flyDuration = 0f;

        // kinds 4 to 7 pull back briefly before flying in
        boolean hasTrail = (kind == MeteorStone.Kind.KIND_4 || kind == MeteorStone.Kind.KIND_5 || kind == MeteorStone.Kind.KIND_6 || kind == MeteorStone.Kind.KIND_7);
        float trailTime = hasTrail ? 0.2f : 0f;

        final MeteorStone stone = new MeteorStone(kind);
        stone.targetX = targetCol;
        stone.targetY = targetRow;

        if (kind == MeteorStone.Kind.KIND_1) {
            // drops straight down from above its cell
            stone.setPosition(baseX, originY + baseY);
            // originY is the board's height, so the stone starts one board height above its cell,
            // at full scale, and lands in 0.1 s.
            stone.setScale(unitSize);
            flyDuration = 0.1f;
        } else {
            // The stone starts at (startX, startY), and its heading is the vector from there to
            // the cell.
            stone.setPosition(startX, startY);
            final float dx = baseX - startX;
            final float dy = baseY - startY;
            // Heading in degrees from the positive x axis. For a target straight above, atan2
            // gives 90 and the stone's rotation becomes 180.
            float rotation = (float) (180 * Math.atan2(dy, dx) / Math.PI);
            stone.setRotation(90.0F + rotation);
            // Normalised to the 0 to 360 range for the clip choice below; for example, -45 becomes
            // 315.
            if (rotation < 0) rotation += 360;

            // the tail's clip area depends on the flight direction
            if (kind == MeteorStone.Kind.KIND_2) {
                if (rotation > 135)
                    stone.tail.clipTransform = new Rectangle(getX() + startX - Gdx.graphics.getWidth() * 2 + cellSide * 0.5f, getY() + startY, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight());
                else if (rotation < 45)
                    stone.tail.clipTransform = new Rectangle(getX() + startX - cellSide * 0.5f, getY() + startY, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight());
                else
                    stone.tail.clipTransform = new Rectangle(getX() + startX - Gdx.graphics.getWidth(), getY() + startY, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight());
            }

            if (kind == MeteorStone.Kind.KIND_3) {
                if (rotation < 45 || rotation >= 315)
                    stone.tail.clipTransform = new Rectangle(getX() + startX, getY() + startY - Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 2);
                else if (rotation >= 45 && rotation < 135)
                    stone.tail.clipTransform = new Rectangle(getX() - Gdx.graphics.getWidth() + startX, getY() + startY, Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight());
                else if (rotation >= 135 && rotation < 225)
                    stone.tail.clipTransform = new Rectangle(getX() + startX - Gdx.graphics.getWidth(), getY() + startY - Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 2);
                else
                    stone.tail.clipTransform = new Rectangle(getX() - Gdx.graphics.getWidth() + startX, getY() + startY - Gdx.graphics.getHeight(), Gdx.graphics.getWidth() * 2, Gdx.graphics.getHeight());
            }

            // flight time grows with the distance
            float distLen = (float) Math.sqrt(dx * dx + dy * dy);
            // A distance equal to the board height takes 0.4 s, and half that distance takes 0.2
            // s.
            flyDuration = distLen / originY * 0.4f;

            // starts small and grows to full size while flying
            stone.setScale(unitSize * 0.1f);
            stone.addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(unitSize, unitSize, flyDuration / 2, null)));
        }
        stone.setCount(59);
        // Order 59 draws stones above jewels at 30 and below popups at 70.
        insertOrdered(stone, 59);

        DelayAction startDelay = Actions.delay(delay);
        // fly to the board position
        MoveToAction flyIn = Actions.moveTo(baseX, baseY, flyDuration, null);
        RunnableAction playSound = Actions.run(new Runnable() {
            @Override
            public final void run() {
                SoundHolder sound;
                // KIND_1 plays the meteor sound, KIND_2 to KIND_5 play nothing, and any other kind
                // plays the joker shot sound.
                switch (kind) {
                    case MeteorStone.Kind.KIND_1:
                        sound = SpaceGemsGame.getInstance().sounds.meteorSound;
                        break;
                    case MeteorStone.Kind.KIND_2:
                    case MeteorStone.Kind.KIND_3:
                    case MeteorStone.Kind.KIND_4:
                    case MeteorStone.Kind.KIND_5:
                        return;
                    default:
                        sound = SpaceGemsGame.getInstance().sounds.jokerShotSound;
                        break;
                }
                sound.play();
            }
        });
        // on arrival: unlock the cell and mark the board as changed
        RunnableAction unlockCell = Actions.run(new Runnable() {
            @Override
            public final void run() {
                MapItem cell = GameBoard.this.cells[stone.targetX][stone.targetY];
                cell.ignored = false;
                cell.locked = true;
                // stonesInFlight goes up once per launch and down here on arrival, so it counts
                // stones still in flight.
                GameBoard.this.stonesInFlight--;
                GameBoard.this.boardChanged = true;
            }
        });
        stone.launched = false;
        RunnableAction markLaunched = Actions.run(new Runnable() {
            @Override
            public final void run() {
                stone.launched = true;
            }
        });
        // Trail kinds first pull back by 20% of the flight vector during trailTime. For example, a
        // stone starting at (100, 100) and heading for a cell at (200, 100) first backs up to (80,
        // 100).
        stone.addAction(!hasTrail
                ? Actions.sequence(startDelay, markLaunched, playSound, flyIn, unlockCell)
                : Actions.sequence(startDelay, markLaunched, playSound,
                Actions.moveTo(startX - (baseX - startX) * 0.2F, startY - (baseY - startY) * 0.2F, trailTime, Interpolation.pow5Out),
                flyIn, unlockCell));

        if (stone.tail != null) {
            float drift = kind == MeteorStone.Kind.KIND_3 ? 0.5f : 1f;
            // The tail stretches to 40 times its height over the whole flight, then fades over
            // drift seconds.
            stone.tail.addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(1f, 40f, flyDuration + trailTime, null), Actions.alpha(0.0F, drift)));
        }

        // After arrival the body waits 0.1 s and fades over 1 s. In parallel, a second sequence
        // grows it to scale 3 over 1 s and then removes the stone.
        stone.body.addAction(Actions.sequence(Actions.delay(delay + flyDuration + trailTime + 0.1f), Actions.alpha(0.0F, 1.0F)));
        stone.body.addAction(Actions.sequence(Actions.delay(delay + flyDuration + trailTime), Actions.scaleTo(3.0F, 3.0F, 1f, null), Actions.run(new Runnable() {
            @Override
            public final void run() {
                GameBoard.this.removeActor(stone);
            }
        })));
        // This is counted at setup, before any action runs, so stonesInFlight is above 0 as soon as
        // a launch is queued.
        stonesInFlight++;
    }

    /**
     * Hits one cell. refreshAround activates the neighbours, and markDirty sets every barrier on
     * the cell's edges fading. An empty cell, a pressed jewel or a selected cover only marks the
     * cover or floor piece. Otherwise a hittable jewel is selected, or its clearable cover is, and
     * the jewel's items fire.
     */
    private void triggerCell(int cx, int cy, boolean refreshAround) {
        if (refreshAround) refreshNeighbors(cx, cy);
        markDirty(cx, cy);
        com.dravetia.spacegems.obstacle.Tile cover = cells[cx][cy].cover;
        // When a flash or fire item reaches this cell again, the call stops here only if the jewel
        // already reads as pressed or its cover as selected.
        if (cells[cx][cy].jewel == null || cells[cx][cy].jewel.pressed || (cover != null && cover.selected)) {
            if (cells[cx][cy].cover != null) {
                cells[cx][cy].cover.selected = true;
            } else if (cells[cx][cy].obstacle != null) {
                cells[cx][cy].obstacle.marked = true;
            }
            return;
        }

        // Only a jewel that is breakable, hittable and not moving or being removed takes a hit or
        // sets off its items. Any other jewel falls through to marking its cover or obstacle.
        // Jewels and jokers are breakable; other tiles as isTopCoatingActive says (stones yes, key
        // and chest no).
        if ((cells[cx][cy].jewel.isTopCoatingActive() || cells[cx][cy].jewel instanceof JewelTile || cells[cx][cy].jewel instanceof JokerTile) && !cells[cx][cy].jewel.moving && !cells[cx][cy].jewel.removing && cells[cx][cy].jewel.canInteract) {
            if (cover == null || !cover.isClearable()) {
                // A clearable cover takes the hit in place of the jewel.
                cells[cx][cy].jewel.setSelected(true);
            } else {
                cover.selected = true;
            }

            // Items are walked from last to first, and an item whose isSticky is true ends the
            // walk, so items before it never fire.
            for (int s = cells[cx][cy].jewel.getCoatingCount() - 1; s >= 0; s--) {
                Obstacle item = cells[cx][cy].jewel.getCoating(s);
                if (item == null) continue;
                if (item.isSticky()) break;
                if (item instanceof FlashIcon) {
                    FlashIcon flash = (FlashIcon) item;
                    // Jokers hit by the line take this colour; a tile that is not a JewelTile
                    // passes colour 1.
                    final int pickColor;
                    if (cells[cx][cy].jewel instanceof JewelTile) {
                        pickColor = ((JewelTile) cells[cx][cy].jewel).color;
                    } else {
                        pickColor = 1;
                    }
                    if (flash.direction == FlashIcon.Direction.LEFT) {
                        // A LEFT flash hits every cell in column cx, and any other direction hits
                        // every cell in row cy. Unseen jokers on the line activate with pickColor,
                        // and every other cell is hit in turn.
                        for (int y = 0; y < rows; y++) {
                            if (cells[cx][y].jewel instanceof JokerTile && !((JokerTile) cells[cx][y].jewel).seen) {
                                animateMatch((JokerTile) cells[cx][y].jewel, pickColor, cx, y);
                            } else {
                                triggerCell(cx, y, false);
                            }
                            // Jewels up to two columns either side of the line wobble from the
                            // line cell halfway between the source row and row y back to their own
                            // cell.
                            for (int x = cx - 2; x <= cx + 2; x++) {
                                if (x >= 0 && x < columns && cells[x][y].jewel != null && x != cx) {
                                    // (cy + y) / 2 is integer division done before rounding; for
                                    // example, cy 3 and y 6 give 4.
                                    int midY = Math.round((cy + y) / 2);
                                    cells[x][y].jewel.animateMove(cells[cx][midY].posX, cells[cx][midY].posY, cells[x][y].posX, cells[x][y].posY, 0.02f);
                                }
                            }
                        }
                    } else {
                        for (int x = 0; x < columns; x++) {
                            if (cells[x][cy].jewel instanceof JokerTile && !((JokerTile) cells[x][cy].jewel).seen) {
                                animateMatch((JokerTile) cells[x][cy].jewel, pickColor, x, cy);
                            } else {
                                triggerCell(x, cy, false);
                            }
                            for (int y = cy - 2; y <= cy + 2; y++) {
                                if (y >= 0 && y < rows && cells[x][y].jewel != null && y != cy) {
                                    int midX = Math.round((cx + x) / 2);
                                    cells[x][y].jewel.animateMove(cells[midX][cy].posX, cells[midX][cy].posY, cells[x][y].posX, cells[x][y].posY, 0.02f);
                                }
                            }
                        }
                    }
                    SpaceGemsGame.getInstance().sounds.flashSound.play();
                    // Each flash or fire counts toward bonusCount, so act() launches one KIND_1
                    // stone for it.
                    bonusCount++;
                }
                if (item instanceof Fire) {
                    final int pickColor;
                    if (cells[cx][cy].jewel instanceof JewelTile) {
                        pickColor = ((JewelTile) cells[cx][cy].jewel).color;
                    } else {
                        pickColor = 1;
                    }
                    // Fire hits the 3 by 3 block around the cell, clipped to the grid. Then every
                    // other jewel on the board wobbles away from this cell.
                    for (int x = cx - 1; x <= cx + 1; x++) {
                        for (int y = cy - 1; y <= cy + 1; y++) {
                            if (x < 0 || y < 0 || x >= columns || y >= rows) continue;
                            if (cells[x][y].jewel instanceof JokerTile && !((JokerTile) cells[x][y].jewel).seen) {
                                animateMatch((JokerTile) cells[x][y].jewel, pickColor, x, y);
                            } else {
                                triggerCell(x, y, false);
                            }
                        }
                    }
                    for (int x = 0; x < columns; x++) {
                        for (int y = 0; y < rows; y++) {
                            if (cells[x][y].jewel == null || (x == cx && y == cy)) continue;
                            cells[x][y].jewel.animateMove(cells[cx][cy].posX, cells[cx][cy].posY, cells[x][y].posX, cells[x][y].posY, 0.01f);
                        }
                    }
                    SpaceGemsGame.getInstance().sounds.bombSound.play();
                    bonusCount++;
                }
                if (item instanceof ArrowTile) {
                    // An arrow item copies this jewel diagonally through triggerBlast.
                    triggerBlast(cx, cy);
                }
            }
            return;
        }
        // A jewel that cannot be hit now leaves the hit to its cover, or to the floor piece when
        // there is no cover.
        if (cells[cx][cy].cover != null) {
            cells[cx][cy].cover.selected = true;
        } else if (cells[cx][cy].obstacle != null) {
            cells[cx][cy].obstacle.marked = true;
        }
    }

    /**
     * Adds one border corner image at a cell. Corners 1 and 2 are the top-left and top-right
     * pieces, and 3 and 4 the bottom-left and bottom-right. Each piece is anchored at the matching
     * corner of the cell.
     */
    private void addBorderCorner(int x, int y, boolean wide, int corner) {
        float extra = 0;
        float bx = cells[x][y].posX, by = cells[x][y].posY;
        AnimatedImage img = null;
        // corner must be 1 to 4, since no other value creates an image. Each corner is moved
        // outward by half of cellSide, and when wide is set, by a further 40% of the scaled
        // image width.
        switch (corner) {
            case 1:
                img = new AnimatedImage("border_corner3");
                if (wide) extra = img.getWidth() * 0.4f * unitSize;
                img.setOrigin(Align.topLeft);
                img.setPosition(bx - cellSide * 0.5f - extra, by + cellSide * 0.5f + extra, Align.topLeft);
                break;
            case 2:
                img = new AnimatedImage("border_corner4");
                if (wide) extra = img.getWidth() * 0.4f * unitSize;
                img.setOrigin(Align.topRight);
                img.setPosition(bx + cellSide * 0.5f + extra, by + cellSide * 0.5f + extra, Align.topRight);
                break;
            case 3:
                img = new AnimatedImage("border_corner2");
                if (wide) extra = img.getWidth() * 0.4f * unitSize;
                img.setOrigin(Align.bottomLeft);
                img.setPosition(bx - cellSide * 0.5f - extra, by - cellSide * 0.5f - extra, Align.bottomLeft);
                break;
            case 4:
                img = new AnimatedImage("border_corner1");
                if (wide) extra = img.getWidth() * 0.4f * unitSize;
                img.setOrigin(Align.bottomRight);
                img.setPosition(bx + cellSide * 0.5f + extra, by - cellSide * 0.5f - extra, Align.bottomRight);
                break;
        }
        img.setScale(unitSize);
        addActor(img);
    }

    /**
     * Gives parent the coating, then puts the coating's actor on the stage root at the parent's
     * position shifted by the board's origin. scene2d's addActor takes the actor out of its
     * previous group, so the coating can fly outside the board's clip area.
     */
    private void attachEffect(Tile parent, Obstacle item) {
        parent.addCoating(item);
        item.setOrigin(Align.center);
        item.reset();
        item.setPosition(getX() + parent.getX(), getY() + parent.getY(), Align.center);
        SpaceGemsGame.getInstance().levelScreen.getRoot().addActor(item);
        item.setScale(unitSize);
    }

    /**
     * Activates a joker once. lockDepth is raised so refill waits. The joker leaves its cell,
     * moves to draw order 60 and grows to twice unitSize over 0.2 s. It then fires every idle
     * jewel of color at itself and lowers lockDepth.
     */
    private void animateMatch(final JokerTile joker, final int color, final int col, final int row) {
        if (!joker.seen) {
            joker.seen = true;
            ++this.lockDepth;
            // The cell is emptied at once, so refill can fill it after lockDepth drops.
            this.cells[col][row].setJewel(null, 32);
            this.removeActor(joker);
            joker.setCount(60);
            this.insertOrdered(joker, 60);
            // The wait before the clean-up step is countJewels(color) * 0.1 s, counted when this
            // sequence is built, before any gem is launched. For example, 6 matching jewels give
            // 0.6 s, close to the launch spacing in launchColorGems.
            joker.addAction(Actions.sequence(
                    Actions.scaleTo(unitSize * 2.0F, unitSize * 2.0F, 0.2F, null),
                    Actions.run(new Runnable() {
                @Override
                public final void run() {
                    launchColorGems(GameBoard.this, joker, color);
                    --GameBoard.this.lockDepth;
                }
            }), Actions.delay(this.countJewels(color) * 0.1F), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    // After the stones, the joker's coatings are used up, the floor piece below is
                    // marked, and the neighbours and barriers are refreshed.
                    joker.consumeCoatings();
                    if (GameBoard.this.cells[col][row].obstacle != null) {
                        GameBoard.this.cells[col][row].obstacle.marked = true;
                    }
                    GameBoard.this.refreshNeighbors(col, row);
                    GameBoard.this.markDirty(col, row);
                    GameBoard.this.boardChanged = true;
                }
            })));
            joker.activate();
        }
    }

    /**
     * Advances, draws and recycles effects. Finished effects are removed while the loop runs by
     * index, so i and j both step back. For example, with 3 effects and the one at j 1 complete, i
     * becomes 2 and the next check is again at j 1, which now holds the former third effect.
     */
    private static void updateEffects(final ArrayList<ParticleEffectPool.PooledEffect> effects,
            final ParticleEffectPool pool, final Batch batch) {
        for (int i = effects.size(), j = 0; j < i; ++j) {
            final ParticleEffectPool.PooledEffect effect = effects.get(j);
            effect.update(Gdx.graphics.getDeltaTime());
            effect.draw(batch);
            if (effect.isComplete()) {
                effects.remove(j);
                --i;
                --j;
                pool.free(effect);
            }
        }
    }

    /**
     * Puts a pending tag on one tile of a run. The chosen tile is the listed plain JewelTile with
     * the highest lastUpdate, no top coating, no tag yet, and a swappable or absent cover; on a
     * tie the earlier tile is kept. processMatches later turns the tag into a coating or a joker.
     */
    private void markBestCandidate(final ArrayList<Tile> list, final String value) {
        // Starting at -1 means a tile whose lastUpdate is -1 or lower is never chosen.
        float lastUpdate = -1.0f;
        Tile best = null;
        for (final Tile tile : list) {
            final MapItem mapItem = this.cells[tile.col][tile.row];
            boolean ready = true;
            // isSwappable is checked for every listed tile whose cell has a cover, not only for the
            // chosen one.
            if (mapItem.cover != null && !mapItem.cover.isSwappable()) {
                ready = false;
            }
            if (tile.lastUpdate > lastUpdate && tile.peekTopCoating() == null && tile instanceof JewelTile && ready && tile.tag == null) {
                lastUpdate = tile.lastUpdate;
                best = tile;
            }
        }
        if (best != null) {
            best.tag = value;
        }
    }

    /**
     * Moves every selectable jewel to a random selectable cell. Without reattach it tries up to 20
     * layouts and stops at the first one with a possible match; with reattach it makes one layout
     * only. mode picks the animation, and delay postpones the Bezier move.
     */
    private boolean shuffleBoard(final int mode, final boolean reattach, final float delay) {
        final int lastCol = this.columns - 1;
        final int lastRow = this.rows - 1;
        int attempts = 20;
        int merges;
        Tile[][] shuffled;
        do {
            final boolean[][] taken = new boolean[this.columns][this.rows];
            shuffled = new Tile[this.columns][this.rows];
            for (int j = 0; j < this.columns; ++j) {
                for (int k = 0; k < this.rows; ++k) {
                    shuffled[j][k] = null;
                    // Cells that cannot take part are marked taken up front, so only selectable
                    // cells receive jewels.
                    taken[j][k] = !this.cells[j][k].canSelect(reattach);
                }
            }
            int lastX = -1;
            int lastY = -1;
            for (int col = 0; col <= lastCol; ++col) {
                for (int row = 0; row <= lastRow; ++row) {
                    if (this.cells[col][row].canSelect(reattach)) {
                        // Random start cell: floor(random * (last + 0.999)) gives values from 0 to
                        // last inclusive.
                        int x = (int) Math.floor(Math.random() * (lastCol + 0.999));
                        int y = (int) Math.floor(Math.random() * (lastRow + 0.999));
                        // Scan from a random cell for a free one; after the sweeps run out the
                        // jewel is swapped with the one placed last.
                        int sweeps = 3;
                        while (true) {
                            // While sweeps is 3 or 2, the jewel needs a free cell other than its
                            // own. At 1 its own cell is allowed, and at 0 it takes the fallback
                            // branch.
                            if ((!taken[x][y] || sweeps <= 0) && (sweeps <= 1 || x != col || y != row)) {
                                if (sweeps > 0) {
                                    taken[x][y] = true;
                                    shuffled[x][y] = this.cells[col][row].jewel;
                                    lastX = x;
                                    lastY = y;
                                    break;
                                }
                                // Fallback: the jewel takes its own cell and swaps with the jewel
                                // placed last. If nothing has been placed yet, shuffled gets no
                                // entry for it.
                                if (lastX >= 0) {
                                    taken[col][row] = true;
                                    shuffled[col][row] = shuffled[lastX][lastY];
                                    shuffled[lastX][lastY] = this.cells[col][row].jewel;
                                }
                                break;
                            }
                            // The scan continues in row-major order, wrapping to (0, 0) and using
                            // up one sweep each time it passes the end of the grid.
                            if (++x > lastCol) {
                                y++;
                                x = 0;
                            }
                            if (y > lastRow) {
                                sweeps--;
                                x = 0;
                                y = 0;
                            }
                        }
                    }
                }
            }
            // Each moved jewel's col and row are updated to its new cell.
            for (int col = 0; col <= lastCol; ++col) {
                for (int row = 0; row <= lastRow; ++row) {
                    final Tile jewel = shuffled[col][row];
                    if (jewel != null) {
                        this.cells[col][row].setJewel(null, 20);
                        this.cells[col][row].setJewel(jewel, 21);
                        shuffled[col][row].col = col;
                        shuffled[col][row].row = row;
                    }
                }
            }
            --attempts;
        } while ((merges = this.collectMerges(false, true)) == 0 && attempts > 0 && !reattach);
        // Each pass has already written its result into cells, so when the last one leaves no
        // match the board keeps it, input is locked, and the message appears after one second.
        if (merges == 0 && !reattach) {
            this.addAction(Actions.sequence(Actions.delay(1.0F), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    SpaceGemsGame.getInstance().levelScreen.showMessage("NO SPACE");
                }
            })));
            // setLocked(true) also marks the save as won and saves it.
            this.setLocked(true);
            this.outOfSpace = true;
            return false;
        }
        for (int col = 0; col <= lastCol; ++col) {
            for (int row = 0; row <= lastRow; ++row) {
                final Tile jewel = shuffled[col][row];
                if (jewel != null) {
                    // Removing and re-adding the jewel makes it the last child, so it draws on top
                    // during the move. The finishing callback puts it back at its own draw order.
                    if (reattach) {
                        this.removeActor(jewel);
                        this.addActor(jewel);
                    }
                    if (mode != Mode.FIRST) {
                        float duration;
                        if (mode == Mode.DIAGONAL) {
                            // DIAGONAL starts the curve at once and does not use delay.
                            shuffled[col][row].addAction(ActorFactory.createCurvePath(jewel.getX(), jewel.getY(),
                                    this.cells[col][row].posX, this.cells[col][row].posY, 3.0F));
                            duration = 0.5F;
                        } else {
                            final Tile tile = shuffled[col][row];
                            final DelayAction wait = Actions.delay(delay);
                            final float startX = jewel.getX();
                            final float startY = jewel.getY();
                            final float endX = this.cells[col][row].posX;
                            final float endY = this.cells[col][row].posY;
                            final Vector2[] points = {new Vector2(startX, startY), null, null,
                                    new Vector2(endX, endY)};
                            // The path is planned inside a box from (0, 0) to the board's originX
                            // by originY.
                            final float width = SpaceGemsGame.getInstance().levelScreen.board.originX;
                            final float height = SpaceGemsGame.getInstance().levelScreen.board.originY;
                            // The board edge is walked counter-clockwise in steps of a tenth of
                            // the height; for example, a height of 900 gives steps of 90.
                            final int step = Math.round(height / 10.0F);
                            // Walk the board's edge to find the steps nearest the start and the end;
                            // the curve's control points lie a third and two thirds of the way between them.
                            int side = 0;
                            int startStep = 0;
                            int endStep = 0;
                            int steps = 0;
                            float walkX = 0.0F;
                            float walkY = 0.0F;
                            float startDistance = Integer.MAX_VALUE;
                            float endDistance = Integer.MAX_VALUE;
                            while (side < 4) {
                                steps++;
                                switch (side) {
                                    case 0:
                                        walkX += step;
                                        if (walkX > width) {
                                            side++;
                                            walkX = width;
                                        }
                                        break;
                                    case 1:
                                        walkY += step;
                                        if (walkY > height) {
                                            side++;
                                            walkY = height;
                                        }
                                        break;
                                    case 2:
                                        walkX -= step;
                                        if (walkX < 0.0F) {
                                            side++;
                                            walkX = 0.0F;
                                        }
                                        break;
                                    case 3:
                                        walkY -= step;
                                        if (walkY < 0.0F) {
                                            side++;
                                            walkY = 0.0F;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Distances are Manhattan distances. On a tie, the first closest
                                // step wins.
                                final float toStart = Math.abs(walkX - startX) + Math.abs(walkY - startY);
                                if (toStart < startDistance) {
                                    startDistance = toStart;
                                    startStep = steps;
                                }
                                final float toEnd = Math.abs(walkX - endX) + Math.abs(walkY - endY);
                                if (toEnd < endDistance) {
                                    endDistance = toEnd;
                                    endStep = steps;
                                }
                            }
                            // If the end comes earlier on the loop than the start, a full lap is
                            // added, so the path always runs forward around the edge.
                            if (endStep < startStep) {
                                endStep += steps;
                            }
                            // For example, startStep 5 and endStep 20 give third 5, so the control
                            // points sit at steps 10 and 15. Steps past the lap length wrap round
                            // below.
                            final int third = Math.round((endStep - startStep) / 3);
                            int firstStep = startStep + third;
                            int secondStep = startStep + third * 2;
                            while (firstStep > steps) {
                                firstStep -= steps;
                            }
                            while (secondStep > steps) {
                                secondStep -= steps;
                            }
                            int side2 = 0;
                            int count = 0;
                            float pointX = 0.0F;
                            float pointY = 0.0F;
                            while (side2 < 4) {
                                count++;
                                switch (side2) {
                                    case 0:
                                        pointX += step;
                                        if (pointX > width) {
                                            side2++;
                                            pointX = width;
                                        }
                                        break;
                                    case 1:
                                        pointY += step;
                                        if (pointY > height) {
                                            side2++;
                                            pointY = height;
                                        }
                                        break;
                                    case 2:
                                        pointX -= step;
                                        if (pointX < 0.0F) {
                                            side2++;
                                            pointX = 0.0F;
                                        }
                                        break;
                                    case 3:
                                        pointY -= step;
                                        if (pointY < 0.0F) {
                                            side2++;
                                            pointY = 0.0F;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (count == firstStep) {
                                    points[1] = new Vector2(pointX, pointY);
                                }
                                if (count == secondStep) {
                                    points[2] = new Vector2(pointX, pointY);
                                }
                            }
                            // A control point that the walk never reaches falls back to (0, 0).
                            if (points[1] == null) {
                                points[1] = new Vector2(0.0F, 0.0F);
                            }
                            if (points[2] == null) {
                                points[2] = new Vector2(0.0F, 0.0F);
                            }
                            tile.addAction(Actions.sequence(wait,
                                    PathFollowAction.obtain(new Bezier<Vector2>(points), 1.0F)));
                            // The Bezier move takes 1 s after delay; duration also sets when the
                            // finishing callback runs.
                            duration = 1.0F;
                        }
                        // Board processing stays blocked until a jewel's finishing callback clears
                        // this, delay + duration + 0.2 s later.
                        this.shuffling = true;
                        final Tile moved = jewel;
                        shuffled[col][row].addAction(Actions.sequence(Actions.delay(delay + duration + 0.2F),
                                Actions.run(new Runnable() {
                            @Override
                            public final void run() {
                                GameBoard.this.shuffling = false;
                                GameBoard.this.boardChanged = true;
                                if (reattach) {
                                    GameBoard.this.removeActor(moved);
                                    GameBoard.this.insertOrdered(moved, moved.getCount());
                                }
                            }
                        })));
                    } else {
                        // FIRST snaps each jewel to its cell centre.
                        shuffled[col][row].setPosition(this.cells[col][row].posX, this.cells[col][row].posY, Align.center);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fires KIND_2 stones from cell (col, row) out to other jewels, 0.5 s apart. First it fires at
     * every jewel whose hasMatchCoating is true and whose cell is not already targeted, then at
     * launchCount random jewels. act() passes 0, so only the first group is fired there.
     */
    private void launchGemsAt(int launchCount, final int col, final int row) {
        // Nothing happens once launchesLeft is zero or less.
        if (this.launchesLeft <= 0) {
            return;
        }
        final float targetX = this.cells[col][row].posX;
        final float targetY = this.cells[col][row].posY;
        float delay = 0.0f;
        for (int j = 0; j < this.columns; ++j) {
            for (int k = 0; k < this.rows; ++k) {
                // Every coated, non-ignored jewel is launched first, each 0.5 seconds after the
                // last. Each launch counts against both launchCount and launchesLeft, and neither
                // is checked inside this loop, so both can drop below zero.
                if (this.cells[j][k].jewel != null && this.cells[j][k].jewel.hasMatchCoating() && !this.cells[j][k].ignored) {
                    this.launchGem(j, k, delay, targetX, targetY, MeteorStone.Kind.KIND_2);
                    delay += 0.5f;
                    --launchCount;
                    --this.launchesLeft;
                }
            }
        }
        while (launchCount > 0) {
            --launchCount;
            int available = 0;
            for (int l = 0; l < this.columns; ++l) {
                for (int m = 0; m < this.rows; ++m) {
                    if (this.cells[l][m].jewel != null && !this.cells[l][m].ignored) {
                        ++available;
                    }
                }
            }
            // Picks uniformly among jewels not yet targeted. launchGem marks its cell ignored at
            // once, so the next count leaves that cell out.
            int pick = (int) Math.floor(available * Math.random());
            for (int l = 0; l < this.columns; ++l) {
                for (int m = 0; m < this.rows; ++m) {
                    if (this.cells[l][m].jewel != null && !this.cells[l][m].ignored) {
                        // pick reaches 0 at exactly one candidate, so each round fires at most one
                        // stone.
                        if (pick == 0) {
                            this.launchGem(l, m, delay, targetX, targetY, MeteorStone.Kind.KIND_2);
                            delay += 0.5f;
                            --this.launchesLeft;
                        }
                        --pick;
                    }
                }
            }
        }
    }

    /**
     * Removes a scored tile's effects from its cell. With jewelInteraction, the jewel is
     * deselected, its coatings are used up, and it leaves the cell once it can no longer interact;
     * its actor is not removed here. In both cases the floor piece explodes and the cover takes a
     * hit.
     */
    private void clearCell(final int col, final int row, final boolean jewelInteraction) {
        final MapItem mapItem = this.cells[col][row];
        if (jewelInteraction) {
            mapItem.jewel.setSelected(false);
            mapItem.jewel.consumeCoatings();
            if (!mapItem.jewel.canInteract) {
                mapItem.setJewel(null, 5);
            }
        }
        if (mapItem.obstacle != null) {
            mapItem.obstacle.explode();
            // The obstacle is dropped once exploding leaves it not active; the cover likewise once
            // its hit leaves it not active.
            if (!mapItem.obstacle.active) {
                mapItem.obstacle = null;
            }
        }
        if (mapItem.cover != null) {
            mapItem.cover.hit();
            if (!mapItem.cover.active) {
                mapItem.cover = null;
            }
        }
    }

    // Both tiles need a bonus coating; each then receives the bonus coatings the other lacks.
    private static boolean mergeSpecials(final Tile first, final Tile second) {
        if (first != null && second != null) {
            // The first loop returns false unless both tiles have at least one bonus coating.
            for (int i = 0; i <= 1; ++i) {
                Tile tile;
                if (i == 1) {
                    tile = second;
                } else {
                    tile = first;
                }
                int hasBonus = 0;
                for (int j = 0; j < tile.getCoatingCount(); ++j) {
                    if (tile.getCoating(j).isBonus()) {
                        hasBonus = 1;
                    }
                }
                if (hasBonus == 0) {
                    return false;
                }
            }
            // For example, first has M2 and second has M3 and Lh. M2 is not copied onto second,
            // which already has M3. Then M3 replaces M2 on first and Lh is added, so merged is 2
            // and the result is true.
            int merged = 0;
            for (int i = 0; i <= 1; ++i) {
                Tile target;
                Tile source;
                if (i == 1) {
                    target = first;
                    source = second;
                } else {
                    source = first;
                    target = second;
                }
                for (int k = 0; k < source.getCoatingCount(); ++k) {
                    final Obstacle coating = source.getCoating(k);
                    if (coating.isBonus() && target.findCoatingByName(coating.getCode()) == null) {
                        final String code = coating.getCode();
                        // M3 ranks above M2 and G5 above g5. The lower code is not added next to
                        // the higher one, and the higher code replaces the lower one.
                        if (!code.equals("M2") || target.findCoatingByName("M3") == null) {
                            if (code.equals("M3") && target.findCoatingByName("M2") != null) {
                                target.removeCoating(target.findCoatingByName("M2"));
                            }
                            if (!code.equals("g5") || target.findCoatingByName("G5") == null) {
                                if (code.equals("G5") && target.findCoatingByName("g5") != null) {
                                    target.removeCoating(target.findCoatingByName("g5"));
                                }
                                final Obstacle copy = Obstacle.create(code, target);
                                target.addCoating(copy);
                                copy.addAction(Actions.sequence(Actions.scaleTo(2.0F, 2.0F, 0.2F, null),
                                        Actions.scaleTo(1.0F, 1.0F, 0.5F, Interpolation.elasticOut)));
                                ++merged;
                            }
                        }
                    }
                }
            }
            // True only when at least one coating was copied.
            if (merged > 0) {
                return true;
            }
        }
        return false;
    }

	// Looks upwards from the given cell for the jewel that should fall into it,
	// adding the animation steps for teleports, gems and arrows on the way
	private Tile findJewelAt(int col, int row, boolean forceMove) {
		// floor becomes the row of an arrow or fixed cell passed on the way up. A gem cover found
		// above that row then stops the search.
		int floor = -1;
		int cursor = row + 1;
		for (; cursor < rows; cursor++) {
			MapItem cell = cells[col][cursor];
			// A jewel already heading into a cell in between stops the search, so the target cell
			// gets nothing this time.
			if (cell.jewelOnTheWay != null)
				return null;
			// A jewel with a blocking coating cannot fall, so nothing above it can pass.
			if (cell.jewel != null && cell.jewel.hasBlockingCoating())
				return null;
			if (cell.cover != null && cell.cover.getClass() == Teleport.class
					&& cell.upperBlock == null) {
				Teleport tunnel = (Teleport) cell.cover;
				// Only a downward teleport whose tunnelOpen is false, with no barrier above, leads
				// through. Any other teleport ends the search at the break below.
				if (tunnel.direction == Teleport.Direction.DOWN
						&& !tunnel.tunnelOpen) {
					// Searches above the teleport's other end, at column pairX and row
					// pairY. forceMove is false, so that search never spawns a jewel and
					// gives null when nothing is there.
					Tile source = findJewelAt( tunnel.pairX, tunnel.pairY, false );
					// Builds the fall path as ActionSteps: to the cell above the exit, through
					// both chute ends, and then into the cell just below the teleport.
					if (source != null) {
						MapItem partner = cells[tunnel.pairX][tunnel.pairY];
				        MapItem entry = cells[tunnel.pairX][tunnel.pairY + 1];

						// From there...
						source.addFallStep(new ActionStep(ActionStep.StepType.MOVE, entry.posX, entry.posY));

						// To the transport position
						source.addFallStep(new ActionStep(ActionStep.StepType.DRAG,
								(cell.posX - entry.posX) / unitSize, (cell.posY - entry.posY) / unitSize));

						// Top of the chute
						source.addFallStep(new ActionStep(ActionStep.StepType.DOWN, partner.posX - cellSide / 2 + getX(),
								partner.posY + cellSide * 0.3f + getY(), cellSide, cellSide * 2 ));

						// Bottom of the chute
						source.addFallStep(new ActionStep(ActionStep.StepType.UP, cell.posX - cellSide / 2 + getX(),
								cell.posY - cellSide * 0.3f - cellSide * 2 + getY(),
								cellSide, cellSide * 2 ));

						// Warp out
						source.addFallStep(new ActionStep(ActionStep.StepType.MOVE, partner.posX, partner.posY));

						// Back to normal
						source.addFallStep(new ActionStep(ActionStep.StepType.SHOW, 0, 0));
						source.addFallStep(new ActionStep(ActionStep.StepType.HIDE, 0, 0));

						// Glide into the cell next to the teleport
						int next = cursor - 1;
						source.addFallStep(new ActionStep(ActionStep.StepType.JUMP, cells[col][next].posX,
								cells[col][next].posY ));
						source.addFallStep(new ActionStep(ActionStep.StepType.READY, 0, 0));
					}

					// Returned even when null, so nothing else in this column is searched.
					return source;
				}
				break;
			}
			if (cell != null && cell.cover != null
					&& cell.cover.getClass() == Gem.class && cell.upperBlock == null) {
				// A gem found above an arrow or fixed cell on the way yields nothing.
				if (floor >= 0) { return null; }

				Gem gem = (Gem) cell.cover;
				if (gem.side == Gem.Side.SIDE_ONE) {
					// A jewel above the gem falls through it along portal steps that end in the
					// target cell.
					Tile source = getJewelAbove(col, cursor);
					if (source != null) {
						// Opening the portal at the gem position
						source.addFallStep(new ActionStep(ActionStep.StepType.DOWN, cell.posX - cellSide / 2 + getX(),
								cell.posY + cellSide * 0.3f + getY(), cellSide, cellSide * 2 ));

						// Move to below the gem
						source.addFallStep(new ActionStep(ActionStep.StepType.MOVE, cells[col][cursor].posX,
								cells[col][cursor+1].posY ) );

						// Joining two sides
						float gemCol = col;
						float gemRow = cursor;
						source.addFallStep(new ActionStep(ActionStep.StepType.RESOLVE, gemCol, gemRow));

						// Falling to the lower position
						source.addFallStep(new ActionStep(ActionStep.StepType.MOVE, cells[col][cursor].posX,
								cells[col][cursor].posY ) );
						source.addFallStep(new ActionStep(ActionStep.StepType.PULSE, gemCol, gemRow));

						// Warping in
						source.addFallStep(new ActionStep(ActionStep.StepType.DOWN, cell.posX - cellSide / 2 + getX(),
								cell.posY - cellSide * 0.5f - cellSide * 20 + getY(), cellSide, cellSide * 20 ));

						// Proceeding to original position
						source.addFallStep(new ActionStep(ActionStep.StepType.MOVE, cells[col][row].posX,
								cells[col][row].posY ) );

						// Cleanup
						source.addFallStep(new ActionStep(ActionStep.StepType.READY, 0, 0));
						source.addFallStep(new ActionStep(ActionStep.StepType.SHOW, 0, 0));
					}
											
					return source;
				} else if (!gem.highlighted && cells[col][cursor].jewel == null && forceMove) {
					float destX = cells[col][cursor].posX;
					float destY = cells[col][cursor].posY;
					Tile tile = gem.resolve(null);
					tile.setFallSpeed(unitSize);
					insertOrdered(tile, 30);
					tile.setPosition(destX, destY, Align.center);
					tile.col = col;
					tile.row = cursor;
					cells[col][cursor].setJewel(tile, 8);
					gem.pulse();
					return tile;
				}
			}
			// Stones pass an arrow or fixed cell by a side route. Other jewels found there lose
			// their recorded path, and the search continues upward with floor set.
			if (cell != null
					&& (cell.obstacle instanceof Arrow || cell.fixed)) {
				Tile source = getJewelAbove(col, cursor);
				if (source instanceof StoneTile) {
					int targetCol = 0;
					int targetRow = 0;
					if (cell.obstacle instanceof Arrow) {
						// Below an arrow, the target row is the row above the arrow.
						targetRow = cursor + 1;
						targetCol = col;
					}
					else {
						if (col > 0) {
							// For a fixed cell, the arrow is to its left or right. For example, an
							// arrow at column 3 fixes columns 2 and 4, and both of them target
							// column 3.
							targetCol = cells[col-1][cursor].obstacle instanceof Arrow ? col - 1 : col + 1;
						}
						else {
							targetCol = col + 1;
						}
						targetRow = cursor;
					}

					// Going to a position outside
					source.addFallStep(new ActionStep(ActionStep.StepType.MOVE, cells[col][targetRow].posX,
							cells[col][targetRow].posY ));

					// Rotate in
					float sideCol = targetCol;
					float sideRow = cursor;
					source.addFallStep(new ActionStep(ActionStep.StepType.ARROW_ACTIVATE, sideCol, sideRow));

					// Move to the destination cell
					source.addFallStep(new ActionStep(ActionStep.StepType.MOVE, cells[targetCol][cursor].posX,
							cells[col][cursor].posY));

					// Rotate the final position
					source.addFallStep(new ActionStep(ActionStep.StepType.ARROW_ENTER, sideCol, sideRow));

					// Finalize the animation
					source.addFallStep(new ActionStep(ActionStep.StepType.READY, 0, 0));

					return source;
				}
				if (source != null)
					source.fallPath = null;
				floor = cursor;
			}
			// A cell that does not let jewels through ends the search with nothing found.
			if (!cell.isClear()) {
				break;
			}
			if (cell.jewel != null) {
				// A jewel whose stored col and row disagree with the cell holding it is logged,
				// then returned anyway.
				if (cell.jewel.col != col || cell.jewel.row != cursor) {
				    SpaceGemsGame.getInstance().logError(
						"Found jewel with target col/row (" + cells[col][cursor].jewel.col
						+ "," + cells[col][cursor].jewel.row
						+ ") different from real col/row (" + col
						+ "," + cursor + ")."
						+ " Jewel def:" + cells[col][cursor].jewel.getLabel());
				}
				Tile jewel = cells[col][cursor].jewel;
				if (jewel != null) {
					// Resetting the reference of the path just to clear it
					jewel.fallPath = null;
				}
				return jewel;
			}
		}
		// cursor reaches rows only when every cell above was passed. With forceMove, a new jewel
		// is then spawned above the column.
		if (cursor == rows && forceMove)
			return spawnFallingJewel(col);
		return null;
	}

	/**
	 * Returns a pooled Point one step from (x, y): 0 is right, 1 up, 2 left and 3 down. For
	 * example, (2, 3) with direction 1 gives (2, 4). Any other direction returns the point without
	 * setting x or y.
	 */
	private static Point makePoint(int x, int y, int direction) {
		Point point = Point.obtain();
		
		switch (direction) {
        	case 0: x++; break;
        	case 1: y++; break;
        	case 2: x--; break;
        	case 3: y--; break;
        	default: return point;
		}
		
		point.x = x;
		point.y = y;
		
		return point;
	}

	/**
	 * Starts a player or autoplay swap. It resets scoredTiles and the hint countdown, checks both
	 * cells, starts the swap animations and exchanges the cells' jewels at once; settleSwaps later
	 * keeps or undoes the swap. A refused swap plays the wrong-move sound and shakes both tiles.
	 */
	private void swapCells( int col, int row, int destCol, int destRow )
	{
		// swap jewels
		boolean swapped = false;
		scoredTiles = 0;
		hintCountdown = hintDelay;
		
		// the first cell must hold a jewel, otherwise the two cells change places
		if (cells[col][row].jewel == null) {
			int i = col;
			col = destCol;
			destCol = i;
			i = row;
			row = destRow;
			destRow = i;
		}

		MapItem cell = cells[col][row];
		MapItem otherCell = cells[destCol][destRow];
		// Both cells must be playable and report canFall. The moving jewel must be idle, the other
		// cell must be empty or hold an idle jewel with nothing on its way in, and no barrier may
		// lie on the shared edge.
		if ( cell.jewel != null
		  && cell.cell != null
		  && otherCell.cell != null
		  && cell.canFall()
		  && otherCell.canFall()
		  && cell.jewel.isIdle()
		  && (otherCell.jewel == null || otherCell.jewel.isIdle())
		  && otherCell.jewelOnTheWay == null
		  && !isSwapBlocked( col, row, destCol, destRow ) ) {
			cell.jewel.animateSwap( otherCell.posX, otherCell.posY, otherCell.jewel );
			cell.jewel.col = destCol;
			cell.jewel.row = destRow;
			// pendingCount and stepCount keep the origin cell, which settleSwaps needs to undo the
			// swap.
			cell.jewel.pendingCount = col;
			cell.jewel.stepCount = row;
			if (otherCell.jewel != null) {
				otherCell.jewel.animateSwap( cell.posX, cell.posY, cell.jewel);
				otherCell.jewel.col = col;
				otherCell.jewel.row = row;
				otherCell.jewel.pendingCount = destCol;
				otherCell.jewel.stepCount = destRow;
			} else {
				// A move into an empty cell marks the origin as having a jewel on its way.
				cell.setJewelOnTheWay(cell.jewel);
			}
			
			Tile tempJewel = cell.jewel;
			cell.setJewel(null, 24);
			cell.setJewel(otherCell.jewel, 25);
			otherCell.setJewel(null, 26);
			otherCell.setJewel(tempJewel, 27);
			
			SpaceGemsGame.getInstance().sounds.swapSound.play();
						
			// After the exchange, cell holds the former other jewel. A joker swapped next to a
			// plain jewel activates.
			if (cell.jewel instanceof JokerTile
					&& otherCell.jewel instanceof JewelTile)
			{
				((JokerTile)cell.jewel).activate();
			}
			if (otherCell.jewel instanceof JokerTile
					&& cell.jewel instanceof JewelTile)
			{
				((JokerTile)otherCell.jewel).activate();
			}
			swapped = true;
		}
		
		if (!swapped) {
			SpaceGemsGame.getInstance().sounds.wrongMoveSound.play();
			if (cell.jewel != null)
				cell.jewel.shake();
			if (otherCell.jewel != null)
				otherCell.jewel.shake();
		}
	}

	/**
	 * True for coordinates inside the grid whose cell has a background sprite, that is, a playable
	 * cell.
	 */
	private boolean isInsideBoard( int col, int row ) {
		return col >= 0
			&& row >= 0
			&& col < columns
			&& row < rows
			&& cells[col][row].cell != null;
	}

	// Counts the jewels that would form matches if the two cells were swapped
	private int countMatches( int col, int row, int destCol, int destRow ) {
		Tile src = cells[col][row].jewel;
		Tile dst = cells[destCol][destRow].jewel;

		// These early returns reject pairs that cannot be swapped: both cells empty, an empty side
		// with a busy tile, an empty side that is not a playable cell, a cover whose isFalling is
		// false, or a barrier between the cells.
		if (src == null && dst == null) { return 0; }
		if (dst == null && !src.isIdle()) { return 0; }
		if (src == null && !dst.isIdle()) { return 0; }
		if (src == null && cells[col][row].cell == null) { return 0; }
		if (dst == null && cells[destCol][destRow].cell == null) { return 0; }
		if (cells[col][row].cover != null && !cells[col][row].cover.isFalling()) { return 0; }
		if (cells[destCol][destRow].cover != null && !cells[destCol][destRow].cover.isFalling()) { return 0; }
		if (isSwapBlocked(col, row, destCol, destRow)) { return 0; }
		boolean srcJoker = src instanceof JokerTile;
		// A joker next to a stable non-joker tile, in either cell, always counts as a 3-tile
		// match.
		if (srcJoker) {
			if (dst != null && dst.isStable() &&
					!(dst instanceof JokerTile))
				return 3;
		}
		if (dst instanceof JokerTile) {
			if (src != null && src.isStable() &&
					!srcJoker)
				return 3;
		}
		
		JewelTile srcJewel = src instanceof JewelTile ? (JewelTile) src : null;
		JewelTile dstJewel = dst instanceof JewelTile ? (JewelTile) dst : null;

		int matches = 0;

		int col1, row1, col2, row2, nodeCol, nodeRow, color;

		// Pass 0 puts the destination jewel's colour at the source cell, and pass 1 puts the
		// source colour at the destination. A pass is skipped when that tile is not a stable
		// JewelTile.
		for (int pass = 0; pass < 2; pass++) {
			nodeCol = -1;
			nodeRow = -1;
			col1 = -1;
			row1 = -1;
			col2 = -1;
			row2 = -1;
			color = -1;
			switch (pass) {
			case 0:
				if (dstJewel == null || !dstJewel.isStable())
					continue;
				col1 = col;
				row1 = row;
				col2 = destCol;
				row2 = destRow;
				color = dstJewel.color;
				break;
			case 1:
				if (srcJewel == null || !srcJewel.isStable())
					continue;
				col1 = destCol;
				row1 = destRow;
				col2 = col;
				row2 = row;
				color = srcJewel.color;
				break;
			}

			// step 0 counts the row (directions 0 and 2) and step 1 the column (directions 1 and
			// 3), and the moved jewel adds 1. For example, two matching jewels to the left give 1
			// + 0 + 2 = 3, and another 3 along the column make 6.
			for (int step = 0; step < 2; step++) {
				nodeCol = col1;
				nodeRow = row1;
				int run = countRun(nodeCol, nodeRow, color,
						step, col2, row2) + 1;
				run += countRun(nodeCol, nodeRow, color,
						(step + 2), col2, row2);
				if (run >= 3 ) {
					matches += run;
				}
			}
		}

		return matches;
	}

	// Picks the jewel that falls into the given cell: the lowest one already moving
	// in the column or the one found above the cell, whichever is lower
	private Tile pickFallingJewel(int col, int row, boolean allowSpawn) {
		// The first cell above that does not let jewels pass is the platform; falling tiles above
		// it are not considered.
		int y = row + 1;
		MapItem platform = null;
		while ((y < rows) && cells[col][y].isClear()) {
			y++;
		}
		if (y < rows) {
			platform = cells[col][y];
		}
		float highY = platform != null ? platform.posY : Float.MAX_VALUE;
		Tile anim = null;
		float animY = -1;
		// Among falling tiles in this column that are above the target and below the platform, the
		// lowest is taken. A flagged tile qualifies only when its row is at or above this one, and
		// tiles already handled in this refill are skipped.
		for (Tile tile: jewelsInMove) {
			if (tile.col != col)
				continue;
			if (tile.highlighted)
				continue;
			if (tile.getY() <= cells[col][row].posY)
				continue;
			if ((tile.getY() <= animY || animY == -1)
					&& (!tile.flagged || tile.row >= row)
					&& tile.getY() < highY) {
				animY = tile.getY();
				anim = tile;
			}
		}
		if (anim != null) {
			// Resetting the reference of the path just to clear it
			anim.fallPath = null;
		}
		Tile fill = null;
		if (allowSpawn) {
			// forceMove is set only when no falling tile was found, so a new jewel is spawned only
			// when no falling tile can serve this cell.
			fill = findJewelAt(col, row, anim == null);
		}
		Tile result = null;
		if (anim != null || fill != null) {
			if (anim != null) {
				if (fill != null) {
					// Each candidate is compared by where it is heading: its target cell's centre
					// when it has one and is not mid-fall, or else its current y. The lower one
					// wins, and a tie goes to fill.
					float animTarget = anim.getY();
					if (anim.animatingFall || anim.flagged || anim.row < 0) {
						animTarget = anim.getY();
					} else {
						animTarget = cells[anim.col][anim.row].posY;
					}
					float fillTarget = fill.getY();
					if (fill.animatingFall || fill.flagged || fill.row < 0) {
						fillTarget = fill.getY();
					} else {
						fillTarget = cells[fill.col][fill.row].posY;
					}
					if (animTarget < fillTarget) {
						result = anim;
					} else {
						result = fill;
					}
				} else {
					result = anim;
				}
			} else {
				result = fill;
			}
		}
		// A fill that loses drops the steps that findJewelAt recorded for it.
		if (result != fill) {
			if (fill != null) {
				// Resetting the reference of the path just to clear it
				fill.fallPath = null;
			}
		}
		if ((result == fill) && (fill != null)) {
			// A fill that is moving, dragging, removing, disappearing or destroyed cannot be sent,
			// so nothing fills the cell this time.
			boolean canMove = !(fill.moving
					|| fill.dragging
					|| fill.removing
					|| fill.disappearing
					|| fill.destroyed);
			if (!canMove) {
				result = null;
			} else if (fill.isCollectable()) {
				int _col = fill.col;
				int _row = fill.row;
				// A negative row means the tile sits in no cell, so there is nothing to vacate.
				// Otherwise the jewel leaves its cell and joins jewelsInMove. A piece that refillBoard
				// does not send (the chest, swapped above an empty cell) keeps its cell.
				if (_row >= 0) {
					if (cells[_col][_row].jewel == null) {
					    SpaceGemsGame.getInstance()
							.logError("Debug: Added null jewel to jewelsInMove 2" + " - [" + _col + "," + _row + "]");
					} else {
						jewelsInMove.add(cells[_col][_row].jewel);
					}
					cells[_col][_row].setJewel(null, 7);
				}
			}
		}
		return result;
	}

	/**
	 * True when one of the four straight neighbours reports canSpawn.
	 */
	private boolean isAdjacentToPiece( int col, int row ) {
		int dCol = -1, dRow = -1;
		for (int step = 0; step < 4; step++) {
			switch (step) {
				case 0: dCol = col - 1; dRow = row; break;
				case 1: dCol = col + 1; dRow = row; break;
				case 2: dCol = col; dRow = row - 1; break;
				case 3: dCol = col; dRow = row + 1; break;
			}
			if (dCol < 0 || dRow < 0 || dCol >= columns || dRow >= rows)
				continue;
			if (cells[dCol][dRow].canSpawn())
				return true;
		}
		return false;
	}

	/**
	 * Empties a cell for the key or chest. Any floor piece except Ground and any cover except
	 * Train are removed. The jewel, or the one on its way in, leaves the board data, fades over
	 * 0.8 s and is then removed.
	 */
	private void clearCellContents(int col, int row) {
		MapItem cell = cells[col][row];

		if (cell.obstacle != null && !(cell.obstacle instanceof Ground))
		{
			removeActor( cell.obstacle );
			cell.obstacle = null;
		}
		if (cell.cover != null && !(cell.cover instanceof Train))
		{
			removeActor( cell.cover );
			cell.cover = null;
		}
		Tile jewel = null;
		if (cell.jewel != null) {
			jewel = cell.jewel;
			cell.setJewel(null, 3);
		}
		if (cell.jewelOnTheWay != null) {
			jewel = cell.jewelOnTheWay;
			cell.setJewelOnTheWay(null);
			// A jewel on its way here is also dropped from the falling list.
			jewelsInMove.remove(jewel);
		}
		if (jewel != null)
		{
			final Tile deferObj = jewel;
			// Fade the jewel out, then remove it
			jewel.addAction(Actions.sequence(Actions.alpha(0.0F, 0.8F),
					Actions.run(new Runnable()
			{
				@Override
				public final void run()
				{
					GameBoard.this.removeActor(deferObj);
				}
			})));
		}
	}

	/**
	 * Tells whether a barrier lies on the edge between two neighbouring cells. A lowerBlock sits
	 * on its cell's right edge and an upperBlock on its bottom edge, as buildBoard places them. So
	 * a horizontal move checks the left cell's lowerBlock, and a vertical move checks the upper
	 * cell's upperBlock. Any other pair of cells is never blocked.
	 */
	private boolean isSwapBlocked( int col1, int row1, int col2, int row2 ) {
		if (row1 == row2 && col1 < col2) {
			return cells[col1][row1].lowerBlock != null;
		}
		if (row1 == row2 && col1 > col2) {
			return cells[col2][row2].lowerBlock != null;
		}
		if (col1 == col2 && row1 < row2) {
			return cells[col2][row2].upperBlock != null;
		}
		return col1 == col2 && row1 > row2 && cells[col1][row1].upperBlock != null;
	}

	/**
	 * Returns the first falling tile whose target is (col, row), or null.
	 */
	private Tile findMovingJewel( int col, int row ) {
		for (Tile item: jewelsInMove) {
			if (item.col == col && item.row == row) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Places a fading arrow halfway between the two cells, rotated 90 degrees for a vertical pair.
	 * It records the pair so act() can drop a hint that no longer matches.
	 */
	private void showSwapHint( int col, int row, int otherCol, int otherRow ) {
		// Any previous hint is cleared before a new one replaces swapHint.
		clearPendingMove();
		swapHint = new ArrowHint();
		if (row != otherRow)
			swapHint.setRotation(90.0f);
		float startX = cells[col][row].posX;
		float startY = cells[col][row].posY;
		float endX = cells[otherCol][otherRow].posX;
		float endY = cells[otherCol][otherRow].posY;
		// Align.center centres the hint halfway between the two cells; for example, posX 100 and
		// 160 give 130.
		swapHint.setPosition(startX + (endX - startX) / 2,
				startY + (endY - startY) / 2,
				Align.center);
		addActor(swapHint);
		this.hintCol = col;
		this.hintRow = row;
		this.hintOtherCol = otherCol;
		this.hintOtherRow = otherRow;
		swapHint.getColor().a = 0.0f;
		// Fade the hint in
		swapHint.addAction(Actions.sequence(Actions.alpha(1.0F, 0.25F)));
	}

	/**
	 * Calls activate on each straight neighbour inside the grid that is not behind a barrier.
	 */
	private void refreshNeighbors( int col, int row ) {
		int destCol = -1, destRow = -1;
		for (int step = 0; step < 4; step++) {
			switch (step) {
				case 0: destCol = col - 1; destRow = row; break;
				case 1: destCol = col + 1; destRow = row; break;
				case 2: destCol = col; destRow = row - 1; break;
				case 3: destCol = col; destRow = row + 1; break;
			}
			if (destCol < 0 || destRow < 0 || destCol >= columns || destRow >= rows)
				continue;
			if (isSwapBlocked(col, row, destCol, destRow))
				continue;
			cells[destCol][destRow].activate();
		}
	}

	/**
	 * From each start cell, recolours one selected jewel in any run of three or more going in
	 * direction dir, and reports whether any jewel was recoloured. pickBestColoring repeats this
	 * to remove ready-made matches from a new board.
	 */
	private boolean purgeMatches(int dir) {
		boolean hit = false;
		for (int col = 0; col < columns; col++)
			for (int row = 0; row < rows; row++) {
				Tile tile = cells[col][row].jewel;
				if (tile == null || tile.getClass() != JewelTile.class)
					continue;
				JewelTile jewel = (JewelTile) tile;
				int color = jewel.color;
				int len = 1;
				int x2 = col, y2 = row;
				for (;;) {
					Point gp = makePoint(x2, y2, dir);
					x2 = gp.x;
					y2 = gp.y;
					gp.pooled = true;
					if (x2 >= columns || y2 >= rows || x2 < 0 || y2 < 0)
						break;

					tile = cells[x2][y2].jewel;
					if (tile == null || tile.getClass() != JewelTile.class || ((JewelTile) tile).color != color)
						break;
					// One jewel of the run is recoloured: the first that is selected (a jewel the
					// level colours is not); the scan goes on past length 3 without another recolour.
					if (!jewel.selected)
						jewel = (JewelTile) tile;
					// len reaches 3 once per start cell, so each start recolours at most one
					// jewel.
					if (++len == 3) {
						if (jewel.selected) {
							if (jewel.selected)
								jewel.recolor();
							hit = true;
						}
					}
				}
			}

		return hit;
	}

	/**
	 * Creates a new tile above column col and adds it to jewelsInMove with row -1, so refillBoard
	 * can give it a cell. From the level named in the settings onward, outside tutorials, and
	 * while time left is above the settings' threshold, the tile may be a joker or carry a bonus
	 * coating.
	 */
	private Tile spawnFallingJewel(int col) {

		float x = cells[col][rows - 1].posX;
		final float y = cells[col][rows - 1].posY;
		float y2 = y;
		Tile newtile = null;
		// start above the highest jewel already falling in this column
		for (Tile jw : jewelsInMove)
			if (jw.col == col) {
				y2 = Math.max(y2, jw.getY(Align.center));
			}
		// cellSide is added on top of the highest position found.
		float newY = (y2 + cellSide);
		if (SpaceGemsGame.getInstance().ads.settings.bonus_random_from_level <= SpaceGemsGame.getInstance().level.levelNumber 
				&& !(this instanceof TutorialBoard)
				&& SpaceGemsGame.getInstance().levelScreen.sideBar.timeLeft > SpaceGemsGame.getInstance().ads.settings.allow_bonuses_if_time_is_above) {
			// Each branch draws a new random number, so a later bonus is rarer than its setting.
			// For example, with a joker chance of 0.1 and a time chance of 0.1, the time bonus
			// comes at 0.9 * 0.1 = 0.09.
			if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_joker_prob_falling) {
				newtile = Tile.fromCode("K0");
			} else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_time_prob_falling) {
				// Outside TIMED mode the time branch gives nothing, and a plain J0 tile is made
				// below.
				if(SpaceGemsGame.getInstance().level.mode == Level.Mode.TIMED) {
					newtile = Tile.fromCode("J0");
					newtile.addCoatingByCode("Z0");
				}
			} else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_mul2_prob_falling) {
				newtile = Tile.fromCode("J0");
				newtile.addCoatingByCode("M2");
			} else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_mul3_prob_falling) {
				newtile = Tile.fromCode("J0");
				newtile.addCoatingByCode("M3");
			} else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_flash_horiz_prob_falling) {
				newtile = Tile.fromCode("J0");
				newtile.addCoatingByCode("Lh");
			} else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_flash_vert_prob_falling) {
				newtile = Tile.fromCode("J0");
				newtile.addCoatingByCode("Lv");
			}
		}
		if(newtile == null)
			newtile = Tile.fromCode("J0");
		newtile.setFallSpeed(unitSize);
		insertOrdered(newtile, 30);
		newtile.setPosition(x, newY, Align.center);
		newtile.col = col;
		newtile.row = -1;
		if (newtile == null)
			SpaceGemsGame.getInstance().logError("Debug: Added null jewel to jewelsInMove 1");
		else
			jewelsInMove.add(newtile);

		return newtile;
	}

	/**
	 * Sets fading on every barrier bordering the cell. These are its own upper block (bottom edge)
	 * and lower block (right edge), the upper block of the cell above, which is this cell's top
	 * edge, and the lower block of the cell to the left, which is its left edge.
	 */
	private void markDirty(int x, int y) {
		if (cells[x][y].upperBlock != null)
			cells[x][y].upperBlock.fading = true;
		if (cells[x][y].lowerBlock != null)
			cells[x][y].lowerBlock.fading = true;
		if (y + 1 < rows && cells[x][y + 1].upperBlock != null)
			cells[x][y + 1].upperBlock.fading = true;
		if (x - 1 >= 0 && cells[x - 1][y].lowerBlock != null)
			cells[x - 1][y].lowerBlock.fading = true;
	}

	/**
	 * Adds labels to pool i until it holds minLen. Each new label becomes a board child at order
	 * 70, scaled to unitSize, with empty text.
	 */
	private void fillLabelStack(int i, int minLen) {
		int missing = minLen - labelStacks.get(i).size();
		FontHolder font = SpaceGemsGame.getInstance().fonts.fontButton;
		for (int j = 0; j < missing; j++) {
			TextLabel label = new TextLabel(font);
			insertOrdered(label, 70);
			label.setScale(unitSize);
			label.text = "";
			labelStacks.get(i).push(label);
		}
	}

	/**
	 * Finds runs of three or more same-coloured stable JewelTiles that start at each cell and go
	 * in direction dir (0 right, 1 up). Each run's tiles are hit with triggerCell and marked in
	 * the returned grid, which also stops them from starting later runs in this scan. It also sets
	 * bonus tags, counts bonuses and updates the combo.
	 */
	private boolean[][] findMatches(int dir) {
		int[] sizes = { columns, rows };
		boolean[][] exclude = (boolean[][]) Array.newInstance(boolean.class, sizes);

		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
				exclude[x][y] = false;
		ArrayList<Tile> best = null;

		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++) {
				final Tile cur = cells[x][y].jewel;
				// A jewel still mid-swap whose partner is not yet dragging is left out until the
				// swap settles.
				if (cur == null || !cur.isStable() || (cur.dragging && cur.swapPartner != null && !cur.swapPartner.dragging))
					continue;
				final com.dravetia.spacegems.obstacle.Tile cover = cells[x][y].cover;
				if (cover != null && !cover.isSwappable())
					continue;
				// A joker swapped with a plain jewel hits that jewel and activates with its
				// colour.
				if (cur instanceof JokerTile && cur.dragging) {
					JokerTile jt = (JokerTile) cur;
					Tile cand = cur.swapPartner;
					if (cand instanceof JewelTile) {
						triggerCell(cand.col, cand.row, true);
						animateMatch(jt, ((JewelTile) cand).color, x, y);
					}
				}
				if (cur.getClass() == JewelTile.class) {
					int color = ((JewelTile) cur).color;

					if (!exclude[x][y]) {
						ArrayList<Tile> matched = new ArrayList<Tile>();
						matched.add(cells[x][y].jewel);
						int x2 = x;
						int y2 = y;

						for (;;) {
							Point gp = makePoint(x2, y2, dir);
							x2 = gp.x;
							y2 = gp.y;
							gp.pooled = true;
							if (x2 >= columns || y2 >= rows || x2 < 0 || y2 < 0)
								break;

							Tile tile2 = cells[x2][y2].jewel;
							if (tile2 == null) {
								// a same-coloured jewel still on its way here voids this run
								tile2 = findMovingJewel(x2, y2);
								if(tile2 != null && tile2.getClass() == JewelTile.class && ((JewelTile) tile2).color == color) {
									// Clearing leaves the run below three tiles, so it is not
									// scored in this pass.
									matched.clear();
									break;
								}
							}
							if (tile2 == null || tile2.getClass() != JewelTile.class || ((JewelTile) tile2).color != color || !tile2.isStable()
									|| (tile2.dragging && tile2.swapPartner != null && !tile2.swapPartner.dragging))
								break;
							final com.dravetia.spacegems.obstacle.Tile cover2 = cells[x2][y2].cover;
							if (cover2 != null && !cover2.isSwappable())
								break;
							matched.add(tile2);
						}
						// A run of 4 tags one tile F, and a run of 5 or more tags one K.
						if (matched.size() >= 3) {
							int fLen = 0, kLen = 0;
							if (matched.size() == 4) {
								markBestCandidate(matched, "F");
								fLen = 1;
							}
							if (matched.size() >= 5) {
								markBestCandidate(matched, "K");
								kLen = 1;
							}
							// When an earlier run was already found in this scan, the shorter of
							// the two gets an Lh or Lv tag, chosen half and half; on a tie the
							// earlier run gets it.
							if (best != null) {
								if (matched.size() < best.size())
									best = matched;
								markBestCandidate(best, Math.random() < 0.5 ? "Lh" : "Lv");
							}
							for (Tile jew : matched) {
								// With refreshAround, triggerCell also activates the neighbours
								// and fades the nearby barriers.
								triggerCell(jew.col, jew.row, true);
								exclude[jew.col][jew.row] = true;
								// A run that includes a dragged jewel sets swapMatched.
								if(jew.dragging)
									swapMatched = true;
							}
							bonusCount += (fLen + kLen);
							updateComboTimer();
							// The match sound rises with the combo level.
							SpaceGemsGame.getInstance().sounds.playMatchSound(scoreBase);
							best = matched;
						}
					}
				}
			}

		// The grid also serves as the set of matched cells; act() crosses the two directions'
		// grids to find L and T shapes.
		return exclude;
	}

	/**
	 * Counts plain jewels of color whose coatings are all done; animateMatch bases its wait on
	 * this count.
	 */
	private int countJewels(int color) {
		int jewels = 0;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < columns; x++) {
				final Tile tile = cells[x][y].jewel;
				if (tile != null && tile instanceof JewelTile) {
					JewelTile jewel = (JewelTile) tile;
					if (jewel.color == color && jewel.allCoatingsDone())
						++jewels;
				}
			}
		return jewels;
	}

	/**
	 * Finds the jewel that could drop into (x, y) from the cell above. That is the upper cell's
	 * jewel unless its coating blocks it, or, when the upper cell is empty, the result of a search
	 * further up. A barrier on the shared edge or a cover that is not matchable gives null.
	 */
	private Tile getJewelAbove(int x, int y) {
		Tile up = null;

		if (y + 1 < rows) {
			final com.dravetia.spacegems.obstacle.Tile cover = cells[x][y + 1].cover;
			if(!isSwapBlocked(x, y, x, y + 1) && (cover == null || cover.isMatchable())) {
				if (cells[x][y + 1].jewel != null) {
					Tile tup = cells[x][y + 1].jewel;
					if (!tup.hasBlockingCoating())
						up = tup;
				} else
					up = findJewelAt(x, y + 1, false);
			}
		}
		return up;
	}

	/**
	 * Fires an arrow coating once: active prevents a second firing, and consumeTop takes the
	 * coating off. The jewel is then copied to every diagonal cell one and two steps away that
	 * canSpawn. For example, from (3, 4) the candidates are (4, 5), (2, 3), (2, 5) and (4, 3),
	 * then (5, 6), (1, 2), (1, 6) and (5, 2).
	 */
	private void triggerBlast(int col, int row) {
		MapItem mi = cells[col][row];
		Obstacle arrow = mi.jewel.peekTopCoating();
		if (arrow instanceof ArrowTile) {
			ArrowTile at = (ArrowTile) arrow;
			if(at.active)
				return;
			at.active = true;
			mi.jewel.consumeTop();
		} else
			return;

		// copy the jewel onto the diagonal cells up to two steps away
		for (int i = 1; i <= 2; i++) {
			for (int j = 0; j < 4; j++) {
				int x = -1, y = -1;
				switch (j) {
				case 0:
					x = col + i;
					y = row + i;
					break;
				case 1:
					x = col - i;
					y = row - i;
					break;
				case 2:
					x = col - i;
					y = row + i;
					break;
				case 3:
					x = col + i;
					y = row - i;
					break;
				}

				if (x >= 0 && y >= 0 && x < columns && y < rows && cells[x][y].canSpawn()) {
					// Copies use the label read after consumeTop.
					Tile newTile = Tile.fromCode(mi.jewel.getLabel());
					newTile.col = x;
					newTile.row = y;

					MapItem targetCell = cells[x][y];

					final Tile old = targetCell.jewel;
					// The old jewel is detached first so the cell holds only the copy; it then
					// waits 0.3 s and shrinks away over 0.5 s before it is removed.
					targetCell.setJewel(null, 22);
					targetCell.setJewel(newTile, 23);

					newTile.setCount(30);
					newTile.setFallSpeed(unitSize);
					insertOrdered(newTile, 30);

					// Each copy starts at the source cell and animates to its own cell.
					newTile.setPosition(mi.posX, mi.posY, Align.center);
					newTile.animateTo(targetCell.posX, targetCell.posY);
					// bombActive holds back processMatches and refill until a displaced jewel's
					// removal callback clears it.
					bombActive = true;

					if (old != null)
						old.addAction(Actions.sequence(Actions.delay(0.3f), Actions.scaleTo(0f, 0f, 0.5f, null), Actions.run(new Runnable() {
							@Override
							public void run() {
								removeActor(old);
								bombActive = false;
								boardChanged = true;
							}
						})));
				}
			}
		}
	}

	/**
	 * Chooses jewel colours for a new board. Pass 0 scores the layout as built, and later passes
	 * recolour every selected plain jewel. Optionally ready-made matches are purged, then the
	 * possible swaps are counted with collectMerges. The colours of the pass with the most swaps
	 * are kept in plan and applied at the end.
	 */
	private void pickBestColoring() {
		int bestMerges = -1;
		int[] sizes = { columns, rows };
		int[][] plan = (int[][]) Array.newInstance(int.class, sizes);

		// keep the colouring with the most merges; add passes while none is found
		int passes = 3;
		for (int k = 0; k < passes; k++) {
			if(k > 0)
				for (int x = 0; x < columns; x++)
					for (int y = 0; y < rows; y++) {
						Tile tile = cells[x][y].jewel;
						if(tile != null && tile.getClass() == JewelTile.class) {
							JewelTile jewel = (JewelTile) tile;
							if (jewel.selected) 
								jewel.recolor();
						}
					}
			if(SpaceGemsGame.getInstance().ads.settings.purge_immediate_matches) {
				// Runs up to 50 rounds, stopping once neither direction recolours anything.
				for (int round = 0; round < 50; round++)
					if(!purgeMatches(0) && !purgeMatches(1)) break;
			}
			int merges = collectMerges(false, false);
			if (merges > bestMerges) {

				bestMerges = merges;
				for (int x = 0; x < columns; x++)
					for (int y = 0; y < rows; y++) {
						if (cells[x][y].jewel instanceof JewelTile) {
							JewelTile jewel = (JewelTile) cells[x][y].jewel;
							plan[x][y] = jewel.color;
						}
					}
			} 
			// While no pass has produced a possible move, one more pass is added, up to 20 passes
			// in all.
			if (bestMerges == 0 && k == passes - 1 && passes < 20)
				passes++;
		}

		// Applies the best colouring found to every JewelTile.
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
				if (cells[x][y].jewel instanceof JewelTile) {
					JewelTile jewel = (JewelTile) cells[x][y].jewel;
					jewel.setColor(plan[x][y]);
				}

	}

	/**
	 * hintCountdown is reset to hintDelay only after the pending move is cleared.
	 */
	private void finishMove() {
		clearPendingMove();
		hintCountdown = hintDelay;
	}

	/**
	 * Fades the hint arrow out over 0.25 s, removes it, and clears the recorded pair. When no hint
	 * is shown, only the pair is reset.
	 */
	void clearPendingMove() {
		if (swapHint != null) {
			// Captured because swapHint is nulled at once, before the fade's runnable runs 0.25 s
			// later.
			final ArrowHint hint = swapHint;
			swapHint.addAction(Actions.sequence(Actions.alpha(0f, 0.25f), Actions.run(new Runnable() {
				@Override
				public void run() {
					hint.remove();
				}
			})));
			swapHint = null;
		}
		hintCol = -1;
		hintRow = -1;
		hintOtherCol = -1;
		hintOtherRow = -1;

	}

	/**
	 * True when any cover, jewel or special coating that is an InputHandler reports isDragging;
	 * act() does not reshuffle while it is true.
	 */
	private boolean hasPendingSpecial() {
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++) {
				MapItem cell = cells[x][y];
				if (cell.cover instanceof com.dravetia.spacegems.effects.InputHandler && ((com.dravetia.spacegems.effects.InputHandler) cell.cover).isDragging())
					return true;
				if(cell.jewel instanceof com.dravetia.spacegems.effects.InputHandler && ((com.dravetia.spacegems.effects.InputHandler) cell.jewel).isDragging())
					return true;
				if(cell.jewel != null && cell.jewel.findSpecialCoating() instanceof com.dravetia.spacegems.effects.InputHandler && cell.jewel.findSpecialCoating().isDragging())
					return true;
			}
		return false;
	}

	/**
	 * Moves the key into the chest once the way is open. It returns early when placement has not
	 * run yet, the key or chest is missing, the key's train is moving, bonusPending is set, or the
	 * check below finds the way blocked. Otherwise the key leaves its cell and flies to the chest
	 * in 0.5 s, and the chest runs ResumeGameTask at 0.5 s and MoveAndResetTask at 1.0 s.
	 */
	private void sendKeyToChest() {
		if (!keyAndChestPlaced)
			return;
		boolean stop = false;
		Train train = null;
		KeyTile key = null;
		ChestTile chest = null;
		int keyx = -1, keyy = -1, chx = -1, chy = -1, sy;
		// When several keys or chests are present, the last of each in column-then-row order is
		// used.
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++) {
				Tile tile = cells[x][y].jewel;
				if(tile != null && tile.getClass() == KeyTile.class) {
					keyx = tile.col;
					keyy = tile.row;
					key = (KeyTile) tile;
					if (cells[keyx][keyy].cover instanceof Train)
						train = ((Train) cells[keyx][keyy].cover);
				}
				if (tile != null && tile.getClass() == ChestTile.class) {
					chest = (ChestTile) tile;
					chx = x;
					chy = y;
				}

			}
		if (chy < 0 || keyy < 0)
			return;
		if (train != null && train.moving)
			return;
		// the key's path to the chest is blocked by a movable cell or an upward teleport
		for (sy = keyy - 1; sy >= chy; sy--)
			if ((cells[keyx][sy].isMovable() && !(keyx == chx && sy == chy)) || (cells[keyx][sy].cover instanceof Teleport && ((Teleport) cells[keyx][sy].cover).direction == Teleport.Direction.UP)) {
				stop = true;
				break;
			}
		// The way counts as blocked only when the key is above the chest's row and not directly on
		// top of the chest. Only the cells in the key's own column are checked.
		stop = keyy > chy && (keyx != chx || keyy != chy + 1) && stop;
		if (stop || bonusPending)
			return;
		// While the key flies, busy holds back reshuffle, autoplay and KIND_1 launches.
		busy = true;
		cells[keyx][keyy].setJewel(null, 2);
		SpaceGemsGame.getInstance().sounds.chestOpenSound.play();
		key.addAction(Actions.sequence(Actions.moveTo(cells[chx][chy].posX, cells[chx][chy].posY, 0.5f, null), Actions.run(new ChestCompleteTask(this, chest, key))));
		chest.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new ResumeGameTask(this)), Actions.delay(0.5f), Actions.run(new MoveAndResetTask(this, chest, chx, chy))));
	}

    /**
     * Pulls stones into arrows. For each Arrow floor piece, every uncoated StoneTile in a straight
     * neighbour that is not behind a barrier leaves the board data at once and slides into the
     * arrow's cell over 0.3 s; RemoveItemTask runs after that.
     */
    private void spreadChains() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                com.dravetia.spacegems.piece.Tile background = cells[x][y].obstacle;
                if (background == null) {
                    continue;
                }

                if (background.getClass() != Arrow.class) {
                    continue;
                }

                // dir runs from 0 to 4: 0 is up, 1 left, 2 right and 3 down. 4 matches no case, so
                // it keeps -1 and the bounds check skips it.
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

                    if (nx < 0 || ny < 0 || nx >= columns || ny >= rows || isSwapBlocked(x, y, nx, ny)) {
                        continue;
                    }

                    Tile target = cells[nx][ny].jewel;
                    if (target instanceof StoneTile && target.getCoatingCount() == 0) {
                        Arrow arrow = (Arrow) cells[x][y].obstacle;
                        arrow.wobble();
                        Tile stone = cells[nx][ny].jewel;
                        removeJewel(stone);
                        // While chainCount is non-zero, the idle-shuffle block in act() does not
                        // run.
                        chainCount++;
                        stone.addAction(Actions.sequence(
                                Actions.moveTo(cells[x][y].posX, cells[x][y].posY, .3f, null),
                                Actions.run(new RemoveItemTask(this, stone, arrow))));
                    }
                }
            }
        }
    }

    /**
     * True when any floor piece is exactly a Gate; act() places the key and chest only when none
     * is left.
     */
    private boolean hasGate() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                com.dravetia.spacegems.piece.Tile obs = cells[x][y].obstacle;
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
     * are staged in movedTrains and carriedPieces, and the last loop commits them. A train
     * reaching a cell not yet scanned is therefore not moved twice in one pass.
     */
    private void routeTrains() {

        if (movedTrains == null) {
            movedTrains = new com.dravetia.spacegems.obstacle.Tile[columns][rows];
            carriedPieces = new com.dravetia.spacegems.actors.Tile[columns][rows];
        }

        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                com.dravetia.spacegems.obstacle.Tile cover = cells[x][y].cover;
                if (cover == null || cover.getClass() != Train.class) {
                    continue;
                }

                Train train = (Train) cover;
                com.dravetia.spacegems.piece.Tile obstacle = cells[x][y].obstacle;
                if (obstacle == null || obstacle.getClass() != Ground.class) {
                    new RuntimeException("Train is not on rails.");
                }

                Ground ground = (Ground) obstacle;
                // The rail's step gives the next cell, so every rail must point to a cell inside
                // the grid.
                int nextX = ground.getStepX() + x;
                int nextY = ground.getStepY() + y;

                MapItem current = cells[x][y];
                MapItem next = cells[nextX][nextY];
                float currentSpeed = ((Ground) current.obstacle).getAngle();

                if (next.cover == null || next.cover.getClass() != Teleport.class) {
                    // The next cell must carry a Ground as well, because its angle is read.
                    float nextSpeed = ((Ground) next.obstacle).getAngle();
                    train.animateMove(next.posX, next.posY, currentSpeed, nextSpeed, 0, null, 0f, 0f, 0f, 0f, 0f, 0f);
                    // The train is staged at its next cell and committed after the scan.
                    movedTrains[nextX][nextY] = train;

                    Tile carried = cells[x][y].jewel;
                    if (carried != null) {
                        carried.addAction(Train.buildSlideAction(next.posX, next.posY, 0,
                                null, 0f, 0f, 0f, 0f, 0f, 0f, carried));
                        // A carried jewel slides along with the train and takes the train's new
                        // cell.
                        carried.col = nextX;
                        carried.row = nextY;
                    }
                    carriedPieces[nextX][nextY] = carried;
                    continue;
                }

                // The paired portal is looked up with pairX as the column and pairY as
                // the row.
                Teleport teleport = (Teleport) next.cover;
                // The paired portal the train comes out of.
                MapItem portal = cells[teleport.pairX][teleport.pairY];
                int exitX = teleport.pairX;
                int exitY = teleport.pairY;
                // The exit is the paired portal's neighbour on the side named by this teleport's
                // direction.
                switch (teleport.direction) {
                    case Teleport.Direction.UP:
                        exitY = teleport.pairY + 1;
                        break;
                    case Teleport.Direction.DOWN:
                        exitY = teleport.pairY - 1;
                        break;
                    case Teleport.Direction.LEFT:
                        exitX = teleport.pairX - 1;
                        break;
                    case Teleport.Direction.RIGHT:
                        exitX = teleport.pairX + 1;
                        break;
                }

                MapItem exit = cells[exitX][exitY];
                // An exit without Ground gives the train an end angle of 0.
                float exitSpeed = exit.obstacle instanceof Ground
                        ? ((Ground) exit.obstacle).getAngle()
                        : 0f;
                train.animateMove(exit.posX, exit.posY, currentSpeed, exitSpeed,
                        teleport.direction, train, current.posX, current.posY, next.posX, next.posY, portal.posX, portal.posY);
                movedTrains[exitX][exitY] = train;

                Tile carried = cells[x][y].jewel;
                if (carried != null) {
                    carried.addAction(Train.buildSlideAction(exit.posX, exit.posY,
                            teleport.direction, carried, current.posX, current.posY, next.posX, next.posY,
                            portal.posX, portal.posY, carried));
                    carried.col = exitX;
                    carried.row = exitY;
                }
                carriedPieces[exitX][exitY] = carried;
            }
        }

        // Commit: every Ground cell gets the train and jewel staged for it, or none. So a jewel on
        // a rail cell that no train brought is taken out of that cell.
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                if (cells[x][y].obstacle instanceof Ground) {
                    cells[x][y].cover = movedTrains[x][y];
                    movedTrains[x][y] = null;
                    cells[x][y].setJewel(null, 8);
                    cells[x][y].setJewel(carriedPieces[x][y], 9);
                    carriedPieces[x][y] = null;
                }
            }
        }
    }

    /**
     * Per-frame driver. The large block runs only when boardChanged is set and shuffling is not.
     * The timers after it run every frame unless the level screen is paused or missing.
     */
    @Override
    public void act(float delta) {
        // Actions run first, so callbacks fired this frame, such as landings that set
        // boardChanged, are seen in this frame's pass.
        super.act(delta);

        // Progress marker, sent along with the NullPointerException report.
        int step = 10;
        try {
            if (SpaceGemsGame.getInstance() == null || SpaceGemsGame.getInstance().levelScreen == null) {
                step = 13;
                // With no game there is nothing to report to.
                if (SpaceGemsGame.getInstance() != null)
                    SpaceGemsGame.getInstance().reportError("BoardGroup act() uninitialized call.", "");
                return;
            } else {
                if (SpaceGemsGame.getInstance().levelScreen.isPaused()) {
                    return;
                }
            }

            step = 20;
            // shuffling stops all board processing. boardChanged is cleared first, so a change
            // raised during this pass schedules another pass.
            if (boardChanged && !shuffling) {
                boardChanged = false;

                // Settle jewels that have finished moving.
                step = 30;
                for (Iterator<Tile> it = jewelsInMove.iterator(); it.hasNext(); ) {
                    Tile t = it.next();
                    // Skip items that are still moving or removed from the game.
                    if (t.animatingFall || t.flagged || t.row < 0) {
                        continue;
                    }

                    // The landed tile moves into its target cell and leaves the falling list.
                    cells[t.col][t.row].setJewel(t, 1);
                    cells[t.col][t.row].setJewelOnTheWay(null);

                    it.remove();

                    // Play the effect.
                    float now = SpaceGemsGame.getInstance().levelScreen.getElapsedTime();
                    // Chimes are spaced out. With 4 or fewer tiles still falling, the first sound
                    // plays and the next chime waits 0.1 s; with 5 to 10, the second sound and
                    // 0.15 s; above 10, the third sound and 0.3 s.
                    if (now >= nextChimeTime) {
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
                        SpaceGemsGame.getInstance().sounds.matchSounds[chimeIndex - 1].play();
                        nextChimeTime = now + delay;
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

                            // A locked cell is hit with triggerCell, unless it holds an uncoated
                            // joker on a cover that is not fixed; that joker activates with a
                            // random colour instead.
                            if (jewel == null || !(jewel instanceof JokerTile) || jewel.getCoatingCount() != 0 || hasLeak) {
                                triggerCell(x, y, false);
                            } else {
                                animateMatch((JokerTile) cells[x][y].jewel, JewelTile.randomColor(), x, y);
                            }

                            // The lock set by a landing stone is used once.
                            cells[x][y].locked = false;

                            // The eight surrounding jewels wobble away from the hit cell.
                            for (int px = x - 1; px <= x + 1; px++) {
                                for (int py = y - 1; py <= y + 1; py++) {
                                    if (px < 0 || py < 0 || px >= columns || py >= rows || cells[px][py].jewel == null) {
                                        continue;
                                    }

                                    if (px != x || py != y) {
                                        cells[px][py].jewel.animateMove(cells[x][y].posX, cells[x][y].posY, cells[px][py].posX, cells[px][py].posY, 0.01f);
                                    }
                                }
                            }
                        }

                        // A jewel's own locked flag also causes a single hit.
                        if (cells[x][y].jewel != null && cells[x][y].jewel.locked) {
                            cells[x][y].jewel.locked = false;
                            triggerCell(x, y, false);
                        }
                    }
                }

                // Both directions are searched before any scoring, so a tile can belong to both a
                // row run and a column run.
                boolean[][] horizontal = findMatches(0);
                boolean[][] vertical = findMatches(1);

                for (int x = 0; x < columns; x++) {
                    for (int y = 0; y < rows; y++) {
                        // A cell in both a horizontal and a vertical run is a crossing; the
                        // crossing and its run neighbours are offered a random line tag.
                        if (horizontal[x][y] && vertical[x][y] && cells[x][y].jewel != null
                                && cells[x][y].jewel instanceof JewelTile) {
                            ArrayList<Tile> crossing = new ArrayList<>();

                            crossing.add(cells[x][y].jewel);
                            if (x > 0 && horizontal[x - 1][y]) {
                                crossing.add(cells[x - 1][y].jewel);
                            }
                            if (x < columns - 1 && horizontal[x + 1][y]) {
                                crossing.add(cells[x + 1][y].jewel);
                            }
                            if (y > 0 && vertical[x][y - 1]) {
                                crossing.add(cells[x][y - 1].jewel);
                            }
                            if (y < rows - 1 && vertical[x][y + 1]) {
                                crossing.add(cells[x][y + 1].jewel);
                            }

                            markBestCandidate(crossing, Math.random() < 0.5 ? "Lh" : "Lv");
                        }
                    }
                }

                step = 50;
                // Runs after matching, so the pressed flags just set decide whether each swap is
                // kept.
                settleSwaps();

                step = 60;
                if (!bombActive) {
                    step = 70;
                    processMatches();
                }

                step = 80;
                // Snapshot of the flagged count, reused by several checks below.
                int oldCount = countFlagged();

                step = 90;
                // Key and chest placement runs only with no gate, nothing flagged and nothing
                // moving. keyAndChestPlaced is set afterwards, so it runs once while that flag holds.
                if (!hasGate()) {
                    if (!keyAndChestPlaced && oldCount == 0 && jewelsInMove.size() == 0) {
                        // Reset keys/chests:
                        step = 100;
                        // keyCount holds the column index and keyRequired the row. A negative
                        // value means no key.
                        int kx = SpaceGemsGame.getInstance().level.keyCount;
                        int ky = SpaceGemsGame.getInstance().level.keyRequired;
                        if (kx >= 0) {
                            clearCellContents(kx, ky);
                            MapItem dst = cells[kx][ky];
                            KeyTile key = new KeyTile("Y");
                            key.setFallSpeed(unitSize);
                            addActor(key);
                            dst.setJewel(key, 16);
                            key.setPosition(dst.posX, dst.posY, Align.center);
                            key.col = kx;
                            key.row = ky;
                            key.flyIn();
                        }

                        // timeCount holds the chest column and timeRequired its row; a negative
                        // column means no chest.
                        int cx = SpaceGemsGame.getInstance().level.timeCount;
                        int cy = SpaceGemsGame.getInstance().level.timeRequired;
                        if (cx >= 0) {
                            clearCellContents(cx, cy);
                            MapItem dst = cells[cx][cy];
                            ChestTile chest = new ChestTile("E");
                            chest.setFallSpeed(unitSize);
                            // The chest is inserted as child CHEST + 1 until ChestTile.flyIn
                            // re-inserts it at order CHEST.
                            addActorAt(Layers.CHEST + 1, chest);
                            dst.setJewel(chest, 123);
                            chest.setPosition(dst.posX, dst.posY, Align.center);
                            chest.col = cx;
                            chest.row = cy;
                            chest.flyIn();
                        }

                        SpaceGemsGame.getInstance().sounds.chestLandingSound.play();

                        // Preload the interstitial.
                        if (SpaceGemsGame.getInstance().ads.shouldShowInterstitial()) {
                            SpaceGemsGame.getInstance().platform.loadInterstitial(
                                    SpaceGemsGame.getInstance().ads.getInterstitialAdId());
                        }
                        step = 110;
                        keyAndChestPlaced = true;
                    }
                }

                // Checking end-game conditions and progress.
                step = 120;
                // animating stays true until stonesInFlight drops to zero or below.
                if (stonesInFlight <= 0) {
                    animating = false;
                }

                step = 130;
                // Refill runs only with no joker scaling up, no stones in flight, no blast and no
                // pending moves. refillBoard is repeated until it sends nothing, at most 100
                // times.
                if (lockDepth == 0 && !animating && !bombActive && pendingMoves == 0) {
                    step = 150;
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
                // Trains step only on a fully settled board after a kept swap.
                if (jewelsInMove.size() == 0 && oldCount == 0 && !trainsRouted
                        && lockDepth == 0 && !animating && stonesInFlight == 0
                        && pendingMoves == 0 && !isTrainCargoMoving()) {
                    step = 190;
                    trainsRouted = true;
                    routeTrains();
                }

                step = 200;
                // The key may move once the board has been processed.
                sendKeyToChest();

                step = 210;
                spreadChains();

                step = 220;
                // A negative chestCol means no blast.
                if (chestCol >= 0) {
                    launchGemsAt(0, chestCol, chestRow);
                }

                step = 230;
                // Fully settled. Bonus mode schedules BonusFinisher after 1 s and locks the board.
                // Otherwise the score feedback shows scoredTiles, which then resets.
                if (stonesInFlight == 0 && oldCount == 0 && jewelsInMove.size() == 0 && !bonusPending) {
                    step = 240;
                    // A match that came from a dragged jewel leads to a diagonal reshuffle once no
                    // spring-coated tile is moving.
                    if (swapMatched && !isSpringMoving()) {
                        step = 250;
                        swapMatched = false;
                        shuffleBoard(Mode.DIAGONAL, true, 0f);
                    }

                    step = 260;
                    if (bonusMode) {
                        LevelScreen ls = SpaceGemsGame.getInstance().levelScreen;
                        ls.board.addAction(Actions.sequence(Actions.delay(1f),
                                Actions.run(new LevelScreen.BonusFinisher(ls))));
                        step = 270;
                        setLocked(true);
                    } else {
                        SpaceGemsGame.getInstance().levelScreen.showScoreFeedback(scoredTiles);
                        step = 280;
                        scoredTiles = 0;
                    }
                }

                step = 290;
                // hintCountdown is the idle countdown. Setting it to -1 makes it expire in this
                // frame's check below when the selected swap gives no matches.
                if (hintCol >= 0) {
                    // A hinted pair that no longer matches expires the hint now, so a new one is
                    // computed further down.
                    if (countMatches(hintCol, hintRow, hintOtherCol, hintOtherRow) == 0) {
                        step = 300;
                        hintCountdown = -1f;
                    }
                }

                step = 310;
                if (bonusCount > 0) {
                    step = 320;
                    // KIND_1 stones drop from above their cells, so the start position -1 is not
                    // used.
                    launchRandomGems(bonusCount, -1f, -1f,
                            MeteorStone.Kind.KIND_1);
                    bonusCount = 0;
                }

                step = 330;
                // Reshuffles only when everything is idle and no merges are found. A successful
                // shuffle sets shuffling, which stops board processing on later frames.
                if (lockDepth == 0 && !animating && !bombActive && !busy && !bonusMode && !bonusPending && chainCount == 0
                        && pendingMoves == 0) {
                    step = 340;
                    if (jewelsInMove.size() == 0) {
                        if (countBusyTiles() == 0) {
                            step = 350;
                            // No matches left: shuffle the board.
                            if (collectMerges(false, true) == 0 && !shuffling && stonesInFlight == 0) {
                                step = 360;
                                if (!hasPendingSpecial()) {
                                    step = 370;
                                    if (shuffleBoard(Mode.SECOND, false, 0.7f)) {
                                        step = 380;
                                        SpaceGemsGame.getInstance().levelScreen.showReshuffle();
                                        step = 390;
                                        shuffling = true;
                                        // finishMove clears any hint, and cancelBonuses tells
                                        // every bonus handler to stop.
                                        finishMove();
                                        step = 400;
                                        cancelBonuses();
                                        step = 410;
                                    }
                                }
                            }
                        }
                    }
                }
                // Marks that at least one full pass has run.
                turnDone = true;
            }

            // frameCount counts the frames since the first pass.
            if (turnDone) {
                frameCount++;
            }

            step = 420;
            // Counts down by frame time. While it is below zero, triggerRandomBonus is called each
            // frame unless shuffling is set.
            bonusCountdown -= delta;
            if (bonusCountdown < 0f && !shuffling) {
                triggerRandomBonus();
            }

            step = 430;
            // The hint countdown runs only when nothing animates, no shuffle runs, bonus mode is
            // off and no tutorial is shown.
            if (lockDepth == 0 && !animating && !bombActive && !shuffling && !bonusMode && tutorialScreen == null) {
                step = 440;
                hintCountdown -= delta;

                if (hintCountdown < 0f) {
                    step = 450;
                    // MAX_VALUE makes the countdown fire once. Any moving jewel restarts it from
                    // hintDelay below.
                    hintCountdown = Float.MAX_VALUE;
                    clearPendingMove();
                    step = 460;
                    // Shows the best available swap as a hint.
                    collectMerges(true, false);
                }
            }

            step = 480;
            // World 1 only: records goalReached once.
            if (keyAndChestPlaced && SpaceGemsGame.getInstance().level.world == 1) {
                if (!goalReached && jewelsInMove.size() == 0 && locked) {
                    step = 500;
                    goalReached = true;
                }
            }

            // Restart the countdown while jewels are still moving.
            if (jewelsInMove.size() > 0) {
                // Movement restarts the idle countdown at hintDelay.
                hintCountdown = hintDelay;
            }

            step = 510;
            if (SpaceGemsGame.getInstance().levelLoaded) {
                step = 520;
                // Autoplay needs a loaded level, a started board, and a fully idle board with no
                // bonus in progress.
                if (jewelsInMove.size() == 0 && !busy && !bonusMode && !animating && stonesInFlight == 0
                        && boardChecked && !bonusPending && isIdle()) {
                    // autoplayCountdown starts at 1.0, so autoplay needs at least one second of idle
                    // frames. It is not reset here.
                    autoplayCountdown -= delta;
                    step = 530;
                    if (autoplayCountdown <= 0f) {
                        step = 540;
                        // autoplayMove sets the next countdown from the number of moves it finds.
                        autoplayMove();
                    }
                }
            }
        } catch (NullPointerException e) {
            // A null reference anywhere in the pass is reported with the last step reached, and
            // the level screen is replaced by a new LevelScreen.
            SpaceGemsGame.getInstance().reportError("BoardGroup act() NullPointerException. dbg: " + step, Arrays
                    .toString(e.getStackTrace()));

            // Reboot the screen.
            SpaceGemsGame.getInstance().levelScreen.switchTo(new LevelScreen(false, true));
        }
    }

   /**
    * Launches count stones of the given kind at the highest-scoring cells, one random cell per
    * round, 0.1 s apart. KIND_1 launches are skipped while busy or in bonus mode; other kinds
    * always run. In priorityMode, the cells' priorities are set first to favour the key's way
    * down.
    */
   public final void launchRandomGems(int count, final float startX, final float startY, final int kind) {
      if ((!this.busy && !this.bonusMode) || kind != MeteorStone.Kind.KIND_1) {
         if ((this.priorityMode)) {
            for (int col = 0; col < this.columns; ++col)
               for (int k = 0; k < this.rows; ++k)
                  this.cells[col][k].priority = 0;
            // Favour the cells above the key in its column
            Tile key = this.findKey();
            // The target starts as the level's chest position, with timeCount as the column and
            // timeRequired as the row.
            int targetRow = SpaceGemsGame.getInstance().level.timeRequired;
            int targetColumn = SpaceGemsGame.getInstance().level.timeCount;

            // A chest on the board takes precedence over the level's target cell.
            Tile chest = this.findChest();
            if (chest != null) {
               targetColumn = chest.col;
               targetRow = chest.row;
            }

            if (key != null) {
               int keyColumn = key.col;
               boolean easyPhase = true;
               // Walks down from the row just above the key to the target row inclusive.
               // If the key already sits at or below the target row, the loop never runs and
               // easyPhase stays true.
               for (int currentRow = key.row - 1; currentRow >= targetRow; --currentRow) {
                  if ((keyColumn != targetColumn || currentRow != targetRow) && !(this.cells[keyColumn][currentRow].cover instanceof Teleport)) {
                     boolean pressed = this.cells[keyColumn][currentRow].jewel != null && this.cells[keyColumn][currentRow].jewel.pressed;
                     // Cells on the key's way score 1000, or 900 when their jewel is already
                     // pressed. Any unpressed cell means the way is not clear yet.
                     this.cells[keyColumn][currentRow].priority = 1000 + (pressed ? -100 : 0);
                     if (!pressed) easyPhase = false;
                  }
               }
               if (easyPhase) {
                  // All cells on the way are pressed: favour the cells next to the target
                  if (keyColumn != targetColumn) {
                     // When every cell on the way is pressed, the key's column at the target row
                     // scores 1100 and the cell above the target scores 1200.
                     this.cells[keyColumn][targetRow].priority = 1100;
                  }
                  int upperTargetRow = targetRow + 1;
                  if (upperTargetRow < this.rows) {
                     this.cells[targetColumn][upperTargetRow].priority = 1200;
                  }
               }
            }
            // Never pick the target cell itself
            this.cells[targetColumn][targetRow].priority = -10000;
         }
         // Each round launches a gem at a random cell among those with the highest score
         int scanRow = 0;
         float delay = 0;
	      // Each round finds the top score and how many cells share it, then picks one of those
	      // cells uniformly. For example, with 3 cells at the top score, pick 1 fires at the
	      // second of them in column-then-row order.
	      while (count > 0) {
		      count--;
		      int maxPriority = -1;
		      int maxPriorityCount = 0;
		      for (int col = 0; col < this.columns; col++) {
			      for (int row = 0; row < this.rows; row++) {
				      // Cells are ranked by getScore().
				      int priority = this.cells[col][row].getScore();
				      if (priority > maxPriority) {
					      maxPriority = priority;
					      maxPriorityCount = 1;
				      } else {
					      if (priority == maxPriority) {
						      maxPriorityCount++;
					      }
				      }
			      }
		      }

		      int pick = (int) Math.floor(maxPriorityCount * Math.random());
		      for (int col = 0; col < this.columns; col++) {
			      scanRow = 0;
			      while (scanRow < this.rows) {
				      int priority = this.cells[col][scanRow].getScore();
				      if (priority == maxPriority) {
					      if (pick == 0) {
						      this.launchGem(col, scanRow, delay, startX, startY, kind);
						      delay = delay + 0.1f;
					      }
					      pick--;
				      }
				      scanRow++;
			      }
		      }
	      }
      }
   }

   /**
    * Draws the board's children clipped to the board rectangle, then draws the particle effects
    * without clipping.
    */
   @Override
   public final void draw(Batch batch, float alpha) {
      if (this.boardRect == null) {
	      Camera camera = ((BaseScreen) ((Game) Gdx.app.getApplicationListener()).getScreen()).getRoot().getViewport().getCamera();
	      this.boardRect = new Rectangle();
	      Rectangle source = new Rectangle(this.getX(), this.getY(), this.originX, this.originY);
	      ScissorStack.calculateScissors(camera, batch.getTransformMatrix(), source, this.boardRect);
      }

      // Flushes before pushing the scissor, so sprites batched earlier are not clipped by it.
      batch.flush();
      ScissorStack.pushScissors(this.boardRect);
      super.draw(batch, alpha);
      ScissorStack.popScissors();

      // Top level of effect animations
      this.updateEffects(explosionEffects, explosionEffect, batch);

      // Bottom level of effect animations
      this.updateEffects(bottomEffects, bottomEffect, batch);

      // Flushes again, so the effects are drawn before anything that comes after the board.
      batch.flush();
   }

   /**
    * Called when a jewel's cloning animation ends. A copy of the jewel is placed in a random
    * straight neighbour that canSpawn, replacing that cell's jewel. The copy draws right after the
    * original, starts at its position and is sent to its cell with onTouch, so its class must
    * implement InputHandler.
    */
   public final void onJewelCloningFinished(final Tile jewel) {
      // Callbacks from a jewel whose parent is no longer this board are logged and dropped.
      if (jewel.getParent() != this) {
         SpaceGemsGame.getInstance().logError("onPreCloningAnimationFinished (stone) called from an old layer. Ignoring.");
         return;
      }
      // dbg records the last step reached, for the error report.
      int dbg = 10;
      try {
         for (int col = 0; col < this.columns; ++col) {
            for (int row = 0; row < this.rows; ++row) {
               dbg = 20;
               if (this.cells[col][row] == null) {
                  SpaceGemsGame.getInstance().logError("onPreCloningAnimationFinished(BaseJewel stone): Null map item at " + col + ", " + row);
               }
               dbg = 25;
               // The copy is a new object, so later cells in the scan do not match it and only one
               // copy is made.
               if (this.cells[col][row].jewel == jewel) {
                  // Find a nearby cell where the copy can be placed
                  dbg = 30;
                  Point point = findNeighbor(col, row, 4, new CellPredicate() {
                     @Override
                     public final boolean test(int col, int row) {
                        return GameBoard.this.cells[col][row].canSpawn();
                     }
                  });
                  dbg = 40;
                  if (point != null) {
                     dbg = 50;
                     final Tile copy = Tile.fromCode(jewel.getLabel());
                     dbg = 60;
                     copy.col = point.x;
                     copy.row = point.y;

                     dbg = 70;
                     final MapItem targetCell = this.cells[point.x][point.y];
                     dbg = 80;
                     final Tile displaced = targetCell.jewel;
                     dbg = 90;
                     targetCell.setJewel(null, 10);
                     dbg = 100;
                     targetCell.setJewel(copy, 11);
                     dbg = 110;
                     copy.setCount(jewel.getCount());
                     dbg = 120;
                     copy.setFallSpeed(unitSize);
                     dbg = 130;
                     addActorAfter(jewel, copy);
                     dbg = 140;
                     copy.setPosition(jewel.getX(), jewel.getY(), Align.center);
                     dbg = 150;
                     ((InputHandler) copy).onTouch(targetCell.posX, targetCell.posY);
                     dbg = 160;

                     // Fade out and remove the displaced jewel
                     if (displaced != null) {
                        dbg = 170;
                        // The displaced jewel was already taken out of its cell; it waits 0.3 s,
                        // shrinks over 0.5 s and is then removed.
                        displaced.addAction(Actions.sequence(Actions.delay(0.3f),
                              Actions.scaleTo(0.0f, 0.0f, 0.5f, null),
                              Actions.run(new Runnable() {
                                 @Override
                                 public final void run() {
                                     GameBoard.this.removeActor(displaced);
                                 }
                              })
                        ));
                        dbg = 180;
                     }
                  }
               }
            }
         }
      } catch (NullPointerException ne) {
         SpaceGemsGame.getInstance().reportError("BoardGroup onPreCloningAnimationFinished(BaseJewel stone) NullPointerException. dbg: " + String.valueOf(dbg), Arrays.toString(ne.getStackTrace()));
      }
   }

   /**
    * Fires a thermometer shot from parentJewel into a random cell among its eight neighbours.
    * Stone and joker shots place a new tile, wall shots place a cover, and kinds with a coating
    * code add that coating to a plain idle jewel. Each new piece starts just right of and below
    * the parent, grows, and curves to its cell. A replaced jewel shrinks away after 0.7 s.
    */
   public final void fireShot(final Tile parentJewel, final int kind) {
      try {
         final int col = parentJewel.col;
         final int row = parentJewel.row;
         OrderedActor fadeActor = null;

         // Stone or joker shot: place a new jewel on a free cell nearby
         if (kind == Thermometer.IconKind.STONE1 || kind == Thermometer.IconKind.STONE2 || kind == Thermometer.IconKind.JOKER) {
            Point point = findNeighbor(col, row, 8, new CellPredicate() {
               @Override
               public final boolean test(int col, int row) {
                  MapItem mi = GameBoard.this.cells[col][row];
                  // Cells where canUsePowerKey holds for this kind are left alone.
                  return mi.canSpawn() && !mi.canUsePowerKey(kind);
               }
            });
            if (point != null) {
               final Tile movingStone = Tile.fromCode(kind == Thermometer.IconKind.JOKER ? "K0" : "S" + (kind == Thermometer.IconKind.STONE1 ? "1" : "2"));
               movingStone.col = point.x;
               movingStone.row = point.y;
               final MapItem targetCell = this.cells[point.x][point.y];
               fadeActor = targetCell.jewel;
               targetCell.setJewel(null, 12);
               targetCell.setJewel(movingStone, 13);
               movingStone.setCount(30);
               movingStone.setFallSpeed(unitSize);
               this.insertOrdered(movingStone, 30);
               // The new stone starts just right of and below the parent jewel, shifted by 0.4 *
               // cellSide on each axis.
               movingStone.setPosition(parentJewel.getX() + cellSide * 0.4f, parentJewel.getY() + cellSide * -0.4f, Align.center);
               float targetX = targetCell.posX;
               float targetY = targetCell.posY;

               // Grow to full size while rising, then fly to the target cell
               movingStone.setScale(movingStone.fallSpeed * 0.3f);
               // fallSpeed was just set to unitSize, so the stone starts at 30% of full size. It
               // rises 0.8 of a cell in 0.2 s while growing, then curves to the target cell.
               final float fromX = movingStone.getX();
               final float fromY = movingStone.getY() + SpaceGemsGame.getInstance().levelScreen.board.cellSide * 0.8f;
               movingStone.addAction(Actions.sequence(
                  Actions.parallel(
                     Actions.scaleTo(movingStone.fallSpeed, movingStone.fallSpeed, 0.2f, null),
                     Actions.moveTo(fromX, fromY, 0.2f, Interpolation.exp5In)
                  ),
                  ActorFactory.createCurvePath(fromX, fromY, targetX, targetY, 3)
               ));
            }
         }

         // Wall shot: cover a cell nearby
         if (kind == Thermometer.IconKind.WALL1 || kind == Thermometer.IconKind.WALL2) {
            Point point = findNeighbor(col, row, 8, new CellPredicate() {
               @Override
               public final boolean test(int col, int row) {
                  final MapItem mi = GameBoard.this.cells[col][row];

                  // A wall needs a cell with no cover and nothing on its way in. The cell must
                  // hold either a plain jewel that is neither disappearing nor destroyed, or no
                  // jewel on a playable cell.
                  boolean valid = (mi.jewelOnTheWay == null) && mi.cover == null &&
                     ((mi.jewel != null && mi.jewel.getClass() == JewelTile.class && !mi.jewel.disappearing && !mi.jewel.destroyed) ||
                        (mi.jewel == null && mi.cover == null && mi.cell != null));

                  return valid && !GameBoard.this.cells[col][row].canUsePowerKey(kind);
               }
            });
            if (point != null) {
               final com.dravetia.spacegems.obstacle.Tile coverTile = com.dravetia.spacegems.obstacle.Tile.fromCode("W" + (kind == Thermometer.IconKind.WALL1 ? "1" : "2"));
               final MapItem targetCell = this.cells[point.x][point.y];
               fadeActor = targetCell.jewel;
               // The jewel under the new wall leaves the cell and is faded out below.
               targetCell.setJewel(null, 14);
               targetCell.cover = coverTile;
               coverTile.setScale(unitSize);
               this.insertOrdered(coverTile, 40);
               coverTile.setPosition(parentJewel.getX() + cellSide * 0.4f, parentJewel.getY() + cellSide * -0.4f, Align.center);
               float targetX = targetCell.posX;
               float targetY = targetCell.posY;

               // Grow to full size, then fly to the target cell
               coverTile.setScale(coverTile.scale * 0.3f);
               // The wall starts at 30% of its scale, grows to full scale in 0.2 s, then curves to
               // the cell.
               coverTile.addAction(Actions.sequence(
                     Actions.scaleTo(coverTile.scale, coverTile.scale, 0.2f, null),
                     ActorFactory.createCurvePath(coverTile.getX(), coverTile.getY(), targetX, targetY, 3)));
            }
         }

         // Add icon
         if (Thermometer.IconKind.coatingCode(kind) != null) {
	         Point point = findNeighbor(col, row, 8, new CellPredicate() {
		         @Override
		         public final boolean test(int col, int row) {
			         MapItem mi = GameBoard.this.cells[col][row];
			         // An icon needs a plain, idle JewelTile with no top coating and nothing on
			         // its way in.
			         boolean valid = (mi.jewelOnTheWay == null && mi.jewel != null && mi.jewel.getClass() == JewelTile.class && !mi.jewel.disappearing && !mi.jewel.destroyed && !mi.jewel.moving && !mi.jewel.dragging && !mi.jewel.removing && mi.jewel.peekTopCoating() == null);
			         return valid && !GameBoard.this.cells[col][row].canUsePowerKey(kind);
		         }
	         });
            if (point != null) {
               final MapItem targetCell = this.cells[point.x][point.y];
               final Tile jewel = targetCell.jewel;
               final Obstacle icon = Obstacle.create(Thermometer.IconKind.coatingCode(kind), jewel);
               jewel.addCoating(icon);
               this.swapMatching(jewel);
               // The icon is placed in units of cells relative to the target jewel. For example,
               // with the parent at x 100, the target cell at 300 and unitSize 100, x is -2 plus
               // the offset. It then flies to 0,0.
               icon.setPosition((parentJewel.getX() - targetCell.posX) / unitSize + cellSide * 0.4f, (parentJewel.getY() - targetCell.posY) / unitSize + cellSide * -0.4f);
               icon.setScale(0.3f);
               icon.addAction(Actions.sequence(
                     Actions.scaleTo(1.0f, 1.0f, 0.2f, null),
                     ActorFactory.createCurvePath(icon.getX(), icon.getY(), 0.0f, 0.0f, 3)));
            }
         }

         if (fadeActor != null) {
            final OrderedActor fade = fadeActor;
            fadeActor.addAction(Actions.sequence(Actions.delay(0.7f),
                  Actions.scaleTo(0.0f, 0.0f, 0.5f, null),
                  Actions.run(new Runnable() {
                     @Override
                     public final void run() {
                         GameBoard.this.removeActor(fade);
                     }
                  })));
         }
      } catch (NullPointerException ne) {
         SpaceGemsGame.getInstance().reportError("BoardGroup onPreCloningAnimationFinished(BaseJewel parentJewel, final Thermometer.ShotType shotType) NullPointerException. ", Arrays.toString(ne.getStackTrace()));
         return;
      }
   }

   // Replace information, not actor
   public final void replaceJewel(Tile from, Tile to) {
      // Every cell that holds from, directly or as its on-the-way jewel, gets to instead, and from
      // is replaced in the falling list at the same index.
      for (int col = 0; col < columns; col++) {
         for (int row = 0; row < rows; row++) {
            MapItem cell = cells[col][row];
            if (cell.jewel == from) {
               cell.setJewel(null, 18);
               cell.setJewel(to, 19);
            }
            if (cell.jewelOnTheWay == from) {
               cell.setJewelOnTheWay(null);
               cell.setJewelOnTheWay(to);
            }
         }
      }
      // Change stone in jewelsInMove
      int index = jewelsInMove.indexOf(from);
      if (index >= 0) {
         jewelsInMove.set(index, to);
      }
   }

   /**
    * Cover counterpart of onJewelCloningFinished. A copy of the cover, made from its code, goes on
    * a random straight neighbour that canSpawn, draws right after the original, and is sent there
    * with onTouch. A jewel in that cell leaves it at once, and its actor is removed 2 s later.
    */
   public final void onOverlayCloningFinished(final com.dravetia.spacegems.obstacle.Tile overlay) {
      // Ignore overlays that no longer belong to this board
      if (overlay.getParent() != this) {
         SpaceGemsGame.getInstance().logError("onPreCloningAnimationFinished (overlay) called from an old layer. Ignoring.");
         return;
      }
      try {
         for (int col = 0; col < this.columns; ++col) {
            for (int row = 0; row < this.rows; ++row) {
               if (this.cells[col][row] == null) {
                  SpaceGemsGame.getInstance().logError("onPreCloningAnimationFinished(Overlay overlay): Null map item at " + col + ", " + row);
               }
               if (this.cells[col][row].cover == overlay) {
                  // Find a nearby cell where the copy can be placed
                  Point point = findNeighbor(col, row, 4, new CellPredicate() {
                     @Override
                     public final boolean test(int col, int row) {
                        return GameBoard.this.cells[col][row].canSpawn();
                     }
                  });
                  if (point != null) {
                     final com.dravetia.spacegems.obstacle.Tile copy = com.dravetia.spacegems.obstacle.Tile.fromCode(overlay.getCode());
                     final MapItem targetCell = this.cells[point.x][point.y];
                     targetCell.cover = copy;
                     copy.setCount(overlay.getCount());
                     copy.setScale(unitSize);
                     this.addActorAfter(overlay, copy);
                     copy.setPosition(overlay.getX(), overlay.getY(), Align.center);
                     ((InputHandler) copy).onTouch(targetCell.posX, targetCell.posY);

                     // Displace overlapping jewel
                     final Tile jewel = targetCell.jewel;
                     if (jewel != null) {
                        targetCell.setJewel(null, 15);
                        jewel.addAction(Actions.sequence(Actions.delay(2.0f),
                              Actions.run(new Runnable() {
                                 @Override
                                 public final void run() {
                                     GameBoard.this.removeActor(jewel);
                                 }
                              })));
                     }
                  }
               }
            }
         }
      } catch (NullPointerException ne) {
         SpaceGemsGame.getInstance().reportError("BoardGroup onPreCloningAnimationFinished(Overlay overlay) NullPointerException.", Arrays.toString(ne.getStackTrace()));
         return;
      }
   }

   @Override
   public final boolean keyDown(int keycode) {
      return false;
   }

   @Override
   public final boolean keyUp(int keycode) {
      return false;
   }

   @Override
   public final boolean keyTyped(char character) {
      return false;
   }

   @Override
   public final boolean mouseMoved(int x, int y) {
      return false;
   }

   @Override 
   public final boolean scrolled(float amountX, float amountY) {
      return false;
   }

   /**
    * Records where this pointer went down and clears any hint. Returning false leaves the event to
    * other processors.
    */
   @Override
   public boolean touchDown(int x, int y, int pointer, int button) {
      if (motions.get(pointer) == null) {
         motions.put(pointer, new Motion());
      }
      motions.get(pointer).pressX = x;
      motions.get(pointer).pressY = y;
      motions.get(pointer).finished = false;
      finishMove();
      return false;
   }

   /**
    * Clears the press point and resets finished, so the next touch can swipe again.
    */
   @Override
   public boolean touchUp(int x, int y, int pointer, int button) {
      if (motions.get(pointer) != null) {
         motions.get(pointer).pressX = 0;
         motions.get(pointer).pressY = 0;
         motions.get(pointer).finished = false;
      }
      return false;
   }

   /**
    * Turns one drag into at most one swap. The press point and the current point are turned into
    * board coordinates, and the swap goes from the cell nearest the press in the direction of the
    * larger movement.
    */
   @Override
   public boolean touchDragged(int x, int y, int pointer) {
      deltaTime = Gdx.graphics.getDeltaTime();
      Motion current = motions.get(pointer);
      // Drags are ignored for unknown pointers, before startGame, while bonuses run, and after
      // this touch has already swiped.
      if (current == null || !boardChecked || bonusPending || bonusMode || current.finished) return false;
      // In MOVES mode, no swipe starts once no moves are left.
      if (SpaceGemsGame.getInstance().level.mode == Level.Mode.MOVES && SpaceGemsGame.getInstance().levelScreen.sideBar.movesLeft <= 0) return false;
      final float fx = current.pressX - getX();
      // Screen y grows downward, so it is flipped against screenHeight. All points are then taken
      // relative to getX()/getY().
      final float fy = screenHeight - current.pressY - getY();
      final float dx = x - getX();
      final float dy = screenHeight - y - getY();
      final float dX = dx - fx;
      final float dY = dy - fy;
      final float threshold = cellSide * 0.6f;
      // Either axis beyond 0.6 * cellSide counts as a swipe. For example, with cellSide 80 a
      // 50 px move fires and a 40 px move does not.
      if (Math.abs(dX) <= threshold && Math.abs(dY) <= threshold) return false;
      // One swap per touch: later drags of this pointer are ignored until the next touchDown.
      current.finished = true;
      // The swap starts from the cell nearest the press point, even when the press was outside the
      // board. The larger axis wins and a tie counts as vertical; for example, dX 60 and dY -70
      // swap with the cell below.
      Point source = findCellAt(fx, fy);
      // Horizontal move
      if (Math.abs(dX) > Math.abs(dY)) {
         if (dX > 0) {
            if (source.x + 1 >= columns) return false;
            swapCells(source.x, source.y, source.x + 1, source.y);
         } else {
            if (source.x - 1 < 0) return false;
            swapCells(source.x, source.y, source.x - 1, source.y);
         }
      }
      // Vertical move
      else {
         // y grows upward here, so a positive dY swaps with the row above.
         if (dY > 0) {
            if (source.y + 1 >= rows) return false;
            swapCells(source.x, source.y, source.x, source.y + 1);
         } else {
            if (source.y - 1 < 0) return false;
            swapCells(source.x, source.y, source.x, source.y - 1);
         }
      }
      return false;
   }

   /**
    * Returns the cell at column col and row row, without a bounds check.
    */
   public final MapItem getCell(int col, int row) {
      return cells[col][row];
   }

   /**
    * Takes a jewel out of all board data: any cell holding it, any on-the-way mark and the falling
    * list. Its actor stays on the stage.
    */
   public final void removeJewel(Tile jewel) {
      for (int col = 0; col < columns; ++col) {
         for (int row = 0; row < rows; ++row) {
            if (cells[col][row].jewel == jewel) {
               cells[col][row].setJewel(null, 17);
            }
            if (cells[col][row].jewelOnTheWay == jewel) {
               cells[col][row].setJewelOnTheWay(null);
            }
         }
      }
      jewelsInMove.remove(jewel);
   }

   /**
    * Passing false clears only bonusPending. Passing true also marks the save as won and saves it,
    * and nothing here clears that again.
    */
   public final void setLocked(boolean newLocked) {
      bonusPending = newLocked;
      if (newLocked && SpaceGemsGame.getInstance().session.saveData != null) {
         SpaceGemsGame.getInstance().session.saveData.won = true;
         SpaceGemsGame.getInstance().session.save(SpaceGemsGame.getInstance().level.mode);
      }
   }

    /**
     * Returns the grid position of the cell whose centre is nearest to the given point.
     */
    protected final Point findCellAt(final float x, final float y)
    {
        // Compares squared distances to every cell centre, playable or not. The first closest cell
        // in row-then-column order wins.
        int r = -1;
        int c = -1;
        float minDistance = Float.MAX_VALUE;

        for (int i = 0; i < rows; i++)
        for (int j = 0; j < columns; j++)
        {
            final float tx = cells[j][i].posX;
            final float ty = cells[j][i].posY;
            final float dx = x - tx;
            final float dy = y - ty;
            final float d = dx * dx + dy * dy;
            if (d < minDistance)
            {
                r = i;
                c = j;
                minDistance = d;
            }
        }

        return new Point(c, r);
    }

    /**
     * Builds the board from level data in a fixed order: cells and layout, background sprites,
     * border edges and corners, floor pieces, jewels through fillBoard, covers, barriers, teleport
     * pairs, label pools, particle pools and colours. A custom level reads the session's saved
     * grid instead, whose description, author, background, music, title and tags fields hold the
     * codes.
     */
    public void buildBoard()
    {
        for (int i = 0; i < columns; i++)
        {
            for (int j = 0; j < rows; j++)
            {
                cells[i][j] = new MapItem();
            }
        }

        TextureRegion cellRegion = SpaceGemsGame.getInstance().getAtlas().findRegion("cell_bg_a");

        // This is the cell side: the smaller of the width fit and the height fit. The width keeps
        // two sideMargins and the height keeps 0.2 of a cell spare. For example, with
        // originX 720, sideMargin 36 and originY 1280: min(648 / 7, 1280 / 9.2) = min(92.57,
        // 139.13) = 92.57.
        cellSide = Math.min((originX - sideMargin * 2.0F) / columns, originY / (rows + 0.2F));


        // unitSize scales every texture so that a cell sprite is exactly cellSide wide. For
        // example, cellSide 92.57 with a 100-pixel region gives 0.9257.
        unitSize = cellSide / cellRegion.getRegionWidth();
        // The grid is centred on the board, and half a cell is added so each position is a cell
        // centre. For example, originX 720 and cellSide 92.57 give (720 - 648) / 2 + 46.29 = 82.29
        // for column 0.
        float boardOffsetX = (originX - columns * cellSide) / 2.0F;
        boardOffsetX += cellSide * 0.5F;
        float boardOffsetY = (originY - rows * cellSide) / 2.0F;
        boardOffsetY += cellSide * 0.5F;

        String[][] tiles = SpaceGemsGame.getInstance().level.upperTiles;

        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                float posX = x * cellSide + boardOffsetX;
                float posY = y * cellSide + boardOffsetY;

                cells[x][y].posX = posX;
                cells[x][y].posY = posY;

                String code = null;

                if (customLevel == false)
                {
                    code = tiles[x][y] ;
                }
                else
                {
                    code = SpaceGemsGame.getInstance().session.saveData.grid[x][y].description ;
                    if (code == null)
                    {
                        code = "  ";
                    }
                }

                // A blank code leaves cell.cell null, and isInsideBoard and the rest of the board
                // treat such a cell as not playable.
                if (code.trim().length() > 0)
                {
                    // Alternates the two background sprites in a checkerboard.
                    String spriteStr = (x + y) % 2 == 0 ? "cell_bg_a" : "cell_bg_b";
                    TextureRegion region = SpaceGemsGame.getInstance().getAtlas().findRegion(spriteStr);

                    GemSprite gemSprite = new GemSprite(region);

                    gemSprite.zIndex = 10;
                    gemSprite.scale = unitSize;
                    gemSprite.setScale(gemSprite.scale);
                    gemSprite.setPosition(posX, posY, Align.center);

                    addActor(gemSprite);
                    cells[x][y].cell = gemSprite;
                }
            }
        }

        // Horizontal borders, along the top and the bottom of each run of cells.
        int startPtX = -1;
        int startPtY = -1;
        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < columns; x++)
            {
                MapItem cell = cells[x][y];

                // startPtX begins a bottom-edge run at a playable cell with nothing playable below
                // it. The run ends at the last column, at a gap, or where the next cell has a
                // playable cell below it.
                if (startPtX == -1 && cell.cell != null)
                {
                    if (y == 0 || cells[x][y - 1].cell == null)
                    {
                        startPtX = x;
                    }
                }

                if (startPtX >= 0)
                {
                    if ((x + 1) == columns || cells[x + 1][y].cell == null
                            || (y > 0 && cells[x + 1][y - 1].cell != null))
                    {
                        float borderStartPtX = cells[startPtX][y].posX;
                        float borderStartPtY = cells[startPtX][y].posY;
                        float borderEndPtX = cells[x][y].posX;

                        AnimatedImage ai = new AnimatedImage("border1");

                        addActor(ai);

                        float h = ai.getWidth() * 0.4F;
                        // The edge is inset at each end by a quarter of 40% of the sprite width,
                        // scaled.
                        float yOffset =h * unitSize * 0.25F ;

                        ai.setCount(10);
                        ai.setPosition(
                                -cellSide * 0.5F + borderStartPtX + yOffset,
                                borderStartPtY - cellSide * 0.5F, Align.topLeft);

                        ai.setScaleY(unitSize);
                        // The piece spans from the start cell's near edge to the end cell's far
                        // edge, inset at both ends. For example, with a three-cell run, cellSide
                        // 92.57, width 50 and unitSize 1: the inset is 5 and the length is 185.14
                        // + 92.57 - 10 = 267.71, so scaleX is about 5.35.
                        ai.setScaleX((borderEndPtX - borderStartPtX + cellSide - yOffset * 2.0F) / ai.getWidth());

                        startPtX = -1;
                    }
                }

                // startPtY does the same for top edges, where nothing playable lies above.
                if (startPtY == -1 && cells[x][y].cell != null && ((y + 1 == rows || cells[x][y + 1].cell == null)))
                {
                    startPtY = x;
                }

                if (startPtY >= 0)
                {
                    if ((x + 1 == columns || cells[x + 1][y].cell == null) ||
                            ((y + 1 < rows && cells[x + 1][y + 1].cell != null)))
                    {
                        float borderStartPtX = cells[startPtY][y].posX;
                        float borderStartPtY = cells[startPtY][y].posY;
                        float borderEndPtX = cells[x][y].posX;

                        AnimatedImage ai = new AnimatedImage("border1");

                        addActor(ai);

                        float h = ai.getWidth() * 0.4F;
                        float yOffset =h * unitSize ;
                        float xOffset = yOffset * 0.25F;

                        ai.setCount(10);
                        ai.setPosition(
                                -cellSide * 0.5F + borderStartPtX + xOffset,
                                borderStartPtY + cellSide * 0.5F + yOffset, Align.topLeft);

                        ai.setScaleY(unitSize);
                        ai.setScaleX((borderEndPtX - borderStartPtX + cellSide - xOffset * 2.0F) / ai.getWidth());

                        startPtY = -1;
                    }
                }
            }
        }

        // Vertical borders, along the left and the right of each run of cells.
        startPtX = -1;
        startPtY = -1;
        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                MapItem cell = cells[x][y];
                // Left-edge runs go up a column from a cell with nothing playable to its left. The
                // right-edge runs below use the cell to the right in the same way.
                if (startPtX == -1 && cell.cell != null &&
                        (x == 0 || cells[x - 1][y].cell == null))
                {
                    startPtX = y;
                }

                if (startPtX >= 0)
                {
                    if ((y + 1) == rows || cells[x][y + 1].cell == null
                            || (x > 0 && cells[x - 1][y + 1].cell != null))
                    {
                        float borderStartPtX = cells[x][startPtX].posX;
                        float borderStartPtY = cells[x][startPtX].posY;
                        float borderEndPtY = cells[x][y].posY;

                        AnimatedImage ai = new AnimatedImage("border2");

                        addActor(ai);

                        float h = ai.getWidth() * 0.4F;
                        float xOffset = h * unitSize;
                        float yOffset = xOffset * 0.25F;

                        ai.setCount(12);
                        ai.setPosition(
                                borderStartPtX + -cellSide * 0.5F  - xOffset,
                                borderStartPtY - cellSide * 0.5F + yOffset, Align.bottomLeft);

                        ai.setScaleX(unitSize);
                        ai.setScaleY((borderEndPtY - borderStartPtY + cellSide - yOffset * 2.0F) / ai.getHeight());
                        startPtX = -1;
                    }
                }

                if (startPtY == -1 && cells[x][y].cell != null &&
                        (x + 1 == columns || cells[x + 1][y].cell == null))
                {
                    startPtY = y;
                }

                if (startPtY >= 0)
                {
                    if ((y + 1 == rows || cells[x][y + 1].cell == null)
                            || (x + 1 < columns && cells[x + 1][y + 1].cell != null))
                    {
                        float borderStartPtX = cells[x][startPtY].posX;
                        float borderStartPtY = cells[x][startPtY].posY;
                        float borderEndPtY = cells[x][y].posY;

                        AnimatedImage ai = new AnimatedImage("border2");

                        addActor(ai);
                        float h = ai.getWidth() * 0.4F;
                        float xOffset = h * unitSize * 0.25F;

                        ai.setCount(12);

                        ai.setPosition(
                                borderStartPtX + cellSide * 0.5F,
                                borderStartPtY - cellSide * 0.5F + xOffset, Align.bottomLeft);

                        ai.setScaleX(unitSize);
                        ai.setScaleY((borderEndPtY - borderStartPtY + cellSide - xOffset * 2.0F) / ai.getHeight());

                        startPtY = -1;
                    }
                }
            }
        }

        // Border corners
        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                if (isInsideBoard(x, y))
                {
                    // A playable cell with nothing to its left, above-left or above gets an outer
                    // top-left corner. The other three checks do the same for the other corners.
                    if (!(
                            isInsideBoard(x - 1, y)
                                    || isInsideBoard(x - 1, y + 1)
                                    || isInsideBoard(x, y + 1)
                    ))
                    {
                        addBorderCorner(x, y, true, Direction.INTRO);
                    }

                    if (!isInsideBoard(x, y + 1)
                            && !(isInsideBoard(x + 1, y + 1)
                            || isInsideBoard(x + 1, y)
                    ))
                    {
                        addBorderCorner(x, y, true, Direction.LEFT);
                    }

                    if (!isInsideBoard(x - 1, y)
                            && !(isInsideBoard(x - 1, y - 1)
                            || isInsideBoard(x, y - 1)
                    ))
                    {
                        addBorderCorner(x, y, true, Direction.BOTTOM_LEFT);
                    }

                    if (!isInsideBoard(x + 1, y)
                            && !(isInsideBoard(x + 1, y - 1)
                            || isInsideBoard(x, y - 1)
                    ))
                    {
                        addBorderCorner(x, y, true, Direction.BOTTOM_RIGHT);
                    }
                }
                else
                {
                    // An empty cell with playable cells on two adjacent sides gets an inner
                    // corner, drawn without the wide offset.
                    if (isInsideBoard(x - 1, y) &&
                            isInsideBoard(x, y + 1))
                    {
                        addBorderCorner(x, y, false, Direction.INTRO);
                    }

                    if (isInsideBoard(x, y + 1) &&
                            isInsideBoard(x + 1, y))
                    {
                        addBorderCorner(x, y, false, Direction.LEFT);
                    }

                    if (isInsideBoard(x - 1, y) &&
                            isInsideBoard(x, y - 1))
                    {
                        addBorderCorner(x, y, false, Direction.BOTTOM_LEFT);
                    }

                    if (isInsideBoard(x + 1, y) &&
                            isInsideBoard(x, y - 1))
                    {
                        addBorderCorner(x, y, false, Direction.BOTTOM_RIGHT);
                    }
                }
            }
        }

        String[][] obstacles = null;

        // This is the same level.upperTiles array the background pass read.
        String[][] block = SpaceGemsGame.getInstance().level.upperTiles;

        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                MapItem cell = cells[x][y];
                if (cell.cell == null)
                {
                    continue;
                }

                String code = null;
                if (customLevel == false)
                {
                    code = block[x][y] ;
                }
                else
                {
                    code = SpaceGemsGame.getInstance().session.saveData.grid[x][y].description ;
                    if (code == null)
                    {
                        code = "  ";
                    }
                }

                // A floor piece is made from the same code as the background; a blank code gives
                // none.
                com.dravetia.spacegems.piece.Tile tile = com.dravetia.spacegems.piece.Tile.create(code);
                if (tile != null)
                {
                    tile.zIndex = 20;
                    tile.setScale(unitSize);

                    tile.setPosition(cell.posX,
                            cell.posY,
                            Align.center);

                    addActor(tile);
                    cell.obstacle = tile;

                    // Any Arrow sets hasArrows and fixes its horizontal neighbours. The bounds
                    // checks keep x - 1 and x + 1 within 0 to columns - 1.
                    if (tile instanceof Arrow)
                    {
                        hasArrows = true;

                        if (x - 1 >= 0)
                        {
                            cells[x - 1][y].fixed = true;
                        }

                        if (x + 1 < columns)
                        {
                            cells[x + 1][y].fixed = true;
                        }
                    }
                }
            }
        }

        // Jewels are placed after the floor pieces and before the covers.
        fillBoard();

        // Covers
        String[][] cover = SpaceGemsGame.getInstance().level.oTiles;

        // Covers come from oTiles, or from the author field of a custom grid.
        if (cover != null || customLevel == true)
        {
            for (int x = 0; x < columns; x++)
            {
                for (int y = 0; y < rows; y++)
                {
                    MapItem cell = cells[x][y];
                    if (cell.cell == null)
                    {
                        continue;
                    }

                    String code = null;
                    if (customLevel == false)
                    {
                        code = cover[x][y];
                    }
                    else
                    {
                        code = SpaceGemsGame.getInstance().session.saveData.grid[x][y].author ;
                        if (code == null)
                        {
                            code = "  ";
                        }
                    }

                    com.dravetia.spacegems.obstacle.Tile tile = com.dravetia.spacegems.obstacle.Tile.fromCode(code);
                    if (tile != null)
                    {
                        tile.setScale(unitSize);
                        tile.setPosition(
                                cell.posX,
                                cell.posY,
                                Align.center);

                        // getClass() needs an exact class, so subclasses fall to the last branch.
                        // Cage is the only type that gets both its bottom sprite through insertOrdered
                        // and itself through addActor.
                        if(tile.getClass() ==  Cage.class)
                        {
                            AnimatedImage bottomSprite = ((Cage)tile).bottomSprite;
                            bottomSprite.setScale(unitSize);
                            bottomSprite.setPosition(
                                    cell.posX,
                                    cell.posY,
                                    Align.center);
                            bottomSprite.zIndex = 25;
                            insertOrdered(bottomSprite, 25);

                            tile.setCount(40);
                            addActor(tile);
                        }
                        else if (tile.getClass() == Teleport.class)
                        {
                            // Teleports draw at order 25, side-one gems at 26 and trains at 27,
                            // all under jewels at 30; other covers are added on top.
                            tile.setCount(25);
                            insertOrdered(tile, 25);
                        }
                        else if (tile.getClass() == Gem.class && ((Gem)tile).side == Gem.Side.SIDE_ONE)
                        {
                            tile.setCount(26);
                            insertOrdered(tile, 26);
                        }
                        else if (tile.getClass() == Train.class)
                        {
                            tile.setCount(27);
                            insertOrdered(tile, 27);
                        }
                        else
                        {

                            tile.setCount(40);
                            addActor(tile);
                        }

                        // A Gem cover of any of the four listed kinds sets hasCollectors.
                        if (tile instanceof Gem)
                        {
                            int gemType = ((Gem)tile).kind;

                            if (gemType == Gem.GemType.TYPE_8
                                    || gemType == Gem.GemType.TYPE_10
                                    || gemType == Gem.GemType.TYPE_11
                                    || gemType == Gem.GemType.TYPE_9)
                            {
                                hasCollectors = true;
                            }
                        }

                        cell.cover = tile;

                        // A train is turned to match its rail: straight rails by 90, 180 or 270
                        // degrees, curved ones by 45, 135, 225 or 315.
                        if (tile.getClass() == Train.class)
                        {
                            com.dravetia.spacegems.piece.Tile groundTile = cell.obstacle ;
                            if (groundTile != null && groundTile.getClass() == Ground.class)
                            {
                                Ground ground = (Ground)groundTile;
                                float degrees = 0;
                                switch (ground.direction)
                                {
                                    case LEFT_TO_RIGHT:
                                        degrees = 90;
                                        break;
                                    case BOTTOM_TO_TOP:
                                        degrees = 180;
                                        break;
                                    case RIGHT_TO_LEFT:
                                        degrees = 270;
                                        break;
                                    case LEFT_TO_TOP:
                                    case BOTTOM_TO_RIGHT:
                                        degrees = 135;
                                        break;
                                    case TOP_TO_LEFT:
                                    case RIGHT_TO_BOTTOM:
                                        degrees = 315;
                                        break;
                                    case BOTTOM_TO_LEFT :
                                    case RIGHT_TO_TOP:
                                        degrees = 225;
                                        break;
                                    case LEFT_TO_BOTTOM :
                                    case TOP_TO_RIGHT :
                                        degrees = 45;
                                }
                                tile.setRotation(degrees);
                            }

                        }

                    }
                }
            }
        }

        // Read in blocks on board.
        for (int i = 0; i <= 1; i++)
        {
            // Pass 0 reads upper barriers from bbTiles, or from a custom cell's background field.
            // Pass 1 reads lower barriers from brTiles, or from the music field.
            obstacles = null;

            if (customLevel == false)
            {
                if (i == 0)
                {
                    obstacles = SpaceGemsGame.getInstance().level.bbTiles;
                }
                else
                {
                    obstacles = SpaceGemsGame.getInstance().level.brTiles;
                }

                if (obstacles == null)
                {
                    continue;
                }
            }

            for (int x = 0; x < columns; x++)
            {
                for (int y = 0; y < rows; y++)
                {
                    Barrier barrier;

                    MapItem cell = cells[x][y];

                    if (customLevel == false)
                    {
                        barrier = Barrier.parse(obstacles[x][y]);
                    }
                    else
                    {
                        String code ;

                        if (i == 0)
                        {
                            code = SpaceGemsGame.getInstance().session.saveData.grid[x][y].background;
                        }
                        else
                        {
                            code = SpaceGemsGame.getInstance().session.saveData.grid[x][y].music;
                        }

                        barrier = Barrier.parse(code);
                    }

                    if (barrier != null)
                    {
                        barrier.setCount(22);

                        float scale = unitSize;
                        // speed is set to the same scale as the sprite.
                        barrier.speed = scale;
                        barrier.setScale(scale);

                        addActor(barrier);

                        float posX = 0;
                        float posY = 0;

                        if (i == 0)
                        {
                            cell.upperBlock = barrier;

                            // Centred horizontally on the cell, on its lower edge.
                            posX = cell.posX - barrier.getWidth() * scale * 0.5F;
                            posY = cell.posY - cellSide * 0.5F;
                        }
                        else
                        {
                            cell.lowerBlock = barrier;

                            // A lower block is centred on the cell's x + 1 edge, at the cell's
                            // centre height. For example, a centre at 82.29 with cellSide 92.57
                            // puts the block's centre at 128.57.
                            posX = cell.posX + cellSide * 0.5F - barrier.getWidth() * scale * 0.5F;
                            posY = cell.posY;
                        }

                        // Centres the barrier vertically on the computed point.
                        posY -= barrier.getHeight() * scale * 0.5F;
                        barrier.setPosition(posX, posY, Align.bottomLeft);
                    }
                }
            }
        }

        boolean isTutorial = (this instanceof TutorialBoard);

        // Pair teleport entries with their exits.
        if (isTutorial == false)
        {
            for (int x = 0; x < columns; x++)
            {
                for (int y = 0; y < rows; y++)
                {
                    MapItem cell = cells[x][y];
                    if (cell.cover == null || cell.cover.getClass() != Teleport.class)
                    {
                        continue;
                    }

                    Teleport teleport = (Teleport)cell.cover;

                    // A teleport whose cell on its exit side carries a Ground rail is collapsed to
                    // a tunnel.
                    switch (teleport.direction)
                    {
                        case Teleport.Direction.UP :
                        {
                            if (y > 0 && cells[x][y - 1].obstacle instanceof Ground)
                            {
                                teleport.collapseToTunnel();
                            }

                            break;
                        }

                        case Teleport.Direction.DOWN :
                        {
                            if (y < (rows - 1) && cells[x][y + 1].obstacle instanceof Ground)
                            {
                                teleport.collapseToTunnel();
                            }

                            break;
                        }

                        case Teleport.Direction.RIGHT :
                        {
                            if (x < (columns - 1) && cells[x + 1][y].obstacle instanceof Ground)
                            {
                                teleport.collapseToTunnel();
                            }

                            break;
                        }

                        case Teleport.Direction.LEFT :
                        {
                            if (x > 0 && cells[x - 1][y].obstacle instanceof Ground)
                            {
                                teleport.collapseToTunnel();
                            }

                            break;
                        }
                    }

                    // A teleport already paired by an earlier partner is skipped. This relies on
                    // unpaired teleports having a negative pairX.
                    if (teleport.pairX >= 0)
                    {
                        continue;
                    }

                    // Partners are teleports with the same index and the same direction. Outside
                    // tutorials, a teleport with no partner throws.
                    int pairIndex = teleport.index;
                    int pairDirection = 0;
                    // pairDirection copies the four known directions. Any other value leaves it at 0,
                    // and then no teleport matches unless its direction is also 0.
                    switch (teleport.direction)
                    {
                        case Teleport.Direction.UP :
                        {
                            pairDirection = Teleport.Direction.UP;
                            break;
                        }

                        case Teleport.Direction.DOWN :
                        {
                            pairDirection = Teleport.Direction.DOWN;
                            break;
                        }

                        case Teleport.Direction.RIGHT :
                        {
                            pairDirection = Teleport.Direction.RIGHT;
                            break;
                        }

                        case Teleport.Direction.LEFT :
                        {
                            pairDirection = Teleport.Direction.LEFT;
                            break;
                        }
                    }

                    boolean found = false;
                    // The partner search starts at column x and covers every row there, skipping
                    // this cell itself. A match needs the same index and the same direction. If several
                    // cells match, each overwrites the pair fields, so the last match in scan
                    // order wins.
                    for (int x1 = x; x1 < columns; x1++)
                    {
                        for (int y1 = 0; y1 < rows; y1++)
                        {
                            MapItem partnerCell = cells[x1][y1];

                            if (cell == partnerCell)
                            {
                                continue;
                            }

                            if (partnerCell.cover == null ||
                                    partnerCell.cover.getClass() != Teleport.class)
                            {
                                continue;
                            }

                            Teleport partner = (Teleport)partnerCell.cover;

                            if (partner.index != pairIndex || partner.direction != pairDirection)
                            {
                                continue;
                            }

                            // pairX holds the partner's column and
                            // pairY its row. Both sides are written, so the partner is
                            // skipped when the outer scan reaches it.
                            teleport.pairX = x1;
                            teleport.pairY = y1;

                            partner.pairX = x;
                            partner.pairY = y;

                            found = true;
                        }
                    }

                    if (found == false && (isTutorial == false))
                    {
                        throw new RuntimeException("Unpairable teleport found at " + x + ", " + y);
                    }
                }
            }
        }

        // Prefills the two label pools so popups need no new actors during play.
        fillLabelStack(0, 15);
        fillLabelStack(1, 5);

        // Particles
        RegionScaler particles = new RegionScaler();
        particles.load(Gdx.files.internal("particles/explosion.p"), SpaceGemsGame.getInstance().getAtlas());
        particles.rescale();

        // Each pool starts with 8 effects and holds at most 64.
        explosionEffect = new ParticleEffectPool(particles, 8, 64);

        particles = new RegionScaler();
        particles.load(Gdx.files.internal("particles/explosion_pebble.p"), SpaceGemsGame.getInstance().getAtlas());
        particles.rescale();

        bottomEffect = new ParticleEffectPool(particles, 8, 64);

        if (isTutorial == false)
        {
            // Tutorial boards keep their colours as built.
            pickBestColoring();
        }

        if (customLevel == true)
        {
            // For custom levels, the saved paused field restores keyAndChestPlaced.
            keyAndChestPlaced = SpaceGemsGame.getInstance().session.saveData.paused;
        }

        // Remember which game mode was played last.
        SpaceGemsGame.getInstance().ads.settings.last_played_game_mode = SpaceGemsGame.getInstance().level.mode;

        hintVisible = true;
    }

    /**
     * Places one tile per playable cell from the level's code grid and coating layers, or from the
     * session level when customLevel is set, then schedules either a tutorial or startGame once the
     * entry animations are done.
     */
    public void fillBoard() {
        String[][] grid = SpaceGemsGame.getInstance().level.jTiles;
        ArrayList<String[][]> extraCoatings = SpaceGemsGame.getInstance().level.cLayers;
        // Elastic easing for the final slide of tiles that enter from the side.
        Interpolation.ElasticOut interpolation = new Interpolation.ElasticOut(2, 10, 3, 1);
        final boolean tutorialRound = this instanceof TutorialBoard;
        float duration = 0.0F;
        // Normal levels play the intro sound 2 s in, which is when side tiles start sliding.
        if (!tutorialRound && !customLevel) {
            addAction(Actions.sequence(Actions.delay(2.0F), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    SpaceGemsGame.getInstance().sounds.levelIntroSound.play();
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

            // Tiles are added as children row by row, plain ones first and sliding ones after, so
            // sliding tiles draw above the rest of their row.
            ArrayList<Tile> jewels = new ArrayList();
            ArrayList<Tile> behind = new ArrayList();

            for (int x = startCol; x >= 0 && x < columns; x += step) {
                MapItem item = cells[x][i];
                if (item.cell != null) {
                    boolean bonus = false;
                    Tile special = null;
                    if (!customLevel) {
                        // Counts the extra coating layers that set something for this cell.
                        int coatedLayers = 0;
                        for (String[][] layer : extraCoatings) {
                            if (layer[x][i].trim().length() > 0) {
                                ++coatedLayers;
                            }
                        }

                        if (grid[x][i].length() > 0 && grid[x][i].charAt(0) == 74 && coatedLayers == 0) {
                            bonus = true;
                        }

                        boolean bonusAllowed;
                        // Random bonuses replace only plain J0 cells with no layer coating, from
                        // the level named in the settings onward.
                        if (grid[x][i].equals("J0") && coatedLayers == 0 && SpaceGemsGame.getInstance().ads.settings.bonus_random_from_level <= SpaceGemsGame.getInstance().level.levelNumber) {
                            bonusAllowed = true;
                        } else {
                            bonusAllowed = false;
                        }

                        if (bonusAllowed && !tutorialRound) {
                            // Each branch draws a new random number, so a later bonus comes only
                            // when every earlier draw failed.
                            if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_joker_prob_on_screen) {
                                special = Tile.fromCode("K0");
                            } else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_time_prob_on_screen) {
                                // Outside TIMED mode a time bonus gives nothing, and the cell gets
                                // its plain grid tile below.
                                if (SpaceGemsGame.getInstance().level.mode != Level.Mode.TIMED) {
                                    special = null;
                                } else {
                                    special = Tile.fromCode(grid[x][i]);
                                    special.addCoatingByCode("Z0");
                                }
                            } else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_mul2_prob_on_screen) {
                                special = Tile.fromCode(grid[x][i]);
                                special.addCoatingByCode("M2");
                            } else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_mul3_prob_on_screen) {
                                special = Tile.fromCode(grid[x][i]);
                                special.addCoatingByCode("M3");
                            } else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_flash_horiz_prob_on_screen) {
                                special = Tile.fromCode(grid[x][i]);
                                special.addCoatingByCode("Lh");
                            } else if (Math.random() < SpaceGemsGame.getInstance().ads.settings.bonus_flash_vert_prob_on_screen) {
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

                    if (special == null) {
                        String code;
                        if (!customLevel) {
                            code = grid[x][i];
                            special = Tile.fromCode(code);
                        } else {
                            // A custom cell's title field holds the tile code; null leaves the
                            // cell empty.
                            code = SpaceGemsGame.getInstance().session.saveData.grid[x][i].title;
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
                        special.setPosition((!tutorialRound && !customLevel && bonus ? i % 2 == 0 ? originX : -originX : 0.0F) + item.cell.getX() + item.cell.getWidth() * 0.5F, item.cell.getY() + item.cell.getHeight() * 0.5F, Align.center);
                        // Even rows start originX to the right of their cell, and odd rows originX
                        // to the left.
                        if (!tutorialRound && !customLevel && bonus) {
                            DelayAction delay = Actions.delay(2.0F);
                            // The tile first moves for 0.4s to a point 0.3 * cellSide from the
                            // cell centre, then eases into the centre over 1.0s.
                            float overshootX = item.cell.getX() + item.cell.getWidth() * 0.5F + cellSide * 0.3F * (i % 2 > 0 ? -1 : 1);
                            special.addAction(Actions.sequence(delay, Actions.moveTo(overshootX, item.cell.getY() + item.cell.getHeight() * 0.5F, 0.4F, null), Actions.moveTo(item.cell.getX() + item.cell.getWidth() * 0.5F, item.cell.getY() + item.cell.getHeight() * 0.5F, 1.0F, interpolation)));
                            // 2 s of delay + 0.4 s + 1.0 s = 3.4 s, the time by which every
                            // sliding tile is in place.
                            duration = duration < 3.4F ? 3.4F : duration;
                        }

                        if (!bonus) {
                            jewels.add(special);
                        } else {
                            behind.add(special);
                        }

                        // The tile goes into its cell before its coatings are added.
                        item.setJewel(special, 4);
                        if (!customLevel) {
                            for (String[][] levelLayers : extraCoatings) {
                                special.addCoatingByCode(levelLayers[x][i]);
                            }
                        } else {
                            String[] tags = SpaceGemsGame.getInstance().session.saveData.grid[x][i].tags;
                            if (tags != null) {
                                for (String addCode : tags) {
                                    special.addCoatingByCode(addCode);
                                }
                            }
                        }
                    }
                }
            }

            for (Tile jewel : jewels) {
                addActor(jewel);
            }

            for (Tile jewel : behind) {
                addActor(jewel);
            }
        }

        // Starts after the slides end: 2 s for custom levels, 3.4 s when any tile slides in, and
        // at once otherwise.
        addAction(Actions.sequence(Actions.delay(customLevel ? 2.0F : duration), Actions.run(new Runnable() {
            @Override
            public final void run() {
                LevelScreen screen = SpaceGemsGame.getInstance().levelScreen;
                int level = SpaceGemsGame.getInstance().level.getPhysicalLevel();
                // Only levels 1, 4, 6 and 8 open a tutorial, and only when tutorials are not
                // disabled. Otherwise the game starts directly.
                boolean showTutorial = level == 1 || level == 4 || level == 6 || level == 8;
                // A restored screen skips the tutorial.
                if (showTutorial && !screen.restored) {
                    GameBoard.this.tutorialScreen = SpaceGemsGame.getInstance().levelScreen.createHint();
                } else {
                    GameBoard.this.startGame();
                }

            }
        })));
    }

    // Triggers the bonus of one randomly chosen special cell inside the board.
    protected void triggerRandomBonus() {
        // The first pass counts candidate cells and the second picks the random-th one, so every
        // special in-board cell is equally likely.
        int matches = 0;

        int x;
        int y;
        for (x = 0; x < columns; ++x) {
            for (y = 0; y < rows; ++y) {
                MapItem item = this.cells[x][y];
                if (item.isSpecial() && this.isInsideBoard(x, y)) {
                    ++matches;
                }
            }
        }

        // With no candidate, random is 0 but nothing is picked, and bonusCountdown stays below
        // zero, so act() calls this again on the next frame.
        int random = (int) Math.floor(Math.random() * matches);

        for (x = 0; x < columns; ++x) {
            for (y = 0; y < rows; ++y) {
                MapItem item = this.cells[x][y];
                if (item.isSpecial() && this.isInsideBoard(x, y)) {
                    if (random == 0) {
                        // A cover that handles input fires with onRelease and restarts the
                        // countdown at bonusDelay.
                        if (item.cover != null && item.cover instanceof InputHandler) {
                            swapMatching(item.cover);
                            ((InputHandler) item.cover).onRelease();
                            bonusCountdown = bonusDelay;
                        }

                        if (item.jewel != null && item.jewel instanceof InputHandler) {
                            swapMatching(item.jewel);
                            ((InputHandler) item.jewel).onRelease();
                            bonusCountdown = bonusDelay;
                        }

                        // Cover, jewel and special triggers can all fire on the chosen cell, and a
                        // special trigger runs last, so its specialBonusDelay wins over bonusDelay.
                        if (item.jewel != null && item.jewel.findSpecialCoating() != null) {
                            swapMatching(item.jewel);
                            item.jewel.findSpecialCoating().onRelease();
                            bonusCountdown = specialBonusDelay;
                        }
                    }

                    --random;
                }
            }
        }

    }

    /**
     * Scale factor from texture pixels to board pixels, set in buildBoard.
     */
    public final float getUnitSize() {
        return this.unitSize;
    }

    /**
     * Height of a board fitted by width alone: rows sides plus 0.2 of a side. For example,
     * screenWidth 720 and sideMargin 36 give a side of 92.57 and a height of 833.14 + 18.51 =
     * 851.66.
     */
    public final float getBoardHeight() {
        float side = (screenWidth - 2 * this.sideMargin) / this.columns;
        return side * this.rows + 0.1f * side * 2.0f;
    }

    /**
     * Calls onCancel on every cover, jewel and special coating that handles input; act() calls
     * this after a reshuffle.
     */
    public final void cancelBonuses() {
        for (int col = 0; col < columns; ++col) {
            for (int row = 0; row < rows; ++row) {
                if (cells != null) {
                    MapItem item = cells[col][row];
                    if (item != null) {
                        if (item.cover != null && item.cover instanceof InputHandler)
                            ((InputHandler) item.cover).onCancel();
                        if (item.jewel != null && item.jewel instanceof InputHandler)
                            ((InputHandler) item.jewel).onCancel();
                        if (item.jewel != null && item.jewel.findSpecialCoating() != null)
                            item.jewel.findSpecialCoating().onCancel();
                    }
                }
            }
        }
    }

    /**
     * True when no jewel in a cell is moving, removing, dragging, disappearing, destroyed or
     * pressed, no tile is falling, and no stone is in flight.
     */
    public final boolean isIdle() {
        int col;
        Tile tile;
        col = 0;
        while (col < columns) {
            for (int row = 0; row < rows; ++row) {

                tile = cells[col][row].jewel;
                if (tile != null && (tile.moving || tile.removing || tile.dragging || tile.disappearing || tile.destroyed || tile.pressed)) {
                    return false;
                }
            }

            ++col;
        }

        if (jewelsInMove.isEmpty() && stonesInFlight == 0) return true;
        else return false;
    }

    /**
     * True while a shuffle moves the jewels (shuffling is raised for it); LevelScreen does not
     * autosave then.
     */
    public final boolean isShuffling() {
        return shuffling;
    }

    /**
     * Lets play begin: swipes and autoplay are enabled, a processing pass is forced, the side bar
     * starts, the games-without-ads counter rises, and an interstitial may show.
     */
    public final void startGame() {
        boardChecked = true;
        boardChanged = true;
        SpaceGemsGame.getInstance().levelScreen.sideBar.active = true;
        SpaceGemsGame.getInstance().ads.settings.games_started_without_ads++;
        LevelResultScreen.showInterstitial();
    }
}
