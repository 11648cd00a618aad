package app.play;

import app.dialog.ProblemPopup;

import app.sound.Localization;
import app.sound.Services;
import app.sound.SoundManager;

import b3.b_2;
import b3.e_2;
import b3.i_2;

import c3.a_2;

import com.cyrira.ancientbubble.GameApp;

import d2.p_2;

import d3.k_2;

import f3.s0_2;

import game.grid.MapNodePos;
import game.grid.PlatformBridge;
import game.grid.Prefs;

import game.spine.SpineActor;

import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.UiBuilder;

import game.ui.widgets.AnimatedImage;
import game.ui.widgets.LevelButton;
import game.ui.widgets.LoadingDots;
import game.ui.widgets.PressableImage;
import game.ui.widgets.SmallCoinCountPanel;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;

import j2.m_2;

import k2.o_2;

import y2.g_2;
import y2.h_2;
import y2.n_2;

import java.util.ArrayList;

public class LevelMapScreen extends GamePage{

    SmallCoinCountPanel rewardActor;
    ArrayList<LevelButton> levelNodes;
    private k_2 scrollPane;
    private ArrayList<MapNodePos> nodePositions;

    private int chapter;
    private float scale;
    /**
     * Vertical offset added each time the position list wraps.
     */
    private final int startY = 10286;
    private static boolean introPlayed = false;

    private s0_2.a_2 pendingTask;

    public LevelMapScreen() {
        super();
    }

    @Override
    public void initStage(){
        ready = false;
        addLayer(stage = new e_2());

        c2.e_2 am = ((GameApp) b2.i_2.a.q()).getAssetManager();
        // Without an asset manager the stage stays empty. ready is still false at that point.
        if (am == null) return;

        b_2 logo = new TextureActor(new o_2(am.C("backgrounds/logo.jpg", m_2.class)));
        logo.n0((getPageWidth() - logo.I()) / 2, ((getPageHeight() - logo.y()) / 2));
        this.stage.F0(logo);

        b_2 point = new LoadingDots(new o_2(am.C("backgrounds/point_Type3.png", m_2.class)));
        // The loading dots sit 50 below the logo's L(), centered as a 640-wide strip.
        point.n0((getPageWidth() - 640.0f) / 2, logo.L() - 50);
        this.stage.F0(point);
	}

    @Override
    public void buildPage() {
        super.buildPage();

        Services.getInstance().getPlatform().logEvent("Page_LevelStage", this.getClass().getSimpleName());
        Services.getInstance().getPlatform().setScreenName("Level");

        clearPage();
        Services.getInstance().getPlatform().showBanner();

        // Every Prefs key on this screen uses chapter 3.
        chapter = 3;

        // Marks the chapter active once and flushes only when the flag changes.
        if (!Prefs.getBoolOr(chapter + "_Active1", false))
        {
            Prefs.putBool(chapter + "_Active1", true);
            Prefs.flush();
        }

        buildMap();
    }

    @Override
    public void loadAssets() {
        c2.e_2 assets = this.getAssets();

        p_2.b_2 tutParams = new p_2.b_2();
        tutParams.g = tutParams.f = m_2.b_2.Linear;
        assets.Y("backgrounds/level_bg0.png", m_2.class, tutParams);
        assets.Y("backgrounds/level_bg1.png", m_2.class, tutParams);
        assets.Y("backgrounds/level_bg2.png", m_2.class, tutParams);
        assets.Y("backgrounds/level_bg3.png", m_2.class, tutParams);
        assets.Y("backgrounds/level_bg4.png", m_2.class, tutParams);
        assets.Y("backgrounds/level_bg5.png", m_2.class, tutParams);
        assets.Y("backgrounds/level_bg6.png", m_2.class, tutParams);
        assets.Y("backgrounds/level_bg7.png", m_2.class, tutParams);
        assets.Y("backgrounds/blue_sky_bg.jpg", m_2.class, tutParams);

        d2.o_2.a_2 atlasParams = new d2.o_2.a_2();
        assets.Y(GameConfig.spineFolder + "purple_dinosaur.atlas", k2.n_2.class, atlasParams);
        assets.Y(GameConfig.spineFolder + "dragon_purple_level.atlas", k2.n_2.class, atlasParams);

        assets.k();
    }

    @Override
    public void unloadAssets() {
        // Dropping scrollPane makes click handlers skip the scroll check instead of calling into a
        // released pane.
        if (levelNodes != null){
            this.levelNodes.clear();
            this.levelNodes = null;
        }

        if (this.pendingTask != null) {
            this.pendingTask.a();
        }

        this.scrollPane = null;

        c2.e_2 am = ((GameApp) b2.i_2.a.q()).getAssetManager();
        if (am == null) return;

        // Each file is unloaded only if still present. This list must match the paths queued in
        // loadAssets.
        if (am.W("backgrounds/level_bg0.png"))
            am.e0("backgrounds/level_bg0.png");
        if (am.W("backgrounds/level_bg1.png"))
            am.e0("backgrounds/level_bg1.png");
        if (am.W("backgrounds/level_bg2.png"))
            am.e0("backgrounds/level_bg2.png");
        if (am.W("backgrounds/level_bg3.png"))
            am.e0("backgrounds/level_bg3.png");
        if (am.W("backgrounds/level_bg4.png"))
            am.e0("backgrounds/level_bg4.png");
        if (am.W("backgrounds/level_bg5.png"))
            am.e0("backgrounds/level_bg5.png");
        if (am.W("backgrounds/level_bg6.png"))
            am.e0("backgrounds/level_bg6.png");
        if (am.W("backgrounds/level_bg7.png"))
            am.e0("backgrounds/level_bg7.png");
        if (am.W("backgrounds/blue_sky_bg.jpg"))
            am.e0("backgrounds/blue_sky_bg.jpg");
        if (am.W(GameConfig.spineFolder + "purple_dinosaur.atlas"))
            am.e0(GameConfig.spineFolder + "purple_dinosaur.atlas");
        if (am.W(GameConfig.spineFolder + "dragon_purple_level.atlas"))
            am.e0(GameConfig.spineFolder + "dragon_purple_level.atlas");
	}

    private void buildMap()
    {
        // Maps the 640-unit design width to the page. Example: 1080 / 640 = 1.6875.
        scale = (float)getPageWidth() / 640.0f;

        e_2 stageOffset = new e_2();
        stageOffset.n0(0, 0);
        this.addLayer(stageOffset);

        float width = getPageWidth();
        float viewWidth = getPageWidth();
        e_2 scrollContent = new e_2();

        e_2 content = new e_2();
        // Centers the 640-wide content horizontally before scaling.
        content.n0((getPageWidth() - 640.0f) / 2, 0);
        scrollContent.F0(content);

        e_2 mapContent = new e_2();
        content.F0(mapContent);

        float virtualW = getPageWidth();
        float virtualH = getPageHeight();

        int lastLevel = Prefs.getLayoutFor(chapter);

        loadNodePositions();
        levelNodes = new ArrayList<>(lastLevel);

        int index = 1;
        int y2 = 0;

        b_2 mapPiece = new TextureImage(new o_2(AtlasCache.loadSpineSkeleton("backgrounds/blue_sky_bg.jpg")));
        // The first sky strip starts 200 below the map origin, so its motion never uncovers the
        // bottom.
        mapPiece.n0(0, -200);
        mapPiece.j(a_2.g(a_2.B(
            a_2.h(0,-50, 4f),
            a_2.h(0,100, 8f),
            a_2.h(0,-50, 4f))));
        mapContent.F0(mapPiece);

        mapPiece = new TextureImage(new o_2(AtlasCache.loadSpineSkeleton("backgrounds/level_bg0.png")));
        mapPiece.n0(0, 0);
        mapContent.F0(mapPiece);

        addLevelEffects(mapContent, 0, 0);

        for (int i = 1; i <= lastLevel; i++) {
            // Positions wrap: level i uses entry (i - 1) mod the list size. An empty position list
            // makes this a division by zero whenever lastLevel is at least 1.
            int nodeIdx = (i - 1) % nodePositions.size();
            boolean opened = Prefs.isActive(chapter, i);
            int eClick = Prefs.getStarAt(chapter, i);
            // Level 1 is always playable, whatever Prefs says.
            if(i <= 1) opened = true;
            LevelButton node = new LevelButton(i, eClick, opened);

            // Node positions repeat, shifted up by startY, each time the position list wraps
            float y = nodePositions.get(nodeIdx).row - node.y() / 2 + y2 * startY;

            node.n0(nodePositions.get(nodeIdx).col - node.I() / 2, y);
            content.F0(node);

            levelNodes.add(node);

            // At most one background piece is added per level. It is added once a node's L()
            // passes the current piece's L() plus y(). t marks where the new piece starts, and its
            // effects are offset from t.
            if(node.L() > mapPiece.L() + mapPiece.y())
            {
                float t = (float)(mapPiece.L() + mapPiece.y());
                // Only even indexes (0, 2, 4, 6) get a sky strip behind the piece and a cloud.
                // ocepan shifts that strip by -100 at index 0 and +200 at index 4.
                int tmp = index % 2;
                if (tmp == 0){
                    int ocepan = index == 0 ? -100 : index == 4 ? 200 : 0;
                    b_2 sky = new TextureImage(new o_2(AtlasCache.loadSpineSkeleton("backgrounds/blue_sky_bg.jpg")));
                    sky.n0(0, t - 600 + ocepan);
                    sky.j(a_2.g(a_2.B(
                        a_2.h(0,-50, 4f),
                        a_2.h(0,100, 8f),
                        a_2.h(0,-50, 4f))));
                        
                    mapContent.I0(mapPiece, sky);

                }
                mapPiece = new TextureImage(new o_2(AtlasCache.loadSpineSkeleton("backgrounds/level_bg" + index + ".png")));
                mapPiece.n0(0, t);
                mapContent.F0(mapPiece);
                addLevelEffects(mapContent, index, t);

                if (tmp == 0) {
                    b_2 cloud = createCloud(t - 100);
                    mapContent.F0(cloud);
                }
        
                index++;
                // Pieces after bg0 run 1..7 and then restart at 0, so the eight level_bg files
                // loaded in loadAssets must all exist.
                if (index > 7) index = 0;
            }

            // y2 moves up only after the last position is used, so the next level starts a new
            // copy. Example: with 100 positions, level 101 gets nodeIdx 0 and y2 = 1, so it sits
            // at that entry's row plus 10286.
            if (nodeIdx == nodePositions.size() - 1) y2 ++;

            final int level = i;
            final float fy = y;
            final e_2 tableMap = content;
            node.bindClick(a_2.t(() -> {
                if (scrollPane != null && scrollPane.v1()) return;
                // Levels above 720 never start. A popup is added to the scrolling content at the
                // node's height, so it scrolls with the map.
                if (level > 720){
                    ProblemPopup ops = new ProblemPopup(Localization.getInstance().get("problem_game_level"), (getPageWidth() - 640.0f) / 2 + 50, fy + 120);
                    ops.disableBlur();
                    ops.animateIn();
                    tableMap.F0(ops);
                    return;
                }
                // Mode and level are saved and flushed before the event is dispatched, so whatever
                // handles ONE_MISSION reads the chosen level.
                Prefs.setCurrentMode(chapter);
                Prefs.setCurrentLevel(chapter, level);
                Prefs.flush();
                Services.getInstance().dispatch(Services.SoundEvent.ONE_MISSION);
            }));
        }

        int level = Prefs.getCurrentLevel(chapter);
        // The highlighted level is capped at defaultLevelMaxCount. It may still exceed the number
        // of nodes built, which the next check guards.
        if(level > GameConfig.defaultLevelMaxCount) level = GameConfig.defaultLevelMaxCount;
        if (level - 1 < levelNodes.size())
            levelNodes.get(level - 1).showActiveEffect();

        // Needs at least one node. The map height is the last node's L() plus 500 of headroom.
        float maxY = levelNodes.get(levelNodes.size() - 1).L() + 500.0f;
        content.s0(640.0f, maxY);
        mapContent.s0(scrollContent.I(), content.y());

        // The 640-wide map is scaled by scale, and the scroll content height is multiplied to
        // match. Example: page width 720 gives scale 1.125 and a 720-wide map.
        content.l0(4);
        content.q0(scale);
        scrollContent.s0(getPageWidth(), content.y() * scale);

        // The scroll area is 140 shorter than the page.
        float scrollH = getPageHeight() - 140;

        e_2 viewport = new e_2();
        viewport.s0(scrollContent.I(), scrollContent.y());
        viewport.F0(scrollContent);

        this.scrollPane = new k_2(viewport);
        this.scrollPane.s0(getPageWidth(), scrollH);
        stageOffset.F0(this.scrollPane);
        this.scrollPane.f1();

        // Tự động cuộn đến level đang chơi
        float targetY = levelNodes.get(level - 1).L() * scale - getPageHeight() / 2;
        float scrollY = targetY / this.scrollPane.o1();
        this.scrollPane.A1(1 - scrollY);
        this.scrollPane.F1();

        e_2 hud = new e_2();
        hud.n0(0, 3);
        stageOffset.F0(hud);

        PressableImage homeButton = new PressableImage(AtlasCache.getPlayAtlas().j("btn_home"));
        homeButton.n0(5, 0);
        homeButton.bindAction(a_2.t(()-> Services.getInstance().dispatch(Services.SoundEvent.HOME)));
        
        hud.F0(homeButton);
        
        PressableImage achieveButton = new PressableImage(AtlasCache.getPlayAtlas().j("btn_achieve"));
        achieveButton.n0(getPageWidth() - achieveButton.I() - 5, 0);
        achieveButton.bindAction(a_2.t(()-> Services.getInstance().getPlatform().showAchievements()));
        
        hud.F0(achieveButton);

        PressableImage leaderboardButton = new PressableImage(AtlasCache.getPlayAtlas().j("btn_leaderboard"));
        leaderboardButton.n0(achieveButton.J() - leaderboardButton.I() - 10, 0);
        leaderboardButton.bindAction(a_2.t(this::submitTotalStars));

        hud.F0(leaderboardButton);

        rewardActor = new SmallCoinCountPanel();
        rewardActor.n0(15, getPageHeight() - 320);
        stageOffset.F0(rewardActor);

        PressableImage rewardButton = new PressableImage(AtlasCache.getPlayAtlas().j("btn_reward"));
        rewardButton.n0(rewardActor.J() + (rewardActor.I() - rewardButton.I()) / 2, rewardActor.L() + rewardActor.y() - 27);
        stageOffset.I0(rewardActor, rewardButton);
        rewardButton.bindAction(a_2.t(()->{
            PlatformBridge.ConfirmListener listener = new PlatformBridge.ConfirmListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    // The reward is granted from onCancel. The button is removed first, so it can
                    // be claimed once per map build.
                    rewardButton.a0();

                    // Coins fly to the reward panel's (0, 0) converted through V.
                    n_2 pos = rewardActor.V(new n_2(0, 0));
                    showCoinReward(pos.a, pos.b, 100);
                }
            };

            Services.getInstance().getPlatform().showRewardedVideo(listener);
        }));

        b_2 spine = createDinosaur();
        stageOffset.F0(spine);

        // introPlayed is static, so it outlives this screen. The first map build in a run shows no
        // interstitial, and every later build does.
        if (introPlayed){
            Services.getInstance().getPlatform().showInterstitial(GameConfig.SpawnMode.Random);
        }else{
            introPlayed = true;
        }
    }

    /**
     * Sums stars over levels 1..getLastLevel, not over the nodes shown on the map.
     */
    private void submitTotalStars() {
        int lastLevel = Prefs.getLastLevel(chapter);
        int totalStars = 0;

        for(int i = 1; i <= lastLevel; i++) {
            int stars = Prefs.getStarAt(chapter, i);
            totalStars += stars;
        }

        Services.getInstance().getPlatform().submitScore(totalStars);
    }

    private b_2 createCloud(float y)
    {
        k2.n_2.a_2 tx = AtlasCache.getPlayAtlas().j("cloud");
        b_2 group = new TextureImage(tx);
        group.g0(1,1,1,0.8f);
        group.u0(i_2.disabled);
        animateCloud(group, y + h_2.m(-100, 100));

        return group;
    }

    private void animateCloud(b_2 group, float originalY) {
        if (group == null) return;
        
        // Each pass starts fully off the left edge and moves to the page width. The trailing
        // runnable starts the next pass, so the loop runs for the actor's life.
        group.n0(-group.I(), originalY);
        float dx = (float)getPageWidth();
        group.j(
            a_2.B(
            a_2.k(dx, originalY, h_2.m(12, 15)),
            a_2.e(h_2.m(3, 6)),
            a_2.t( new Runnable(){
                public void run() {
                    b_2 node = group;
                    if(node != null)
                        animateCloud(group, originalY);
                }
            })
        ));
    }

    /**
     * Same endless loop as the clouds. The fly sound plays at the start of every pass, after the
     * delay.
     */
    private void animateDragonFly(b_2 image) {
        if (image == null) return;
            
        image.n0(-image.I(), h_2.m(100,800));

        image.j(
            a_2.D(
                a_2.e(h_2.m(2,4)),
                a_2.t(new Runnable(){
                    public void run() {
                        SoundManager.getInstance().playSound(SoundManager.SoundId.MapDragonFly);
                    }
                }),
                a_2.k(this.getPageWidth() + 80, image.L() + h_2.m(-200,200), h_2.k(2.2f, 2.5f)),
                a_2.e(h_2.m(4,6)),
                a_2.t( new Runnable(){
                    public void run() {
                        b_2 node = image;
                        if(node != null)
                            animateDragonFly(image);
                    }
                })
            )
        );
    }
	
	private b_2 createDinosaur() {
        b_2 image = new SpineActor("purple_dinosaur", AtlasCache.loadAtlas("spine/purple_dinosaur.atlas"), 0.27f);
        image.u0(i_2.disabled);
        animateDragonFly(image);
        return image;
    }

    private void showCoinReward(float x, float y, int coin)
    {
        e_2 intent = new e_2();
        this.addLayer(intent);

        b_2 blur = new TextureImage(AtlasCache.getDialogAtlas().j("blur"));
        blur.s0(getPageWidth(), getPageHeight());
        intent.F0(blur);

        float sx = (float)getPageWidth() / 2;
        float sy = (float)getPageHeight() / 2;
        // Ten coins are spawned on a 50-unit grid around the page center.
        for (int i = 0; i < 10; i++) 
        {
            TextureImage item = new TextureImage(AtlasCache.getDialogAtlas().j("coin"));
            item.l0(1);
            item.q0(0.1f);
            item.n0(sx + 50 * h_2.m(-3, 3), sy + 50 * h_2.m(-3, 3));

            intent.F0(item);
            item.j(
                a_2.C(
                    a_2.y(1.2f, 1.2f, 0.5f, g_2.Q),
                    a_2.e(0.5f),
                    a_2.k(x, y, 0.4f),
                    a_2.t( new Runnable(){
                        public void run() {
                            item.a0();
                            // Only this branch credits coins, and it also removes the layer. The
                            // credit and the closing of the overlay therefore happen together.
                            if (intent.T0().b == 1){
                                intent.a0();
                                Prefs.addCoin(coin);
                                Prefs.flush();
                                if (rewardActor != null)
                                    rewardActor.setCoinCount(Prefs.getCoin());
                            }
                        }
                    })
                )
            );
        }
	}

    private void loadNodePositions() {
        this.nodePositions = new ArrayList<>();

        String content = UiBuilder.loadTextAsset("levels/level_pos.xml");
        String[] lines = content.split("\r\n", -1);

        for(String line : lines) {
            String[] cell = line.split(",", -1);
            if(cell.length == 2) {
                // Column is shifted right by 55 and the row is flipped against 10233. Only lines
                // split on "\r\n" with exactly two comma fields are kept. Only the second field is
                // trimmed, so the first must be a bare integer.
                nodePositions.add(new MapNodePos(Integer.parseInt(cell[0])+55, 10233 - Integer.parseInt(cell[1].trim())));
            }
        }
    }

    /**
     * Decorations depend on the background index, and index 5 gets none. y is the bottom of the
     * piece, and every offset is relative to it.
     */
    private void addLevelEffects(e_2 mapContent, int index, float y) {
        if (index == 2)
        {
            AnimatedImage flame = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
            flame.n0(40, y + 412);
            mapContent.F0(flame);
            flame.restart();
        }
        else if(index == 3)
        {
            SpineActor spine = new SpineActor("dragon_purple_level", AtlasCache.loadAtlas("spine/dragon_purple_level.atlas"), 0.21f);
            spine.n0(150 - spine.I() / 2, 260 + y);
            spine.applyScale(GameConfig.defaultScale);
            spine.u0(i_2.disabled);
            mapContent.F0(spine);

            AnimatedImage fall = new AnimatedImage("effects/fall1.p", AtlasCache.getPlayAtlas());
            fall.n0(50, y + 85);
            mapContent.F0(fall);
            fall.restart();

            fall = new AnimatedImage("effects/fall1.p", AtlasCache.getPlayAtlas());
            fall.n0(580, y + 254);
            mapContent.F0(fall);
            fall.restart();
        }
        else if(index == 6)
        {
            SpineActor spine = new SpineActor("dragon_purple_level", AtlasCache.loadAtlas("spine/dragon_purple_level.atlas"), 0.21f);
            spine.n0(180 - spine.I() / 2, y - 100);
            spine.applyScale(GameConfig.defaultScale);
            spine.u0(i_2.disabled);
            mapContent.F0(spine);

            AnimatedImage star = new AnimatedImage("effects/star_glisten.p", AtlasCache.getPlayAtlas());
            star.n0(500, y + 775);
            mapContent.F0(star);
            star.restart();
        }
        else if(index == 7)
        {
            AnimatedImage snow = new AnimatedImage("effects/snow.p", AtlasCache.getPlayAtlas());
            snow.n0(snow.I() / 2, 100 + y);
            mapContent.F0(snow);
            snow.restart();

            AnimatedImage blue_light = new AnimatedImage("effects/blue_light.p", AtlasCache.getPlayAtlas());
            blue_light.n0(150, y - 270);
            mapContent.F0(blue_light);
            blue_light.restart();

            AnimatedImage star = new AnimatedImage("effects/star_glisten.p", AtlasCache.getPlayAtlas());
            star.n0(0, y + 550);
            mapContent.F0(star);
            star.restart();
        }
        else if(index == 1)
        {
            AnimatedImage fall = new AnimatedImage("effects/fall.p", AtlasCache.getPlayAtlas());
            fall.n0(570, y + 1030);
            mapContent.F0(fall);
            fall.restart();
        }
        else if(index == 0)
        {
            AnimatedImage fall = new AnimatedImage("effects/fall.p", AtlasCache.getPlayAtlas());
            fall.n0(550, y + 765);
            mapContent.F0(fall);
            fall.restart();
        }
        else if(index == 4)
        {
            AnimatedImage fall = new AnimatedImage("effects/lava.p", AtlasCache.getPlayAtlas());
            fall.n0(270, y + 470);
            mapContent.F0(fall);
            fall.restart();

            fall = new AnimatedImage("effects/lava.p", AtlasCache.getPlayAtlas());
            fall.n0(120, y + 400);
            mapContent.F0(fall);
            fall.restart();

            fall = new AnimatedImage("effects/lava.p", AtlasCache.getPlayAtlas());
            fall.n0(460, y + 720);
            mapContent.F0(fall);
            fall.restart();
        }
	}

    @Override
    protected void showFallbackPage() {
        Services.getInstance().dispatch(Services.SoundEvent.HOME);
    }
}
