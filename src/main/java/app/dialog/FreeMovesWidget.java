package app.dialog;

import b3.Actor;
import b3.Group;
import c3.Actions;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;
import app.sound.Localization;

/**
 * A panel offering 5 free moves for a video. The button only forwards taps to the callback.
 */
public class FreeMovesWidget extends Group {

    private GameListener.ActionListener callback;
    BaseDialog.State state = BaseDialog.State.None;

    public FreeMovesWidget() {
        this.buildLayout();
    }

    private void buildLayout() {

        Actor bg = new TextureImage(AtlasCache.getDialogAtlas().j("free_moves_bg"));
        this.F0(bg);
        this.s0(bg.I(), bg.y());
        NumberLabel label = new NumberLabel(Localization.getInstance().getText("get_free_move_watch_reward"), "button");
        label.w0(bg.I() - 60f);
        label.i0(100f);
        label.Q0(true);
        label.M0(Localization.getInstance().getFontScale("free_5_move_mission_dlg"));
        label.K0(1);
        label.n0(35f, 115f);
        this.F0(label);
        Actor icon1 = new TextureImage(AtlasCache.getDialogAtlas().j("text_5_move"));
        icon1.n0(30, 17);
        this.F0(icon1);

        PressableImage watchBtn = new PressableImage(AtlasCache.getDialogAtlas().j("free_circle"));
        watchBtn.n0(330, 15);
        this.F0(watchBtn);
        // The callback is optional. A tap before setCallback is ignored.
        watchBtn.bindAction(Actions.t(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAnimationDone();
                }
            }
        }));
        Actor icon3 = new TextureImage(AtlasCache.getMainEffectAtlas().j("win_item2"));
        icon3.l0(1);

        icon3.j(Actions.o(-1, Actions.p(10, 0.15f)));
        icon3.n0(watchBtn.J() + (watchBtn.I() - icon3.I()) / 2, watchBtn.L() + (watchBtn.y() - icon3.y()) / 2 + 9);
        icon3.q0(0.8f);
        this.I0(watchBtn, icon3);
        Actor line1 = new TextureImage(AtlasCache.getDialogAtlas().j("line"));
        line1.n0(112f, (bg.y() - 20f));
        this.F0(line1);
        Actor line2 = new TextureImage(AtlasCache.getDialogAtlas().j("line"));
        line2.n0(bg.I() - 112f - line1.I(), line1.L());
        this.F0(line2);
    }

    /**
     * Trượt widget vào giữa parent khi được gắn vào.
     */
    protected void animateIn() {
        // Without a parent there is nothing to centre in, so no animation is started.
        if (this.G() != null) {
            this.j(Actions.z(
                    Actions.k((this.G().i0() - this.I()) / 2f, this.L(), 0.4f)
            ));
        }
    }

    public void setCallback(GameListener.ActionListener listener) {
        this.callback = listener;
    }

    /**
     * animateIn runs once, on the first frame where O() is true. Leaving the None state stops it
     * from being restarted on later frames.
     */
    @Override
    public void i(float delta) {
        super.i(delta);
        if (this.state == BaseDialog.State.None && this.O()) {
            this.state = BaseDialog.State.Init;
            this.animateIn();
        }
    }

}
