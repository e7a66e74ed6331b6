package com.dravetia.spacegems;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.effects.SettingsManager;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The lock rule of the level select: level 1 is open, a level opens after a best score in the previous
// level in the same mode, and the editor flag opens every level.
@RunWith(RobolectricTestRunner.class)
public class LockRuleTest
{
  @Test
  public void levelsOpenByLevelOneThePreviousBestScoreOfTheModeOrTheEditorFlag()
  {
    Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    SettingsManager ads = game.ads;
    game.levelProgress.mode = Level.Mode.MOVES;
    assertFalse(ads.isLevelLocked(1));
    assertTrue(ads.isLevelLocked(2));
    assertTrue(ads.isLevelLocked(101));
    ads.getBestScores(Level.Mode.TIMED, 400)[0] = 1;
    assertTrue(ads.isLevelLocked(2));
    ads.getBestScores(Level.Mode.MOVES, 400)[0] = 1;
    assertFalse(ads.isLevelLocked(2));
    assertTrue(ads.isLevelLocked(3));
    game.soundOff = true;
    assertFalse(ads.isLevelLocked(3));
    assertFalse(ads.isLevelLocked(400));
  }
}
