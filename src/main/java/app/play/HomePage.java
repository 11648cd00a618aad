/*
 * Home screen. initStage shows a centered splash logo with loading dots, and loadAssets queues the
 * home background and two atlases and blocks until they load. buildPage clears the stage, starts
 * menu music, covers the view with the scaled background, and places spine animations either
 * against the viewport edges or relative to the caveman. It also adds a click area that opens the
 * level screen and, while the IsViewIntro flag is unset, overlays an intro. unloadAssets frees
 * whichever home and intro assets are loaded.
 */
package app.play;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.assets.AssetManager;

import com.cyrira.ancientbubble.GameApp;

import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import actors.IntroScreen;
import actors.SimpleIntroScreen;

import app.dialog.RateDialog;

import app.sound.Services;
import app.sound.SoundManager;

import game.grid.Prefs;

import game.ui.AtlasCache;
import game.ui.GameConfig;

import game.ui.widgets.LoadingDots;
import game.ui.widgets.TextureActor;

import game.spine.SpineActor;

public class HomePage extends GamePage {

	public HomePage() {
		super();
	}

	@Override
	public void initStage() {
		super.initStage();
		// With no asset manager the page keeps only the empty group from super.initStage.
		if (((GameApp) Gdx.app.getApplicationListener()).getAssetManager() == null)
			return;

		TextureRegion splashTex = AtlasCache.loadTextureRegion("backgrounds/logo.jpg");
		// A null logo region skips both the splash and the dots.
		if (splashTex != null) {
			Actor splashBg = new TextureActor(splashTex);
			splashBg.setPosition((this.getWidth() - splashBg.getWidth()) / 2f,
					(this.getHeight() - splashBg.getHeight()) / 2f);
			this.stage.addActor(splashBg);

			//Loading
			Actor loadingBg = new LoadingDots(AtlasCache
					.loadTextureRegion("backgrounds/point_Type3.png"));
			// The dots are placed from the splash actor, so they are only added along with it. The
			// 640 matches the viewport's minimum width; with getWidth() at 800 the offset is 80.
			loadingBg.setPosition((this.getWidth() - 640) / 2f, splashBg.getY() - 50f);
			this.stage.addActor(loadingBg);
		}
	}

	@Override
	public void unloadAssets() {
		AssetManager assetManager = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
		// The same null guard as initStage, so nothing is unloaded without a manager.
		if (assetManager == null)
			return;

		// Every removal is guarded by isLoaded on the same path, so assets that were never loaded, such
		// as the intro ones, are skipped.
		if (assetManager.isLoaded(GameConfig.spineFolder + "sleep.atlas")) {
			assetManager.unload(GameConfig.spineFolder + "sleep.atlas");
		}
		if (assetManager.isLoaded(GameConfig.spineFolder + "intro1.atlas")) {
			assetManager.unload(GameConfig.spineFolder + "intro1.atlas");
		}
		if (assetManager.isLoaded("backgrounds/intro_bg1.jpg")) {
			assetManager.unload("backgrounds/intro_bg1.jpg");
		}
		if (assetManager.isLoaded("backgrounds/intro_bg2.jpg")) {
			assetManager.unload("backgrounds/intro_bg2.jpg");
		}
		if (assetManager.isLoaded("backgrounds/dream_bg.png")) {
			assetManager.unload("backgrounds/dream_bg.png");
		}

		if (assetManager.isLoaded("backgrounds/home_bg.jpg")) {
			assetManager.unload("backgrounds/home_bg.jpg");
		}
		if (assetManager.isLoaded(GameConfig.spineFolder + "home.atlas")) {
			assetManager.unload(GameConfig.spineFolder + "home.atlas");
		}
		if (assetManager.isLoaded(GameConfig.spineFolder + "title.atlas")) {
			assetManager.unload(GameConfig.spineFolder + "title.atlas");
		}
	}

	@Override
	public void buildPage() {
		super.buildPage();

		Services.getInstance().getPlatform().logEvent("Page_HomeStage", this.getClass().getSimpleName());
		Services.getInstance().getPlatform().logScreen("Game");
		// clear removes every actor, including the splash group that initStage added, before the
		// menu scene is built directly on the stage root.
		clear();
		Services.getInstance().getPlatform().refresh();
		SoundManager.getInstance().updateMusic(SoundManager.Scene.Menu, true);

		//BG
		float bgWidth = getWidth(), bgHeight = getHeight();
		Actor bgActor = new TextureActor(AtlasCache.loadTextureRegion("backgrounds/home_bg.jpg"));
		// The larger ratio makes both scaled sizes reach at least bgWidth and bgHeight. For
		// example, bgWidth 800, bgHeight 1344, getWidth() 640 and getHeight() 1280 give max(1.25, 1.05) = 1.25,
		// so the arguments become 800 by 1600.
		float scaleFactor = Math.max(bgWidth / bgActor.getWidth(), bgHeight / bgActor.getHeight());
		bgActor.setSize(bgActor.getWidth() * scaleFactor, bgActor.getHeight() * scaleFactor);
		// Negative offsets of half the overflow center the enlarged image; 800 by 1600 in an 800
		// by 1344 view lands at 0, -128, cropping 128 above and below.
		bgActor.setPosition(-(bgActor.getWidth() - bgWidth) / 2f, -(bgActor.getHeight() - bgHeight) / 2f);
		addActor(bgActor);

		//Bubble
		SpineActor leftBubbleActor = new SpineActor("home_bubble_left",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		// Each home animation comes from home.atlas at scale 0.32; actors with touches disabled
		// are skipped by hit tests, so clicks reach what lies beneath them.
		leftBubbleActor.setPosition(0f, 88f);
		leftBubbleActor.setTimeScale(GameConfig.defaultScale);
		leftBubbleActor.setTouchable(Touchable.disabled);
		addActor(leftBubbleActor);
		SpineActor rightBubbleActor = new SpineActor("home_bubble_right",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		// Subtracting the actor's own width puts its right edge on the viewport's right edge; the
		// tree and right dragon use the same rule.
		rightBubbleActor.setPosition(getWidth() - rightBubbleActor.getWidth(), 4f);
		rightBubbleActor.setTimeScale(GameConfig.defaultScale);
		rightBubbleActor.setTouchable(Touchable.disabled);
		addActor(rightBubbleActor);

		//Trees
		SpineActor treeActor = new SpineActor("home_tree",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		treeActor.setPosition(getWidth() - treeActor.getWidth(), 500f);
		treeActor.setTimeScale(GameConfig.defaultScale);
		treeActor.setTouchable(Touchable.disabled);
		addActor(treeActor);

		//Dragon left
		SpineActor dragonLeftActor = new SpineActor("dragon_left",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		dragonLeftActor.setPosition(0f, 850f);
		dragonLeftActor.setTimeScale(GameConfig.defaultScale);
		dragonLeftActor.setTouchable(Touchable.disabled);
		addActor(dragonLeftActor);
		//Dragon right
		SpineActor dragonRightActor = new SpineActor("dragon_right",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		dragonRightActor.setPosition(getWidth() - dragonRightActor.getWidth(), 850f);
		dragonRightActor.setTimeScale(GameConfig.defaultScale);
		dragonRightActor.setTouchable(Touchable.disabled);
		addActor(dragonRightActor);

		//Caveman
		SpineActor cavemanActor = new SpineActor("home_char",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		// Centered and then shifted 50 to the right; the dino and purple dragon are placed from
		// this final position, so the caveman must be placed first.
		cavemanActor.setPosition((getWidth() - cavemanActor.getWidth()) / 2f + 50f, 390f);
		cavemanActor.setTimeScale(GameConfig.defaultScale);
		addActor(cavemanActor);
		// The caveman keeps its touches enabled, so a tap on it plays its line.
		cavemanActor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound(SoundManager.SoundId.CavemanSaying);
			}
		});

		//Pet Dino
		SpineActor dinoPetActor = new SpineActor("dragon_orange",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		// For a caveman at x, y with width w, the dino goes to x + w - 80, y - 65, overlapping its
		// lower right side.
		dinoPetActor.setPosition(cavemanActor.getX() + cavemanActor.getWidth() - 80f, cavemanActor.getY() - 65f);
		dinoPetActor.setTimeScale(GameConfig.defaultScale);
		addActor(dinoPetActor);
		dinoPetActor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound(SoundManager.SoundId.DinoPetSaying);
			}
		});

		//Purple dragon
		SpineActor purpleDragonActor = new SpineActor("dragon_purple",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		// Left edge, with its bottom at the caveman's top.
		purpleDragonActor.setPosition(0f, cavemanActor.getY() + cavemanActor.getHeight());
		purpleDragonActor.setTimeScale(GameConfig.defaultScale);
		addActor(purpleDragonActor);
		purpleDragonActor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound(SoundManager.SoundId.ShowLevelMission);
			}
		});

		//Play button
		SpineActor playBtnActor = new SpineActor("home_play",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		playBtnActor.setPosition((getWidth() - playBtnActor.getWidth()) / 2f, 35f);
		playBtnActor.setTimeScale(GameConfig.defaultScale);
		playBtnActor.setTouchable(Touchable.disabled);
		addActor(playBtnActor);
		//Title
		SpineActor titleActor = new SpineActor("title",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "title.atlas"),
				0.288f);
		// The title uses its own atlas at 0.288 and sits 100 below the top edge.
		titleActor.setPosition((getWidth() - titleActor.getWidth()) / 2f, getHeight() - titleActor.getHeight() - 100f);
		titleActor.setTimeScale(GameConfig.defaultScale);
		titleActor.setTouchable(Touchable.disabled);
		addActor(titleActor);

		//Level
		final Group levelButton = new Group();
		// The group has no children, so it draws nothing; its 240 by 240 bounds act as the click
		// area, starting 115 above the play animation's y.
		levelButton.setSize(240f, 240f);
		levelButton.setPosition((this.getWidth() - levelButton.getWidth()) / 2f,
				playBtnActor.getY() + 115f);
		levelButton.setOrigin(Align.center);
		addActor(levelButton);
		levelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound(SoundManager.SoundId.Click);
				// Disabling touches right away stops a second tap from asking for the level screen
				// again while it opens.
				levelButton.setTouchable(Touchable.disabled);
				Services.getInstance().showScreen(Services.Screen.LEVEL);
			}
		});

		//Show Intro
		if (!Prefs.getBool("IsViewIntro")) {
			// The flag is stored before the intro is built, so only one of the two intros is shown
			// per unset flag.
			Prefs.putBool("IsViewIntro", true);
			Actor introPage = null;
			// The full intro appears only while IsViewIntroFull is also unset; once that flag is
			// set, the simple intro is used instead.
			if (!Prefs.getBool("IsViewIntroFull")) {
				introPage = new IntroScreen();
				Prefs.putBool("IsViewIntroFull", true);
			} else {
				introPage = new SimpleIntroScreen();
			}
			// Writes both flags to storage now rather than waiting for a later flush.
			Prefs.flush();
			introPage.setPosition((getWidth() - introPage.getWidth()) / 2f, (getHeight() - introPage.getHeight()) / 2f);
			introPage.setOrigin(Align.center);
			// The intro is centered with its origin in the middle, then scaled by the larger ratio
			// so it covers the view; a 640 by 1280 intro in an 800 by 1344 view gets max(1.25,
			// 1.05) = 1.25.
			scaleFactor = Math.max(getWidth() / introPage.getWidth(), getHeight() / introPage.getHeight());
			introPage.setScale(scaleFactor);
			addActor(introPage);
		}
	}

	@Override
	public void loadAssets() {
		AssetManager assets = this.getAssets();

		TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
		// Linear filtering for both magnification and minification smooths the background when it
		// is scaled.
		params.magFilter = params.minFilter = Texture.TextureFilter.Linear;
		// Each path is queued only behind an isLoaded check, the same paths that unloadAssets removes.
		if (!assets.isLoaded("backgrounds/home_bg.jpg"))
			assets.load("backgrounds/home_bg.jpg", Texture.class, params);
		TextureAtlasLoader.TextureAtlasParameter paramAtlas = new TextureAtlasLoader.TextureAtlasParameter();
		if (!assets.isLoaded(GameConfig.spineFolder + "home.atlas"))
			assets.load(GameConfig.spineFolder + "home.atlas", TextureAtlas.class, paramAtlas);
		if (!assets.isLoaded(GameConfig.spineFolder + "title.atlas"))
			assets.load(GameConfig.spineFolder + "title.atlas", TextureAtlas.class, paramAtlas);
		// finishLoading blocks until every queued asset is loaded, so the assets are ready in
		// memory when this returns.
		assets.finishLoading();
	}

	@Override
	protected void showFallbackPage() {
		// Reached when Back or Escape finds no dialog to close; a rate dialog is added to the
		// stage instead.
		addActor(new RateDialog());
	}
}
