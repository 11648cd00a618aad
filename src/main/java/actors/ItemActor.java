package actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import spine.SpineActor;

public class ItemActor extends Group {

    SpineActor itemSpine = null;

    public ItemActor() {
        itemSpine = new SpineActor("item", AtlasCache.loadAtlas("spine/item.atlas"), 0.33f, "quay 2", true);
        itemSpine.n0((55.7f-itemSpine.I())/2,(55.7f-itemSpine.y())/2);
        itemSpine.setTimeScale(GameConfig.defaultScale);
        F0(itemSpine);

        s0(55.7f, 55.7f);
    }

    /**
     * Icon in a 65.7 box with spine scale 0.32, centred. It returns a plain Group, not an
     * ItemActor.
     */
    public static Actor createItemIcon() {
        Group container = new Group();
        container.s0(65.7f, 65.7f);

        SpineActor itemIcon = new SpineActor("item", AtlasCache.loadAtlas("spine/item.atlas"), 0.32f, "quay 2", true);
        itemIcon.n0((container.I() - itemIcon.I()) / 2, (container.y() - itemIcon.y()) / 2);
        itemIcon.setTimeScale(GameConfig.defaultScale);
        container.F0(itemIcon);

        return container;
    }
}
