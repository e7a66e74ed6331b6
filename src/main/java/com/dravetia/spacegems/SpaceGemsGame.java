/*
 * Main libGDX game object: create() stores the static instance, picks an asset resolution tier
 * from the screen width, builds the managers, queues the packed atlas and shows the loading
 * screen. render() runs the active screen, then crossfades music from the previous track to the
 * current one. Any exception thrown there is reported and the player is sent to the main menu or a
 * rebuilt level screen. The static helpers reach shared state through the instance, so they need
 * create() to have run first. captureScreenshot turns the framebuffer into a PNG, stores it
 * locally and uploads it over HTTP.
 */
package com.dravetia.spacegems;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.Timer;
import com.dravetia.spacegems.effects.ErrorReporter;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.LevelSaver;
import com.dravetia.spacegems.effects.LoadStatus;
import com.dravetia.spacegems.effects.SaveManager;
import com.dravetia.spacegems.effects.SaveResponseListener;
import com.dravetia.spacegems.effects.SettingsManager;
import com.dravetia.spacegems.effects.SoundManager;
import com.dravetia.spacegems.effects.Fonts;
import com.dravetia.spacegems.effects.Backgrounds;
import com.dravetia.spacegems.effects.WorldList;
import com.dravetia.spacegems.level.BaseScreen;
import com.dravetia.spacegems.level.LevelResultScreen;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.level.LoadingScreen;
import com.dravetia.spacegems.level.MainMenuScreen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Arrays;

public final class SpaceGemsGame extends Game implements AssetErrorListener {
    private TextureAtlas atlas;

    public boolean showingAd = false;
    public boolean soundOff = false;
    public boolean levelLoaded = false;

    public SettingsManager ads;
    LoadStatus loadStatus;
    public WorldList worlds;
    public SaveManager session;
    public Level level;
    public SoundManager sounds;
    public GameBridge platform;
    public Fonts fonts;
    public Backgrounds backgrounds;
    public LevelScreen levelScreen;
    ErrorReporter reporter;
    public AssetManager assets;

    /**
     * Both are set only in create(), so before that the folder is null and the resolution 0.
     */
    private static String assetFolder;
    private static int resolution;
    private static int referenceWidth = 800;

    /**
     * Groups thousands, so 1234567 becomes "1,234,567" in a locale whose grouping separator is a
     * comma.
     */
    DecimalFormat numberFormat = new DecimalFormat("###,###");
    public float scale = 1.0f;
    private static boolean capturing = false;

    /**
     * Null until create() runs, so every static helper that goes through it needs create() to have
     * run first.
     */
    static SpaceGemsGame instance;


    public SpaceGemsGame(GameBridge platform) {
        assets = new AssetManager();
        this.platform = platform;
    }

    public static void setCapturing(boolean value) {
        capturing = value;
    }

    /**
     * Must run on the GL thread with the frame to capture still in the framebuffer. The PNG is
     * written to one local file, overwritten on each call, then read back and posted with the
     * level number as a query parameter. The upload is asynchronous and its reply goes to a
     * SaveResponseListener. An IOException is rethrown as a GdxRuntimeException, and the pixmap is
     * disposed in every case.
     */
    public static void captureScreenshot(int currentLevel) {
        ByteBuffer rawPixels;
        int width;
        int height;
        // Alignment 1 keeps each row exactly width * 4 bytes with no padding, which the row copy
        // below relies on.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        // Four bytes per RGBA pixel: an 800 x 480 screen gives 800 * 480 * 4 = 1,536,000 bytes.
        int numBytes = (width = Gdx.graphics.getWidth()) * (height = Gdx.graphics.getHeight()) * 4;
        rawPixels = BufferUtils.newByteBuffer(numBytes);
        Gdx.gl.glReadPixels(0, 0, width, height,
                GL20.GL_RGBA,
                GL20.GL_UNSIGNED_BYTE,
                rawPixels);

        byte pixelsData[] = new byte[numBytes];

        int numBytesPerLine = width * 4;

        // OpenGL returns the rows bottom-up, so copy them in reverse order
        for (int i = 0; i < height; i++) {
            // With height 480, destination row 0 takes source row 479 and the last destination row
            // takes source row 0.
            rawPixels.position((height - i - 1) * numBytesPerLine);
            rawPixels.get(pixelsData, i * numBytesPerLine, numBytesPerLine);
        }

        // Same RGBA8888 layout as the bytes read back, so the flipped array copies straight into
        // the pixel buffer.
        Pixmap image = new Pixmap(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);

        BufferUtils.copy(pixelsData, 0, image.getPixels(), pixelsData.length);


        FileHandle pixFile = Gdx.files.local("mypixmap.png");
        try {
            // The size is only a starting buffer of 1.5 bytes per pixel for the encoder.
            PixmapIO.PNG writer = new PixmapIO.PNG((int) (image.getWidth() * image.getHeight() * 1.5f));
            try {
                // Rows were already flipped in the loop above, so the writer must not flip them
                // again.
                writer.setFlipY(false);
                // Passing false overwrites any earlier capture instead of appending to it.
                OutputStream output = pixFile.write(false);
                try {
                    writer.write(output, image);

                    output.flush();
                } finally {
                    StreamUtils.closeQuietly(output);
                }
            } finally {
                writer.dispose();
            }
            byte[] buffer = pixFile.readBytes();


            LevelSaver saver = LevelSaver.getInstance();

            Net.HttpRequest request = new HttpRequestBuilder().newRequest().method("POST")
                    .url("http://localhost:8080/develweb/spacegems/save-screenshot.php?level=" + currentLevel).build();

            request.setContent(new ByteArrayInputStream(buffer), buffer.length);
            request.setHeader("Content-Type", "application/octet-stream");

            // Returns at once; the reply is handled later by the listener, not by this method.
            Gdx.net.sendHttpRequest(request, new SaveResponseListener(saver));

        } catch (IOException ex) {
            throw new GdxRuntimeException("Error writing PNG: " + pixFile, ex);
        } finally {
            image.dispose();
        }
    }

    public static SpaceGemsGame getInstance() {
        return instance;
    }

    public static String getAssetFolder() {
        return assetFolder;
    }
    public static int getResolution() {
        return resolution;
    }

    public static int getReferenceWidth() {
        return referenceWidth;
    }
    public static boolean isCapturing() {
        return capturing;
    }

    public static void openStorePage() {
        instance.platform.openUrl("market://details?id=com.dravetia.spacegems");
    }

    /**
     * Acts only when the result screen is showing. With a saved state, it adds the configured time
     * and moves (kept by the autosave in totalTime and score), clears the failed flag and saves. It
     * then returns to the screen behind the result screen, with or without state.
     */
    public static void applyRewardedAd() {
        Screen currentScreen = ((Game) Gdx.app.getApplicationListener()).getScreen();
        if (currentScreen instanceof LevelResultScreen) {
            LevelResultScreen screen = (LevelResultScreen) currentScreen;
            if(instance.session.saveData != null) {
                instance.session.saveData.totalTime += instance.ads.settings.rewarded_ads_time;
                instance.session.saveData.score += instance.ads.settings.rewarded_ads_moves;
                instance.session.saveData.finished = true;
                instance.session.saveData.won = false;
                instance.session.save(instance.level.mode);
            }
            screen.backScreen.togglePause(true);
            screen.backScreen.rewardedAdUsed = true;
            screen.switchTo(screen.backScreen, false);
        }
    }


    public final String formatNumber(int number) {
        return numberFormat.format(number);
    }

    @Override
    public final void create() {
        // Set before the managers below are built, so getInstance() already returns this object
        // while they are constructed.
        instance = this;

        // Failed asset loads are routed to error(), which reports them through logError.
        assets.setErrorListener(this);

        float screenWidth = Gdx.graphics.getWidth();
        // Three tiers by width: 1024 gives 1280, 720 gives 800, and 480 or less gives 480, since
        // each test is strictly greater.
        resolution = screenWidth > 800 ? 1280 : (screenWidth > 480 ? 800 : 480);
        assetFolder = Integer.toString(resolution);

        reporter = new ErrorReporter();
        ads = new SettingsManager();
        loadStatus = new LoadStatus();
        worlds = new WorldList();
        session = new SaveManager();
        level = new Level();

        // Only queued here; the atlas is usable after the asset manager finishes loading, and
        // getAtlas() fetches it by this same path.
        assets.load(assetFolder + "/packed.atlas", TextureAtlas.class);

        fonts = new Fonts();
        sounds = new SoundManager();
        backgrounds = new Backgrounds();

        // Lets libGDX reload managed textures through this asset manager when the GL context is
        // lost.
        Texture.setAssetManager(assets);

        ((Game) Gdx.app.getApplicationListener()).setScreen(new LoadingScreen());
    }

    @Override
    public final void error(AssetDescriptor resource, Throwable ex) {
        logError("Asset loading error: " + resource.fileName + " Exc: " + ex.toString());
    }

    public final void logError(String text) {
        // The stack is the logging thread's own stack at this call, not that of any exception.
        reportError(text, Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    public final void reportError(String text, String stack) {
        System.out.println("Exception: " + text);
        // Before create() the reporter is null, so errors then go only to the console.
        if(reporter != null) reporter.reportError(text, stack);
    }

    public final void logErrorWithStack(String text, StackTraceElement[] stack) {
        reportError(text, Arrays.toString(stack));
    }

    @Override
    public final void render() {
        try {
            super.render();
            SoundManager sounds = instance.sounds;
            // Fade out the previous track; once silent, stop it and start the current one at full volume
            if (sounds.previousTrack >= 0) {
                Music music = sounds.musicTracks[sounds.previousTrack].getMusic();
                // Fades at 1.0 volume per second: at about 60 fps each frame removes about 0.0167,
                // so a track at full volume ends after about 60 frames. A track with no Music
                // object counts as volume 0 and is stopped in the same frame.
                float volume = (music != null ? music.getVolume() : 0.0f) - Gdx.graphics.getDeltaTime() * 1.0f;
                if (volume >= 0.0f) {
                    sounds.musicTracks[sounds.previousTrack].setVolume(volume);
                    // A fade is still running, so the next track waits for a later frame.
                    return;
                }
                sounds.musicTracks[sounds.previousTrack].stop();
                // -1 marks that no fade is in progress.
                sounds.previousTrack = -1;
                sounds.musicTracks[sounds.currentTrack].setVolume(1.0f);
                sounds.musicTracks[sounds.currentTrack].play();
            }
        } catch(Exception ex) {
            instance.reportError("REX: " + ex.toString() + ": " + ex.getMessage(), Arrays.toString(ex.getStackTrace()));
            // Recovery assumes every screen is a BaseScreen; a crash in a level rebuilds the level
            // screen, and a crash anywhere else returns to the main menu.
            BaseScreen screen = (BaseScreen) ((Game) Gdx.app.getApplicationListener()).getScreen();
            if(!(screen instanceof LevelScreen))
                screen.switchTo(new MainMenuScreen());
            else
                screen.switchTo(new LevelScreen(true, false));
        }
    }

    public final TextureAtlas getAtlas() {
        // Cached on first use, so the first call must come after the atlas has finished loading,
        // or the asset manager's get fails.
        if(atlas == null)
            atlas = assets.get(assetFolder + "/packed.atlas", TextureAtlas.class);
        return atlas;
    }

    /**
     * Each run loads a banner and schedules the next run, so the refresh repeats indefinitely;
     * calling this again starts a second chain. The interval is read at each scheduling, so a
     * changed setting applies from the next run.
     */
    public final void scheduleAdRefresh() {
        Timer.schedule(new Timer.Task() {
            @Override
            public final void run() {
                SpaceGemsGame.getInstance().platform.loadBanner(SpaceGemsGame.this.ads.getBannerAdId());
                SpaceGemsGame.this.scheduleAdRefresh();
            }
       }, ads.settings.ads_refresh_seconds);
    }
}
