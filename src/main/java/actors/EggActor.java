package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class EggActor extends b3.e_2 {
    SpineActor overlay = null;
    SpineActor mainImage;

    public EggActor() {
        mainImage = new SpineActor("egg3", AtlasCache.loadAtlas("spine/egg3.atlas"), 0.26f);
        // y gets 3 extra. I() and y() of 35.7 give 10 and 13.
        mainImage.n0(
                (55.7f - mainImage.I()) / 2,
                (55.7f - mainImage.y()) / 2 + 3);
        mainImage.setAnimationScale(GameConfig.defaultScale);
        F0(mainImage);

        SpineActor overlayImage = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.2247f);
        overlayImage.n0((55.7f - overlayImage.I()) / 2, (55.7f - overlayImage.y()) / 2);
        overlay = overlayImage;

        F0(overlay);
        s0(55.7f, 55.7f);
    }

    /**
     * The preview has no overlay and fixes y at 0 instead of using the constructor's offset.
     */
    public static b3.b_2 createPreview() {
        b3.e_2 group = new b3.e_2();
        group.s0(55.7f, 55.7f);
        SpineActor mainImage = new SpineActor("egg3", AtlasCache.loadAtlas("spine/egg3.atlas"), 0.26f);
        mainImage.n0(
                (55.7f - mainImage.I()) / 2, 0);
        mainImage.setAnimationScale(GameConfig.defaultScale);
        group.F0(mainImage);
        return group;
    }
}
