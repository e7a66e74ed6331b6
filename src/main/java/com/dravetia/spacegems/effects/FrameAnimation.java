/*
 * Animation whose key frames each last 2 seconds, and whose frames can be replaced after
 * construction.
 */
package com.dravetia.spacegems.effects;

public final class FrameAnimation extends com.badlogic.gdx.graphics.g2d.Animation{
    
    public FrameAnimation(Object[] keyFrames) {
        super(2.0F, keyFrames);
    }
    
    public final void setFrames (Object[] data) {
        this.setKeyFrames(data);
    }
    
}
