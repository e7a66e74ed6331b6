package com.dravetia.spacegems.board;

import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.actors.JewelTile;
import com.dravetia.spacegems.actors.JokerTile;
import com.dravetia.spacegems.actors.Tile;
import com.dravetia.spacegems.covers.Cover;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.effects.Point;
import com.dravetia.spacegems.effects.SoundHolder;
import com.dravetia.spacegems.hud.ArrowTile;
import com.dravetia.spacegems.hud.FlashIcon;
import com.dravetia.spacegems.hud.Fire;
import com.dravetia.spacegems.hud.Obstacle;
import com.dravetia.spacegems.game.effects.MeteorStone;

public class GameBoard extends OrderedGroup implements com.badlogic.gdx.l {

    public MapItem[][] cells;

    public int columns = 7;
    public int rows = 9;
    float cellSize2 = screenWidth / 20.0F;
    public float animOffset;

    public boolean locked = false;
    public boolean boardChanged = false;
    int pendingCount;
    boolean animating = false;
    public boolean animating3 = false;
    public boolean hintVisible = false;
    int hintY;
    int bonusCount;

    interface CellPredicate {
        boolean test(int x, int y);
    }

    static final class Mode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int DIAGONAL = 3;

        private static final int[] VALUES = {FIRST, SECOND, DIAGONAL};

        protected Mode() {
        }

    }

    final class Motion {
        public float offsetX = 0f;
        public float offsetY = 0f;
        public boolean finished = false;

    }

    /** Fires every idle gem of the given color towards the joker, nearest rings first; returns the last delay. */
    static float launchColorGems(GameBoard board, JokerTile joker, int color) {
        int col = joker.gridX;
        int row = joker.gridY;
        float delay = 0.0F;
        // Rings grow out to the larger board side, so a joker in a corner still reaches the far
        // edge.
        for (int ring = 1; ring <= Math.max(board.rows, board.columns); ring++) {
            for (int x = col - ring; x < col + ring; x++) {
                for (int y = row - ring; y < row + ring; y++) {
                    if (x >= 0 && y >= 0 && x < board.columns && y < board.rows) {
                        Tile tile = board.cells[x][y].jewel;
                        // Launching marks the cell ignored, so the ignored check keeps a gem
                        // already fired from an inner ring from firing again when a wider ring
                        // covers the same cell.
                        if (tile != null && tile instanceof JewelTile && !board.cells[x][y].ignored && tile.isIdle()
                                && ((JewelTile) tile).color == color) {
                            board.launchGem(x, y, delay, joker.groupX, joker.groupY, MeteorStone.Kind.KIND_3);
                            // Each gem is fired 0.1 s after the previous one. With 5 gems the
                            // returned delay is 0.5 s, roughly when the last one starts flying.
                            delay += 0.1;
                        }
                    }
                }
            }
        }
        board.animating = true;
        return delay;
    }

    /** Count consecutive tiles of the same color along a direction, stopping at the blocked cell. */
    private int countRun(int startX, int startY, int color, int dir, int blockX, int blockY) {
        int x = startX, y = startY, count = 0;
        // A negative color never matches and counts as 0.
        if (color < 0) return 0;
        while (true) {
            Point next = makePoint(x, y, dir);
            x = next.x; y = next.y;
            next.pooled = true;
            // The point is released back to the pool once its coordinates are copied, so it must
            // not be read after this.
            if (y < 0 || y >= rows || x < 0 || x >= columns) break;
            // The blocked cell is the other half of a swap, so it ends the run and is never
            // counted.
            if (y == blockY && x == blockX) break;
            Tile jewel = cells[x][y].jewel;
            Cover cover = cells[x][y].cover;
            if (jewel == null || !jewel.isMatchable()) break;
            if (cover != null && !cover.allowsMatch()) break;
            if (!(jewel instanceof JewelTile)) break;
            if (((JewelTile) jewel).color != color) break;
            count++;
        }
        return count;
    }

    private int collectMerges(boolean countOnly, boolean stopAtFirst) {
        int srcX = 0, srcY = 0, dstX = 0, dstY = 0, bestCount = 0, matchCount = 0;
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                // Only two directions per cell are tried.
                for (int dir = 0; dir < 2; dir++) {
                    if (cells[x][y].isSwappable()) {
                        Point neighbor = makePoint(x, y, dir);
                        int nx = neighbor.x, ny = neighbor.y;
                        neighbor.pooled = true;
                        if (ny >= 0 && ny < rows && nx >= 0 && nx < columns) {
                            if (cells[nx][ny].isSwappable()) {
                                int count = countMatches(x, y, nx, ny);
                                if (count > 0) {
                                    // The comparison is strict, so on equal counts the first pair
                                    // in column-then-row order is kept. The best pair is tracked
                                    // only in countOnly mode.
                                    if (countOnly && count > bestCount) {
                                        srcX = x; srcY = y; dstX = nx; dstY = ny;
                                        bestCount = count;
                                    }
                                    matchCount++;
                                    // stopAtFirst returns before any swap is animated.
                                    if (stopAtFirst) return 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The best swap is animated only in countOnly mode. Without it, bestCount stays 0.
        if (bestCount > 0) {
            animateSwap(srcX, srcY, dstX, dstY);
        }
        // The result is the number of swappable neighbor pairs that would match, not the best
        // match size.
        return matchCount;
    }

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
            d++;
            // The direction index wraps at dirCount. With 8 directions and a start of 2, the order
            // is 2 to 7, then 0 and 1. Returns null when no in-bounds neighbor passes the
            // predicate.
            if (d == dirCount) d = 0;
        }
        return null;
    }

    private void launchGem(final int targetX, final int targetY, float delay, final float angle, final float distance, final int kind) {
        // The target cell's position is read here, before any movement, and fixes the landing
        // point.
        cells[targetX][targetY].ignored = true;
        final float baseX = cells[targetX][targetY].posX;
        final float baseY = cells[targetX][targetY].posY;

        float flyDuration = 0f;

        // kinds 4 to 7 pull back briefly before flying in
        boolean hasTrail = (kind == MeteorStone.Kind.KIND_4 || kind == MeteorStone.Kind.KIND_5 || kind == MeteorStone.Kind.KIND_6 || kind == MeteorStone.Kind.KIND_7);
        float trailTime = hasTrail ? 0.2f : 0f;

        final MeteorStone stone = new MeteorStone(kind);
        stone.spawnX = targetX;
        stone.spawnY = targetY;

        if (kind == MeteorStone.Kind.KIND_1) {
            // drops straight down from above its cell
            stone.setPosition(baseX, originY + baseY);
            stone.setScale(unitSize);
            flyDuration = 0.1f;
        } else {
            // The stone starts at (angle, distance), and its heading is the vector from there to
            // the cell.
            stone.setPosition(angle, distance);
            final float dx = baseX - angle;
            final float dy = baseY - distance;
            float rotation = (float) (180 * Math.atan2(dy, dx) / Math.PI);
            stone.setRotation(90.0F + rotation);
            // setRotation takes the raw atan2 angle in (-180, 180]. Only the quadrant tests below
            // need it moved into 0 to 360.
            if (rotation < 0) rotation += 360;

            // the tail's clip area depends on the flight direction
            if (kind == MeteorStone.Kind.KIND_2) {
                if (rotation > 135)
                    stone.tail.clipTransform = new com.badlogic.gdx.math.l(groupX + angle - com.badlogic.gdx.g.b.a() * 2 + animOffset * 0.5f, groupY + distance, com.badlogic.gdx.g.b.a() * 2, com.badlogic.gdx.g.b.b());
                else if (rotation < 45)
                    stone.tail.clipTransform = new com.badlogic.gdx.math.l(groupX + angle - animOffset * 0.5f, groupY + distance, com.badlogic.gdx.g.b.a() * 2, com.badlogic.gdx.g.b.b());
                else
                    stone.tail.clipTransform = new com.badlogic.gdx.math.l(groupX + angle - com.badlogic.gdx.g.b.a(), groupY + distance, com.badlogic.gdx.g.b.a() * 2, com.badlogic.gdx.g.b.b());
            }

            if (kind == MeteorStone.Kind.KIND_3) {
                if (rotation < 45 || rotation >= 315)
                    stone.tail.clipTransform = new com.badlogic.gdx.math.l(groupX + angle, groupY + distance - com.badlogic.gdx.g.b.b(), com.badlogic.gdx.g.b.a(), com.badlogic.gdx.g.b.b() * 2);
                else if (rotation >= 45 && rotation < 135)
                    stone.tail.clipTransform = new com.badlogic.gdx.math.l(groupX - com.badlogic.gdx.g.b.a() + angle, groupY + distance, com.badlogic.gdx.g.b.a() * 2, com.badlogic.gdx.g.b.b());
                else if (rotation >= 135 && rotation < 225)
                    stone.tail.clipTransform = new com.badlogic.gdx.math.l(groupX + angle - com.badlogic.gdx.g.b.a(), groupY + distance - com.badlogic.gdx.g.b.b(), com.badlogic.gdx.g.b.a(), com.badlogic.gdx.g.b.b() * 2);
                else
                    stone.tail.clipTransform = new com.badlogic.gdx.math.l(groupX - com.badlogic.gdx.g.b.a() + angle, groupY + distance - com.badlogic.gdx.g.b.b(), com.badlogic.gdx.g.b.a() * 2, com.badlogic.gdx.g.b.b());
            }

            // flight time grows with the distance
            float distLen = (float) Math.sqrt(dx * dx + dy * dy);
            // A flight as long as originY takes 0.4 s, and half that length takes 0.2 s.
            flyDuration = distLen / originY * 0.4f;

            // starts small and grows to full size while flying
            stone.setScale(unitSize * 0.1f);
            // The stone grows from a tenth of unitSize to full size over the first half of the
            // flight.
            stone.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(delay), com.badlogic.gdx.f.a.a.a.b(unitSize, unitSize, flyDuration / 2, null)));
        }
        // Stones go on layer 59, so they draw above the board tiles.
        stone.setLayer(59);
        addToLayer(stone, 59);

        com.badlogic.gdx.f.a.a.c startDelay = com.badlogic.gdx.f.a.a.a.a(delay);
        // fly to the board position
        com.badlogic.gdx.f.a.a.f flyIn = com.badlogic.gdx.f.a.a.a.a(baseX, baseY, flyDuration, null);
        com.badlogic.gdx.f.a.a.l playSound = com.badlogic.gdx.f.a.a.a.a(new Runnable() {
            @Override
            public final void run() {
                SoundHolder x1;
                // Kinds 2 to 5 stay silent, kind 1 plays the drop sound, and every other kind
                // plays the impact sound.
                switch (kind) {
                    case MeteorStone.Kind.KIND_1:
                        x1 = SpacegemsGame.getInstance().effects.dropSound;
                        break;
                    case MeteorStone.Kind.KIND_2:
                    case MeteorStone.Kind.KIND_3:
                    case MeteorStone.Kind.KIND_4:
                    case MeteorStone.Kind.KIND_5:
                        return;
                    default:
                        x1 = SpacegemsGame.getInstance().effects.impactSound;
                        break;
                }
                x1.play();
            }
        });
        // on arrival: unlock the cell and mark the board as changed
        com.badlogic.gdx.f.a.a.l unlockCell = com.badlogic.gdx.f.a.a.a.a(new Runnable() {
            @Override
            public final void run() {
                MapItem n1 = GameBoard.this.cells[stone.spawnX][stone.spawnY];
                n1.ignored = false;
                // The cell stays ignored for the whole flight, so scans skip it until the stone
                // lands.
                n1.locked = true;
                // pendingCount goes up once per launch and down here on arrival, so it counts
                // stones still in flight.
                GameBoard.this.pendingCount--;
                GameBoard.this.boardChanged = true;
            }
        });
        stone.landed = false;
        com.badlogic.gdx.f.a.a.l markLanded = com.badlogic.gdx.f.a.a.a.a(new Runnable() {
            @Override
            public final void run() {
                stone.landed = true;
            }
        });
        // Trail kinds first move back by 20% of the flight vector over 0.2 s, then fly in.
        // trailTime is added to every later timing so the effects stay in step.
        stone.addAction(!hasTrail
                ? com.badlogic.gdx.f.a.a.a.a(startDelay, markLanded, playSound, flyIn, unlockCell)
                : com.badlogic.gdx.f.a.a.a.a(startDelay, markLanded, playSound,
                com.badlogic.gdx.f.a.a.a.a(angle - (baseX - angle) * 0.2F, distance - (baseY - distance) * 0.2F, trailTime, com.badlogic.gdx.math.e.u),
                flyIn, unlockCell));

        if (stone.tail != null) {
            float drift = kind == MeteorStone.Kind.KIND_3 ? 0.5f : 1f;
            stone.tail.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(delay), com.badlogic.gdx.f.a.a.a.b(1f, 40f, flyDuration + trailTime, null), com.badlogic.gdx.f.a.a.a.b(0.0F, drift)));
        }

        stone.body.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(delay + flyDuration + trailTime + 0.1f), com.badlogic.gdx.f.a.a.a.b(0.0F, 1.0F)));
        // When the flight ends, the body grows to three times its size over 1 s, and then the
        // stone is removed from its layer.
        stone.body.addAction(com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(delay + flyDuration + trailTime), com.badlogic.gdx.f.a.a.a.b(3.0F, 3.0F, 1f, null), com.badlogic.gdx.f.a.a.a.a(new Runnable() {
            @Override
            public final void run() {
                GameBoard.this.removeFromLayer(stone);
            }
        })));
        // This is counted at setup, before any action runs, so pendingCount is above 0 as soon as
        // a launch is queued.
        pendingCount++;
    }

    private void triggerCell(int cx, int cy, boolean checkToggle) {
        if (checkToggle) refreshNeighbors(cx, cy);
        markDirty(cx, cy);
        Cover cover = cells[cx][cy].cover;
        // An empty cell, a pressed jewel or an already selected cover only marks the overlay and
        // returns. Because of this, a cover that was selected earlier is not hit again when
        // chained blasts reach the cell a second time.
        if (cells[cx][cy].jewel == null || cells[cx][cy].jewel.pressed || (cover != null && cover.selected)) {
            if (cells[cx][cy].cover != null) {
                cells[cx][cy].cover.selected = true;
            } else if (cells[cx][cy].obstacle != null) {
                cells[cx][cy].obstacle.overlay = true;
            }
            return;
        }

        // Only a jewel that is breakable, hittable and not moving or being removed takes a hit or
        // sets off its items. Any other jewel falls through to marking its cover or obstacle.
        if (cells[cx][cy].jewel.isBreakable() && !cells[cx][cy].jewel.moving && !cells[cx][cy].jewel.removing && cells[cx][cy].jewel.isHittable()) {
            // A cover that absorbs the hit is selected instead, and the jewel is not marked as
            // hit.
            if (cover == null || !cover.absorbsHit()) {
                cells[cx][cy].jewel.setHit(true);
            } else {
                cover.selected = true;
            }

            // Items are walked from last to first, and an item whose stopsChain is true ends the
            // walk, so items before it never fire.
            for (int s = cells[cx][cy].jewel.getItemCount() - 1; s >= 0; s--) {
                Obstacle item = cells[cx][cy].jewel.getItem(s);
                if (item == null) continue;
                if (item.stopsChain()) break;
                if (item instanceof FlashIcon) {
                    FlashIcon rock = (FlashIcon) item;
                    final int pickColor;
                    if (cells[cx][cy].jewel instanceof JewelTile) {
                        pickColor = ((JewelTile) cells[cx][cy].jewel).color;
                    } else {
                        // When the jewel is not a JewelTile, jokers hit by the blast get color 1.
                        pickColor = 1;
                    }
                    if (rock.direction == FlashIcon.Direction.LEFT) {
                        for (int y = 0; y < rows; y++) {
                            // An unused joker in the blast line gets a color match instead of a
                            // hit. Every other cell, including the origin, is triggered without
                            // refreshing its neighbors.
                            if (cells[cx][y].jewel instanceof JokerTile && !cells[cx][y].jewel.isUsed()) {
                                animateMatch((JokerTile) cells[cx][y].jewel, pickColor, cx, y);
                            } else {
                                triggerCell(cx, y, false);
                            }
                            // Jewels up to two columns to each side are only pushed, not
                            // triggered.
                            for (int x = cx - 2; x <= cx + 2; x++) {
                                if (x >= 0 && x < columns && cells[x][y].jewel != null && x != cx) {
                                    // Integer division happens before Math.round, so the midpoint
                                    // rounds down: cy 3 and y 6 give row 4.
                                    int midY = Math.round((cy + y) / 2);
                                    cells[x][y].jewel.pushFrom(cells[cx][midY].posX, cells[cx][midY].posY, cells[x][y].posX, cells[x][y].posY, 0.02f);
                                }
                            }
                        }
                    } else {
                        for (int x = 0; x < columns; x++) {
                            if (cells[x][cy].jewel instanceof JokerTile && !cells[x][cy].jewel.isUsed()) {
                                animateMatch((JokerTile) cells[x][cy].jewel, pickColor, x, cy);
                            } else {
                                triggerCell(x, cy, false);
                            }
                            for (int y = cy - 2; y <= cy + 2; y++) {
                                if (y >= 0 && y < rows && cells[x][y].jewel != null && y != cy) {
                                    int midX = Math.round((cx + x) / 2);
                                    cells[x][y].jewel.pushFrom(cells[midX][cy].posX, cells[midX][cy].posY, cells[x][y].posX, cells[x][y].posY, 0.02f);
                                }
                            }
                        }
                    }
                    SpacegemsGame.getInstance().effects.lineBlastSound.play();
                    bonusCount++;
                }
                if (item instanceof Fire) {
                    final int pickColor;
                    if (cells[cx][cy].jewel instanceof JewelTile) {
                        pickColor = ((JewelTile) cells[cx][cy].jewel).color;
                    } else {
                        pickColor = 1;
                    }
                    // The 3x3 area is clipped at the board edges, so a corner cell hits only 4
                    // cells.
                    for (int x = cx - 1; x <= cx + 1; x++) {
                        for (int y = cy - 1; y <= cy + 1; y++) {
                            if (x < 0 || y < 0 || x >= columns || y >= rows) continue;
                            if (cells[x][y].jewel instanceof JokerTile && !cells[x][y].jewel.isUsed()) {
                                animateMatch((JokerTile) cells[x][y].jewel, pickColor, x, y);
                            } else {
                                triggerCell(x, y, false);
                            }
                        }
                    }
                    // Every other jewel on the board is nudged away from the blast center.
                    for (int x = 0; x < columns; x++) {
                        for (int y = 0; y < rows; y++) {
                            if (cells[x][y].jewel == null || (x == cx && y == cy)) continue;
                            cells[x][y].jewel.pushFrom(cells[cx][cy].posX, cells[cx][cy].posY, cells[x][y].posX, cells[x][y].posY, 0.01f);
                        }
                    }
                    SpacegemsGame.getInstance().effects.areaBlastSound.play();
                    bonusCount++;
                }
                if (item instanceof ArrowTile) {
                    triggerBlast(cx, cy);
                }
            }
            return;
        }
        if (cells[cx][cy].cover != null) {
            cells[cx][cy].cover.selected = true;
        } else if (cells[cx][cy].obstacle != null) {
            cells[cx][cy].obstacle.overlay = true;
        }
    }

    private void addBorderCorner(int x, int y, boolean wide, int corner) {
        float extra = 0;
        float bx = cells[x][y].posX, by = cells[x][y].posY;
        AnimatedImage img = null;
        // corner must be 1 to 4, since no other value creates an image. Each corner is moved
        // outward by half of animOffset, and when wide is set, by a further 40% of the scaled
        // image width.
        switch (corner) {
            case 1:
                img = new AnimatedImage("border_corner3");
                if (wide) extra = img.width * 0.4f * unitSize;
                img.setOrigin(10);
                img.setPosition(bx - animOffset * 0.5f - extra, by + animOffset * 0.5f + extra, 10);
                break;
            case 2:
                img = new AnimatedImage("border_corner4");
                if (wide) extra = img.width * 0.4f * unitSize;
                img.setOrigin(18);
                img.setPosition(bx + animOffset * 0.5f + extra, by + animOffset * 0.5f + extra, 18);
                break;
            case 3:
                img = new AnimatedImage("border_corner2");
                if (wide) extra = img.width * 0.4f * unitSize;
                img.setOrigin(12);
                img.setPosition(bx - animOffset * 0.5f - extra, by - animOffset * 0.5f - extra, 12);
                break;
            case 4:
                img = new AnimatedImage("border_corner1");
                if (wide) extra = img.width * 0.4f * unitSize;
                img.setOrigin(20);
                img.setPosition(bx + animOffset * 0.5f + extra, by - animOffset * 0.5f - extra, 20);
                break;
        }
        img.setScale(unitSize);
        addChild(img);
    }

    private void attachEffect(Tile parent, Obstacle item) {
        parent.addItem(item);
        item.setOrigin(1);
        item.resetState();
        // The item is added to the stage, not the board, so its position is turned into stage
        // coordinates by adding this board's offset.
        item.setPosition(groupX + parent.groupX, groupY + parent.groupY, 1);
        SpacegemsGame.getInstance().screenRouter.getStage().addActor(item);
        item.setScale(unitSize);
    }


}
