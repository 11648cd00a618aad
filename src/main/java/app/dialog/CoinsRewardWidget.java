package app.dialog;

import b3.Actor;
import b3.Group;
import b3.Touchable;
import c3.Actions;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;

/**
 * A panel for free coins whose button only forwards taps to the callback. It grants nothing by
 * itself.
 */
public class CoinsRewardWidget extends Group {
    private GameListener.ActionListener callback;
    /**
     * This field is package-private so other dialog code can read the state. This class only ever
     * moves it from None to Init.
     */
    BaseDialog.State state = BaseDialog.State.None;

    public CoinsRewardWidget() {
        this.buildLayout();
    }

    private void buildLayout() {
        Actor bg = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"));
        bg.n0(0.0f, 0.0f);
        bg.u0(Touchable.disabled);
        this.F0(bg);
        this.s0(bg.I(), bg.y());

        Actor label1 = new TextureImage(AtlasCache.getDialogAtlas().j("free_coins"));
        label1.n0(7.0f, (bg.y() - label1.y()) / 2.0f - 1.0f);
        this.F0(label1);

        Actor label2 = new TextureImage(AtlasCache.getDialogAtlas().j("txt100"));
        label2.n0(label1.J() + label1.I() + 1.0f, label1.L() + 1.0f);
        this.F0(label2);

        final PressableImage circleButton = UiBuilder.createFreeCoinButton();
        circleButton.n0(225.0f, 9.0f);
        circleButton.bindAction(Actions.t(new Runnable() {
            public final void run() {
                // The callback is optional. A tap before setCallback is ignored.
                if (CoinsRewardWidget.this.callback != null) {
                    CoinsRewardWidget.this.callback.onAnimationDone();
                }
            }
        }));
        this.F0(circleButton);

        Actor heart = new TextureImage(AtlasCache.getMainEffectAtlas().j("win_item2"));
        heart.l0(1);
        heart.u0(Touchable.disabled);
        heart.j(Actions.o(-1, Actions.p(10.0f, 0.15f)));
        heart.n0(circleButton.J() + (circleButton.I() - heart.I()) / 2.0f,
                circleButton.L() + (circleButton.y() - heart.y()) / 2.0f);
        heart.q0(0.75f);
        this.I0(circleButton, heart);
    }

    public void setCallback(GameListener.ActionListener listener) {
        this.callback = listener;
    }

    /**
     * The state becomes Init on the first frame where O() is true. After that the check never
     * passes again.
     */
    @Override
    public void i(float delta) {
        super.i(delta);
        if (this.state == BaseDialog.State.None && this.O()) {
            this.state = BaseDialog.State.Init;
        }
    }
}
