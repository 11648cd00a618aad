/*
 * Builds a 55.7-square Rong hang tile whose looping animation follows the cell's layers count.
 * createImage maps zero layers to Rong hang_3 and any other count to Rong hang. updateState plays
 * a one-shot transition with a sound and then settles on that same looping animation.
 */
package actors;

import game.grid.Cell;
import game.grid.GameListener;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import app.sound.SoundManager;

public class RongHangActor extends com.badlogic.gdx.scenes.scene2d.Group {
    SpineActor overlay = null;
    SpineActor mainImage;

    public RongHangActor(Cell cell) {
        mainImage = createImage(cell.layers);
        addActor(mainImage);
        setSize(55.7f, 55.7f);
    }

    public static com.badlogic.gdx.scenes.scene2d.Actor createPreview() {
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.Group();
        group.setSize(55.7f, 55.7f);

        // The preview passes layer 0, so it shows the Rong hang_3 animation.
        group.addActor(createImage(0));

        return group;
    }

    private static SpineActor createImage(int layer) {
        String animationName = "Rong hang_3";
        if (layer != 0) {
            animationName = "Rong hang";
        }
        SpineActor image = new SpineActor(
                "newitem",
                AtlasCache.loadAtlas("spine/newitem.atlas"),
                0.2f,
                animationName,
                true
        );
        // y gets 8 extra. A height of 35.7 gives (55.7 - 35.7) / 2 + 8 = 18.
        image.setPosition(
                (55.7f - image.getWidth()) / 2,
                (55.7f - image.getHeight()) / 2 + 8
        );
        image.setTimeScale(GameConfig.defaultScale);
        return image;
    }

    /**
     * Each branch ends on the animation createImage picks for that layer count, so an updated
     * actor matches a freshly built one.
     */
    public void updateState(Cell cell) {
        // Zero layers plays the open sound and Rong hang_2, and any other count plays the close
        // sound and Rong hang_4. The previous count is not compared, so calling again with an
        // unchanged cell replays the transition.
        if (cell.layers == 0) {
            SoundManager.getInstance().playSound(SoundManager.SoundId.RedDinoOpen);

            mainImage.playAnimation("Rong hang_2", new GameListener.ActionListener() {
                @Override
                public void onAnimationDone() {
                    mainImage.setAnimation("Rong hang_3");
                }
            });
        } else {
            SoundManager.getInstance().playSound(SoundManager.SoundId.RedDinoClose);
            mainImage.playAnimation("Rong hang_4", new GameListener.ActionListener() {
                @Override
                public void onAnimationDone() {
                    mainImage.setAnimation("Rong hang");
                }
            });
        }
    }
}
