/*
 * Scene2D temporal action that moves its actor's center to the path point for the elapsed fraction
 * of its duration. It can also turn the actor along the path's tangent. Instances come from a
 * shared pool through obtain. reset clears the path, so a pooled action holds no path between
 * uses.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class PathFollowAction extends TemporalAction {
	private Path<Vector2> path;
    private boolean rotateToDirection;
    private Vector2 tempPoint = new Vector2();

    /**
     * Obtains a pooled action that moves the actor along the given path
     */
    static public PathFollowAction obtain(Path<Vector2> path, float duration) {
        // The pool is attached so the action can be freed back into it when it is removed from its
        // actor.
        Pool pool = Pools.get(PathFollowAction.class);
        PathFollowAction action = (PathFollowAction) pool.obtain();
        action.setDuration(duration);
        action.path = path;
        action.setPool(pool);
        return action;
    }

    @Override
    public final void reset() {
        super.reset();
        path = null;
    }

    @Override
    public final void update(float percent) {
        // Any fraction of 1 or more is clamped to 0.999, so the last update samples the path just
        // before its end rather than exactly at 1.
        if(percent >= 1) {
            percent = 0.999f;
        }
        path.valueAt(tempPoint, percent);
        // With Align.center the path point becomes the actor's center, not its bottom-left corner.
        this.actor.setPosition(tempPoint.x, tempPoint.y, Align.center);
        if(rotateToDirection) {
            // derivativeAt writes into tempPoint, which is safe because the position was already
            // applied to the actor.
            Vector2 derivative = path.derivativeAt(tempPoint, percent);
            // radiansToDegrees converts radians to degrees, and negatives are shifted into 0 to 360. For
            // example, -90 becomes 270.
            float angle = (float) Math.atan2(derivative.y, derivative.x) * MathUtils.radiansToDegrees;
            this.actor.setRotation(angle < 0.0F ? angle + 360.0F : angle);
        }
    }

	/**
	 * Empty: each update reads only the path and the fraction, so no starting state is captured.
	 */
	@Override
	public final void begin() {	
	}
}
