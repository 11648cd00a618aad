package app.dialog;

import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import app.sound.Localization;

/**
 * Countdown dialog for the free 100-coin offer. After 5 active seconds it runs onFinish once and
 * dismisses itself. Cancel closes it without running onFinish.
 */
public class CoinVideoDialog extends BaseDialog {
    private NumberLabel timerLabel;
    private double remainingSeconds = 5;

    GameListener.ActionListener onFinish;

    public CoinVideoDialog(GameListener.ActionListener onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    protected void playIntro() {
        // activate() is deferred until the slide-in ends, and i() does not count down before that.
        UiBuilder.slideUpIn(stage, c3.a_2.t(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runTransition(c3.l_2 finishAction) {
        UiBuilder.slideOutDown(stage, finishAction);
    }

    @Override
    public void i(float deltaTime) {
        super.i(deltaTime);

        if(state==State.Active) {
            // Time only elapses in the Active state, so the full 5 seconds are counted after the
            // intro.
            remainingSeconds -= deltaTime;
            if (remainingSeconds <= 0) {
                // Cleared after the call, so a later frame past zero cannot run the callback or
                // dismiss again.
                if(onFinish!= null) {
                    onFinish.onAnimationDone();
                    onFinish = null;
                    dismiss();
                }
            } else {
                // Floor gives whole seconds: with 2.6 left it displays "2...".
                int remainTime = (int) Math.floor(remainingSeconds);
                timerLabel.P0(Localization.getInstance().getString("video_start_in")  + " " + remainTime + "...");
            }
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Background
        b3.b_2 bg = new TextureImage(AtlasCache.getDialogAtlas().j("small_bg"));
        bg.n0((640 - bg.I()) / 2, 180);
        stage.F0(bg);

        b3.b_2 titleActor = new TextureActor(AtlasCache.getDialogAtlas().j("title"));
        titleActor.n0((640 - titleActor.I()) / 2, bg.L() + bg.y() - 46);
        stage.F0(titleActor);

        // Title
        NumberLabel lbTitle = new NumberLabel(Localization.getInstance().getString("free_coins"), "fntTitle");
        lbTitle.M0(Localization.getInstance().getScale("title_ask_exit"));
        lbTitle.n0((640 - lbTitle.I()) / 2, titleActor.L() + 42);
        lbTitle.K0(1);
        stage.F0(lbTitle);

        // Title background
        TextureActor titleBg = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        titleBg.w0(lbTitle.d() + 30);
        titleBg.n0(lbTitle.J() - 7, lbTitle.L() - 2);
        stage.I0(lbTitle, titleBg);

        b3.b_2 leftSpark = new TextureImage(AtlasCache.getDialogAtlas().j("rate_ball_left"));
        leftSpark.n0(bg.J() - 30, bg.L() - 25);
        stage.F0(leftSpark);

        b3.b_2 rightSpark = new TextureImage(AtlasCache.getDialogAtlas().j("rate_ball_right"));
        rightSpark.n0(bg.J() + bg.I() - rightSpark.I() + 20, bg.L() - 25);
        stage.F0(rightSpark);

        b3.b_2 blurImage = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"));
        blurImage.s0(370, 184);
        blurImage.n0(bg.J() + (bg.I() - blurImage.I()) / 2, bg.L() + 50 + 160);
        stage.F0(blurImage);

        // Reward text
        NumberLabel lbReward = new NumberLabel(Localization.getInstance().getString("get_free_coins_watch_reward"), "fntwintext");
        lbReward.s0(blurImage.I() - 10 * 2, blurImage.y());
        lbReward.n0(blurImage.J() + 10, blurImage.L() + 10);
        lbReward.K0(1);
        lbReward.Q0(true);
        lbReward.M0(Localization.getInstance().getScale("reward_inter_content"));
        stage.F0(lbReward);

        // Reward amount
        b3.b_2 countLabel = new NumberLabel("x" + 100, "button");
        countLabel.n0(bg.J() + 128, bg.L() + 50 + 75);
        stage.F0(countLabel);

        b3.b_2 imgCoin = new TextureImage(AtlasCache.getDialogAtlas().j("coin"), 57, 58);
        imgCoin.n0(countLabel.J() + countLabel.I() + 8, countLabel.L());
        stage.F0(imgCoin);

        // Cancel button
        PressableImage cancelBtn = new PressableImage(AtlasCache.getDialogAtlas().j("long_button"));
        cancelBtn.n0(bg.J() + ((bg.I() - cancelBtn.I()) - 110), bg.L() + 50 + 65);
        NumberLabel cancelLabel = new NumberLabel(Localization.getInstance().getString("cancel"), "button");
        cancelLabel.n0((cancelBtn.I() - cancelLabel.d()) / 2, 13);
        cancelBtn.F0(cancelLabel);
        stage.F0(cancelBtn);
        cancelBtn.l0(1);
        cancelBtn.q0(0.8f);
        cancelBtn.bindAction(c3.a_2.t(new Runnable() {
            @Override
            public void run() {
                // A 100-second deadline keeps onFinish from firing while the cancel transition
                // runs.
                remainingSeconds = 100;
                runTransition(c3.a_2.t(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        // Overwritten by i() once the dialog is Active.
        timerLabel = new NumberLabel(Localization.getInstance().getString("video_start_in")  + remainingSeconds + "...", "button");
        timerLabel.n0(bg.J() + 35, cancelBtn.L() - 30 - 20);
        timerLabel.w0(bg.I() - 70);
        timerLabel.K0(1);
        timerLabel.M0(0.6f);
        timerLabel.Q0(true);
        stage.F0(timerLabel);
    }
}
