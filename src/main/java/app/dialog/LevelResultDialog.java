package app.dialog;

import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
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
     * State starts at None. The first act() where hasParent() is true moves it to Init and slides in exactly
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
        Actor background = new TextureImage(AtlasCache.getDialogAtlas().findRegion("small_bg"));
        addActor(background);
        // The group takes the background's dimensions. The pass button's centering and slideIn
        // both read them through getWidth().
        setSize(background.getWidth(), background.getHeight());

        Actor titleDivider = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        titleDivider.setPosition((background.getWidth() - titleDivider.getWidth()) / 2, background.getY() + background.getHeight() - 46);
        addActor(titleDivider);

        NumberLabel titleLabel = new NumberLabel(Localization.getInstance().getText("pass_level_title"), "fntTitle");
        titleLabel.setFontScale(Localization.getInstance().getFontScale("dlg_title_you_fail"));
        titleLabel.setPosition((background.getWidth() - titleLabel.getWidth()) / 2, titleDivider.getY() + 42);
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);

        Actor dragonBall = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_ball"));
        dragonBall.setPosition(titleDivider.getX() + (titleDivider.getWidth() - dragonBall.getWidth()) / 2, titleDivider.getY() + titleDivider.getHeight() - 65);
        addActorBefore(titleDivider, dragonBall);

        Actor highlightBar = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        highlightBar.setWidth(titleLabel.getPrefWidth() + 30);
        highlightBar.setPosition(titleLabel.getX() - 7, titleLabel.getY() - 2);
        addActorBefore(titleLabel, highlightBar);

        Actor leftBall = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_ball_left"));
        leftBall.setPosition(background.getX() - 30, background.getY() - 25);
        addActor(leftBall);

        Actor rightBall = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_ball_right"));
        rightBall.setPosition(background.getX() + background.getWidth() - rightBall.getWidth() + 20, background.getY() - 25);
        addActor(rightBall);

        Actor blurBackground = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        blurBackground.setSize(370, 200);
        blurBackground.setPosition(background.getX() + (background.getWidth() - blurBackground.getWidth()) / 2, background.getY() + 180);
        addActor(blurBackground);

        NumberLabel messageLabel = new NumberLabel(Localization.getInstance().getText("pass_level"), "fntwintext");
        messageLabel.setSize(blurBackground.getWidth() - 20, blurBackground.getHeight());
        messageLabel.setPosition(blurBackground.getX() + 10, blurBackground.getY() + 10);
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        messageLabel.setFontScale(Localization.getInstance().getFontScale("pass_level_text"));
        addActor(messageLabel);

        PressableImage passButton = UiBuilder.createFreeButtonWithText(Localization.getInstance().getText("pass"));
        // The pass button is centered using the group's own getWidth(), which was copied from the
        // background above.
        passButton.setPosition((getWidth() - passButton.getWidth()) / 2, 70);
        addActor(passButton);
        passButton.bindAction(Actions.run(new Runnable() {
            public void run() {
                Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "pass_level");
                Services.getInstance().getPlatform().showRewardedVideo(new ConfirmListener() {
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
        if (getStage() == null) return;
        // (640 − getWidth()) / 2 is the target x. For example, a getWidth() of 500 gives 70. getY() is passed
        // through unchanged, with a duration of 0.4.
        addAction(
                Actions.sequence(
                        Actions.moveTo((640.0f - getWidth()) / 2, getY(), 0.4f)
                )
        );
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // slideIn also returns early when getStage() is null. Since state has already moved to Init, that
        // case never retries.
        if (state == BaseDialog.State.None && hasParent()) {
            state = BaseDialog.State.Init;
            slideIn();
        }
    }
}
