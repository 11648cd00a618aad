package actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import app.sound.SoundManager;
import spine.SpineActor;

/**
 * Cell content (55.7 square) that holds a looping newitem spine inside a container shown at 0.85
 * scale.
 */
public class AbsorbItemActor extends Group {

    SpineActor itemSpine = null;
    Group container = new Group();
    private final float baseScale = 0.85f;

    public AbsorbItemActor() {
        itemSpine = new SpineActor("newitem", AtlasCache.loadAtlas("spine/newitem.atlas"), 0.28f, "effect 3", true);

        container = new Group();
        container.s0(55.7f, 55.7f);
        container.l0(Align.center);
        container.F0(itemSpine);
        F0(container);

        container.q0(baseScale);

        itemSpine.n0((55.7f-itemSpine.I())/2,(55.7f-itemSpine.y())/2);
        itemSpine.setTimeScale(GameConfig.defaultScale);

        s0(55.7f, 55.7f);
    }

    /**
     * Plays HoleAbsorb. The second step uses baseScale, so the container ends at the constructor's
     * 0.85.
     */
    public void playAbsorb() {
        container.j(Actions.A(Actions.x(1.f, 1.f, 0.2f), Actions.x(baseScale, baseScale, 0.2f)));
        SoundManager.getInstance().playSound(SoundManager.SoundId.HoleAbsorb);
    }
}
