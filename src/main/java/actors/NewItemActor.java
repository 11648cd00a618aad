/*
 * Shows a new item as two stacked spines centred in a 55.7-unit cell: a looping newitem animation
 * with a transparent spine from the play atlas on top. createNewItemPreview builds the same actor
 * and drops the top layer.
 */
package actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Actor;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.spine.SpineActor;

public class NewItemActor extends Group {
    SpineActor itemSpine;
    SpineActor overlay = null;

    public NewItemActor() {
        itemSpine = new SpineActor("newitem", AtlasCache.loadAtlas("spine/newitem.atlas"), 0.24f, "heorung", true);
        itemSpine.setPosition((55.7f-itemSpine.getWidth())/2,(55.7f-itemSpine.getHeight())/2);
        itemSpine.setTimeScale(GameConfig.defaultScale);
        addActor(itemSpine);

        // Added after itemSpine, so it draws over it; the overlay is loaded from the shared play
        // atlas instead of its own file.
        overlay = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.22f);
        overlay.setPosition((55.7f-overlay.getWidth())/2,(55.7f-overlay.getHeight())/2);
        overlay.setTimeScale(GameConfig.defaultScale);
        addActor(overlay);

        setSize(55.7f, 55.7f);
    }

    /**
     * Same actor with remove() called on the overlay, leaving the newitem spine as the visible layer.
     */
    public static Actor createNewItemPreview() {
        NewItemActor preview = new NewItemActor();
        preview.overlay.remove();
        return preview;
    }
}
