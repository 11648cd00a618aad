/*
 * Builds a fixed-layout group that offers free coins: a coins icon, a text image and a round
 * pressable button with a spinning effect drawn behind it. A press only forwards to the listener
 * set through setCallback, calling onAnimationDone, so the owner decides what the press does. act
 * moves state from None to Init once the group is attached.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;

public class CoinsAdWidget extends Group {
    BaseDialog.State state = BaseDialog.State.None;
    /**
     * Stays null until setCallback is called, so a press before then does nothing.
     */
    private GameListener.ActionListener callback;

    public CoinsAdWidget() {
        this.buildLayout();
    }

    private void buildLayout() {
        Actor bg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        bg.setPosition(0.0f, 0.0f);
        bg.setTouchable(Touchable.disabled);
        // The group's width and height are taken from the win_blur image.
        this.setSize(bg.getWidth(), bg.getHeight());

        Actor icon = new TextureImage(AtlasCache.getDialogAtlas().findRegion("free_coins"));
        // The icon is centred vertically on that height, then moved 9 lower: with a height of 100
        // and an icon of 60, y is 20 - 9 = 11.
        icon.setPosition(7.0f, (bg.getHeight() - icon.getHeight()) / 2.0f - 9.0f);
        this.addActor(icon);

        Actor label = new TextureImage(AtlasCache.getDialogAtlas().findRegion("txt100coin"));
        // The text sits 1 unit right of the icon and 20 above the icon's bottom edge.
        label.setPosition(icon.getX() + icon.getWidth() + 1.0f, icon.getY() + 20.0f);
        this.addActor(label);

        final PressableImage circleButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("free_circle"));
        circleButton.setPosition(325.0f, 1.0f);
        // The bound action runs on each press, and the null check covers a press that comes before
        // setCallback.
        circleButton.bindAction(Actions.run(new Runnable() {
            public final void run() {
                if (CoinsAdWidget.this.callback != null) {
                    CoinsAdWidget.this.callback.onAnimationDone();
                }
            }
        }));
        this.addActor(circleButton);

        Actor heart = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion("win_item2"));
        heart.setOrigin(Align.center);
        heart.setTouchable(Touchable.disabled);
        // Turns 10 degrees every 0.15 seconds forever (a repeat count of -1 means no end), which
        // is about 67 degrees a second around the centre origin set above.
        heart.addAction(Actions.repeat(-1, Actions.rotateBy(10.0f, 0.15f)));
        heart.setPosition(circleButton.getX() + (circleButton.getWidth() - heart.getWidth()) / 2.0f,
                circleButton.getY() + (circleButton.getHeight() - heart.getHeight()) / 2.0f);
        heart.setScale(0.75f);
        // Inserted before the button so it draws underneath it; touch is disabled, so taps on the
        // overlap still reach the button.
        this.addActorBefore(circleButton, heart);
    }

    public void setCallback(GameListener.ActionListener listener) {
        this.callback = listener;
    }

    /**
     * The state changes once, from None to Init, on the first frame where hasParent() is true. Later
     * frames leave it alone.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (this.state == BaseDialog.State.None && this.hasParent()) {
            this.state = BaseDialog.State.Init;
        }
    }
}
