package com.cyrira.ancientbubble;

import app.screen.LoadingScreen;
import app.sound.Services;
import app.sound.SoundManager;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import game.grid.PlatformBridge;
import game.grid.Prefs;

/**
 * The game: holds the shared AssetManager and the platform, counts launches and starts on the
 * loading screen. Services switches the screens.
 */
public class GameApp extends Game {
    private final PlatformBridge platform;
    private AssetManager assetManager;

    public GameApp(PlatformBridge platform) {
        this.platform = platform;
    }

    @Override
    public void create() {
        assetManager = new AssetManager();
        Services.getInstance().setPlatform(platform);
        Prefs.putInt("launch_count", Prefs.getIntOr("launch_count", 0) + 1);
        Prefs.flush();
        setScreen(new LoadingScreen());
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    @Override
    public void dispose() {
        super.dispose();
        assetManager.dispose();
        SoundManager.getInstance().release();
    }
}
