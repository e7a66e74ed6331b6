/*
 * Builds three cage wire images at the group's origin and moves each by five board cells along its
 * own direction. Each wire also spins, fades from 0.7 seconds and removes itself at one second.
 * The directions start from a random angle in radians.
 */
package com.dravetia.spacegems.debris;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;

public final class WireCage extends OrderedActor {
    float scale;
    float unitSize;
    float turnCount;

    public WireCage() {
        scale = SpaceGemsGame.getInstance().levelScreen.board.cellSide;
        unitSize = SpaceGemsGame.getInstance().levelScreen.board.getUnitSize();
        turnCount = 0.0F;
        // Three wires spread a third of a turn apart from a random start angle.
        float start = (float)Math.random() * MathUtils.PI2 * 1.0F;
        addWire(start);
        addWire(start+2.0943952F);
        addWire(start+2.0943952F+2.0943952F);
    }

    private static void spinWire(AnimatedImage wire) {
        // Spins by 20 to 110 degrees over one second, in a random direction.
        wire.addAction(Actions.rotateBy((Math.random()>0.5?1:-1)*((float)Math.random()*90.0F + 20.0F), 1.0F, null));
    }

    private void addWire(float angle) {
        AnimatedImage wire = new AnimatedImage("cage_wire");
        addActor(wire);
        wire.setScale(unitSize);
        wire.setPosition(0.0F, 0.0F, Align.center);
        float distance = SpaceGemsGame.getInstance().levelScreen.board.cellSide*5.0F;
        // The cosine and sine of the angle split the distance into x and y offsets from the
        // centred start.
        wire.addAction(Actions.parallel(Actions.moveBy((float)Math.cos(angle)*distance, (float)Math.sin(angle)*distance),
                Actions.sequence(Actions.delay(0.7F), Actions.alpha(0.0F, 0.3F),
                Actions.run(new Runnable() {

            @Override
            public final void run() {
                wire.remove();
            }
        }))));
        spinWire(wire);
    }
}
