/*
 * Bridges the game to Android. Each PlatformBridge call goes one of four ways: ad calls go to
 * AdNetwork, plain events are written to the device log, Play Games and cloud-save calls are
 * posted to the activity's UI thread, and level reports run GameHelper on a new thread of their
 * own. GameHelper is built lazily and shared by those report threads, so its getter is
 * synchronized. Listener callbacks are posted with Gdx.app.postRunnable, so the game handles them
 * between frames and not on the ad or UI thread.
 */
package com.cyrira.bubbleprehistoric;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.cyrira.util.GameHelper;
import com.cyrira.util.Helper;
import com.cyrira.util.MyFirebaseDatabase;
import com.cyrira.util.MyGamePlayServices;

import java.util.Locale;

import ads.AdNetwork;
import game.grid.GameListener;
import game.grid.PlatformBridge;
import game.ui.GameConfig;

/**
 * The platform on Android: store, cross-promotion, Play Games, cloud save and statistics go through
 * com.cyrira.util, ads through the ad network, analytics to the device log. Calls that show
 * something run on the UI thread; callbacks into the game run on the game's thread.
 */
public class AndroidPlatform implements PlatformBridge {
    /**
     * Log tag for every event logEvent writes, so analytics lines can be filtered in logcat.
     */
    private static final String TAG = "Analytics";
    private final Activity activity;
    /**
     * Null until the first report needs it; read and written only inside the synchronized
     * gameHelper().
     */
    private GameHelper gameHelper;

    public AndroidPlatform(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showRewardedVideo(GameListener.ConfirmListener listener) {
        // A watched video earns the reward, which the callers give in onCancel().
        AdNetwork.showRewarded(() -> Gdx.app.postRunnable(listener::onCancel));
    }

    @Override
    public void checkVideo(GameListener.ActionListener listener) {
        // When no video is ready nothing is posted, so the listener simply never hears back;
        // callers must not wait on it.
        if (AdNetwork.isRewardedReady()) {
            Gdx.app.postRunnable(listener::onAnimationDone);
        }
    }

    @Override
    public void showInterstitial() {
        // The callback is empty: this overload does nothing once the ad closes.
        AdNetwork.showInterstitial(() -> { });
    }

    @Override
    public void showInterstitial(GameConfig.SpawnMode mode) {
        // The spawn mode plays no part here; it shows the same interstitial as the plain overload.
        showInterstitial();
    }

    @Override
    public void showInterstitial(GameListener.ActionListener listener) {
        // The listener is posted to the game thread once AdNetwork runs the close callback.
        AdNetwork.showInterstitial(() -> Gdx.app.postRunnable(listener::onAnimationDone));
    }

    @Override
    public void showBanner() {
        AdNetwork.setBannerVisible(true);
    }

    @Override
    public void hideBanner() {
        AdNetwork.setBannerVisible(false);
    }

    @Override
    public void logEvent(String category, String action, String label) {
        // Fields are joined with single spaces, e.g. logLevelUnlocked("1", "5") writes
        // "level_unlocked 1 5".
        Log.d(TAG, category + " " + action + " " + label);
    }

    @Override
    public void logEvent(String category, String action) {
        Log.d(TAG, category + " " + action);
    }

    @Override
    public void logScreen(String name) {
        // Screens are logged as a two-field event, e.g. "screen home".
        logEvent("screen", name);
    }

    @Override
    public void logLevelUnlocked(String mode, String level) {
        logEvent("level_unlocked", mode, level);
    }

    @Override
    public void logLevelCompleted(int level, int mode, int score, int retries) {
        // The submit runs off the caller's thread, so logLevelCompleted returns at once and any
        // failure stays on the report thread.
        report(() -> gameHelper().submitWin(activity, level, score, retries, 0));
    }

    @Override
    public void logCollectLevelCompleted(int mode, int level, int score, int stars, int retries, int movesUsed) {
        // The cloud-save average goes through the UI thread, and the Play Games report goes
        // through its own thread; the two are not ordered against each other.
        activity.runOnUiThread(() -> MyFirebaseDatabase.getInstance().averageLevel(mode, level, score, stars, retries, movesUsed));
        report(() -> gameHelper().submitWinLevel(activity, mode, level, score, retries, 0));
    }

    /** GameHelper's reports block on the network, so they run on their own thread. */
    private void report(Runnable send) {
        // Each report starts a new unpooled thread, so reports made close together may finish in
        // any order.
        new Thread(send).start();
    }

    private synchronized GameHelper gameHelper() {
        // Made on first use, once Gdx.app gives GameHelper the Prefs it reads.
        if (gameHelper == null) {
            // GameHelper takes the activity; it is built on the report thread that first needs it.
            gameHelper = new GameHelper(activity);
        }
        return gameHelper;
    }

    @Override
    public void logTotalStars(int stars, int mode) {
        // The ints are turned into text with string concatenation, e.g. logTotalStars(42, 1)
        // writes "total_stars 1 42", with the mode before the stars.
        logEvent("total_stars", "" + mode, "" + stars);
    }

    @Override
    public void logLevelSkip(int mode, int level) {
        logEvent("level_skip", "" + mode, "" + level);
    }

    @Override
    public void onLeaveLevel() {
    }

    @Override
    public void showAchievements() {
        // The Play Games screen needs the activity, so the request is posted to the UI thread.
        activity.runOnUiThread(() -> MyGamePlayServices.getInstance().onShowAchievementsRequested(activity));
    }

    @Override
    public void submitScore(int totalStars) {
        // Sends the star total as the leaderboard score, again on the UI thread.
        activity.runOnUiThread(() -> MyGamePlayServices.getInstance().submitScoreLeaderboard(activity, totalStars));
    }

    @Override
    public void shareScore(int score, int mode, int level, int stars, GameListener.ActionListener listener) {
        // The share text is the share_score string filled with score, stars, level and the package
        // name, in that order.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                activity.getString(R.string.share_score, score, stars, level, activity.getPackageName()));
        // A chooser with a null title lets the user pick the app to share with.
        activity.startActivity(Intent.createChooser(send, null));
        // The listener is posted as soon as the chooser starts; it does not wait for the user to
        // share or cancel.
        Gdx.app.postRunnable(listener::onAnimationDone);
    }

    @Override
    public void rateApp() {
        // Opens this app's own store page.
        activity.runOnUiThread(() -> Helper.gotoApp(activity));
    }

    @Override
    public void openPackage(String pkg) {
        // The package is passed as "id=<pkg>", e.g. openPackage("com.example.game") passes
        // "id=com.example.game".
        activity.runOnUiThread(() -> Helper.gotoApp(activity, "id=" + pkg));
    }

    @Override
    public void queryPackage(String pkg, GameListener.ActionListener listener) {
        // Offered while it is not installed and its promotion link is still open.
        if (!Helper.isGameInstalled(activity, pkg) && Helper.isPrLinkAvailable(activity, pkg)) {
            // When either check fails nothing is posted, so the card is never offered.
            Gdx.app.postRunnable(listener::onAnimationDone);
        }
    }

    @Override
    public String getLanguage() {
        // Gives the language code alone, e.g. "en" for an English device, with no country part.
        return Locale.getDefault().getLanguage();
    }

    // refresh, setEnabled, stopSounds, setSoundEnabled and resume have nothing to do on Android.
    @Override
    public void refresh() {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void stopSounds() {
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void saveProgress(int mode, int level) {
        // Unlike the Play Games calls, this runs on the caller's thread.
        MyFirebaseDatabase.getInstance().updateLastLevelToFirebase(mode, level);
    }
}
