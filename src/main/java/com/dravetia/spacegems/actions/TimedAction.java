/*
 * A move-to action with final begin and update; ActionTimeline weighs and drives children of
 * exactly this class.
 */
package com.dravetia.spacegems.actions;

import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public class TimedAction extends MoveToAction {
    public TimedAction() {
    }

    @Override
    public final void update(float percent) {
        super.update(percent);
    }

    @Override
    public final void begin() {
        super.begin();
    }
}
