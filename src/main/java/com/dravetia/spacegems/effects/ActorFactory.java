package com.dravetia.spacegems.effects;

import com.badlogic.gdx.f.a.a_2;
import com.badlogic.gdx.f.a.a.a;
import com.badlogic.gdx.math.b;
import com.badlogic.gdx.math.e;
import com.badlogic.gdx.math.n;
import com.dravetia.spacegems.SpaceGemsGame;

/**
 * Utility class for creating preconfigured actions
 */
public final class ActorFactory {

/**
 * Each scale step is given 0.5f; the first step uses three times the requested scale.
 */
public static a_2 createScaledActor(float x, float y, float scale) {
    a_2 out = a.b(a.a(a.b(scale * 3, scale * 3, 0.5f, e.h),
                                                   a.b(scale, scale, 0.5f, e.g)), a.a(x, y, 1.0f, null));
    return out;
}

/**
 * Builds a three-point path from the start, through a lifted control point, to the target, and
 * passes it with 0.5f.
 */
public static a_2 createCurvePath(float fromX, float fromY, float toX, float toY, float tension) {
SpaceGemsGame game = SpaceGemsGame.getInstance();
float dist = game.screenRouter.gameScreen.curveBase * tension;
// Control point sits halfway between both ends, raised above the target (twice as high when moving down)
float cpx = fromX < toX ? (toX - fromX) * 0.5f + fromX : (fromX - toX) * 0.5f + toX;
// Example: curveBase 40 and tension 0.5 give dist 20, so the control point sits 40 above toY when
// moving down and 20 otherwise.
float lift = toY < fromY ? dist * 2.0f : dist;
n[] pr = {
new n(fromX, fromY), new n(cpx, lift + toY), new n(toX, toY)
};
b path = new b(pr);
a_2 action = PathFollowAction.obtain(path, 0.5f);
return action;
}

}
