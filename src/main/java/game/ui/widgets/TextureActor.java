/*
 * Actor that draws one texture region at its position, size and rotation, tinted by its color. A
 * null region draws nothing and gives a 0 by 0 actor.
 */
package game.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextureActor extends Actor {
    protected TextureRegion texture;
    
    public TextureActor(TextureRegion texture) {
        super();
        float width = 0, height = 0;
        if (texture != null) {
            width = texture.getRegionWidth();
            height = texture.getRegionHeight();
        }
        setTexture(texture, width, height);
    }

    /**
     * Size comes from the arguments, not the region, so the region is stretched to fill it.
     */
    public void setTexture (TextureRegion texture,float width,float height) {
        this.texture = texture;
        super.setSize(width, height);
    }

    @Override
    public void draw (Batch batch,float parentAlpha) {
        Color color = getColor();
        // Alpha is capped by the parent's alpha rather than multiplied with it.
        batch.setColor(color.r, color.g, color.b, color.a > parentAlpha ? parentAlpha : color.a);
        if (texture != null)
            batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, getRotation());
    }

}
