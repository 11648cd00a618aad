/*
 * Builds a 55.7-square dragon tile with a looping Spine animation and a transparent Spine overlay
 * drawn above it. The animation is chosen from the tile's basic kind. startFlying removes that
 * overlay once, puts a one-shot frame effect in its place and switches the main animation to its
 * _fly variant at normal speed. createPreview returns a separate static icon group that shares no
 * state with any instance.
 */
package actors;

import game.effects.FrameAnimationActor;
import game.grid.Cell;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.widgets.TextureImage;
import app.sound.SoundManager;

public class BubbleDragonActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;
    /**
     * The base animation name comes from the tile type. startFlying appends "_fly" to it, so both
     * names must exist in the bubbledragon atlas.
     */
    private String animationName;
    SpineActor mainImage;

    public BubbleDragonActor(Cell.TileType tileType) {
        animationName = Cell.describeKind(Cell.dragonToBasic(tileType));
        mainImage = new SpineActor(
                "bubbledragon",
                AtlasCache.loadAtlas("spine/bubbledragon.atlas"),
                0.20330001f,
                animationName,
                true
        );
        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2,
                (55.7f - mainImage.getHeight()) / 2
        );
        mainImage.setTimeScale(GameConfig.defaultScale);
        addActor(mainImage);

        // This image is added after mainImage, so it draws on top of it. The overlay field keeps
        // it so that startFlying can remove it.
        SpineActor overlayImage = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.2247f);
        overlayImage.setPosition(
                (55.7f - overlayImage.getWidth()) / 2,
                (55.7f - overlayImage.getHeight()) / 2
        );
        overlay = overlayImage;
        addActor(overlay);
        setSize(55.7f, 55.7f);
        // The clicked callback plays the same ColorDinosour sound that startFlying plays.
        mainImage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.SoundId.ColorDinosour);
            }
        });
    }

    public static com.badlogic.gdx.scenes.scene2d.Actor createPreview() {
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
        group.setSize(55.7f, 55.7f);

        com.badlogic.gdx.scenes.scene2d.Actor mainImage = new TextureImage(AtlasCache.getIconAtlas().findRegion("dragon"));

        mainImage.setPosition(
                (55.7f - mainImage.getWidth()) / 2,
                (55.7f - mainImage.getHeight()) / 2
        );
        // In libGDX, Align.center is 1, so the 0.6188889 scale shrinks the icon around its center
        // rather than its lower-left corner.
        mainImage.setOrigin(1);
        mainImage.setScale(0.6188889f);
        group.addActor(mainImage);
        return group;
    }

    public void startFlying() {
        // Because of the null check, the overlay is removed and the effect added only on the first
        // call. Later calls only restart the fly animation and the sound.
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
        // Resets the time scale from GameConfig.defaultScale to 1, so the fly animation plays at
        // its authored speed.
        mainImage.setTimeScale(1);
        mainImage.setAnimation(animationName + "_fly");
        System.out.println("turnFly");
        SoundManager.getInstance().playSound(SoundManager.SoundId.ColorDinosour);
    }
}
