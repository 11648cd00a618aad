/*
 * Button for one powerup (boom, thunder or color) that shows the powerup's tile icon, with its
 * count in a small badge at the lower right. A click on the button or on the badge plays a squash
 * animation and then the bound callback; busy blocks new clicks until both are done. When the
 * count is zero and the button is not locked, a disabled image replaces the icon and count, and
 * the badge becomes a touchable coin graphic.
 */
package game.ui.widgets;

import actors.ObstacleActor;
import app.sound.SoundManager;
import app.sound.SoundManager.SoundId;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import game.grid.Cell;
import game.grid.Cell.TileType;
import game.ui.AtlasCache;

public class PowerupButton extends Group {
    private NumberLabel countLabel;
    TextureImage disabledIcon;
    TextureImage coinIcon;
    private SoundId clickSound = SoundId.Click;
    private SequenceAction action = null;
    private int count = 0;
    private String powerupName = "";
    /**
     * Set by playOnce and cleared at the end of the click animation. It is public, so other code
     * can read or set it.
     */
    public boolean busy = false;
    float baseScale = 1;
    /**
     * Once lock sets it, nothing here clears it; a locked button keeps its icon and count even at
     * zero.
     */
    private boolean locked = false;
    Actor icon;

    public PowerupButton(String name) {
        super();
        icon = createIcon(name);
        powerupName = name;
        addActor(icon);
        buildChildren(icon);
    }

    /**
     * Maps the three known names to obstacle actors of their tile types. Any other name gives
     * null, and the constructor needs a non-null icon for its width, so the name must be one of
     * these three.
     */
    public static Actor createIcon(String name) {
        Actor icon = null;
        switch (name) {
            case "boom":
                icon = new ObstacleActor (new Cell(TileType.Boom));
                break;
            case "thunder":
                icon = new ObstacleActor (new Cell(TileType.ThunderH));
                break;
            case "color":
                icon = new ObstacleActor (new Cell(TileType.Color));
                break;
            default:
                break;
        }

        return icon;
    }

    private void buildChildren(Actor icon) {
        setWidth(icon.getWidth());
        // The badge starts as a 36×36 transparent region at (43, -24); the count label lies over
        // it, 4 units higher.
        coinIcon = new TextureImage(AtlasCache.getPlayAtlas().findRegion("Transparent"), 36, 36);
        coinIcon.setTouchable(Touchable.disabled);
        coinIcon.setPosition(43, -24);
        addActor(coinIcon);

        // The label starts at "0", but the disabled look appears only once setCount is called.
        countLabel = new NumberLabel(count+"", "play_score");
        countLabel.setSize(coinIcon.getWidth(), coinIcon.getHeight());
        countLabel.setPosition(coinIcon.getX(), coinIcon.getY() + 4);
        countLabel.setAlignment(Align.center);
        addActor(countLabel);
        setOrigin(Align.center);
    }

    /**
     * Clicks are ignored while busy. The runnable is copied into a new RunnableAction, because one
     * instance runs only once until it is restarted.
     */
    private void playOnce(RunnableAction boundAction) {
        if (busy) return;
        busy = true;
        try {
            RunnableAction freshAction = new RunnableAction();
            freshAction.setRunnable(boundAction.getRunnable());

            this.playAction(freshAction);
        } catch (Exception e) {
        }
    }

    /**
     * A click on the badge also bubbles up to the group's listener. busy turns the second playOnce
     * into a no-op, so the callback still runs once.
     */
    public void bindAction(RunnableAction runnableAction) {
        addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                playOnce(runnableAction);
            };

        });

        coinIcon.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                playOnce(runnableAction);
            };

        });
    }

    /**
     * Squash to +0.2 x and -0.1 y over 0.15 s, hold 0.05 s, then restore over 0.15 s. runnableAction
     * runs 0.35 s after the click.
     */
    protected void playAction(RunnableAction runnableAction) {
        try {
            SoundManager.getInstance().playSound(this.clickSound);

            Interpolation.BounceOut ease = Interpolation.bounceOut;
            ParallelAction action = this.action;
            if (action == null) {
                // Actions.sequence returns a SequenceAction, which extends ParallelAction, so it
                // fits this variable. scaleBy adds to the current scale, so the pair nets out: a
                // scale of (1, 1) goes to (1.2, 0.9) and back.
                action = Actions.sequence(Actions.scaleBy(0.2f, -0.1f, 0.15f, ease), Actions.delay(0.05f),
                        Actions.scaleBy(-0.2f, 0.1f, 0.15f, ease));

                // With a null runnableAction the click only animates.
                if (runnableAction != null)
                    action.addAction(runnableAction);
            } else {
                action.addAction(runnableAction);
            }

            // busy is cleared only after runnableAction has run, so clicks made during the callback
            // are ignored.
            addAction(Actions.sequence(action, Actions.run(new Runnable() {
                @Override
                public void run() {
                    busy = false;
                }

            })));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void lock() {
        locked = true;
    }

    public int getCount() {
        return count;
    }

    public String getPowerupName() {
        return powerupName;
    }

    /**
     * The label text is always updated; a button with an empty powerupName stops there. Example:
     * count 0 on an unlocked "boom" button hides the icon and the count, shows "boom_dis" scaled
     * to 0.9 about its bottom, and swaps the badge for "bg_number_coin_dis" at that region's own
     * size, now touchable. Any other count, or a locked button, brings back the icon, the count
     * and the transparent 36×36 badge.
     */
    public void setCount(int count) {
        this.count = count;
        countLabel.setText(count + "");

        if (powerupName.equals(""))
            return;
        if (count == 0 && !locked) {
            countLabel.setVisible(false);
            // The disabled image is built once and reused on every later zero count.
            if (disabledIcon == null) {
                disabledIcon = new TextureImage(AtlasCache.getDialogAtlas().findRegion(powerupName + "_dis"));
                disabledIcon.setOrigin(Align.bottom);
                disabledIcon.setScale(0.9f);
                addActor(disabledIcon);
            }
            coinIcon.setTextureAndSize(AtlasCache.getPlayAtlas().findRegion("bg_number_coin_dis"));
            coinIcon.setTouchable(Touchable.enabled);

            disabledIcon.setVisible(true);
            icon.setVisible(false);
        } else {
            // disabledIcon is still null if the count has never been zero.
            if (disabledIcon != null)
                disabledIcon.setVisible(false);
            icon.setVisible(true);
            countLabel.setVisible(true);
            coinIcon.setTextureSized(AtlasCache.getPlayAtlas().findRegion("Transparent"), 36, 36);
            coinIcon.setTouchable(Touchable.disabled);

        }
    }
}
