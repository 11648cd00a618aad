/*
 * Start-up screen that prepares language, fonts and sounds, shows a logo over loading dots, and
 * queues the game's textures and atlases on the shared AssetManager. All setup runs in the
 * constructor: cached atlases are released, then loadPreferences runs and ends by calling
 * loadAssets. render replaces BaseScreen's page loop: it draws its own stage on white and polls
 * update() each frame, and once the queue is done it loads sounds, asks Services for the home
 * screen and disposes the stage. show and hide are still BaseScreen's.
 */
package app.screen;

import app.play.GamePage;
import app.sound.Fonts;
import app.sound.Localization;
import app.sound.Services;
import app.sound.SoundManager;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.assets.AssetManager;

import com.cyrira.ancientbubble.GameApp;

import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.utils.TimeUtils;

import game.grid.Prefs;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.widgets.LoadingDots;
import game.ui.widgets.PackageList;
import game.ui.widgets.TextureActor;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Calendar;

public class LoadingScreen extends BaseScreen {
    private boolean assetsQueued = false;
    private boolean showIntro = false;

    /**
     * A GamePage used here only as a plain Stage; it is separate from BaseScreen's page field.
     */
    private Stage stage = new GamePage();
    /**
     * Field initialisers run before the constructor body, so assets is set before loadPreferences
     * reaches loadAssets.
     */
    private AssetManager assets = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
    private boolean transitioned = false;

    public LoadingScreen() {
        this.showIntro = false;
        this.assetsQueued = false;
        // Cached atlases are released before any new atlas is queued.
        AtlasCache.releaseAllAtlases();
        this.loadPreferences();
    }

    private void disposeStage() {
        if(this.stage != null) {
            this.stage.dispose();
        }
        ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();
    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if(stage != null) {
            this.stage.act();
            this.stage.draw();
        }

        // update() comes first, so it keeps advancing the queue every frame. assetsQueued is always
        // true by now because loadAssets() sets it, so in effect the hand-off waits only on the
        // queue.
        if(assets.update() && !transitioned && this.assetsQueued) {
            // Set before goHome so the hand-off runs once, even though update() keeps returning
            // true on later frames.
            transitioned = true;
            SoundManager.getInstance().load();
            goHome();
        }
    }

    public void loadPreferences() {
        this.assets = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
        // Sounds are released here and reloaded only once loading finishes in render.
        SoundManager.getInstance().release();
        Localization.getInstance().init();
        Fonts.getInstance().load();

        String language = Prefs.getString("CurrentLanguage");
        // Any stored value other than "en", empty included, is replaced by the platform language,
        // and whatever Localization settles on is stored back; for example a stored "fr" is
        // overwritten, while "en" is kept as is.
        if(language.equals("") || !language.equals("en")) {
            language = Services.getInstance().getPlatform().getLanguage();
            Localization.getInstance().setLanguage(language);
            Prefs.putString("CurrentLanguage", Localization.getInstance().getLanguage());
            Prefs.flush();
        } else {
            Localization.getInstance().setLanguage(language);
        }

        SoundManager.getInstance().initSoundPaths();

        // A missing timestamp reads as 0, meaning first run: the current time is stored and no
        // intro is shown.
        long lastTime = Prefs.getLongOr("LastDateRunGame",0);
        if(lastTime == 0) {
            lastTime = TimeUtils.millis();
            Prefs.putLong("LastDateRunGame", lastTime);
            Prefs.flush();
            this.showIntro = false;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lastTime);
            long currentTime = TimeUtils.millis();
            // Six hours is 21,600,000 ms. With the last recorded run at 10:00, a start at 15:59
            // shows no intro and keeps 10:00; a start at 16:01 shows it and stores the new time.
            long sixHours = 2 * 3 * 3600 * 1000;
            long totalTime = lastTime + sixHours;
            boolean show = currentTime > totalTime;

            if(show) {
                lastTime = TimeUtils.millis();
                Prefs.putLong("LastDateRunGame", lastTime);
                Prefs.flush();
                this.showIntro = true;
            }
        }

        // Runs after setLanguage, so the font prefix text comes from the chosen language.
        Fonts.getInstance().setPrefix(Localization.getInstance().getText("font_prefix"));
        loadAssets();
    }

    public void loadAssets() {
        TextureLoader.TextureParameter textureParam = new TextureLoader.TextureParameter();
        textureParam.magFilter = Texture.TextureFilter.Linear;
        textureParam.minFilter = Texture.TextureFilter.Linear;

        // Only the logo and dot textures are loaded eagerly: finishLoading blocks until the queue
        // is empty because the actors below need them right away.
        assets.load("backgrounds/logo.jpg", Texture.class, textureParam);
        assets.load("backgrounds/point_Type3.png", Texture.class, textureParam);
        assets.finishLoading();

        TextureActor bg = new TextureActor(new TextureRegion(assets.get("backgrounds/logo.jpg", Texture.class)));
        // Centres the logo on the stage.
        bg.setPosition((stage.getWidth() - bg.getWidth()) / 2, (stage.getHeight() - bg.getHeight()) / 2);
        stage.addActor(bg);

        LoadingDots loadingDots = new LoadingDots(new TextureRegion(assets.get("backgrounds/point_Type3.png", Texture.class)));
        // Centres a 640-unit-wide strip and places it 50 units below the logo's bottom edge.
        loadingDots.setPosition((stage.getWidth() - 640) / 2, (bg.getY() - 50));
        stage.addActor(loadingDots);

        TextureAtlasLoader.TextureAtlasParameter params = new TextureAtlasLoader.TextureAtlasParameter();
        // From here on assets are only queued; the update() calls in render advance them frame by
        // frame.
        assets.load("main_effect.pak", TextureAtlas.class, params);
        assets.load("play.pak", TextureAtlas.class, params);
        assets.load("icon.pak", TextureAtlas.class, params);
        assets.load("dialog.pak", TextureAtlas.class, params);
        assets.load("backgrounds/home_bg.jpg", Texture.class, textureParam);
        assets.load("backgrounds/play_bg1.jpg", Texture.class, textureParam);
        assets.load("backgrounds/play_bg2.jpg", Texture.class, textureParam);
        assets.load("backgrounds/play_bg3.jpg", Texture.class, textureParam);
        assets.load("backgrounds/play_bg4.jpg", Texture.class, textureParam);

        assets.load(GameConfig.spineFolder + "home.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "title.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "dragon.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "item.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "coin.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "bubbledragon.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "egg.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "tacke.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "smallhole.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "newitem.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "dragonmap.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "efthunder.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "boom.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "thunder.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "ice.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "click.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "monster.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "comet.atlas", TextureAtlas.class, params);
        assets.load(GameConfig.spineFolder + "dragon_booster.atlas", TextureAtlas.class, params);

        Prefs.putBool("IsViewIntro",false);
        // A launch count below 3, with a missing count read as 0, also queues the sleep atlas and
        // two extra backgrounds and clears IsViewIntroFull; from 3 on they are skipped. This
        // screen only reads the count.
        if (Prefs.getIntOr("launch_count", 0)<3) {
            Prefs.putBool("IsViewIntroFull",false);
            assets.load(GameConfig.spineFolder + "sleep.atlas", TextureAtlas.class, params);
            assets.load("backgrounds/intro_bg2.jpg", Texture.class, textureParam);
            assets.load("backgrounds/dream_bg.png", Texture.class, textureParam);
        }
        // Queued on every launch, whatever the launch count.
        assets.load(GameConfig.spineFolder + "intro1.atlas", TextureAtlas.class, params);
        assets.load("backgrounds/intro_bg1.jpg", Texture.class, textureParam);

        Prefs.setCurrentMode(3);
        Prefs.resetVideoReward();
        // Persists the flags and mode written above in one flush.
        Prefs.flush();

        assetsQueued = true;
        PackageList.registerPackages();
    }

    public void goHome(){
        // Switches screens first; the loading stage is disposed afterward.
        Services.getInstance().showScreen(Services.Screen.HOME);
        disposeStage();
    }
}
