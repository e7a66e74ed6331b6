/*
 * Queues one music file under "sounds/" on the game's asset manager when constructed, and fetches
 * it from the manager again on every call. play, stop and setVolume do nothing when the fetch
 * yields null. A fetch failure never escapes: it is logged and null is returned.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dravetia.spacegems.SpaceGemsGame;

public final class MusicHolder {
    private String path;
    
    public MusicHolder(String fileName){
        this.path = "sounds/" + fileName;
        SpaceGemsGame.getInstance().assets.load(path, Music.class);
    }
    
    public final Music getMusic(){
        Music music = null;
        try {
            music = SpaceGemsGame.getInstance().assets.get(path, Music.class);
        } catch (NullPointerException e){
            SpaceGemsGame.getInstance().logError("Music asset is null: " + path);
            return null;
        } catch (GdxRuntimeException e){
            SpaceGemsGame.getInstance().logError("Music loading exception: " + e.getMessage());
        }
        return music;
    }
    
    public final void setVolume(float volume){
        Music music = this.getMusic();
        if (music != null) music.setVolume(volume);
    }
    
    public final void play(){
        Music music = this.getMusic();
        if (music != null) music.play();
    }
    
    public final void stop(){
        Music music = this.getMusic();
        if (music != null) music.stop();
    }
}
