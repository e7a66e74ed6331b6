package com.dravetia.spacegems.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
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
        body.setPosition(0, 0, Align.center);
        addActor(body);

        // set up animation
        TextureRegion[] keyFrames = {
                SpaceGemsGame.getInstance().getAtlas().findRegion("chest1"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("chest2"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("chest3")};

        animation = new FrameAnimation(keyFrames);
        body.setAnimation(animation);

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
        body.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 1, null), Actions.scaleTo(1, 1, 1, null))));
    }

    /**
     * PURPOSE: animate the chest to fly in
     */
    public final void flyIn() {
        addActor(body);

        // start cell offset from actual cell location
        float startX = -getX() / getScaleX();
        // Start and side point both use sideY, so the first leg runs level before the path bends to
        // the cell at (0, 0). baseY only feeds sideY.
        float baseY = -getY() / getScaleY();
        // The chest uses 0.4 of the vertical share where KeyTile uses 0.6, so the two fly in along
        // different heights.
        float sideX = startX + (SpaceGemsGame.getInstance().levelScreen.board.originX / getScaleX()) * 1.2f;
        float sideY = baseY + (SpaceGemsGame.getInstance().levelScreen.board.originY / getScaleY()) * 0.4f;
        body.setPosition(startX, sideY);

        Vector2 p1 = new Vector2(startX, sideY);
        Vector2 p2 = new Vector2(sideX, sideY);
        // Path and the -360 degree turn both take 1 second. The scale sequence also totals 0.2 +
        // 0.5 + 0.3 = 1 second, so the re-insert runs as the chest lands, in its starting
        // orientation.
        Vector2 p3 = new Vector2(0, 0);

        // path through the start, the side point and the cell
        Bezier<Vector2> path = new Bezier<Vector2>(new Vector2[]{p1, p2, p3});

        // tell the body to follow the path with a duration of 1
        PathFollowAction pathAction = PathFollowAction.obtain(path, 1f);
        // follow path and rotate chest at the same time
        body.addAction(Actions.parallel(pathAction, Actions.rotateBy(-360.0f, 1.0f, null)));

        // grow, hold, shrink back to original size, then re-insert into the board
        body.addAction(Actions.sequence(
                Actions.scaleTo(3,3, 0.2f, null),
                Actions.delay(0.5f),
                Actions.scaleTo( 1, 1, 0.3f, null),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // then remove and re-insert to the proper location as if it were a normal tile
                        OrderedActor ordered = (OrderedActor)ChestTile.this.getParent();
                        // Removal comes before insertOrdered, and the parent must be an
                        // OrderedActor or the cast above throws.
                        ordered.removeActor(ChestTile.this);
                        ordered.insertOrdered(ChestTile.this, 27);

                        // start idle animation
                        startIdleAnimation();
                    }
                })));
    }
}
