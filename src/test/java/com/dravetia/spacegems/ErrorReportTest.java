package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.dravetia.spacegems.level.LevelScreen;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J37: what the game reports goes to ErrorReporter and out as its request, one at a time.
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest
{
  @Test
  public void aLevelThatWillNotLoadIsReportedAndANewLevelOpens() throws Exception
  {
    Phone phone = Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    RecordingNet net = RecordingNet.install();
    // A save of a level past the last world.
    Gdx.files.local("gamesave_moves.json").writeString("{\"currentLevel\":1000}", false);
    phone.tap(phone.find("Puzzle"));
    phone.play(1);
    phone.tap(phone.find("Load level"));
    phone.play(1);
    assertTrue(phone.screen() instanceof LevelScreen);

    assertEquals("[POST http://www.studio.example/spacegems-app/php/analytics.php]", net.urls.toString());
    assertTrue(net.field(0, "message"), net.field(0, "message").startsWith("GSLL: java.lang.ArrayIndexOutOfBoundsException"));
    assertTrue(net.field(0, "stacktrace").contains("Level.loadLevel"));
    assertEquals(game.ads.settings.secret_string, net.field(0, "secret_string"));
    assertEquals("1000", net.field(0, "level"));
    assertEquals("35|robolectric - robolectric", net.field(0, "browser"));

    // While one report is out, the next is dropped; once it has failed, the next goes out.
    game.logError("second");
    assertEquals(1, net.urls.size());
    net.fail(0);
    game.logError("third");
    assertEquals(2, net.urls.size());
    assertEquals("third", net.field(1, "message"));
  }
}
