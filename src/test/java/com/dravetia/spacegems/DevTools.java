package com.dravetia.spacegems;

import java.io.File;
import java.io.IOException;

import com.dravetia.spacegems.devweb.DevWebServer;
import com.dravetia.spacegems.level.MainMenuScreen;
import com.dravetia.spacegems.phone.Phone;

// What the developer-job tests share: the tap codes of the options panel and the dev web stand-in.
public final class DevTools
{
  public static final String EDITOR_CODE = "121211221122";
  public static final String DEBUG_CODE = "212122112211";
  
  // Taps the code on the main menu's music (1) and sound (2) buttons, then opens the menu again so
  // that it shows the tool buttons.
  public static void unlock(Phone phone, String code)
  {
    for (char c : code.toCharArray()) {
      phone.tap(c == '1' ? 200 : 281, 625);
    }
    phone.tap(phone.find("Challenge"));
    phone.play(0.5f);
    phone.back();
    phone.waitUntil(() -> phone.screen() instanceof MainMenuScreen && phone.find("LEVEL EDITOR") != null, 5);
  }
  
  // Starts the stand-in on its fixed port, waiting while another run holds the port.
  public static DevWebServer devWeb(String folder) throws Exception
  {
    for (int tries = 0; ; tries++)
    {
      try
      {
        DevWebServer server = new DevWebServer(new File(folder));
        for (File old : server.folder.listFiles()) {
          old.delete();
        }
        return server;
      }
      catch (IOException e)
      {
        if (tries >= 120) {
          throw e;
        }
        Thread.sleep(500);
      }
    }
  }
}
