package app.dialog;

import b3.Actor;
import b3.Group;
import b3.Touchable;
import c3.Actions;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;

/**
 * A panel for free coins shown with the free_circle button. Taps are only forwarded to the
 * callback.
 */
public class CoinsAdWidget extends Group {
    /**
     * This field is package-private so other dialog code can read the state. This class only ever
     * moves it from None to Init.
     */
    BaseDialog.State state = BaseDialog.State.None;
    private GameListener.ActionListener callback;

    public CoinsAdWidget() {
        this.buildLayout();
    }

    private void buildLayout() {
        Actor bg = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"));
        bg.n0(0.0f, 0.0f);
        bg.u0(Touchable.disabled);
        this.s0(bg.I(), bg.y());

        Actor icon = new TextureImage(AtlasCache.getDialogAtlas().j("free_coins"));
        icon.n0(7.0f, (bg.y() - icon.y()) / 2.0f - 9.0f);
        this.F0(icon);

        Actor label = new TextureImage(AtlasCache.getDialogAtlas().j("txt100coin"));
        label.n0(icon.J() + icon.I() + 1.0f, icon.L() + 20.0f);
        this.F0(label);

        final PressableImage circleButton = new PressableImage(AtlasCache.getDialogAtlas().j("free_circle"));
        circleButton.n0(325.0f, 1.0f);
        circleButton.bindAction(Actions.t(new Runnable() {
            public final void run() {
                // The callback is optional. A tap before setCallback does nothing.
                if (CoinsAdWidget.this.callback != null) {
                    CoinsAdWidget.this.callback.onAnimationDone();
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
     * The state changes once, from None to Init, on the first frame where O() is true. Later
     * frames leave it alone.
     */
    @Override
    public void i(float delta) {
        super.i(delta);
        if (this.state == BaseDialog.State.None && this.O()) {
            this.state = BaseDialog.State.Init;
        }
    }
}
