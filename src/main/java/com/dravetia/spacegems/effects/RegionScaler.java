package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

public final class RegionScaler extends com.badlogic.gdx.graphics.g2d.g {
    
    public final void rescale(){
        // The float cast keeps the ratio fractional. For example, 1440 over 720 gives 2, and 540
        // over 720 gives 0.75 rather than 0.
        float coeff = (float) SpaceGemsGame.getResolution() / SpaceGemsGame.getReferenceWidth();
        // Scaling multiplies in place, so a second call scales everything again. With 2 it gives 4
        // times the original.
        for (com.badlogic.gdx.graphics.g2d.i current: a) {
            current.b.f_3 *= coeff;
            current.b.g *= coeff;
            current.b.a *= coeff;
            current.b.b *= coeff;
            current.c.f_3 *= coeff;
            current.c.g *= coeff;
            current.c.a *= coeff;
            current.c.b *= coeff;
        }
    }
}
