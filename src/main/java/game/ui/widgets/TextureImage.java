/*
 * Image that keeps the region it shows, so callers such as ProgressBar can get it back and crop
 * it. The setters differ in sizing: setTexture only swaps the picture, setTextureAndSize also
 * takes the region's pixel size, and setTextureSized takes a given size. The last two also
 * re-center the origin.
 */
package game.ui.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class TextureImage extends Image {
    protected TextureRegion texture;

    public TextureImage(TextureRegion texture) {
        super();
        setTextureAndSize(texture);
    }

    public TextureImage(TextureRegion texture, float width, float height) {
        super();
        setTextureSized(texture, width, height);
    }

    public TextureRegion getTexture() {
        return texture;
    }

    public void setTexture(TextureRegion texture) {
        this.texture = texture;
        // A null region is stored, but the previous drawable stays on screen.
        if (texture != null)
            super.setDrawable(new TextureRegionDrawable(texture));
    }

    public void setTextureAndSize(TextureRegion texture) {
        this.texture = texture;
        if (texture != null) {
            super.setDrawable(new TextureRegionDrawable(this.texture));
            setSize(this.texture.getRegionWidth(), this.texture.getRegionHeight());
            setOrigin(Align.center);
        }
    }

    public void setTextureSized(TextureRegion texture, float width, float height) {
        this.texture = texture;
        if (texture != null) {
            super.setDrawable(new TextureRegionDrawable(this.texture));
            setSize(width, height);
            setOrigin(Align.center);
        }
    }

}
