package com.dravetia.spacegems.actions;

import com.badlogic.gdx.f.a.a.o;
import com.dravetia.spacegems.display.AnimatedImage;

public final class ActorTween extends o {
    float target;
    private float start;

    public ActorTween() {
    }

    /**
     * Linear blend between start and target, e.g. start 4, target 0 and fraction 0.25 give 3.
     */
    @Override
    public final void b(float delta) {
        ((AnimatedImage) this.b).i(start + (target - start) * delta);
    }

    @Override
    public final void d() {
        start = ((AnimatedImage) this.b).M;
    }
}
