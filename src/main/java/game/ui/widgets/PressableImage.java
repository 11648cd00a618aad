/*
 * Image button that, when clicked, plays a click sound, gives a bouncy squash and then runs a
 * bound callback; pressed blocks further clicks until that callback has run. wobble makes it pulse
 * endlessly instead. Both remember the scale the button had before their first run, and each press
 * resets the button to that scale before it squashes.
 */
package game.ui.widgets;

import app.sound.SoundManager;
import app.sound.SoundManager.SoundId;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class PressableImage extends Group {
    private SoundId clickSound = SoundId.Click;
    private SequenceAction action = null;
    public boolean pressed = false;
    /**
     * -1 means not yet recorded; the first wobble or press stores the current scale, and every
     * later call reuses it.
     */
    private float restScaleX = -1, restScaleY = -1;
    private Group content = null;
    private boolean animating = false;
    protected TextureImage image;

    public PressableImage(TextureRegion texture) {
        super();
        image = new TextureImage(texture);
        addActor(image);
        setSize(image.getWidth(), image.getHeight());
        setOrigin(Align.center);
        setTouchable(Touchable.enabled);
    }

    /**
     * The region is stretched to the given width and height, which also become the button's size.
     */
    public PressableImage(TextureRegion texture, float width, float height) {
        super();
        image = new TextureImage(texture, width, height);
        addActor(image);
        setSize(image.getWidth(), image.getHeight());
        setOrigin(Align.center);
        setTouchable(Touchable.enabled);
    }

    /**
     * The pressed check comes first, so clicks made during an animation are dropped. The runnable
     * goes into a new RunnableAction each time, because one instance runs only once until it is
     * restarted.
     */
    public void bindAction(RunnableAction runnableAction) {
        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (pressed)
                    return;

                pressed = true;
                try {
                    RunnableAction a = new RunnableAction();
                    a.setRunnable(runnableAction.getRunnable());
                    
                    playAction(a);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            };

        });
    }

    /**
     * Endless pulse: grow by (scaleX, scaleY) over 1.2 s, hold 0.05 s, shrink back over 1.2 s.
     * clearActions first drops any running pulse or press, so pressed is cleared with it.
     */
    public void wobble(final float scaleX, final float scaleY) {
        clearActions();
        pressed = false;
        
        // Recorded only once, so a later call never stores a scale left halfway through a pulse by
        // clearActions.
        if (restScaleX == -1) {
            restScaleX = getScaleX();
            restScaleY = getScaleY();
        }

        // Example: wobble(0.1, 0.1) from scale 1 grows to 1.1 and returns to 1 once every 2.45 s.
        Action action = Actions.forever(Actions.sequence(Actions.scaleBy(scaleX, scaleY, 1.2f, Interpolation.sine),
                Actions.delay(0.05f), Actions.scaleBy(-scaleX, -scaleY, 1.2f, Interpolation.sine)));

        addAction(action);
    }

    protected void playAction(RunnableAction runnableAction) {
        try {
            SoundManager.getInstance().playSound(this.getClickSound());

            ParallelAction action = this.action;
            if (action == null) {
                if (restScaleX == -1) {
                    restScaleX = getScaleX();
                    restScaleY = getScaleY();
                }
                // Restoring the rest scale first gives the relative squash a known start: (1, 1)
                // goes to (1.2, 0.9) and back.
                setScale(restScaleX, restScaleY);

                Interpolation.BounceOut ease = Interpolation.bounceOut;
 
                // The squash takes 0.15 + 0.05 + 0.15 = 0.35 s before the appended runnable.
                action = Actions.sequence(Actions.scaleBy(0.2f, -0.1f, 0.15f, ease), Actions.delay(0.05f),
                        Actions.scaleBy(-0.2f, 0.1f, 0.15f, ease));

                if (runnableAction != null)
                    action.addAction(runnableAction);
            } else {
                action.addAction(runnableAction);
            }

            addAction(Actions.sequence(action, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // pressed is cleared only after runnableAction has run.
                    pressed = false;
                }

            })));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public SoundId getClickSound() {
        return clickSound;
    }

    /**
     * Only the drawable is swapped; the image keeps its current size, so a region of another size
     * is stretched to fit.
     */
    public void setImage(TextureRegion texture) {
        image.setTexture(texture);
    }
}
