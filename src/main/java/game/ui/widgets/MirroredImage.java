/*
 * Builds a symmetric picture from one region: the original on the left and a horizontally flipped
 * copy right after it, so the group is twice the region's width.
 */
package game.ui.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class MirroredImage extends Group {
    public MirroredImage(TextureRegion texture) {
        super();
        buildPair(texture);
    }

    private void buildPair(TextureRegion texture) {
        Actor left = new TextureImage(texture);
        addActor(left);

        // The copy is flipped, not the region passed in.
        TextureRegion flipped = new TextureRegion(texture);
        flipped.flip(true, false);

        Actor right = new TextureImage(flipped);
        right.setPosition(left.getWidth(), 0);
        addActor(right);

        setSize(left.getWidth()*2, left.getHeight());
    }

}
