package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

public final class FontHolder {
    private com.badlogic.gdx.graphics.g2d.c font;
    private boolean loadedDirectly;
    private String path;
    boolean filtered = false;
    
    public FontHolder(String path, boolean directly){
        loadedDirectly = directly;
        this.path = SpaceGemsGame.getAssetFolder() + "/" + path + ".fnt";
        // When not loaded directly, the font only gets queued here and must finish loading before
        // getFont is called.
        if (directly) font = new com.badlogic.gdx.graphics.g2d.c(com.badlogic.gdx.g.e.b(this.path));
        else SpaceGemsGame.getInstance().assets.b(this.path, com.badlogic.gdx.graphics.g2d.c.class);
    }
    
    public final com.badlogic.gdx.graphics.g2d.c getFont(){
        com.badlogic.gdx.graphics.g2d.c result;
        if (loadedDirectly) result = font;
            else result = SpaceGemsGame.getInstance().assets.a(path, com.badlogic.gdx.graphics.g2d.c.class);
        // The Linear filter is set once per holder, on the first getFont call.
        if (!filtered){
            result.a().A.b(com.badlogic.gdx.graphics.m.a.Linear, com.badlogic.gdx.graphics.m.a.Linear);
            filtered = true;
        }
        return result;
    }
}
