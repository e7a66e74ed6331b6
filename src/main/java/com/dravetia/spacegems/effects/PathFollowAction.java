package com.dravetia.spacegems.effects;

import com.badlogic.gdx.f.a.b_2;

public class PathFollowAction extends com.badlogic.gdx.f.a.a.o {
	private com.badlogic.gdx.math.h<com.badlogic.gdx.math.n> path;
    private boolean rotateToDirection;
    private com.badlogic.gdx.math.n tempPoint = new com.badlogic.gdx.math.n();

    /**
     * Obtains a pooled action that moves the actor along the given path
     */
    static public PathFollowAction obtain(com.badlogic.gdx.math.h<com.badlogic.gdx.math.n> path, float duration) {
        // Reuses an instance from the pool kept for this class, so a later call may return the
        // same object.
        com.badlogic.gdx.utils.v pool = com.badlogic.gdx.utils.w.a(PathFollowAction.class);
        PathFollowAction action = (PathFollowAction) pool.c();
        action.g = duration;
        action.path = path;
        action.c = pool;
        return action;
    }

    @Override
    public final void a() {
        super.a();
        // Drops the path after the superclass step, so a pooled instance keeps no path until
        // obtain sets one.
        path = null;
    }

    @Override
    public final void b(float percent) {
        // Values of 1 or more are sampled at 0.999, just short of the path's end. For example, 1.2
        // becomes 0.999.
        if(percent >= 1) {
            percent = 0.999f;
        }
        path.a(tempPoint, percent);
        this.a.a(tempPoint.d, tempPoint.e, 1);
        if(rotateToDirection) {
            b_2 actor = this.a;
            com.badlogic.gdx.math.n derivative = path.b(tempPoint, percent);
            // 57.295776 converts radians to degrees, and negatives are shifted into 0 to 360. For
            // example, -90 becomes 270.
            float angle = (float) Math.atan2(derivative.e, derivative.d) * 57.295776F;
            actor.f(angle < 0.0F ? angle + 360.0F : angle);
        }
    }

	@Override
	public final void d() {	
	}
}
