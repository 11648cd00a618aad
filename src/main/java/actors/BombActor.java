package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class BombActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;

    public BombActor() {
        SpineActor mainImage = new SpineActor(
                "item",
                AtlasCache.loadAtlas("spine/item.atlas"),
                0.31f,
                "bom",
                true);
        // x is shifted 16 left of the half-difference and y is fixed at 0. A getWidth() of 35.7 gives x
        // = -6.
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2 - 16,
                0);
        mainImage.setTimeScale(GameConfig.defaultScale);
        overlay = mainImage;
        addActor(overlay);

        setSize(55.7f, 55.7f);
    }
}
