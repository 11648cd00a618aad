/*
 * Stand-in for the phone: the desktop start. It opens a phone-shaped lwjgl3 window and runs the real
 * GameApp with DesktopPlatform in place of the Android platform.
 */
package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.cyrira.ancientbubble.GameApp;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Bubble Prehistoric");
        config.setWindowedMode(405, 720);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new GameApp(new DesktopPlatform()), config);
    }
}
