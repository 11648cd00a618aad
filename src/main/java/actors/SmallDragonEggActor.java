package actors;

import app.sound.SoundManager;
import game.effects.FrameAnimationActor;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class SmallDragonEggActor extends b3.e_2 {
    SpineActor overlay = null;
    SpineActor mainImage;

    public SmallDragonEggActor() {
       mainImage = new SpineActor(
                "egg",
                AtlasCache.loadAtlas("spine/egg.atlas"),
                0.32100004f
        );
        // Both offsets get 3 extra. A size of 35.7 gives 13 for each.
        mainImage.n0(
                (55.7f - mainImage.I()) / 2 + 3,
                (55.7f - mainImage.y()) / 2 + 3);
        mainImage.setAnimationScale(GameConfig.defaultScale);
        F0(mainImage);

        SpineActor overlayImage = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.2247f);
        overlayImage.n0(
                (55.7f - overlayImage.I()) / 2,
                (55.7f - overlayImage.y()) / 2
        );
        overlay = overlayImage;
        F0(overlay);
     s0(55.7f, 55.7f);

       // The two x steps use 1.02 and 0.98 with 0.7 each. The pair is wrapped in A and then g.
       j(c3.a_2.g(
               c3.a_2.A(
                       c3.a_2.x(1.02f, 1.02f, 0.7f),
                       c3.a_2.x(0.98f, 0.98f, 0.7f)
               )
       ));
    }

    /**
     * The preview starts directly on "fly" with factor 0.3 and has no overlay.
     */
    public static b3.b_2 createPreview() {
        b3.e_2 group = new b3.e_2();
        group.s0(55.7f, 55.7f);
        SpineActor mainImage = new SpineActor(
                "egg",
                AtlasCache.loadAtlas("spine/egg.atlas"),
                0.3f,
                "fly",
                true
        );
        mainImage.n0(
                (55.7f - mainImage.I()) / 2, 0);
        mainImage.setAnimationScale(GameConfig.defaultScale);

        // Plays EggActorSmallDragon, the same sound startFlying plays.
        mainImage.k(new e3.c_2() {
            @Override
            public void l(b3.f_2 event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.SoundId.EggActorSmallDragon);
            }
        });

        group.F0(mainImage);
        return group;
    }

    /**
     * Only the first call swaps the overlay for the effect. Scale and "fly" are reapplied on every
     * call.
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
        mainImage.setAnimationScale(1);
        mainImage.setAnimation("fly");
        SoundManager.getInstance().playSound(SoundManager.SoundId.EggActorSmallDragon);
    }
}
