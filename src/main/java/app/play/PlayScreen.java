/*
 * Runs one play level: it lays out a 640x1280 play area centred in the window, with a top bar for
 * goals, level, score and stars, a slide-out booster panel and a settings button, then hosts the
 * board view. buildPage builds the fixed widgets once and calls initBoard. initBoard gets
 * levelData from a subclass through buildLevel, resets state and widgets, creates the Board and
 * BoardScene, and routes each board event to a handler here. Those handlers update goal counts,
 * score and coins. act() then animates the score, awards stars, runs the countdown on timed levels
 * and opens the win or lose dialog when the state asks for it. Booster stock is kept in Prefs
 * under the keys "Boom", "Thunder" and "Color".
 */
package app.play;

import java.util.ArrayList;

import actors.BoardScene;
import actors.HelpDemoDialog;
import actors.ObstacleActor;

import app.dialog.BoosterShopDialog;
import app.dialog.ExtraMoveDialog;
import app.dialog.GameOverDialog;
import app.dialog.MissionDialog;
import app.dialog.PauseDialog;
import app.dialog.ProblemPopup;
import app.dialog.WinDialog;

import app.sound.Fonts;
import app.sound.Services;
import app.sound.SoundManager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;

import game.grid.Board;
import game.grid.Cell;
import game.grid.GameListener;
import game.grid.LevelLoader;
import game.grid.Prefs;

import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.UiBuilder;
import game.ui.widgets.AnimatedImage;
import game.ui.widgets.ClippedGroup;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PowerupButton;
import game.ui.widgets.PressableImage;
import game.ui.widgets.ProgressBar;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;

import game.spine.SpineActor;

/**
 * State here is shared by layout code, board callbacks and the per-frame act(). Subclasses must
 * supply levelData through buildLevel and may hook onTimeUp and onLevelUpdate, which are empty
 * here.
 */
public class PlayScreen extends GamePage {

    /**
     * Pause dialog opened by pauseGame; onWin, onLose, popPage and resetLevelUi remove it if it is
     * still attached.
     */
    private PauseDialog overlayLayer;
    private MissionDialog missionPanel;
    /**
     * Set while the extra-move dialog is open; both of its callbacks set it back to null.
     */
    private ExtraMoveDialog resultPanel;
    private NumberLabel scoreLabel;
    private ProgressBar progressBar;
    private TextureImage starOne, starTwo, starThree;
    private TextureActor scoreStarBar, starTwoBar, starThreeBar;
    private NumberLabel levelLabel;
    private Group boardLayer;
    private Group targetGroup, targetLayer;
    /**
     * Real score, raised by addScore and returned by getScore; displayedScore below only trails it
     * for the counting animation.
     */
    protected int targetScore;
    protected int displayedScore;
    protected LevelLoader levelData;
    protected boolean timerRunning;
    protected boolean timedLevel;
    protected boolean moveLimited;
    /**
     * Copied from levelData.moveLimit in resetLevelState and again in resumeBoard.
     */
    protected int startCount;
    /**
     * act() opens the win or lose dialog only while this is 0; resetLevelState sets it to 0.
     */
    protected int pendingMoves;
    /**
     * timeLeft counts down in act(); timeDisplay follows it at a bounded rate; timeTotal keeps the
     * starting value. All three start from levelData.spareCount.
     */
    protected double timeLeft;
    protected double timeTotal;
    protected double timeDisplay;
    protected BoardScene boardView = null;
    /**
     * The four target lists are parallel: one index refers to the same goal's name, remaining
     * count, icon and label. buildTargets rebuilds them for each level.
     */
    public ArrayList<String> targetNames;
    public ArrayList<Integer> targetCounts;
    protected ArrayList<Actor> targetBars;
    protected ArrayList<NumberLabel> targetLabels;
    protected Board gameState;
    private ClippedGroup boardClip;

    /**
     * dragonImage is the in-level bonus booster button offered from level 5 on; it is null
     * whenever no such button exists.
     */
    private PressableImage boosterButton, settingsButton, dragonImage;
    private PowerupButton boomButton, thunderButton, colorButton;
    private Group topGroup, boosterGroup;
    private boolean boosterOpen, paused;
    /**
     * Tile type that the bonus booster button grants; sqEmpty means nothing is pending.
     */
    Cell.TileType pendingBooster;
    /**
     * levelComplete caches the board's completion check from the last collectTarget call and is
     * what isWon returns.
     */
    private boolean levelComplete, extraMove;
    /**
     * Coins for this mode, loaded from Prefs at level start and raised by one as each coin
     * animation ends.
     */
    private int coinCount;
    /**
     * Number of star thresholds already passed (0 to 3); act() uses it so each star effect plays
     * only once.
     */
    private int starCount;

    /**
     * Builds the fixed layout once, then starts the first level through initBoard. Widgets are
     * placed in 640x1280 design units inside topGroup, which sits centred horizontally.
     */
    @Override
    public void buildPage() {
        this.clear();
        Services.getInstance().getPlatform().resume();

        // How far the window exceeds the design size. Example: a 720x1400 window gives extraHeight
        // 120 and sideSpace 80, so topGroup starts at x 40.
        float extraHeight = getHeight() - 1280;
        float sideSpace = getWidth() - 640;

        // MathUtils.random(1,4) includes both ends, so one of four backgrounds is chosen.
        int num = MathUtils.random(1,4);
        // Main background
        TextureImage bg = new TextureImage(new TextureRegion(AtlasCache.loadTextureRegion("backgrounds/play_bg" + num + ".jpg")));
        bg.setPosition((getWidth() - bg.getWidth()) / 2.0f, 0);
        // Cover scaling: the larger of the two ratios makes the image fill both axes. Example: a
        // 640x1280 image in a 720x1400 window gives scaleX 1.125 and scaleY about 1.094, so 1.125
        // is used and the image is cut at the top.
        float scaleX = getWidth() / bg.getWidth();
        float scaleY = getHeight() / bg.getHeight();
        float scale = Math.max(scaleX, scaleY);
        // A bottom origin keeps the scaled image anchored at the bottom centre, so it grows upward
        // and evenly to both sides.
        bg.setOrigin(Align.bottom);
        bg.setScale(scale);
        addActor(bg);

        // Left and right side blurs
        TextureImage leftBlur = new TextureImage(AtlasCache.getPlayAtlas().findRegion("blur_bg"));
        // Each blur fills one side margin; the right one starts where the 640-wide play area ends.
        leftBlur.setSize(sideSpace / 2, getHeight());
        leftBlur.setPosition(0, 0);
        addActor(leftBlur);

        TextureImage rightBlur = new TextureImage(AtlasCache.getPlayAtlas().findRegion("blur_bg"));
        rightBlur.setSize(sideSpace / 2, getHeight());
        rightBlur.setPosition(sideSpace / 2 + 640, 0);
        addActor(rightBlur);

        // Main interaction container
        topGroup = new Group();
        topGroup.setSize(640, 1280);
        topGroup.setPosition(sideSpace/2f, 0);
        addActor(topGroup);
        // Target display (top bar)
        targetGroup = new Group();
        targetGroup.setSize(640, 80);
        // Placed from the window height rather than 1280, so the top bar stays at the top edge on
        // tall windows; in a 1400-high window it sits at y 1210.
        targetGroup.setPosition(0, getHeight() - 190);
        topGroup.addActor(targetGroup);
        boosterButton = new PressableImage(AtlasCache.getPlayAtlas().findRegion("booster_btn"));
        boosterButton.setPosition(-12, 10);
        boosterButton.setOrigin(Align.bottom);
        boosterButton.setScale(0.85f);
        // Tapping the booster button slides the booster panel in or out.
        boosterButton.bindAction(Actions.run(new Runnable() { public void run() {
            toggleBooster();
        }}));
        topGroup.addActor(boosterButton);
        TextureImage btn_thunder = new TextureImage(AtlasCache.getPlayAtlas().findRegion("btn_thunder"));
        btn_thunder.setPosition(37, 15);
        // The thunder icon pulses between alpha 0.5 and 1 forever to draw attention to the button.
        btn_thunder.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f,0.7f), Actions.alpha(1f,0.5f))));
        boosterButton.addActor(btn_thunder);

        // The panel slides inside a clipped group placed just behind the booster button, so it is
        // only visible where it overlaps the clip. resetLevelUi parks it one full height below,
        // which hides it.
        var boosterClip = new ClippedGroup();
        boosterGroup = new Group();

        boosterClip.setPosition(boosterButton.getX() - 5, boosterButton.getY() + 4);
        topGroup.addActorBefore(boosterButton, boosterClip);
        boosterClip.addActor(boosterGroup);

        var boosterBg = new TextureImage(AtlasCache.getPlayAtlas().findRegion("booster_bg"));
        boosterGroup.setSize(boosterBg.getWidth(), boosterBg.getHeight());
        boosterGroup.addActor(boosterBg);

        // The clip is the same size as the panel, so moving the panel by its own height hides it
        // completely.
        boosterClip.setSize(boosterGroup.getWidth(), boosterGroup.getHeight());

        // The three buttons are stacked upward; the names given to bindBoosterButton are the Prefs
        // keys and must match its switch cases and refreshBoosterCounts.
        boomButton = new PowerupButton("boom");
        boomButton.setPosition(15, 105);
        boosterGroup.addActor(boomButton);
        bindBoosterButton(boomButton, "Boom");

        thunderButton = new PowerupButton("thunder");
        thunderButton.setPosition(16, boomButton.getY() + 98);
        boosterGroup.addActor(thunderButton);
        bindBoosterButton(thunderButton, "Thunder");

        colorButton = new PowerupButton("color");
        colorButton.setPosition(18, thunderButton.getY() + 82);
        boosterGroup.addActor(colorButton);
        bindBoosterButton(colorButton, "Color");

        topGroup.setTouchable(Touchable.enabled);

        var targetBg = new TextureActor(AtlasCache.getPlayAtlas().findRegion("target_bg"));
        targetBg.setPosition(0, 8);
        targetGroup.addActor(targetBg);

        // targetLayer shares the goal background's origin, so buildTargets places icons relative
        // to that background.
        targetLayer = new Group();
        targetLayer.setPosition(targetBg.getX(), targetBg.getY());
        targetGroup.addActor(targetLayer);

        var levelBg = new TextureImage(AtlasCache.getPlayAtlas().findRegion("level_bg"));
        // Level box and score bar are chained left to right after the goal background with 10-unit
        // gaps.
        levelBg.setPosition(targetBg.getX() + targetBg.getWidth() + 10, 8);
        targetGroup.addActor(levelBg);

        levelLabel = new NumberLabel("Lv", Fonts.getInstance().getFont("play_score"));
        levelLabel.setPosition(levelBg.getX() + 11, levelBg.getY() + 10);
        targetGroup.addActor(levelLabel);

        var scoreBar = new TextureActor(AtlasCache.getPlayAtlas().findRegion("score_bar"));
        scoreBar.setPosition(levelBg.getX() + levelBg.getWidth() + 10, 8);
        targetGroup.addActor(scoreBar);

        scoreLabel = new NumberLabel("0", Fonts.getInstance().getFont("play_score"));
        scoreLabel.setPosition(scoreBar.getX(), scoreBar.getY() + 45);
        scoreLabel.setWidth(scoreBar.getWidth());
        scoreLabel.setAlignment(Align.center);
        targetGroup.addActor(scoreLabel);

        // The bar starts empty; act() sets its percentage from displayedScore every frame.
        progressBar = new ProgressBar(new TextureRegion(AtlasCache.getPlayAtlas().findRegion("process_active")));

        progressBar.setProgress(0);
        progressBar.setPosition(scoreBar.getX() + 19, scoreBar.getY() + 10);
        targetGroup.addActor(progressBar);

        // Only the Y positions of the star markers and their bars are set here; resetLevelUi sets
        // their X for each level from its thresholds.
        scoreStarBar = new TextureActor(AtlasCache.getPlayAtlas().findRegion("score_star_bar"));
        scoreStarBar.setY(progressBar.getY() - 1);
        targetGroup.addActor(scoreStarBar);

        starOne = new TextureImage(AtlasCache.getPlayAtlas().findRegion("star_inactive"));
        starOne.setX(progressBar.getX() + progressBar.getWidth() / 3f);
        starOne.setY(progressBar.getY() + progressBar.getHeight() - 5);
        targetGroup.addActor(starOne);

        starTwoBar = new TextureActor(AtlasCache.getPlayAtlas().findRegion("score_star_bar"));
        starTwoBar.setY(scoreStarBar.getY());
        targetGroup.addActor(starTwoBar);

        starTwo = new TextureImage(AtlasCache.getPlayAtlas().findRegion("star_inactive"));
        starTwo.setY(starOne.getY());
        targetGroup.addActor(starTwo);

        starThreeBar = new TextureActor(AtlasCache.getPlayAtlas().findRegion("score_star_bar"));
        starThreeBar.setY(scoreStarBar.getY());
        targetGroup.addActor(starThreeBar);

        starThree = new TextureImage(AtlasCache.getPlayAtlas().findRegion("star_inactive"));
        starThree.setY(starOne.getY());
        targetGroup.addActor(starThree);

        Group bottomBar = new Group();
        // The bottom bar moves up by a third of the extra window height; with 120 extra it sits at
        // y 28.
        bottomBar.setPosition(0, -12 + extraHeight / 3);
        topGroup.addActor(bottomBar);

        bottomBar.setSize(640, 47);

        settingsButton = new PressableImage(AtlasCache.getPlayAtlas().findRegion("btn_setting"));
        // Right-aligned in the 640-wide top bar with a 5-unit margin; tapping it opens the pause
        // dialog.
        settingsButton.setPosition(640 - settingsButton.getWidth() - 5, 0);
        settingsButton.setOrigin(Align.bottom);
        targetGroup.addActor(settingsButton);

        settingsButton.bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                pauseGame();
            }
        }));
        // boardLayer is added last, so popups and flying actors placed in it draw above topGroup
        // until other groups are brought to the front.
        boardLayer = new Group();

        addActor(boardLayer);
        initBoard();
    }

    /**
     * Reads the stock of each booster from Prefs, defaulting to 0, and shows it on the matching
     * panel button.
     */
    public void refreshBoosterCounts() {
        LevelLoader.GameMode.toCode(levelData.mode);
        int count = Prefs.getIntOr("Boom", 0);
        boomButton.setCount(count);

        count = Prefs.getIntOr("Thunder", 0);
        thunderButton.setCount(count);

        count = Prefs.getIntOr("Color", 0);
        colorButton.setCount(count);
    }
    
    /**
     * Slides the panel up into view over 0.8 s, refreshing counts first, or back down by its own
     * height over 0.5 s. The flag flips as soon as the action is queued.
     */
    private void toggleBooster() {
        if(!boosterOpen) {
            boosterGroup.addAction(Actions.moveTo(0,0,0.8f));
            refreshBoosterCounts();
        }
        else {
            boosterGroup.addAction(Actions.moveTo(0,-boosterGroup.getHeight(), 0.5f));
        }
        boosterOpen = !boosterOpen;
    }

    /**
     * Expects bonusType from 0 to 3. A value of 0 is replaced by the result of MathUtils.random(1,3).
     */
    public void activateBooster(int bonusType) {
        // A full-screen blur overlay goes on top of the page and is removed when the reward
        // animation ends.
        Group overlay = new Group();
        addActor(overlay);

        var blur = new TextureImage(AtlasCache.getDialogAtlas().findRegion("blur"));
        blur.setSize(getWidth(), getHeight());
        overlay.addActor(blur);

        if(bonusType == 0) {
            bonusType = MathUtils.random(1,3);
        }

        String name=null, powName=null;
        switch(bonusType) {
            case 1: 
                name = "boom";
                powName = "Boom";
                break;
            case 2: 
                name = "color";
                powName = "Color";
                break;
            case 3: 
                name = "thunder";
                powName = "Thunder";
                break;
        }

        // Adds one to the stored stock and flushes before any animation, so the grant is saved
        // even if the animation never finishes.
        int count = Prefs.getIntOr(powName, 0);
        Prefs.putInt(powName, count + 1);
        Prefs.flush();

        // The icon starts centred on screen at 0.3 scale about its centre, so the scaling below
        // grows it in place.
        Actor smashIcon = PowerupButton.createIcon(name);
        Group scaleBox = new Group();
        scaleBox.setSize(smashIcon.getWidth(), smashIcon.getHeight());
        scaleBox.setPosition((getWidth() - smashIcon.getWidth())/2f, (getHeight() - smashIcon.getHeight())/2f);
        scaleBox.setOrigin(Align.center);
        scaleBox.setScale(0.3f);
        overlay.addActor(scaleBox);

        scaleBox.addActor(smashIcon);

        // Inserted at index 0 so the glow draws behind the icon; it turns 10 degrees every 0.1 s,
        // which is 100 degrees per second.
        var glow = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion("win_item2"));
        glow.setOrigin(Align.center);
        glow.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(10, 0.1f)));
        glow.setPosition((scaleBox.getWidth() - glow.getWidth()) / 2f, (scaleBox.getHeight() - glow.getHeight()) / 2f);
        scaleBox.addActorAt(0, glow);

        // Grows to 1.3 over 0.3 s, holds 0.5 s, then shrinks to 1 while moving to the booster
        // button's stage position over 0.4 s. Finally it drops the overlay and refreshes the
        // counts shown.
        var targetPos = boosterButton.localToStageCoordinates(new Vector2(0,0));
        scaleBox.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.3f), Actions.delay(0.5f),
            Actions.parallel(Actions.scaleTo(1f, 1f, 0.5f), Actions.moveTo(targetPos.x, targetPos.y, 0.4f)),
            Actions.run(new Runnable() { public void run() { overlay.remove(); refreshBoosterCounts(); }})));
    }

    /**
     * Appends one goal to all four parallel lists at the same index; the label starts at the full
     * required count.
     */
    private void addTarget(String name, int max) {
        targetNames.add(name);
        targetCounts.add(max);

        targetBars.add(MissionDialog.createLevelIcon(name));

        NumberLabel label = new NumberLabel("" + max, "fntTarget");
        label.setOrigin(Align.bottomLeft);
        label.setWidth(30);
        label.setAlignment(Align.right);
        targetLabels.add(label);
    }

    /**
     * Height, in design units, that every goal icon is scaled to.
     */
    private static final float targetSize = 70f;

    /**
     * Rebuilds the goal lists in a fixed order, skipping goal types whose count is 0 or less. That
     * order gives each goal's index, which collectTarget finds by name.
     */
    private void buildTargets() {
        targetLayer.clear();
        targetBars = new ArrayList<>();
        targetCounts = new ArrayList<>();
        targetNames = new ArrayList<>();
        targetLabels = new ArrayList<>();
        var data = levelData.levelData;

        if(data.geckoCount > 0)
            addTarget("gecko", data.geckoCount);
        if(data.fixedCount > 0)
            addTarget("fixed", data.fixedCount);
        if(data.rotateCount > 0)
            addTarget("rotate", data.rotateCount);
        if(data.centerCount > 0)
            addTarget("center", data.centerCount);

        if(data.dragonCount > 0)
            addTarget("dragon", data.dragonCount);
        if(data.eggCount > 0)
            addTarget("egg", data.eggCount);
        if(data.magicCount > 0)
            addTarget("magic", data.magicCount);
        if(data.flipCount > 0)
            addTarget("flip", data.flipCount);
        if(data.egg3Count > 0)
            addTarget("egg3", data.egg3Count);

        //calculate positions than centralize each image 
        float posX = 0f;
        // The starting x depends on the number of goals: 35 for three, 45 for two, 110 for one,
        // and 0 for none or four or more.
        if(targetBars.size() == 3) posX = 0 + 35f;
        else if(targetBars.size() == 2) posX = 0 + 45f;
        else if(targetBars.size() == 1) posX = 0 + 110f;

        for(int i = 0; i < targetBars.size(); i++) {
            // Each icon is scaled to 70 high about its bottom centre and centred in a 70-wide slot
            // at posX.
            float scale = targetSize / targetBars.get(i).getHeight();

            targetBars.get(i).setOrigin(Align.bottom);
            targetBars.get(i).setScale(scale);
            targetBars.get(i).setPosition(posX + targetSize/2 - targetBars.get(i).getWidth() / 2f , 1);
            targetLayer.addActor(targetBars.get(i));

            // A circle badge sits below and left of each icon, and the count label is centred
            // across the badge 12 units above its bottom.
            var circle = new TextureImage(AtlasCache.getPlayAtlas().findRegion("target_circle"));
            circle.setPosition(targetBars.get(i).getX() - 19, targetBars.get(i).getY() - 25);
            targetLayer.addActor(circle);

            targetLabels.get(i).setWidth(circle.getWidth());
            targetLabels.get(i).setAlignment(Align.center);

            targetLabels.get(i).setPosition(circle.getX(), circle.getY() + 12);
            targetLayer.addActor(targetLabels.get(i));
            // Advances by half of 90 times the scale, plus half the slot's unused width, plus 52.
            // Example: a 100x100 icon has scale 0.7 and advances 31.5 + 0 + 52 = 83.5.
            posX += 90f * scale / 2f + (targetSize - targetBars.get(i).getWidth() * scale) /2f + 52f;
        }
    }

    public void initBoard() {
        // buildLevel must fill levelData before resetLevelState reads it. resetLevelUi removes the
        // previous boardView and boardClip before new ones are created below.
        buildLevel();
        resetLevelState();
        resetLevelUi();

        // Shuffles the track order, then starts play music.
        SoundManager mng = SoundManager.getInstance();
        mng.shuffleTrack();
        mng.updateMusic(SoundManager.Scene.Play, true);

        // A new Board is built from levelData for each level, so no board state carries over from
        // a previous level.
        gameState = new Board();
        gameState.loadLevel(levelData);
        // Inserted before targetGroup inside topGroup, so the top bar draws over the board's
        // clipped area.
        boardClip = new ClippedGroup();
        topGroup.addActorBefore(targetGroup, boardClip);

        // Board cell size in design units; collectTarget reuses 55.7 to centre its glow.
        float tileSize = 55.7f;

        boardView = new BoardScene(gameState);
        boardView.boardOffsetY = targetGroup.getY() - 20f;
        boardClip.addActor(boardView);
        boardClip.setPosition(0, 0);
        // The clip is as wide as the columns plus half a tile and ends 5 units below the top bar.
        // Example: 9 columns give 9.5 * 55.7 = 529.15.
        boardClip.setSize((gameState.width + 0.5f) * tileSize, targetGroup.getY() - 5);

        boardView.setSize(boardClip.getWidth(), boardClip.getHeight());
        // DESIGN_WIDTH is static, so this overwrites the value for every BoardScene.
        BoardScene.DESIGN_WIDTH = boardView.getWidth();
        boardView.setPosition(0, -15);
        boardView.buildBoard();
        // Each board event forwards to exactly one handler here. It is this pairing, not the
        // event's name, that decides which goal a tile counts toward.
        boardView.setListener(new GameListener.CellEventListener() {
            @Override
            public void onBoardStart() {
                checkDragon();
            }

            @Override
            public void onBoardEnd()  {
                onBoardFinished();
            }

            @Override
            public void onBoardIdle() {
                onBoardDone();
            }

            @Override
            public void onTileMatched(Actor tile) {
                onCoinCollected(tile);
            }

            @Override
            public void onTileScored(Actor tile, int score) {
                addScore(tile, score);
            }

            @Override
            public void onTileSpawned(Actor tile, Cell.TileType type) {
                onDragonCollected(tile, type);
            }

            @Override
            public void onTileHidden(Actor tile) {
                onEggCollected(tile);
            }

            @Override
            public void onTileCleared(Actor tile) {
                onFixedCollected(tile);
            }

            @Override
            public void onTileSwapped(Actor tile) {
                onMagicCollected(tile);
            }

            @Override
            public void onShuffle() {
                useMagic();
            }

            @Override
            public void onTileFell(Actor tile) {
                onFlipCollected(tile);
            }

            @Override
            public void onTileFlashed(Actor tile) {
                onRotateCollected(tile);
            }

            @Override
            public void onTileChanged(Actor tile, Cell.TileType type) {
                onGeckoCollected(tile, type);
            }

            @Override
            public void onTileBlocked(Actor tile) {
                onCenterCollected(tile);
            }

            @Override
            public void onTileHighlighted(Actor tile) {
                onEgg3Collected(tile);
            }
        });

        // The board stays hidden until resumeBoard makes it visible.
        boardView.setVisible(false);

        // showMission only opens its dialog in the Wait state, which resetLevelState has just set.
        buildTargets();
        showMission();
    }

    /**
     * Runs on a shuffle event. It does nothing when the level has no magic goal; otherwise the
     * null actor makes collectTarget only refresh the magic label and pulse its icon.
     */
    private void useMagic() {
        var header = gameState.levelHeader;
        if(header.magicCount == 0) return;
        header.magicCount ++;
        collectTarget(null, "magic", header.magicCount - header.lockCount, false);
    }

    /**
     * Runs on the board-end event. It raises the top bar, booster clip and buttons above the
     * board, then boardLayer above everything so help and flying actors show on top.
     */
    protected void onBoardFinished() {
        targetGroup.toFront();
        boosterGroup.getParent().toFront();
        boosterButton.toFront();
        settingsButton.toFront();

        boardLayer.toFront();

        var lv = this.levelData.levelData;
        // Help shows once per loaded level, because hasHelp is cleared afterwards: a demo dialog
        // when a swap pattern exists, otherwise a popup that closes itself after a delay.
        if(lv.hasHelp) {
            if(lv.swapPattern != null) {
                HelpDemoDialog help = new HelpDemoDialog(lv.swapPattern, lv.helpText, lv.hasSwap, lv.helpScale);
                boardLayer.addActor(help);
            } else {
                // Popup x is the left side margin plus 79 design units.
                var w = (getWidth() - 640) / 2 + 79f;
                var h = 200f;
                var popup = new ProblemPopup(lv.helpText, w, h);
                popup.closeAfterDelay();
                boardLayer.addActor(popup);

                Vector2 compass = null;
                // Level 10 points a tap hint at the booster button, and level 3 at the board's
                // shot origin; other levels get no hint.
                if (levelData.levelNumber == 10)
                    compass = boosterButton.localToStageCoordinates(new Vector2(30, -5));
                else if (levelData.levelNumber == 3)
                    compass = boardView.getShotOrigin();

                if(compass != null) {
                    var arrow = new SpineActor("click", AtlasCache.loadAtlas("spine/click.atlas"), 1.1f);
                    arrow.setPosition(compass.x, compass.y);
                    arrow.setSkeletonScale(1.3f);
                    popup.addActor(arrow);
                }
            }
            lv.hasHelp = false;
        }

        // From level 5 on, one of three boosters is picked at random (1 to 3 inclusive) and
        // offered through a button next to the level label.
        pendingBooster = Cell.TileType.sqEmpty;
        if(levelData.levelNumber >= 5) {
            int m = MathUtils.random(1, 3);
            String boosterName = null;
            switch(m) {
                case 1:
                    pendingBooster = Cell.TileType.Boom;
                    boosterName = "boom";
                    break;
                case 2: 
                    pendingBooster = Cell.TileType.Color;
                    boosterName = "color";
                    break;
                case 3: 
                    pendingBooster = Cell.TileType.ThunderH;
                    boosterName = "thunder";
                    break;
            }
            
            // The button starts fully transparent; showDragonBooster fades it in once the flying
            // booster reaches the label.
            dragonImage = UiBuilder.createBoosterButton(boosterName);
            dragonImage.setPosition(levelLabel.getX() - 10, levelLabel.getY() - 12);
            targetGroup.addActor(dragonImage);
            dragonImage.setColor(1f, 1f, 1f, 0);
            dragonImage.setOrigin(Align.center);
            dragonImage.wobble(0.05f, 0.01f);

            var glow = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion("win_item2"));
            glow.setOrigin(Align.center);
            glow.setTouchable(Touchable.disabled);
            glow.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(10, 0.15f)));
            glow.setPosition((dragonImage.getWidth() - glow.getWidth()) / 2f, (dragonImage.getHeight() - glow.getHeight()) / 2f);
            glow.setScale(0.5f);
            dragonImage.addActorAt(0, glow);

            // Tapping shows a rewarded video. The booster is applied in onCancel, which resumes a
            // paused page, swaps the board's current ball for pendingBooster, then fades the
            // button out and drops it. onConfirm does nothing.
            dragonImage.bindAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                        @Override
                        public void onCancel() {
                            if(state == PageState.Pause) resumePlay();
                            if(dragonImage != null) {
                                var targ = dragonImage.findActor("booster");
                                if (pendingBooster != Cell.TileType.sqEmpty)
                                   boardView.swapCurrentBall(targ, pendingBooster);
                                dragonImage.setTouchable(Touchable.disabled);
                                dragonImage.addAction(Actions.sequence(Actions.alpha(0,0.3f), Actions.run(new Runnable(){ public void run(){
                                    dragonImage.remove();
                                    // Clearing dragonImage and pendingBooster makes checkDragon
                                    // and later callbacks skip the bonus button.
                                    dragonImage = null;
                                    pendingBooster = Cell.TileType.sqEmpty;
                                }})));
                            }
                        }
                    });
                }
            }));

            showDragonBooster();
        }
    }

    /**
     * A non-touchable flyer enters from beyond the right edge at top-bar height. After 0.6 s it
     * moves to the settings button in 0.7 s and plays its throw animation. It then loops its idle
     * animation and leaves to the left over 2 s, while the carried booster icon flies to the level
     * label.
     */
    private void showDragonBooster() {
        var flyer = new Group();
        flyer.setTouchable(Touchable.disabled);
        flyer.setPosition(getWidth() + 100, targetGroup.getY());
        boardLayer.addActor(flyer);
        var dragon = new SpineActor("dragon_booster", AtlasCache.loadAtlas("spine/dragon_booster.atlas"), 0.4f);
        dragon.setTouchable(Touchable.disabled);
        flyer.addActor(dragon);
        var obstacle = new ObstacleActor(new Cell(pendingBooster));
        obstacle.setOrigin(Align.center);
        obstacle.setScale(0.65f);
        obstacle.setColor(1f,1f,1f,0.9f);
        obstacle.setPosition(-32, -48);
        flyer.addActor(obstacle);

        var p = settingsButton.localToStageCoordinates(new Vector2(0, 0));
        flyer.addAction(Actions.sequence(Actions.delay(0.6f), Actions.moveTo(p.x, p.y, 0.7f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().playSound(SoundManager.SoundId.DragonBoosterAppear);
                        dragon.playAnimation("thrown", new GameListener.ActionListener() {
                            @Override
                            public void onAnimationDone() {
                                dragon.setAnimation("animation");
                                flyer.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(-100, flyer.getY(), 2f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                flyer.remove();
                                            }
                                        })));

                                // The stage position is read before reparenting to boardLayer, so
                                // the icon continues from where it was drawn.
                                var p = obstacle.localToStageCoordinates(new Vector2());
                                obstacle.setPosition(p.x, p.y);
                                boardLayer.addActor(obstacle);
                                p = levelLabel.localToStageCoordinates(new Vector2(27,-20));
                                obstacle.addAction(Actions.sequence(Actions.moveTo(p.x, p.y, 0.6f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On arrival the bonus button fades in over 0.4 s, and the
                                        // flying icon fades out over 0.2 s and removes itself.
                                        SoundManager.getInstance().playSound(SoundManager.SoundId.BoosterInLevel);
                                        if(dragonImage != null) {
                                            dragonImage.setVisible(true);
                                            dragonImage.addAction(Actions.sequence(Actions.alpha(1f, 0.4f)));
                                        }
                                        obstacle.addAction(Actions.sequence(Actions.alpha(0f, 0.2f), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                obstacle.remove();
                                            }
                                        })));
                                    }
                                })));
                            }
                        });
                    }
                })));
    }

    protected void addScore(Actor tile, int amount) {
        // targetScore is the real score. act() counts displayedScore up toward it.
        targetScore += amount;
    }

    /**
     * Hook run once when the countdown reaches zero, before the board is forced to game over;
     * empty here.
     */
    protected void onTimeUp() {
    }

    /**
     * Reparents the actor, or the mask when one is given, to boardLayer at the actor's stage
     * position and makes it non-touchable, so it can fly above the UI without taking taps.
     */
    private void moveToLayer(Actor actor, Actor mask) {
        var p = actor.localToStageCoordinates(new Vector2(0,0));
        var layer = mask == null ? actor : mask;
        layer.setPosition(p.x, p.y);
        layer.setTouchable(Touchable.disabled);
        boardLayer.addActor(layer);
    }

    /**
     * Pops the actor in from alpha 0 at scale 8, bouncing to scale 1 over 0.5 s while fading in
     * over 0.3 s, then hides the target.
     */
    private void fadeOutAndHide(Actor actor, Actor target) {
        actor.addAction(Actions.sequence(Actions.alpha(0f), Actions.scaleTo(8,8),
            Actions.parallel(Actions.scaleTo(1f,1f, 0.5f, Interpolation.bounceOut), Actions.alpha(1f, 0.3f)),
            Actions.run(new Runnable() { public void run() {
                target.setVisible(false);
            }})));
        actor.setVisible(true);
    }
    
    /**
     * Records a goal's new remaining amount. With a null actor it only refreshes the label and
     * pulses the icon; otherwise it flies the actor to the goal icon, and onTargetHit updates the
     * label when it lands.
     */
    private void collectTarget(Actor actor, String name, int amount, boolean force) {
        // The board's completion check is stored in levelComplete on every call; when it is true
        // the board switches to auto play.
        if (levelComplete = gameState.isLevelComplete())
            boardView.enableAutoPlay();

        // Names that are not goals of this level are ignored, after the completion check above.
        var idx = targetNames.indexOf(name);
        if(idx < 0) return;

        // The count is stored at once, but with an actor the label only changes when the flight
        // ends.
        targetCounts.set(idx, amount);
        if(actor == null) {
            targetLabels.get(idx).setText("" + amount);
            float scale = targetSize / targetBars.get(idx).getHeight();
            var bar = targetBars.get(idx);
            bar.addAction(Actions.sequence(Actions.scaleTo(scale*1.3f, scale*1.3f, 0.2f, Interpolation.bounceIn),Actions.scaleTo(scale,scale)));
            return;
        }

        actor.clearActions();
        actor.setTouchable(Touchable.disabled);

        // These five goal types first get a rotating glow and zoom to the screen centre, wait 0.8
        // s, then pulse into their icon; the other types fly straight to their icon.
        if(name.equals("dragon") || name.equals("egg")
                || name.equals("egg3") || name.equals("gecko")
                || name.equals("fixed")) {
            if(actor instanceof Group) {
                var g = (Group) actor;
                var effect = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion("win_item2"));
                effect.setOrigin(Align.center);
                // 55.7 matches the tileSize used in initBoard, which centres the glow on the
                // tile.
                effect.setPosition((55.7f - effect.getWidth())/2, (55.7f - effect.getHeight())/2);
                effect.setScale(0.6f);
                effect.addAction(Actions.forever(Actions.rotateBy(360, 1.8f)));
                g.addActorAt(0,effect);
            }
            // 111.4 is twice the 55.7 tile size.
            UiBuilder.zoomAndMoveTo(actor, getWidth()/2, getHeight()/2, 111.4f, 111.4f,
                Actions.run(new Runnable() { public void run() {
                    var tg = targetBars.get(idx);
                    tg.addAction(Actions.sequence(Actions.delay(0.8f, Actions.run(new Runnable() { public void run() {
                        UiBuilder.pulseToCenter(actor, tg,
                                Actions.run(new Runnable() { public void run() { onTargetHit(actor, idx, amount, name); }}));
                    }}))));
                }}));
        } else {
            UiBuilder.zoomAndMoveToCenter(actor, targetBars.get(idx),
                Actions.run(new Runnable() { public void run() { onTargetHit(actor, idx, amount, name); }}));
        }
    }

    /**
     * Removes the landed actor and lowers the label only when its number is at least amount. A
     * flight that lands late with a larger amount therefore does not raise it again. Example:
     * amounts 4 then 3 land in the order 3, 4, so the label stays at 3.
     */
    final void onTargetHit(Actor target, int id, int amount, String name) {
        target.remove();
        if(id < targetLabels.size() && Integer.parseInt(targetLabels.get(id).getText().toString()) >= amount) {
            targetLabels.get(id).setText("" + amount);
            final float scale = targetSize / targetBars.get(id).getHeight();

            var bar = targetBars.get(id);
            bar.addAction(Actions.sequence(Actions.scaleTo(scale*1.3f, scale*1.3f, 0.2f, Interpolation.bounceIn),
                    Actions.scaleTo(scale, scale),
                    Actions.run(new Runnable() { public void run() {
                        if (amount == 0 && !name.equals("monster3") && !name.equals("monster1")) {
                            name.equals("blocker_special");
                        }
                    }})));
        }

        // When a goal reaches 0, a finish mark pops in over its label and hides the label. This
        // happens whether or not the label check above passed.
        if(amount == 0) {
            var finishMark = new TextureImage(AtlasCache.getPlayAtlas().findRegion("finish"));
            finishMark.setPosition(targetLabels.get(id).getX(), targetLabels.get(id).getY() - 3);
            finishMark.setVisible(false);
            targetLayer.addActor(finishMark);

            fadeOutAndHide(finishMark, targetLabels.get(id));
        }
    }

    /**
     * Only acts while playing (Wait): it stops the timer, locks board input, stops play music and
     * opens the pause dialog.
     */
    public void pauseGame() {
        if(state == PageState.Wait) {
            timerRunning = false;
            boardView.lockInput();
            SoundManager.getInstance().setPaused(false);

            SoundManager.getInstance().updateMusic(SoundManager.Scene.Play, false);
            state = PageState.Pause;
            var pan = new PauseDialog(this);
            addActor(pan);
            overlayLayer = pan;
        }
    }

    /**
     * Enters play: it resets startCount, runs the board intro, shows the board and raises topGroup
     * and the top bar above the page's other children.
     */
    public void resumeBoard() {
        state = PageState.Wait;
        startCount = levelData.moveLimit;
        boardView.startIntro();
        boardView.setVisible(true);
        topGroup.toFront();
        targetGroup.toFront();
    }

    /**
     * Returns to Wait and unlocks board input, then restarts music.
     */
    public void resumePlay() {
        state = PageState.Wait;
        boardView.unlockInput();
        // Timed levels start the timer again so the countdown keeps running. A level that is already
        // won leaves it unlocked.
        if(timedLevel) {
            timerRunning = true;
        }

        if(isWon()) {
            timerRunning = false;
        }

        SoundManager.getInstance().updateMusic(SoundManager.Scene.Play, true);
    }

    /**
     * Only resumes play and refreshes booster counts; the board and score are left as they are.
     */
    public void restartLevel() {
        resumePlay();
        refreshBoosterCounts();
    }

    /**
     * Opens the mission dialog only from Wait, and stops the timer while it is shown.
     */
    public void showMission() {
        if (state == PageState.Wait) {
            timerRunning = false;
            state = PageState.Mission;
            var pan = new MissionDialog(this);
            addActor(pan);
            missionPanel = pan;
        }
    }

    /**
     * Opens the extra-move offer. Declining sets GameOver, so act() shows the lose dialog;
     * accepting returns to Wait, flies the bonus text from the given point and resumes aiming.
     */
    private void showResult() {
        state = PageState.AskExtraMove;
        var pan = new ExtraMoveDialog(gameState.level, targetNames, targetCounts, gameState.levelHeader.missionType, new GameListener.ProgressListener() {
            @Override
            public void onStart() {
                // Declining leads to GameOver, and act() then calls onLose once pendingMoves is
                // 0.
                onExtraMovesDeclined();
                state = PageState.GameOver;
                resultPanel = null;
            }

            @Override
            public void onProgress(int moves, float x, float y) {
                state = PageState.Wait;
                showBonusText(x, y);
                boardView.resumeAiming();
                resultPanel = null;
            }
        });
        addActor(pan);
        resultPanel = pan;
    }

    /**
     * Flies the +5 moves image from the given stage point to the board's move label, shrinking to
     * half size and dimming. The 5 moves are added only when it arrives.
     */
    public void showBonusText(float fromX, float fromY) {
        var bonus = new TextureImage(AtlasCache.getDialogAtlas().findRegion("text_5_move"));
        bonus.setTouchable(Touchable.disabled);
        bonus.setPosition(fromX, fromY);
        boardLayer.addActor(bonus);

        var moveLabel = boardView.getMoveLabel();
        var target = moveLabel.localToStageCoordinates(new Vector2(moveLabel.getWidth()/2, 30f));
        bonus.addAction(Actions.sequence(Actions.delay(0.2f),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f, 0.6f),
                    Actions.moveTo(target.x - bonus.getWidth()/2f, target.y - bonus.getHeight()/2f, 0.6f),
                    Actions.sequence(Actions.delay(0.4f, Actions.alpha(0.5f, 0.2f)))),
                Actions.run(new Runnable() { public void run() {
                    bonus.remove();
                    boardView.addMoves(5);
                }})));
    }

    /**
     * Floats the +5 moves image up 150 units over 1 s while it grows and fades, then adds 5 moves.
     */
    public void showExtraMoveText(float fromX, float fromY) {
        var bonus = new TextureImage(AtlasCache.getDialogAtlas().findRegion("text_5_move"));
        bonus.setPosition(fromX, fromY);
        bonus.setTouchable(Touchable.disabled);
        boardLayer.addActor(bonus);

        bonus.addAction(Actions.sequence(Actions.delay(0.3f),
                Actions.parallel(Actions.scaleTo(1.2f, 1.2f, 0.6f), Actions.moveBy(0, 150, 1f),
                        Actions.sequence(Actions.delay(0.5f, Actions.alpha(0.3f, 0.5f)))),
                Actions.run(new Runnable() { public void run() {
                    bonus.remove();
                    boardView.addMoves(5);
                }})));
    }

    /**
     * Runs on board start: the bonus button fades out and hides once levelData.cursor equals 5.
     * With 10 or fewer moves left and the button hidden, the flyer plays again, which fades the
     * button back in.
     */
    protected void checkDragon() {
        if(levelData.cursor == 5 && dragonImage != null) {
            if(dragonImage.isVisible())
                dragonImage.addAction(Actions.sequence(Actions.alpha(0, 0.4f), Actions.run(new Runnable() { public void run() {
                    dragonImage.setVisible(false);
                }})));
        }

        if(boardView.getRemainingMoves() <= 10 && dragonImage != null) {
            if(!dragonImage.isVisible()) {
                showDragonBooster();
            }
        }
    }

    /**
     * Runs every frame: score text and stars, progress bar, score counting, countdown, and then
     * the switch to the win or lose dialog.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        scoreLabel.setText("" + displayedScore);
        // The else-if chain awards at most one star per frame, so a score that passes two
        // thresholds at once gets them on successive frames.
        if(displayedScore >= levelData.star1 && starCount == 0) {
            starCount++;
            showStarEffect(starOne);
        } else if (displayedScore >= levelData.star2 && starCount == 1) {
            starCount++;
            showStarEffect(starTwo);
        } else if (displayedScore >= levelData.star3 && starCount == 2) {
            starCount++;
            showStarEffect(starThree);
        }

        // Progress is a percentage of 1.1 times the three-star score, so reaching star3 fills
        // about 90.9%. Example: star3 1000 and a shown score of 550 give 50.
        progressBar.setProgress(displayedScore * 100f / (levelData.star3 * 1.1f));

        // Count the shown score up towards the real one
        if(displayedScore < targetScore) {
            // Each frame moves 5% of the gap, never less than 5, and snaps to the target instead
            // of overshooting. Examples: a gap of 1000 steps 50; a gap of 60 steps 5; a gap of 3
            // snaps.
            var gap = targetScore - displayedScore;
            int step = (int)(gap * 0.05);
            if(step < 5) step = 5;

            if(displayedScore + step <= targetScore) {
                displayedScore += step;
            } else displayedScore = targetScore;
        }

        // In the last 10 seconds SoundManager.setPaused is set to true; above that it is set to
        // false.
        final float durationThreshold = 10f;

        // The countdown runs only on timed levels (timedLevel) while timerRunning is set. When the
        // time runs out, the flag is cleared first so the game-over path runs only once.
        if(timerRunning && timedLevel) {
            // Time is taken off by the real frame delta, so the countdown follows wall time while
            // unpaused.
            timeLeft -= delta;
            if(timeLeft <= 0) {
                timerRunning = false;

                timeDisplay = 0;
                SoundManager.getInstance().setPaused(false);

                onTimeUp();
                boardView.forceGameOver();
            } else {
                if(timeLeft > durationThreshold) SoundManager.getInstance().setPaused(false);
                else SoundManager.getInstance().setPaused(true);
                // timeDisplay moves toward timeLeft by at most delta times GameConfig.columnCount
                // per frame, and snaps to it when within one step.
                if(timeDisplay + delta * GameConfig.columnCount < timeLeft) timeDisplay += delta * GameConfig.columnCount;
                else if(timeDisplay - delta * GameConfig.columnCount > timeLeft) timeDisplay -= delta * GameConfig.columnCount;
                else timeDisplay = timeLeft;
            }

            // The subclass hook runs every frame while the countdown is active.
            onLevelUpdate();
        }

        // State goes to None before the dialog opens, so each dialog is created only once.
        if(state == PageState.Finish && pendingMoves == 0) {
            state = PageState.None;
            onWin();
        }
        else if(state == PageState.GameOver && pendingMoves == 0) {
            state = PageState.None;
            onLose();
        }
    }

    /**
     * Returns the result of the last completion check made by collectTarget.
     */
    protected boolean isWon() { return levelComplete; }

    /**
     * Runs when the board goes idle. A won level plays the congratulation effect and after 1 s
     * sets Finish, so act() opens the win dialog; otherwise the extra-move offer opens.
     */
    protected void onBoardDone() {
        if (isWon()) {
            showCongrats();
            addAction(Actions.sequence(Actions.delay(1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            state = PageState.Finish;
                        }
                    })));
        } else {
            showResult();
        }
    }

    private void showCongrats() {
        AnimatedImage congrats = new AnimatedImage("effects/congra.p", AtlasCache.getIconAtlas());
        congrats.setPosition(0, 0);
        boardLayer.addActor(congrats);
        congrats.restart();
    }

    /**
     * Each collection handler below follows the same steps: add one to a collected counter on the
     * level header, move the tile to boardLayer, and pass the goal total minus that counter as the
     * remaining amount. Example: eggCount 10 after the third egg gives 7.
     */
    protected void onEggCollected(Actor tile) {
        var header = gameState.levelHeader;
        header.iceCount++;

        moveToLayer(tile, null);
        collectTarget(tile, "egg", header.eggCount - header.iceCount, false);
    }

    /**
     * Same steps as the egg goal, using glassCount, and also plays a collect sound.
     */
    protected void onEgg3Collected(Actor tile) {
        var header = gameState.levelHeader;
        header.glassCount++;

        moveToLayer(tile, null);
        collectTarget(tile, "egg3", header.egg3Count - header.glassCount, false);
        SoundManager.getInstance().playSound(SoundManager.SoundId.ArtworkCollect);
    }

    /**
     * The gecko goal counts with sandCount; the tile type passed in is not used.
     */
    private void onGeckoCollected(Actor tile, Cell.TileType form) {
        var header = gameState.levelHeader;
        header.sandCount++;

        moveToLayer(tile, null);
        collectTarget(tile, "gecko", header.geckoCount - header.sandCount, false);
    }

    /**
     * The dragon goal counts with rockCount; the tile type passed in is not used.
     */
    private void onDragonCollected(Actor tile, Cell.TileType t) {
        var header = gameState.levelHeader;
        header.rockCount++;

        moveToLayer(tile, null);
        collectTarget(tile, "dragon", header.dragonCount - header.rockCount, false);
    }

    /**
     * The magic goal counts with lockCount, the same counter useMagic subtracts.
     */
    private void onMagicCollected(Actor tile) {
        var header = gameState.levelHeader;
        header.lockCount ++;

        moveToLayer(tile, null);
        collectTarget(tile, "magic", header.magicCount - header.lockCount, false);
    }

    /**
     * The flip goal counts with acidCount and plays its own sound.
     */
    private void onFlipCollected(Actor tile) {
        var header = gameState.levelHeader;
        header.acidCount ++;

        moveToLayer(tile, null);
        collectTarget(tile, "flip", header.flipCount - header.acidCount, false);
        SoundManager.getInstance().playSound(SoundManager.SoundId.RedDinoDie);
    }

    /**
     * The fixed goal counts with spikeCount.
     */
    private void onFixedCollected(Actor tile) {
        var header = gameState.levelHeader;
        header.spikeCount ++;

        moveToLayer(tile, null);
        collectTarget(tile, "fixed", header.fixedCount - header.spikeCount, false);
    }

    /**
     * The rotate goal counts with crateCount.
     */
    private void onRotateCollected(Actor tile) {
        var header = gameState.levelHeader;
        header.crateCount ++;

        moveToLayer(tile, null);
        collectTarget(tile, "rotate", header.rotateCount - header.crateCount, false);
    }

    /**
     * The center goal counts with webCount.
     */
    private void onCenterCollected(Actor tile) {
        var header = gameState.levelHeader;
        header.webCount ++;

        moveToLayer(tile, null);
        collectTarget(tile, "center", header.centerCount - header.webCount, false);
    }

    /**
     * Plays the fail sound, closes any open pause dialog, stops the timer, opens the game-over
     * dialog and stops play music.
     */
    protected void onLose() {
        SoundManager.getInstance().playSound(SoundManager.SoundId.Fail);
        if (overlayLayer != null && overlayLayer.hasParent()) overlayLayer.remove();
        SoundManager.getInstance().setPaused(false);

        timerRunning = false;
        addActor(new GameOverDialog(this));
        SoundManager.getInstance().updateMusic(SoundManager.Scene.Play, false);
    }

    /**
     * Subclass hook, run when the level UI resets and on every countdown frame; empty here.
     */
    protected void onLevelUpdate() {
    }

    /**
     * Back action: while playing it pauses; while paused it closes the pause dialog and resumes.
     * In other states it does nothing.
     */
    @Override
    public void popPage() {
        if(state == PageState.Wait)
            pauseGame();
        else if (state == PageState.Pause) {
            if(overlayLayer != null && overlayLayer.hasParent())
                overlayLayer.remove();
            Services.getInstance().getPlatform().resume();
            resumePlay();
        }
    }

    /**
     * Resets the per-level fields from levelData, so buildLevel must have filled levelData before
     * this runs.
     */
    protected void resetLevelState() {
        timedLevel = false;
        timerRunning = false;

        // A positive spareCount makes the level timed and sets the starting time.
        timeDisplay = timeLeft = timeTotal = levelData.spareCount;
        moveLimited = false;

        startCount = levelData.moveLimit;
        // moveLimited is set when there is a move limit, but a timed level clears it again below, so
        // a timer takes precedence over moves.
        if(startCount > 0) moveLimited = true;

        // The cursor starts at 0; checkDragon compares it with 5.
        levelData.cursor = 0;

        if(this.levelData.spareCount > 0) {
            this.timedLevel = true;
            moveLimited = false;
        }

        boosterOpen = false;

        targetScore = 0;
        displayedScore = 0;
        pendingMoves = 0;
        starCount = 0;
        levelComplete = false;
        // The coin count is read from a per-mode key, the same one onCoinCollected writes.
        coinCount = Prefs.getIntOr(LevelLoader.GameMode.toCode(levelData.mode) + "_Coin", 0);
        extraMove = false;
        paused = false;

        // The free-booster flag is cleared and saved at the start of every level.
        Prefs.putBool("one_booster_free", false);
        Prefs.flush();

        // The Wait state must be set here, because showMission and pauseGame act only in Wait.
        state = PageState.Wait;
    }

    /**
     * Clears what the previous level left: everything in boardLayer, the booster panel position,
     * an open pause dialog, the old board view and its clip, and the bonus button.
     */
    protected void resetLevelUi() {
        boardLayer.clear();

        boosterGroup.setPosition(0, -boosterGroup.getHeight());

        if (overlayLayer != null && overlayLayer.hasParent()) overlayLayer.remove();

        if (boardView != null) boardView.remove();
        if (boardClip != null) boardClip.remove();

        onLevelUpdate();

        // Stars go back to the inactive image; showStarEffect draws the active star as a separate
        // actor.
        starOne.setTexture(AtlasCache.getPlayAtlas().findRegion("star_inactive"));
        starTwo.setTexture(AtlasCache.getPlayAtlas().findRegion("star_inactive"));
        starThree.setTexture(AtlasCache.getPlayAtlas().findRegion("star_inactive"));

        // The star markers sit along the bar in proportion to their thresholds over the same star3
        // * 1.1 range that act() uses. Example: star1 = 300, star3 = 1000 and a 400-wide bar
        // put star one at left + 400 * 300 / 1100 - 6, about left + 103. A star3 of 0 makes this a
        // float division by zero, which yields Infinity or NaN rather than an exception.
        float range = levelData.star3 * 1.1f;
        starOne.setX(progressBar.getX() + progressBar.getWidth() * levelData.star1 / range - 6);
        starTwo.setX(progressBar.getX() + progressBar.getWidth() * levelData.star2 / range - 6);
        starThree.setX(progressBar.getX() + progressBar.getWidth() * levelData.star3 / range - 6);
        // Each star's bar is centred on its star; starOne and scoreStarBar widths are used for all
        // three because they share the same atlas regions.
        scoreStarBar.setX(starOne.getX() + starOne.getWidth() / 2f - scoreStarBar.getWidth() / 2f);
        starTwoBar.setX(starTwo.getX() + starOne.getWidth() / 2f - scoreStarBar.getWidth() / 2f);
        starThreeBar.setX(starThree.getX() + starOne.getWidth() / 2f - scoreStarBar.getWidth() / 2f);
        progressBar.resetProgress(0);

        levelLabel.setText("Lv " + levelData.levelNumber);

        if(dragonImage != null) {
            dragonImage.remove();
            dragonImage = null;
        }
    }

    // Subclasses must override this; the base version always throws.
    protected void buildLevel() {
        throw null;
    }

    /**
     * When the app is paused during play, the pause dialog opens; other states are left alone.
     */
    @Override
    public void onPause() {
        if(state == PageState.Wait) pauseGame();
    }

    /**
     * Lays an active star over the marker, 4 units in, and brings it in from alpha 0 at four times
     * size. It spins once over 0.7 s while shrinking to normal size over 1 s.
     */
    private void showStarEffect(Actor marker) {
        var star = new TextureImage(AtlasCache.getPlayAtlas().findRegion("star_active"));
        star.setPosition(marker.getX() + 4, marker.getY() + 4);
        targetGroup.addActor(star);
        star.setColor(1f,1f,1f,0f);
        star.setOrigin(Align.center);
        star.setScale(4f);
        star.addAction(Actions.parallel(Actions.alpha(1f,0.2f), Actions.scaleTo(1f, 1f, 1f), Actions.rotateBy(360, 0.7f)));
    }

    /**
     * Adds one to the stored coin total at once and flushes, and removes the tile from its parent
     * right away. The coinCount field rises only when the coin animation ends.
     */
    protected void onCoinCollected(Actor tile) {
        var coinPos = tile.localToStageCoordinates(new Vector2(0,0));
        var coin = new TextureImage(AtlasCache.getDialogAtlas().findRegion("coin"));
        coin.setPosition(coinPos.x, coinPos.y);
        coin.addAction(Actions.sequence(Actions.parallel(Actions.sizeBy(1.2f, 1.2f, 0.6f), Actions.moveBy(0, 100, 0.6f)),
                Actions.run(new Runnable() { public void run() {
                    SoundManager.getInstance().playSound(SoundManager.SoundId.Coin);
                    coinCount++;
                    coin.addAction(Actions.sequence(Actions.alpha(0,0.2f), Actions.run(new Runnable() { public void run() { coin.remove(); }})));
                }})));
        boardLayer.addActor(coin);

        int cur = Prefs.getIntOr(LevelLoader.GameMode.toCode(levelData.mode) + "_Coin", 0);
        cur++;
        Prefs.putInt(LevelLoader.GameMode.toCode(levelData.mode) + "_Coin", cur);
        Prefs.flush();
        tile.remove();
    }

    /**
     * With stock and in Wait, a tap spends one booster from Prefs, refreshes counts, swaps the
     * board's current ball for that type and closes the panel; taps outside Wait are ignored. With
     * no stock it opens the booster shop instead.
     */
    private void bindBoosterButton(PowerupButton btn, String powerup) {
        btn.bindAction(Actions.run(new Runnable() { public void run() {
            if(btn.getCount() > 0) {
                if(state == PageState.Wait) {
                    Cell.TileType boosterType = Cell.TileType.sqEmpty;
                    switch(powerup) {
                        case "Boom": boosterType = Cell.TileType.Boom; break;
                        case "Color": boosterType = Cell.TileType.Color; break;
                        case "Thunder": boosterType = Cell.TileType.ThunderH; break;
                    }
                    Prefs.putInt(powerup, btn.getCount() - 1);
                    Prefs.flush();
                    refreshBoosterCounts();

                    boardView.swapCurrentBall(btn, boosterType);
                    toggleBooster();
                }
            }
            else {
                BoosterShopDialog dialog = new BoosterShopDialog(btn.getPowerupName(), powerup, new GameListener.CellTapListener() {
                    @Override
                    public void onTileTapped(Actor icon) {
                        // After a purchase the bought icon flies to this button, then the shown
                        // counts refresh.
                        var buttonPos = btn.localToStageCoordinates(new Vector2(0,0));
                        icon.addAction(Actions.sequence(Actions.moveTo(buttonPos.x, buttonPos.y, 0.6f), Actions.run(new Runnable() { public void run() {
                            icon.remove();
                            refreshBoosterCounts();
                        }})));
                    }
                });
                addActor(dialog);
            }
        }}));
    }

    /**
     * Closes any open pause dialog, stops the timer, opens the win dialog and stops play music.
     */
    protected void onWin() {
        if (overlayLayer != null && overlayLayer.hasParent()) overlayLayer.remove();
        SoundManager.getInstance().setPaused(false);

        timerRunning = false;
        addActor(new WinDialog(this));
        SoundManager.getInstance().updateMusic(SoundManager.Scene.Play, false);
    }

    /**
     * Runs when the extra-move offer is declined; it does nothing.
     */
    private void onExtraMovesDeclined() {}

    /**
     * Returns the real score, not the counting display.
     */
    public int getScore() { return targetScore; }
    public LevelLoader getLevelData() { return this.levelData; }
    @Override
    public void dispose() { super.dispose(); }
}
