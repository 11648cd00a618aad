/*
 * Shows a five-second countdown offer for one booster, with a cancel button. playIntro slides the
 * stage in and calls activate() only when the slide ends. After that, act() lowers
 * remainingSeconds on each frame and rewrites timerLabel. When the count reaches zero, onFinish
 * runs once and the dialog dismisses itself. buildLayout places every element relative to the
 * background image on a 640-unit-wide layout, including an "x1" count next to the icon that
 * boosterName selects.
 */
package app.dialog;

import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PowerupButton;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import app.sound.Localization;
import com.badlogic.gdx.utils.Align;

public class BoosterVideoDialog extends BaseDialog {
    private NumberLabel timerLabel;
    /**
     * Seconds left before onFinish fires. It only drops while the state is Active, and the cancel
     * button raises it to 100 so the slide-out can end before it reaches zero.
     */
    private double remainingSeconds = 5;

    /**
     * Set to null after its single call. Because act() checks for null, later frames cannot call
     * it again or dismiss twice.
     */
    GameListener.ActionListener onFinish;
    String boosterName;
    public BoosterVideoDialog(String boosterName, GameListener.ActionListener onFinish) {
        this.boosterName = boosterName;
        this.onFinish = onFinish;
    }

    @Override
    protected void playIntro() {
        // The countdown starts only after the intro completes, because act() ignores time until
        // activate() has set the Active state.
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
            // The double keeps the fractional frame times, so a 5-second count ends after the
            // summed deltas pass 5, not after a fixed number of frames.
            remainingSeconds -= deltaTime;
            if (remainingSeconds <= 0) {
                if(onFinish!= null) {
                    onFinish.onAnimationDone();
                    onFinish = null;
                    dismiss();
                }
            } else {
                // The shown value is floored: 4.98 seconds left reads 4 and 0.4 reads 0, so the
                // label counts 4 down to 0.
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
        // Centres bg horizontally on the 640-wide layout with its bottom at 180. Every other
        // element below takes its position from bg.
        bg.setPosition((640 - bg.getWidth()) / 2, 180);
        stage.addActor(bg);

        com.badlogic.gdx.scenes.scene2d.Actor titleActor = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        // The title band sits 46 units below the top edge of bg.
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
        // Sized to the label's preferred width plus 30. addActorBefore then draws it under the
        // label.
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
        // Centred on bg horizontally and raised 210 above its bottom.
        blurImage.setPosition(bg.getX() + (bg.getWidth() - blurImage.getWidth()) / 2, bg.getY() + 50 + 160);
        stage.addActor(blurImage);

        // Reward text
        NumberLabel lbReward = new NumberLabel(String.format(Localization.getInstance().getText("get_free_booster_watch_reward"), "Bubble Dino Prehistoric"), "fntwintext");
        // Inset 10 units from each side of the 370-wide blur, which gives a 350-wide, wrapped,
        // centred text box.
        lbReward.setSize(blurImage.getWidth() - 10 * 2, blurImage.getHeight());
        lbReward.setPosition(blurImage.getX() + 10, blurImage.getY() + 10);
        lbReward.setAlignment(Align.center);
        lbReward.setWrap(true);
        lbReward.setFontScale(Localization.getInstance().getFontScale("reward_inter_content"));
        stage.addActor(lbReward);

        // Reward amount
        com.badlogic.gdx.scenes.scene2d.Actor countLabel = new NumberLabel("x" + 1, "button");
        countLabel.setPosition(bg.getX() + 128, bg.getY() + 50 + 75);
        stage.addActor(countLabel);

        com.badlogic.gdx.scenes.scene2d.Actor boosterIcon = PowerupButton.createIcon(boosterName);
        // The icon starts 8 units to the right of the count label, on the same y.
        boosterIcon.setPosition(countLabel.getX() + countLabel.getWidth() + 8, countLabel.getY());
        stage.addActor(boosterIcon);

        // Cancel button
        PressableImage cancelBtn = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_button"));
        // The right edge sits 110 units inside bg's right edge, and the button is 115 above bg's
        // bottom.
        cancelBtn.setPosition(bg.getX() + ((bg.getWidth() - cancelBtn.getWidth()) - 110), bg.getY() + 50 + 65);
        NumberLabel cancelLabel = new NumberLabel(Localization.getInstance().getText("cancel"), "button");
        // The label is a child of the button, so these coordinates are local to it: centred across
        // the button and 13 up.
        cancelLabel.setPosition((cancelBtn.getWidth() - cancelLabel.getPrefWidth()) / 2, 13);
        cancelBtn.addActor(cancelLabel);
        stage.addActor(cancelBtn);
        // Setting the origin first makes the 80% scale shrink the button around its own midpoint.
        cancelBtn.setOrigin(Align.center);
        cancelBtn.setScale(0.8f);
        cancelBtn.bindAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                // Pushing the count far out stops act() from reaching zero and calling onFinish
                // while the slide-out plays. Only dismiss() follows.
                remainingSeconds = 100;
                runTransition(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        // This first text is replaced by act() on the first Active frame.
        timerLabel = new NumberLabel(Localization.getInstance().getText("video_start_in")  + remainingSeconds + "...", "button");
        // The label sits 50 units below the cancel button and spans bg with 35-unit margins, so
        // long translations wrap.
        timerLabel.setPosition(bg.getX() + 35, cancelBtn.getY() - 30 - 20);
        timerLabel.setWidth(bg.getWidth() - 70);
        timerLabel.setAlignment(Align.center);
        timerLabel.setFontScale(0.6f);
        timerLabel.setWrap(true);
        stage.addActor(timerLabel);
    }
}
