package game.grid;

import game.ui.GameConfig;

/**
 * What the game asks of the platform it runs on: ads, analytics, Play Games, the store, the
 * language and the cloud save. Each platform's start implements it and hands it to GameApp.
 * A rewarded video calls the listener's onCancel() when the reward is earned and onConfirm()
 * when it is closed without one; callbacks run on the game's thread.
 */
public interface PlatformBridge {
    void showRewardedVideo(GameListener.ConfirmListener listener);

    /** Calls back only when a rewarded video is ready. */
    void checkVideo(GameListener.ActionListener listener);

    void showInterstitial();

    void showInterstitial(GameConfig.SpawnMode mode);

    /** Always calls back: once the ad is closed, or at once when none is shown. */
    void showInterstitial(GameListener.ActionListener listener);

    void showBanner();

    void hideBanner();

    void logEvent(String category, String action, String label);

    void logEvent(String category, String action);

    void logScreen(String name);

    void logLevelUnlocked(String mode, String level);

    void logLevelCompleted(int level, int mode, int score, int retries);

    void logCollectLevelCompleted(int mode, int level, int score, int stars, int retries, int movesUsed);

    void logTotalStars(int stars, int mode);

    void logLevelSkip(int mode, int level);

    void onLeaveLevel();

    void showAchievements();

    void submitScore(int totalStars);

    void shareScore(int score, int mode, int level, int stars, GameListener.ActionListener listener);

    void rateApp();

    void openPackage(String pkg);

    /** Calls back when the cross-promotion package should be offered. */
    void queryPackage(String pkg, GameListener.ActionListener listener);

    String getLanguage();

    void refresh();

    void setEnabled(boolean enabled);

    void stopSounds();

    void setSoundEnabled(boolean enabled);

    void resume();

    /** Saves the highest unlocked level of a mode to the cloud. */
    void saveProgress(int mode, int level);
}
