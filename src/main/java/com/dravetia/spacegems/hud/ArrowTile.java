/*
 * An obstacle that cannot be moved and whose arrow image pulses without end. When triggered it
 * leaves its tile and joins the board's ordered layer at order 50, at the tile's position and
 * scale. It then grows while it fades and finally removes itself.
 */
package com.dravetia.spacegems.hud;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.GameBoard;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.actors.Tile;

/** An immovable obstacle showing a pulsing arrow image. */
public class ArrowTile extends Obstacle {

    ArrowTile(String code) {
        this.code = code;

        body = new AnimatedImage("arrows");
        body.setPosition(0, 0, Align.center);
        addActor(body);
        // The pulse is added to the obstacle group rather than to body, so everything the group
        // holds scales together. Each 1 s cycle rises to 1.3 over 0.5 s with exp5, then falls back
        // to 1.0 over 0.5 s, linear.
        addAction(Actions.repeat(RepeatAction.FOREVER,
                Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.5f,
                                Interpolation.exp5),
                        Actions.scaleTo(1.0f, 1.0f, 0.5f, null))));

    }

    public boolean active;

    @Override
    public final boolean isMovable() {
        return false;
    }

    @Override
    public final void trigger() {
        // The cast throws ClassCastException unless getParent() holds a Tile.
        Tile tile = (Tile) getParent();
        // The tile reference is kept after the removal so that its position and scale can still be
        // read below.
        tile.removeActor(this);
        // Fixed draw order of 50, later readable through getCount.
        order = 50;
        GameBoard board = SpaceGemsGame.getInstance().levelScreen.board;
        board.insertOrdered(this, 50);

        // Centres the obstacle on the tile's x and y, now that it sits on the board instead of
        // inside the tile.
        setPosition(tile.getX(), tile.getY(), Align.center);
        float s = tile.getScaleX();
        setScale(s);
        // Target size is twice the tile's scaleX: scaleX = 1.5 gives w = h = 3.
        float w = 2*s, h = 2*s;
        // The scale-up runs for 0.3 s. The fade starts after 0.2 s and lasts 0.1 s, so both end
        // together before the run step detaches the actor from its current parent.
        addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(w, h, 0.3f,
                                Interpolation.swingOut),
                        Actions.sequence(Actions.delay(0.2f),
                                Actions.alpha(0.0f, 0.1f))),
                Actions.run(new Runnable() {
                    public void run() {
                        getParent().removeActor(ArrowTile.this);
                    }})));
    }
}
