/*
 * Singleton holding a PlatformBridge and switching screens on the running GameApp. platform stays
 * null until setPlatform is called, so getPlatform callers need it set first.
 */
package app.sound;

import app.screen.GameScreen;
import app.screen.MainScreen;
import app.screen.SplashScreen;
import com.badlogic.gdx.Gdx;
import com.cyrira.ancientbubble.GameApp;
import game.grid.PlatformBridge;

/** The platform the game runs on, and the switch between the game's screens. */
public final class Services {
    private static Services instance;
    private PlatformBridge platform;

    public enum Screen {
        HOME,
        LEVEL,
        ONE_MISSION
    }

    public static Services getInstance() {
        if (instance == null) {
            instance = new Services();
        }
        return instance;
    }

    public PlatformBridge getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformBridge platform) {
        this.platform = platform;
    }

    public void showScreen(Screen screen) {
        // The application listener must be a GameApp, or this cast throws ClassCastException.
        GameApp app = (GameApp) Gdx.app.getApplicationListener();
        // HOME opens GameScreen, LEVEL opens SplashScreen, and ONE_MISSION or any other value
        // opens MainScreen; each call creates a new screen instance.
        switch (screen) {
            case HOME:
                app.setScreen(new GameScreen());
                break;
            case LEVEL:
                app.setScreen(new SplashScreen());
                break;
            default:
                app.setScreen(new MainScreen());
        }
    }
}
