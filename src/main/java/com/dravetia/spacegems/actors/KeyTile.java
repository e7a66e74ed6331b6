package com.dravetia.spacegems.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.PathFollowAction;

public class KeyTile extends Tile {

    public KeyTile(String id) {
        this.name = id;
        body = new AnimatedImage("key1");
        body.setPosition(0, 0, Align.center);
        addActor(body);

        // start idle animation
        TextureRegion[] keyFrames = new TextureRegion[]{
                SpaceGemsGame.getInstance().getAtlas().findRegion("key1"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("key2"),
                SpaceGemsGame.getInstance().getAtlas().findRegion("key3")};

        Animation<TextureRegion> anim = new Animation<TextureRegion>(2f, keyFrames);

        body.setAnimation(anim);

        // loop!
        body.looping = true;
        body.frameDuration = 1;
    }

    @Override
    public final boolean isSwappable() {
        return false;
    }

    @Override
    public final boolean isStable() {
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
                Actions.scaleTo(1.1f, 1.1f, 1, null), Actions.scaleTo(1,
                1, 1, null))));
    }

    public final void flyIn() {
        addActor(body);

        // start cell offset from actual cell location
        float startX = -getX() / getScaleX();
        // Start and side point share sideY, so the key moves level first and then curves to its
        // cell at (0, 0). baseY only feeds sideY.
        float baseY = -getY() / getScaleY();
        float sideX = startX + (SpaceGemsGame.getInstance().levelScreen.board.originX / getScaleX()) * 1.2f;
        // The 0.6 factor differs from the chest's 0.4, which gives the key its own fly-in height.
        float sideY = baseY + (SpaceGemsGame.getInstance().levelScreen.board.originY / getScaleY()) * 0.6f;
        body.setPosition(startX, sideY);

        Vector2 p1 = new Vector2(startX, sideY);
        Vector2 p2 = new Vector2(sideX, sideY);
        // Path and the +360 degree turn both take 1 second, turning opposite to the chest. The
        // scale sequence totals 0.2 + 0.5 + 0.3 = 1 second, so the runnable fires as the key
        // lands.
        Vector2 p3 = new Vector2(0, 0);

        // path through the start, the side point and the cell
        Bezier<Vector2> path = new Bezier<Vector2>(new Vector2[]{p1, p2, p3});

        // tell the body to follow the path with a duration of 1
        PathFollowAction pathAction = PathFollowAction.obtain(path, 1f);
        // follow path and rotate key at the same time
        body.addAction(Actions.parallel(pathAction, Actions.rotateBy(360.0f, 1.0f, null)));

        // grow, hold, shrink back to original size, then re-insert into the board
        body.addAction(Actions.sequence(
                Actions.scaleTo(3, 3, 0.2f, null),
                Actions.delay(0.5f),
                Actions.scaleTo(1, 1, 0.3f, null),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Without a parent the key is not re-inserted, the board is neither locked
                        // nor marked changed, and the idle pulse never starts. Only a log line is
                        // printed.
                        if ((KeyTile.this.getParent()) != null) {
                            // then remove and re-insert to the proper location as if it were a normal tile
                            OrderedActor ordered = (OrderedActor) KeyTile.this.getParent();

                            // Removal comes before insertOrdered, and the parent must be an
                            // OrderedActor or the cast throws.
                            ordered.removeActor(KeyTile.this);
                            ordered.insertOrdered(KeyTile.this, 30);

                            // The board is locked and flagged changed only after the key has
                            // landed and been re-inserted.
                            GameBoard board = SpaceGemsGame.getInstance().levelScreen.board;

                            // lock the board
                            board.locked = true;

                            // mark the board as changed
                            board.boardChanged = true;

                            // start idle animation
                            KeyTile.this.startIdleAnimation();
                        } else {
                            System.out.println("Parent is null at the end of key fly in animation");
                        }
                    }
                })));
    }
}
