package app.dialog;

import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;
import b3.Actor;
import b3.Group;
import c3.Actions;
import game.grid.GameListener.ActionListener;
import game.grid.GameListener.ConfirmListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;

/**
 * Dialog offering to pass the level in exchange for watching a rewarded ad.
 */
public class LevelResultDialog extends Group {
    /**
     * State starts at None. The first i() where O() is true moves it to Init and slides in exactly
     * once.
     */
    BaseDialog.State state = BaseDialog.State.None;
    private PlayScreen game;
    private ActionListener callback;

    public LevelResultDialog(PlayScreen game) {
        this.game = game;
        buildResultUi();
    }

    private void buildResultUi() {
        Actor background = new TextureImage(AtlasCache.getDialogAtlas().j("small_bg"));
        F0(background);
        // The group takes the background's dimensions. The pass button's centering and slideIn
        // both read them through I().
        s0(background.I(), background.y());

        Actor titleDivider = new TextureActor(AtlasCache.getDialogAtlas().j("title"));
        titleDivider.n0((background.I() - titleDivider.I()) / 2, background.L() + background.y() - 46);
        F0(titleDivider);

        NumberLabel titleLabel = new NumberLabel(Localization.getInstance().get("pass_level_title"), "fntTitle");
        titleLabel.M0(Localization.getInstance().getText("dlg_title_you_fail"));
        titleLabel.n0((background.I() - titleLabel.I()) / 2, titleDivider.L() + 42);
        titleLabel.K0(1);
        F0(titleLabel);

        Actor dragonBall = new TextureImage(AtlasCache.getDialogAtlas().j("win_ball"));
        dragonBall.n0(titleDivider.J() + (titleDivider.I() - dragonBall.I()) / 2, titleDivider.L() + titleDivider.y() - 65);
        I0(titleDivider, dragonBall);

        Actor highlightBar = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        highlightBar.w0(titleLabel.d() + 30);
        highlightBar.n0(titleLabel.J() - 7, titleLabel.L() - 2);
        I0(titleLabel, highlightBar);

        Actor leftBall = new TextureImage(AtlasCache.getDialogAtlas().j("rate_ball_left"));
        leftBall.n0(background.J() - 30, background.L() - 25);
        F0(leftBall);

        Actor rightBall = new TextureImage(AtlasCache.getDialogAtlas().j("rate_ball_right"));
        rightBall.n0(background.J() + background.I() - rightBall.I() + 20, background.L() - 25);
        F0(rightBall);

        Actor blurBackground = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"));
        blurBackground.s0(370, 200);
        blurBackground.n0(background.J() + (background.I() - blurBackground.I()) / 2, background.L() + 180);
        F0(blurBackground);

        NumberLabel messageLabel = new NumberLabel(Localization.getInstance().get("pass_level"), "fntwintext");
        messageLabel.s0(blurBackground.I() - 20, blurBackground.y());
        messageLabel.n0(blurBackground.J() + 10, blurBackground.L() + 10);
        messageLabel.K0(1);
        messageLabel.Q0(true);
        messageLabel.M0(Localization.getInstance().getText("pass_level_text"));
        F0(messageLabel);

        PressableImage passButton = UiBuilder.createFreeButtonWithText(Localization.getInstance().get("pass"));
        // The pass button is centered using the group's own I(), which was copied from the
        // background above.
        passButton.n0((I() - passButton.I()) / 2, 70);
        F0(passButton);
        passButton.bindAction(Actions.t(new Runnable() {
            public void run() {
                Services.getInstance().getAnalytics().trackEvent("my_ads", "video_reward", "pass_level");
                Services.getInstance().getAnalytics().showRewardedAd(new ConfirmListener() {
                    public void onCancel() {
                        // callback is optional. It stays null until setCallback is called.
                        if (callback != null) {
                            callback.onAnimationDone();
                        }
                    }

                    public void onConfirm() {

                    }
                });
            }
        }));
    }

    protected void slideIn() {
        if (G() == null) return;
        // (640 − I()) / 2 is the target x. For example, an I() of 500 gives 70. L() is passed
        // through unchanged, with a duration of 0.4.
        j(
                Actions.z(
                        Actions.k((640.0f - I()) / 2, L(), 0.4f)
                )
        );
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void i(float delta) {
        super.i(delta);

        // slideIn also returns early when G() is null. Since state has already moved to Init, that
        // case never retries.
        if (state == BaseDialog.State.None && O()) {
            state = BaseDialog.State.Init;
            slideIn();
        }
    }
}
