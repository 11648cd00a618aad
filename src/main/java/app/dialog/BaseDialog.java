package app.dialog;

import app.play.PageStack;
import app.sound.Services;
import b3.b_2;
import b3.e_2;
import c3.a_2;
import c3.l_2;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.TextureActor;
import java.util.UUID;

/**
 * Base for dialogs. The first update with O() true and G() non-null moves the state from None to
 * Init, builds the layout and starts the intro. Each subclass's intro then calls activate().
 */
public class BaseDialog extends e_2 {

    enum State {
        None, Init, Active, IncreasePoint, Out
    }

    protected State state = State.None;
    protected TextureActor background;
    protected GameListener.ActionListener closeListener = null;
    protected boolean blurHidden = false;
    /**
     * Used to find this dialog in PageStack.stack. Removal matches on this string, not on the
     * object.
     */
    protected String uuid = UUID.randomUUID().toString();
    private b_2 owner = null;

    @Override
    public boolean a0() {
        for (int i = 0; i < PageStack.stack.size(); i++) {
            if (PageStack.stack.get(i).uuid.equals(this.uuid)) {
                PageStack.stack.remove(i);
                break;
            }
        }

        if (G() != null) {
            Services.getInstance().getPlatform().stopSounds();
        }

        if (closeListener != null) {
            closeListener.onAnimationDone();
            closeListener = null;
        }

        return super.a0();
    }

    protected void activate() {
        this.state = State.Active;
    }

    protected void playIntro() {
        UiBuilder.slideInFromLeft(stage, a_2.t(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    protected void runTransition(l_2 next) {
        UiBuilder.playPopOut(this.stage, next);
    }

    protected e_2 stage;

    @Override
    public void i(float delta) {
        super.i(delta);
        // This runs once, because state leaves None here. buildLayout must come before playIntro
        // because the intro animates the stage that buildLayout creates.
        if (this.state == State.None && O() && G() != null) {
            this.state = State.Init;
            buildLayout();
            playIntro();
        }
    }

    protected void buildLayout() {
        prepareAudio();

        background = new TextureActor(AtlasCache.getDialogAtlas().j("blur"));
        background.n0(0, 0);
        // 800 x 1344 extends past the 640-wide layout, so wider screens are still covered.
        background.s0(800, 1344);
        F0(background);

        // The stage is offset by (width - 640) / 2; for example, a width of 800 gives 80. Without
        // G() the width defaults to 640, which gives an offset of 0.
        float tempWith = 640f;
        if (G() != null) {
            tempWith = G().i0();
        }

        stage = new e_2();
        stage.n0((tempWith - 640) / 2, 0);
        stage.v0(false);
        this.F0(stage);

        if (blurHidden) {
            background.v0(false);
        }

        // Registered last; a0() removes this entry again by uuid.
        PageStack.stack.add(BaseDialog.this);
    }

    public void close() {
        // Only this path runs onBeforeClose, after the transition and before dismiss.
        runTransition(a_2.t(new Runnable() {
            @Override
            public void run() {
                BaseDialog.this.onBeforeClose();
                BaseDialog.this.dismiss();
            }
        }));
    }

    protected void onBeforeClose() {
    }

    protected void dismiss() {
        this.a0();
    }

    public void setCloseListener(GameListener.ActionListener listener) {
        closeListener = listener;
    }

    /**
     * blurHidden is read only in buildLayout, so this must be called before the first update
     * builds the layout.
     */
    public void disableBlur() {
        this.blurHidden = true;
    }

    protected void prepareAudio() {
        Services.getInstance().getPlatform().stopSounds();
        Services.getInstance().getPlatform().setSoundEnabled(false);
    }

    protected void onAdjust(float targetY, int page) {

    }
}
