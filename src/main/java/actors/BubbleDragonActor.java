package actors;

import game.effects.FrameAnimationActor;
import game.grid.Cell;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.widgets.TextureImage;
import app.sound.SoundManager;

public class BubbleDragonActor extends b3.e_2 {
    SpineActor overlay = null;
    private String animationName;
    SpineActor mainImage;

    public BubbleDragonActor(Cell.TileType tileType) {
        // The tile type picks the animation name, and startFlying reuses it.
        animationName = Cell.variantName(Cell.dragonVariant(tileType));
        mainImage = new SpineActor(
                "bubbledragon",
                AtlasCache.loadAtlas("spine/bubbledragon.atlas"),
                0.20330001f,
                animationName,
                true
        );
        mainImage.n0(
                (55.7f - mainImage.I()) / 2,
                (55.7f - mainImage.y()) / 2
        );
        mainImage.setAnimationScale(GameConfig.defaultScale);
        F0(mainImage);

        // The overlay here is a separate actor, unlike the rock actors, where overlay is the main
        // image.
        SpineActor overlayImage = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.2247f);
        overlayImage.n0(
                (55.7f - overlayImage.I()) / 2,
                (55.7f - overlayImage.y()) / 2
        );
        overlay = overlayImage;
        F0(overlay);
        s0(55.7f, 55.7f);
        // The l callback plays the same ColorDinosour sound that startFlying plays.
        mainImage.k(new e3.c_2() {
            @Override
            public void l(b3.f_2 event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.SoundId.ColorDinosour);
            }
        });
    }

    public static b3.b_2 createPreview() {
        b3.e_2 group = new b3.e_2();
        group.s0(55.7f, 55.7f);

        // The preview is a static texture from the icon atlas, not a Spine actor.
        b3.b_2 mainImage = new TextureImage(AtlasCache.getIconAtlas().j("dragon"));

        mainImage.n0(
                (55.7f - mainImage.I()) / 2,
                (55.7f - mainImage.y()) / 2
        );
        mainImage.l0(1);
        mainImage.q0(0.6188889f);
        group.F0(mainImage);
        return group;
    }

    /**
     * The overlay swap happens only once. The scale reset and the name + "_fly" animation run on
     * every call.
     */
    public void startFlying() {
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
        // Replaces GameConfig.defaultScale. A name "x" plays "x_fly".
        mainImage.setAnimationScale(1);
        mainImage.setAnimation(animationName + "_fly");
        System.out.println("turnFly");
        SoundManager.getInstance().playSound(SoundManager.SoundId.ColorDinosour);
    }
}
