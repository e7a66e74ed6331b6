package com.dravetia.spacegems.board;

import com.badlogic.gdx.graphics.g2d.h;
import com.badlogic.gdx.graphics.g2d.o;
import com.dravetia.spacegems.SpacegemsGame;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.MapItem;
import com.dravetia.spacegems.effects.Point;
import com.dravetia.spacegems.effects.RegionScaler;
import com.dravetia.spacegems.entities.barrier.Barrier;
import com.dravetia.spacegems.obstacle.Cage;
import com.dravetia.spacegems.entity.obstacle.Cover;
import com.dravetia.spacegems.obstacle.Gem;
import com.dravetia.spacegems.obstacle.Teleport;
import com.dravetia.spacegems.obstacle.Train;
import com.dravetia.spacegems.sprite.GemSprite;
import com.dravetia.spacegems.entity.tile.Arrow;
import com.dravetia.spacegems.entity.tile.Ground;
import com.dravetia.spacegems.entity.tile.Tile;

public class GameBoard extends OrderedGroup implements com.badlogic.gdx.l {

    /**
     * This is computed once at construction, after the superclass constructor. Later changes to
     * screenWidth do not update it.
     */
    float cellSize2 = screenWidth / 20.0F;
    public float animOffset;
    public int columns = 7;
    public int rows = 9;

    public boolean animating3 = false;
    public boolean boardChanged = false;
    boolean animating = false;
    boolean animating2 = false;
    public boolean finished = false;
    public boolean hasCollectors = false;
    public boolean hintVisible = false;
    public int pendingMoves = 0;
    public MapItem[][] cells;
    boolean customLevel;
    public h explosionEffect;
    public h bottomEffect;

    /**
     * Returns the grid position of the cell whose centre is nearest to the given point.
     */
    protected final Point findCellAt(final float x, final float y)
    {
        // If rows or columns is 0, the result is (-1, -1).
        int r = -1;
        int c = -1;
        float mn = Float.MAX_VALUE;

        // Holes are included, because every cell has a position. A point off the grid snaps to the
        // nearest edge cell.
        for (int i = 0; i < rows; i++)
        for (int j = 0; j < columns; j++)
        {
            final float tx = cells[j][i].posX;
            final float ty = cells[j][i].posY;
            final float dx = x - tx;
            final float dy = y - ty;
            // Squared distance is enough to compare, so no square root is needed.
            final float d = dx * dx + dy * dy;
            // Strict < keeps the first cell found on a tie, scanning row by row.
            if (d < mn)
            {
                r = i;
                c = j;
                mn = d;
            }
        }

        // The column is passed before the row.
        final Point p = new Point(c, r);

        return p;
    }

    /**
     * The order of the passes matters. Borders and later passes read the backgrounds, Train
     * rotation reads the tile placed in the same cell, and the tunnel check reads neighbouring
     * tiles.
     */
    public void buildBoard()
    {
        // buildBoard fills cells but never allocates it. The array must already be at least
        // columns by rows, indexed [column][row].
        for (int i = 0; i < columns; i++)
        {
            for (int j = 0; j < rows; j++)
            {
                cells[i][j] = new MapItem();
            }
        }

        o t0 = SpacegemsGame.getInstance().getAtlas().a("cell_bg_a");

        // This is the cell side: the smaller of the width fit and the height fit. The width keeps
        // two cellSize2 margins and the height keeps 0.2 of a cell spare. For example, with
        // originX 720, cellSize2 36 and originY 1280: min(648 / 7, 1280 / 9.2) = min(92.57,
        // 139.13) = 92.57.
        animOffset = Math.min((originX - cellSize2 * 2.0F) / (float)columns, originY / ((float)rows + 0.2F));


        // Every sprite below is scaled by unitSize, so all assets share the scale of the cell_bg_a
        // region.
        unitSize = animOffset / (float)t0.F;
        // This centres the grid, then adds half a cell because every position is a cell centre. In
        // the example above, (720 - 648) / 2 = 36, plus 46.29, puts the first column at 82.29.
        float boardOffsetX = (originX - (float)columns * animOffset) / 2.0F;
        boardOffsetX += animOffset * 0.5F;
        float boardOffsetY = (originY - (float)rows * animOffset) / 2.0F;
        boardOffsetY += animOffset * 0.5F;

        String[][] tiles = SpacegemsGame.getInstance().levelProgress.tiles;

        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                float posX = x * animOffset + boardOffsetX;
                float posY = y * animOffset + boardOffsetY;

                cells[x][y].posX = posX;
                cells[x][y].posY = posY;

                String code = null;

                if (customLevel == false)
                {
                    code = tiles[x][y] ;
                }
                else
                {
                    code = SpacegemsGame.getInstance().session.levelData.cells[x][y].code ;
                    if (code == null)
                    {
                        // Two spaces trim to empty, so a missing custom code becomes a hole.
                        code = "  ";
                    }
                }

                // Only cells with a non-blank code get a background. A null cell marks a hole, and
                // every later pass tests it. Built-in tile entries must not be null, since trim()
                // is called on them.
                if (code.trim().length() > 0)
                {
                    // The two backgrounds alternate in a checkerboard.
                    String spriteStr = (x + y) % 2 == 0 ? "cell_bg_a" : "cell_bg_b";
                    o t2 = SpacegemsGame.getInstance().getAtlas().a(spriteStr);

                    GemSprite gemSprite = new GemSprite(t2);

                    gemSprite.zIndex = 10;
                    gemSprite.scale = unitSize;
                    gemSprite.applyScale(gemSprite.scale);
                    gemSprite.setPosition(posX, posY, 1);

                    addChild(gemSprite);
                    cells[x][y].cell = gemSprite;
                }
            }
        }

        // Horizontal borders, along the top and the bottom of each run of cells.
        int startPtX = -1;
        // In this pass both startPtX and startPtY hold column indices. startPtX starts runs whose
        // y-1 side is open; startPtY starts runs whose y+1 side is open.
        int startPtY = -1;
        for (int y = 0; y < rows; y++)
        {
            for (int x = 0; x < columns; x++)
            {
                MapItem c0 = cells[x][y];

                if (startPtX == -1 && c0.cell != null)
                {
                    if (y == 0 || cells[x][y - 1].cell == null)
                    {
                        startPtX = x;
                    }
                }

                if (startPtX >= 0)
                {
                    // The run closes at the last column, before a hole, or where the next cell has
                    // a neighbour on its y-1 side that covers this edge. The x + 1 == columns test
                    // ends every run within its row, so nothing carries into the next row.
                    if ((x + 1) == columns || cells[x + 1][y].cell == null
                            || (y > 0 && cells[x + 1][y - 1].cell != null))
                    {
                        float borderStartPtX = cells[startPtX][y].posX;
                        float borderStartPtY = cells[startPtX][y].posY;
                        float borderEndPtX = cells[x][y].posX;

                        AnimatedImage ai = new AnimatedImage("border1");

                        addChild(ai);

                        float h = ai.width * 0.4F;
                        float yOffset =h * unitSize * 0.25F ;

                        ai.setLayer(10);
                        ai.setPosition(
                                -animOffset * 0.5F + borderStartPtX + yOffset,
                                borderStartPtY - animOffset * 0.5F, 10);

                        ai.scaleY = unitSize;
                        // The piece spans from the start cell's near edge to the end cell's far
                        // edge, inset at both ends. For example, with a three-cell run, animOffset
                        // 92.57, width 50 and unitSize 1: the inset is 5 and the length is 185.14
                        // + 92.57 - 10 = 267.71, so scaleX is about 5.35.
                        ai.scaleX = (borderEndPtX - borderStartPtX + animOffset - yOffset * 2.0F) / ai.width;

                        startPtX = -1;
                    }
                }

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

                        addChild(ai);

                        float h = ai.width * 0.4F;
                        // On the y+1 side the sprite is shifted out by a full thickness (h *
                        // unitSize), but inset along x by only a quarter of it.
                        float yOffset =h * unitSize ;
                        float xOffset = yOffset * 0.25F;

                        ai.setLayer(10);
                        ai.setPosition(
                                -animOffset * 0.5F + borderStartPtX + xOffset,
                                borderStartPtY + animOffset * 0.5F + yOffset, 10);

                        ai.scaleY = unitSize;
                        ai.scaleX = (borderEndPtX - borderStartPtX + animOffset - xOffset * 2.0F) / ai.width;

                        startPtY = -1;
                    }
                }
            }
        }

        // Vertical borders, along the left and the right of each run of cells.
        startPtX = -1;
        // In this pass both start markers hold row indices. startPtX opens on the x-1 side and
        // startPtY on the x+1 side.
        startPtY = -1;
        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                MapItem c0 = cells[x][y];
                if (startPtX == -1 && c0.cell != null &&
                        (x == 0 || cells[x - 1][y].cell == null))
                {
                    startPtX = y;
                }

                if (startPtX >= 0)
                {
                    // A column run closes at the last row, before a hole, or where the diagonal
                    // neighbour on the x-1 side is present.
                    if ((y + 1) == rows || cells[x][y + 1].cell == null
                            || (x > 0 && cells[x - 1][y + 1].cell != null))
                    {
                        float borderStartPtX = cells[x][startPtX].posX;
                        float borderStartPtY = cells[x][startPtX].posY;
                        float borderEndPtY = cells[x][y].posY;

                        AnimatedImage ai = new AnimatedImage("border2");

                        addChild(ai);

                        float h = ai.width * 0.4F;
                        float xOffset = h * unitSize;
                        float yOffset = xOffset * 0.25F;

                        ai.setLayer(12);
                        ai.setPosition(
                                borderStartPtX + -animOffset * 0.5F  - xOffset,
                                borderStartPtY - animOffset * 0.5F + yOffset, 12);

                        ai.scaleX = unitSize;
                        ai.scaleY = (borderEndPtY - borderStartPtY + animOffset - yOffset * 2.0F) / ai.height;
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

                        addChild(ai);
                        float h = ai.width * 0.4F;
                        float xOffset = h * unitSize * 0.25F;

                        ai.setLayer(12);

                        ai.setPosition(
                                borderStartPtX + animOffset * 0.5F,
                                borderStartPtY - animOffset * 0.5F + xOffset, 12);

                        ai.scaleX = unitSize;
                        ai.scaleY = (borderEndPtY - borderStartPtY + animOffset - xOffset * 2.0F) / ai.height;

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
                // Probes reach index -1 and columns or rows, so isInsideBoard must accept
                // coordinates off the grid. Cells inside the board get a corner where all three
                // cells around that corner fail the test. Other cells get one where both
                // orthogonal neighbours pass.
                if (isInsideBoard(x, y))
                {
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

        // This is the same levelProgress.tiles array the background pass read.
        String[][] block = SpacegemsGame.getInstance().levelProgress.tiles;

        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                MapItem c0 = cells[x][y];
                if (c0.cell == null)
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
                    code = SpacegemsGame.getInstance().session.levelData.cells[x][y].code ;
                    if (code == null)
                    {
                        code = "  ";
                    }
                }

                Tile o0 = Tile.fromCode(code);
                if (o0 != null)
                {
                    o0.zIndex = 20;
                    o0.resize(unitSize);

                    o0.setPosition(c0.posX,
                            c0.posY,
                            1);

                    addChild(o0);
                    c0.obstacle = o0;

                    // Any Arrow sets finished and fixes its horizontal neighbours. The bounds
                    // checks keep x - 1 and x + 1 within 0 to columns - 1.
                    if (o0 instanceof Arrow)
                    {
                        finished = true;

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

        // This runs once every tile is stored in obstacle and before any cover exists.
        fillBoard();

        // Covers
        String[][] cover = SpacegemsGame.getInstance().levelProgress.obstacles;

        // Built-in levels skip covers when the array is null; custom levels always run this pass.
        if (cover != null || customLevel == true)
        {
            for (int x = 0; x < columns; x++)
            {
                for (int y = 0; y < rows; y++)
                {
                    MapItem c0 = cells[x][y];
                    if (c0.cell == null)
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
                        code = SpacegemsGame.getInstance().session.levelData.cells[x][y].obstacleCode ;
                        if (code == null)
                        {
                            code = "  ";
                        }
                    }

                    Cover o0 = Cover.fromCode(code);
                    if (o0 != null)
                    {
                        o0.resize(unitSize);
                        o0.setPosition(
                                c0.posX,
                                c0.posY,
                                1);

                        // getClass() needs an exact class, so subclasses fall to the last branch.
                        // Cage is the only type that gets both its bottom sprite through fireShot
                        // and itself through addChild.
                        if(o0.getClass() ==  Cage.class)
                        {
                            AnimatedImage bottomSprite = ((Cage)o0).bottomSprite;
                            bottomSprite.applyScale(unitSize);
                            bottomSprite.setPosition(
                                    c0.posX,
                                    c0.posY,
                                    1);
                            bottomSprite.zIndex = 25;
                            fireShot(bottomSprite, 25);

                            o0.setCount(40);
                            addChild(o0);
                        }
                        else if (o0.getClass() == Teleport.class)
                        {
                            o0.setCount(25);
                            fireShot(o0, 25);
                        }
                        else if (o0.getClass() == Gem.class && ((Gem)o0).side == Gem.Side.SIDE_ONE)
                        {
                            o0.setCount(26);
                            fireShot(o0, 26);
                        }
                        else if (o0.getClass() == Train.class)
                        {
                            o0.setCount(27);
                            fireShot(o0, 27);
                        }
                        else
                        {

                            o0.setCount(40);
                            addChild(o0);
                        }

                        // This test uses instanceof, unlike the one above, so Gem subclasses also
                        // count. Nothing in this method clears hasCollectors.
                        if (o0 instanceof Gem)
                        {
                            int gemType = ((Gem)o0).kind;

                            if (gemType == Gem.GemType.TYPE_8
                                    || gemType == Gem.GemType.TYPE_10
                                    || gemType == Gem.GemType.TYPE_11
                                    || gemType == Gem.GemType.TYPE_9)
                            {
                                hasCollectors = true;
                            }
                        }

                        c0.cover = o0;

                        // A Train is rotated only when its cell holds a Ground tile. Any direction
                        // not listed keeps 0 degrees. Each diagonal angle serves two curve
                        // directions.
                        if (o0.getClass() == Train.class)
                        {
                            Tile groundTile = c0.obstacle ;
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
                                o0.setRotation(degrees);
                            }

                        }

                    }
                }
            }
        }

        // Read in blocks on board.
        for (int i = 0; i <= 1; i++)
        {
            // Pass 0 reads upper blocks and pass 1 lower ones. Built-in levels skip a pass whose
            // array is null.
            obstacles = null;

            if (customLevel == false)
            {
                if (i == 0)
                {
                    obstacles = SpacegemsGame.getInstance().levelProgress.upperBlocks;
                }
                else
                {
                    obstacles = SpacegemsGame.getInstance().levelProgress.lowerBlocks;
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
                    Barrier b;

                    MapItem c0 = cells[x][y];

                    if (customLevel == false)
                    {
                        b = Barrier.parse(obstacles[x][y]);
                    }
                    else
                    {
                        String c00 ;

                        if (i == 0)
                        {
                            c00 = SpacegemsGame.getInstance().session.levelData.cells[x][y].upperCode;
                        }
                        else
                        {
                            c00 = SpacegemsGame.getInstance().session.levelData.cells[x][y].lowerCode;
                        }

                        b = Barrier.parse(c00);
                    }

                    if (b != null)
                    {
                        // speed is set to the same value as the scale.
                        b.setCount(22);

                        float scale = unitSize;
                        b.speed = scale;
                        b.applyScale(scale);

                        addChild(b);

                        float posX = 0;
                        float posY = 0;

                        if (i == 0)
                        {
                            c0.upperBlock = b;

                            // Centred horizontally on the cell, on its lower edge.
                            posX = c0.posX - b.width * scale * 0.5F;
                            posY = c0.posY - animOffset * 0.5F;
                        }
                        else
                        {
                            c0.lowerBlock = b;

                            // A lower block is centred on the cell's x + 1 edge, at the cell's
                            // centre height. For example, a centre at 82.29 with animOffset 92.57
                            // puts the block's centre at 128.57.
                            posX = c0.posX + animOffset * 0.5F - b.width * scale * 0.5F;
                            posY = c0.posY;
                        }

                        // This centres the block vertically on the chosen y.
                        posY -= b.height * scale * 0.5F;
                        b.setPosition(posX, posY, 12);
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
                    MapItem c0 = cells[x][y];
                    if (c0.cover == null || c0.cover.getClass() != Teleport.class)
                    {
                        continue;
                    }

                    Teleport teleport = (Teleport)c0.cover;

                    // A teleport collapses to a tunnel when the neighbouring cell in its direction
                    // has a Ground tile. Each case checks bounds first, so edge cells never index
                    // outside cells.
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
                    // unpaired teleports having a negative exitIndex.
                    if (teleport.exitIndex >= 0)
                    {
                        continue;
                    }

                    int index0 = teleport.index;
                    int direction0 = 0;
                    // direction0 copies the four known directions. Any other value leaves it at 0,
                    // and then no teleport matches unless its direction is also 0.
                    switch (teleport.direction)
                    {
                        case Teleport.Direction.UP :
                        {
                            direction0 = Teleport.Direction.UP;
                            break;
                        }

                        case Teleport.Direction.DOWN :
                        {
                            direction0 = Teleport.Direction.DOWN;
                            break;
                        }

                        case Teleport.Direction.RIGHT :
                        {
                            direction0 = Teleport.Direction.RIGHT;
                            break;
                        }

                        case Teleport.Direction.LEFT :
                        {
                            direction0 = Teleport.Direction.LEFT;
                            break;
                        }
                    }

                    boolean found = false;
                    // The partner search starts at column x and covers every row there, skipping
                    // c0 itself. A match needs the same index and the same direction. If several
                    // cells match, each overwrites the pair fields, so the last match in scan
                    // order wins.
                    for (int x1 = x; x1 < columns; x1++)
                    {
                        for (int y1 = 0; y1 < rows; y1++)
                        {
                            MapItem c1 = cells[x1][y1];

                            if (c0 == c1)
                            {
                                continue;
                            }

                            if (c1.cover == null ||
                                    c1.cover.getClass() != Teleport.class)
                            {
                                continue;
                            }

                            Teleport teleport1 = (Teleport)c1.cover;

                            if (teleport1.index != index0 || teleport1.direction != direction0)
                            {
                                continue;
                            }

                            // Despite their names, exitIndex holds the partner's column and
                            // entryIndex its row. Both sides are written, so the partner is
                            // skipped when the outer scan reaches it.
                            teleport.exitIndex = x1;
                            teleport.entryIndex = y1;

                            teleport1.exitIndex = x;
                            teleport1.entryIndex = y;

                            found = true;
                        }
                    }

                    if (found == false && (isTutorial == false))
                    {
                        // An unmatched teleport aborts the build with its column and row in the
                        // message. Children added before this point stay attached.
                        throw new RuntimeException("Unpairable teleport found at " + x + ", " + y);
                    }
                }
            }
        }

        fillColumn(0, 15);
        fillColumn(1, 5);

        // Particles
        RegionScaler ps0 = new RegionScaler();
        ps0.load(com.badlogic.gdx.g.e.b("particles/explosion.p"), SpacegemsGame.getInstance().getAtlas());
        ps0.rescale();

        explosionEffect = new h(ps0);

        ps0 = new RegionScaler();
        ps0.load(com.badlogic.gdx.g.e.b("particles/explosion_pebble.p"), SpacegemsGame.getInstance().getAtlas());
        ps0.rescale();

        bottomEffect = new h(ps0);

        if (isTutorial == false)
        {
            // Tutorial boards never run this, and it runs only after every other pass.
            resolveMatches2();
        }

        if (customLevel == true)
        {
            // Only custom levels set this; other boards keep the value they already had.
            animating3 = SpacegemsGame.getInstance().session.levelData.bonusEnabled;
        }

        // Remember which game mode was played last.
        SpacegemsGame.getInstance().ads.settings.last_played_game_mode = SpacegemsGame.getInstance().levelProgress.mode;

        hintVisible = true;
    }

    final static class Mode
    {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int DIAGONAL = 3;

        private static final int[] VALUES = new int[] {FIRST, SECOND, DIAGONAL};
    }

    final static class Direction
    {
        public static final int INTRO = 1;
        public static final int LEFT = 2;
        public static final int BOTTOM_LEFT = 3;
        public static final int BOTTOM_RIGHT = 4;

        /**
         * This returns a clone, so callers cannot change VALUES.
         */
        public static int[] copyValues()
        {
            return VALUES.clone();
        }

        private static final int[] VALUES = new int[] {INTRO, LEFT, BOTTOM_LEFT, BOTTOM_RIGHT};
    }

    /**
     * Motion is a non-static inner class, so each instance needs an enclosing GameBoard.
     */
    final class Motion
    {
        public float offsetX = 0;
        public float offsetY = 0;
        public boolean finished = false;
    }

    interface CellPredicate
    {
        boolean test(final int x, final int y);
    }
}
