/*
 * Builds a burst of three debris images, named by the prefix plus 1, 2 and 3, all starting at the
 * group's origin. Over one second, each follows a random quadratic Bezier, grows to twice the
 * board unit size and back, and spins. It fades from 0.7 seconds and then removes itself. The
 * board's cell side and unit size are read at construction, so the level board must already exist.
 */
package com.dravetia.spacegems.debris;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;
import com.dravetia.spacegems.effects.PathFollowAction;

public final class DebrisBurst extends OrderedActor {
    float scale;
    float unitSize;
    float turnCount;

    public DebrisBurst(String debrisName) {
        scale = SpaceGemsGame.getInstance().levelScreen.board.cellSide;
        unitSize = SpaceGemsGame.getInstance().levelScreen.board.getUnitSize();
        turnCount = 0.0F;
        addDebris(debrisName + "1");
        addDebris(debrisName + "2");
        addDebris(debrisName + "3");
    }

    public DebrisBurst(String debrisName, byte variant) {
        this(debrisName);
    }

    private void addDebris(String debrisName) {
        AnimatedImage debris = new AnimatedImage(debrisName);
        addActor(debris);
        debris.setScale(unitSize);
        // xScale falls in 0.3 to 1.3 and yScale in 1.0 to 3.5, while direction is 1 or -1 with
        // equal odds.
        float xScale = (float)Math.random() * 1.0F + 0.3F;
        float yScale = (float)Math.random() * 2.5F + 1.0F;
        float direction = (Math.random() > 0.5?1:-1)==1?1:-1;

        // Sends this piece the other way once the running sum of directions reaches three.
        turnCount += direction;
        // With three pieces, only the third can bring the sum to three, when all three chose the
        // same side, so that piece goes the other way.
        if(Math.abs(turnCount)==3) {
            direction *= -1;
        }

        debris.setPosition(0.0F, 0.0F, Align.center);
        // With scale 100, xScale 0.5, yScale 2 and direction 1, the points are (0,0), (50,200) and
        // (100,-300), so the path rises and ends below its start.
        Vector2[] points = new Vector2[]{new Vector2(0.0F, 0.0F), new Vector2(scale * xScale * direction, scale * yScale), new Vector2(scale * xScale * 2.0F * direction, -scale * yScale * 1.5F)};
        // The path is built as in DebrisCage. The added values are twice unitSize and then
        // unitSize, 0.5 each, plus a random angle between -360 and 360.
        debris.addAction(Actions.parallel(PathFollowAction.obtain(new Bezier<Vector2>(points), 1.0F),
                Actions.sequence(Actions.delay(0.7F), Actions.alpha(0.0F, 0.3F),
                Actions.run(new Runnable() {

            @Override
            public final void run() {
                debris.remove();
            }
        })), Actions.sequence(Actions.scaleTo(unitSize*2.0F, unitSize*2.0F, 0.5F, null),
                Actions.scaleTo(unitSize, unitSize, 0.5F, null)),
                Actions.rotateBy(((float)Math.random()-0.5F)*360.0F*2.0F, 1.0F, null)));
    }
}
