package app.play;

import b2.Gdx;

import b3.Actor;
import b3.Group;
import b3.InputEvent;
import b3.Touchable;

import c2.AssetManager;

import com.cyrira.ancientbubble.GameApp;

import d2.TextureAtlasLoader;
import d2.TextureLoader;

import e3.ClickListener;

import j2.Texture;

import k2.TextureAtlas;
import k2.TextureRegion;

import actors.IntroScreen;
import actors.SimpleIntroScreen;

import app.dialog.ExitDialog;

import app.sound.Services;
import app.sound.SoundManager;

import game.grid.Prefs;

import game.ui.AtlasCache;
import game.ui.GameConfig;

import game.ui.widgets.LoadingDots;
import game.ui.widgets.TextureActor;

import spine.SpineActor;

public class HomePage extends GamePage {

	public HomePage() {
		super();
	}

	@Override
	public void initStage() {
		super.initStage();
		// The stage group already exists at this point, so with no asset manager the page stays
		// empty rather than failing.
		if (((GameApp) Gdx.a.q()).getAssetManager() == null)
			return;

		TextureRegion splashTex = AtlasCache.loadSpineSkeleton("backgrounds/logo.jpg");
		if (splashTex != null) {
			Actor splashBg = new TextureActor(splashTex);
			splashBg.n0((this.i0() - splashBg.I()) / 2f,
					(this.f0() - splashBg.y()) / 2f);
			this.stage.F0(splashBg);

			//Loading
			Actor loadingBg = new LoadingDots(AtlasCache
					.loadSpineSkeleton("backgrounds/point_Type3.png"));
			// The dots are placed from the splash actor, so they are only added along with it. The
			// 640 matches the viewport's minimum width; with i0() at 800 the offset is 80.
			loadingBg.n0((this.i0() - 640) / 2f, splashBg.L() - 50f);
			this.stage.F0(loadingBg);
		}
	}

	@Override
	public void unloadAssets() {
		AssetManager assetManager = ((GameApp) Gdx.a.q()).getAssetManager();
		if (assetManager == null)
			return;

		// Every removal is guarded by W on the same path, so assets that were never loaded, such
		// as the intro ones, are skipped.
		if (assetManager.W(GameConfig.spineFolder + "sleep.atlas")) {
			assetManager.e0(GameConfig.spineFolder + "sleep.atlas");
		}
		if (assetManager.W(GameConfig.spineFolder + "intro1.atlas")) {
			assetManager.e0(GameConfig.spineFolder + "intro1.atlas");
		}
		if (assetManager.W("backgrounds/intro_bg1.jpg")) {
			assetManager.e0("backgrounds/intro_bg1.jpg");
		}
		if (assetManager.W("backgrounds/intro_bg2.jpg")) {
			assetManager.e0("backgrounds/intro_bg2.jpg");
		}
		if (assetManager.W("backgrounds/dream_bg.png")) {
			assetManager.e0("backgrounds/dream_bg.png");
		}

		if (assetManager.W("backgrounds/home_bg.jpg")) {
			assetManager.e0("backgrounds/home_bg.jpg");
		}
		if (assetManager.W(GameConfig.spineFolder + "home.atlas")) {
			assetManager.e0(GameConfig.spineFolder + "home.atlas");
		}
		if (assetManager.W(GameConfig.spineFolder + "title.atlas")) {
			assetManager.e0(GameConfig.spineFolder + "title.atlas");
		}
	}

	@Override
	public void buildPage() {
		super.buildPage();

		Services.getInstance().getPlatform().logEvent("Page_HomeStage", this.getClass().getSimpleName());
		Services.getInstance().getPlatform().logScreen("Game");
		X();
		Services.getInstance().getPlatform().refresh();
		SoundManager.getInstance().updateMusic(SoundManager.Scene.Menu, true);

		//BG
		float bgWidth = i0(), bgHeight = f0();
		Actor bgActor = new TextureActor(AtlasCache.loadSpineSkeleton("backgrounds/home_bg.jpg"));
		// The larger ratio makes both scaled sizes reach at least bgWidth and bgHeight. For
		// example, bgWidth 800, bgHeight 1344, I() 640 and y() 1280 give max(1.25, 1.05) = 1.25,
		// so the arguments become 800 by 1600.
		float scaleFactor = Math.max(bgWidth / bgActor.I(), bgHeight / bgActor.y());
		bgActor.s0(bgActor.I() * scaleFactor, bgActor.y() * scaleFactor);
		bgActor.n0(-(bgActor.I() - bgWidth) / 2f, -(bgActor.y() - bgHeight) / 2f);
		R(bgActor);

		//Bubble
		SpineActor leftBubbleActor = new SpineActor("home_bubble_left",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		leftBubbleActor.n0(0f, 88f);
		leftBubbleActor.applyScale(GameConfig.defaultScale);
		leftBubbleActor.u0(Touchable.disabled);
		R(leftBubbleActor);
		SpineActor rightBubbleActor = new SpineActor("home_bubble_right",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		rightBubbleActor.n0(i0() - rightBubbleActor.I(), 4f);
		rightBubbleActor.applyScale(GameConfig.defaultScale);
		rightBubbleActor.u0(Touchable.disabled);
		R(rightBubbleActor);

		//Trees
		SpineActor treeActor = new SpineActor("home_tree",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		treeActor.n0(i0() - treeActor.I(), 500f);
		treeActor.applyScale(GameConfig.defaultScale);
		treeActor.u0(Touchable.disabled);
		R(treeActor);

		//Dragon left
		SpineActor dragonLeftActor = new SpineActor("dragon_left",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		dragonLeftActor.n0(0f, 850f);
		dragonLeftActor.applyScale(GameConfig.defaultScale);
		dragonLeftActor.u0(Touchable.disabled);
		R(dragonLeftActor);
		//Dragon right
		SpineActor dragonRightActor = new SpineActor("dragon_right",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		dragonRightActor.n0(i0() - dragonRightActor.I(), 850f);
		dragonRightActor.applyScale(GameConfig.defaultScale);
		dragonRightActor.u0(Touchable.disabled);
		R(dragonRightActor);

		//Caveman
		SpineActor cavemanActor = new SpineActor("home_char",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		cavemanActor.n0((i0() - cavemanActor.I()) / 2f + 50f, 390f);
		cavemanActor.applyScale(GameConfig.defaultScale);
		R(cavemanActor);
		cavemanActor.k(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound(SoundManager.SoundId.CavemanSaying);
			}
		});

		//Pet Dino
		SpineActor dinoPetActor = new SpineActor("dragon_orange",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		// Placed from the caveman's values, so the caveman must be positioned first.
		dinoPetActor.n0(cavemanActor.J() + cavemanActor.I() - 80f, cavemanActor.L() - 65f);
		dinoPetActor.applyScale(GameConfig.defaultScale);
		R(dinoPetActor);
		dinoPetActor.k(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound(SoundManager.SoundId.DinoPetSaying);
			}
		});

		//Purple dragon
		SpineActor hint = new SpineActor("dragon_purple",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		hint.n0(0f, cavemanActor.L() + cavemanActor.y());
		hint.applyScale(GameConfig.defaultScale);
		R(hint);
		hint.k(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound(SoundManager.SoundId.ShowLevelMission);
			}
		});

		//Play button
		SpineActor playBtnActor = new SpineActor("home_play",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "home.atlas"),
				0.32f);
		playBtnActor.n0((i0() - playBtnActor.I()) / 2f, 35f);
		playBtnActor.applyScale(GameConfig.defaultScale);
		// The play art takes no touch; taps are handled by the 240 by 240 levelButton group added
		// below.
		playBtnActor.u0(Touchable.disabled);
		R(playBtnActor);
		//Title
		SpineActor titleActor = new SpineActor("title",
				AtlasCache.loadAtlas(GameConfig.spineFolder + "title.atlas"),
				0.288f);
		titleActor.n0((i0() - titleActor.I()) / 2f, f0() - titleActor.y() - 100f);
		titleActor.applyScale(GameConfig.defaultScale);
		titleActor.u0(Touchable.disabled);
		R(titleActor);

		//Level
		final Group levelButton = new Group();
		levelButton.s0(240f, 240f);
		levelButton.n0((this.i0() - levelButton.I()) / 2f,
				playBtnActor.L() + 115f);
		levelButton.l0(1);
		R(levelButton);
		levelButton.k(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSound(SoundManager.SoundId.Click);
				// Touch is turned off before the screen change so repeated taps do not start
				// further changes.
				levelButton.u0(Touchable.disabled);
				Services.getInstance().changeScreen(Services.ScreenType.LEVEL);
			}
		});

		//Show Intro
		if (!Prefs.getBool("IsViewIntro")) {
			Prefs.putBool("IsViewIntro", true);
			Actor introPage = null;
			if (!Prefs.getBool("IsViewIntroFull")) {
				introPage = new IntroScreen();
				Prefs.putBool("IsViewIntroFull", true);
			} else {
				introPage = new SimpleIntroScreen();
			}
			// Both flags are flushed before the intro is shown.
			Prefs.flush();
			introPage.n0((i0() - introPage.I()) / 2f, (f0() - introPage.y()) / 2f);
			introPage.l0(1);
			// The larger ratio makes the intro cover the whole page.
			scaleFactor = Math.max(i0() / introPage.I(), f0() / introPage.y());
			introPage.q0(scaleFactor);
			R(introPage);
		}
	}

	@Override
	public void loadAssets() {
		AssetManager assets = this.getAssets();

		TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
		params.g = params.f = Texture.TextureFilter.Linear;
		// Each path is queued only behind a W check, the same paths that unloadAssets removes.
		if (!assets.W("backgrounds/home_bg.jpg"))
			assets.Y("backgrounds/home_bg.jpg", Texture.class, params);
		TextureAtlasLoader.TextureAtlasParameter paramAtlas = new TextureAtlasLoader.TextureAtlasParameter();
		if (!assets.W(GameConfig.spineFolder + "home.atlas"))
			assets.Y(GameConfig.spineFolder + "home.atlas", TextureAtlas.class, paramAtlas);
		if (!assets.W(GameConfig.spineFolder + "title.atlas"))
			assets.Y(GameConfig.spineFolder + "title.atlas", TextureAtlas.class, paramAtlas);
		assets.k();
	}

	@Override
	protected void showFallbackPage() {
		// Reached when back or escape finds no dialog left in PageStack.
		R(new ExitDialog());
	}
}
