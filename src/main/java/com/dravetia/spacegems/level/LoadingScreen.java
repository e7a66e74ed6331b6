/*
 * Shows load progress as a percentage while the asset manager is polled once per update. On the
 * first frame where assets.update() reports done, each music track that has a Music gets a
 * SoundLoadListener for completion. The next track then starts and the screen switches to
 * MainMenuScreen. loaded stops this from repeating on later frames, and limitFrameRate is
 * overridden to do nothing.
 */
package com.dravetia.spacegems.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.TextLabel;
import com.dravetia.spacegems.effects.MusicHolder;
import com.dravetia.spacegems.effects.SoundLoadListener;
import com.dravetia.spacegems.effects.SoundManager;

public final class LoadingScreen extends BaseScreen {

    TextLabel statusLabel;
    /**
     * Set after the switch, so the finishing work runs only once even if update keeps being
     * called.
     */
    boolean loaded = false;

    public LoadingScreen() {
        statusLabel = new TextLabel(SpaceGemsGame.getInstance().fonts.fontButton);
    }

    @Override
    public void limitFrameRate(int targetFrames) {

        //No frame limiting here

    }
    @Override
    public void build() {
        System.out.println("MyLoader: Loading screen loading");
        super.setBackground(SpaceGemsGame.getInstance().backgrounds.background0.getSprite());
        statusLabel.setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5f,Align.center);
        statusLabel.text = "Loading 0%";
        root.addActor(statusLabel);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if(SpaceGemsGame.getInstance().assets.update() && !loaded) {
            final SoundManager manager = SpaceGemsGame.getInstance().sounds;
            for(int i=0;i<manager.musicTracks.length;i++) {
                final MusicHolder holder = manager.musicTracks[i];
                final SoundLoadListener listener = new SoundLoadListener(manager);
                Music m = holder.getMusic();
                // Tracks without a Music object get no listener.
                if(m!=null) {
                    m.setOnCompletionListener(listener);
                }
            }
            SpaceGemsGame.getInstance().sounds.playNextTrack();



            switchTo(new MainMenuScreen());
            loaded = true;
        }

        // Progress runs from 0 to 1, so 0.456 shows as "Loading 46%"; the label is still updated
        // on the finishing frame.
        final float percent = SpaceGemsGame.getInstance().assets.getProgress();
        statusLabel.text = "Loading " + Math.round(100 *percent) + "%";
    }
}
