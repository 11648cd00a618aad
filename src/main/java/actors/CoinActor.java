package actors;

import game.effects.FrameAnimationActor;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class CoinActor extends b3.e_2 {
    SpineActor overlay = null;

    public CoinActor() {
        SpineActor mainImage = new SpineActor(
                "coin",
                AtlasCache.loadAtlas("spine/coin.atlas"),
                0.19f);
        mainImage.n0(
                (55.7f - mainImage.I()) / 2, (55.7f - mainImage.y()) / 2
        );
        mainImage.setAnimationScale(GameConfig.defaultScale);
        F0(mainImage);

        // This second actor is added after mainImage. overlay keeps it so removeOverlay can drop
        // it later.
        SpineActor overlayImage = new SpineActor(
                "transparent",
                AtlasCache.getIconAtlas(),
                0.22f);
        overlayImage.n0(
                (55.7f - overlayImage.I()) / 2,
                (55.7f - overlayImage.y()) / 2);
        overlayImage.setAnimationScale(GameConfig.defaultScale);
        overlay = overlayImage;

        F0(overlay);

        s0(55.7f, 55.7f);
    }

    /**
     * The null check means only the first call adds the effect actor. Later calls do nothing.
     */
    public void removeOverlay() {
        if (overlay != null) {
            overlay.a0();
            overlay = null;

            b3.b_2 effectImage = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().i("Transparent"), 0.03f, 1);
            effectImage.n0(
                    (55.7f - effectImage.I()) / 2,
                    (55.7f - effectImage.y()) / 2
            );
            F0(effectImage);
        }
    }
}
