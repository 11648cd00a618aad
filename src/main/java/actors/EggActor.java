/*
 * Builds a 55.7-square egg tile: the egg3 animation, raised 3 units, with a transparent overlay on
 * top. createPreview places the same animation on the bottom edge and adds no overlay.
 */
package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class EggActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;
    SpineActor mainImage;

    public EggActor() {
        mainImage = new SpineActor("egg3", AtlasCache.loadAtlas("spine/egg3.atlas"), 0.26f);
        // y gets 3 extra. getWidth() and getHeight() of 35.7 give 10 and 13.
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2,
                (55.7f - mainImage.getHeight()) / 2 + 3);
        mainImage.setTimeScale(GameConfig.defaultScale);
        addActor(mainImage);

        // The overlay is added last, so it draws above the egg. Nothing in this class removes it.
        SpineActor overlayImage = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.2247f);
        overlayImage.setPosition((55.7f - overlayImage.getWidth()) / 2, (55.7f - overlayImage.getHeight()) / 2);
        overlay = overlayImage;

        addActor(overlay);
        setSize(55.7f, 55.7f);
    }

    public static com.badlogic.gdx.scenes.scene2d.Actor createPreview() {
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
        group.setSize(55.7f, 55.7f);
        SpineActor mainImage = new SpineActor("egg3", AtlasCache.loadAtlas("spine/egg3.atlas"), 0.26f);
        // With y at 0, the preview egg sits on the group's bottom edge instead of being centred
        // vertically.
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2, 0);
        mainImage.setTimeScale(GameConfig.defaultScale);
        group.addActor(mainImage);
        return group;
    }
}
