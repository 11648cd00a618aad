/*
 * Shows the coin total stored in Prefs, centered in a label over a dialog-atlas background. The
 * panel takes its size from that background, neither child takes touch, and the number can be
 * replaced later.
 */
package game.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import game.grid.Prefs;
import game.ui.AtlasCache;

public class CoinCountPanel extends Group {
    private NumberLabel coinCountLabel;
    private int coinCount = 0;

    public CoinCountPanel() {
        super();
        build();
    }

    public void build() {
        Actor bg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("coinbg"));
        bg.setOrigin(Align.center);
        bg.setPosition(3, 1);
        bg.setTouchable(Touchable.disabled);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        addActor(bg);

        coinCount = Prefs.getCoin();
        // NumberLabel picks its font from the text, so the total is passed as a string of digits.
        coinCountLabel = new NumberLabel(coinCount+"", "groupcoin");
        coinCountLabel.setWidth(160);
        coinCountLabel.setAlignment(Align.center);
        coinCountLabel.setTouchable(Touchable.disabled);
        coinCountLabel.setFontScale(.9f);
        coinCountLabel.setPosition(100, 24);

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
