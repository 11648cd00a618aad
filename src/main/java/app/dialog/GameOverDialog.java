package app.dialog;

import app.play.PlayScreen;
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
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import k2.TextureRegion;
import y2.MathUtils;

public class GameOverDialog extends BaseDialog {
    private PlayScreen gameScreen;

    /**
     * The "Fail" event is logged when the dialog is constructed, not when it is shown. Every new
     * instance logs once.
     */
    public GameOverDialog(PlayScreen screen) {
        this.gameScreen = screen;
        Services.getInstance().getPlatform().logEvent("level_process", "process", "Fail");
    }

    @Override
    protected void activate() {
        super.activate();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Services.getInstance().getPlatform().logScreen("GameOverDlg");
        this.gameScreen.f0();

        TextureImage bgImg = new TextureImage(AtlasCache.getDialogAtlas().j("small_bg"));
        bgImg.n0((640.0f - bgImg.I()) / 2.0f, 250.0f);
        this.stage.F0(bgImg);

        TextureActor dialog = new TextureActor(AtlasCache.getDialogAtlas().j("title"));
        dialog.n0((640.0f - dialog.I()) / 2.0f, bgImg.L() + bgImg.y() - 46.0f);
        this.stage.F0(dialog);

        NumberLabel outOfMoveLabel = new NumberLabel(Localization.getInstance().getText("dlg_title_you_fail"), "fntTitle");
        outOfMoveLabel.M0(Localization.getInstance().getFontScale("dlg_title_you_fail"));
        outOfMoveLabel.n0((640.0f - outOfMoveLabel.I()) / 2.0f, dialog.L() + 42.0f);
        outOfMoveLabel.K0(1);
        this.stage.F0(outOfMoveLabel);

        Actor charImg = new TextureImage(AtlasCache.getDialogAtlas().j("win_ball"));
        charImg.n0(dialog.J() + (dialog.I() - charImg.I()) / 2.0f, dialog.L() + dialog.y() - 65.0f);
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
        chest.s0(370.0f, 184.0f);
        chest.n0(bgImg.J() + (bgImg.I() - chest.I()) / 2.0f, bgImg.L() + 220.0f);
        this.stage.F0(chest);

        NumberLabel label = new NumberLabel(Localization.getInstance().getText("game_over_retry"), "fntwintext");
        label.s0(chest.I() - 20.0f, chest.y());
        label.n0(chest.J() + 10.0f, chest.L() + 10.0f);
        label.K0(1);
        label.Q0(true);
        label.M0(Localization.getInstance().getFontScale("game_over_content"));
        this.stage.F0(label);

        final LevelLoader level = this.gameScreen.getLevelData();
        int mode = LevelLoader.GameMode.toCode(level.mode);

        // Unlike ExtraMoveDialog, this counts a failure every time the layout is built. For mode 3
        // and level 12 the key is "3_Fail12".
        String key1 = mode + "_Fail" + level.levelNumber;
        int num = Prefs.getIntOr(key1, 0);
        num++;
        Prefs.putInt(mode + "_Fail" + level.levelNumber, num);

        // The PassLevel count is read and incremented here but written only at the end, because
        // the skip offer below may replace it.
        key1 = mode + "_PassLevel" + level.levelNumber;
        num = Prefs.getInt(key1);
        num++;

        // Only codes 1, 2 and 3 have a label. The same code is passed to activateBooster, so the
        // label mapping and the booster codes must agree.
        final int boosterType = MathUtils.m(1, 3);
        String label2 = null;

        switch (boosterType) {
            case 1:
                label2 = "boom";
                break;
            case 2:
                label2 = "color";
                break;
            case 3:
                label2 = "thunder";
        }

        PressableImage greenButton = UiBuilder.createGreenButton(label2);
        greenButton.n0(bgImg.J() + (bgImg.I() - greenButton.I()) / 2.0f, bgImg.L() + 60.0f);
        this.stage.F0(greenButton);
        greenButton.bindAction(Actions.t(new Runnable() {
            public final void run() {
                Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "game_over_booster");
                Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                    public final void onConfirm() {
                    }

                    public final void onCancel() {
                        greenButton.v0(false);
                        GameOverDialog.this.gameScreen.activateBooster(boosterType);
                    }
                });
            }
        }));

        PressableImage undoButton2 = UiBuilder.createButton(AtlasCache.getDialogAtlas().j("long_button_rate"),
                Localization.getInstance().getText("no"), Localization.getInstance().getFontScale("wood_button"));
        undoButton2.n0(bgImg.J() + 130.0f, bgImg.L() + 140.0f);
        this.stage.F0(undoButton2);

        undoButton2.bindAction(Actions.t(new Runnable() {
            public final void run() {
                GameOverDialog.this.runTransition(Actions.t(new Runnable() {
                    public final void run() {
                        GameOverDialog.this.dismiss();
                        Services.getInstance().showScreen(Services.Screen.LEVEL);
                    }
                }));
            }
        }));

        PressableImage undoButton3 = UiBuilder.createLongGreenButton(AtlasCache.getDialogAtlas().j("pause_retry_icon"),
                Localization.getInstance().getText("yes"), Localization.getInstance().getFontScale("wood_button"));
        undoButton3.n0(undoButton2.J() + undoButton2.I() + 10.0f, undoButton2.L());
        this.stage.F0(undoButton3);

        undoButton3.bindAction(Actions.t(new Runnable() {
            public final void run() {
                // Retrying dismisses the dialog, shows an interstitial, then rebuilds the board
                // for the same level.
                GameOverDialog.this.runTransition(Actions.t(new Runnable() {
                    public final void run() {
                        GameOverDialog.this.dismiss();
                        Services.getInstance().getPlatform().showInterstitial();
                        GameOverDialog.this.gameScreen.initBoard();
                    }
                }));
            }
        }));

        // The skip offer appears only in mode 3, when the next level is not yet active, on at
        // least the 4th counted failure and below the layout limit for the mode. For example, a
        // stored 3 becomes 4 and the offer shows.
        if (mode == 3 && !Prefs.isActive(mode, level.levelNumber + 1)
                && num >= 4 && level.levelNumber < Prefs.getLayoutFor(mode)) {
            LevelResultDialog levelDialog = new LevelResultDialog(this.gameScreen);
            levelDialog.n0((640.0f - levelDialog.I()) / 2.0f, 250.0f);
            this.stage.F0(levelDialog);
            levelDialog.setCallback(new GameListener.ActionListener() {
                public final void onAnimationDone() {
                    // The next level is activated and made current, and IsNextLevel is set. All of
                    // it is flushed before the transition rebuilds the board.
                    int mode = Prefs.getCurrentMode();
                    LevelLoader level = GameOverDialog.this.gameScreen.getLevelData();

                    Services.getInstance().getPlatform().logLevelSkip(mode, level.levelNumber + 1);
                    Prefs.activate(mode, level.levelNumber + 1);
                    Prefs.setCurrentLevel(LevelLoader.GameMode.toCode(level.mode), level.levelNumber + 1);
                    Prefs.putBool("IsNextLevel", true);
                    Prefs.flush();
                    GameOverDialog.this.runTransition(Actions.t(new Runnable() {
                        public final void run() {
                            GameOverDialog.this.dismiss();
                            GameOverDialog.this.gameScreen.initBoard();
                        }
                    }));
                }
            });

            // The count is pinned to 4, so every later failure reads 4, becomes 5 and shows the
            // offer again until the next level is active.
            num = 4;
        }

        // The count is written whether or not the offer appeared.
        Prefs.putInt(mode + "_PassLevel" + level.levelNumber, num);
        Prefs.flush();
    }

    @Override
    protected void onBeforeClose() {
        // Closing any other way returns to the level screen.
        if (this.gameScreen != null) {
            Services.getInstance().showScreen(Services.Screen.LEVEL);
        }
    }
}
