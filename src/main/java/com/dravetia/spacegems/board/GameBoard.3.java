package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.ActorFactory;
import com.dravetia.spacegems.effects.Countable;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.effects.PathFollowAction;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.JokerTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.game.effects.MeteorStone;
import com.dravetia.spacegems.hud.Obstacle;

import java.util.ArrayList;

// The game board: animates matched jewels, shuffles the board, blasts cells around a bonus,
// clears a cell and merges special pieces.
public class GameBoard extends OrderedGroup implements com.badlogic.gdx.l {
    public int columns = 7;
    public int rows = 9;
    public boolean animating = false;
    public boolean locked = false;
    public boolean bonusMode = false;
    public int matchCount = 0;
    public boolean boardChanged = false;
    public boolean finished = false;
    /**
     * Indexed [col][row], columns by rows.
     */
    public MapItem[][] cells;
    int hintY;
    float cellSize;
    boolean levelEnding;
    public boolean outOfSpace;
    /**
     * Raised while a joker scales up in animateMatch and lowered when spinJoker is called.
     */
    int lockDepth;
    int bonusCount;
    int remainingHints;
    boolean customLevel;

    interface CellPredicate {
        boolean test(int col, int row);
    }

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

    final class Motion {
        public float offsetX = 0.0F;
        public float offsetY = 0.0F;
        public boolean finished = false;
    }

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
            // Returns a copy, so callers cannot change the shared table.
            return (int[]) VALUES.clone();
        }

        protected Direction() {
        }
    }

    /**
     * Runs once per joker, since seen blocks repeats. lockDepth is raised here and lowered in the
     * first callback after the 0.2-second scale, so it stays raised only for that span.
     */
    private void animateMatch(final JokerTile joker, final int kind, final int col, final int row) {
        if (!joker.seen) {
            joker.seen = true;
            ++this.lockDepth;
            this.cells[col][row].setJewel(null, 32);
            this.prepareTile(joker);
            joker.setCount(60);
            this.insertOrdered((Countable) joker, 60);
            joker.a(com.badlogic.gdx.f.a.a.a.a(
                    com.badlogic.gdx.f.a.a.a.b(aD * 2.0F, aD * 2.0F, 0.2F, null),
                    com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                @Override
                public final void run() {
                    GameBoard.this.spinJoker(joker, kind);
                    --GameBoard.this.lockDepth;
                }
            }), com.badlogic.gdx.f.a.a.a.a(this.countJewels(kind) * 0.1F), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                @Override
                public final void run() {
                    joker.consumeCoatings();
                    if (GameBoard.this.cells[col][row].obstacle != null) {
                        GameBoard.this.cells[col][row].obstacle.overlay = true;
                    }
                    GameBoard.this.refreshNeighbors(col, row);
                    GameBoard.this.markDirty(col, row);
                    GameBoard.this.boardChanged = true;
                }
            })));
            joker.isDragging();
        }
    }

    private static void updateEffects(final ArrayList<com.badlogic.gdx.graphics.g2d.h.a> bonusParticles,
            final com.badlogic.gdx.graphics.g2d.h pool, final com.badlogic.gdx.graphics.g2d.b batch) {
        for (int i = bonusParticles.size(), j = 0; j < i; ++j) {
            final com.badlogic.gdx.graphics.g2d.h.a effect = bonusParticles.get(j);
            effect.a(com.badlogic.gdx.g.b.e());
            effect.a(batch);
            effect.c();
            if (effect.c()) {
                // Removing shifts later entries down, so the bound and the index both step back to
                // visit the next effect. Finished effects go back to the pool.
                bonusParticles.remove(j);
                --i;
                --j;
                pool.a(effect);
            }
        }
    }

    /**
     * Tags at most one tile: the JewelTile with the highest lastUpdate that has no top coating, no
     * tag, and a ready cover or none. Ties keep the earliest in the list, and an empty list or no
     * match tags nothing. Starting at -1 means a tile at -1 or below is never picked.
     */
    private void markBestCandidate(final ArrayList<Tile> list, final String value) {
        float lastUpdate = -1.0f;
        Tile best = null;
        for (final Tile tile : list) {
            final MapItem mapItem = this.cells[tile.col][tile.row];
            boolean ready = true;
            // markReady is called for every listed tile whose cell has a cover, not only for the
            // chosen one.
            if (mapItem.cover != null && !mapItem.cover.markReady()) {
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

    private boolean refillBoard(final int mode, final boolean reattach, final float delay) {
        final int lastCol = this.columns - 1;
        final int lastRow = this.rows - 1;
        int attempts = 20;
        Tile[][] shuffled;
        do {
            final boolean[][] taken = new boolean[this.columns][this.rows];
            shuffled = new Tile[this.columns][this.rows];
            for (int j = 0; j < this.columns; ++j) {
                for (int k = 0; k < this.rows; ++k) {
                    shuffled[j][k] = null;
                    // Cells that cannot be selected start out taken, so no jewel is ever placed on
                    // them. The free cells then match the jewels to place one for one, so each
                    // jewel still finds a free cell by its third sweep, which may use its own.
                    taken[j][k] = !this.cells[j][k].canSelect(reattach);
                }
            }
            int lastX = -1;
            int lastY = -1;
            for (int col = 0; col <= lastCol; ++col) {
                for (int row = 0; row <= lastRow; ++row) {
                    if (this.cells[col][row].canSelect(reattach)) {
                        // Picks a random start cell on the board. With 7 columns, lastCol is 6 and
                        // Math.random() * 6.999 floors to 0..6.
                        int x = (int) Math.floor(Math.random() * (lastCol + 0.999));
                        int y = (int) Math.floor(Math.random() * (lastRow + 0.999));
                        // Scan from a random cell for a free one; after the sweeps run out the
                        // jewel is swapped with the one placed last.
                        int sweeps = 3;
                        while (true) {
                            // The first two sweeps skip the jewel's own cell, so a jewel keeps its
                            // place only when the last sweep finds no other free cell.
                            if ((!taken[x][y] || sweeps <= 0) && (sweeps <= 1 || x != col || y != row)) {
                                if (sweeps > 0) {
                                    taken[x][y] = true;
                                    shuffled[x][y] = this.cells[col][row].jewel;
                                    lastX = x;
                                    lastY = y;
                                    break;
                                }
                                if (lastX >= 0) {
                                    taken[col][row] = true;
                                    shuffled[col][row] = shuffled[lastX][lastY];
                                    shuffled[lastX][lastY] = this.cells[col][row].jewel;
                                }
                                break;
                            }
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
            for (int col = 0; col <= lastCol; ++col) {
                for (int row = 0; row <= lastRow; ++row) {
                    final Tile jewel = shuffled[col][row];
                    if (jewel != null) {
                        // Clearing the cell first detaches what it held before the new jewel goes
                        // in; the tile's own col and row are then set to match.
                        this.cells[col][row].setJewel(null, 20);
                        this.cells[col][row].setJewel(jewel, 21);
                        shuffled[col][row].col = col;
                        shuffled[col][row].row = row;
                    }
                }
            }
            --attempts;
        } while (this.collectMerges(false, true) == 0 && attempts > 0 && !reattach);
        // Each pass has already written its result into cells, so on this path the board keeps the
        // last shuffle, input is locked, and the message appears after one second.
        if (attempts <= 0 && !reattach) {
            this.a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(1.0F), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                @Override
                public final void run() {
                    SpaceGemsGame.getInstance().screenRouter.showMessage("NO SPACE");
                }
            })));
            this.setLocked(true);
            this.outOfSpace = true;
            return false;
        }
        for (int col = 0; col <= lastCol; ++col) {
            for (int row = 0; row <= lastRow; ++row) {
                final Tile jewel = shuffled[col][row];
                if (jewel != null) {
                    if (reattach) {
                        this.prepareTile(jewel);
                        this.b((com.badlogic.gdx.f.a.b_2) jewel);
                    }
                    if (mode != Mode.FIRST) {
                        float duration;
                        if (mode == Mode.DIAGONAL) {
                            shuffled[col][row].a(ActorFactory.createCurvePath(jewel.g_3, jewel.h_3,
                                    this.cells[col][row].centerX, this.cells[col][row].centerY, 3.0F));
                            duration = 0.5F;
                        } else {
                            final Tile tile = shuffled[col][row];
                            final com.badlogic.gdx.f.a.a.c wait = com.badlogic.gdx.f.a.a.a.a(delay);
                            // The path starts from the tile's current coordinates, read before any
                            // action moves it.
                            final float startX = jewel.g_3;
                            final float startY = jewel.h_3;
                            final float endX = this.cells[col][row].centerX;
                            final float endY = this.cells[col][row].centerY;
                            // Start and end of the cubic path; the two control points are filled
                            // in below from the outline walk.
                            final com.badlogic.gdx.math.n[] points = {new com.badlogic.gdx.math.n(startX, startY), null, null,
                                    new com.badlogic.gdx.math.n(endX, endY)};
                            final float width = SpaceGemsGame.getInstance().screenRouter.board.aB;
                            final float height = SpaceGemsGame.getInstance().screenRouter.board.aC;
                            // The outline walk moves in steps of a tenth of the board height; a
                            // height of 900 gives 90.
                            final int step = Math.round(height / 10.0F);
                            // Walk the board's edge to find the steps nearest the start and the end;
                            // the curve's control points lie a third and two thirds of the way between them.
                            int side = 0;
                            int startStep = 0;
                            int endStep = 0;
                            int steps = 0;
                            float walkX = 0.0F;
                            float walkY = 0.0F;
                            float startDistance = 2.1474836E09F;
                            float endDistance = 2.1474836E09F;
                            // Walks the outline from the origin: out along x to width, up y to
                            // height, back along x to 0, then down y to 0. Keeps the step nearest
                            // the start and the step nearest the end, by x distance plus y
                            // distance.
                            while (side < 4) {
                                steps++;
                                switch (side) {
                                    case 0:
                                        walkX += (float) step;
                                        if (walkX > width) {
                                            side++;
                                            walkX = width;
                                        }
                                        break;
                                    case 1:
                                        walkY += (float) step;
                                        if (walkY > height) {
                                            side++;
                                            walkY = height;
                                        }
                                        break;
                                    case 2:
                                        walkX -= (float) step;
                                        if (walkX < 0.0F) {
                                            side++;
                                            walkX = 0.0F;
                                        }
                                        break;
                                    case 3:
                                        walkY -= (float) step;
                                        if (walkY < 0.0F) {
                                            side++;
                                            walkY = 0.0F;
                                        }
                                        break;
                                    default:
                                        break;
                                }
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
                            // Makes the path run forward around the outline: start step 10, end
                            // step 4 and 40 steps give an end step of 44.
                            if (endStep < startStep) {
                                endStep += steps;
                            }
                            // Both operands are ints, so the division already truncates. For 10
                            // and 44 the third is 11, so the control steps are 21 and 32.
                            final int third = Math.round((endStep - startStep) / 3);
                            int firstStep = startStep + third;
                            int secondStep = startStep + third * 2;
                            // Wraps control steps that run past the last step back onto the
                            // outline.
                            while (firstStep > steps) {
                                firstStep -= steps;
                            }
                            while (secondStep > steps) {
                                secondStep -= steps;
                            }
                            // Repeats the first walk exactly, so the step counts line up and each
                            // control step maps to its outline point.
                            int side2 = 0;
                            int count = 0;
                            float pointX = 0.0F;
                            float pointY = 0.0F;
                            while (side2 < 4) {
                                count++;
                                switch (side2) {
                                    case 0:
                                        pointX += (float) step;
                                        if (pointX > width) {
                                            side2++;
                                            pointX = width;
                                        }
                                        break;
                                    case 1:
                                        pointY += (float) step;
                                        if (pointY > height) {
                                            side2++;
                                            pointY = height;
                                        }
                                        break;
                                    case 2:
                                        pointX -= (float) step;
                                        if (pointX < 0.0F) {
                                            side2++;
                                            pointX = 0.0F;
                                        }
                                        break;
                                    case 3:
                                        pointY -= (float) step;
                                        if (pointY < 0.0F) {
                                            side2++;
                                            pointY = 0.0F;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (count == firstStep) {
                                    points[1] = new com.badlogic.gdx.math.n(pointX, pointY);
                                }
                                if (count == secondStep) {
                                    points[2] = new com.badlogic.gdx.math.n(pointX, pointY);
                                }
                            }
                            // Falls back to the origin if a control step was never reached.
                            if (points[1] == null) {
                                points[1] = new com.badlogic.gdx.math.n(0.0F, 0.0F);
                            }
                            if (points[2] == null) {
                                points[2] = new com.badlogic.gdx.math.n(0.0F, 0.0F);
                            }
                            tile.a(com.badlogic.gdx.f.a.a.a.a(wait,
                                    PathFollowAction.obtain(new com.badlogic.gdx.math.b(points), 1.0F)));
                            duration = 1.0F;
                        }
                        // Set for the move and cleared by each tile's end action after delay plus
                        // duration plus 0.2 seconds. With a 0.3 delay on the edge path that is 0.3
                        // + 1.0 + 0.2 = 1.5. Every moved tile uses the same offset.
                        this.levelEnding = true;
                        final Tile moved = jewel;
                        shuffled[col][row].a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(delay + duration + 0.2F),
                                com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                            @Override
                            public final void run() {
                                GameBoard.this.levelEnding = false;
                                GameBoard.this.boardChanged = true;
                                // Reattached tiles were added to this group before moving and go
                                // back into the ordered list at their own count once they arrive.
                                if (reattach) {
                                    GameBoard.this.prepareTile(moved);
                                    GameBoard.this.insertOrdered((Countable) moved, moved.getCount());
                                }
                            }
                        })));
                    } else {
                        // Mode.FIRST takes no path and no end action; the tile is given its cell
                        // centre directly.
                        shuffled[col][row].a(this.cells[col][row].centerX, this.cells[col][row].centerY, 1);
                    }
                }
            }
        }
        return true;
    }

    private void blastAround(int hintCount, final int col, final int row) {
        // Nothing happens once remainingHints is zero or less.
        if (this.remainingHints <= 0) {
            return;
        }
        final float targetX = this.cells[col][row].centerX;
        final float targetY = this.cells[col][row].centerY;
        float n = 0.0f;
        for (int j = 0; j < this.columns; ++j) {
            for (int k = 0; k < this.rows; ++k) {
                // Every coated, non-ignored jewel is launched first, each 0.5 seconds after the
                // last. Each launch counts against both hintCount and remainingHints, and neither
                // is checked inside this loop, so both can drop below zero.
                if (this.cells[j][k].jewel != null && this.cells[j][k].jewel.hasMatchCoating() && !this.cells[j][k].ignored) {
                    this.launchGem(j, k, n, targetX, targetY, MeteorStone.Kind.BLAST);
                    n += 0.5f;
                    --hintCount;
                    --this.remainingHints;
                }
            }
        }
        // Each remaining count launches one random non-ignored jewel. The stagger carries on, so
        // the third launch overall starts at 1.0 seconds.
        while (hintCount > 0) {
            --hintCount;
            int available = 0;
            for (int l = 0; l < this.columns; ++l) {
                for (int m = 0; m < this.rows; ++m) {
                    if (this.cells[l][m].jewel != null && !this.cells[l][m].ignored) {
                        ++available;
                    }
                }
            }
            // pick lies in 0..available-1 and drops once per eligible cell, so exactly one cell
            // reaches zero. With no eligible cell nothing launches, but the count still falls and
            // the loop ends.
            int pick = (int) Math.floor((double) available * Math.random());
            for (int l = 0; l < this.columns; ++l) {
                for (int m = 0; m < this.rows; ++m) {
                    if (this.cells[l][m].jewel != null && !this.cells[l][m].ignored) {
                        if (pick == 0) {
                            this.launchGem(l, m, n, targetX, targetY, MeteorStone.Kind.BLAST);
                            n += 0.5f;
                            --this.remainingHints;
                        }
                        --pick;
                    }
                }
            }
        }
    }

    /**
     * When jewelInteraction is true the cell must hold a jewel. That jewel leaves the cell only if
     * it cannot interact once its coatings are consumed.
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
            mapItem.obstacle.advance();
            // The obstacle is dropped once advancing leaves it not alive; the cover likewise once
            // stepCount is false.
            if (!mapItem.obstacle.alive) {
                mapItem.obstacle = null;
            }
        }
        if (mapItem.cover != null) {
            mapItem.cover.peekTopCoating();
            if (!mapItem.cover.stepCount) {
                mapItem.cover = null;
            }
        }
    }

    // Both tiles need a bonus coating; each then receives the bonus coatings the other lacks.
    private static boolean mergeSpecials(final Tile first, final Tile second) {
        if (first != null && second != null) {
            // If either tile lacks a bonus coating, the merge returns false with nothing changed.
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
            int merged = 0;
            // Pass 0 copies into second, pass 1 into first. Coatings that pass 0 gave second
            // already exist on first, so pass 1 does not copy them back.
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
                        // M3 outranks M2 and G5 outranks g5. The lower code is not added beside
                        // the higher one, and adding the higher one removes the lower. The equals
                        // checks are case-sensitive.
                        if (!code.equals("M2") || target.findCoatingByName("M3") == null) {
                            if (code.equals("M3") && target.findCoatingByName("M2") != null) {
                                target.removeCoating(target.findCoatingByName("M2"));
                            }
                            if (!code.equals("g5") || target.findCoatingByName("G5") == null) {
                                if (code.equals("G5") && target.findCoatingByName("g5") != null) {
                                    target.removeCoating(target.findCoatingByName("g5"));
                                }
                                final Obstacle create = Obstacle.create(code, target);
                                target.addCoating(create);
                                // The new coating pops to twice its size over 0.2 seconds, then
                                // settles back to normal over 0.5.
                                create.a(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.b(2.0F, 2.0F, 0.2F, null),
                                        com.badlogic.gdx.f.a.a.a.b(1.0F, 1.0F, 0.5F, com.badlogic.gdx.math.e.J)));
                                ++merged;
                            }
                        }
                    }
                }
            }
            // True only if something was added; two tiles with the same bonus codes return false.
            if (merged > 0) {
                return true;
            }
        }
        return false;
    }
}
