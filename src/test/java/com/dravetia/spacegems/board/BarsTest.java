package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J22, J23: the time bar counts down once the board is live, and the score bar counts up to the
// score and shows the level.
@RunWith(RobolectricTestRunner.class)
public class BarsTest
{
  @Test
  public void theTimeRunsOnlyOnceTheBoardIsLive()
  {
    Phone phone = Play.open("Challenge", 2);
    LevelProgress bar = Play.level().sideBar;
    float full = bar.timeLeft;
    phone.play(1);
    assertEquals(full, bar.timeLeft, 0.001f);
    assertTrue(Play.settle(phone, 10));
    float live = bar.timeLeft;
    phone.play(2);
    assertTrue(bar.timeLeft < live - 1.5f);
    int seconds = (int) Math.floor(bar.timeLeft);
    assertNotNull(phone.find(seconds / 60 + ":"));
    // Paused (BACK), the clock stops.
    phone.back();
    float paused = bar.timeLeft;
    phone.play(1);
    assertEquals(paused, bar.timeLeft, 0.001f);
  }

  @Test
  public void theScoreBarCountsUpToTheScore()
  {
    Phone phone = Play.open("Puzzle", 3);
    assertNotNull(phone.find("3"));
    assertTrue(Play.settle(phone, 10));
    ScoreBar score = Play.level().scoreBoard;
    int[] s = Play.findSwap(3);
    Play.swipe(phone, s[0], s[1], s[2], s[3]);
    assertTrue(Play.settle(phone, 30));
    assertTrue(score.targetScore >= 300);
    assertNotNull(phone.find(SpaceGemsGame.getInstance().formatNumber(score.targetScore)));
  }
}
