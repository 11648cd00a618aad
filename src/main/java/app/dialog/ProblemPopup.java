/*
 * Shows a text bubble whose stage is moved to a caller-given point, optionally with a close button
 * under it. The constructor turns touch off, so the plain popup does not take input.
 * setupSingleButton turns touch back on and sets the flag that buildLayout reads to add the
 * button. playIntro ends with activate(), and runTransition plays the hide animation before its
 * finish action. closeAfterDelay and the button both end in close(), and onBeforeClose passes the
 * close on to the listener once.
 */
package app.dialog;

import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;
import app.sound.Localization;
import com.badlogic.gdx.utils.Align;

/**
 * Tooltip-style popup that shows text at a given position. It can close itself through
 * closeAfterDelay() and notifies beforeCloseListener once on close.
 */
public class ProblemPopup extends BaseDialog {
    String text;
    float posX;
    float posY;
    private GameListener.ActionListener beforeCloseListener;
    private boolean singleButton;

    public ProblemPopup(String text, float posX, float posY) {
        this.text = text;
        this.posX = posX;
        this.posY = posY;
        // With touch disabled the popup ignores taps unless setupSingleButton re-enables it.
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
    }

    @Override
    protected void playIntro() {
        UiBuilder.playShowAnimation(stage, com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runTransition(com.badlogic.gdx.scenes.scene2d.actions.RunnableAction finishAction) {
        UiBuilder.playHideAnimation(stage, finishAction);
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
    }

    @Override
    protected void buildLayout() {
        // disableBlur() runs before the base layout is built.
        disableBlur();
        super.buildLayout();

        // Moving the stage makes bg's (0, 0) and every child position below relative to posX,
        // posY.
        stage.setPosition(posX, posY);
        // Background
        com.badlogic.gdx.scenes.scene2d.Actor bg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("free_moves_bg"));
        bg.setPosition(0, 0);
        stage.addActor(bg);

        NumberLabel label = new NumberLabel(text, "button");
        // Leaves a 45-unit margin on every side of bg for the wrapped text.
        label.setSize(bg.getWidth() - 90, bg.getHeight() - 90);
        label.setPosition(bg.getX() + 45, bg.getY() + 45);
        label.setAlignment(Align.center);
        label.setFontScale(Localization.getInstance().getFontScale("tooltip"));
        label.setWrap(true);
        stage.addActor(label);

        if (singleButton) {
            PressableImage okButton = UiBuilder.createButton(AtlasCache.getDialogAtlas().findRegion("long_button"), Localization.getInstance().getText("close"), 1);
            // Centred under bg. A y of minus its own height puts the button's top edge on bg's
            // bottom.
            okButton.setPosition((bg.getWidth() - okButton.getWidth()) / 2, -okButton.getHeight());
            okButton.bindAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }));
            stage.addActor(okButton);
        }
    }

    @Override
    protected void onBeforeClose() {
        if(beforeCloseListener != null) {
            beforeCloseListener.onAnimationDone();
            // Cleared after the call, so any later onBeforeClose does not notify again.
            beforeCloseListener = null;
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Moves the stage too, because the stage holds the visuals and would otherwise stay at the
        // old point.
        stage.setPosition(x, y);
    }

    public void closeAfterDelay() {
        // Counts 4 seconds of this actor's own act time, then calls close().
        addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(4),
                        com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        })
                ));
    }

    /** Adds an OK button that closes the popup; the popup then takes touches. */
    public void setupSingleButton() {
        // singleButton is only read in buildLayout, so this call must come before the layout is
        // built to add the button.
        singleButton = true;
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
    }

    public void setBeforeCloseListener(GameListener.ActionListener closeListener) {
        this.beforeCloseListener = closeListener;
    }
}
