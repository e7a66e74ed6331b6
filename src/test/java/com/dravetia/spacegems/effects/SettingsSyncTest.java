package com.dravetia.spacegems.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dravetia.ads.AdManager;
import com.dravetia.spacegems.RecordingNet;
import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J36: the settings sync with the server, its failure path at launch and an answer merged.
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest
{
  @Test
  public void syncSendsTheSettingsAndMergesTheAnswer() throws Exception
  {
    Phone phone = Phone.start(false);
    SettingsManager ads = SpaceGemsGame.getInstance().ads;
    // The launch's request finds no server: its failure path ends the sync and starts the banner.
    assertTrue(phone.waitUntil(() -> ads.synced && !ads.syncing, 10));
    assertEquals(ads.getBannerAdId(), AdManager.instance.banner.getAdUnitId());

    RecordingNet net = RecordingNet.install();
    ads.settings.array_best_scores_timed = new int[] {120000, 0, 95000};
    ads.syncWithServer();
    // One sync at a time: a second one while the first is out is not sent.
    ads.syncWithServer();
    assertEquals("[POST https://www.studio.example/spacegems-app/php/sync_settings.php]", net.urls.toString());
    JsonValue sent = new JsonReader().parse(net.field(0, "data"));
    assertEquals("120000,0,95000", sent.getString("array_best_scores_timed"));
    assertEquals(ads.settings.secret_string, sent.getString("secret_string"));
    assertEquals("robolectric - robolectric", sent.getString("device_name"));

    int seq = ads.settings.settings_seq_number;
    net.answer(0, "{\"ads_refresh_seconds\":60,\"array_best_scores_timed\":[120000,80000],\"enabled_game_modes\":[\"MOVES\",\"TIMED\"]}");
    assertFalse(ads.syncing);
    assertEquals(60, ads.settings.ads_refresh_seconds);
    assertArrayEquals(new int[] {120000, 80000}, ads.settings.array_best_scores_timed);
    assertEquals(seq + 1, ads.settings.settings_seq_number);
    JsonValue saved = new JsonReader().parse(Gdx.files.external("settings." + (seq + 1) + ".json"));
    assertEquals(60, saved.getInt("ads_refresh_seconds"));

    // A reply with a key that is no setting is rejected whole, and the sync still ends.
    ads.syncWithServer();
    net.answer(1, "{\"ads_refresh_seconds\":90,\"no_such_setting\":1}");
    assertFalse(ads.syncing);
    assertEquals(60, ads.settings.ads_refresh_seconds);

    // The merged modes are the menu's buttons.
    phone.tap(phone.find("Puzzle"));
    phone.play(1);
    phone.back();
    phone.play(1);
    assertNotNull(phone.find("Challenge"));
    assertNull(phone.find("Unlimited"));
  }
}
