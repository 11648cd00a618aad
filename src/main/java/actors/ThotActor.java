/*
 * Builds a 55.7-square tile from the thot animation in the newitem atlas, with the image stored as
 * overlay. createPreview returns a 65.7-square group with the same animation at scale 0.28 instead
 * of 0.33.
 */
package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class ThotActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;

    public ThotActor() {
        SpineActor mainImage = new SpineActor(
                "newitem",
                AtlasCache.loadAtlas("spine/newitem.atlas"),
                0.33f,
                "thot",
                true);
        // Half of 55.7 minus each size. For example, a getWidth() of 35.7 gives 10.
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2,
                (55.7f - mainImage.getHeight()) / 2);
        mainImage.setTimeScale(GameConfig.defaultScale);
        // overlay and the main image are the same actor here. The class has no separate overlay
        // layer.
        overlay = mainImage;
        addActor(overlay);

        setSize(55.7f, 55.7f);
    }

    public static com.badlogic.gdx.scenes.scene2d.Actor createPreview() {
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
        // The group is 10 larger than a tile. A 45.7 preview gives (65.7 - 45.7) / 2 = 10 on each
        // axis.
        group.setSize(65.7f, 65.7f);

        SpineActor mainPreview = new SpineActor(
                "newitem",
                AtlasCache.loadAtlas("spine/newitem.atlas"),
                0.28f,
                "thot",
                true);
        // Offsets read the group's own getWidth() and getHeight() after setSize, not a fixed 55.7.
        mainPreview.setPosition(
                (group.getWidth() - mainPreview.getWidth()) / 2,
                (group.getHeight() - mainPreview.getHeight()) / 2
        );
        mainPreview.setTimeScale(GameConfig.defaultScale);
        group.addActor(mainPreview);
        return group;
    }
}
