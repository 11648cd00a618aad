/*
 * Builds a 55.7-square gecko tile with a transparent overlay on top of a looping tacke animation
 * picked from the tile's basic kind. fadeOutOverlay removes that overlay once, leaving a faint
 * frame effect and playing a collect sound. changeToNext cross-fades to the animation for a new
 * tile type while the whole group pulses. It keeps mainImage pointing at the newest image, so a
 * later call fades out the right one.
 */
package actors;

import game.effects.FrameAnimationActor;
import game.grid.Cell;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.widgets.TextureImage;
import app.sound.SoundManager;

public class GeckoActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;
    private String animationName;
    SpineActor mainImage;

    public GeckoActor(Cell.TileType tileType) {
        // The name goes through geckoToBasic, so each gecko type uses the animation name of its
        // basic kind in the tacke atlas.
        animationName = Cell.describeKind(Cell.geckoToBasic(tileType));
        mainImage = new SpineActor(
                "tacke",
                AtlasCache.loadAtlas("spine/tacke.atlas"),
                0.33f,
                animationName,
                true
        );

        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2 + 4,
                (55.7f - mainImage.getHeight()) / 2 - 3
        );
        mainImage.setTimeScale(GameConfig.defaultScale);
        addActor(mainImage);

        SpineActor overlayImage = new SpineActor(
                "transparent",
                AtlasCache.getPlayAtlas(),
                0.21f);
        overlayImage.setPosition(
                (55.7f - overlayImage.getWidth()) / 2,
                (55.7f - overlayImage.getHeight()) / 2);
        overlay = overlayImage;
        addActor(overlay);

        setSize(55.7f, 55.7f);
        // The centre origin (Align.center is 1) makes the scale pulse in changeToNext grow around
        // the middle of the cell.
        setOrigin(1);
    }

    public static com.badlogic.gdx.scenes.scene2d.Actor createPreview() {
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
        group.setSize(55.7f, 55.7f);

        com.badlogic.gdx.scenes.scene2d.Actor mainImage = new TextureImage(AtlasCache.getIconAtlas().findRegion("gecko"));

        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2,
                (55.7f - mainImage.getHeight()) / 2
        );
        mainImage.setOrigin(1);
        mainImage.setScale(0.6188889f);

        // This click listener is on the preview icon only. Tile instances play GeckoCollect
        // through fadeOutOverlay instead.
        mainImage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.SoundId.GeckoCollect);
            }
        });

        group.addActor(mainImage);
        return group;
    }

    public void fadeOutOverlay() {
        if (overlay != null) {
            overlay.remove();
            overlay = null;

            com.badlogic.gdx.scenes.scene2d.Actor effectImage = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().findRegions("Transparent"), 0.03f, 1);
            effectImage.setPosition(
                    (55.7f - effectImage.getWidth()) / 2,
                    (55.7f - effectImage.getHeight()) / 2
            );
            // Alpha 0.85 leaves this effect slightly see-through. The same effect in the other
            // tile classes keeps full alpha.
            effectImage.setColor(1, 1, 1, 0.85f);

            addActor(effectImage);
            SoundManager.getInstance().playSound(SoundManager.SoundId.GeckoCollect);
        }
    }

    public void changeToNext(Cell.TileType tileType) {

        // The old image is captured before mainImage is replaced. The fade-out and removal below
        // then act on the outgoing image even if mainImage changes again before they finish.
        final SpineActor oldImage = mainImage;

        animationName = Cell.describeKind(Cell.geckoToBasic(tileType));
        SoundManager.getInstance().playSound(SoundManager.SoundId.GeckoChange);

        SpineActor newImage = new SpineActor("tacke", AtlasCache.loadAtlas("spine/tacke.atlas"), 0.33f, animationName, true);

        // Placed as in the constructor: x gets 4 and y loses 3.
        newImage.setPosition(
                (55.7f - newImage.getWidth()) / 2 + 4,
                (55.7f - newImage.getHeight()) / 2 - 3);
        newImage.setTimeScale(GameConfig.defaultScale);
        // The new image starts fully transparent and fades in after a 0.1 delay. The old image
        // fades out over 0.4, so the two overlap from 0.1 to 0.4.
        newImage.setColor(1, 1, 1, 0);
        mainImage = newImage;

        // The new image is inserted below the old one, so the old image fades out on top while the
        // new one fades in underneath.
        addActorBefore(oldImage, newImage);
        newImage.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.1f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1.0f, 0.4f)
        ));
        oldImage.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.0f, 0.4f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        oldImage.remove();
                    }
                })
        ));
        // The whole group scales up to 1.15 over 0.4, then back to 1 over 0.2, for 0.6 in total.
        this.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.15f, 1.15f, 0.4f),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.0f, 1.0f, 0.2f)
        ));
    }
}
