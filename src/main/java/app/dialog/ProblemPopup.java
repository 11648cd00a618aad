package app.dialog;

import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.TextureImage;
import app.sound.Localization;

/**
 * Tooltip-style popup that shows text at a given position. It can close itself through animateIn()
 * and notifies closeListener2 once on close.
 */
public class ProblemPopup extends BaseDialog {
    String text;
    float posX;
    float posY;
    private GameListener.ActionListener closeListener2;

    public ProblemPopup(String problemName, float posX, float posY) {
        this.text = problemName;
        this.posX = posX;
        this.posY = posY;
        u0(b3.i_2.disabled);
    }

    @Override
    protected void playIntro() {
        UiBuilder.playShowAnimation(stage, c3.a_2.t(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runTransition(c3.l_2 finishAction) {
        UiBuilder.playHideAnimation(stage, finishAction);
    }

    @Override
    public void i(float deltaTime) {
        super.i(deltaTime);
    }

    @Override
    protected void buildLayout() {
        disableBlur();
        super.buildLayout();

        stage.n0(posX, posY);
        // Background
        b3.b_2 bg = new TextureImage(AtlasCache.getDialogAtlas().j("free_moves_bg"));
        bg.n0(0, 0);
        stage.F0(bg);

        NumberLabel label = new NumberLabel(text, "button");
        // The 45 added to each offset and the 90 taken off each bg measure leave a 45 margin on
        // both sides.
        label.s0(bg.I() - 90, bg.y() - 90);
        label.n0(bg.J() + 45, bg.L() + 45);
        label.K0(1);
        label.M0(Localization.getInstance().getScale("tooltip"));
        label.Q0(true);
        stage.F0(label);
    }

    @Override
    protected void onBeforeClose() {
        // Cleared after use, so the listener runs at most once even if closing happens again.
        if(closeListener2 != null) {
            closeListener2.onAnimationDone();
            closeListener2 = null;
        }
    }

    @Override
    public void n0(float x, float y) {
        super.n0(x, y);
        stage.n0(x, y);
    }

    public void animateIn() {
        // Closes the popup on its own when this action sequence ends, with no user input needed.
        j(c3.a_2.A(c3.a_2.e(4),
                        c3.a_2.t(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        })
                ));
    }

    public void setCloseListener2(GameListener.ActionListener closeListener) {
        this.closeListener2 = closeListener;
    }
}
