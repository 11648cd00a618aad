/*
 * Builds a 55.7-square coin tile from a coin Spine animation with a transparent overlay above it.
 * removeOverlay takes the overlay away once and leaves a frame effect in its place.
 */
package actors;

import game.effects.FrameAnimationActor;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class CoinActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;

    public CoinActor() {
        SpineActor mainImage = new SpineActor(
                "coin",
                AtlasCache.loadAtlas("spine/coin.atlas"),
                0.19f);
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2, (55.7f - mainImage.getHeight()) / 2
        );
        mainImage.setTimeScale(GameConfig.defaultScale);
        addActor(mainImage);

        SpineActor overlayImage = new SpineActor(
                "transparent",
                AtlasCache.getIconAtlas(),
                0.22f);
        overlayImage.setPosition(
                (55.7f - overlayImage.getWidth()) / 2,
                (55.7f - overlayImage.getHeight()) / 2);
        overlayImage.setTimeScale(GameConfig.defaultScale);
        overlay = overlayImage;

        addActor(overlay);

        setSize(55.7f, 55.7f);
    }

    public void removeOverlay() {
        // A second call does nothing, because overlay is already null. The first call removes the
        // overlay and adds a single Transparent frame effect, centred in the cell, that plays
        // once.
        if (overlay != null) {
            overlay.remove();
            overlay = null;

            com.badlogic.gdx.scenes.scene2d.Actor effectImage = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().findRegions("Transparent"), 0.03f, 1);
            effectImage.setPosition(
                    (55.7f - effectImage.getWidth()) / 2,
                    (55.7f - effectImage.getHeight()) / 2
            );
            addActor(effectImage);
        }
    }
}
