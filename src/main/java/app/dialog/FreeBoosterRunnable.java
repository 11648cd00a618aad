/*
 * Runs when the free row's button is tapped: logs a video-reward event, then shows a rewarded
 * video whose result goes to a FreeBoosterCallback that holds this dialog and the booster key.
 */
package app.dialog;

import app.sound.Services;

class FreeBoosterRunnable implements Runnable {
    final BoosterShopDialog dialog;
    final String itemKey;

    FreeBoosterRunnable(BoosterShopDialog boosterShopDialog, String itemKey) {
        this.dialog = boosterShopDialog;
        this.itemKey = itemKey;
    }

    public void run() {
        Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "buy_one_free_booster");
        Services.getInstance().getPlatform().showRewardedVideo(new FreeBoosterCallback(this));
    }
}
