/*
 * Holds one texture, either loaded at construction from the asset folder or queued on the asset
 * manager. getSprite hands out one TextureRegion covering the whole texture, made on the first
 * call and reused after that.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dravetia.spacegems.SpaceGemsGame;

public final class TextureHolder {
    private Texture texture;
    private String path;
    private boolean fromFile;
    
    public TextureHolder(String path, boolean fromFile){
        this.fromFile = fromFile;
        this.path = SpaceGemsGame.getAssetFolder() + "/" + path;
        if (fromFile) texture = new Texture(this.path);
        else SpaceGemsGame.getInstance().assets.load(this.path, Texture.class);
    }
    
    private TextureRegion sprite = null;
    
    public final TextureRegion getSprite(){
        // The region is cached, so on the asset-manager path the texture must be loaded before the
        // first call. Later calls never fetch it again.
        if (sprite == null){
            Texture tex;
            if (fromFile) tex = texture;
                else tex = SpaceGemsGame.getInstance().assets.get(path, Texture.class);

            sprite = new TextureRegion(tex);
        }
        return sprite;
    }
}
