/*
 * Particle effect whose rescale multiplies each emitter's x scale, y scale and velocity by the
 * ratio of the game's resolution to its reference width.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.dravetia.spacegems.SpaceGemsGame;

public final class RegionScaler extends ParticleEffect {
    
    public final void rescale(){
        // Example: a resolution of 1440 with a reference width of 720 gives 2, doubling all three
        // values. A second call applies the factor again.
        float coeff = (float) SpaceGemsGame.getResolution() / SpaceGemsGame.getReferenceWidth();
        for (ParticleEmitter current: getEmitters()) {
            current.getXScale().scale(coeff);
            current.getYScale().scale(coeff);
            current.getVelocity().scale(coeff);
        }
    }
}
