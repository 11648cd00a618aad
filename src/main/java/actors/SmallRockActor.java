package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class SmallRockActor extends b3.e_2 {
    SpineActor overlay = null;

    public SmallRockActor() {
        SpineActor mainImage = new SpineActor(
                "item",
                AtlasCache.loadAtlas("spine/item.atlas"),
                0.23f,
                "rock",
                true);
        // x is shifted 3 left. An I() of 35.7 gives 7.
        mainImage.n0(
                (55.7f - mainImage.I()) / 2 - 3,
                (55.7f - mainImage.y()) / 2);
        mainImage.setAnimationScale(GameConfig.defaultScale);
        overlay = mainImage;
        F0(overlay);

        s0(55.7f, 55.7f);
    }

    /**
     * The preview uses a 65.7 group and factor 0.18, not 55.7 and 0.23.
     */
    public static b3.b_2 createPreview() {
        b3.e_2 group = new b3.e_2();
        group.s0(65.7f, 65.7f);

        SpineActor mainPreview = new SpineActor(
                "item",
                AtlasCache.loadAtlas("spine/item.atlas"),
                0.18f,
                "rock",
                true);
        mainPreview.n0(
                (group.I() - mainPreview.I()) / 2,
                (group.y() - mainPreview.y()) / 2
        );
        mainPreview.setAnimationScale(GameConfig.defaultScale);
        group.F0(mainPreview);
        return group;
    }
}
