/*
 * Builds a 55.7-square small rock tile from the rock animation in the item atlas, with the image
 * itself stored as overlay. createPreview returns a larger 65.7-square group with the same
 * animation at a smaller scale.
 */
package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class SmallRockActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;

    public SmallRockActor() {
        SpineActor mainImage = new SpineActor(
                "item",
                AtlasCache.loadAtlas("spine/item.atlas"),
                0.23f,
                "rock",
                true);
        // x is shifted 3 left. A getWidth() of 35.7 gives 7.
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2 - 3,
                (55.7f - mainImage.getHeight()) / 2);
        mainImage.setTimeScale(GameConfig.defaultScale);
        overlay = mainImage;
        addActor(overlay);

        setSize(55.7f, 55.7f);
    }

    public static com.badlogic.gdx.scenes.scene2d.Actor createPreview() {
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
        // The preview group is 10 larger than a tile, and the image is centred against the group's
        // own size. An image 45.7 wide gives x = (65.7 - 45.7) / 2 = 10.
        group.setSize(65.7f, 65.7f);

        SpineActor mainPreview = new SpineActor(
                "item",
                AtlasCache.loadAtlas("spine/item.atlas"),
                0.18f,
                "rock",
                true);
        mainPreview.setPosition(
                (group.getWidth() - mainPreview.getWidth()) / 2,
                (group.getHeight() - mainPreview.getHeight()) / 2
        );
        mainPreview.setTimeScale(GameConfig.defaultScale);
        group.addActor(mainPreview);
        return group;
    }
}
