// Stand-in for the phone: launches AndroidLauncher under Robolectric, plays the GL thread at a fixed
// 1/60 s of game time a frame (no faster than real time), touches the game view, presses BACK and
// prints what each screen shows.
package com.dravetia.spacegems.phone;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dravetia.spacegems.AndroidLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Phone
{
  public static final int WIDTH = 480;
  public static final int HEIGHT = 800;
  public final AndroidLauncher activity;
  public final AndroidGraphics graphics;
  private final javax.microedition.khronos.opengles.GL10 gl;
  private boolean printing;
  private Screen printedScreen;
  private String printed = "";
  private long printAt = 0;
  // Frames played; each moves the game's clock by 1/60 s.
  private long frames = 0;
  private static final long FRAME_NANOS = 1000000000L / 60;
  // The class names of the screens shown so far, in order.
  public final List<String> seen = new ArrayList<>();
  
  private Phone(boolean printing)
  {
    this.printing = printing;
    RuntimeEnvironment.setQualifiers("w" + WIDTH + "dp-h" + HEIGHT + "dp-port-mdpi");
    ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    graphics = (AndroidGraphics) activity.getGraphics();
    Object standIn = StandInGL.create();
    gl = (javax.microedition.khronos.opengles.GL10) standIn;
    graphics.setGL20((GL20) standIn);
    graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    idle();
  }
  
  // Launches the game and plays frames until the loading screen has gone (at most 90 s).
  public static Phone start(boolean printing)
  {
    Phone phone = new Phone(printing);
    phone.waitUntil(() -> phone.screen() != null && !phone.screen().getClass().getSimpleName().startsWith("Loading"), 90);
    phone.play(0.5f);
    return phone;
  }
  
  public void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  // One frame of the GL thread, then the main looper's due work. Robolectric's clock, which libGDX's
  // frame time reads here, is moved on by 1/60 s, whatever the frame took on this machine.
  public void frame()
  {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(FRAME_NANOS));
    graphics.onDrawFrame(gl);
    frames++;
    idle();
    Screen current = screen();
    if (current != printedScreen)
    {
      printedScreen = current;
      seen.add(current == null ? "none" : current.getClass().getSimpleName());
      printAt = frames + 36;
    }
    if (printing && printAt != 0 && frames >= printAt)
    {
      printAt = 0;
      printIfChanged();
    }
  }
  
  // Seconds of game time played so far.
  public float time()
  {
    return frames / 60f;
  }
  
  // Plays the given seconds of game time, a frame at least 1/60 s of real time apart.
  public void play(float seconds)
  {
    long end = frames + Math.max(1, Math.round(seconds * 60));
    while (frames < end)
    {
      long start = System.nanoTime();
      frame();
      long rest = (FRAME_NANOS - (System.nanoTime() - start)) / 1000000;
      try
      {
        Thread.sleep(Math.max(0, rest));
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }
  
  public interface Condition
  {
    boolean holds();
  }
  
  // Plays frames until the condition holds; false when the seconds of game time run out first.
  public boolean waitUntil(Condition condition, float seconds)
  {
    float end = time() + seconds;
    while (!condition.holds())
    {
      if (time() > end) {
        return false;
      }
      play(0.05f);
    }
    return true;
  }
  
  private void touch(int action, float x, float y)
  {
    long now = SystemClock.uptimeMillis();
    View view = graphics.getView();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }
  
  // A tap at screen pixels from the top left.
  public void tap(float x, float y)
  {
    touch(MotionEvent.ACTION_DOWN, x, y);
    play(0.05f);
    touch(MotionEvent.ACTION_UP, x, y);
    play(0.3f);
  }
  
  public void drag(float x1, float y1, float x2, float y2)
  {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    play(0.05f);
    for (int i = 1; i <= 5; i++)
    {
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
      play(0.03f);
    }
    touch(MotionEvent.ACTION_UP, x2, y2);
    play(0.3f);
  }
  
  public void back()
  {
    View view = graphics.getView();
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    play(0.05f);
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    play(0.3f);
  }
  
  public Screen screen()
  {
    return ((Game) Gdx.app.getApplicationListener()).getScreen();
  }
  
  public Stage stage()
  {
    Screen screen = screen();
    for (Class<?> type = screen == null ? null : screen.getClass(); type != null; type = type.getSuperclass())
    {
      for (Field field : type.getDeclaredFields())
      {
        if (Stage.class.isAssignableFrom(field.getType()))
        {
          field.setAccessible(true);
          try
          {
            return (Stage) field.get(screen);
          }
          catch (IllegalAccessException e)
          {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    return null;
  }
  
  // The text an actor shows, from its String field "text", or null.
  public static String textOf(Actor actor)
  {
    for (Class<?> type = actor.getClass(); type != Actor.class; type = type.getSuperclass())
    {
      try
      {
        Field field = type.getDeclaredField("text");
        field.setAccessible(true);
        Object text = field.get(actor);
        return (text instanceof CharSequence && ((CharSequence) text).length() > 0) ? text.toString() : null;
      }
      catch (NoSuchFieldException e)
      {
        continue;
      }
      catch (IllegalAccessException e)
      {
        return null;
      }
    }
    return null;
  }
  
  // The atlas region an image shows (its field "region"), for buttons that carry no text.
  public static String regionOf(Actor actor)
  {
    for (Class<?> type = actor.getClass(); type != Actor.class; type = type.getSuperclass())
    {
      try
      {
        Field field = type.getDeclaredField("region");
        field.setAccessible(true);
        Object region = field.get(actor);
        return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).name : "-";
      }
      catch (NoSuchFieldException e)
      {
        continue;
      }
      catch (IllegalAccessException e)
      {
        return "-";
      }
    }
    return "-";
  }
  
  public static boolean isButton(Actor actor)
  {
    for (EventListener listener : actor.getListeners()) {
      if (listener instanceof ClickListener) {
        return true;
      }
    }
    return false;
  }
  
  // Centre of the actor in screen pixels from the top left.
  public Vector2 centre(Actor actor)
  {
    Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    return actor.getStage().stageToScreenCoordinates(point);
  }
  
  // The visible text of an actor and its children, joined by spaces.
  public static String textsOf(Actor actor)
  {
    StringBuilder texts = new StringBuilder();
    String own = textOf(actor);
    if (own != null) {
      texts.append(own);
    }
    if (actor instanceof Group) {
      for (Actor child : ((Group) actor).getChildren())
      {
        String inner = child.isVisible() ? textsOf(child) : "";
        if (inner.length() > 0) {
          texts.append(texts.length() > 0 ? " " : "").append(inner);
        }
      }
    }
    return texts.toString();
  }
  
  // Finds the first visible button (or, failing that, label) whose text contains the given words.
  public Actor find(String words)
  {
    Stage stage = stage();
    return stage == null ? null : find(stage.getRoot(), words);
  }
  
  private static Actor find(Actor actor, String words)
  {
    if (!actor.isVisible()) {
      return null;
    }
    if ((isButton(actor) || textOf(actor) != null) && textsOf(actor).contains(words)) {
      return actor;
    }
    if (actor instanceof Group) {
      for (Actor child : ((Group) actor).getChildren())
      {
        Actor found = find(child, words);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
  
  public void tap(Actor actor)
  {
    Vector2 point = centre(actor);
    tap(point.x, point.y);
  }
  
  // Prints what the screen shows when it differs from what was printed last.
  public void printIfChanged()
  {
    String shown = describe();
    String body = shown.substring(shown.indexOf(" screen "));
    if (!body.equals(printed))
    {
      printed = body;
      System.out.println(shown);
    }
  }
  
  public String describe()
  {
    Screen screen = screen();
    StringBuilder out = new StringBuilder("== " + java.time.LocalTime.now() + " screen " + (screen == null ? "none" : screen.getClass().getSimpleName()) + "\n");
    Stage stage = stage();
    if (stage != null) {
      describe(stage.getRoot(), out);
    }
    return out.toString();
  }
  
  private void describe(Actor actor, StringBuilder out)
  {
    if (!actor.isVisible()) {
      return;
    }
    boolean button = isButton(actor);
    String text = button ? textsOf(actor) : textOf(actor);
    if (button || text != null)
    {
      Vector2 point = centre(actor);
      out.append(String.format("   %-6s %-28s at %4d,%4d  (%s)%n", button ? "button" : "label",
          text == null || text.isEmpty() ? "[" + regionOf(actor) + "]" : "\"" + text + "\"", Math.round(point.x), Math.round(point.y),
          actor.getClass().getSimpleName()));
    }
    if (!button && actor instanceof Group) {
      for (Actor child : ((Group) actor).getChildren()) {
        describe(child, out);
      }
    }
  }
  
  // The text dialog (AlertDialog) that shows, or null.
  public android.app.AlertDialog dialog()
  {
    android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }
  
  // Answers the text dialog that shows: types the text (null keeps the field) and presses OK, or
  // presses Cancel. Returns the dialog's title, or null when none shows.
  public String answer(boolean ok, String text)
  {
    android.app.AlertDialog dialog = dialog();
    if (dialog == null) {
      return null;
    }
    if (text != null) {
      ((android.widget.EditText) shadowOf(dialog).getView()).setText(text);
    }
    dialog.getButton(ok ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
    play(0.3f);
    return String.valueOf(shadowOf(dialog).getTitle());
  }
}
