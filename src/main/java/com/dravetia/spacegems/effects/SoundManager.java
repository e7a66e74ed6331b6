/*
 * Holds the game's music tracks and sound effects as MusicHolder and SoundHolder objects, built
 * from asset file names when the manager is constructed, and offers play, pause and stop helpers
 * over them. Match and score sounds are picked from arrays by a number, and match sounds are
 * chained through currentSound so that starting one stops the previous one. The pause and stop
 * helpers find their targets by reflection over the class's declared fields, so any new single
 * SoundHolder field is picked up without further code, while sounds kept in arrays are reached
 * only through currentSound. Starting music depends on the music_enabled setting, and resuming
 * sounds depends on sounds_enabled.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.audio.Sound;
import com.dravetia.spacegems.SpaceGemsGame;

import java.lang.reflect.Field;

public final class SoundManager {
    /**
     * The match sound started last, or null before the first one; playMatchSound stops it before
     * starting the next, so a new match sound cuts off the previous one. As a SoundHolder field it
     * is also reached by setSoundsPaused and stopAllSounds.
     */
    SoundHolder currentSound = null;

    public SoundManager() {
        System.out.println("MyLoader: Instantiated Sounds (loaded sounds)");
    }

    long lastTick = 0;

    /**
     * Indexed by currentTrack; MusicHolder is not a SoundHolder, so the reflective pause and stop
     * helpers leave these tracks alone.
     */
    public MusicHolder[] musicTracks = {
            new MusicHolder("discover.mp3"),
            new MusicHolder("New_Age_Dream_060_sec.mp3"),
            new MusicHolder("Mental_Race_060_sec.mp3"),
    };

    /**
     * Indexed by match number minus one in playMatchSound; with eight entries, every match number
     * above 8 uses the last entry.
     */
    public SoundHolder[] matchSounds = {
            new SoundHolder("match1.wav"),
            new SoundHolder("match2.wav"),
            new SoundHolder("match3.wav"),
            new SoundHolder("match4.wav"),
            new SoundHolder("match5.wav"),
            new SoundHolder("match6.wav"),
            new SoundHolder("match7.wav"),
            new SoundHolder("match8.wav"),
    };
    public SoundHolder[] jewelLandedSounds = {
            new SoundHolder("jewel_landed1.wav"),
            new SoundHolder("jewel_landed2.wav"),
            new SoundHolder("jewel_landed3.wav"),
    };

    /**
     * Chosen by playScoreSound by bonus size, index 0 for the smallest bonuses and 2 for the
     * largest.
     */
    public SoundHolder[] scoreBarSounds = {
            new SoundHolder("score_bar1.wav"),
            new SoundHolder("score_bar2.wav"),
            new SoundHolder("score_bar3.wav"),
    };

    public SoundHolder[] starSounds = {
            new SoundHolder("star1.wav"),
            new SoundHolder("star2.wav"),
            new SoundHolder("star3.wav"),
    };

    public SoundHolder swapSound = new SoundHolder("swap.wav");
    public SoundHolder wrongMoveSound = new SoundHolder("wrong_move.wav");
    public SoundHolder jewelsMixedSound = new SoundHolder("jewels_mixed.wav");
    public SoundHolder meteorSound = new SoundHolder("meteor.wav");
    public SoundHolder bombSound = new SoundHolder("bomb.wav");
    public SoundHolder flashSound = new SoundHolder("flash.wav");

    public SoundHolder scoreBarOverflowSound = new SoundHolder("score_bar_overflow.wav");
    public SoundHolder barrierSound = new SoundHolder("barrier1.wav");
    public SoundHolder chainSound = new SoundHolder("chain.wav");
    public SoundHolder iceSound = new SoundHolder("ice.wav");
    public SoundHolder timeBonusSound = new SoundHolder("time_bonus.wav");

    public SoundHolder timeTicking1Sound = new SoundHolder("time_ticking1.wav");
    public SoundHolder timeTicking2Sound = new SoundHolder("time_ticking2.wav");
    public SoundHolder timeOutSound = new SoundHolder("time_out.wav");


    public SoundHolder stoneSound = new SoundHolder("stone1.wav");
    public SoundHolder stoneCloneableBoingSound = new SoundHolder("stone_cloneable_boing.wav");
    public SoundHolder stoneCloneableCloneSound = new SoundHolder("stone_cloneable_clone.wav");

    public SoundHolder jokerSound = new SoundHolder("joker.wav");
    public SoundHolder jokerShotSound = new SoundHolder("joker_shot.wav");

    public SoundHolder wallSound = new SoundHolder("wall.wav");
    public SoundHolder cageSound = new SoundHolder("cage.wav");
    public SoundHolder cageWireSound = new SoundHolder("cage_wire.wav");

    public SoundHolder chestLandingSound = new SoundHolder("chest_landing.wav");
    public SoundHolder chestOpenSound = new SoundHolder("chest_open.wav");

    public SoundHolder levelIntroSound = new SoundHolder("level_intro.wav");

    public SoundHolder reshuffleSound = new SoundHolder("reshuffle.wav");

    /**
     * Excluded by identity from setSoundsPaused and stopAllSounds, so a click is still heard while
     * other sounds are paused or stopped.
     */
    public SoundHolder clickSound = new SoundHolder("click.wav");
    public SoundHolder jewelsFallInSound = new SoundHolder("jewels_fall_in.wav");


    /**
     * -1 means no track has been chosen yet, which makes playNextTrack pick a random start instead
     * of advancing.
     */
    public int currentTrack = -1;
    /**
     * Index held before the last advance, or -1 until playNextTrack has advanced once.
     */
    public int previousTrack = -1;

    public final void playNextTrack() {
        // Returns without touching currentTrack while music is off, so the random first pick waits
        // until music is enabled.
        if (!SpaceGemsGame.getInstance().ads.settings.music_enabled) {
            return;
        }
        if (currentTrack == -1) {
            // With three tracks the product stays below 2.999, so the floor gives 0, 1 or 2.
            currentTrack = (int) Math.floor(Math.random() * (musicTracks.length - 0.001f));
            musicTracks[currentTrack].play();
            return;
        }
        // Later calls record the current index and step to the next one, wrapping from the last
        // track back to 0; with three tracks, 2 becomes 0.
        if (currentTrack >= 0) {
            previousTrack = currentTrack;
        }

        currentTrack++;
        if (currentTrack >= musicTracks.length) {
            currentTrack = 0;
        }
    }

    public final void playMatchSound(final int num) {
        SoundHolder sound;
        // num is a 1-based match size and must be at least 1: 3 selects matchSounds[2], and 12
        // falls through to the last entry.
        if (num <= matchSounds.length) {
            sound = matchSounds[num - 1];
        } else {
            // Longer matches reuse the last sound.
            sound = matchSounds[matchSounds.length - 1];
        }
        if (currentSound != null) {
            currentSound.stop();
        }
        sound.play();
        currentSound = sound;
    }

    // Pauses or resumes every playing instance of the single sounds, except the click sound.
    public final void setSoundsPaused(final boolean paused) {
        // getDeclaredFields also returns non-public fields of this class; array fields fail the
        // instanceof check, so only single SoundHolder fields, including currentSound, are paused
        // or resumed.
        for (Field field : getClass().getDeclaredFields()) {
            Object playable;
            try {
                playable = field.get(this);
                if (playable instanceof SoundHolder && playable != this.clickSound) {
                    if (paused) {
                        SoundHolder holder = (SoundHolder) playable;
                        // A holder whose getSound returns null is skipped.
                        Sound sound = holder.getSound();
                        if (sound != null) {
                            // Each entry of recentPlays is passed to Sound.pause as a sound
                            // instance id, so every recorded instance of the sound is paused
                            // together.
                            int count = holder.recentPlays.size;
                            for (int i = 0; i < count; i++) {
                                sound.pause(holder.recentPlays.get(i));
                            }
                        }
                    } else {
                        SoundHolder holder = (SoundHolder) playable;
                        Sound sound = holder.getSound();
                        // Resuming is skipped while sound effects are disabled in settings, so the
                        // paused instances stay paused.
                        if (sound != null && SpaceGemsGame.getInstance().ads.settings.sounds_enabled) {
                            int count = holder.recentPlays.size;
                            for (int i = 0; i < count; i++) {
                                sound.resume(holder.recentPlays.get(i));
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                System.out.println("Illegal access to a sound.");
            }
        }
    }

    public final void stopAllSounds() {
        // Same reflective walk as setSoundsPaused: single SoundHolder fields and currentSound are
        // stopped, while the click sound and musicTracks are left alone.
        for (Field field : getClass().getDeclaredFields()) {
            Object playable;
            try {
                playable = field.get(this);
                if (playable instanceof SoundHolder && playable != this.clickSound) {
                    ((SoundHolder) playable).stop();
                }
            } catch (IllegalAccessException e) {
                System.out.println("Illegal access to a sound.");
            }
        }
    }

    public final void playScoreSound(final int scoreBonus) {
        // Thresholds are inclusive: a bonus of 100000 picks the first sound, 150000 the second and
        // 200001 the third.
        if (scoreBonus <= 100 * 1000) {
            this.scoreBarSounds[0].play();
        } else if (scoreBonus <= 200 * 1000) {
            this.scoreBarSounds[1].play();
        } else {
            this.scoreBarSounds[2].play();
        }
    }
}
