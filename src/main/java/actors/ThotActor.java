package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class ThotActor extends b3.e_2 {
    SpineActor overlay = null;

    public ThotActor() {
        SpineActor mainImage = new SpineActor(
                "newitem",
                AtlasCache.loadAtlas("spine/newitem.atlas"),
                0.33f,
                "thot",
                true);
        // Half of 55.7 minus each size. For example, an I() of 35.7 gives 10.
        mainImage.n0(
                (55.7f - mainImage.I()) / 2,
                (55.7f - mainImage.y()) / 2);
        mainImage.setAnimationScale(GameConfig.defaultScale);
        overlay = mainImage;
        F0(overlay);

        s0(55.7f, 55.7f);
    }

    /**
     * The preview uses a 65.7 group and factor 0.28, not the constructor's 55.7 and 0.33.
     */
    public static b3.b_2 createPreview() {
        b3.e_2 group = new b3.e_2();
        group.s0(65.7f, 65.7f);

        SpineActor mainPreview = new SpineActor(
                "newitem",
                AtlasCache.loadAtlas("spine/newitem.atlas"),
                0.28f,
                "thot",
                true);
        // Offsets read the group's own I() and y() after s0, not a fixed 55.7.
        mainPreview.n0(
                (group.I() - mainPreview.I()) / 2,
                (group.y() - mainPreview.y()) / 2
        );
        mainPreview.setAnimationScale(GameConfig.defaultScale);
        group.F0(mainPreview);
        return group;
    }
}
