/*
 * Builds a scrolling level-select map for one chapter, with a level button per level laid out
 * along a repeating path, then holds it until unload. initStage shows a logo and loading dots,
 * loadAssets loads the map textures and spine atlases before returning, and buildPage clears that
 * placeholder and calls buildMap. buildMap reads node positions from a text asset, stacks
 * background pieces with particle and spine effects, puts the map in a ScrollPane scrolled to the
 * current level, and adds the HUD, reward panel and flying dinosaur. Click handlers read
 * scrollPane to ignore drags, and unloadAssets releases the nodes, the scroll pane and the same
 * asset paths.
 */
package app.play;

import app.dialog.ProblemPopup;

import app.sound.Localization;
import app.sound.Services;
import app.sound.SoundManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.cyrira.ancientbubble.GameApp;

import com.badlogic.gdx.assets.loaders.TextureLoader;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Align;

import game.grid.Position;
import game.grid.GameListener;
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

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

/**
 * A page whose lifecycle hooks (initStage, loadAssets, buildPage, unloadAssets, showFallbackPage)
 * are overridden. Map content is authored in a 640-wide space and scaled to the page width.
 */
public class LevelMapScreen extends GamePage{

    /**
     * Coin panel whose count is refreshed once a rewarded coin animation ends; null-checked there.
     */
    SmallCoinCountPanel rewardActor;
    /**
     * Entry i - 1 holds the button for level i, in build order.
     */
    ArrayList<LevelButton> levelNodes;
    private ScrollPane scrollPane;
    /**
     * Filled by loadNodePositions and reused cyclically when there are more levels than entries.
     */
    private ArrayList<Position> nodePositions;

    /**
     * Fixed to 3 in buildPage; every Prefs lookup on this page is keyed by it.
     */
    private int chapter;
    /**
     * Page width divided by 640, applied to the whole map content.
     */
    private float scale;
    private boolean ready;
    /**
     * Vertical shift added for each full pass through nodePositions.
     */
    private final int wrapOffset = 10286;
    /**
     * Static, so it outlives page instances: the first buildMap in a process skips the
     * interstitial and every later one shows it.
     */
    private static boolean introPlayed = false;

    private Timer.Task pendingTask;

    public LevelMapScreen() {
        super();
    }

    /**
     * Placeholder content shown while loading. The stage group is added even when no asset manager
     * exists, in which case it stays empty.
     */
    @Override
    public void initStage(){
        ready = false;
        addActor(stage = new Group());

        // The cast requires the application listener to be a GameApp; any other listener type
        // throws ClassCastException.
        com.badlogic.gdx.assets.AssetManager am = ((GameApp) com.badlogic.gdx.Gdx.app.getApplicationListener()).getAssetManager();
        if (am == null) return;

        // AssetManager.get needs this texture already loaded.
        Actor logo = new TextureActor(new TextureRegion(am.get("backgrounds/logo.jpg", Texture.class)));
        logo.setPosition((getWidth() - logo.getWidth()) / 2, ((getHeight() - logo.getHeight()) / 2));
        this.stage.addActor(logo);

        Actor point = new LoadingDots(new TextureRegion(am.get("backgrounds/point_Type3.png", Texture.class)));
        // The loading dots sit 50 below the logo's getY(), centered as a 640-wide strip.
        point.setPosition((getWidth() - 640.0f) / 2, logo.getY() - 50);
        this.stage.addActor(point);
	}

    @Override
    public void buildPage() {
        // The superclass build runs first, then analytics, then clear() removes the initStage
        // placeholder before the map is added.
        super.buildPage();

        Services.getInstance().getPlatform().logEvent("Page_LevelStage", this.getClass().getSimpleName());
        Services.getInstance().getPlatform().logScreen("Level");

        clear();
        Services.getInstance().getPlatform().showBanner();

        // The key below becomes "3_Active1"; the check only writes and flushes on the first visit.
        chapter = 3;

        if (!Prefs.getBoolOr(chapter + "_Active1", false))
        {
            Prefs.putBool(chapter + "_Active1", true);
            Prefs.flush();
        }

        buildMap();
    }

    /**
     * All textures share linear filtering, which smooths them when the map is scaled by width /
     * 640. finishLoading blocks until every queued asset is ready, so buildMap can use them
     * straight away.
     */
    @Override
    public void loadAssets() {
        com.badlogic.gdx.assets.AssetManager assets = this.getAssets();

        TextureLoader.TextureParameter tutParams = new TextureLoader.TextureParameter();
        tutParams.magFilter = tutParams.minFilter = Texture.TextureFilter.Linear;
        assets.load("backgrounds/level_bg0.png", Texture.class, tutParams);
        assets.load("backgrounds/level_bg1.png", Texture.class, tutParams);
        assets.load("backgrounds/level_bg2.png", Texture.class, tutParams);
        assets.load("backgrounds/level_bg3.png", Texture.class, tutParams);
        assets.load("backgrounds/level_bg4.png", Texture.class, tutParams);
        assets.load("backgrounds/level_bg5.png", Texture.class, tutParams);
        assets.load("backgrounds/level_bg6.png", Texture.class, tutParams);
        assets.load("backgrounds/level_bg7.png", Texture.class, tutParams);
        assets.load("backgrounds/blue_sky_bg.jpg", Texture.class, tutParams);

        com.badlogic.gdx.assets.loaders.TextureAtlasLoader.TextureAtlasParameter atlasParams = new com.badlogic.gdx.assets.loaders.TextureAtlasLoader.TextureAtlasParameter();
        assets.load(GameConfig.spineFolder + "purple_dinosaur.atlas", com.badlogic.gdx.graphics.g2d.TextureAtlas.class, atlasParams);
        assets.load(GameConfig.spineFolder + "dragon_purple_level.atlas", com.badlogic.gdx.graphics.g2d.TextureAtlas.class, atlasParams);

        assets.finishLoading();
    }

    @Override
    public void unloadAssets() {
        // Releases references first, then cancels any pending timer task, so nothing scheduled
        // runs against a torn-down map.
        if (levelNodes != null){
            this.levelNodes.clear();
            this.levelNodes = null;
        }

        if (this.pendingTask != null) {
            this.pendingTask.cancel();
        }

        // With scrollPane null, the level click handlers skip their panning check.
        this.scrollPane = null;

        com.badlogic.gdx.assets.AssetManager am = ((GameApp) com.badlogic.gdx.Gdx.app.getApplicationListener()).getAssetManager();
        if (am == null) return;

        // These paths mirror loadAssets one for one; any asset added there needs a matching
        // guarded unload here. isLoaded keeps a path that never loaded from being unloaded.
        if (am.isLoaded("backgrounds/level_bg0.png"))
            am.unload("backgrounds/level_bg0.png");
        if (am.isLoaded("backgrounds/level_bg1.png"))
            am.unload("backgrounds/level_bg1.png");
        if (am.isLoaded("backgrounds/level_bg2.png"))
            am.unload("backgrounds/level_bg2.png");
        if (am.isLoaded("backgrounds/level_bg3.png"))
            am.unload("backgrounds/level_bg3.png");
        if (am.isLoaded("backgrounds/level_bg4.png"))
            am.unload("backgrounds/level_bg4.png");
        if (am.isLoaded("backgrounds/level_bg5.png"))
            am.unload("backgrounds/level_bg5.png");
        if (am.isLoaded("backgrounds/level_bg6.png"))
            am.unload("backgrounds/level_bg6.png");
        if (am.isLoaded("backgrounds/level_bg7.png"))
            am.unload("backgrounds/level_bg7.png");
        if (am.isLoaded("backgrounds/blue_sky_bg.jpg"))
            am.unload("backgrounds/blue_sky_bg.jpg");
        if (am.isLoaded(GameConfig.spineFolder + "purple_dinosaur.atlas"))
            am.unload(GameConfig.spineFolder + "purple_dinosaur.atlas");
        if (am.isLoaded(GameConfig.spineFolder + "dragon_purple_level.atlas"))
            am.unload(GameConfig.spineFolder + "dragon_purple_level.atlas");
	}

    private void buildMap()
    {
        // Example: a 1080-wide page gives scale 1.6875.
        scale = getWidth() / 640.0f;

        // Holds the scroll pane, HUD, reward panel and dinosaur, all in page coordinates above the
        // map.
        Group stageOffset = new Group();
        stageOffset.setPosition(0, 0);
        this.addActor(stageOffset);

        float width = getWidth();
        float viewWidth = getWidth();
        Group scrollContent = new Group();

        Group content = new Group();
        // Centers the 640-wide content; a 720-wide page shifts it right by 40.
        content.setPosition((getWidth() - 640.0f) / 2, 0);
        scrollContent.addActor(content);

        Group mapContent = new Group();
        // Added before any level button, so every background piece and effect draws under the
        // buttons.
        content.addActor(mapContent);

        float virtualW = getWidth();
        float virtualH = getHeight();

        // Number of buttons built, one per level from 1 to this count.
        int lastLevel = Prefs.getLevelCount(chapter);

        loadNodePositions();
        levelNodes = new ArrayList<>(lastLevel);

        // index picks the next background, level_bg<index>.png; level_bg0 is placed first, so
        // counting starts at 1.
        int index = 1;
        int wrapCount = 0;

        Actor mapPiece = new TextureImage(new TextureRegion(AtlasCache.loadTextureRegion("backgrounds/blue_sky_bg.jpg")));
        mapPiece.setPosition(0, -200);
        // Bobs down 50, up 100, down 50 over 16 seconds, ending where it started each loop.
        mapPiece.addAction(Actions.forever(Actions.sequence(
            Actions.moveBy(0,-50, 4f),
            Actions.moveBy(0,100, 8f),
            Actions.moveBy(0,-50, 4f))));
        mapContent.addActor(mapPiece);

        mapPiece = new TextureImage(new TextureRegion(AtlasCache.loadTextureRegion("backgrounds/level_bg0.png")));
        mapPiece.setPosition(0, 0);
        mapContent.addActor(mapPiece);

        addLevelEffects(mapContent, 0, 0);

        for (int i = 1; i <= lastLevel; i++) {
            // Requires at least one position, since an empty list makes the modulo throw
            // ArithmeticException.
            int nodeIdx = (i - 1) % nodePositions.size();
            boolean opened = Prefs.isActive(chapter, i);
            int stars = Prefs.getStarAt(chapter, i);
            // Level 1 is always unlocked, whatever Prefs stores.
            if(i <= 1) opened = true;
            LevelButton node = new LevelButton(i, stars, opened);

            // Node positions repeat, shifted up by wrapOffset, each time the position list wraps
            float y = nodePositions.get(nodeIdx).row - node.getHeight() / 2 + wrapCount * wrapOffset;

            // Positions are node centers, so half the button size is subtracted on both axes.
            node.setPosition(nodePositions.get(nodeIdx).col - node.getWidth() / 2, y);
            content.addActor(node);

            levelNodes.add(node);

            // At most one background piece is added per level. It is added once a node's getY()
            // passes the current piece's getY() plus getHeight(). t marks where the new piece starts, and its
            // effects are offset from t.
            if(node.getY() > mapPiece.getY() + mapPiece.getHeight())
            {
                // Read before mapPiece is replaced, so the new piece starts exactly at the old
                // piece's top edge.
                float t = mapPiece.getY() + mapPiece.getHeight();
                // Only even indexes (0, 2, 4, 6) get a sky strip behind the piece and a cloud.
                // skyOffset shifts that strip by -100 at index 0 and +200 at index 4.
                int tmp = index % 2;
                if (tmp == 0){
                    int skyOffset = index == 0 ? -100 : index == 4 ? 200 : 0;
                    Actor sky = new TextureImage(new TextureRegion(AtlasCache.loadTextureRegion("backgrounds/blue_sky_bg.jpg")));
                    sky.setPosition(0, t - 600 + skyOffset);
                    sky.addAction(Actions.forever(Actions.sequence(
                        Actions.moveBy(0,-50, 4f),
                        Actions.moveBy(0,100, 8f),
                        Actions.moveBy(0,-50, 4f))));
                        
                    // mapPiece still refers to the previous piece here, so the sky is inserted
                    // behind it and behind the new piece added next.
                    mapContent.addActorBefore(mapPiece, sky);

                }
                // Backgrounds cycle 0, 1, ..., 7, 0, 1, ... because index wraps after 7.
                mapPiece = new TextureImage(new TextureRegion(AtlasCache.loadTextureRegion("backgrounds/level_bg" + index + ".png")));
                mapPiece.setPosition(0, t);
                mapContent.addActor(mapPiece);
                addLevelEffects(mapContent, index, t);

                // Added after the new piece, so the cloud draws over it; its height is t - 100
                // plus a random -100 to 100.
                if (tmp == 0) {
                    Actor cloud = createCloud(t - 100);
                    mapContent.addActor(cloud);
                }
        
                index++;
                if (index > 7) index = 0;
            }

            // wrapCount moves up only after the last position is used, so the next level starts a new
            // copy. Example: with 100 positions, level 101 gets nodeIdx 0 and wrapCount = 1, so it sits
            // at that entry's row plus 10286.
            if (nodeIdx == nodePositions.size() - 1) wrapCount ++;

            // level and y are captured per iteration, so each handler acts on its own level and
            // node height.
            final int level = i;
            node.bindClick(Actions.run(() -> {
                // A release at the end of a drag on the scroll pane is ignored rather than opening
                // a level.
                if (scrollPane != null && scrollPane.isPanning()) return;
                // Levels above defaultLevelMaxCount show a popup 120 above the node instead of
                // starting. It is added to content, so it scrolls and scales with the map.
                if (level > GameConfig.defaultLevelMaxCount){
                    ProblemPopup popup = new ProblemPopup(Localization.getInstance().getText("problem_game_level"), (getWidth() - 640.0f) / 2 + 50, y + 120);
                    popup.disableBlur();
                    popup.closeAfterDelay();
                    content.addActor(popup);
                    return;
                }
                // Mode and level are saved and flushed before the switch, so the mission screen
                // reads them from Prefs.
                Prefs.setCurrentMode(chapter);
                Prefs.setCurrentLevel(chapter, level);
                Prefs.flush();
                Services.getInstance().showScreen(Services.Screen.ONE_MISSION);
            }));
        }

        int level = Prefs.getCurrentLevel(chapter);
        // The highlighted level is capped at defaultLevelMaxCount. It may still exceed the number
        // of nodes built, which the next check guards; the scroll then goes to the last node.
        if(level > GameConfig.defaultLevelMaxCount) level = GameConfig.defaultLevelMaxCount;
        // Only a level that has a built node gets the active effect.
        if (level - 1 < levelNodes.size())
            levelNodes.get(level - 1).showActiveEffect();

        // Needs at least one node. The map height is the last node's getY() plus 500 of headroom.
        float maxY = levelNodes.get(levelNodes.size() - 1).getY() + 500.0f;
        // Content is 640 wide and tall enough for every node plus the headroom.
        content.setSize(640.0f, maxY);
        mapContent.setSize(scrollContent.getWidth(), content.getHeight());

        // Scaling about the bottom keeps y = 0 at the bottom while the height grows by scale;
        // scrollContent takes the scaled height as its scroll extent.
        content.setOrigin(Align.bottom);
        content.setScale(scale);
        scrollContent.setSize(getWidth(), content.getHeight() * scale);

        // The scroll pane starts at y = 0 and leaves the top 140 of the page uncovered.
        float scrollH = getHeight() - 140;

        Group viewport = new Group();
        viewport.setSize(scrollContent.getWidth(), scrollContent.getHeight());
        viewport.addActor(scrollContent);

        this.scrollPane = new ScrollPane(viewport);
        this.scrollPane.setSize(getWidth(), scrollH);
        stageOffset.addActor(this.scrollPane);
        // layout() must run before the scroll percent is set, because getMaxY is only known after
        // layout.
        this.scrollPane.layout();

        // Tự động cuộn đến level đang chơi
        float targetY = levelNodes.get(Math.min(level, levelNodes.size()) - 1).getY() * scale - getHeight() / 2;
        float scrollY = targetY / this.scrollPane.getMaxY();
        this.scrollPane.setScrollPercentY(1 - scrollY);
        this.scrollPane.updateVisualScroll();

        Group hud = new Group();
        // HUD row sits 3 above the page bottom, over the scroll pane.
        hud.setPosition(0, 3);
        stageOffset.addActor(hud);

        PressableImage homeButton = new PressableImage(AtlasCache.getPlayAtlas().findRegion("btn_home"));
        homeButton.setPosition(5, 0);
        homeButton.bindAction(Actions.run(()-> Services.getInstance().showScreen(Services.Screen.HOME)));
        
        hud.addActor(homeButton);
        
        PressableImage achieveButton = new PressableImage(AtlasCache.getPlayAtlas().findRegion("btn_achieve"));
        achieveButton.setPosition(getWidth() - achieveButton.getWidth() - 5, 0);
        achieveButton.bindAction(Actions.run(()-> Services.getInstance().getPlatform().showAchievements()));
        
        hud.addActor(achieveButton);

        PressableImage leaderboardButton = new PressableImage(AtlasCache.getPlayAtlas().findRegion("btn_leaderboard"));
        // Leaderboard button sits 10 left of the achievements button, which is 5 in from the right
        // edge.
        leaderboardButton.setPosition(achieveButton.getX() - leaderboardButton.getWidth() - 10, 0);
        leaderboardButton.bindAction(Actions.run(this::submitTotalStars));

        hud.addActor(leaderboardButton);

        rewardActor = new SmallCoinCountPanel();
        // Panel sits 320 below the page top, 15 in from the left.
        rewardActor.setPosition(15, getHeight() - 320);
        stageOffset.addActor(rewardActor);

        PressableImage rewardButton = new PressableImage(AtlasCache.getPlayAtlas().findRegion("btn_reward"));
        // Centered on the panel and raised to 27 below its top; inserted before the panel so the
        // panel draws over it.
        rewardButton.setPosition(rewardActor.getX() + (rewardActor.getWidth() - rewardButton.getWidth()) / 2, rewardActor.getY() + rewardActor.getHeight() - 27);
        stageOffset.addActorBefore(rewardActor, rewardButton);
        // When the rewarded-video listener reports cancel, the button is removed and 100 coins are
        // animated into the panel.
        rewardButton.bindAction(Actions.run(()->{
            GameListener.ConfirmListener listener = new GameListener.ConfirmListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    rewardButton.remove();

                    // Coins fly to the reward panel's (0, 0) converted through localToStageCoordinates.
                    Vector2 pos = rewardActor.localToStageCoordinates(new Vector2(0, 0));
                    showCoinReward(pos.x, pos.y, 100);
                }
            };

            Services.getInstance().getPlatform().showRewardedVideo(listener);
        }));

        // Added after the HUD, so it draws above it; it takes no touches.
        Actor spine = createDinosaur();
        stageOffset.addActor(spine);

        if (introPlayed){
            Services.getInstance().getPlatform().showInterstitial(GameConfig.SpawnMode.Random);
        }else{
            introPlayed = true;
        }
    }

    /**
     * Sums stored stars for levels 1 to getLastLevel, then submits the total; with a last level
     * below 1 it submits 0.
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

    /**
     * Semi-transparent and untouchable, so it never blocks a level button beneath it.
     */
    private Actor createCloud(float y)
    {
        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion tx = AtlasCache.getPlayAtlas().findRegion("cloud");
        Actor cloud = new TextureImage(tx);
        cloud.setColor(1,1,1,0.8f);
        cloud.setTouchable(Touchable.disabled);
        animateCloud(cloud, y + MathUtils.random(-100, 100));

        return cloud;
    }

    /**
     * Restarts from just off the left edge and crosses to the page width. The int overload of
     * MathUtils.random gives whole-second durations: 12 to 15 s to cross, then 3 to 6 s of delay.
     * The final run action calls this method again, resetting the position and queuing a new
     * sequence, so the loop lasts as long as the actor has its actions.
     */
    private void animateCloud(Actor cloud, float originalY) {
        if (cloud == null) return;
        
        cloud.setPosition(-cloud.getWidth(), originalY);
        float dx = getWidth();
        cloud.addAction(
            Actions.sequence(
            Actions.moveTo(dx, originalY, MathUtils.random(12, 15)),
            Actions.delay(MathUtils.random(3, 6)),
            Actions.run( new Runnable(){
                public void run() {
                    if(cloud != null)
                        animateCloud(cloud, originalY);
                }
            })
        ));
    }

    /**
     * Each pass starts off the left edge at a random y from 100 to 800, waits 2 to 4 s, plays the
     * fly sound, and crosses to 80 past the right edge in 2.2 to 2.5 s. It then waits 4 to 6 s and
     * starts again.
     */
    private void animateDragonFly(Actor image) {
        if (image == null) return;
            
        image.setPosition(-image.getWidth(), MathUtils.random(100,800));

        image.addAction(
            Actions.sequence(
                Actions.delay(MathUtils.random(2,4)),
                Actions.run(new Runnable(){
                    public void run() {
                        SoundManager.getInstance().playSound(SoundManager.SoundId.MapDragonFly);
                    }
                }),
                Actions.moveTo(this.getWidth() + 80, image.getY() + MathUtils.random(-200,200), MathUtils.random(2.2f, 2.5f)),
                Actions.delay(MathUtils.random(4,6)),
                Actions.run( new Runnable(){
                    public void run() {
                        if(image != null)
                            animateDragonFly(image);
                    }
                })
            )
        );
    }
	
	/**
	 * Spine actor at scale 0.27, untouchable, started on the repeating fly path.
	 */
	private Actor createDinosaur() {
        Actor image = new SpineActor("purple_dinosaur", AtlasCache.loadAtlas("spine/purple_dinosaur.atlas"), 0.27f);
        image.setTouchable(Touchable.disabled);
        animateDragonFly(image);
        return image;
    }

    /**
     * Ten coins appear around the page center, within 150 in steps of 50. Each pops from scale 0.1
     * to 1.2, pauses 0.5 s, then flies to (x, y) in 0.4 s and is removed.
     */
    private void showCoinReward(float x, float y, int coin)
    {
        Group coinLayer = new Group();
        this.addActor(coinLayer);

        Actor blur = new TextureImage(AtlasCache.getDialogAtlas().findRegion("blur"));
        blur.setSize(getWidth(), getHeight());
        coinLayer.addActor(blur);

        float sx = getWidth() / 2;
        float sy = getHeight() / 2;
        for (int i = 0; i < 10; i++) 
        {
            TextureImage item = new TextureImage(AtlasCache.getDialogAtlas().findRegion("coin"));
            item.setOrigin(Align.center);
            item.setScale(0.1f);
            item.setPosition(sx + 50 * MathUtils.random(-3, 3), sy + 50 * MathUtils.random(-3, 3));

            coinLayer.addActor(item);
            item.addAction(
                Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn),
                    Actions.delay(0.5f),
                    Actions.moveTo(x, y, 0.4f),
                    Actions.run( new Runnable(){
                        public void run() {
                            item.remove();
                            // Once the last coin is removed only the blur remains, so the layer
                            // goes away and the coins are added and flushed exactly once.
                            if (coinLayer.getChildren().size == 1){
                                coinLayer.remove();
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

    /**
     * Lines are split on CRLF only, so a file with bare LF endings arrives as one line. That line
     * has more than two fields, so no position is added from it.
     */
    private void loadNodePositions() {
        this.nodePositions = new ArrayList<>();

        String content = UiBuilder.loadTextAsset("levels/level_pos.xml");
        String[] lines = content.split("\r\n", -1);

        for(String line : lines) {
            String[] cell = line.split(",", -1);
            // Keeps only lines with exactly two comma-separated fields. The first field is parsed
            // untrimmed and the second trimmed, and non-numeric text throws NumberFormatException.
            // Example: "100, 200" gives col 155 and row 10033.
            if(cell.length == 2) {
                nodePositions.add(new Position(Integer.parseInt(cell[0])+55, 10233 - Integer.parseInt(cell[1].trim())));
            }
        }
    }

    /**
     * Adds effects for the background piece whose bottom edge is at y, chosen by its index; index
     * 5 adds none. Each particle effect is restarted after it is added.
     */
    private void addLevelEffects(Group mapContent, int index, float y) {
        if (index == 2)
        {
            AnimatedImage flame = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
            flame.setPosition(40, y + 412);
            mapContent.addActor(flame);
            flame.restart();
        }
        else if(index == 3)
        {
            SpineActor spine = new SpineActor("dragon_purple_level", AtlasCache.loadAtlas("spine/dragon_purple_level.atlas"), 0.21f);
            spine.setPosition(150 - spine.getWidth() / 2, 260 + y);
            spine.setTimeScale(GameConfig.defaultScale);
            spine.setTouchable(Touchable.disabled);
            mapContent.addActor(spine);

            AnimatedImage fall = new AnimatedImage("effects/fall1.p", AtlasCache.getPlayAtlas());
            fall.setPosition(50, y + 85);
            mapContent.addActor(fall);
            fall.restart();

            fall = new AnimatedImage("effects/fall1.p", AtlasCache.getPlayAtlas());
            fall.setPosition(580, y + 254);
            mapContent.addActor(fall);
            fall.restart();
        }
        else if(index == 6)
        {
            SpineActor spine = new SpineActor("dragon_purple_level", AtlasCache.loadAtlas("spine/dragon_purple_level.atlas"), 0.21f);
            spine.setPosition(180 - spine.getWidth() / 2, y - 100);
            spine.setTimeScale(GameConfig.defaultScale);
            spine.setTouchable(Touchable.disabled);
            mapContent.addActor(spine);

            AnimatedImage star = new AnimatedImage("effects/star_glisten.p", AtlasCache.getPlayAtlas());
            star.setPosition(500, y + 775);
            mapContent.addActor(star);
            star.restart();
        }
        else if(index == 7)
        {
            AnimatedImage snow = new AnimatedImage("effects/snow.p", AtlasCache.getPlayAtlas());
            snow.setPosition(snow.getWidth() / 2, 100 + y);
            mapContent.addActor(snow);
            snow.restart();

            AnimatedImage blue_light = new AnimatedImage("effects/blue_light.p", AtlasCache.getPlayAtlas());
            blue_light.setPosition(150, y - 270);
            mapContent.addActor(blue_light);
            blue_light.restart();

            AnimatedImage star = new AnimatedImage("effects/star_glisten.p", AtlasCache.getPlayAtlas());
            star.setPosition(0, y + 550);
            mapContent.addActor(star);
            star.restart();
        }
        else if(index == 1)
        {
            AnimatedImage fall = new AnimatedImage("effects/fall.p", AtlasCache.getPlayAtlas());
            fall.setPosition(570, y + 1030);
            mapContent.addActor(fall);
            fall.restart();
        }
        else if(index == 0)
        {
            AnimatedImage fall = new AnimatedImage("effects/fall.p", AtlasCache.getPlayAtlas());
            fall.setPosition(550, y + 765);
            mapContent.addActor(fall);
            fall.restart();
        }
        else if(index == 4)
        {
            AnimatedImage fall = new AnimatedImage("effects/lava.p", AtlasCache.getPlayAtlas());
            fall.setPosition(270, y + 470);
            mapContent.addActor(fall);
            fall.restart();

            fall = new AnimatedImage("effects/lava.p", AtlasCache.getPlayAtlas());
            fall.setPosition(120, y + 400);
            mapContent.addActor(fall);
            fall.restart();

            fall = new AnimatedImage("effects/lava.p", AtlasCache.getPlayAtlas());
            fall.setPosition(460, y + 720);
            mapContent.addActor(fall);
            fall.restart();
        }
	}

    /**
     * Any fallback goes to the home screen.
     */
    @Override
    protected void showFallbackPage() {
        Services.getInstance().showScreen(Services.Screen.HOME);
    }
}
