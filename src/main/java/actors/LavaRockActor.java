/*
 * Builds a 55.7-square lava rock tile from the Rock dung nham animation in the newitem atlas. The
 * single image is also stored as overlay, so overlay and the picture are the same actor.
 */
package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;

public class LavaRockActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;

    public LavaRockActor() {
        SpineActor mainImage = new SpineActor(
                "newitem",
                AtlasCache.loadAtlas("spine/newitem.atlas"),
                0.26f,
                "Rock dung nham",
                true);
        // Offsets are half of 55.7 minus getWidth() and getHeight(). For example, 35.7 gives 10.
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2,
                (55.7f - mainImage.getHeight()) / 2);
        overlay = mainImage;
        addActor(overlay);

        setSize(55.7f, 55.7f);
    }
}
