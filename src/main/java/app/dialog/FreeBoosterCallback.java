/*
 * Receives the result of the free row's rewarded video. In onCancel it resets the free-video
 * counter, hands the listener a reward badge, removes the free button, sets one_booster_free and
 * grants one booster at price 0; onConfirm does nothing.
 */
package app.dialog;

import game.grid.GameListener;
import game.grid.Prefs;

class FreeBoosterCallback implements GameListener.ConfirmListener {
    final FreeBoosterRunnable runnable;

    FreeBoosterCallback(FreeBoosterRunnable runnable) {
        this.runnable = runnable;
    }

    public void onConfirm() {

    }

    public void onCancel() {
        Prefs.putInt("countWatchVideoForFreeOnBooster", 0);
        if (this.runnable.dialog.rewardListener != null) {
            this.runnable.dialog.rewardListener.onTileTapped(this.runnable.dialog.makeRewardBadge(this.runnable.dialog.videoButton));
        }
        this.runnable.dialog.videoButton.remove();
        Prefs.putBool("one_booster_free", true);
        this.runnable.dialog.applyPurchase(1, 0, this.runnable.itemKey);
    }
}
