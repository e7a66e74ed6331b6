package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

public final class SoundHolder {
    private String path;
    
    // ids of recently started plays
    final com.badlogic.gdx.utils.q recentPlays = new com.badlogic.gdx.utils.q((byte) 0);    
    
    public SoundHolder(String Path){
        this.path = "sounds/" + Path;
        SpaceGemsGame.getInstance().assets.b(path, com.badlogic.gdx.b.b.class);
    }
    
    final com.badlogic.gdx.b.b getSound(){
        com.badlogic.gdx.b.b sound = null;
        try {
            sound = SpaceGemsGame.getInstance().assets.a(path, com.badlogic.gdx.b.b.class);
        } catch (com.badlogic.gdx.utils.i e){
            // A load failure returns null, so play records nothing and stop does nothing.
            return null;
        }
        return sound;
    }
    
    public final void play(){
        // With sounds off, nothing plays and no id is recorded.
        if (SpaceGemsGame.getInstance().ads.prefs.sounds_enabled){
            if (recentPlays.b == 8)  //clear if stack is full
                recentPlays.a();
            com.badlogic.gdx.b.b sound = this.getSound();
            
            if (sound != null) {
                long id = sound.a();
                recentPlays.a(id);
            }
        }
    }
    
    public final void stop(){
        com.badlogic.gdx.b.b sound = this.getSound();
        if (sound != null) sound.b();
    }
}
