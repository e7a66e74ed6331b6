package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

public final class TextureHolder {
    private com.badlogic.gdx.graphics.m texture;
    private String path;
    private boolean fromFile;
    
    public TextureHolder(String path, boolean fromFile){
        this.fromFile = fromFile;
        this.path = SpaceGemsGame.getAssetFolder() + "/" + path;
        // When not loaded from file, the texture only gets queued here and must be loaded before
        // the first getSprite call.
        if (fromFile) texture = new com.badlogic.gdx.graphics.m(this.path);
        else SpaceGemsGame.getInstance().assets.b(this.path, com.badlogic.gdx.graphics.m.class);
    }
    
    private com.badlogic.gdx.graphics.g2d.o sprite = null;
    
    public final com.badlogic.gdx.graphics.g2d.o getSprite(){
        // The sprite is built once and the same object is returned on every later call.
        if (sprite == null){
            com.badlogic.gdx.graphics.m tex;
            if (fromFile) tex = texture;
                else tex = SpaceGemsGame.getInstance().assets.a(path, com.badlogic.gdx.graphics.m.class);

            sprite = new com.badlogic.gdx.graphics.g2d.o(tex);
        }
        return sprite;
    }
}
