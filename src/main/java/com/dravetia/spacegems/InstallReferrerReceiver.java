/*
 * Stores the referrer carried by an install-referrer broadcast in the private file referrer.dat
 * and reads it back for AndroidBridge.getReferrer. onReceive overwrites the file each time a
 * referrer arrives. readReferrer returns an empty string when the file is missing or unreadable.
 */
package com.dravetia.spacegems;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class InstallReferrerReceiver
  extends BroadcastReceiver
{
  // Reads the referrer stored by onReceive, or an empty string if there is none.
  public static String readReferrer(Context context)
  {
    String referrer = "";
    try
    {
      InputStream stream = context.openFileInput("referrer.dat");
      if (stream != null)
      {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder content = new StringBuilder();
        // Lines are joined without separators, so a stored "a\nb" reads back as "ab".
        for (;;)
        {
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          content.append(line);
        }
        stream.close();
        referrer = content.toString();
      }
    }
    catch (FileNotFoundException e)
    {
      // A missing file, as before any broadcast has arrived, leaves the referrer empty.
      System.out.println("File not found: " + e.toString());
    }
    catch (IOException e)
    {
      System.out.println("Can not read file: " + e.toString());
    }
    System.out.println("Read referrer: " + referrer);
    return referrer;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Other actions and a null action are ignored.
    if ((action != null) && (action.equals("com.android.vending.INSTALL_REFERRER")))
    {
      try
      {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without a referrer extra yields null, and the stored referrer is kept.
        if (referrer == null) {
          return;
        }
        try
        {
          // MODE_PRIVATE replaces the previous file, so only the latest referrer is kept.
          OutputStreamWriter writer = new OutputStreamWriter(context.openFileOutput("referrer.dat", Context.MODE_PRIVATE));
          writer.write(referrer);
          writer.close();
          System.out.println("Saved referrer: " + referrer);
        }
        catch (IOException e)
        {
          System.out.println("Exception  File write failed: " + e.toString());
        }
        System.out.println("InstallReferrerReceiver: " + referrer);
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
