/*
 * Screen whose page is an ArcadeLevelPage; all lifecycle comes from BaseScreen.
 */
package app.screen;

import app.play.ArcadeLevelPage;
import app.play.GamePage;

public class MainScreen extends BaseScreen {
    @Override
    protected GamePage createScene() {
        return new ArcadeLevelPage();
    }
}
