/*
 * Builds a 55.7-square small dragon egg tile: an egg Spine animation moved 3 units right and up, a
 * transparent overlay on top, and a scale wobble on the whole group that never stops. startFlying
 * removes the overlay once, adds a frame effect, switches to the fly animation at normal speed and
 * plays the egg sound. createPreview builds a separate fly-animation icon that plays the same
 * sound when clicked.
 */
package actors;

import app.sound.SoundManager;
import game.effects.FrameAnimationActor;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class SmallDragonEggActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;
    SpineActor mainImage;

    public SmallDragonEggActor() {
       // No animation name is passed here, while createPreview starts its egg on fly.
       mainImage = new SpineActor(
                "egg",
                AtlasCache.loadAtlas("spine/egg.atlas"),
                0.32100004f
        );
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2 + 3,
                (55.7f - mainImage.getHeight()) / 2 + 3);
        mainImage.setTimeScale(GameConfig.defaultScale);
        addActor(mainImage);

        SpineActor overlayImage = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.2247f);
        overlayImage.setPosition(
                (55.7f - overlayImage.getWidth()) / 2,
                (55.7f - overlayImage.getHeight()) / 2
        );
        overlay = overlayImage;
        addActor(overlay);
     // The wobble added next never ends. It scales about the group's origin, which stays at the
     // default lower-left corner, so the tile swells toward the upper right.
     setSize(55.7f, 55.7f);

       // The two x steps use 1.02 and 0.98 with 0.7 each. The pair is wrapped in sequence and then forever.
       addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.forever(
               com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                       com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.02f, 1.02f, 0.7f),
                       com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(0.98f, 0.98f, 0.7f)
               )
       ));
    }

    public static com.badlogic.gdx.scenes.scene2d.Actor createPreview() {
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
        group.setSize(55.7f, 55.7f);
        SpineActor mainImage = new SpineActor(
                "egg",
                AtlasCache.loadAtlas("spine/egg.atlas"),
                0.3f,
                "fly",
                true
        );
        // With y at 0, the preview sits on the bottom edge. It uses scale 0.3 instead of the
        // tile's 0.32100004.
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2, 0);
        mainImage.setTimeScale(GameConfig.defaultScale);

        mainImage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.SoundId.EggActorSmallDragon);
            }
        });

        group.addActor(mainImage);
        return group;
    }

    public void startFlying() {
        // Because of the null check, the overlay is removed and the effect added only once.
        // Repeated calls only reset the fly animation and replay the sound.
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
        // Resets the time scale from defaultScale to 1, so fly plays at its authored speed.
        mainImage.setTimeScale(1);
        mainImage.setAnimation("fly");
        SoundManager.getInstance().playSound(SoundManager.SoundId.EggActorSmallDragon);
    }
}
