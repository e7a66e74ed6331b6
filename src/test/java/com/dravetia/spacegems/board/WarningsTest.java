package com.dravetia.spacegems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J22: the bar's warnings. The clock pulses faster past 31, 16 and 3 seconds left (16 s queues a
// second tick, 3 s two more alarms); in Puzzle mode the pulse quickens at 3, 2 and 1 moves left.
@RunWith(RobolectricTestRunner.class)
public class WarningsTest
{
  @Test
  public void theClockWarnsAt31And16And3Seconds()
  {
    Phone phone = Play.open("Challenge", 2);
    assertTrue(Play.settle(phone, 10));
    LevelProgress bar = Play.level().sideBar;
    assertEquals(0, bar.lastPhase);
    float[] below = {30.5f, 15.5f, 2.5f};
    for (int i = 0; i < 3; i++) {
      int actions = bar.getActions().size;
      bar.timeLeft = below[i];
      phone.play(0.1f);
      assertEquals(i + 1, bar.lastPhase);
      assertEquals(actions + (i > 0 ? 1 : 0), bar.getActions().size);
    }
  }

  @Test
  public void theMovesWarnAt3And2And1Moves()
  {
    Phone phone = Play.open("Puzzle", 2);
    assertTrue(Play.settle(phone, 10));
    LevelProgress bar = Play.level().sideBar;
    bar.movesLeft = 4;
    phone.play(0.2f);
    assertEquals(0, bar.lastPhase);
    for (int i = 1; i <= 3; i++) {
      bar.movesLeft = 4 - i;
      phone.play(0.1f);
      assertEquals(i, bar.lastPhase);
    }
  }
}
