/*
 * Holds two tests of LevelResultScreen's bookkeeping. The first lets level 2 time out three times,
 * reached through Restart and through level select. It checks the lost lives, play times and game
 * count stored in the shared GameSettings, and that a result raises settings_seq_number. The
 * second builds result screens directly, with no level played, and reads the stored records after
 * each one.
 */
package com.dravetia.spacegems.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.effects.GameSettings;
import com.dravetia.spacegems.effects.Level;
import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J29: the failed result saves the lost life and the play time; Restart plays the level again,
// Menu and BACK lead to level select.
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest
{
  @Test
  public void failedResultSavesAndItsButtonsLead() throws IOException
  {
    FailLevelTest.settings("\"level_times_base\":[5,5,5,5,5],\"array_best_scores_timed\":[5000]");
    Phone phone = Phone.start(false);
    GameSettings s = SpaceGemsGame.getInstance().ads.settings;
    LevelScreen level = FailLevelTest.openLevel(phone, "Challenge", "2");
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 15));
    phone.play(1);
    // Lost lives per level, where index 1 is level 2.
    assertArrayEquals(new int[] {0, 1}, s.array_lost_lives_timed);
    // The level lasts 5 s, so at least that much is added to both totals and to the first daily
    // entry.
    assertTrue(s.total_play_time_timed >= 5 && s.total_play_time == s.total_play_time_timed);
    assertEquals(s.total_play_time, s.array_daily_play_time[0]);
    assertEquals(1, s.games_played);
    int saved = s.settings_seq_number;
    phone.tap(phone.find("Restart"));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelScreen && phone.screen() != level, 5));
    assertEquals(2, SpaceGemsGame.getInstance().level.levelNumber);
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 15));
    phone.play(1);
    assertArrayEquals(new int[] {0, 2}, s.array_lost_lives_timed);
    // A higher sequence number means the settings were saved again after the second failure.
    assertTrue(s.settings_seq_number > saved);
    phone.back();
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelSelectScreen, 5));
    phone.tap(phone.find("2"));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelResultScreen, 15));
    phone.play(1);
    phone.tap(phone.find("Menu"));
    assertTrue(phone.waitUntil(() -> phone.screen() instanceof LevelSelectScreen, 5));
    // Each of the three failed results adds one game.
    assertEquals(3, s.games_played);
  }

  // The won result's records: the best score only grows, moves left and the infinite stars are kept.
  @Test
  public void wonResultKeepsBestScoresMovesAndStars()
  {
    Phone.start(false);
    SpaceGemsGame game = SpaceGemsGame.getInstance();
    GameSettings s = game.ads.settings;
    game.level.mode = Level.Mode.TIMED;
    game.level.levelNumber = 3;
    // 150000 plus 20 × 1000 gives the stored 170000 at index 2 for level 3, and 61.6 s of play is
    // stored rounded to 62.
    new LevelResultScreen(true, 150000, 20, 0, 61.6f, null, null);
    assertArrayEquals(new int[] {0, 0, 170000}, s.array_best_scores_timed);
    assertEquals(62, s.array_level_play_time[2]);
    new LevelResultScreen(true, 100000, 5, 0, 10f, null, null);
    assertArrayEquals(new int[] {0, 0, 170000}, s.array_best_scores_timed);
    game.level.mode = Level.Mode.MOVES;
    LevelResultScreen moves = new LevelResultScreen(true, 90000, 0, 4, 10f, null, null);
    // In MOVES mode the bonus is 10000 for each unit of the fourth argument: 4 gives 40000 and a
    // best of 130000, and 4 is stored as moves left.
    assertEquals(40000, moves.timeBonus);
    assertArrayEquals(new int[] {0, 0, 130000}, s.array_best_scores_moves);
    assertArrayEquals(new int[] {0, 0, 4}, s.array_moves_left_moves);
    game.level.mode = Level.Mode.INFINITE;
    int two = game.level.getStarScore(2);
    // A score of exactly getStarScore(2) earns two stars; the lower score below leaves the stored
    // 2 in place.
    new LevelResultScreen(true, two, 0, 0, 10f, null, null);
    assertEquals(2, s.array_stars_infinite[2]);
    new LevelResultScreen(true, two - 1, 0, 0, 10f, null, null);
    assertEquals(2, s.array_stars_infinite[2]);
    // Five results were built, won in each case, and five games are counted.
    assertEquals(5, s.games_played);
  }
}
