package game.ui;

import engine.core.AppContext;

import engine.assets.AssetManager;

import com.cyrira.ancientbubble.GameApp;

import engine.assets.loaders.TextureAssetLoader;

import engine.graphics.Texture;

import engine.atlas.ResourceCallback;
import engine.atlas.TextureRegion;

/**
 * Lazily loaded, statically cached atlases shared by all UI code.
 */
public class AtlasCache {
    private static ResourceCallback extraAtlas;
    public static ResourceCallback playAtlas;
    public static ResourceCallback dialogAtlas;
    public static ResourceCallback iconAtlas;
    public static ResourceCallback mainEffectAtlas;

    /**
     * Leaves extraAtlas set; releaseAllAtlases also clears it.
     */
    public static void releaseAtlases() {
        mainEffectAtlas = null;
        iconAtlas = null;
        playAtlas = null;
        dialogAtlas = null;
    }

    public static ResourceCallback getMainEffectAtlas() {
        // A failed load caches null, so the next call tries loading again.
        if (mainEffectAtlas == null) {
            mainEffectAtlas = loadAtlas("main_effect.pak");
        }

        return mainEffectAtlas;
    }

    public static ResourceCallback getIconAtlas() {
        if (iconAtlas == null) {
            iconAtlas = loadAtlas("icon.pak");
        }

        return iconAtlas;
    }

    public static ResourceCallback getDialogAtlas() {
        if (dialogAtlas == null) {
            dialogAtlas = loadAtlas("dialog.pak");
        }

        return dialogAtlas;
    }

    public static ResourceCallback getPlayAtlas() {
        if (playAtlas == null) {
            playAtlas = loadAtlas("play.pak");
        }

        return playAtlas;
    }

    /**
     * Loads the atlas on demand, blocking until this one file is loaded.
     */
    public static ResourceCallback loadAtlas(String file) {
        AssetManager assetManager = ((GameApp) AppContext.app.getListener()).getAssetManager();

        try {
            // The load is only requested when the manager does not already hold the file.
            if (!assetManager.isLoaded(file)) {
                assetManager.load(file, ResourceCallback.class);
                assetManager.finishLoading(file);
            }

            return assetManager.get(file, ResourceCallback.class);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The texture is loaded once with linear min and mag filtering. Each call still wraps it in a
     * new TextureRegion, and returns null on failure.
     */
    public static TextureRegion loadSpineSkeleton(String file) {
        AssetManager assetManager = ((GameApp) AppContext.app.getListener()).getAssetManager();

        try {
            if (!assetManager.isLoaded(file)) {
                TextureAssetLoader.Params textureLoaderParams = new TextureAssetLoader.Params();
                textureLoaderParams.magFilter = textureLoaderParams.minFilter = Texture.TextureFilter.Linear;
                assetManager.load(file, Texture.class, textureLoaderParams);
                assetManager.finishLoading(file);
            }

            return new TextureRegion(assetManager.get(file, Texture.class));
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Clears every cached field, including extraAtlas, so the next getter call loads again.
     */
    public static void releaseAllAtlases() {
        iconAtlas = null;
        extraAtlas = null;
        playAtlas = null;
        dialogAtlas = null;
        mainEffectAtlas = null;
    }
}
