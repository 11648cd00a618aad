/*
 * Builds a panel that offers five free moves for watching a reward: a background, a wrapped
 * localized message, a "5 moves" image, a watch button with a spinning effect behind it, and two
 * divider lines placed symmetrically near the top. A press on the button only calls
 * onAnimationDone on the listener set through setCallback. On the first frame it has a parent, act
 * switches state from None to Init and calls animateIn, which slides the group horizontally to the
 * stage centre.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;
import app.sound.Localization;

public class FreeMovesWidget extends Group {

    private GameListener.ActionListener callback;
    /**
     * Acts as a one-shot gate, so animateIn is triggered at most once per instance.
     */
    BaseDialog.State state = BaseDialog.State.None;

    public FreeMovesWidget() {
        this.buildLayout();
    }

    private void buildLayout() {

        Actor bg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("free_moves_bg"));
        this.addActor(bg);
        this.setSize(bg.getWidth(), bg.getHeight());
        NumberLabel label = new NumberLabel(Localization.getInstance().getText("get_free_move_watch_reward"), "button");
        // 60 narrower than the background and placed at x = 35, which leaves a 25-unit right
        // margin.
        label.setWidth(bg.getWidth() - 60f);
        label.setHeight(100f);
        label.setWrap(true);
        label.setFontScale(Localization.getInstance().getFontScale("free_5_move_mission_dlg"));
        label.setAlignment(Align.center);
        label.setPosition(35f, 115f);
        this.addActor(label);
        Actor fiveMovesText = new TextureImage(AtlasCache.getDialogAtlas().findRegion("text_5_move"));
        fiveMovesText.setPosition(30, 17);
        this.addActor(fiveMovesText);

        PressableImage watchBtn = new PressableImage(AtlasCache.getDialogAtlas().findRegion("free_circle"));
        watchBtn.setPosition(330, 15);
        this.addActor(watchBtn);
        watchBtn.bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // With no listener set, a press does nothing.
                if (callback != null) {
                    callback.onAnimationDone();
                }
            }
        }));
        Actor effect = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion("win_item2"));
        effect.setOrigin(Align.center);

        // Rotates 10 degrees each 0.15 seconds without end, around the centre set just above.
        effect.addAction(Actions.repeat(-1, Actions.rotateBy(10, 0.15f)));
        // Centred on the button, then raised 9 above its centre.
        effect.setPosition(watchBtn.getX() + (watchBtn.getWidth() - effect.getWidth()) / 2, watchBtn.getY() + (watchBtn.getHeight() - effect.getHeight()) / 2 + 9);
        effect.setScale(0.8f);
        // Inserted before the button so it is drawn behind it.
        this.addActorBefore(watchBtn, effect);
        Actor line1 = new TextureImage(AtlasCache.getDialogAtlas().findRegion("line"));
        // The left line starts 112 in from the left edge, 20 below the top.
        line1.setPosition(112f, (bg.getHeight() - 20f));
        this.addActor(line1);
        Actor line2 = new TextureImage(AtlasCache.getDialogAtlas().findRegion("line"));
        // Mirrors the left line: with a width of 500 and a line of 80, x = 500 - 112 - 80 = 308,
        // so its right edge is 112 from the right.
        line2.setPosition(bg.getWidth() - 112f - line1.getWidth(), line1.getY());
        this.addActor(line2);
    }

    /**
     * Trượt widget vào giữa parent khi được gắn vào.
     */
    protected void animateIn() {
        // If the parent is not on a stage yet, nothing moves, and because act has already left
        // None it is never retried.
        if (this.getStage() != null) {
            // Moves only along x to (stageWidth - width) / 2, for example (640 - 500) / 2 = 70,
            // over 0.4 seconds, keeping the current y.
            this.addAction(Actions.sequence(
                    Actions.moveTo((this.getStage().getWidth() - this.getWidth()) / 2f, this.getY(), 0.4f)
            ));
        }
    }

    public void setCallback(GameListener.ActionListener listener) {
        this.callback = listener;
    }

    /**
     * animateIn runs once, on the first frame where hasParent() is true. Leaving the None state stops it
     * from being restarted on later frames.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (this.state == BaseDialog.State.None && this.hasParent()) {
            this.state = BaseDialog.State.Init;
            this.animateIn();
        }
    }

}
