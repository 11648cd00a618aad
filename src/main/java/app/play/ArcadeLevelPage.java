/*
 * Play screen that logs its page when created and builds its level from the value saved under
 * 3_CurrentLevel, defaulting to 1.
 */
package app.play;

import app.sound.Services;

import game.grid.LevelLoader;
import game.grid.Prefs;

public class ArcadeLevelPage extends PlayScreen {

	public ArcadeLevelPage() {
		super();
		Services.getInstance().getPlatform().logEvent("Page", "ArcadeStage");
	}

	@Override
	protected void buildLevel() {
		int currentLevel = Prefs.getIntOr("3_CurrentLevel", 1);
		this.levelData = new LevelLoader();
		this.levelData.loadLevel(currentLevel, 3);
	}

}
