/*
 * Gives every dialog a shared build-and-close lifecycle on top of a scene2d Group. buildLayout()
 * adds a full-size blur backdrop and a content group called stage, and subclasses place their
 * widgets in that group. It also registers the dialog in PageStack. Subclasses change the look by
 * overriding buildLayout, playIntro, runTransition and prepareAudio. close() plays the exit
 * transition, then calls onBeforeClose and dismiss. remove() removes the PageStack entry, stops
 * sounds and notifies the close listener once before detaching.
 */
package app.dialog;

import app.play.PageStack;
import app.sound.Services;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.TextureActor;
import java.util.UUID;

/**
 * Base for dialogs. The first update with hasParent() true and getStage() non-null moves the state from None to
 * Init, builds the layout and starts the intro. Each subclass's intro then calls activate().
 */
public class BaseDialog extends Group {

    enum State {
        None, Init, Active, IncreasePoint, Out
    }

    protected State state = State.None;
    protected TextureActor background;
    protected GameListener.ActionListener closeListener = null;
    protected boolean blurHidden = false;
    /**
     * Random for each instance; remove() compares it to find this dialog's own entry in PageStack.
     */
    protected String uuid = UUID.randomUUID().toString();
    private Actor owner = null;

    @Override
    public boolean remove() {
        // Only the first matching entry is removed before the loop stops; if buildLayout never
        // ran, nothing matches and the stack is unchanged.
        for (int i = 0; i < PageStack.stack.size(); i++) {
            if (PageStack.stack.get(i).uuid.equals(this.uuid)) {
                PageStack.stack.remove(i);
                break;
            }
        }

        if (getStage() != null) {
            Services.getInstance().getPlatform().stopSounds();
        }

        // Cleared after firing, so a second remove() call does not notify the listener again.
        if (closeListener != null) {
            closeListener.onAnimationDone();
            closeListener = null;
        }

        return super.remove();
    }

    protected void activate() {
        this.state = State.Active;
    }

    protected void playIntro() {
        UiBuilder.slideInFromLeft(stage, Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    protected void runTransition(RunnableAction next) {
        UiBuilder.playPopOut(this.stage, next);
    }

    protected Group stage;

    @Override
    public void act(float delta) {
        super.act(delta);
        // Checking for None makes the build happen once. The parent and stage checks delay it
        // until the dialog is attached, because buildLayout reads the stage width.
        if (this.state == State.None && hasParent() && getStage() != null) {
            this.state = State.Init;
            buildLayout();
            playIntro();
        }
    }

    protected void buildLayout() {
        prepareAudio();

        background = new TextureActor(AtlasCache.getDialogAtlas().findRegion("blur"));
        background.setPosition(0, 0);
        background.setSize(800, 1344);
        addActor(background);

        // The stage is offset by (width - 640) / 2; for example, a width of 800 gives 80. Without
        // getStage() the width defaults to 640, which gives an offset of 0.
        float stageWidth = 640f;
        if (getStage() != null) {
            stageWidth = getStage().getWidth();
        }

        // Subclasses add their widgets here after super.buildLayout() returns, so this group must
        // exist before any subclass layout code runs.
        stage = new Group();
        stage.setPosition((stageWidth - 640) / 2, 0);
        stage.setVisible(false);
        this.addActor(stage);

        if (blurHidden) {
            background.setVisible(false);
        }

        // Registered last; remove() removes this entry again by uuid.
        PageStack.stack.add(BaseDialog.this);
    }

    public void close() {
        // The order is: the exit transition finishes, then onBeforeClose runs, then dismiss, which
        // ends in remove().
        runTransition(Actions.run(new Runnable() {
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
        this.remove();
    }

    public void setCloseListener(GameListener.ActionListener listener) {
        closeListener = listener;
    }

    public void disableBlur() {
        this.blurHidden = true;
    }

    /**
     * Stops the current sounds and turns sound off; subclasses can override this to leave sound
     * enabled.
     */
    protected void prepareAudio() {
        Services.getInstance().getPlatform().stopSounds();
        Services.getInstance().getPlatform().setSoundEnabled(false);
    }

    protected void onAdjust(float targetY, int page) {

    }
}
