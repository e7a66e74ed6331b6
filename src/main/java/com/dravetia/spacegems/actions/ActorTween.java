/*
 * Tweens the target's corner radius linearly, from the value read when the action begins to the
 * target field; the target must be an AnimatedImage or the casts throw.
 */
package com.dravetia.spacegems.actions;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.dravetia.spacegems.display.AnimatedImage;

public final class ActorTween extends TemporalAction {
    float target;
    private float start;

    public ActorTween() {
    }

    @Override
    public final void update(float percent) {
        ((AnimatedImage) this.getTarget()).setCornerRadius(start + (target - start) * percent);
    }

    @Override
    public final void begin() {
        start = ((AnimatedImage) this.getTarget()).cornerRadius;
    }
}
