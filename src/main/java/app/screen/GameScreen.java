/*
 * Screen whose page is a HomePage; everything else comes from BaseScreen.
 */
package app.screen;

import app.play.GamePage;
import app.play.HomePage;

public class GameScreen extends BaseScreen {

	@Override
	protected GamePage createScene() {
		return new HomePage();
	}
}
