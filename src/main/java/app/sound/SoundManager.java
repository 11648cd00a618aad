/*
 * Holds the game's audio in one singleton: it maps each SoundId to an ogg asset path, queues those
 * files and four music tracks on the application's AssetManager, and caches the resulting Sound
 * and Music objects. initSoundPaths must run before load, because load iterates soundPaths; load
 * then reads the Music and Sound prefs and caches whichever sounds have finished loading.
 * playSound and updateMusic load any missing asset synchronously, so they still work when queued
 * loads have not finished. The toggles persist the flags through Prefs, and release drops the
 * cached references and the singleton.
 */
package app.sound;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.AssetManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import game.grid.Prefs;

import com.cyrira.ancientbubble.GameApp;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.math.MathUtils;

public final class SoundManager {
    /**
     * getInstance creates this lazily with no locking, so a single instance holds only while every
     * caller is on one thread.
     */
    private static SoundManager instance;

    /**
     * Every constant has a path in initSoundPaths; a new constant also needs an entry there, or
     * playSound skips it silently.
     */
    public enum SoundId {
        Click,
        Pop,
        Explosion,
        Thunder,
        Complete,
        Break,
        Coin,
        LetGo,
        LetGo2,
        Shoot1,
        Fail,
        Monster_Fail,
        TargetComplete,
        GameOver,
        VoiceCool,
        VoiceHaha,
        Swap,
        BatAppear,
        EggActorSmallDragon,
        TurnFlyTarget,
        RockRotate,
        WoodRotateCollect,
        BreakTransparent,
        ShowLevelMission,


        FlyingEvilDinosour,
        CavemanSleeping,
        CavemanSaying,
        DinoPetSaying,
        ColorDinosour,
        HardRockFall,
        BubbleFallDown,
        CollectSpecialRock,
        GeckoChange,
        GeckoCollect,
        FireHome,
        MapDragonFly,
        DragonEatBubble,
        DragonEatDie,
        VolcanoRockStretch,
        VolcanoRockFalldown,
        RedDinoClose,
        RedDinoOpen,
        RedDinoDie,
        BoarStretch,
        BoarDie,
        HoleAbsorb,
        ArtworkCollect,
        CavemanAppear,
        DragonBoosterAppear,
        BoosterInLevel
    }

    /**
     * Selects the track that updateMusic acts on: Menu uses menuMusic, Play uses the background
     * track at trackIndex.
     */
    public enum Scene {
        Menu,
        Play
    }

    private boolean musicEnabled;
    private boolean soundEnabled;

    private Music menuMusic;
    private ArrayList<Music> backgroundTracks;
    /**
     * Index into backgroundTracks, from 0 to 2 after loadBackgroundTracks; slot i plays
     * sounds/background(i+1).ogg.
     */
    private int trackIndex;

    /**
     * Sound cache keyed by id, filled by load and on demand by playSound; null until one of them
     * runs.
     */
    private Hashtable<SoundId, Sound> loadedSounds;
    private Hashtable<SoundId, String> soundPaths;

    public void setPaused(boolean paused) {
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }

        return instance;
    }

    public void initSoundPaths() {
        // Builds a new map each call, replacing any earlier one. With libGDX, AssetManager.load
        // only queues files, so they are ready only after the manager finishes loading them.
        soundPaths = new Hashtable<SoundId, String>();

        soundPaths.put(SoundId.Click, "sounds/click.ogg");
        soundPaths.put(SoundId.Pop, "sounds/pop.ogg");
        soundPaths.put(SoundId.Explosion, "sounds/explosion.ogg");
        soundPaths.put(SoundId.Thunder, "sounds/thunder.ogg");
        soundPaths.put(SoundId.FireHome, "sounds/eff_fire_home.ogg");//effect sound
        soundPaths.put(SoundId.FlyingEvilDinosour, "sounds/eff_flying_evil_dinosaur.ogg");
        soundPaths.put(SoundId.CavemanSleeping, "sounds/eff_caveman_sleep.ogg");
        soundPaths.put(SoundId.CavemanSaying, "sounds/eff_caveman_say.ogg");
        soundPaths.put(SoundId.DinoPetSaying, "sounds/eff_dinopet_say.ogg");
        soundPaths.put(SoundId.ColorDinosour, "sounds/eff_color_dinosaur.ogg");
        soundPaths.put(SoundId.MapDragonFly, "sounds/eff_dragon_fly.ogg");
        soundPaths.put(SoundId.DragonEatBubble, "sounds/eff_dragon_eatbubble.ogg");
        soundPaths.put(SoundId.DragonEatDie, "sounds/eff_dragon_eat_die.ogg");
        soundPaths.put(SoundId.VolcanoRockStretch, "sounds/eff_volcano_rockstrech.ogg");
        soundPaths.put(SoundId.VolcanoRockFalldown, "sounds/eff_volcano_falldown.ogg");
        soundPaths.put(SoundId.HoleAbsorb, "sounds/eff_hole_absorb.ogg");
        soundPaths.put(SoundId.CavemanAppear, "sounds/eff_caveman_appear.ogg");
        soundPaths.put(SoundId.DragonBoosterAppear, "sounds/eff_dragonbooster_appear.ogg");
        soundPaths.put(SoundId.BoosterInLevel, "sounds/eff_booster_inlevel.ogg");
        soundPaths.put(SoundId.RedDinoClose, "sounds/eff_reddino_close.ogg");
        soundPaths.put(SoundId.RedDinoOpen, "sounds/eff_reddino_open.ogg");
        soundPaths.put(SoundId.RedDinoDie, "sounds/eff_reddino_die.ogg");
        soundPaths.put(SoundId.BoarStretch, "sounds/eff_boar_stretch.ogg");
        soundPaths.put(SoundId.BoarDie, "sounds/eff_boar_die.ogg");
        soundPaths.put(SoundId.ArtworkCollect, "sounds/eff_artwork_collect.ogg");
        soundPaths.put(SoundId.Complete, "sounds/complete.ogg");
        soundPaths.put(SoundId.Break, "sounds/break.ogg");
        soundPaths.put(SoundId.Coin, "sounds/coin.ogg");
        soundPaths.put(SoundId.LetGo, "sounds/let_go_hlw0.ogg");
        soundPaths.put(SoundId.LetGo2, "sounds/let_go_hlw1.ogg");
        soundPaths.put(SoundId.Shoot1, "sounds/shoot1.ogg");
        soundPaths.put(SoundId.Swap, "sounds/swap1.ogg");
        soundPaths.put(SoundId.HardRockFall, "sounds/eff_hard_rock_fall.ogg");
        soundPaths.put(SoundId.BubbleFallDown, "sounds/eff_bubble_falldown.ogg");
        soundPaths.put(SoundId.CollectSpecialRock, "sounds/eff_collect_specialrock.ogg");
        soundPaths.put(SoundId.GeckoChange, "sounds/eff_gecko_change.ogg");
        soundPaths.put(SoundId.GeckoCollect, "sounds/eff_gecko_collect.ogg");
        soundPaths.put(SoundId.BreakTransparent, "sounds/eff_break_transparent.ogg");
        soundPaths.put(SoundId.ShowLevelMission, "sounds/eff_missionstart.ogg");
        soundPaths.put(SoundId.VoiceCool, "sounds/voice_cool.ogg");
        soundPaths.put(SoundId.VoiceHaha, "sounds/voice_kidhaha.ogg");
        soundPaths.put(SoundId.Fail, "sounds/fail.ogg");
        soundPaths.put(SoundId.Monster_Fail, "sounds/monster_fail.ogg");
        soundPaths.put(SoundId.TargetComplete, "sounds/target_achieved.ogg");
        soundPaths.put(SoundId.GameOver, "sounds/game_over.ogg");
        soundPaths.put(SoundId.BatAppear, "sounds/bat_appear.ogg");
        soundPaths.put(SoundId.EggActorSmallDragon, "sounds/eff_egg_actor.ogg");
        soundPaths.put(SoundId.TurnFlyTarget, "sounds/eff_turnfly_target.ogg");
        soundPaths.put(SoundId.RockRotate, "sounds/eff_rockrotate.ogg");
        soundPaths.put(SoundId.WoodRotateCollect, "sounds/eff_wood_collect.ogg");

        // Cast assumes the running application listener is GameApp, the same lookup used by every
        // loader in this class.
        AssetManager assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();

        for (String curPath : soundPaths.values()) {
            assetManager.load(curPath, Sound.class);
        }

        // Music files are queued here as well, so loadTrack later finds them loaded and does not
        // block.
        assetManager.load("sounds/background1.ogg", Music.class);
        assetManager.load("sounds/background2.ogg", Music.class);
        assetManager.load("sounds/background3.ogg", Music.class);
        assetManager.load("sounds/menu_bg1.ogg", Music.class);
    }

    private Music loadTrack(AssetManager assetManager, String path) {
        try {
            // A file not yet loaded is queued and then loaded at once with finishLoadingAsset,
            // which blocks the caller until it is ready.
            if (!assetManager.isLoaded(path)) {
                assetManager.load(path, Music.class);
                assetManager.finishLoadingAsset(path);
            }

            return assetManager.get(path, Music.class);
        } catch (Exception err) {
            // A track that fails to load is reported as null
        }

        // Any failure while loading or fetching yields null, so every caller checks tracks for
        // null before use.
        return null;
    }

    private void loadBackgroundTracks() {
        // Rebuilds only when the list is missing or empty; a list of three null slots counts as
        // filled, and updateMusic retries each slot instead.
        if (backgroundTracks == null || backgroundTracks.isEmpty()) {
            AssetManager assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
            backgroundTracks = new ArrayList<Music>();

            // Slot order must match the path that updateMusic rebuilds from trackIndex + 1.
            backgroundTracks.add(loadTrack(assetManager, "sounds/background1.ogg"));
            backgroundTracks.add(loadTrack(assetManager, "sounds/background2.ogg"));
            backgroundTracks.add(loadTrack(assetManager, "sounds/background3.ogg"));
        }
    }

    public void toggleMusic() {
        musicEnabled = !musicEnabled;
        // Keys "Music" and "Sound" are the ones load reads back, and flush writes the change at
        // once.
        Prefs.putBool("Music", musicEnabled);
        Prefs.flush();
    }

    public void toggleSound() {
        soundEnabled = !soundEnabled;
        Prefs.putBool("Sound", soundEnabled);
        Prefs.flush();
    }

    /**
     * Clears the maps and drops references, but the assets stay in the AssetManager, so a new
     * instance from getInstance finds them already loaded.
     */
    public void release() {
        if (loadedSounds != null) {
            loadedSounds.clear();
        }

        if (soundPaths != null) {
            soundPaths.clear();
        }

        menuMusic = null;
        backgroundTracks = null;

        instance = null;
    }

    public boolean getMusicEnabled() {
        return musicEnabled;
    }

    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void load() {
        AssetManager assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();

        // Both flags default to true when no preference has been saved yet.
        musicEnabled = Prefs.getBoolOr("Music", true);
        soundEnabled = Prefs.getBoolOr("Sound", true);

        menuMusic = loadTrack(assetManager, "sounds/menu_bg1.ogg");
        // Resets the choice to the first background track; shuffleTrack can change it later.
        trackIndex = 0;
        loadBackgroundTracks();
        // A fresh cache replaces any earlier one; the loop below fills it only with sounds already
        // finished.
        loadedSounds = new Hashtable<SoundId, Sound>();

        // Only sounds the asset manager reports through isLoaded are cached here. The rest are fetched on
        // first use by playSound.
        for (Map.Entry<SoundId, String> entry : soundPaths.entrySet()) {
            if (assetManager.isLoaded(entry.getValue())) {
                loadedSounds.put(entry.getKey(), assetManager.get(entry.getValue(), Sound.class));
            }
        }
    }

    public void playSound(SoundId soundId) {
        if (!soundEnabled) {
            return;
        }

        // Covers playSound before load: initSoundPaths rebuilds soundPaths and queues every sound,
        // so the next block then finds soundPaths set.
        if (loadedSounds == null) {
            loadedSounds = new Hashtable<SoundId, Sound>();
            initSoundPaths();
        }

        if (soundPaths == null) {
            // initSoundPaths replaces this empty map with a filled one, so the assignment only
            // matters if that call throws.
            soundPaths = new Hashtable<SoundId, String>();
            initSoundPaths();
        }

        // Load the sound on demand if it wasn't loaded yet
        if (!loadedSounds.containsKey(soundId) && soundPaths.containsKey(soundId)) {
            String path = soundPaths.get(soundId);
            AssetManager assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();

            // Blocking load on first use, so the first play of an unfinished sound waits for its
            // file.
            if (!assetManager.isLoaded(path)) {
                assetManager.load(path, Sound.class);
                assetManager.finishLoadingAsset(path);
            }

            loadedSounds.put(soundId, assetManager.get(path, Sound.class));
        }

        // An id with no path is never cached here, so it plays nothing.
        if (loadedSounds.containsKey(soundId)) {
            loadedSounds.get(soundId).play();
        }
    }

    public void updateMusic(Scene scene, boolean play) {
        loadBackgroundTracks();
        // Example: with trackIndex 2 and slot 2 null, the block below retries
        // sounds/background3.ogg and puts the result back in slot 2.
        Music background = backgroundTracks.get(trackIndex);
        AssetManager assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();

        // Load the track if it hasn't been loaded in ever
        if (background == null) {
            backgroundTracks.set(trackIndex, loadTrack(assetManager, "sounds/background" + (trackIndex + 1) + ".ogg"));
            background = backgroundTracks.get(trackIndex);
        }

        if (menuMusic == null) {
            menuMusic = loadTrack(assetManager, "sounds/menu_bg1.ogg");
        }

        if (play) {
            // With music disabled, a play request changes nothing and leaves any running track as
            // it is; stop requests below run regardless of the flag.
            if (musicEnabled) {
                // Play
                if (scene == Scene.Menu) {
                    // Entering a scene stops the other scene's track first, so menu and background
                    // music never loop together.
                    if (background != null && background.isPlaying()) {
                        background.stop();
                    }

                    if (menuMusic != null && !menuMusic.isPlaying()) {
                        menuMusic.setLooping(true);
                        menuMusic.play();
                    }
                } else if (scene == Scene.Play) {
                    if (menuMusic != null && menuMusic.isPlaying()) {
                        menuMusic.stop();
                    }

                    if (background != null && !background.isPlaying()) {
                        background.setLooping(true);
                        background.play();
                    }
                }
            }
        } else {
            // Stop
            if (scene == Scene.Menu) {
                if (menuMusic != null && menuMusic.isPlaying()) {
                    menuMusic.stop();
                }
            } else if (scene == Scene.Play) {
                if (background != null && background.isPlaying()) {
                    background.stop();
                }
            }
        }
    }

    public void shuffleTrack() {
        // MathUtils.random(int, int) includes both ends, so three tracks give 0, 1 or 2.
        // backgroundTracks must already exist, from load or updateMusic. The new index takes
        // effect on the next updateMusic call, which acts only on the track at that index.
        trackIndex = MathUtils.random(0, backgroundTracks.size() - 1);
    }
}
