package com.dravetia.spacegems.actors;

import com.badlogic.gdx.math.n;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.FrameAnimation;
import com.dravetia.spacegems.effects.PathFollowAction;

/**
 * ChestTile is placed like a normal tile once its fly-in has finished and then pulses in place.
 */
public class ChestTile extends Tile {

    public FrameAnimation animation;

    public ChestTile(String id) {
        this.name = id;
        body = new AnimatedImage("chest1");
        body.a(0, 0, 1);
        b(body);

        // set up animation
        com.badlogic.gdx.graphics.g2d.o[] keyFrames = {
                SpaceGemsGame.getInstance().getAtlas().a("chest1"),
                SpaceGemsGame.getInstance().getAtlas().a("chest2"),
                SpaceGemsGame.getInstance().getAtlas().a("chest3")};

        animation = new FrameAnimation(keyFrames);
        body.setFrameAnimation(animation);

        body.looping = true;
        body.frameDuration = 1;
    }

    @Override
    public final boolean isCollectable() {
        return false;
    }

    @Override
    public final boolean isTopCoatingActive() {
        return false;
    }

    /**
     * Each idle cycle scales to 1.1 over 1 second and back to 1 over 1 second, so one repeat takes
     * 2 seconds.
     */
    public final void startIdleAnimation() {
        body.a(com.badlogic.gdx.f.a.a.a.a(-1, com.badlogic.gdx.f.a.a.a.a(
                com.badlogic.gdx.f.a.a.a.b(1.1f, 1.1f, 1, null), com.badlogic.gdx.f.a.a.a.b(1, 1, 1, null))));
    }

    /**
     * PURPOSE: animate the chest to fly in
     */
    public final void flyIn() {
        b(body);

        // start cell offset from actual cell location
        float lp1x = -g_3 / m_2;
        // Start and side point both use lp2y, so the first leg runs level before the path bends to
        // the cell at (0, 0). lp1y only feeds lp2y.
        float lp1y = -h_3 / n;
        // The chest uses 0.4 of the vertical share where KeyTile uses 0.6, so the two fly in along
        // different heights.
        float lp2x = lp1x + (SpaceGemsGame.getInstance().screenRouter.board.originX / m_2) * 1.2f;
        float lp2y = lp1y + (SpaceGemsGame.getInstance().screenRouter.board.originY / n) * 0.4f;
        body.a(lp1x, lp2y);

        n p1 = new n(lp1x, lp2y);
        n p2 = new n(lp2x, lp2y);
        // Path and the -360 degree turn both take 1 second. The scale sequence also totals 0.2 +
        // 0.5 + 0.3 = 1 second, so the re-insert runs as the chest lands, in its starting
        // orientation.
        n p3 = new n(0, 0);

        // path through the start, the side point and the cell
        com.badlogic.gdx.math.b path = new com.badlogic.gdx.math.b(new n[]{p1, p2, p3});

        // tell the body to follow the path with a duration of 1
        PathFollowAction pathAction = PathFollowAction.obtain(path, 1f);
        // follow path and rotate chest at the same time
        body.a(com.badlogic.gdx.f.a.a.a.b(pathAction, com.badlogic.gdx.f.a.a.a.b(-360.0f, 1.0f, null)));

        // grow, hold, shrink back to original size, then re-insert into the board
        body.a(com.badlogic.gdx.f.a.a.a.a(
                com.badlogic.gdx.f.a.a.a.b(3,3, 0.2f, null),
                com.badlogic.gdx.f.a.a.a.a(0.5f),
                com.badlogic.gdx.f.a.a.a.b( 1, 1, 0.3f, null),
                com.badlogic.gdx.f.a.a.a.a(new Runnable() {
                    @Override
                    public void run() {
                        // then remove and re-insert to the proper location as if it were a normal tile
                        OrderedActor ordered = (OrderedActor)ChestTile.this.b_3;
                        // Removal comes before insertOrdered, and the parent must be an
                        // OrderedActor or the cast above throws.
                        ordered.c(ChestTile.this);
                        ordered.insertOrdered(ChestTile.this, 27);

                        // start idle animation
                        startIdleAnimation();
                    }
                })));
    }
}
