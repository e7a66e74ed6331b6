/*
 * Builds a cage break effect from two copies of the first cage debris image, one turned half a
 * turn, and one copy of the second image, all starting at the group's origin. Over one second,
 * each follows a random quadratic Bezier shaped as in DebrisBurst. It fades from 0.7 seconds and
 * then removes itself, while a separate action spins it. The board's cell side and unit size are
 * read at construction.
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

public final class DebrisCage extends OrderedActor {
    float scale;
    float unitSize;
    float turnCount;

    public DebrisCage() {
        scale = SpaceGemsGame.getInstance().levelScreen.board.cellSide;
        unitSize = SpaceGemsGame.getInstance().levelScreen.board.getUnitSize();
        turnCount = 0.0F;
        addDebris(new StringBuilder().append("cage_debris").append("1").toString(), 0.0F);
        addDebris(new StringBuilder().append("cage_debris").append("1").toString(), 180.0F);
        addDebris(new StringBuilder().append("cage_debris").append("2").toString(), 0.0F);
    }

    private static void spinDebris(AnimatedImage debris) {
        // Spins by 180 to 540 degrees over one second, in either direction with equal odds.
        debris.addAction(Actions.rotateBy((Math.random()>0.5?1:-1)*((float)Math.random()*360.0F + 180.0F), 1.0F, null));
    }

    private void addDebris(String debrisName, float angleOffset) {
        AnimatedImage debris = new AnimatedImage(debrisName);
        // The spin adds to this offset, so the second copy stays half a turn from the first.
        debris.setRotation(angleOffset);
        addActor(debris);
        debris.setScale(unitSize);
        float xScale = (float)Math.random() * 1.0F + 0.3F;
        float yScale = (float)Math.random() * 2.5F + 1.0F;
        float direction = (Math.random() > 0.5?1:-1)==1?1:-1;
        // Sends this piece the other way once the running sum of directions reaches three.
        turnCount += direction;
        // Only the third piece can reach three, when all three chose the same side.
        if(Math.abs(turnCount)==3) {
            direction *= -1;
        }

        debris.setPosition(0.0F, 0.0F, Align.center);
        Vector2[] points = new Vector2[]{new Vector2(0.0F, 0.0F), new Vector2(scale * xScale * direction, scale * yScale), new Vector2(scale * xScale * 2.0F * direction, -scale * yScale * 1.5F)};
        debris.addAction(Actions.parallel(PathFollowAction.obtain(new Bezier<Vector2>(points), 1.0F),
                Actions.sequence(Actions.delay(0.7F), Actions.alpha(0.0F, 0.3F),
                Actions.run(new Runnable() {

            @Override
            public final void run() {
                debris.remove();
            }
        }))));
        // Added as its own action, so the spin runs alongside the path and the fade.
        spinDebris(debris);
    }
}
