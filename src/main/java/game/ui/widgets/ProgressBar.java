/*
 * Horizontal bar that shows a percentage by cropping a copy of its region from the right. The
 * group keeps the full region width, while the visible image shrinks with the value.
 */
package game.ui.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

public class ProgressBar extends Group {
    private float percent = 100;
    private TextureImage bar;

    public ProgressBar(TextureRegion region) {
        super();

        bar = new TextureImage(new TextureRegion(region ));
        addActor(bar);
        setSize(region.getRegionWidth(), region.getRegionHeight());
        setOrigin(Align.center);
    }

    public void resetProgress(float percent) {
        clearActions();
        setProgress(percent);
    }

    public void setProgress(float percent) {
        if (percent > 100)
            percent = 100;
        else if (percent < 0)
            percent = 0;

        this.percent = percent;
        // Values outside 0 to 100 are clamped first. Example: a full width of 200 at 37.5 gives w
        // = 75, so both the region and the image are cut to 75.
        float w = (percent / 100) * getWidth();
        bar.getTexture().setRegionWidth(MathUtils.round (w));
        bar.setWidth(w);
    }
}
