/*
 * Shows an item as a newitem spine animation centred in a 55.7-unit cell. The spine sits inside an
 * inner container held at scale 0.85, so playAbsorb can briefly pulse it to full size and back
 * around its centre.
 */
package actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import app.sound.SoundManager;
import game.spine.SpineActor;

public class AbsorbItemActor extends Group {

    SpineActor itemSpine = null;
    Group container = new Group();
    private final float baseScale = 0.85f;

    public AbsorbItemActor() {
        itemSpine = new SpineActor("newitem", AtlasCache.loadAtlas("spine/newitem.atlas"), 0.28f, "effect 3", true);

        container = new Group();
        container.setSize(55.7f, 55.7f);
        container.setOrigin(Align.center);
        container.addActor(itemSpine);
        addActor(container);

        container.setScale(baseScale);

        // Centres the spine in the 55.7 cell from its own size; e.g. a spine 40 wide gets x =
        // (55.7 - 40) / 2 = 7.85.
        itemSpine.setPosition((55.7f-itemSpine.getWidth())/2,(55.7f-itemSpine.getHeight())/2);
        itemSpine.setTimeScale(GameConfig.defaultScale);

        setSize(55.7f, 55.7f);
    }

    public void playAbsorb() {
        // Grows from 0.85 to 1 over 0.2 s and shrinks back over 0.2 s; the container's centred
        // origin keeps the pulse in place, and the absorb sound starts at once.
        container.addAction(Actions.sequence(Actions.scaleTo(1.f, 1.f, 0.2f), Actions.scaleTo(baseScale, baseScale, 0.2f)));
        SoundManager.getInstance().playSound(SoundManager.SoundId.HoleAbsorb);
    }
}
