// Stand-in for the phone's start: launches the game on the stand-in phone and plays the steps given
// in -Dsteps (tap x y, drag x1 y1 x2 y2, back, wait seconds, swipes seconds (matching swaps as a player reads
// the board, until the level leaves the screen); ok, type text (then OK) and cancel answer a text dialog), printing each screen, text dialog and toast that shows. -Dsettings gives the JSON
// of the phone's settings file (settings-utf8.json) before the launch.
// It is no test; the README's start command runs it.
package com.dravetia.spacegems.phone;

import java.io.File;
import java.io.IOException;

import com.dravetia.spacegems.devweb.DevWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartGame
{
  @Test
  public void play() throws Exception
  {
    DevWebServer devWeb = null;
    try
    {
      devWeb = new DevWebServer(new File("target/devweb"));
      System.out.println("Dev web server stand-in: http://localhost:" + DevWebServer.PORT + "/develweb/spacegems/ stores into " + devWeb.folder);
    }
    catch (IOException e)
    {
      System.out.println("Dev web server stand-in not started: " + e);
    }
    if (System.getProperty("settings") != null) {
      java.nio.file.Files.writeString(new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "settings-utf8.json").toPath(), System.getProperty("settings"));
    }
    Phone phone = Phone.start(true);
    String[] words = System.getProperty("steps", "").trim().split("[\\s,;]+");
    for (int i = 0; i < words.length; i++)
    {
      switch (words[i])
      {
        case "tap":
          System.out.println("-- tap " + words[i + 1] + " " + words[i + 2]);
          phone.tap(Float.parseFloat(words[++i]), Float.parseFloat(words[++i]));
          break;
        case "drag":
          System.out.println("-- drag " + words[i + 1] + " " + words[i + 2] + " " + words[i + 3] + " " + words[i + 4]);
          phone.drag(Float.parseFloat(words[++i]), Float.parseFloat(words[++i]), Float.parseFloat(words[++i]), Float.parseFloat(words[++i]));
          break;
        case "back":
          System.out.println("-- back");
          phone.back();
          break;
        case "wait":
          System.out.println("-- wait " + words[i + 1]);
          phone.play(Float.parseFloat(words[++i]));
          break;
        case "swipes":
          System.out.println("-- swipes " + words[i + 1]);
          com.dravetia.spacegems.level.WinLevelTest.playToTheEnd(phone, Float.parseFloat(words[++i]));
          break;
        case "ok":
        case "cancel":
          System.out.println("-- " + words[i]);
          phone.answer(words[i].equals("ok"), null);
          break;
        case "type":
          System.out.println("-- type " + words[i + 1]);
          phone.answer(true, words[++i]);
          break;
        case "":
          break;
        default:
          throw new IllegalArgumentException("Unknown step: " + words[i]);
      }
      report(phone);
    }
    phone.play(1);
    report(phone);
    if (devWeb != null) {
      devWeb.stop();
    }
  }
  
  private android.app.Dialog dialog;
  private int toasts;
  
  // Prints the screen when what it shows has changed, a text dialog that has come up and the latest
  // toast, when one has shown since the last step.
  private void report(Phone phone)
  {
    phone.printIfChanged();
    android.app.AlertDialog shown = phone.dialog();
    if (shown != null && shown != dialog) {
      System.out.println("   dialog \"" + org.robolectric.Shadows.shadowOf(shown).getTitle() + "\" field \""
          + ((android.widget.TextView) org.robolectric.Shadows.shadowOf(shown).getView()).getText() + "\"");
    }
    dialog = shown;
    if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
      toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
      System.out.println("   toast  \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
    }
  }
}
