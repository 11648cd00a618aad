/*
 * Lazily loads texture atlases and single-texture regions through the game's shared AssetManager,
 * which is taken from the running GameApp. Each getter loads its atlas on first use and keeps it
 * in a static field. The release methods only clear those fields, so the next getter call asks the
 * AssetManager again, and it returns the asset directly if it is still loaded. Loading blocks
 * until the asset is ready, and any failure yields null instead of an exception.
 */
package game.ui;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.AssetManager;

import com.cyrira.ancientbubble.GameApp;

import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AtlasCache {
    private static TextureAtlas extraAtlas;
    public static TextureAtlas playAtlas;
    public static TextureAtlas dialogAtlas;
    public static TextureAtlas iconAtlas;
    public static TextureAtlas mainEffectAtlas;

    /**
     * Clears four cached references but leaves extraAtlas; releaseAllAtlases clears all five.
     * Neither method unloads anything from the AssetManager.
     */
    public static void releaseAtlases() {
        mainEffectAtlas = null;
        iconAtlas = null;
        playAtlas = null;
        dialogAtlas = null;
    }

    public static TextureAtlas getMainEffectAtlas() {
        if (mainEffectAtlas == null) {
            mainEffectAtlas = loadAtlas("main_effect.pak");
        }

        return mainEffectAtlas;
    }

    public static TextureAtlas getIconAtlas() {
        if (iconAtlas == null) {
            iconAtlas = loadAtlas("icon.pak");
        }

        return iconAtlas;
    }

    public static TextureAtlas getDialogAtlas() {
        if (dialogAtlas == null) {
            dialogAtlas = loadAtlas("dialog.pak");
        }

        return dialogAtlas;
    }

    public static TextureAtlas getPlayAtlas() {
        if (playAtlas == null) {
            playAtlas = loadAtlas("play.pak");
        }

        return playAtlas;
    }

    /**
     * Loading is synchronous: finishLoadingAsset blocks until this one asset is ready, so the
     * caller gets a usable atlas at once. If loading or lookup throws, the stack trace is printed
     * and null is returned. The getters then store null, so their next call tries again.
     */
    public static TextureAtlas loadAtlas(String file) {
        AssetManager assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();

        try {
            if (!assetManager.isLoaded(file)) {
                assetManager.load(file, TextureAtlas.class);
                assetManager.finishLoadingAsset(file);
            }

            return assetManager.get(file, TextureAtlas.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies linear min and mag filtering only when the texture is not yet loaded; an
     * already-loaded texture keeps its existing filters. Each call returns a new region covering
     * the whole texture, or null on any failure, which is not logged.
     */
    public static TextureRegion loadTextureRegion(String file) {
        AssetManager assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();

        try {
            if (!assetManager.isLoaded(file)) {
                TextureLoader.TextureParameter textureLoaderParams = new TextureLoader.TextureParameter();
                textureLoaderParams.magFilter = textureLoaderParams.minFilter = Texture.TextureFilter.Linear;
                assetManager.load(file, Texture.class, textureLoaderParams);
                assetManager.finishLoadingAsset(file);
            }

            return new TextureRegion(assetManager.get(file, Texture.class));
        }
        catch (Exception e) {
            return null;
        }
    }

    public static void releaseAllAtlases() {
        iconAtlas = null;
        extraAtlas = null;
        playAtlas = null;
        dialogAtlas = null;
        mainEffectAtlas = null;
    }
}
