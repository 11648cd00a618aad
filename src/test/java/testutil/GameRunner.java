package testutil;

import static org.mockito.Mockito.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import app.screen.GameScreen;
import com.cyrira.ancientbubble.GameApp;
import desktop.DesktopPlatform;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the real GameApp once per test JVM on libGDX's headless backend, with preferences in a
 * temporary folder and a GL whose shaders compile and programs link. Its start waits for the
 * loading screen to go on to the home screen.
 */
public final class GameRunner {
    public static GameApp app;

    /** Runs the code on the game's thread and hands back its result or its failure. */
    public static <T> T onGame(java.util.concurrent.Callable<T> code) throws Exception {
        start();
        CompletableFuture<T> result = new CompletableFuture<T>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /** Starts the game and waits until its loading screen has gone on to the home screen. */
    public static synchronized void start() throws Exception {
        if (app != null) return;
        Gdx.gl = Gdx.gl20 = mock(GL20.class, withSettings().stubOnly().defaultAnswer(invocation -> {
            String name = invocation.getMethod().getName();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = invocation.getArgument(1);
                if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                    ((IntBuffer) invocation.getArgument(2)).put(0, 1);
                }
            }
            return name.startsWith("glCreate") ? 1 : RETURNS_DEFAULTS.answer(invocation);
        }));
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 30;
        config.preferencesDirectory = Paths.get(System.getProperty("user.home"))
                .relativize(Files.createTempDirectory("prefs")).toString();
        app = new GameApp(new DesktopPlatform());
        new HeadlessApplication(app, config);
        for (int i = 0; i < 600 && !(app.getScreen() instanceof GameScreen); i++) {
            Thread.sleep(100);
        }
        if (!(app.getScreen() instanceof GameScreen)) throw new AssertionError("not home: " + app.getScreen());
    }
}
