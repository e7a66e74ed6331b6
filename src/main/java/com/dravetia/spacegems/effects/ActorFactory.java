package com.dravetia.spacegems.effects;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.dravetia.spacegems.SpaceGemsGame;

/**
 * Utility class for creating preconfigured actions
 */
public final class ActorFactory {

/**
 * Each scale step is given 0.5f; the first step uses three times the requested scale.
 */
public static Action createScaleMoveAction(float x, float y, float scale) {
    return Actions.parallel(Actions.sequence(Actions.scaleTo(scale * 3, scale * 3, 0.5f, Interpolation.pow2Out),
                                             Actions.scaleTo(scale, scale, 0.5f, Interpolation.pow2In)), Actions.moveTo(x, y, 1.0f, null));
}

/**
 * Builds a three-point path from the start, through a lifted control point, to the target, and
 * passes it with 0.5f.
 */
public static Action createCurvePath(float fromX, float fromY, float toX, float toY, float tension) {
SpaceGemsGame game = SpaceGemsGame.getInstance();
float dist = game.levelScreen.board.cellSide * tension;
// Control point sits halfway between both ends, raised above the target (twice as high when moving down)
float cpx = fromX < toX ? (toX - fromX) * 0.5f + fromX : (fromX - toX) * 0.5f + toX;
// Example: cellSide 40 and tension 0.5 give dist 20, so the control point sits 40 above toY when
// moving down and 20 otherwise.
float lift = toY < fromY ? dist * 2.0f : dist;
Vector2[] points = {
new Vector2(fromX, fromY), new Vector2(cpx, lift + toY), new Vector2(toX, toY)
};
Bezier<Vector2> path = new Bezier<Vector2>(points);
return PathFollowAction.obtain(path, 0.5f);
}

/**
 * Runnable that stops every playing sound when it runs.
 */
public static Runnable createStopSoundsRunnable() {
return new Runnable() {

@Override
public final void run() {
  SpaceGemsGame.getInstance().sounds.stopAllSounds();
}
};
}

}
