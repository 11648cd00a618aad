package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;

public class RockActor extends b3.e_2 {
    SpineActor overlay = null;

    public RockActor() {
        SpineActor mainImage = new SpineActor(
                "newitem",
                AtlasCache.loadAtlas("spine/newitem.atlas"),
                0.26f,
                "Rock",
                true);
        // Offsets are half of 55.7 minus I() and y(). For example, 35.7 gives 10.
        mainImage.n0(
                (55.7f - mainImage.I()) / 2,
                (55.7f - mainImage.y()) / 2);
        // overlay is the main image itself, so no separate actor exists.
        overlay = mainImage;
        F0(overlay);

        s0(55.7f, 55.7f);
    }
}
