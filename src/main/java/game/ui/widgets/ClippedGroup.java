/*
 * Limits the drawing of its children to the group's own rectangle by scissor clipping.
 */
package game.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ClippedGroup extends Group {

    // Draws the children clipped to the group's bounds.
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Flushing first keeps sprites batched before this group from being cut by the clip.
        batch.flush();

        if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
            super.draw(batch, parentAlpha);

            batch.flush();
            clipEnd();
        }
    }

}
