/*
 * Checks which screen class each Services destination switches to.
 */
package app.sound;

import static org.junit.Assert.*;

import app.screen.GameScreen;
import app.screen.MainScreen;
import app.screen.SplashScreen;
import org.junit.Test;
import testutil.GameRunner;

public class ServicesTest {
    @Test
    public void showsTheScreenOfEachDestination() throws Exception {
        assertEquals(SplashScreen.class, show(Services.Screen.LEVEL));
        assertEquals(MainScreen.class, show(Services.Screen.ONE_MISSION));
        assertEquals(GameScreen.class, show(Services.Screen.HOME));
    }

    private static Class<?> show(Services.Screen screen) throws Exception {
        // The switch runs on the game thread, and the class is read there right after the call.
        return GameRunner.onGame(() -> {
            Services.getInstance().showScreen(screen);
            return GameRunner.app.getScreen().getClass();
        });
    }
}
