/*
 * Queues one sound under "sounds/" on the asset manager and plays it only while the sounds setting
 * is enabled. It keeps the ids of recent plays, and stop halts the sound itself.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.LongArray;
import com.dravetia.spacegems.SpaceGemsGame;

public final class SoundHolder {
    private String path;
    
    // ids of recently started plays
    final LongArray recentPlays = new LongArray();    
    
    public SoundHolder(String fileName){
        this.path = "sounds/" + fileName;
        SpaceGemsGame.getInstance().assets.load(path, Sound.class);
    }
    
    final Sound getSound(){
        Sound sound = null;
        try {
            sound = SpaceGemsGame.getInstance().assets.get(path, Sound.class);
        } catch (GdxRuntimeException e){
            // Returns null while the asset is not loaded, and play and stop then do nothing.
            return null;
        }
        return sound;
    }
    
    public final void play(){
        if (SpaceGemsGame.getInstance().ads.settings.sounds_enabled){
            if (recentPlays.size == 8)  //clear if stack is full
                recentPlays.clear();
            Sound sound = this.getSound();
            
            if (sound != null) {
                long id = sound.play();
                recentPlays.add(id);
            }
        }
    }
    
    public final void stop(){
        Sound sound = this.getSound();
        // Sound.stop stops every playing instance of this sound, not only those whose ids are
        // recorded.
        if (sound != null) sound.stop();
    }
}
