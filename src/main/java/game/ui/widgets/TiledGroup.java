/*
 * Fills a given area by repeating one region in a grid and clips drawing to that area, so partial
 * tiles at the right and top are cut.
 */
package game.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class TiledGroup extends Group {
    public TiledGroup(TextureRegion texture, float desiredWidth, float desiredHeight) {
        super();
        float w = texture.getRegionWidth(), h = texture.getRegionHeight();

        int columns, rows;
        // Columns and rows round up. Example: a width of 250 with 64-wide tiles gives 3 columns,
        // and since 192 < 250 it becomes 4, reaching 256.
        columns = (int)(desiredWidth / w);
        if ((columns * w) < desiredWidth)
            columns++;
        rows = (int)(desiredHeight / h);
        if ((rows * h) < desiredHeight)
            rows++;
        for (int i = 0; i < rows;  i++)
            for (int j = 0; j < columns;  j++)
            {
                Actor tile = new TextureActor(texture);
                tile.setPosition(j * w, i * h);
                addActor(tile);
            }
        setSize(desiredWidth, desiredHeight);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.flush();

        if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
            super.draw(batch, parentAlpha);

            batch.flush();
            clipEnd();
        }
    }

}
