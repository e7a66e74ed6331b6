package com.dravetia.spacegems.actions;

import com.badlogic.gdx.f.a.a.f;

/**
 * ActionTimeline matches this exact class, so a subclass would get no share of time.
 */
public class TimedAction extends f {
    public TimedAction() {
    }

    @Override
    public final void b(float delta) {
        super.b(delta);
    }

    @Override
    public final void d() {
        super.d();
    }
}
