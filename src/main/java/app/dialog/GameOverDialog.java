/*
 * Shown when a level is failed: it logs a fail event on construction, then builds a panel with
 * fire effects and three actions. Building the layout raises the mode-and-level fail count and a
 * second per-level counter, kept under the "_PassLevel" key, in Prefs. A rewarded-video button
 * grants one randomly chosen booster through the play screen, No leaves for the level screen, and
 * Yes shows an interstitial and resets the board. In mode code 3, once that counter reaches 4 and
 * the next level is locked and exists, a LevelResultDialog is added whose callback unlocks the
 * next level and reloads the board.
 */
package app.dialog;

import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

public class GameOverDialog extends BaseDialog {
    /**
     * The play screen supplies level data, booster activation and board reset.
     */
    private PlayScreen gameScreen;

    public GameOverDialog(PlayScreen screen) {
        this.gameScreen = screen;
        // Logged once per instance, at construction, apart from the screen log made when the
        // layout is built.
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

        TextureImage bgImg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("small_bg"));
        // Centred on a 640-wide layout with its bottom at y = 250; the other panel parts are
        // positioned from this.
        bgImg.setPosition((640.0f - bgImg.getWidth()) / 2.0f, 250.0f);
        this.stage.addActor(bgImg);

        TextureActor title = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        title.setPosition((640.0f - title.getWidth()) / 2.0f, bgImg.getY() + bgImg.getHeight() - 46.0f);
        this.stage.addActor(title);

        NumberLabel titleLabel = new NumberLabel(Localization.getInstance().getText("dlg_title_you_fail"), "fntTitle");
        titleLabel.setFontScale(Localization.getInstance().getFontScale("dlg_title_you_fail"));
        titleLabel.setPosition((640.0f - titleLabel.getWidth()) / 2.0f, title.getY() + 42.0f);
        titleLabel.setAlignment(Align.center);
        this.stage.addActor(titleLabel);

        Actor charImg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_ball"));
        // The character image rises 65 below the title strip's top edge and is drawn behind it.
        charImg.setPosition(title.getX() + (title.getWidth() - charImg.getWidth()) / 2.0f, title.getY() + title.getHeight() - 65.0f);
        this.stage.addActorBefore(title, charImg);

        Actor titleBg = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        // The backdrop is the text's preferred width plus 30, offset 7 left and 2 down, and drawn
        // under the title text.
        titleBg.setWidth(titleLabel.getPrefWidth() + 30.0f);
        titleBg.setPosition(titleLabel.getX() - 7.0f, titleLabel.getY() - 2.0f);
        this.stage.addActorBefore(titleLabel, titleBg);

        Actor fireLeft = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_fire"));
        fireLeft.setPosition(bgImg.getX() - 140.0f, bgImg.getY() - 60.0f);
        this.stage.addActor(fireLeft);

        AnimatedImage flameLeft = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flameLeft.setPosition(bgImg.getX() + 10.0f, bgImg.getY() + 10.0f);
        this.stage.addActor(flameLeft);
        flameLeft.restart();

        TextureRegion fireRightRegion = new TextureRegion(AtlasCache.getDialogAtlas().findRegion("win_fire"));
        fireRightRegion.flip(true, false);

        Actor fireRight = new TextureImage(fireRightRegion);
        fireRight.setPosition(bgImg.getX() + bgImg.getWidth() - fireRight.getWidth() + 140.0f, fireLeft.getY());
        this.stage.addActor(fireRight);

        AnimatedImage flameRight = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flameRight.setPosition(bgImg.getX() + bgImg.getWidth() - 60.0f, bgImg.getY() + 10.0f);
        this.stage.addActor(flameRight);

        flameRight.restart();
        Actor contentBg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        // A 370x184 content area, centred horizontally and starting 220 above the panel bottom.
        contentBg.setSize(370.0f, 184.0f);
        contentBg.setPosition(bgImg.getX() + (bgImg.getWidth() - contentBg.getWidth()) / 2.0f, bgImg.getY() + 220.0f);
        this.stage.addActor(contentBg);

        NumberLabel label = new NumberLabel(Localization.getInstance().getText("game_over_retry"), "fntwintext");
        label.setSize(contentBg.getWidth() - 20.0f, contentBg.getHeight());
        label.setPosition(contentBg.getX() + 10.0f, contentBg.getY() + 10.0f);
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setFontScale(Localization.getInstance().getFontScale("game_over_content"));
        this.stage.addActor(label);

        final LevelLoader level = this.gameScreen.getLevelData();
        int mode = LevelLoader.GameMode.toCode(level.mode);

        // Raised on every build, with no first-time check: mode code 3 and level 20 use
        // "3_Fail20".
        String key = mode + "_Fail" + level.levelNumber;
        int num = Prefs.getIntOr(key, 0);
        num++;
        Prefs.putInt(mode + "_Fail" + level.levelNumber, num);

        // num is reused for the counter under "3_PassLevel20"-style keys: a stored 3 becomes 4
        // here and is saved at the end of this method.
        key = mode + "_PassLevel" + level.levelNumber;
        num = Prefs.getInt(key);
        num++;

        // Both bounds are inclusive, so one of the three cases below always matches and
        // boosterName is always set.
        final int boosterType = MathUtils.random(1, 3);
        String boosterName = null;

        switch (boosterType) {
            case 1:
                boosterName = "boom";
                break;
            case 2:
                boosterName = "color";
                break;
            case 3:
                boosterName = "thunder";
        }

        // The chosen name goes to the button, while boosterType is kept for the activation call.
        PressableImage greenButton = UiBuilder.createGreenButton(boosterName);
        greenButton.setPosition(bgImg.getX() + (bgImg.getWidth() - greenButton.getWidth()) / 2.0f, bgImg.getY() + 60.0f);
        this.stage.addActor(greenButton);
        greenButton.bindAction(Actions.run(new Runnable() {
            public final void run() {
                Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "game_over_booster");
                Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                    public final void onConfirm() {
                    }

                    // The booster is granted from onCancel and the button hidden, so one dialog
                    // grants it at most once.
                    public final void onCancel() {
                        greenButton.setVisible(false);
                        GameOverDialog.this.gameScreen.activateBooster(boosterType);
                    }
                });
            }
        }));

        PressableImage noButton = UiBuilder.createButton(AtlasCache.getDialogAtlas().findRegion("long_button_rate"),
                Localization.getInstance().getText("no"), Localization.getInstance().getFontScale("wood_button"));
        // Placed 130 right of the panel's left edge and 140 above its bottom.
        noButton.setPosition(bgImg.getX() + 130.0f, bgImg.getY() + 140.0f);
        this.stage.addActor(noButton);

        noButton.bindAction(Actions.run(new Runnable() {
            public final void run() {
                // Both the dismissal and the switch to the level screen wait for the transition.
                GameOverDialog.this.runTransition(Actions.run(new Runnable() {
                    public final void run() {
                        GameOverDialog.this.dismiss();
                        Services.getInstance().showScreen(Services.Screen.LEVEL);
                    }
                }));
            }
        }));

        PressableImage retryButton = UiBuilder.createLongGreenButton(AtlasCache.getDialogAtlas().findRegion("pause_retry_icon"),
                Localization.getInstance().getText("yes"), Localization.getInstance().getFontScale("wood_button"));
        // Sits 10 to the right of the No button on the same row.
        retryButton.setPosition(noButton.getX() + noButton.getWidth() + 10.0f, noButton.getY());
        this.stage.addActor(retryButton);

        retryButton.bindAction(Actions.run(new Runnable() {
            public final void run() {
                GameOverDialog.this.runTransition(Actions.run(new Runnable() {
                    public final void run() {
                        GameOverDialog.this.dismiss();
                        // The interstitial request comes after dismissal and before initBoard
                        // resets the board.
                        Services.getInstance().getPlatform().showInterstitial();
                        GameOverDialog.this.gameScreen.initBoard();
                    }
                }));
            }
        }));

        // The skip is offered only when all four checks pass: mode code 3, next level not yet
        // active, the counter at 4 or more, and the level below the mode's level count. Level 20
        // of 50 with a stored 3 qualifies.
        if (mode == 3 && !Prefs.isActive(mode, level.levelNumber + 1)
                && num >= 4 && level.levelNumber < Prefs.getLevelCount(mode)) {
            LevelResultDialog levelDialog = new LevelResultDialog(this.gameScreen);
            levelDialog.setPosition((640.0f - levelDialog.getWidth()) / 2.0f, 250.0f);
            this.stage.addActor(levelDialog);
            levelDialog.setCallback(new GameListener.ActionListener() {
                public final void onAnimationDone() {
                    // The skip is logged and unlocked under Prefs' current mode, while the current
                    // level is set under the level's own mode code.
                    int mode = Prefs.getCurrentMode();
                    LevelLoader level = GameOverDialog.this.gameScreen.getLevelData();

                    Services.getInstance().getPlatform().logLevelSkip(mode, level.levelNumber + 1);
                    Prefs.activate(mode, level.levelNumber + 1);
                    Prefs.setCurrentLevel(LevelLoader.GameMode.toCode(level.mode), level.levelNumber + 1);
                    Prefs.putBool("IsNextLevel", true);
                    // The unlock, current level and IsNextLevel flag are flushed before the
                    // transition that dismisses and reloads the board.
                    Prefs.flush();
                    GameOverDialog.this.runTransition(Actions.run(new Runnable() {
                        public final void run() {
                            GameOverDialog.this.dismiss();
                            GameOverDialog.this.gameScreen.initBoard();
                        }
                    }));
                }
            });

            // Holding num at 4 keeps the stored value at 4, so each later failure still counts 5,
            // resets to 4, and shows the offer again until the next level is active.
            num = 4;
        }

        // Saved after the possible reset to 4; when no offer is shown it keeps rising by one per
        // failure.
        Prefs.putInt(mode + "_PassLevel" + level.levelNumber, num);
        Prefs.flush();
    }

    @Override
    protected void onBeforeClose() {
        // Closing sends the player to the level screen whenever a play screen was given.
        if (this.gameScreen != null) {
            Services.getInstance().showScreen(Services.Screen.LEVEL);
        }
    }
}
