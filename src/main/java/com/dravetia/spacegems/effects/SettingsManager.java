/*
 * Owns the single GameSettings object the game reads and writes, and keeps it both on external
 * storage and in step with a remote sync endpoint. The constructor loads the newest readable
 * settings.N.json, falling back to older ones and then to two unnumbered files, fills in device
 * fields and starts a sync. saveDataLocal writes the next numbered file and prunes old ones.
 * syncWithServer posts the settings, merges a valid reply, saves it and, through onSyncFinished,
 * sets up ads once. The remaining methods resize and expose the per-level statistic arrays, log ad
 * events by day, and decide on rating prompts, interstitials and level locks.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.dravetia.spacegems.SpaceGemsGame;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor reads platform values through SpaceGemsGame.getInstance(), so that instance must
 * exist before this manager is built.
 */
public final class SettingsManager
{
    /**
     * Ad lifecycle events. Each code is the third letter of the keys that recordAdStat counts,
     * after the network and type letters.
     */
    public enum AdEvent
    {
        REQUEST_SENT('R'),
        LOADED_OK('L'),
        LOAD_FAILED('F'),
        DISPLAYED('D'),
        CLICKED('C'),
        REWARD_AWARDED('A'),
        REWARD_TERMINATED('T');

        final char code;

        AdEvent(char code)
        {
            this.code = code;
        }
    }

    /**
     * Ad formats. The code is the second letter of a recordAdStat key.
     */
    public enum AdType
    {
        BANNER('B'),
        INTERSTITIAL('I'),
        REWARDED('R');

        final char code;

        AdType(char code)
        {
            this.code = code;
        }
    }

    /**
     * Ad networks. The code is the first letter of a recordAdStat key, so ADMOB, INTERSTITIAL and
     * LOADED_OK form "AIL".
     */
    public enum AdNetwork
    {
        GENERAL('G'),
        ADMOB('A'),
        FACEBOOK('F');

        final char code;

        AdNetwork(char code)
        {
            this.code = code;
        }
    }

    /**
     * loadLocalData replaces this object wholesale. Sync replies are merged into the same instance
     * in place, and the array getters hand out its live arrays.
     */
    public GameSettings settings;

    /**
     * Set once the first sync has ended, whether it succeeded or failed, so ads are initialized
     * only once.
     */
    boolean synced = false;
    /**
     * True while a request is in flight. syncWithServer returns at once while it is set, and only
     * onSyncFinished clears it.
     */
    boolean syncing = false;

    final int retryLimit = 3;

    /**
     * Loading, saving and sync all use this one instance, so the options set in the constructor
     * apply to all three.
     */
    Json json;

    public SettingsManager()
    {
        json = new Json();
        // Unknown keys raise a SerializationException instead of being skipped. loadLocalData then
        // drops that file and tries an older one, and a sync reply with such a key is rejected.
        json.setIgnoreUnknownFields(false);
        // With prototypes on, libGDX Json leaves out fields that still equal a fresh GameSettings,
        // so saved files and sync payloads carry only changed values.
        json.setUsePrototypes(true);
        json.setOutputType(JsonWriter.OutputType.json);
        settings = new GameSettings();
        // This must run before the checks below, because loading replaces settings and the secret
        // and installation date should come from saved data when it exists.
        loadLocalData();
        if(settings.secret_string == null)
            settings.secret_string = randomSecret();

        // Device and build fields are overwritten from the platform on every start, whatever the
        // saved file held, so the first sync reports current values.
        settings.build_number = SpaceGemsGame.getInstance().platform.getAppVersionCode();
        settings.device_name = SpaceGemsGame.getInstance().platform.getDeviceModel();
        settings.os_version = SpaceGemsGame.getInstance().platform.getSdkVersion();
        settings.country = SpaceGemsGame.getInstance().platform.getCountryCode();
        settings.language = SpaceGemsGame.getInstance().platform.getLanguageCode();
        settings.install_referrer = SpaceGemsGame.getInstance().platform.getReferrer();

        // Zero means no saved value, so this is set only when nothing was loaded; milliseconds are
        // divided by 1000 to give epoch seconds.
        if(settings.installation_date == 0)
            settings.installation_date = new Date().getTime() / 1000L;

        // Started last so the payload includes the fields set above. Ads are set up only when this
        // sync ends.
        syncWithServer();
    }

    // if skipEmptyFiles is true, skips empty files
    private static FileHandle findLatestSettingsFile(FileHandle[] list, boolean skipEmptyFiles)
    {
        // Mutates list: names not of the form settings.N.json and unparsable values of N are
        // nulled, and so is the returned file's slot, so each call on the same array yields the
        // next-older file. For example, with settings.7.json, settings.9.json and notes.txt, the
        // first call returns settings.9.json and the second returns settings.7.json.
        FileHandle latest = null;
        // Starting at 0 means only numbers above 0 can be chosen. A settings.0.json is never
        // returned and stays in the list.
        int latestNumber = 0;
        int indexOfLatestOnList = -1;

        for(int i = 0; i < list.length; ++i)
        {
            if(list[i] == null)
                continue;

            String[] split = list[i].name().split("\\.");
            if(split.length == 3 && split[0].equals("settings") && split[2].equals("json"))
            {
                int candidateNumber;
                try
                {
                    candidateNumber = Integer.parseInt(split[1]);
                }
                catch(final NumberFormatException e)
                {
                    list[i] = null;
                    continue;
                }

                // Empty files are skipped but not nulled, so deleteOldSettingsFiles leaves them in
                // the list to be deleted.
                if(skipEmptyFiles && list[i].length() == 0)
                    continue;

                if(candidateNumber > latestNumber)
                {
                    latest = list[i];
                    latestNumber = candidateNumber;
                    indexOfLatestOnList = i;
                }
            }
            else
                list[i] = null;         // Drop filenames that don't make sense
        }

        if(indexOfLatestOnList >= 0)
            list[indexOfLatestOnList] = null;
        return latest;
    }

    // Turns the JSON arrays named array_* into quoted strings with the inner quotes removed
    private static String quoteArrayValues(String string)
    {
        // The non-greedy groups stop at the first ']' after each array_ key. Compact output has no
        // spaces, so "array_best_scores_timed":[10,20] becomes "array_best_scores_timed":"10,20",
        // and string arrays lose their element quotes. Arrays with other names keep JSON array
        // form.
        Matcher m = Pattern.compile("\"array_(.*?)\":\\[(.*?)\\]").matcher(string);
        StringBuffer sb = new StringBuffer(string.length());
        while(m.find())
            m.appendReplacement(sb, "\"array_" + Matcher.quoteReplacement(m.group(1)) +
                    "\":\"" + Matcher.quoteReplacement(m.group(2).replace("\"","")) + "\"");
        m.appendTail(sb);
        return sb.toString();
    }

    private static String bumpCounter(String string, String counterName)
    {
        // Only the first counterName=digits match is replaced, with its value plus one: bumping
        // "AIL" in "3:AIL=4;ARA10=1" gives "3:AIL=5;ARA10=1". A key that is not yet present is
        // appended as ";key=1".
        Matcher m = Pattern.compile(counterName + "=([0-9]*)").matcher(string);
        StringBuffer sb = new StringBuffer(string.length());
        if(m.find())
        {
            m.appendReplacement(sb, counterName + "=" +
                    Matcher.quoteReplacement(Integer.toString(Integer.parseInt(m.group(1)) + 1)));
            m.appendTail(sb);
        }
        else
            sb.append(string + ";" + counterName + "=1");

        return sb.toString();
    }

    private static int parseLeadingInt(String string)
    {
        // Reads the day prefix of an ad-stat entry, so "12:AIL=3" gives 12. It stops at the first
        // non-digit, so text with no leading digits gives 0.
        int result = 0;
        for(int i = 0; i < string.length(); ++i)
        {
            char c = string.charAt(i);
            if(!Character.isDigit(c))
                return result;

            result = result * 10 + Character.getNumericValue(c);
        }

        return result;
    }

    // Scan for all relevant files, load the latest one refusing to load files that are broken
    private void loadLocalData()
    {
        // The same listing is reused across iterations. Each failed file has already been nulled
        // in it, so the next pass picks the next-older numbered file.
        FileHandle[] list = Gdx.files.external("").list();
        boolean fileLoaded = false;
        boolean legacyFileTried = false;
        String debugString = "loadDataLocal: ";
        int fileLoadTries = 0;
        while(!fileLoaded)
        {
            // skipEmptyFiles is false here, so an empty newest file is still tried and counts as a
            // try if it fails.
            FileHandle file = findLatestSettingsFile(list, false);
            String charset = "UTF-8";
            // The unnumbered files are tried once, and only after every numbered candidate is
            // gone. After that, a null file ends the loop.
            if(file == null && !legacyFileTried)
            {
                legacyFileTried = true;
                // Fall back to the unnumbered settings files, the plain one read in the default charset
                file = Gdx.files.external("settings-utf8.json");
                if(!file.exists())
                {
                    file = Gdx.files.external("settings.json");
                    // A null charset makes readString use the platform default charset.
                    charset = null;
                }
                if(!file.exists())
                    file = null;
            }
            if(file == null)
                break;
            fileLoadTries++;

            try
            {
                // Each letter marks a step reached, so the error report shows where each failing
                // file stopped. The string accumulates across all tries.
                debugString += "A";
                if (file.exists())
                {
                    debugString += "B";
                    String jsonStr = file.readString(charset);
                    debugString += "C";
                    debugString += jsonStr.length();
                    debugString +="-age" + (new Date().getTime() - file.lastModified());
                    debugString += "D";
                    JsonValue root = new JsonReader().parse(jsonStr);
                    debugString += "E";
                    if(root == null)
                        debugString += "n";
                    debugString += "F";
                    // Fields are read into a fresh object, so a file that throws partway leaves
                    // settings untouched.
                    GameSettings newSettings = new GameSettings();
                    debugString += "G";
                    json.readFields(newSettings, root);
                    debugString += "H";
                    // If versions differ, the tagged fields take the current values instead of the loaded ones
                    if(newSettings.config_version != settings.config_version)
                    {
                        debugString += "I";
                        // settings still holds class defaults here, since it is replaced only
                        // after a successful load. Each @FieldTag field, config_version included,
                        // is therefore reset to its default and the stored version becomes
                        // current, while untagged fields such as scores keep the loaded values.
                        Field[] fields = GameSettings.class.getDeclaredFields();
                        debugString += "J";
                        for (Field f : fields)
                        {
                            debugString += "K";
                            if (f.getAnnotation(FieldTag.class) == null)
                                continue;
                            debugString += "L";
                            try
                            {
                                debugString += "M";
                                f.set(newSettings, f.get(settings));
                                debugString += "N";
                            }
                            catch (IllegalAccessException e)
                            {
                                debugString += "O";
                                // This is caught by the RuntimeException handler below, so the
                                // file is treated as broken.
                                throw new RuntimeException("Illegal access exception");
                            }
                        }
                    }
                    debugString += "P";
                    settings = newSettings;
                    fileLoaded = true;
                    debugString += "Q";
                }
            }
            catch(NullPointerException e)
            {
                // A failure on one file never aborts loading; the loop moves on to the next
                // candidate.
                debugString += " NullPointerException ";
            }
            catch(SerializationException e)
            {
                debugString += " SerializationException " + e.getMessage() + " ";
            }
            catch(RuntimeException e)
            {
                debugString += " RuntimeException " + e.getMessage() + " ";
            }
        }
        // The error is reported only when at least one file existed and none loaded. With no
        // settings files at all, the defaults are used silently.
        if(!fileLoaded && fileLoadTries > 0)
            SpaceGemsGame.getInstance().reportError(debugString + " tries:" + fileLoadTries + " ", "");
    }

    private static void deleteOldSettingsFiles()
    {
        FileHandle[] list = Gdx.files.external("").list();
        // Each call removes the newest remaining non-empty settings.N.json from the list, so up to
        // three are kept. The loop stops early when none remain.
        for(int i = 0; i < 3; ++i)
            if(findLatestSettingsFile(list, true) == null)
                break;

        // What is left non-null is the other settings.N.json files, empty ones included. Unrelated
        // and unnumbered files were nulled by the search and are not deleted.
        for(FileHandle f : list)
            if(f != null)
                f.delete();
    }

    private static String randomSecret()
    {
        // Returns 32 characters drawn uniformly from the 62 letters and digits. It is called only
        // when no saved secret was loaded.
        SecureRandom rnd = new SecureRandom();
        final String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        final int secretSize = 32;
        StringBuilder builder = new StringBuilder(secretSize);
        for(int i = 0; i < secretSize; ++i)
            builder.append(alphabet.charAt(rnd.nextInt(alphabet.length())));

        return builder.toString();
    }

    public final char ratingStatus(boolean latestBestScoreReached)
    {
        // Checks run in a fixed order and the first failing one decides the letter, so a disabled
        // rating returns 'D' even below the threshold level. Only 'R' means the prompt should be
        // shown, and nothing in settings changes here.
        String reason = "Rating: ";
        if(SpaceGemsGame.getInstance().levelLoaded)
        {
            reason += "Autoplay enabled";
            System.out.println(reason);
            return 'A';
        }
        if(!settings.rating_enabled)
        {
            reason += "rating_enabled == false";
            System.out.println(reason);
            return 'D';
        }
        if(SpaceGemsGame.getInstance().level.levelNumber < settings.thresh_level_for_rating)
        {
            reason += "Thresh level not reached";
            System.out.println(reason);
            return 'T';
        }
        if(!latestBestScoreReached)
        {
            reason += "Best score not reached";
            System.out.println(reason);
            return 'S';
        }
        if(settings.games_played_since_rating_request < settings.min_rating_period_games)
        {
            reason += "Too few games played since last request";
            System.out.println(reason);
            return 'F';
        }
        // With the defaults of 86400000 ms and 30 extreme games, a request 2 hours ago with 12
        // games since gives 'O'. Reaching 30 games lifts the time condition.
        if(new Date().getTime() < settings.last_rating_request_date + settings.min_rating_period_miliseconds &&
                settings.games_played_since_rating_request < settings.min_rating_period_games_extreme)
        {
            reason += "Rated short while ago";
            System.out.println(reason);
            return 'O';
        }
        if(!SpaceGemsGame.getInstance().platform.isNetworkAvailable())
        {
            reason += "Not connected to network";
            System.out.println(reason);
            return 'N';
        }
        reason += "Show rate screen";
        System.out.println(reason);
        return 'R';
    }

    public final int getBestScore(int levelNumber, Level.Mode mode)
    {
        // Size 0 reads without resizing. levelNumber is 1-based, and a level beyond the end of the
        // array has a best score of 0.
        int[] scores = getBestScores(mode, 0);
        int bestScore = 0;
        if(levelNumber - 1 < scores.length)
            bestScore = scores[levelNumber - 1];
        return bestScore;
    }

    public final int getBookmarkedLevel(Level.Mode mode)
    {
        switch(mode)
        {
            case TIMED: return settings.bookmarked_level_timed;
            case MOVES: return settings.bookmarked_level_moves;
            case INFINITE: return settings.bookmarked_level_infinite;
            // Modes without a bookmark field fall back to level 1.
            default: return 1;
        }
    }

    public final void saveDataLocal()
    {
        // Incremented before naming, so the number stored inside the file matches its name and is
        // one above the loaded file: after loading settings.41.json, the next save writes
        // settings.42.json.
        ++settings.settings_seq_number;
        FileHandle file = Gdx.files.external("settings." + settings.settings_seq_number + ".json");
        String jsonString = json.toJson(settings);
        file.writeString(jsonString, false, "UTF-8");
        // An empty result is logged, but pruning still runs. deleteOldSettingsFiles skips empty
        // files when choosing what to keep, so this file is deleted and the older non-empty ones
        // stay.
        if(file.length() == 0)
            SpaceGemsGame.getInstance().logError("saveDataLocal wrote file of size 0. " +
                    "jsonString length: " + (jsonString == null ? "null" : jsonString.length()) +
                    ". data was " + (settings == null ? "null" : "not null"));
        deleteOldSettingsFiles();
    }

    public final void recordAdStat(AdNetwork network, AdType type, AdEvent event, int rewardAmount)
    {
        // Days since installation
        int day = (int)Math.floor((new Date().getTime() / 1000.0 - settings.installation_date) / 86400.0);
        // Clamping keeps the day a non-negative prefix for parseLeadingInt. For example, 3.5 days
        // after installation, floor gives day 3; a clock set before installation, or more than
        // 9999 days later, files under 9999.
        if(day < 0 || day > 9999)
            day = 9999;

        // There is one entry per day, found by its leading number; the search is linear over all
        // recorded days.
        int entryIndex = -1;
        for(int i = 0; i < settings.array_ad_stats.length; ++i)
        {
            if(parseLeadingInt(settings.array_ad_stats[i]) == day)
            {
                entryIndex = i;
                break;
            }
        }
        String key = Character.toString(network.code) +
                Character.toString(type.code) +
                Character.toString(event.code);
        // Integer.MIN_VALUE means no reward amount. Any other value is appended, so ADMOB,
        // REWARDED and REWARD_AWARDED with 10 give the key "ARA10", and different amounts are
        // counted separately.
        if(rewardAmount > Integer.MIN_VALUE)
            key = key + Integer.toString(rewardAmount);

        // A new day adds an entry such as "3:ARA10=1". Later events that day go through
        // bumpCounter, giving for example "3:ARA10=1;AIL=1".
        if(entryIndex == -1)
        {
            settings.array_ad_stats = Arrays.copyOf(settings.array_ad_stats, settings.array_ad_stats.length + 1);
            settings.array_ad_stats[settings.array_ad_stats.length - 1] = day + ":" + key + "=1";
            return;
        }

        settings.array_ad_stats[entryIndex] = bumpCounter(settings.array_ad_stats[entryIndex], key);
    }

    public final boolean isLevelLocked(int levelNumber)
    {
        // When soundOff is set, every level is open.
        if(SpaceGemsGame.getInstance().soundOff)
            return false;

        // A level opens once the previous one has a best score above 0 in the current level's
        // mode.
        if(levelNumber > 1 &&
                getBestScore(levelNumber - 1, SpaceGemsGame.getInstance().level.mode) > 0)
            return false;

        // This rule unlocks, not locks. With the defaults 100, 1 and 50, only level 1 qualifies (1
        // % 100 == 1 and 1 < 50); level 101 also leaves remainder 1 but is not below 50.
        if(levelNumber % settings.unlock_level_modulo_divisor == settings.unlock_level_modulo_remainder &&
                levelNumber < settings.unlock_level_lower_than)
            return false;

        return true;
    }

    public final int[] getBestScores(Level.Mode mode, int desiredSize)
    {
        // A positive desiredSize replaces the stored array with Arrays.copyOf, padding with zeros
        // or cutting off entries past the new length. The returned array is the live one in
        // settings, so writes to it are saved with the settings. Size 0 leaves it unchanged.
        switch(mode)
        {
            case TIMED:
                if(desiredSize > 0)
                    settings.array_best_scores_timed = Arrays.copyOf(settings.array_best_scores_timed, desiredSize);
                return settings.array_best_scores_timed;
            case MOVES:
                if(desiredSize > 0)
                    settings.array_best_scores_moves = Arrays.copyOf(settings.array_best_scores_moves, desiredSize);
                return settings.array_best_scores_moves;
            case INFINITE:
                if(desiredSize > 0)
                    settings.array_best_scores_infinite = Arrays.copyOf(settings.array_best_scores_infinite, desiredSize);
                return settings.array_best_scores_infinite;
            default:
                return null;
        }
    }

    public final void syncWithServer()
    {
        // Only one request runs at a time; a call made during a sync is dropped, not queued.
        if(syncing)
            return;
        syncing = true;

        json.setOutputType(JsonWriter.OutputType.json);
        // Arrays go out as comma-separated strings. With prototypes on, fields still at their
        // defaults are absent from the payload.
        String data = quoteArrayValues(json.toJson(settings));

        System.out.println("Syncing with server: " + data);
        String dataEncoded;
        try
        {
            dataEncoded = URLEncoder.encode(data, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            System.out.println("Unsupported URL encoding");
            e.printStackTrace();
            // On encoding failure the request still goes out, carrying this placeholder instead of
            // the settings.
            dataEncoded = "encoding_failed";
        }
        // Sent as a form body with the single parameter data.
        Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.POST)
                .url("https://www.studio.example/spacegems-app/php/sync_settings.php").content("data=" + dataEncoded).build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener()
        {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse)
            {
                // Only status 200 is parsed. Any other status, and any unparsable or rejected
                // reply, still ends the sync through onSyncFinished.
                if(httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK)
                {
                    String jsonResponse = httpResponse.getResultAsString();
                    System.out.println("HTTP sync response string: " + jsonResponse);
                    try
                    {
                        JsonValue root = new JsonReader().parse(jsonResponse);
                        // Keys in the response must be GameSettings field names: a reply that does not
                        // read into a fresh GameSettings is rejected whole. The merged values are saved
                        // right away.
                        json.readFields(new GameSettings(), root);
                        // Only keys present in the reply change; the rest of settings keeps its
                        // local values.
                        json.readFields(settings, root);
                        saveDataLocal();
                    }
                    catch(RuntimeException e)
                    {
                        System.out.println("HTTP sync response rejected: " + e.getMessage());
                    }
                }
                else
                    System.out.println("HTTP sync response code is bad: " + httpResponse.getStatus().getStatusCode());

                onSyncFinished();
            }

            @Override
            public void failed(Throwable t)
            {
                // A transport failure also ends the sync, so ads are still set up after the first
                // attempt.
                onSyncFinished();
            }

            @Override
            public void cancelled()
            {
            }
        });
    }

    // Hands the ad ids to the platform after the first sync and ends the running sync
    private void onSyncFinished()
    {
        if(!synced)
        {
            // The app id and banner id follow settings.appstore, which the sync reply may have
            // just changed.
            SpaceGemsGame.getInstance().platform.initAds(settings.appstore.equals("amazon") ?
                    settings.admob_app_id_amazon : settings.admob_app_id);
            SpaceGemsGame.getInstance().platform.loadBanner(getBannerAdId());
            // On the render thread: a sync that fails at once ends while create() is still building
            // this manager, before SpaceGemsGame.ads, which scheduleAdRefresh reads, is set.
            Gdx.app.postRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    SpaceGemsGame.getInstance().scheduleAdRefresh();
                }
            });
            synced = true;
        }
        syncing = false;
    }

    // Lost lives per level in the given game mode.
    // |mode| should be either TIMED or MOVES
    public final int[] getLostLives(Level.Mode mode, int desiredSize)
    {
        // Same resize-and-return-live-array behaviour as getBestScores. Modes other than TIMED and
        // MOVES return null.
        switch(mode)
        {
            case TIMED: {
                if(desiredSize > 0)
                    settings.array_lost_lives_timed = Arrays.copyOf(settings.array_lost_lives_timed, desiredSize);
                return settings.array_lost_lives_timed;
            }
            case MOVES: {
                if(desiredSize > 0)
                    settings.array_lost_lives_moves = Arrays.copyOf(settings.array_lost_lives_moves, desiredSize);
                return settings.array_lost_lives_moves;
            }
            default:
                return null;
        }
    }

    public final boolean shouldShowInterstitial()
    {
        if(SpaceGemsGame.getInstance().levelLoaded)
        {
            System.out.println("Interstitials: Autoplay enabled");
            return false;
        }
        if(settings.games_played < settings.ads_min_games_played_for_interstitials)
        {
            System.out.println("Interstitials: Not enough games played. (" + settings.games_played + ")");
            return false;
        }
        // Only counters are read here. With the defaults, 20 games played and 1 game started
        // without ads gives false, and 2 gives true.
        if(settings.games_started_without_ads < settings.ads_interstitial_every_x_games)
        {
            System.out.println("Interstitials: Not enough games started without ads. (" +
                    settings.games_started_without_ads + ")");
            return false;
        }

        System.out.println("Interstitials: Should show.");
        return true;
    }

    public final String getBannerAdId()
    {
        // Only the one appstore value checked here selects the store-specific ids; every other
        // value selects the default ids. The interstitial and rewarded getters below choose the
        // same way.
        return settings.appstore.equals("amazon") ? settings.ad_id_amazon : settings.ad_id;
    }

    public final String getInterstitialAdId()
    {
        return settings.appstore.equals("amazon") ? settings.interstitial_id_amazon : settings.interstitial_id;
    }

    public final String getRewardedAdId()
    {
        return settings.appstore.equals("amazon") ? settings.rewarded_id_amazon : settings.rewarded_id;
    }
}
