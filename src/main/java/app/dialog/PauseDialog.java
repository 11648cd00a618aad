/*
 * Builds the pause menu: a panel with a title and decorations, four stacked buttons, and sound and
 * music toggles, all added to stage in buildLayout. Shop opens a ShopDialog as a child of this
 * dialog. Home, replay and continue each pass runTransition an action that dismisses the dialog
 * and then shows the level screen, restarts the board or resumes play. Replay can also raise a
 * stored fail counter and requests an interstitial ad. Tapping the backdrop calls close().
 * onBeforeClose resumes play, and prepareAudio hides the banner.
 */
package app.dialog;

import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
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
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

/**
 * Pause menu dialog showing navigation to shop, home, replay, continue, and audio toggle controls.
 */
public class PauseDialog extends BaseDialog {
    /**
     * Read from Prefs when the layout is built.
     */
    private int coins = 0;
    private PlayScreen game;
    /**
     * Set in buildLayout. The replay action reads its cursor and levelNumber when it runs, not
     * when the button is built.
     */
    private LevelLoader levelData;

    public PauseDialog(PlayScreen game) {
        this.game = game;
    }

    /**
     * The button must already be a child of stage, because the outline is inserted just before it
     * in draw order and so is drawn behind it. The icon and label group becomes a child of the
     * button, so it moves and scales with it.
     */
    private void addPauseButton(PressableImage pressableImage, TextureRegion iconRegion, String label, boolean isBlue) {
        String outlineName = isBlue ? "pause_blue_btn_bg" : "pause_green_btn_bg";
        Actor outline = new TextureImage(AtlasCache.getDialogAtlas().findRegion(outlineName));
        // The outline is centred on the button in both axes.
        outline.setPosition(pressableImage.getX() + (pressableImage.getWidth() - outline.getWidth()) / 2, pressableImage.getY()
                + (pressableImage.getHeight() - outline.getHeight()) / 2);
        stage.addActorBefore(pressableImage, outline);

        Actor iconImage = new TextureImage(iconRegion);
        Group buttonGroup = new Group();
        buttonGroup.addActor(iconImage);

        NumberLabel buttonLabel = new NumberLabel(label, "button");
        // The label sits 9 to the right of the icon's right edge and 1 below the group's baseline.
        buttonLabel.setPosition(iconImage.getWidth() + 9.0f, -1.0f);
        buttonLabel.setFontScale(Localization.getInstance().getFontScale("pause_button"));
        buttonGroup.addActor(buttonLabel);

        // The group's width ends at the label's right edge. Example: an icon 40 wide puts the
        // label at 49, and a label getPrefWidth() of 100 makes the group 149 wide.
        buttonGroup.setSize(buttonLabel.getX() + buttonLabel.getPrefWidth(), buttonLabel.getHeight());
        // The group is centred inside the button, then raised by 3.
        buttonGroup.setPosition((pressableImage.getWidth() - buttonGroup.getWidth()) / 2, (pressableImage.getHeight() - buttonGroup.getHeight()) / 2 + 3);
        pressableImage.addActor(buttonGroup);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        Services.getInstance().getPlatform().logScreen("PauseDlg");
        levelData = game.getLevelData();
        coins = Prefs.getCoin();
        // The numeric mode code is the first part of the fail-counter preference key in the replay
        // action.
        int levelModeCode = GameMode.toCode(levelData.mode);

        Actor panelBg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_bg"));
        // The panel is centred in a 640-wide layout, with its bottom at y 100.
        panelBg.setPosition((640 - panelBg.getWidth()) / 2, 100);
        stage.addActor(panelBg);

        // The four buttons stack up from this y in steps of 107. Relative to panelBg.getY(), shop
        // sits at +185, home at +292, retry at +399 and continue at +506. The audio toggles sit
        // 115 below it.
        float buttonsStartY = panelBg.getY() + 185.0f;

        Actor dialogTitle = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        // The title bar sits 68 below the panel's top edge, and the title label goes 42 above the
        // bar.
        dialogTitle.setPosition((640 - dialogTitle.getWidth()) / 2, panelBg.getY() + panelBg.getHeight() - 68);
        stage.addActor(dialogTitle);

        NumberLabel titleLabel = new NumberLabel(Localization.getInstance().getText("dlg_title_pause"), "fntTitle");
        titleLabel.setFontScale(Localization.getInstance().getFontScale("pause_title"));
        titleLabel.setPosition((640 - titleLabel.getWidth()) / 2, dialogTitle.getY() + 42);
        titleLabel.setAlignment(Align.center);
        stage.addActor(titleLabel);

        Actor titleHighlight = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        titleHighlight.setWidth(titleLabel.getPrefWidth() + 30);
        titleHighlight.setPosition(titleLabel.getX() - 7, titleLabel.getY() - 2);
        stage.addActorBefore(titleLabel, titleHighlight);

        Actor leftLeaf = new TextureImage(AtlasCache.getDialogAtlas().findRegion("leaf_left"));
        // The leaf is centred horizontally on the title bar's left edge and raised by 20.
        leftLeaf.setPosition(dialogTitle.getX() - leftLeaf.getWidth() / 2, dialogTitle.getY() - leftLeaf.getHeight() / 2 + 20);
        stage.addActor(leftLeaf);

        Actor dragonBall = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_ball"));
        dragonBall.setPosition(dialogTitle.getX() + (dialogTitle.getWidth() - dragonBall.getWidth()) / 2, dialogTitle.getY() + dialogTitle.getHeight() - 75);
        // Inserted before the title bar, so the ball is drawn behind it.
        stage.addActorBefore(dialogTitle, dragonBall);

        Actor leftFire = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_fire"));
        // The fire images sit 140 beyond each side of the panel and 60 below its bottom. The right
        // one is a mirrored copy, placed at the same height.
        leftFire.setPosition(panelBg.getX() - 140, panelBg.getY() - 60);
        stage.addActor(leftFire);
        // Each flame particle effect is placed 10 inside a lower corner of the panel and restarted
        // as soon as it is added.
        AnimatedImage fireAnimLeft = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        fireAnimLeft.setPosition(panelBg.getX() + 10, panelBg.getY() + 10);
        stage.addActor(fireAnimLeft);
        fireAnimLeft.restart();

        // A new region is flipped, so the atlas region used by leftFire is not mirrored.
        TextureRegion mirroredFireRegion = new TextureRegion(AtlasCache.getDialogAtlas().findRegion("win_fire"));
        mirroredFireRegion.flip(true, false);
        Actor rightFire = new TextureImage(mirroredFireRegion);
        rightFire.setPosition(panelBg.getX() + panelBg.getWidth() - rightFire.getWidth() + 140, leftFire.getY());
        stage.addActor(rightFire);
        AnimatedImage fireAnimRight = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        fireAnimRight.setPosition(panelBg.getX() + panelBg.getWidth() - 60, panelBg.getY() + 10);
        stage.addActor(fireAnimRight);
        fireAnimRight.restart();

        PressableImage shopButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("pause_blue_btn"));
        shopButton.setOrigin(Align.center);
        shopButton.setPosition(panelBg.getX() + (panelBg.getWidth() - shopButton.getWidth()) / 2, buttonsStartY);
        stage.addActor(shopButton);
        addPauseButton(shopButton, AtlasCache.getDialogAtlas().findRegion("pause_shop_icon"), Localization.getInstance().getText("btn_shop"), true);
        shopButton.bindAction(Actions.run(new Runnable() {
            public void run() {
                // The shop is added to this dialog itself, not to stage, and no transition runs,
                // so the pause menu stays behind it.
                ShopDialog shopDialog = new ShopDialog(game);
                addActor(shopDialog);
            }
        }));

        PressableImage homeButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("pause_blue_btn"));
        homeButton.setOrigin(Align.center);
        homeButton.setPosition(shopButton.getX(), shopButton.getY() + 107);
        stage.addActor(homeButton);
        addPauseButton(homeButton, AtlasCache.getDialogAtlas().findRegion("pause_home_icon"), Localization.getInstance().getText("btn_home"), true);
        homeButton.bindAction(Actions.run(new Runnable() {
            public void run() {
                // The screen switch runs inside the action passed to runTransition, after
                // dismiss().
                runTransition(Actions.run(new Runnable() {
                    public void run() {
                        dismiss();
                        Services.getInstance().showScreen(Services.Screen.LEVEL);
                    }
                }));
            }
        }));

        PressableImage retryButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("pause_green_btn"));
        retryButton.setOrigin(Align.center);
        retryButton.setPosition(homeButton.getX(), homeButton.getY() + 107);
        stage.addActor(retryButton);
        addPauseButton(retryButton, AtlasCache.getDialogAtlas().findRegion("pause_retry_icon"), Localization.getInstance().getText("btn_replay"), false);
        retryButton.bindAction(Actions.run(new Runnable() {
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    public void run() {
                        // The counter rises only when the cursor is past 10. For example, with a
                        // mode code of 2 and level 15, the key is "2_Fail15". A missing value
                        // reads as 0, so the first counted replay stores 1, and the value is
                        // flushed at once.
                        if (levelData.cursor > 10) {
                            int failCount = Prefs.getIntOr(levelModeCode + "_Fail" + levelData.levelNumber, 0) + 1;
                            Prefs.putInt(levelModeCode + "_Fail" + levelData.levelNumber, failCount);
                            Prefs.flush();
                        }
                        dismiss();
                        Services.getInstance().getPlatform().logEvent("level_process", "process", "Retry");
                        game.initBoard();
                    }
                }));
                // This runs in the click handler after runTransition returns, not in the runnable
                // passed to it, so the ad is requested before that runnable's dismiss and
                // initBoard.
                Services.getInstance().getPlatform().showInterstitial();
            }
        }));

        PressableImage continueButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("pause_green_btn"));
        continueButton.setOrigin(Align.center);
        // Continue is the highest button, at 107 above retry and 321 above shop.
        continueButton.setPosition(shopButton.getX(), retryButton.getY() + 107);
        stage.addActor(continueButton);
        addPauseButton(continueButton, AtlasCache.getDialogAtlas().findRegion("pause_continue_icon"), Localization.getInstance().getText("btn_continue"), false);
        continueButton.bindAction(Actions.run(new Runnable() {
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    public void run() {
                        dismiss();
                        game.resumePlay();
                    }
                }));
            }
        }));

        Actor soundToggle = new SoundToggle(AtlasCache.getDialogAtlas().findRegion("btn_sound"), AtlasCache.getDialogAtlas().findRegion("btn_sound_off"));
        // Sound sits 170 from the left edge and music 170 from the right edge of the 640 layout.
        // Both are 115 below the first button row.
        soundToggle.setPosition(170, buttonsStartY - 115);
        stage.addActor(soundToggle);

        Actor soundToggleBg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("sound_bg"));
        soundToggleBg.setPosition(soundToggle.getX() - 10, soundToggle.getY() - 10);
        // The plate reaches 10 beyond the toggle on each side and is drawn behind it. Turning off
        // its touch means it never takes input itself.
        soundToggleBg.setTouchable(Touchable.disabled);
        stage.addActorBefore(soundToggle, soundToggleBg);

        // The music toggle mirrors the sound toggle: same height, with its right edge 170 from the
        // 640 layout's right side.
        Actor musicToggle = new MusicToggle(AtlasCache.getDialogAtlas().findRegion("btn_music"), AtlasCache.getDialogAtlas().findRegion("btn_music_off"));
        musicToggle.setPosition(640 - musicToggle.getWidth() - 170, soundToggle.getY());
        stage.addActor(musicToggle);

        Actor musicToggleBg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("sound_bg"));
        musicToggleBg.setPosition(musicToggle.getX() - 10, musicToggle.getY() - 10);
        musicToggleBg.setTouchable(Touchable.disabled);
        stage.addActorBefore(musicToggle, musicToggleBg);

        // Taps on the backdrop outside the panel's controls call close().
        background.setTouchable(Touchable.enabled);
        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
                close();
            }
        });

        // The first argument is 30 above the top of the continue button. For example, with the
        // panel at y 100, continue starts at 606, so a button 80 high gives 716.
        onAdjust(continueButton.getY() + continueButton.getHeight() + 30, 1);
    }

    @Override
    protected void onBeforeClose() {
        // Leaving by closing resumes play, the same as the continue button, but only when a
        // PlayScreen was given.
        if (game != null) game.resumePlay();
    }

    @Override
    protected void prepareAudio() {
        // Showing this dialog hides the platform banner.
        Services.getInstance().getPlatform().hideBanner();
    }

}
