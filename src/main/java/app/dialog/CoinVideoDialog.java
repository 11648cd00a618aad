/*
 * Shows a five-second countdown offer for 100 coins, with a cancel button. The slide-in animation
 * ends by calling activate(). From then on, act() lowers remainingSeconds, refreshes timerLabel,
 * and at zero calls onFinish once and dismisses the dialog. Cancelling plays the slide-out and
 * dismisses the dialog without reaching that call. buildLayout places every element on a
 * 640-unit-wide layout relative to the background image.
 */
package app.dialog;

import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import app.sound.Localization;
import com.badlogic.gdx.utils.Align;

public class CoinVideoDialog extends BaseDialog {
    private NumberLabel timerLabel;
    /**
     * Counted down only while Active. The cancel handler sets it to 100 so the countdown cannot
     * end during the slide-out.
     */
    private double remainingSeconds = 5;

    /**
     * Nulled after it is called, so it runs at most once even though act() keeps running until the
     * dismissal completes.
     */
    GameListener.ActionListener onFinish;

    public CoinVideoDialog(GameListener.ActionListener onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    protected void playIntro() {
        // activate() is deferred until the slide-in ends, and act() does not count down before that.
        UiBuilder.slideUpIn(stage, com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runTransition(com.badlogic.gdx.scenes.scene2d.actions.RunnableAction finishAction) {
        UiBuilder.slideOutDown(stage, finishAction);
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);

        if(state==State.Active) {
            // Each frame subtracts its delta in seconds. For example, 5 minus 0.016 leaves 4.984.
            remainingSeconds -= deltaTime;
            if (remainingSeconds <= 0) {
                if(onFinish!= null) {
                    onFinish.onAnimationDone();
                    onFinish = null;
                    dismiss();
                }
            } else {
                // Flooring turns 4.984 into 4 and 0.3 into 0, so the display never shows 5.
                int remainTime = (int) Math.floor(remainingSeconds);
                timerLabel.setText(Localization.getInstance().getText("video_start_in")  + " " + remainTime + "...");
            }
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Background
        com.badlogic.gdx.scenes.scene2d.Actor bg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("small_bg"));
        // Centred horizontally on the 640-wide layout with its bottom at 180. Later elements are
        // placed from bg's bounds.
        bg.setPosition((640 - bg.getWidth()) / 2, 180);
        stage.addActor(bg);

        com.badlogic.gdx.scenes.scene2d.Actor titleActor = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        // Places the title band 46 units below bg's top edge.
        titleActor.setPosition((640 - titleActor.getWidth()) / 2, bg.getY() + bg.getHeight() - 46);
        stage.addActor(titleActor);

        // Title
        NumberLabel lbTitle = new NumberLabel(Localization.getInstance().getText("free_coins"), "fntTitle");
        lbTitle.setFontScale(Localization.getInstance().getFontScale("title_ask_exit"));
        lbTitle.setPosition((640 - lbTitle.getWidth()) / 2, titleActor.getY() + 42);
        lbTitle.setAlignment(Align.center);
        stage.addActor(lbTitle);

        // Title background
        TextureActor titleBg = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        // Width follows the title label plus 30. Adding it before the label keeps it drawn
        // underneath.
        titleBg.setWidth(lbTitle.getPrefWidth() + 30);
        titleBg.setPosition(lbTitle.getX() - 7, lbTitle.getY() - 2);
        stage.addActorBefore(lbTitle, titleBg);

        com.badlogic.gdx.scenes.scene2d.Actor leftSpark = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_ball_left"));
        leftSpark.setPosition(bg.getX() - 30, bg.getY() - 25);
        stage.addActor(leftSpark);

        com.badlogic.gdx.scenes.scene2d.Actor rightSpark = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_ball_right"));
        rightSpark.setPosition(bg.getX() + bg.getWidth() - rightSpark.getWidth() + 20, bg.getY() - 25);
        stage.addActor(rightSpark);

        com.badlogic.gdx.scenes.scene2d.Actor blurImage = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        blurImage.setSize(370, 184);
        // Centred over bg, 210 above its bottom.
        blurImage.setPosition(bg.getX() + (bg.getWidth() - blurImage.getWidth()) / 2, bg.getY() + 50 + 160);
        stage.addActor(blurImage);

        // Reward text
        NumberLabel lbReward = new NumberLabel(Localization.getInstance().getText("get_free_coins_watch_reward"), "fntwintext");
        // Horizontal inset of 10 on each side of the 370 by 184 blur, so the reward text wraps
        // within 350 units.
        lbReward.setSize(blurImage.getWidth() - 10 * 2, blurImage.getHeight());
        lbReward.setPosition(blurImage.getX() + 10, blurImage.getY() + 10);
        lbReward.setAlignment(Align.center);
        lbReward.setWrap(true);
        lbReward.setFontScale(Localization.getInstance().getFontScale("reward_inter_content"));
        stage.addActor(lbReward);

        // Reward amount
        com.badlogic.gdx.scenes.scene2d.Actor countLabel = new NumberLabel("x" + 100, "button");
        countLabel.setPosition(bg.getX() + 128, bg.getY() + 50 + 75);
        stage.addActor(countLabel);

        com.badlogic.gdx.scenes.scene2d.Actor imgCoin = new TextureImage(AtlasCache.getDialogAtlas().findRegion("coin"), 57, 58);
        // The coin image (57 by 58) sits 8 units right of the "x100" label, sharing its y.
        imgCoin.setPosition(countLabel.getX() + countLabel.getWidth() + 8, countLabel.getY());
        stage.addActor(imgCoin);

        // Cancel button
        PressableImage cancelBtn = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_button"));
        // Positioned 110 units in from bg's right edge and 115 above its bottom.
        cancelBtn.setPosition(bg.getX() + ((bg.getWidth() - cancelBtn.getWidth()) - 110), bg.getY() + 50 + 65);
        NumberLabel cancelLabel = new NumberLabel(Localization.getInstance().getText("cancel"), "button");
        // The label is a child of the button, so this centres it within the button at a local
        // height of 13.
        cancelLabel.setPosition((cancelBtn.getWidth() - cancelLabel.getPrefWidth()) / 2, 13);
        cancelBtn.addActor(cancelLabel);
        stage.addActor(cancelBtn);
        // The origin must be centred before scaling so the 0.8 scale keeps the button's midpoint
        // in place.
        cancelBtn.setOrigin(Align.center);
        cancelBtn.setScale(0.8f);
        cancelBtn.bindAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                // A large value keeps act() from hitting zero, and so from calling onFinish, while
                // runTransition is still animating.
                remainingSeconds = 100;
                runTransition(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        // Overwritten by act() once the dialog is Active.
        timerLabel = new NumberLabel(Localization.getInstance().getText("video_start_in")  + remainingSeconds + "...", "button");
        // Placed 50 units below the cancel button and spanning bg minus 35 on each side.
        timerLabel.setPosition(bg.getX() + 35, cancelBtn.getY() - 30 - 20);
        timerLabel.setWidth(bg.getWidth() - 70);
        timerLabel.setAlignment(Align.center);
        timerLabel.setFontScale(0.6f);
        timerLabel.setWrap(true);
        stage.addActor(timerLabel);
    }
}
