package app.dialog;

import app.sound.Localization;
import app.sound.Services;
import b3.Actor;
import c3.Actions;
import game.grid.GameListener;
import game.grid.LevelLoader;
import game.grid.Prefs;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.AnimatedImage;
import game.ui.widgets.CoinCountPanel;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import java.util.ArrayList;
import k2.TextureRegion;
import y2.Vector2;

/**
 * Dialog hiện khi hết move, cho người dùng thêm 5 move bằng coin hoặc xem video.
 */
public class ExtraMoveDialog extends BaseDialog {
    /**
     * Both Prefs counters below are keyed by the level number, so every level keeps its own
     * extra-move and fail history.
     */
    private LevelLoader level;
    private LevelLoader.ObjectiveType listenerHolder;
    private GameListener.ProgressListener resultListener;
    private boolean ready;
    private boolean videoEnabled;
    private CoinCountPanel coinCounter;

    /**
     * list1 and list2 are not stored. ready and videoEnabled always start true, so the video
     * button is always built.
     */
    public ExtraMoveDialog(LevelLoader level, ArrayList<String> list1,
                           ArrayList<Integer> list2, LevelLoader.ObjectiveType listener,
                           GameListener.ProgressListener listener2) {
        this.level = level;
        this.listenerHolder = listener;
        this.resultListener = listener2;
        this.ready = true;
        this.videoEnabled = true;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Services.getInstance().getPlatform().logScreen("ExtraMoveDlg");

        // Counts how many times this dialog has been built for this level. The value 0 means it
        // has never been shown for the level.
        int extraCount = Prefs.getInt("extra_move_" + this.level.levelNumber);
        int modeId = LevelLoader.GameMode.toCode(this.level.mode);

        // The fail counter goes up only while the extra-move count is still 0. Later offers for
        // the same level add no failures. For mode code 3 and level 12 the key is "3_Fail12".
        if (extraCount == 0) {
            String key1 = modeId + "_Fail" + this.level.levelNumber;
            int num = Prefs.getIntOr(key1, 0);
            num++;
            Prefs.putInt(modeId + "_Fail" + this.level.levelNumber, num);

            // A challenge fail is recorded under the same first-time-only condition.
            if (Prefs.isChallengeMode()) {
                Prefs.recordChallengeFail(this.level.levelNumber);
            }
        }

        // The counter goes up every time the layout is built, and it is flushed at once so the
        // count survives if the app is closed while the dialog is open.
        Prefs.putInt("extra_move_" + this.level.levelNumber, extraCount + 1);
        Prefs.flush();

        TextureImage bgImg = new TextureImage(AtlasCache.getDialogAtlas().j("small_bg"));
        bgImg.n0((640.0f - bgImg.I()) / 2.0f, 250.0f);
        this.stage.F0(bgImg);

        TextureActor dialog = new TextureActor(AtlasCache.getDialogAtlas().j("title"));
        dialog.n0((640.0f - dialog.I()) / 2.0f, bgImg.L() + bgImg.y() - 46.0f);
        this.stage.F0(dialog);

        NumberLabel outOfMoveLabel = new NumberLabel(Localization.getInstance().getText("dlg_out_of_move"), "fntTitle");
        outOfMoveLabel.M0(Localization.getInstance().getFontScale("more_move_dlg_title"));
        outOfMoveLabel.n0((640.0f - outOfMoveLabel.I()) / 2.0f, dialog.L() + 42.0f);
        outOfMoveLabel.K0(1);
        this.stage.F0(outOfMoveLabel);

        Actor charImg = new TextureImage(AtlasCache.getDialogAtlas().j("char_extra_move"));
        charImg.n0(dialog.J() + (dialog.I() - charImg.I()) / 2.0f, dialog.L() + dialog.y() - 35.0f);
        this.stage.I0(dialog, charImg);

        Actor undoButton = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        undoButton.w0(outOfMoveLabel.d() + 30.0f);
        undoButton.n0(outOfMoveLabel.J() - 7.0f, outOfMoveLabel.L() - 2.0f);
        this.stage.I0(outOfMoveLabel, undoButton);

        Actor fireLeft = new TextureImage(AtlasCache.getDialogAtlas().j("win_fire"));
        fireLeft.n0(bgImg.J() - 140.0f, bgImg.L() - 60.0f);
        this.stage.F0(fireLeft);

        AnimatedImage fireLeft2 = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        fireLeft2.n0(bgImg.J() + 10.0f, bgImg.L() + 10.0f);
        this.stage.F0(fireLeft2);
        fireLeft2.restart();

        TextureRegion fireRight1 = new TextureRegion(AtlasCache.getDialogAtlas().j("win_fire"));
        fireRight1.a(true, false);

        Actor fireRight = new TextureImage(fireRight1);
        fireRight.n0(bgImg.J() + bgImg.I() - fireRight.I() + 140.0f, fireLeft.L());
        this.stage.F0(fireRight);

        AnimatedImage fireRight2 = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        fireRight2.n0(bgImg.J() + bgImg.I() - 60.0f, bgImg.L() + 10.0f);
        this.stage.F0(fireRight2);
        fireRight2.restart();

        Actor chest = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"));
        chest.s0(390.0f, 250.0f);
        chest.n0(bgImg.J() + (bgImg.I() - chest.I()) / 2.0f, bgImg.L() + 180.0f);
        this.stage.F0(chest);

        NumberLabel label = new NumberLabel(Localization.getInstance().getText("ask_extra_move"), "fntwintext");
        label.s0(chest.I() - 20.0f, chest.y());
        label.n0(chest.J() + 10.0f, chest.L() + 50.0f);
        label.K0(1);
        label.Q0(true);
        label.M0(Localization.getInstance().getFontScale("more_move_dlg_content"));
        this.stage.F0(label);

        Actor undoDescLabel = new TextureImage(AtlasCache.getDialogAtlas().j("text_5_move"));
        undoDescLabel.n0(bgImg.J() + (bgImg.I() - undoDescLabel.I()) / 2.0f, chest.L() + 7.0f);
        this.stage.F0(undoDescLabel);

        this.coinCounter = new CoinCountPanel();
        // The price 150 is repeated in the button, the balance check, the deduction, addUseCoin
        // and the floating "-150" text. All of them must change together.
        PressableImage extraMoveBtn = UiBuilder.createCoinCircle(150);
        extraMoveBtn.l0(12);
        this.stage.F0(extraMoveBtn);
        extraMoveBtn.bindAction(Actions.t(new Runnable() {
            public final void run() {
                // With fewer than 150 coins a press does nothing and gives no feedback.
                if (Prefs.getCoin() >= 150) {
                    Services.getInstance().getPlatform().logEvent("my_game", "extra_move", "coin");
                    // Coins are taken, the spend is recorded and both are flushed before any
                    // animation. The purchase is saved even if the dialog never reaches the reward
                    // step.
                    Prefs.addCoin(-150);
                    Prefs.addUseCoin(150);
                    Prefs.flush();
                    // The visible balance is refreshed right after the deduction.
                    coinCounter.setCoinCount(Prefs.getCoin());

                    final NumberLabel label = new NumberLabel("-150 " + Localization.getInstance().getText("coins"), "fntTitleShop");
                    label.M0(0.9f);
                    label.n0(extraMoveBtn.J(), extraMoveBtn.L());
                    stage.F0(label);
                    label.g0(1.0f, 1.0f, 1.0f, 0.0f);
                    // The 5 moves are granted only when this label's action chain reaches its last
                    // step. The dialog then closes after a transition.
                    label.j(Actions.B(
                        Actions.m(Actions.c(1.0f, 0.1f), Actions.h(0.0f, 100.0f, 0.4f)),
                        Actions.c(0.0f, 0.1f),
                        Actions.t(new Runnable() {
                            @Override
                            public void run() {
                                label.a0();
                                // The position passed with the 5 moves comes from the coin button,
                                // so the listener gets a starting point on screen.
                                Vector2 dest = extraMoveBtn.V(new Vector2(extraMoveBtn.I() / 2.0f, 0.0f));
                                resultListener.onProgress(5, dest.a, dest.b);
                                runTransition(Actions.t(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                }));
                            }
                        })
                    ));
                }
            }
        }));

        extraMoveBtn.n0(bgImg.J() + (bgImg.I() / 2.0f) + 75.0f, bgImg.L() + 60.0f);

        if (this.videoEnabled) {
            final PressableImage vidBtn = new PressableImage(AtlasCache.getDialogAtlas().j("free_circle"));
            vidBtn.n0(bgImg.J() + (bgImg.I() - (vidBtn.I() * vidBtn.E())) / 2.0f, extraMoveBtn.L() - 5.0f);
            vidBtn.bindAction(Actions.t(new Runnable() {
                public final void run() {
                    Services.getInstance().getPlatform().logEvent("my_game", "extra_move", "video");
                    Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "extra_move");
                    Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                        public final void onConfirm() {
                        }

                        public final void onCancel() {
                            vidBtn.v0(false);
                            Vector2 dest = vidBtn.V(new Vector2(vidBtn.I() / 2.0f, 0.0f));
                            ExtraMoveDialog.this.resultListener.onProgress(5, dest.a, dest.b);
                            ExtraMoveDialog.this.runTransition(Actions.t(new Runnable() {
                                public final void run() {
                                    Prefs.putInt("video_reward_count", Prefs.getInt("video_reward_count") - 1);
                                    Prefs.flush();
                                    ExtraMoveDialog.this.dismiss();
                                }
                            }));
                        }
                    });
                }
            }));
            this.stage.F0(vidBtn);
        }

        PressableImage undoBtn = UiBuilder.createWoodButton(AtlasCache.getDialogAtlas().j("btn_blue_circle"),
            Localization.getInstance().getText("no"), "button_blue");
        undoBtn.n0(bgImg.J() + 130.0f, extraMoveBtn.L());
        // Declining only reports onStart and dismisses. No moves are added and nothing is written
        // to Prefs.
        undoBtn.bindAction(Actions.t(new Runnable() {
            public final void run() {
                Services.getInstance().getPlatform().logEvent("my_game", "extra_move", "no");
                runTransition(Actions.t(new Runnable() {
                    public final void run() {
                        resultListener.onStart();
                        dismiss();
                    }
                }));
            }
        }));
        this.stage.F0(undoBtn);

        coinCounter.n0(640.0f - coinCounter.I() - 5.0f, bgImg.L() + bgImg.y() + 140.0f);
        stage.F0(coinCounter);
    }

    /**
     * resultListener may be null, because the constructor stores whatever it is given.
     */
    @Override
    protected void onBeforeClose() {
        if (this.resultListener != null) {
            this.resultListener.onStart();
        }
    }
}
