/*
 * Builds a fixed-layout group that offers a coin reward: a blurred background, a coins icon, a
 * text image and a free-coin button from UiBuilder with a spinning effect drawn behind it.
 * Pressing the button only calls onAnimationDone on the listener given through setCallback. act
 * marks the group Init on the first frame it is attached, so the owner can tell when that has
 * happened.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;

public class CoinsRewardWidget extends Group {
    /**
     * Null until setCallback runs; a press in that window is ignored.
     */
    private GameListener.ActionListener callback;
    BaseDialog.State state = BaseDialog.State.None;

    public CoinsRewardWidget() {
        this.buildLayout();
    }

    private void buildLayout() {
        Actor bg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        bg.setPosition(0.0f, 0.0f);
        bg.setTouchable(Touchable.disabled);
        // The background is added first, so it draws beneath every later child, and its touch is
        // disabled so it does not take taps.
        this.addActor(bg);
        this.setSize(bg.getWidth(), bg.getHeight());

        Actor icon = new TextureImage(AtlasCache.getDialogAtlas().findRegion("free_coins"));
        // Centred on the background height, then 1 lower: with a height of 100 and an icon of 60,
        // y is 20 - 1 = 19.
        icon.setPosition(7.0f, (bg.getHeight() - icon.getHeight()) / 2.0f - 1.0f);
        this.addActor(icon);

        Actor label = new TextureImage(AtlasCache.getDialogAtlas().findRegion("txt100"));
        // The text starts 1 unit right of the icon and 1 unit above its bottom edge.
        label.setPosition(icon.getX() + icon.getWidth() + 1.0f, icon.getY() + 1.0f);
        this.addActor(label);

        final PressableImage circleButton = UiBuilder.createFreeCoinButton();
        circleButton.setPosition(225.0f, 9.0f);
        // The press action checks for a listener each time, so swapping the listener later with
        // setCallback takes effect on the next press.
        circleButton.bindAction(Actions.run(new Runnable() {
            public final void run() {
                if (CoinsRewardWidget.this.callback != null) {
                    CoinsRewardWidget.this.callback.onAnimationDone();
                }
            }
        }));
        this.addActor(circleButton);

        Actor heart = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion("win_item2"));
        heart.setOrigin(Align.center);
        heart.setTouchable(Touchable.disabled);
        // Spins 10 degrees per 0.15 seconds with no end (-1 repeats) about the centre origin set
        // just above.
        heart.addAction(Actions.repeat(-1, Actions.rotateBy(10.0f, 0.15f)));
        heart.setPosition(circleButton.getX() + (circleButton.getWidth() - heart.getWidth()) / 2.0f,
                circleButton.getY() + (circleButton.getHeight() - heart.getHeight()) / 2.0f);
        // The 0.75 scale applies about the centre origin, so the centring done just above still
        // holds.
        heart.setScale(0.75f);
        // Placed just before the button in draw order so the button is drawn over it and receives
        // the taps.
        this.addActorBefore(circleButton, heart);
    }

    public void setCallback(GameListener.ActionListener listener) {
        this.callback = listener;
    }

    /**
     * The state becomes Init on the first frame where hasParent() is true. After that the check never
     * passes again.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (this.state == BaseDialog.State.None && this.hasParent()) {
            this.state = BaseDialog.State.Init;
        }
    }
}
