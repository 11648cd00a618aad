/*
 * Shows an item as a looping item spine centred in a 55.7-unit board cell. createItemIcon builds a
 * standalone variant at a slightly smaller spine scale, centred in a larger 65.7-unit box for use
 * outside the board.
 */
package actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.spine.SpineActor;

public class ItemActor extends Group {

    SpineActor itemSpine = null;

    public ItemActor() {
        itemSpine = new SpineActor("item", AtlasCache.loadAtlas("spine/item.atlas"), 0.33f, "quay 2", true);
        // Centres the spine in the 55.7 cell from its own size.
        itemSpine.setPosition((55.7f-itemSpine.getWidth())/2,(55.7f-itemSpine.getHeight())/2);
        itemSpine.setTimeScale(GameConfig.defaultScale);
        addActor(itemSpine);

        setSize(55.7f, 55.7f);
    }

    public static Actor createItemIcon() {
        Group container = new Group();
        container.setSize(65.7f, 65.7f);

        SpineActor itemIcon = new SpineActor("item", AtlasCache.loadAtlas("spine/item.atlas"), 0.32f, "quay 2", true);
        // Centring uses the 65.7 container, so the icon has 5 units of extra margin per side
        // compared with the board actor.
        itemIcon.setPosition((container.getWidth() - itemIcon.getWidth()) / 2, (container.getHeight() - itemIcon.getHeight()) / 2);
        itemIcon.setTimeScale(GameConfig.defaultScale);
        container.addActor(itemIcon);

        return container;
    }
}
