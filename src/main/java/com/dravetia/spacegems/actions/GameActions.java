package com.dravetia.spacegems.actions;

import com.badlogic.gdx.f.a.a.f;

public final class GameActions extends com.badlogic.gdx.f.a.a.a {
    public static f createMoveTo(float x, float y, float duration) {
        f action = a(TimedAction.class);
        action.a(x, y);
        action.g = duration;
        return action;
    }

    /**
     * The target is always zero. The start is read from the image when the tween's d runs.
     */
    public static ActorTween createTween(float duration) {
        ActorTween tween = new ActorTween();
        tween.target = 0.0F;
        tween.g = duration;
        return tween;
    }
}
