package app.play;

import static org.junit.Assert.*;

import app.dialog.*;
import app.screen.BaseScreen;
import app.sound.Services;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import game.grid.Prefs;
import game.ui.widgets.PressableImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import testutil.GameRunner;

/** The dialogs around a level, driven through the play screen that the game shows. */
public class LevelDialogsTest {
    static PlayScreen page;

    /** Shows the level on the play screen with the given coins and waits until play is in Wait. */
    static void start(int level, int coins) throws Exception {
        on(() -> {
            Prefs.setCurrentLevel(3, level);
            Prefs.putInt("Coin", coins);
            Prefs.putInt("UseCoin", 0);
            Prefs.flush();
            Services.getInstance().showScreen(Services.Screen.ONE_MISSION);
        });
        Field field = BaseScreen.class.getDeclaredField("page");
        field.setAccessible(true);
        for (int i = 0; i < 300 && GameRunner.onGame(() -> (page = (PlayScreen) field.get(GameRunner.app.getScreen())).state == null); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 20 && GameRunner.onGame(() -> page.state) != GamePage.PageState.Wait; i++) pump(0.5f);
        assertEquals(GamePage.PageState.Wait, GameRunner.onGame(() -> page.state));
    }

    static void on(Runnable code) throws Exception {
        GameRunner.onGame(() -> { code.run(); return null; });
    }

    /** Lets the page run for the given seconds, then one more frame for what the platform posts. */
    static void pump(float seconds) throws Exception {
        on(() -> { for (float t = 0; t < seconds; t += 0.05f) page.act(0.05f); });
        on(() -> page.act(0.05f));
    }

    static void tap(Actor button) throws Exception {
        on(() -> { for (EventListener l : button.getListeners()) ((ClickListener) l).clicked(null, 0, 0); });
        pump(0.5f);
    }

    static <T extends Actor> T find(Group root, Class<T> type) {
        for (Actor a : root.getChildren()) {
            if (type.isInstance(a)) return type.cast(a);
            if (a instanceof Group && find((Group) a, type) != null) return find((Group) a, type);
        }
        return null;
    }

    static <T extends Actor> T find(Class<T> type) throws Exception {
        return GameRunner.onGame(() -> find(page.getRoot(), type));
    }

    /** The buttons of a dialog, in the order it adds them. */
    static List<PressableImage> buttons(Group root) {
        List<PressableImage> list = new ArrayList<>();
        for (Actor a : root.getChildren()) {
            if (a instanceof PressableImage) list.add((PressableImage) a);
            else if (a instanceof Group) list.addAll(buttons((Group) a));
        }
        return list;
    }

    static int moves() throws Exception {
        return GameRunner.onGame(() -> page.boardView.getRemainingMoves());
    }

    @Test
    public void extraMovesCostOneHundredFiftyCoinsOrAVideoAndNoEndsTheGame() throws Exception {
        start(3, 149);
        int moves = moves();
        on(() -> page.onBoardDone());
        pump(1);
        ExtraMoveDialog dialog = find(ExtraMoveDialog.class);
        tap(buttons(dialog).get(0));
        assertEquals(149, Prefs.getCoin());
        assertSame(dialog, find(ExtraMoveDialog.class));

        on(() -> Prefs.putInt("Coin", 150));
        tap(buttons(dialog).get(0));
        pump(3);
        assertEquals(0, Prefs.getCoin());
        assertEquals(150, Prefs.getInt("UseCoin"));
        assertEquals(moves + 5, moves());
        assertNull(find(ExtraMoveDialog.class));
        assertEquals(GamePage.PageState.Wait, page.state);

        on(() -> page.onBoardDone());
        pump(1);
        tap(buttons(find(ExtraMoveDialog.class)).get(1));
        pump(3);
        assertEquals(moves + 10, moves());

        on(() -> page.onBoardDone());
        pump(1);
        tap(buttons(find(ExtraMoveDialog.class)).get(2));
        pump(1);
        assertNotNull(find(GameOverDialog.class));
    }
}
