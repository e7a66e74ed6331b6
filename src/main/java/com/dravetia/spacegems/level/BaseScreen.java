/*
 * Provides a common base for the game's screens. Each screen owns a scene2d Stage called root and
 * an input multiplexer that passes input to the screen first and then to the stage. render()
 * limits the frame rate, clears to black, runs the update and act hooks, then acts and draws the
 * stage, with an optional FPS overlay. setBackground is the only place that installs the
 * multiplexer, catches the back key and creates the font and batch the overlay uses, so it must
 * run before the first frame that shows the counter. switchTo fades the stage out, sets the next
 * screen, fades that screen in, and holds a static flag for the length of the transition.
 */
package com.dravetia.spacegems.level;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.display.AnimatedImage;

public abstract class BaseScreen implements Screen, InputProcessor {

    protected AnimatedImage background;
    /**
     * Screen size is read once, when the screen object is created; resize() does nothing, so later
     * size changes are not picked up here.
     */
    float screenWidth  = Gdx.graphics.getWidth();
    float screenHeight = Gdx.graphics.getHeight();
    int topInset       = SpaceGemsGame.getInstance().platform.getBannerHeight();
    /**
     * Height left below the banner; layouts place actors at topInset + contentHeight * fraction,
     * e.g. 1920 high with a 150 banner gives 1770, so 0.5 lands at y 1035.
     */
    float contentHeight = screenHeight - topInset;
    protected float uiScale = SpaceGemsGame.getInstance().scale;
    /**
     * Decided once per screen from two flags on the game instance; render() and setBackground both
     * check this same value.
     */
    boolean showFps = SpaceGemsGame.getInstance().levelLoaded || SpaceGemsGame.getInstance().soundOff;
    InputMultiplexer inputMultiplexer = new InputMultiplexer();
    protected Stage root;
    SpriteBatch batch;
    BitmapFont font;
    /**
     * Zero or below turns the frame limiter off; limitFrameRate only acts when the value is
     * positive.
     */
    int fpsLimit = 0;


    public BaseScreen() {
        root = new Stage();
        // The screen is added before the stage, so keyDown sees the back key first; every
        // InputProcessor method here returns false, so events always carry on to the stage as
        // well.
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(root);
    }


    //region transition ---

    private static boolean transitioning = false;
    /**
     * Static, so every screen shares it; it is set when switchTo starts and cleared only when the
     * next screen's fade-in has finished.
     */
    public  static boolean isTransitioning() { return transitioning; }

    //endregion

    /*****************************************************************************
     * overridables
     *****************************************************************************/

    //region overridables  --

    /* (non-Javadoc)
     * @see com.badlogic.gdx.Screen#render(float)
     */
    @Override
    public void render(float delta) {
        // Sleeps before the clear, so the delay is spent between frames rather than inside
        // drawing.
        limitFrameRate(fpsLimit);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The subclass hooks run before the stage acts, so changes they make to actors show up in
        // this same frame's draw.
        update(delta);
        act(delta);
        root.act(delta);
        root.draw();

        if (showFps) {
            batch.begin();
                font.setColor(1, 1, 1, 1);
                font.getData().setScale(.5f, .5f);
                // Drawn with the batch's own default pixel coordinates, 10 px from the left edge
                // and 50 px above the banner height.
                font.draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 10, topInset + 50, 0f, Align.bottomLeft, false);
            batch.end();
        }
    }

    /**
     * Called by show(). Screens build their actors here (after setBackground), once per show.
     */
    public void build() {
    }

    /**
     * Called by show() after build(), also when a screen is shown again.
     */
    public void enter() {
    }

    /**
     * Called by render() every frame before the stage acts.
     */
    public void update(float delta) {
    }

    /**
     * Called by render() every frame after update().
     */
    public void act(float delta) {
    }

    @Override
    public void show() {
        // Subclasses in this package override show() itself, and then these hooks do not run.
        build();
        enter();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#keyTyped(char)
     */
    final
    @Override
    public boolean keyTyped(char character) {
        // These input methods are final and return false, so subclasses cannot intercept raw input
        // here, and every event goes on to the stage.
        return false;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#keyDown(int)
     */
    final
    @Override
    public boolean keyDown(int keycode) {
        // Back key events reach this check only because setBackground asks the platform to catch
        // the key.
        if (keycode == Keys.BACK) {
            onBackPressed();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#mouseMoved(int, int)
     */
    final
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#touchDragged(int, int, int)
     */
    final
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#touchDown(int, int, int, int)
     */
    final
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#keyUp(int)
     */
    final
    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#touchUp(int, int, int, int)
     */
    final
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.badlogic.gdx.InputProcessor#scrolled(float, float)
     */
    final
    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    //endregion


    /*****************************************************************************
     * frame limiter code
     *****************************************************************************/

    //region frame limiter code  --

    private long lastFrameTime = System.currentTimeMillis();

    /**
     * Integer division sets the frame budget, e.g. fps 30 gives 33 ms; if 20 ms have passed it
     * sleeps 13. Above 1000 fps the budget is 0 and it never sleeps. An interrupt ends the sleep
     * early and is ignored.
     */
    public void limitFrameRate(int fps) {
        if (fps > 0) {
            long currentTime = System.currentTimeMillis();
            long timeSinceLastFrame = currentTime - lastFrameTime;
            long targetFrameTime = 1000 / fps;

            if (timeSinceLastFrame < targetFrameTime) {
                long sleepTime = targetFrameTime - timeSinceLastFrame;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }

            // Reset after any sleep, so the next frame is measured from the end of this call.
            lastFrameTime = System.currentTimeMillis();
        }
    }

    //endregion


    //region onBackPressed / default viewChange effects / gets ---

    public void onBackPressed() {
        // The default only logs; screens that need the back key override this.
        System.out.println("onKeyBackClicked - default impl. on MyScreen");
    }



    public final void setBackground(TextureRegion region) {
        // Replaces whatever global input processor was set before, so the screen that last called
        // this receives input.
        Gdx.input.setInputProcessor(inputMultiplexer);

        Gdx.input.setCatchKey(Keys.BACK, true);

        if (region != null) {
            background = new AnimatedImage(region);
            // Takes the larger ratio so the image covers the whole screen and crops the overflow.
            // A 1000x1000 region on a 1080x1920 screen gives max(1.08, 1.92) = 1.92, so the image
            // is 1920 wide and is cut at the sides.
            float bgScale = Math.max(screenWidth  / background.region.getRegionWidth(),
                                        screenHeight / background.region.getRegionHeight());

            root.addActor(background);
            // Centre origin makes the scale grow around the middle, so the image stays centred at
            // the position set below.
            background.setOrigin(Align.center);
            background.setScale(bgScale);
            background.setPosition(Gdx.graphics.getWidth() * 0.5f,
                                    Gdx.graphics.getHeight() * 0.5f,
                                    Align.center);
        }

        if (showFps) {
            font = SpaceGemsGame.getInstance().fonts.fontButton.getFont();
            batch = new SpriteBatch();
        }
    }

    public final Stage getRoot() { return root; }

    public final void switchTo(BaseScreen next) {
        switchTo(next, true);
    }
    /**
     * When capturing is true, SpaceGemsGame.setCapturing(false) is called just before the screen
     * changes.
     */
    public final void switchTo(final BaseScreen next, final boolean capturing) {
        final float outDelay = 0.1f;
        final float inDelay = 0.1f;


        transitioning = true;
        // The current stage fades to transparent over 0.1 s, and only then does the screen switch.
        root.addAction(sequence(
                    alpha(0f, outDelay),
                    run(new Runnable() {
                        @Override
                        public final void run() {
                            if (capturing) {
                                SpaceGemsGame.setCapturing(false);
                            }
                            ((Game) Gdx.app.getApplicationListener()).setScreen(next);
                            // Sets next's stage to fully transparent at once, fades it in over 0.1
                            // s, and only then clears the transition flag.
                            next.getRoot().addAction(sequence(
                                    alpha(0f, 0f),
                                    alpha(1f, inDelay),
                                    com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                                        @Override
                                        public final void run() {
                                            transitioning = false;
                                        }
                                    })));
                        }
                    })
        ));
    }

    //endregion


    //region shake root code ---


    /**
     * Shakes the stage by moving it to a few offsets and back to the origin.
     */
    public final void shake() {
        // The amplitude is 1.5% of screen width, e.g. 16.2 px at 1080. Five 0.03 s moves take 0.15
        // s in all and end back at the origin.
        float maxX = Gdx.graphics.getWidth() * .015f;

        root.addAction(sequence(
                moveTo(maxX, maxX * .8f, 0.03f, null),
                moveTo(-maxX * .3f, -maxX * 0f, 0.03f, null),
                moveTo(-maxX * .8f, maxX * .5f, 0.03f, null),
                moveTo(maxX * .5f, -maxX * .3f, 0.03f, null),
                moveTo(0, 0, 0.03f, null)
        ));
    }

    //endregion

}
