package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

public final class MusicHolder {
    private String path;
    
    public MusicHolder(String Path){
        this.path = "sounds/" + Path;
        // Only queues the asset, and every later call fetches it again by path.
        SpaceGemsGame.getInstance().assets.b(path, com.badlogic.gdx.b.a.class);
    }
    
    public final com.badlogic.gdx.b.a getMusic(){
        com.badlogic.gdx.b.a music = null;
        try {
            music = SpaceGemsGame.getInstance().assets.a(path, com.badlogic.gdx.b.a.class);
        } catch (NullPointerException e){
            SpaceGemsGame.getInstance().logError("Music asset is null: " + path);
            return null;
        } catch (com.badlogic.gdx.utils.i e){
            SpaceGemsGame.getInstance().logError("Music loading exception: " + e.getMessage());
        }
        return music;
    }
    
    /**
     * Volume, play and stop do nothing while the asset cannot be fetched.
     */
    public final void setVolume(float volume){
        com.badlogic.gdx.b.a music = this.getMusic();
        if (music != null) music.a(volume);
    }
    
    public final void play(){
        com.badlogic.gdx.b.a music = this.getMusic();
        if (music != null) music.a();
    }
    
    public final void stop(){
        com.badlogic.gdx.b.a music = this.getMusic();
        if (music != null) music.b();
    }
}
