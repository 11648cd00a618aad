/*
 * Compact coin display: the coin total stored in Prefs, centered in a 94-wide label at 0.55 font
 * scale over a play-atlas background. The panel takes its size from that background, and neither
 * child takes touch.
 */
package game.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import game.grid.Prefs;
import game.ui.AtlasCache;

public class SmallCoinCountPanel extends Group {
    private NumberLabel coinCountLabel;
    private int coinCount = 0;

    public SmallCoinCountPanel() {
        super();
        build();
    }

    public void build() {
        Actor bg = new TextureImage(AtlasCache.getPlayAtlas().findRegion("coin_bg2"));
        bg.setOrigin(Align.center);
        bg.setPosition(0, 0);
        bg.setTouchable(Touchable.disabled);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        addActor(bg);

        coinCount = Prefs.getCoin();
        // NumberLabel picks its font from the text, so the total is passed as a string of digits.
        coinCountLabel = new NumberLabel(coinCount+"", "groupcoin");
        coinCountLabel.setWidth(94);
        coinCountLabel.setAlignment(Align.center);
        coinCountLabel.setTouchable(Touchable.disabled);
        coinCountLabel.setFontScale(.55f);
        coinCountLabel.setPosition(30, 3);

        addActor(coinCountLabel);
    }

    /**
     * Only the label and the cached count change; the value stored in Prefs is not written here.
     */
    public void setCoinCount(int count) {
        coinCount = count;
        coinCountLabel.setText(count + "");
    }

}
