/*
 * Stand-in for the Android platform (ads, analytics, Play Games, store, cloud save) on the desktop:
 * each call prints one line; a rewarded video counts as watched (onCancel, where the callers give the
 * reward), an interstitial closes at once, no other app is installed, the language is the machine's.
 */
package desktop;

import com.badlogic.gdx.Gdx;
import game.grid.GameListener;
import game.grid.PlatformBridge;
import game.ui.GameConfig;
import java.util.Locale;

/**
 * Listener callbacks go through Gdx.app.postRunnable, so they run on the libGDX render thread
 * after the call has returned, not inside it. checkVideo answers without printing anything, and
 * refresh, setEnabled, stopSounds, setSoundEnabled and resume do nothing.
 */
public class DesktopPlatform implements PlatformBridge {
    private static void print(String line) {
        System.out.println("platform: " + line);
    }

    private static void post(Runnable callback) {
        Gdx.app.postRunnable(callback);
    }

    @Override public void showRewardedVideo(final GameListener.ConfirmListener listener) {
        print("rewarded video watched");
        post(new Runnable() { public void run() { listener.onCancel(); } });
    }

    @Override public void checkVideo(final GameListener.ActionListener listener) {
        post(new Runnable() { public void run() { listener.onAnimationDone(); } });
    }

    @Override public void showInterstitial() { print("interstitial closed"); }

    @Override public void showInterstitial(GameConfig.SpawnMode mode) { print("interstitial closed (" + mode + ")"); }

    @Override public void showInterstitial(final GameListener.ActionListener listener) {
        print("interstitial closed");
        post(new Runnable() { public void run() { listener.onAnimationDone(); } });
    }

    @Override public void showBanner() { print("banner shown"); }

    @Override public void hideBanner() { print("banner hidden"); }

    @Override public void logEvent(String category, String action, String label) { print("event " + category + " " + action + " " + label); }

    @Override public void logEvent(String category, String action) { print("event " + category + " " + action); }

    @Override public void logScreen(String name) { print("screen " + name); }

    @Override public void logLevelUnlocked(String mode, String level) { print("level unlocked " + mode + " " + level); }

    @Override public void logLevelCompleted(int level, int mode, int score, int retries) {
        print("level completed " + level + " mode " + mode + " score " + score + " retries " + retries);
    }

    @Override public void logCollectLevelCompleted(int mode, int level, int score, int stars, int retries, int movesUsed) {
        print("level statistics mode " + mode + " level " + level + " score " + score + " stars " + stars
                + " retries " + retries + " moves " + movesUsed);
    }

    @Override public void logTotalStars(int stars, int mode) { print("total stars " + stars + " mode " + mode); }

    @Override public void logLevelSkip(int mode, int level) { print("level skipped " + level + " mode " + mode); }

    @Override public void onLeaveLevel() { print("level left"); }

    @Override public void showAchievements() { print("achievements shown"); }

    @Override public void submitScore(int totalStars) { print("leaderboard score " + totalStars); }

    @Override public void shareScore(int score, int mode, int level, int stars, final GameListener.ActionListener listener) {
        print("share score " + score + " level " + level + " stars " + stars);
        post(new Runnable() { public void run() { listener.onAnimationDone(); } });
    }

    @Override public void rateApp() { print("store page opened"); }

    @Override public void openPackage(String pkg) { print("store page opened for " + pkg); }

    @Override public void queryPackage(String pkg, final GameListener.ActionListener listener) {
        print(pkg + " not installed");
        post(new Runnable() { public void run() { listener.onAnimationDone(); } });
    }

    @Override public String getLanguage() { return Locale.getDefault().getLanguage(); }

    @Override public void refresh() { }

    @Override public void setEnabled(boolean enabled) { }

    @Override public void stopSounds() { }

    @Override public void setSoundEnabled(boolean enabled) { }

    @Override public void resume() { }

    @Override public void saveProgress(int mode, int level) { print("progress saved mode " + mode + " level " + level); }
}
