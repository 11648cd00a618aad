/*
 * Checks the layout of two dialogs by driving a level to its end with LevelDialogsTest's helpers,
 * first the out-of-moves dialog, then the game-over dialog it leads to. Each time the buttons must
 * lie within the dialog's panel and must not overlap one another.
 */
package app.play;

import static app.play.LevelDialogsTest.*;
import static org.junit.Assert.*;

import app.dialog.ExtraMoveDialog;
import app.dialog.GameOverDialog;
import com.badlogic.gdx.math.Rectangle;
import game.ui.AtlasCache;
import game.ui.widgets.PressableImage;
import java.util.List;
import org.junit.Test;

/** The buttons of the out-of-moves and game-over dialogs sit on their panel and apart from each other. */
public class DialogLayoutTest {
    static void assertApartOnPanel(List<PressableImage> buttons) {
        // The panel's size is read from the dialog atlas's small_bg region.
        float w = AtlasCache.getDialogAtlas().findRegion("small_bg").getRegionWidth();
        float h = AtlasCache.getDialogAtlas().findRegion("small_bg").getRegionHeight();
        // The panel is centred on a 640-wide stage with its bottom at y = 250; e.g. a 500-wide
        // region gives x = 70.
        Rectangle panel = new Rectangle((640 - w) / 2, 250, w, h);
        for (int i = 0; i < buttons.size(); i++) {
            PressableImage b = buttons.get(i);
            Rectangle r = new Rectangle(b.getX(), b.getY(), b.getWidth(), b.getHeight());
            assertTrue("button " + i + " on the panel", panel.contains(r));
            // Each button is checked only against earlier ones, so each pair is compared once.
            for (int j = 0; j < i; j++) {
                PressableImage o = buttons.get(j);
                assertFalse("buttons " + j + " and " + i, r.overlaps(new Rectangle(o.getX(), o.getY(), o.getWidth(), o.getHeight())));
            }
        }
    }

    @Test
    public void extraMoveAndGameOverButtonsDoNotOverlap() throws Exception {
        start(3, 0);
        on(() -> page.onBoardDone());
        pump(1);
        // Only the first three buttons are checked; the third is tapped next.
        List<PressableImage> extra = buttons(find(ExtraMoveDialog.class)).subList(0, 3);
        assertApartOnPanel(extra);
        // The test expects the game-over dialog to be showing after this tap and a pump.
        tap(extra.get(2));
        pump(1);
        assertApartOnPanel(buttons(find(GameOverDialog.class)));
        // Taps the game-over dialog's second button and pumps once more.
        tap(buttons(find(GameOverDialog.class)).get(1));
        pump(1);
    }
}
