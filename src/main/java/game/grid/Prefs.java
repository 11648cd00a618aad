/*
 * Static helpers over one libGDX Preferences store named "Settings", fetched lazily once Gdx.app
 * exists. Each value is written as a string through UiBuilder.decodeAltText and read back through
 * UiBuilder.decodeText, and typed getters fall back to a default when a key is absent or
 * unreadable. Most keys are built from a mode code and a level or index, such as "3_Star12".
 * Writes are not persisted until flush; updateMaxLevel is the only setter that flushes on its own.
 */
package game.grid;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.Preferences;

import com.badlogic.gdx.Application;

import game.ui.GameConfig;

import game.ui.UiBuilder;

public class Prefs {

    /**
     * Null until Gdx.app is available; clearStore sets it back to null.
     */
    private static Preferences store;

    /**
     * Fetches the store lazily and caches it. While Gdx.app is null this returns false,
     * every getter yields its fallback and every setter does nothing.
     */
    private static boolean ensureStore() {
        if (store == null) {
            Application app = Gdx.app;
            if (app != null) {
                store = app.getPreferences("Settings");
            }
        }
        return store != null;
    }

    public static boolean getBoolOr(final String key, final boolean fallback) {
        // Only stored text equal to "true", ignoring case, reads as true; any other stored text
        // reads false rather than the fallback, which applies only when the key is absent or no
        // store exists.
        final String stored = ensureStore() ? store.getString(key, null) : null;
        final String text = stored != null
                ? UiBuilder.decodeText(stored)
                : null;
        return text != null ? text.equalsIgnoreCase("true") : fallback;
    }

    public static boolean getBool(final String key) {
        // Short-circuits to false when no store is available.
        return ensureStore() && getBoolOr(key, false);
    }

    public static void putBool(final String key, final boolean value) {
        if (ensureStore()) {
            // The value goes into memory only; callers must call flush to persist it.
            store.putString(key, UiBuilder.decodeAltText(Boolean.toString(value)));
        }
    }

    public static void putInt(final String key, final int value) {
        if (ensureStore()) {
            store.putString(key, UiBuilder.decodeAltText(Integer.toString(value)));
        }
    }


    //region FileStore Setting Methods
    public static void putLong(final String key, final long value) {
        if (ensureStore()) {
            store.putString(key, UiBuilder.decodeAltText(Long.toString(value)));
        }
    }


    public static void putString(final String key, final String value) {
        if (ensureStore()) {
            store.putString(key, UiBuilder.decodeAltText(value == null ? "" : value));
        }
    }

    public static int getIntOr(final String key, final int fallback) {
        final String stored = ensureStore() ? store.getString(key, null) : null;
        final String text = stored != null
                ? UiBuilder.decodeText(stored)
                : null;
        // Only unsigned digit strings parse, so "-3" or an empty value gives the fallback; a digit
        // string beyond int range makes parseInt throw NumberFormatException.
        return text != null && text.matches("\\d+") ? Integer.parseInt(text) : fallback;
    }

    public static int getInt(final String key) {
        return getIntOr(key, 0);
    }

    public static long getLongOr(final String key, final long fallback) {
        final String stored = ensureStore() ? store.getString(key, null) : null;
        final String text = stored != null
                ? UiBuilder.decodeText(stored)
                : null;
        return text != null && text.matches("\\d+") ? Long.parseLong(text) : fallback;
    }


    public static String getStringOr(final String key, final String fallback) {
        final String text = ensureStore() ? store.getString(key, null) : null;
        return text != null ? UiBuilder.decodeText(text) : fallback;
    }

    public static String getString(final String key) {
        return getStringOr(key, "");
    }
    //endregion


    public static boolean isActive(final int mode, final int level) {
        return getBool(mode + "_Active" + level);
    }


    public static boolean shouldShowRate() {
        // 86,400,000 ms is 24 hours; a missing date_firstlaunch reads 0, so only dontshowagain can
        // suppress the prompt then.
        return !getBool("dontshowagain")
                && System.currentTimeMillis() >= getLongOr("date_firstlaunch", 0L) + 86400000L;
    }


    public static void updateMaxLevel(final int mode, final int level) {
        // Raises the stored maximum but never lowers it, and flushes at once.
        if (getMaxLevelPlayed(mode) < level) {
            putInt(mode + "_MaxLevelPlayed", level);
            flush();
        }
    }

    public static void setCurrentLevel(final int mode, final int level) {
        putInt(mode + "_CurrentLevel", level);
    }

    public static void setCurrentMode(final int mode) {
        putInt("CurrentMode", mode);
    }

    private static void updateLastLevel(final int mode, final int level) {
        // Only grows; since the default is 1, activating level 1 writes nothing here.
        if (level > getLastLevel(mode)) {
            putInt(mode + "_LastLevel", level);
        }
    }

    public static void activate(final int mode, final int level) {
        putBool(mode + "_Active" + level, true);
        updateLastLevel(mode, level);
    }

    public static void setScore(final int mode, final int score) {
        putInt(mode + "_Score", score);
    }

    public static void setScoreAt(final int mode, final int idx, final int score) {
        putInt(mode + "_Score" + idx, score);
    }

    /**
     * Stored star count for this mode and index, or 0 if none is stored.
     */
    public static int getStarAt(final int mode, final int idx) {
        return getInt(mode + "_Star" + idx);
    }

    public static void setStar(final int mode, final int idx, final int stars) {
        putInt(mode + "_Star" + idx, stars);
    }

    public static void clearStore() {
        // Drops the cached store, so the next access fetches it again from Gdx.
        store = null;
    }

    public static void flush() {
        if (ensureStore()) {
            store.flush();
        }
    }

    public static int getCoin() {
        return getInt("Coin");
    }

    public static boolean isChallengeMode() {
        return getBoolOr("IsChallengeMode", false);
    }

    public static int getMaxLevelPlayed(final int mode) {
        return getIntOr(mode + "_MaxLevelPlayed", 1);
    }

    public static int getLastLevel(final int mode) {
        return getIntOr(mode + "_LastLevel", 1);
    }

    public static int getCurrentLevel(final int mode) {
        return getIntOr(mode + "_CurrentLevel", 1);
    }

    public static int getCurrentMode() {
        // Defaults to mode 3 when no mode was stored.
        return getIntOr("CurrentMode", 3);
    }


    public static int getScore(final int mode) {
        return getInt(mode + "_Score");
    }

    public static int getScoreAt(final int mode, final int idx) {
        return getInt(mode + "_Score" + idx);
    }

    public static int getLevelFlag(final int mode, final int level) {
        // Mode 0 level 25 reads key "0_25"; LevelLoader uses a positive value as the move-limit
        // override.
        return getInt(mode + "_" + level);
    }

    public static int getLevelCount(final int mode) {
        // Mode 4 takes its count from GameConfig.currentLevel; every other mode uses
        // GameConfig.levelCount.
        return mode == 4 ? GameConfig.currentLevel : GameConfig.levelCount;
    }


    public static int addCoin(final int delta) {
        final int totalCoins = getCoin() + delta;
        putInt("Coin", totalCoins);
        return totalCoins;
    }

    public static boolean recordChallengeFail(final int level) {
        final String storageKey = "FailChallengemode_" + level;
        // The counter starts at 0, so calls one to three return false and the fourth and later
        // return true until resetChallengeFail.
        final int failures = getIntOr(storageKey, 0) + 1;
        putInt(storageKey, failures);
        return failures >= 4;
    }

    public static int incrementVideoReward() {
        final int count = getInt("VideoRewardView") + 1;
        putInt("VideoRewardView", count);
        return count;
    }

    public static void setAdvDisplayed(final boolean shown) {
        putBool("IsDisplayAdv", shown);
    }

    public static boolean isAdvDisplayed() {
        // Reads true when nothing has been stored yet.
        return getBoolOr("IsDisplayAdv", true);
    }

    public static boolean isCollectMode(final int mode) {
        return mode == 3;
    }

    public static void addUseCoin(final int delta) {
        // A running total of coins spent, kept apart from the Coin balance that addCoin changes.
        final int totalSpent = getInt("UseCoin") + delta;
        putInt("UseCoin", totalSpent);
    }

    public static void resetChallengeFail(final int level) {
        putInt("FailChallengemode_" + level, 0);
    }

    public static void resetVideoReward() {
        putInt("VideoRewardView", 0);
    }
}
