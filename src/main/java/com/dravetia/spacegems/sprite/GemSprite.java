package com.dravetia.spacegems.sprite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dravetia.spacegems.display.AnimatedImage;

/** An AnimatedImage with an additional scale factor. */
public final class GemSprite extends AnimatedImage {
    public GemSprite(String name) {
        super(name);
    }

    /**
     * Same as the String constructor, but takes a region instead of a name.
     */
    public GemSprite(TextureRegion region) {
        super(region);
    }

    /**
     * Extra scale factor carried alongside the image; this class never reads or sets it.
     */
    public float scale;
}
