package actors;

import game.effects.FrameAnimationActor;
import game.grid.Cell;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.widgets.TextureImage;
import app.sound.SoundManager;

public class GeckoActor extends b3.e_2 {
    SpineActor overlay = null;
    private String animationName;
    SpineActor mainImage;

    public GeckoActor(Cell.TileType tileType) {
        animationName = Cell.variantName(Cell.geckoVariant(tileType));
        mainImage = new SpineActor(
                "tacke",
                AtlasCache.loadAtlas("spine/tacke.atlas"),
                0.33f,
                animationName,
                true
        );

        // x gets 4 and y loses 3. A size of 35.7 gives 14 and 7.
        mainImage.n0(
                (55.7f - mainImage.I()) / 2 + 4,
                (55.7f - mainImage.y()) / 2 - 3
        );
        mainImage.setAnimationScale(GameConfig.defaultScale);
        F0(mainImage);

        SpineActor overlayImage = new SpineActor(
                "transparent",
                AtlasCache.getPlayAtlas(),
                0.21f);
        overlayImage.n0(
                (55.7f - overlayImage.I()) / 2,
                (55.7f - overlayImage.y()) / 2);
        overlay = overlayImage;
        F0(overlay);

        s0(55.7f, 55.7f);
        l0(1);
    }

    public static b3.b_2 createPreview() {
        b3.e_2 group = new b3.e_2();
        group.s0(55.7f, 55.7f);

        b3.b_2 mainImage = new TextureImage(AtlasCache.getIconAtlas().j("gecko"));

        mainImage.n0(
                (55.7f - mainImage.I()) / 2,
                (55.7f - mainImage.y()) / 2
        );
        mainImage.l0(1);
        mainImage.q0(0.6188889f);

        mainImage.k(new e3.c_2() {
            @Override
            public void l(b3.f_2 event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.SoundId.GeckoCollect);
            }
        });

        group.F0(mainImage);
        return group;
    }

    /**
     * Only the first call adds the effect and plays GeckoCollect, because the null check makes
     * later calls no-ops.
     */
    public void fadeOutOverlay() {
        if (overlay != null) {
            overlay.a0();
            overlay = null;

            b3.b_2 effectImage = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().i("Transparent"), 0.03f, 1);
            effectImage.n0(
                    (55.7f - effectImage.I()) / 2,
                    (55.7f - effectImage.y()) / 2
            );
            effectImage.g0(1, 1, 1, 0.85f);

            F0(effectImage);
            SoundManager.getInstance().playSound(SoundManager.SoundId.GeckoCollect);
        }
    }

    public void changeToNext(Cell.TileType tileType) {

        // Captured before mainImage is reassigned, so the Runnable below acts on the replaced
        // actor, not the new one.
        final SpineActor oldImage = mainImage;

        animationName = Cell.variantName(Cell.geckoVariant(tileType));
        // GeckoChange plays on every call, with no check on whether the variant changed.
        SoundManager.getInstance().playSound(SoundManager.SoundId.GeckoChange);

        SpineActor newImage = new SpineActor("tacke", AtlasCache.loadAtlas("spine/tacke.atlas"), 0.33f, animationName, true);

        // y lacks the constructor's -3. A y() of 35.7 gives 10 here, against 7 there.
        newImage.n0(
                (55.7f - newImage.I()) / 2 + 4,
                (55.7f - newImage.y()) / 2);
        newImage.setAnimationScale(GameConfig.defaultScale);
        newImage.g0(1, 1, 1, 0);
        mainImage = newImage;

        I0(oldImage, newImage);
        newImage.j(c3.a_2.A(
                c3.a_2.e(0.1f),
                c3.a_2.c(1.0f, 0.4f)
        ));
        oldImage.j(c3.a_2.A(
                c3.a_2.c(0.0f, 0.4f),
                c3.a_2.t(new Runnable() {
                    @Override
                    public void run() {
                        oldImage.a0();
                    }
                })
        ));
        // These steps run on the whole group, separately from the two images' own steps.
        this.j(c3.a_2.A(
                c3.a_2.x(1.15f, 1.15f, 0.4f),
                c3.a_2.x(1.0f, 1.0f, 0.2f)
        ));
    }
}
