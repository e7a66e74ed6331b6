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
    ScoreBar score = Play.level().scoreBoard;
    assertEquals("3", score.levelLabel.text);
    assertTrue(Play.settle(phone, 10));
    // The board's score for a match (RulesTest) is set with a count-up.
    score.setScore(score.targetScore + 1234, true);
    phone.play(0.5f);
    assertEquals(SpaceGemsGame.getInstance().formatNumber(score.targetScore), score.scoreLabel.text);
    // A rise of less than a point a frame gets there too.
    score.setScore(score.targetScore + 10, true);
    phone.play(0.5f);
    assertEquals(SpaceGemsGame.getInstance().formatNumber(score.targetScore), score.scoreLabel.text);
  }
}
