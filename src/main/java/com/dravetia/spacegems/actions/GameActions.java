package com.dravetia.spacegems.actions;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public final class GameActions extends Actions {
    public static MoveToAction createMoveTo(float x, float y, float duration) {
        MoveToAction action = action(TimedAction.class);
        action.setPosition(x, y);
        action.setDuration(duration);
        return action;
    }

    /**
     * The target is always zero. The start is read from the image when the tween's begin runs.
     */
    public static ActorTween createTween(float duration) {
        ActorTween tween = new ActorTween();
        tween.target = 0.0F;
        tween.setDuration(duration);
        return tween;
    }
}
