package app.dialog;

import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;
import b3.Actor;
import b3.Group;
import b3.InputEvent;
import b3.Touchable;
import c3.Actions;
import e3.ClickListener;
import game.grid.LevelLoader;
import game.grid.LevelLoader.GameMode;
import game.grid.Prefs;
import game.ui.AtlasCache;
import game.ui.widgets.AnimatedImage;
import game.ui.widgets.MusicToggle;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.SoundToggle;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import k2.TextureRegion;

/**
 * Pause menu dialog showing navigation to shop, home, replay, continue, and audio toggle controls.
 */
public class PauseDialog extends BaseDialog {
    private int currentLevel = 0;
    private PlayScreen game;
    private LevelLoader levelData;

    public PauseDialog(PlayScreen game) {
        this.game = game;
    }

    /**
     * isBlue picks the outline region, which is stacked behind the button. The icon and label are
     * grouped and centered inside the button, 3 units above the vertical middle.
     */
    private void addPauseButton(PressableImage pressableImage, TextureRegion iconRegion, String label, boolean isBlue) {
        String outlineName = isBlue ? "pause_blue_btn_bg" : "pause_green_btn_bg";
        Actor outline = new TextureImage(AtlasCache.getDialogAtlas().j(outlineName));
        outline.n0(pressableImage.J() + (pressableImage.I() - outline.I()) / 2, pressableImage.L()
                + (pressableImage.y() - outline.y()) / 2);
        stage.I0(pressableImage, outline);

        Actor iconImage = new TextureImage(iconRegion);
        Group buttonGroup = new Group();
        buttonGroup.F0(iconImage);

        NumberLabel buttonLabel = new NumberLabel(label, "button");
        buttonLabel.n0(iconImage.I() + 9.0f, -1.0f);
        buttonLabel.M0(Localization.getInstance().getText("pause_button"));
        buttonGroup.F0(buttonLabel);

        // The group's width ends at the label's right edge. Example: an icon 40 wide puts the
        // label at 49, and a label d() of 100 makes the group 149 wide.
        buttonGroup.s0(buttonLabel.J() + buttonLabel.d(), buttonLabel.y());
        buttonGroup.n0((pressableImage.I() - buttonGroup.I()) / 2, (pressableImage.y() - buttonGroup.y()) / 2 + 3);
        pressableImage.F0(buttonGroup);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        Services.getInstance().getAnalytics().trackScreen("PauseDlg");
        levelData = game.getLevelData();
        currentLevel = Prefs.getCoin();
        int levelModeCode = GameMode.toCode(levelData.mode);

        Actor panelBg = new TextureImage(AtlasCache.getDialogAtlas().j("win_bg"));
        panelBg.n0((640 - panelBg.I()) / 2, 100);
        stage.F0(panelBg);

        // The four buttons stack up from this y in steps of 107. Relative to panelBg.L(), shop
        // sits at +185, home at +292, retry at +399 and continue at +506. The audio toggles sit
        // 115 below it.
        float buttonsStartY = panelBg.L() + 185.0f;

        Actor dialogTitle = new TextureActor(AtlasCache.getDialogAtlas().j("title"));
        dialogTitle.n0((640 - dialogTitle.I()) / 2, panelBg.L() + panelBg.y() - 68);
        stage.F0(dialogTitle);

        NumberLabel titleLabel = new NumberLabel(Localization.getInstance().get("dlg_title_pause"), "fntTitle");
        titleLabel.M0(Localization.getInstance().getText("pause_title"));
        titleLabel.n0((640 - titleLabel.I()) / 2, dialogTitle.L() + 42);
        titleLabel.K0(1);
        stage.F0(titleLabel);

        Actor titleHighlight = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        titleHighlight.w0(titleLabel.d() + 30);
        titleHighlight.n0(titleLabel.J() - 7, titleLabel.L() - 2);
        stage.I0(titleLabel, titleHighlight);

        Actor leftLeaf = new TextureImage(AtlasCache.getDialogAtlas().j("leaf_left"));
        leftLeaf.n0(dialogTitle.J() - leftLeaf.I() / 2, dialogTitle.L() - leftLeaf.y() / 2 + 20);
        stage.F0(leftLeaf);

        Actor dragonBall = new TextureImage(AtlasCache.getDialogAtlas().j("win_ball"));
        dragonBall.n0(dialogTitle.J() + (dialogTitle.I() - dragonBall.I()) / 2, dialogTitle.L() + dialogTitle.y() - 75);
        stage.I0(dialogTitle, dragonBall);

        Actor leftFire = new TextureImage(AtlasCache.getDialogAtlas().j("win_fire"));
        leftFire.n0(panelBg.J() - 140, panelBg.L() - 60);
        stage.F0(leftFire);
        AnimatedImage fireAnimLeft = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        fireAnimLeft.n0(panelBg.J() + 10, panelBg.L() + 10);
        stage.F0(fireAnimLeft);
        fireAnimLeft.restart();

        TextureRegion mirroredFireRegion = new TextureRegion(AtlasCache.getDialogAtlas().j("win_fire"));
        mirroredFireRegion.a(true, false);
        Actor rightFire = new TextureImage(mirroredFireRegion);
        rightFire.n0(panelBg.J() + panelBg.I() - rightFire.I() + 140, leftFire.L());
        stage.F0(rightFire);
        AnimatedImage fireAnimRight = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        fireAnimRight.n0(panelBg.J() + panelBg.I() - 60, panelBg.L() + 10);
        stage.F0(fireAnimRight);
        fireAnimRight.restart();

        PressableImage shopButton = new PressableImage(AtlasCache.getDialogAtlas().j("pause_blue_btn"));
        shopButton.l0(1);
        shopButton.n0(panelBg.J() + (panelBg.I() - shopButton.I()) / 2, buttonsStartY);
        stage.F0(shopButton);
        addPauseButton(shopButton, AtlasCache.getDialogAtlas().j("pause_shop_icon"), Localization.getInstance().get("btn_shop"), true);
        shopButton.bindAction(Actions.t(new Runnable() {
            public void run() {
                ShopDialog shopDialog = new ShopDialog(game);
                // The shop dialog is added on top of this one without a transition, so the pause
                // dialog stays open underneath.
                F0(shopDialog);
            }
        }));

        PressableImage homeButton = new PressableImage(AtlasCache.getDialogAtlas().j("pause_blue_btn"));
        homeButton.l0(1);
        homeButton.n0(shopButton.J(), shopButton.L() + 107);
        stage.F0(homeButton);
        addPauseButton(homeButton, AtlasCache.getDialogAtlas().j("pause_home_icon"), Localization.getInstance().get("btn_home"), true);
        homeButton.bindAction(Actions.t(new Runnable() {
            public void run() {
                runTransition(Actions.t(new Runnable() {
                    public void run() {
                        dismiss();
                        Services.getInstance().navigate(Services.Screen.LEVEL);
                    }
                }));
            }
        }));

        PressableImage retryButton = new PressableImage(AtlasCache.getDialogAtlas().j("pause_green_btn"));
        retryButton.l0(1);
        retryButton.n0(homeButton.J(), homeButton.L() + 107);
        stage.F0(retryButton);
        addPauseButton(retryButton, AtlasCache.getDialogAtlas().j("pause_retry_icon"), Localization.getInstance().get("btn_replay"), false);
        retryButton.bindAction(Actions.t(new Runnable() {
            public void run() {
                runTransition(Actions.t(new Runnable() {
                    public void run() {
                        // The fail counter grows only when cursor exceeds 10. The key is mode code
                        // + "_Fail" + level number; for example, code 2 and level 15 give
                        // "2_Fail15". A missing key reads as 0, so the first counted retry stores
                        // 1. It is flushed before the board restarts.
                        if (levelData.cursor > 10) {
                            int failCount = Prefs.getIntOr(levelModeCode + "_Fail" + levelData.levelNumber, 0) + 1;
                            Prefs.putInt(levelModeCode + "_Fail" + levelData.levelNumber, failCount);
                            Prefs.flush();
                        }
                        // The dialog is dismissed before initBoard, so the new board starts
                        // without the pause dialog.
                        dismiss();
                        Services.getInstance().getAnalytics().trackEvent("level_process", "process", "Retry");
                        game.initBoard();
                    }
                }));
                // This runs right after runTransition is started, while the slide-out is still
                // playing. The retry body runs only when the transition completes.
                Services.getInstance().getAnalytics().showInterstitial();
            }
        }));

        PressableImage continueButton = new PressableImage(AtlasCache.getDialogAtlas().j("pause_green_btn"));
        continueButton.l0(1);
        continueButton.n0(shopButton.J(), retryButton.L() + 107);
        stage.F0(continueButton);
        addPauseButton(continueButton, AtlasCache.getDialogAtlas().j("pause_continue_icon"), Localization.getInstance().get("btn_continue"), false);
        continueButton.bindAction(Actions.t(new Runnable() {
            public void run() {
                runTransition(Actions.t(new Runnable() {
                    public void run() {
                        dismiss();
                        game.resumePlay();
                    }
                }));
            }
        }));

        Actor soundToggle = new MusicToggle(AtlasCache.getDialogAtlas().j("btn_sound"), AtlasCache.getDialogAtlas().j("btn_sound_off"));
        soundToggle.n0(170, buttonsStartY - 115);
        stage.F0(soundToggle);

        Actor soundToggleBg = new TextureImage(AtlasCache.getDialogAtlas().j("sound_bg"));
        soundToggleBg.n0(soundToggle.J() - 10, soundToggle.L() - 10);
        // Touch is disabled on the backing so that taps land on the toggle above it.
        soundToggleBg.u0(Touchable.disabled);
        stage.I0(soundToggle, soundToggleBg);

        Actor musicToggle = new SoundToggle(AtlasCache.getDialogAtlas().j("btn_music"), AtlasCache.getDialogAtlas().j("btn_music_off"));
        musicToggle.n0(640 - musicToggle.I() - 170, soundToggle.L());
        stage.F0(musicToggle);

        Actor musicToggleBg = new TextureImage(AtlasCache.getDialogAtlas().j("sound_bg"));
        musicToggleBg.n0(musicToggle.J() - 10, musicToggle.L() - 10);
        musicToggleBg.u0(Touchable.disabled);
        stage.I0(musicToggle, musicToggleBg);

        // Clicks anywhere on the background call close().
        background.u0(Touchable.enabled);
        background.k(new ClickListener() {
            @Override
            public void l(InputEvent inputEvent, float x, float y) {
                close();
            }
        });

        // The value passed is the top of the continue button plus a 30 margin.
        onAdjust(continueButton.L() + continueButton.y() + 30, 1);
    }

    @Override
    protected void onBeforeClose() {
        // game can be null here, so resumePlay is skipped in that case.
        if (game != null) game.resumePlay();
    }

    @Override
    protected void prepareAudio() {
        Services.getInstance().getAnalytics().hideBanner();
    }

}
