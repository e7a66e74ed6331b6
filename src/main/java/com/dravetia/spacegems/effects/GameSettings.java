package com.dravetia.spacegems.effects;

/**
 * Field names are the JSON keys of the saved files and of the sync data. Renaming or removing a
 * field makes older files fail to load, because unknown fields are rejected.
 */
public class GameSettings
{
    public int build_number;

    /** Increment to reset the tagged fields of saved settings to their current values. */
    @FieldTag public int config_version = 1;

    /**
     * Suffix of the newest settings file. It is raised on every save.
     */
    public int settings_seq_number = 0;

    /**
     * Tagged fields revert to the values in code whenever the loaded config_version differs from
     * this one. Untagged fields always keep the loaded values.
     */
    @FieldTag public int score_stars_1 = 100000;
    @FieldTag public int score_stars_2 = 200000;
    @FieldTag public int score_stars_3 = 300000;
    @FieldTag public int score_bar_max = 400000;

    @FieldTag public String admob_app_id = "ADMOB_APP_ID";
    @FieldTag public String ad_id = "ADMOB_BANNER_ID";
    @FieldTag public String interstitial_id = "ADMOB_INTERSTITIAL_ID";
    @FieldTag public String rewarded_id = "ADMOB_REWARDED_ID";
    @FieldTag public String admob_app_id_amazon = "ADMOB_APP_ID_AMAZON";
    @FieldTag public String ad_id_amazon = "ADMOB_BANNER_ID_AMAZON";
    @FieldTag public String interstitial_id_amazon = "ADMOB_INTERSTITIAL_ID_AMAZON";
    @FieldTag public String rewarded_id_amazon = "";

    @FieldTag public float bonus_flash_horiz_prob_on_screen = 0.002f;
    @FieldTag public float bonus_flash_horiz_prob_falling = 0.002f;
    @FieldTag public float bonus_flash_vert_prob_on_screen = 0.002f;
    @FieldTag public float bonus_flash_vert_prob_falling = 0.002f;
    @FieldTag public float bonus_joker_prob_on_screen = 0.002f;
    @FieldTag public float bonus_joker_prob_falling = 0.002f;

    @FieldTag public float bonus_time_prob_on_screen = 0.005f;
    @FieldTag public float bonus_time_prob_falling = 0.005f;
    @FieldTag public float bonus_mul2_prob_on_screen = 0f;
    @FieldTag public float bonus_mul2_prob_falling = 0f;
    @FieldTag public float bonus_mul3_prob_on_screen = 0f;
    @FieldTag public float bonus_mul3_prob_falling = 0f;
    // Allow random bonuses only from given level number
    @FieldTag public int bonus_random_from_level = 0;

    // Allow bonuses only if time left is above given value
    @FieldTag public int allow_bonuses_if_time_is_above = 5;

    @FieldTag public boolean purge_immediate_matches = true;

    @FieldTag public float level_times_base[] = new float[] { 300, 290, 280, 280, 280 };
    @FieldTag public float level_times_sub[] = new float[] { 0.6f, 0.6f, 0.6f, 0.6f, 0.6f };
    @FieldTag public int max_moves_addition = 10;
    @FieldTag public int third_star_score_addition = 0;
    @FieldTag public int experiment_id = 0;

    @FieldTag public int thresh_level_for_rating = 10;

    @FieldTag public int sync_with_server_period = 1;
    @FieldTag public long last_sync_with_server_date = 0;

    @FieldTag public int rewarded_ads_enabled = 0;
    @FieldTag public int rewarded_ads_time = 30;
    @FieldTag public int rewarded_ads_moves = 10;
    @FieldTag public int interstitial_display_moment = 100;

    // Settings that are changed by the game
    public String secret_string = null;
    public String os = "android";
    public String appstore = "google";
    public String os_version = "";
    public String device_name = null;
    public String install_referrer = "";
    public String country = null;
    public String language = null;

    // Gameplay statistics
    // Users' best scores
    public int array_best_scores_timed[] = new int[] {};
    /**
     * Fields named array_* are sent to the server as comma-separated strings.
     */
    public int array_best_scores_moves[] = new int[] {};
    public int array_best_scores_infinite[] = new int[] {};

    // Lives lost in game mode m, per level
    public int array_lost_lives_timed[] = new int[] {};
    public int array_lost_lives_moves[] = new int[] {};
    // Moves left when user finished level L in moves mode
    public int array_moves_left_moves[] = new int[] {};

    // Restarts count of level L, in any game mode
    public int array_restart_count[] = new int[] {};
    // Duration of level L, in any game mode
    public int array_level_play_time[] = new int[] {};
    public int array_daily_play_time[] = new int[] {};
    public int array_stars_infinite[] = new int[] {};
    /**
     * One "day:KEY=count;..." entry per day since installation.
     */
    public String array_ad_stats[] = new String[] {};

    public int total_play_time = 0;
    public int total_play_time_timed = 0;
    public int total_play_time_moves = 0;
    public int total_play_time_infinite = 0;

    // Installation date in epoch seconds
    public long installation_date = 0;

    /**
     * Serialized as enum names, so renaming a Level.Mode constant breaks saved files.
     */
    public Level.Mode enabled_game_modes[] = new Level.Mode[] { Level.Mode.TIMED, Level.Mode.MOVES, Level.Mode.INFINITE };
    public Level.Mode last_played_game_mode = Level.Mode.TIMED;
    public int last_edited_level = 1;
    public int bookmarked_level_timed = 1;
    public int bookmarked_level_moves = 1;
    public int bookmarked_level_infinite = 1;

    ///////////////////////////////////////////////////////////////////////////
    /// SETTINGS
    ///////////////////////////////////////////////////////////////////////////
    public boolean music_enabled = true;
    public boolean sounds_enabled = true;
    // Tutorials already seen; until then MapItem.getScore favours stone cells for meteors
    public boolean tutorialSeen = false;
    public boolean secondTutorialSeen = false;

    ///////////////////////////////////////////////////////////////////////////
    /// RATING FEATURES
    ///////////////////////////////////////////////////////////////////////////
    public String show_rating_codes = "";
    /**
     * Compared against Date().getTime(), so it is in milliseconds, unlike installation_date.
     */
    public boolean rating_enabled = true;
    public long last_rating_request_date = 0;

    /**
     * 86400000 ms is 24 hours.
     */
    @FieldTag public long min_rating_period_miliseconds = 86400000;
    public int games_played_since_rating_request = 0;
    @FieldTag public int min_rating_period_games = 10;
    // If games played since the last request reach this, skip time condition
    @FieldTag public int min_rating_period_games_extreme = 30;

    ///////////////////////////////////////////////////////////////////////////
    /// ADS FEATURES
    ///////////////////////////////////////////////////////////////////////////
    @FieldTag public int ads_min_games_played_for_interstitials = 15;
    public int games_played = 0;
    public int games_started_without_ads = 0;
    @FieldTag public int ads_interstitial_every_x_games = 2;
    @FieldTag public int ads_refresh_seconds = 90;

    ///////////////////////////////////////////////////////////////////////////
    /// LEVEL UNLOCKING FEATURES
    ///////////////////////////////////////////////////////////////////////////
    // if(levelNumber % modulo_divisor == modulo_remainder && levelNumber < lower_than), it will NOT be unlocked
    @FieldTag public int unlock_level_modulo_divisor = 100;
    /**
     * For example, levels 1, 101 and 201 match with divisor 100 and remainder 1, but only level 1
     * is below 50.
     */
    @FieldTag public int unlock_level_modulo_remainder = 1;
    @FieldTag public int unlock_level_lower_than = 50;

    public String levelmapping_file = "";
    public String themes_file = "themes.txt";
    public String worlds_file = "worlds.txt";
}
