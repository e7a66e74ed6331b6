/*
 * Sends the install referrer broadcast through Robolectric and reads back the stored value,
 * checking that it starts empty and that a second broadcast replaces the first.
 */
package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J2: the install referrer broadcast, delivered through the manifest's registration.
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest
{
  private static void sendReferrer(Context context, String referrer)
  {
    Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
    // Setting the package sends the intent only to receivers of this app.
    intent.setPackage(context.getPackageName());
    intent.putExtra("referrer", referrer);
    context.sendBroadcast(intent);
    // Broadcasts are delivered on the main looper, and idling it runs the receiver before the test
    // reads the value.
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  @Test
  public void broadcastSavesTheLatestReferrer()
  {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals("", InstallReferrerReceiver.readReferrer(context));
    sendReferrer(context, "utm_source=first");
    assertEquals("utm_source=first", InstallReferrerReceiver.readReferrer(context));
    sendReferrer(context, "utm_source=second");
    assertEquals("utm_source=second", InstallReferrerReceiver.readReferrer(context));
  }
}
