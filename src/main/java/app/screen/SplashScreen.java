/*
 * Screen that hosts a LevelMapScreen page through BaseScreen's lifecycle.
 */
package app.screen;

import app.play.GamePage;
import app.play.LevelMapScreen;

public class SplashScreen extends BaseScreen {
    @Override
    protected GamePage createScene() {
        return new LevelMapScreen();
    }
}
