/*
 * Holds one bitmap font, built at once from an internal file or queued on the game's asset manager
 * and fetched from it on request. The first getFont call switches the font texture to linear
 * filtering for both minification and magnification.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.dravetia.spacegems.SpaceGemsGame;

public final class FontHolder {
    private BitmapFont font;
    private boolean loadedDirectly;
    private String path;
    boolean filtered = false;
    
    public FontHolder(String path, boolean directly){
        loadedDirectly = directly;
        // Callers pass a bare name: the asset folder and the ".fnt" suffix are added here, so
        // "title" becomes "<asset folder>/title.fnt".
        this.path = SpaceGemsGame.getAssetFolder() + "/" + path + ".fnt";
        if (directly) font = new BitmapFont(Gdx.files.internal(this.path));
        else SpaceGemsGame.getInstance().assets.load(this.path, BitmapFont.class);
    }
    
    /**
     * On the asset-manager path the font must have finished loading before this call, because the
     * manager's get throws for an asset that is not loaded yet.
     */
    public final BitmapFont getFont(){
        BitmapFont result;
        if (loadedDirectly) result = font;
            else result = SpaceGemsGame.getInstance().assets.get(path, BitmapFont.class);
        // The flag is per holder, so the filter is set once per holder, not on every fetch.
        if (!filtered){
            result.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            filtered = true;
        }
        return result;
    }
}
