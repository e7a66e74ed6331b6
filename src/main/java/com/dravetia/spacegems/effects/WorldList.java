/*
 * Reads one line from the worlds file named in the ads settings, found under the levels folder,
 * and keeps a public static status string.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.dravetia.spacegems.SpaceGemsGame;

import java.io.BufferedReader;
import java.io.IOException;

public final class WorldList {
public static String status = "Not loaded";
public String iconName;

  public static String getStatus() {
    return status;
  }
  
  /**
   * Line numbers are 1-based: the loop stops once count reaches worldNumber or the file ends, so a
   * number past the end, or 0 or below, returns null. The file is reopened on every call, and the
   * game instance, ads and settings must be set.
   */
  public static String readWorldLine(int worldNumber) {
    int count = 0;
    String value = null;
    FileHandle file = Gdx.files.internal("levels/" + SpaceGemsGame.getInstance().ads.settings.worlds_file);
    BufferedReader br = new BufferedReader(file.reader());
    try {
      do {
        value = br.readLine();
        count ++;
      } while ((count != worldNumber) && (value != null));
      return value;
    } catch (IOException e) {
      throw new RuntimeException("Cannot read world " + worldNumber);
    } finally {
      StreamUtils.closeQuietly(br);
    }
  }

}
