/*
 * Shows the level-complete dialog. buildLayout reads the play screen's score and stores a new best
 * score, the star rating, the next-level unlock and cleared fail counters in Prefs. It also
 * reports analytics and lays out the panel, score labels and buttons on a hidden stage. Once the
 * slide-up intro ends, activate sets scoreState, and act then counts the shown score toward the
 * target each frame before spawning the earned stars. Each delayed star sends a coin that pays 10
 * from pendingCoins, and runTransition pays whatever is left; the rewarded-video paths add 100
 * coins through spawnBlurCoins.
 */
package app.dialog;

import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;
import app.sound.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.grid.GameListener.ActionListener;
import game.grid.GameListener.ConfirmListener;
import game.grid.LevelLoader;
import game.grid.Prefs;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.AnimatedImage;
import game.ui.widgets.CoinCountPanel;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

/**
 * Completion dialog with stars and rewards.
 */
public class WinDialog extends BaseDialog {

    /**
     * Panel background; its position is the anchor for most layout offsets in buildLayout and
     * buildScoreLabels.
     */
    private TextureImage panelBg;
    /**
     * Coin counter panel; flying coins aim at its position, and every payout refreshes it from
     * Prefs.getCoin(). It is assigned late in buildLayout but only read from callbacks that run
     * after that.
     */
    private CoinCountPanel board;
    /**
     * Shows shownScore; act rewrites its text every frame while the count-up runs.
     */
    private NumberLabel pointsLabel;
    /**
     * Empty star row; act places the earned stars at fixed offsets from its corner.
     */
    private TextureImage starBackground;
    /**
     * Chest image; its Y sets the base row that buildScoreLabels uses for the score lines.
     */
    private TextureImage chest;
    /**
     * Rewarded-video button; set to null once popped out, so the null checks stop a second pop-out
     * or removal.
     */
    private CoinsRewardWidget videoButton;

    /**
     * Game-mode code that keys every per-mode Prefs entry and analytics call in this dialog.
     */
    private int levelKey;
    private LevelLoader levelLoader;
    private PlayScreen gameScreen;
    private boolean initialized = false;
    /**
     * Set when activate opens the coin video offer; it then blocks the level-based rate prompt in
     * act.
     */
    private boolean videoShown = false;

    /**
     * Coin balance snapshot, read from Prefs in buildLayout and again after the rate dialog
     * closes, and raised by one for each delayed star.
     */
    private int coins;
    /**
     * Star bonus coins not yet credited: (starCount - 1) * 10, lowered by 10 per arriving star
     * coin and zeroed by runTransition.
     */
    private int pendingCoins;
    /**
     * Best score before this win, read before any new best is stored so the label still shows the
     * old record.
     */
    private int bestScore;
    private int targetScore;
    /**
     * Score currently on screen, raised toward targetScore by act.
     */
    private int shownScore;
    private int starCount;
    /**
     * Null until activate, IncreasePoint during the count-up, Active once it has ended.
     */
    private State scoreState;

    /**
     * Logs a win analytics event and keeps the play screen, which buildLayout reads for level
     * data, size and score.
     */
    public WinDialog(PlayScreen gameScreen) {
        super();
        Services.getInstance().getPlatform().logEvent(
                "level_process",
                "process",
                "Win");
        this.gameScreen = gameScreen;
    }

    /**
     * Fades a coin in at the given point, flies it to just inside the board's corner in 0.5 s,
     * fades it out, and then settles one 10-coin share of the star bonus. The pendingCoins check
     * stops any payout once runTransition has already credited the rest.
     */
    private void spawnCoinEffect(final float startX, final float startY) {
        final TextureActor coin = new TextureActor(AtlasCache.getDialogAtlas().findRegion("coin"));
        coin.setPosition(startX, startY);
        coin.setColor(1, 1, 1, 0);
        stage.addActor(coin);

        coin.addAction(
                Actions.sequence(
                        Actions.alpha(1, 0.1f),
                        Actions.moveTo(
                                board.getX() + 5,
                                board.getY() + 5,
                                0.5f),
                        Actions.alpha(0, 0.1f),
                        Actions.run(new Runnable() {
                            public void run() {
                                if (pendingCoins > 0) {
                                    Prefs.addCoin(10);
                                    SoundManager.getInstance().playSound(SoundManager.SoundId.Coin);
                                    Prefs.flush();
                                    pendingCoins -= 10;
                                }
                                coin.remove();

                                // Refreshes even when nothing was paid, so the board always
                                // matches the stored balance.
                                board.setCoinCount(Prefs.getCoin());
                            }
                        })));
    }

    /**
     * Covers the screen with a blur and ten coins that pop in at random spots, wait, then fly to
     * the target. All coins share one group, so the reward is paid just once, when the last
     * arriving coin leaves only the blur behind; then the whole group is removed.
     */
    private void spawnBlurCoins(final float targetX, final float targetY, final int points) {
        final Group group = new Group();
        addActor(group);
        final Actor blur = new TextureImage(AtlasCache.getDialogAtlas().findRegion("blur"));
        blur.setSize(
                gameScreen.getWidth(),
                gameScreen.getHeight());
        group.addActor(blur);

        float startX = gameScreen.getWidth() / 2;
        float startY = gameScreen.getHeight() / 2;

        for (int i = 0; i < 10; i++) {
            final TextureImage coin = new TextureImage(AtlasCache.getDialogAtlas().findRegion("coin"));
            coin.setOrigin(Align.center);
            coin.setScale(0.1f);
            // MathUtils.random(-3, 3) is inclusive, so each offset is a multiple of 50 from -150
            // to 150, which gives a 7 by 7 grid of spots around the screen centre.
            coin.setPosition(
                    startX + com.badlogic.gdx.math.MathUtils.random(-3, 3) * 50,
                    startY + com.badlogic.gdx.math.MathUtils.random(-3, 3) * 50);
            group.addActor(coin);

            coin.addAction(
                    Actions.sequence(
                            Actions.scaleTo(1.2f, 1.2f, 0.5f, com.badlogic.gdx.math.Interpolation.bounceIn),
                            Actions.delay(0.5f), Actions.moveTo(
                                    targetX,
                                    targetY,
                                    0.4f),
                            Actions.run(new Runnable() {
                                public void run() {

                                    coin.remove();

                                    // All coins were consumed
                                    if (group.getChildren().size == 1) {
                                        group.remove();

                                        // Credits the full points value in one step and flushes,
                                        // then updates the board from the stored balance.
                                        Prefs.addCoin(points);
                                        Prefs.flush();
                                        board.setCoinCount(Prefs.getCoin());
                                    }

                                }
                            })));
        }

    }

    /**
     * Shows one earned star. Types 1 and 2 pick their own regions, and any other type reuses the
     * first region mirrored. The star starts invisible at scale 12, waits delay seconds, then
     * fades in while bouncing down to scale, and finally starts a particle effect behind it. Only
     * stars with a positive delay count a coin and launch a coin effect. In act, the first star
     * (delay 0) therefore pays nothing, while the second and third do.
     */
    private void spawnStar(final float x, final float y, final float delay, final float rotation, final float scale, final int type) {

        TextureRegion textureStar = null;
        if (type == 1) {
            textureStar = new TextureRegion(AtlasCache.getDialogAtlas().findRegion("star1_active"));
        } else if (type == 2) {
            textureStar = new TextureRegion(AtlasCache.getDialogAtlas().findRegion("star2_active"));
        } else {
            textureStar = new TextureRegion(AtlasCache.getDialogAtlas().findRegion("star1_active"));
            // The flip acts on the copy made by new TextureRegion, so the shared atlas region
            // stays unflipped.
            textureStar.flip(true, false);
        }
        final TextureImage star = new TextureImage(textureStar);
        // Touch is off so the star never blocks the buttons beneath it.
        star.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        star.setOrigin(star.getWidth() / 2, star.getHeight() / 2);
        star.rotateBy(rotation);
        star.setPosition(x, y);
        star.setColor(1, 1, 1, 0);
        star.setScale(12, 12);
        stage.addActor(star);
        star.addAction(
                Actions.sequence(
                        Actions.delay(delay),
                        Actions.parallel(
                                Actions.alpha(1, 0.2f),
                                Actions.scaleTo(
                                        scale,
                                        scale,
                                        0.4f,
                                        com.badlogic.gdx.math.Interpolation.bounceOut)),
                        Actions.run(new Runnable() {
                            public void run() {
                                final AnimatedImage effect = new AnimatedImage(
                                        "effects/staractive_win.xml",
                                        AtlasCache.getPlayAtlas());

                                effect.setPosition(
                                        x + star.getWidth() / 2,
                                        y + star.getHeight() / 2);
                                // Inserted before the star so the effect draws underneath it,
                                // centred on the star's final position.
                                stage.addActorBefore(star, effect);
                                effect.restart();

                                if (delay > 0) {
                                    coins++;

                                    // Spawn coin
                                    spawnCoinEffect(x + 20, y + 20);
                                }
                            }
                        })));
    }

    /**
     * Lays out the score and best-score rows, right-aligned in a 130-wide column. starRowY is the
     * base: the score row sits 95 above it and the best row 40 above it. This must run before the
     * count-up, since it assigns pointsLabel, which act writes every frame.
     */
    private void buildScoreLabels(float starRowY) {
        final NumberLabel scoreLabel = new NumberLabel(Localization.getInstance().getText("win_score") + ":", "fntwintext");
        scoreLabel.setFontScale(Localization.getInstance().getFontScale("win_text"));
        scoreLabel.setPosition(panelBg.getX() + 230, starRowY + 95);
        scoreLabel.setWidth(130);
        scoreLabel.setAlignment(Align.right);
        stage.addActor(scoreLabel);

        // Score points
        pointsLabel = new NumberLabel("0", "button");
        pointsLabel.setPosition(
                scoreLabel.getX() + scoreLabel.getWidth() + 8,
                scoreLabel.getY() - 2);
        stage.addActor(pointsLabel);

        final NumberLabel bestLabel = new NumberLabel(Localization.getInstance().getText("best") + ":", "fntwintext");
        bestLabel.setPosition(scoreLabel.getX(), starRowY + 40);
        bestLabel.setFontScale(Localization.getInstance().getFontScale("win_text"));
        bestLabel.setAlignment(Align.right);
        bestLabel.setWidth(130);
        stage.addActor(bestLabel);

        // Best score points
        final Actor bestPointsLabel = new NumberLabel("" + bestScore, "button");
        bestPointsLabel.setPosition(
                pointsLabel.getX(),
                bestLabel.getY() - 2);
        stage.addActor(bestPointsLabel);
    }

    /**
     * Opens the rate prompt as a child of this dialog and reloads the coin snapshot from Prefs
     * when it closes.
     */
    private void showRateDialog() {
        BaseDialog rateDialog = new RateGameDialog();
        rateDialog.setCloseListener(new ActionListener() {
            @Override
            public void onAnimationDone() {
                coins = Prefs.getCoin();
            }
        });
        addActor(rateDialog);
    }

    /**
     * Counts wins in countWatchVideoFor100Coins, then shows an interstitial. Once that finishes,
     * the coin video offer appears if the count read before this win was at least 15 and
     * launch_count is at least 3. Example: a stored 15 is saved as 16, the offer shows, and the
     * counter goes back to 0.
     */
    @Override
    protected void activate() {
        // Until this runs, scoreState is null and the per-frame update does no counting. The score
        // count-up therefore starts only after the intro slide has finished.
        scoreState = State.IncreasePoint;

        final int watchCount = Prefs.getIntOr("countWatchVideoFor100Coins", 0);
        Prefs.putInt("countWatchVideoFor100Coins", watchCount + 1);
        Prefs.flush();

        Services.getInstance().getPlatform().showInterstitial(new ActionListener() {
            @Override
            public void onAnimationDone() {

                if (watchCount >= 15 && Prefs.getInt("launch_count") >= 3) {
                    // Marks the offer as shown so act skips the level-based rate prompt.
                    videoShown = true;
                    Prefs.putInt("countWatchVideoFor100Coins", 0);
                    Prefs.flush();
                    CoinVideoDialog dialog = new CoinVideoDialog(new ActionListener() {
                        @Override
                        public void onAnimationDone() {
                            Services.getInstance().getPlatform().showRewardedVideo(new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                    // The 100-coin reward runs from onCancel: coins fly to the
                                    // board's lower-left corner in stage coordinates, and the
                                    // video button, if still present, pops out and is dropped.
                                    Vector2 target = board.localToStageCoordinates(new Vector2(0, 0));
                                    spawnBlurCoins(target.x, target.y, 100);
                                    if (videoButton != null)
                                        UiBuilder.playPopOut(videoButton, Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                videoButton.remove();
                                                videoButton = null;
                                            }
                                        }));
                                }
                            });
                        }
                    });
                    addActor(dialog);
                }
            }
        });
    }

    /**
     * Slides the stage up and calls activate only after the slide ends, so the interstitial and
     * video offer wait for the intro to finish.
     */
    @Override
    protected void playIntro() {
        UiBuilder.slideUpIn(stage, Actions.run(new Runnable() {
            @Override
            public void run() {
                activate();
            }
        }));
    }

    /**
     * Calls the base transition first, then credits any star bonus still pending, so leaving
     * before the star coins land keeps the full bonus. Zeroing pendingCoins makes the later
     * coin-effect callbacks pay nothing more.
     */
    @Override
    protected void runTransition(com.badlogic.gdx.scenes.scene2d.actions.RunnableAction transition) {
        super.runTransition(transition);
        // Pay out star bonus coins that were not awarded yet.
        if (pendingCoins > 0) {
            Prefs.addCoin(pendingCoins);
            Prefs.flush();
            pendingCoins = 0;
        }
    }

    /**
     * Each frame in IncreasePoint, raises shownScore by 17% of the gap, at least 30, and snaps to
     * targetScore on the last step. Example with a target of 1000: 0, 170, 311, 428 and so on,
     * until shown + 30 reaches 1000. A target of 0 snaps at once.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (scoreState == State.IncreasePoint) {
            int step = (int) ((targetScore - shownScore) * 0.17);
            if (step < 30)
                step = 30;

            if ((shownScore + step) < targetScore) {
                shownScore += step;
            } else {
                // The count-up ends here. The state switches to Active so this branch runs only
                // once, then up to three stars are spawned according to starCount, 0.4 s apart.
                shownScore = targetScore;
                scoreState = State.Active;

                if (starCount >= 1)
                    spawnStar(
                            starBackground.getX() + 9,
                            starBackground.getY() + 3,
                            0,
                            0,
                            1,
                            1);
                if (starCount >= 2)
                    spawnStar(
                            starBackground.getX() + 103,
                            starBackground.getY() + 5,
                            0.4f,
                            0,
                            1,
                            2);
                if (starCount >= 3)
                    spawnStar(
                            starBackground.getX() + 212,
                            starBackground.getY() + 3,
                            0.8f,
                            0,
                            1,
                            3);

                // Waits two seconds after the stars start, then decides whether to prompt for a
                // rating.
                addAction(
                        Actions.sequence(
                                Actions.delay(2),
                                Actions.run(new Runnable() {
                                    public void run() {
                                        // && binds tighter than ||, so shouldShowRate alone is
                                        // enough. Otherwise the level must be 12 or a multiple of
                                        // 10 above 10 (20, 30, but not 10), with dontshowagain
                                        // unset and no video offer shown this time. ShowRateCount
                                        // caps the prompt at 20 showings.
                                        final boolean show = Prefs.shouldShowRate() || (!Prefs.getBool("dontshowagain") && (levelLoader.levelNumber == 12 || (levelLoader.levelNumber % 10 == 0 && levelLoader.levelNumber > 10)) && !videoShown);
                                        if (show && Prefs.getIntOr("ShowRateCount", 0) < 20) {
                                            Prefs.putInt("ShowRateCount", Prefs.getIntOr("ShowRateCount", 0) + 1);
                                            Prefs.flush();
                                            showRateDialog();
                                        }
                                    }
                                })));
            }

            // Also runs in the final frame, so the label ends exactly on targetScore.
            pointsLabel.setText("" + shownScore);
        }
    }

    /**
     * Does the level-end bookkeeping in Prefs and analytics, and builds all widgets and button
     * actions; horizontal centring uses a 640-unit width throughout.
     */
    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Analytics
        Services.getInstance().getPlatform().logScreen("WinDlg");

        // The stage stays hidden while it is being filled.
        stage.setVisible(false);

        levelLoader = gameScreen.getLevelData();
        levelKey = LevelLoader.GameMode.toCode(levelLoader.mode);

        coins = Prefs.getCoin();

        // Background
        panelBg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_bg"));
        // Centred in the 640-unit width, 50 above the bottom; for example, a 500-wide panel lands
        // at x = 70.
        panelBg.setPosition((640 - panelBg.getWidth()) / 2, 50);
        stage.addActor(panelBg);

        final float bodyY = panelBg.getY() + 180;

        final Actor bigstar = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        bigstar.setPosition(
                (640 - bigstar.getWidth()) / 2,
                panelBg.getY() + panelBg.getHeight() - 46);
        stage.addActor(bigstar);

        final NumberLabel title = new NumberLabel(Localization.getInstance().getText("dlg_title_win"), "fntTitle");
        title.setFontScale(Localization.getInstance().getFontScale("pause_title"));
        title.setPosition(
                (640 - title.getWidth()) / 2,
                bigstar.getY() + 42);
        title.setAlignment(Align.center);
        stage.addActor(title);

        final Actor titlebg = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        titlebg.setWidth(title.getPrefWidth() + 30);
        titlebg.setPosition(
                title.getX() - 7,
                title.getY() - 2);
        // Inserted before the title so the backing draws behind the text; its width follows the
        // title's preferred width plus 30.
        stage.addActorBefore(title, titlebg);

        final Actor leftLeaf = new TextureImage(AtlasCache.getDialogAtlas().findRegion("leaf_left"));
        leftLeaf.setPosition(
                bigstar.getX() - leftLeaf.getWidth() / 2,
                bigstar.getY() - leftLeaf.getHeight() / 2 + 20);
        stage.addActor(leftLeaf);

        // Spine
        final SpineActor charSpine = new SpineActor(
                "char",
                AtlasCache.loadAtlas("spine/char.atlas"),
                0.33f,
                "win",
                true);
        charSpine.setPosition(
                panelBg.getX() + 117,
                bigstar.getY() + bigstar.getHeight() - 86);
        charSpine.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        // Both animated characters are inserted before the title art so they draw behind it.
        stage.addActorBefore(bigstar, charSpine);

        final SpineActor dragonSpine = new SpineActor(
                "dragon",
                AtlasCache.loadAtlas("spine/dragon.atlas"),
                0.27f,
                "win",
                true);
        dragonSpine.setPosition(
                charSpine.getX() + charSpine.getWidth(),
                charSpine.getY() + 30);
        dragonSpine.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        stage.addActorBefore(bigstar, dragonSpine);

        // Fire
        final Actor fire1 = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_fire"));
        fire1.setPosition(
                panelBg.getX() - 140,
                panelBg.getY() - 60);
        stage.addActor(fire1);

        final AnimatedImage effect1 = new AnimatedImage(
                "effects/flame.p",
                AtlasCache.getDialogAtlas());
        effect1.setPosition(
                panelBg.getX() + 10,
                panelBg.getY() + 10);
        stage.addActor(effect1);
        effect1.restart();

        final TextureRegion fireRegion2 = new TextureRegion(AtlasCache.getDialogAtlas().findRegion("win_fire"));
        // The right-hand fire uses a mirrored copy of the same region, offset 140 past the panel's
        // right edge to match the left one.
        fireRegion2.flip(true, false);
        final Actor fire2 = new TextureImage(fireRegion2);
        fire2.setPosition(panelBg.getX() + panelBg.getWidth() - fire2.getWidth() + 140, fire1.getY());
        stage.addActor(fire2);

        final AnimatedImage effect2 = new AnimatedImage(
                "effects/flame.p",
                AtlasCache.getDialogAtlas());
        effect2.setPosition(
                panelBg.getX() + panelBg.getWidth() - 60,
                panelBg.getY() + 10);
        stage.addActor(effect2);
        effect2.restart();

        // Star background
        starBackground = new TextureImage(AtlasCache.getDialogAtlas().findRegion("star_bg"));
        starBackground.setPosition(
                panelBg.getX() + (panelBg.getWidth() - starBackground.getWidth()) / 2,
                bodyY + 320);
        stage.addActor(starBackground);

        // Blur background
        final Actor blur = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        blur.setPosition(
                panelBg.getX() + (panelBg.getWidth() - blur.getWidth()) / 2,
                bodyY + 190);
        stage.addActor(blur);

        // Chest
        chest = new TextureImage(AtlasCache.getDialogAtlas().findRegion("ruong"));
        chest.setPosition(
                blur.getX() - 2,
                blur.getY() + 1);
        chest.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        stage.addActor(chest);

        // Video button
        videoButton = new CoinsRewardWidget();
        videoButton.setPosition(
                blur.getX(),
                blur.getY() - 143);
        stage.addActor(videoButton);
        // Starts a rewarded video when tapped; the counter reset and the 100-coin reward run from
        // onCancel, as in the offer opened by activate.
        videoButton.setCallback(new ActionListener() {
            @Override
            public void onAnimationDone() {
                Services.getInstance().getPlatform().logEvent(
                        "my_ads",
                        "video_reward",
                        "win_dlg_100_coin");

                Services.getInstance().getPlatform().showRewardedVideo(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        Prefs.putInt("countWatchVideoFor100Coins", 0);

                        Vector2 target = board.localToStageCoordinates(new Vector2(0, 0));
                        spawnBlurCoins(target.x, target.y, 100);
                        if (videoButton != null)
                            UiBuilder.playPopOut(videoButton, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    videoButton.remove();
                                    videoButton = null;
                                }
                            }));
                    }
                });
            }
        });

        // Build score views
        bestScore = 0;
        targetScore = gameScreen.getScore();

        if (!Prefs.isCollectMode(levelKey)) {
            // The best score is kept per mode, or per level when the mode is a collect mode; it is
            // read before any overwrite below.
            bestScore = Prefs.getScore(levelKey);
        } else {
            bestScore = Prefs.getScoreAt(
                    levelKey,
                    levelLoader.levelNumber);
        }

        // Only a higher score is stored. Example: with a best of 800 and a score of 1000, 1000 is
        // stored while the label still shows 800.
        if (targetScore > bestScore) {
            if (!Prefs.isCollectMode(levelKey)) {
                Prefs.setScore(levelKey, targetScore);
            } else {
                Prefs.setScoreAt(
                        levelKey,
                        levelLoader.levelNumber,
                        targetScore);
            }
        }

        // Star count
        if (targetScore >= levelLoader.star3) {
            starCount = 3;
        } else if (targetScore >= levelLoader.star2) {
            starCount = 2;
        } else {
            // Thresholds are checked from the top, and any score below star2 still earns one star.
            starCount = 1;
        }

        // Unlock new level
        if (!Prefs.getBool(levelKey + "_Active" + (levelLoader.levelNumber + 1))) {
            // The unlock key is the mode code, _Active and the next level number; for example,
            // mode 1 level 7 gives 1_Active8. The unlock is logged only the first time it is set.
            Prefs.putBool(
                    levelKey + "_Active" + (levelLoader.levelNumber + 1),
                    true);

            Services.getInstance().getPlatform().logLevelUnlocked(
                    "Level_" + levelKey,
                    "" + (levelLoader.levelNumber + 1));
        }

        // Set star
        if (Prefs.getStarAt(
                levelKey,
                levelLoader.levelNumber) < starCount) {
            // Stored stars only go up; a replay with fewer stars keeps the old count.
            Prefs.setStar(
                    levelKey,
                    levelLoader.levelNumber,
                    starCount);
        }

        // One 10-coin share per star after the first: 3 stars give 20, matching the two coin
        // effects the delayed stars spawn.
        pendingCoins = (starCount - 1) * 10;

        // Retry count
        final int retryCount = Prefs.getIntOr(
                levelKey + "_Fail" + levelLoader.levelNumber,
                0);

        // The retry count was read just above, before this reset, so the completion log still
        // reports the failures before this win; extra moves and challenge failures for this level
        // are cleared too.
        Prefs.putInt(
                levelKey + "_Fail" + levelLoader.levelNumber,
                0);
        Prefs.putInt("extra_move_" + levelLoader.levelNumber, 0);

        Prefs.resetChallengeFail(levelLoader.levelNumber);
        Prefs.flush();

        if (Prefs.isCollectMode(levelKey)) {
            // Collect-mode completion is reported only when the loader's cursor is at least 4.
            if (levelLoader.cursor >= 4) {
                Services.getInstance().getPlatform().logCollectLevelCompleted(
                        levelKey,
                        levelLoader.levelNumber,
                        targetScore,
                        starCount,
                        retryCount,
                        levelLoader.cursor);
            }
        } else {
            Services.getInstance().getPlatform().logLevelCompleted(
                    levelLoader.levelNumber,
                    levelKey,
                    targetScore,
                    retryCount);
        }

        // Report the total number of stars in this mode
        int sumStar = 0;
        // Sums stored stars over levels 1 to the mode's level count. This runs after setStar, so
        // this win's stars are included in the reported total.
        final int maxLevel = Prefs.getLevelCount(levelKey);
        for (int i = 1; i <= maxLevel; i++) {
            sumStar += Prefs.getStarAt(levelKey, i);
        }
        Services.getInstance().getPlatform().logTotalStars(sumStar, levelKey);

        // Level and score
        buildScoreLabels(chest.getY() - 20);

        // Coins
        board = new CoinCountPanel();
        // Pinned 5 units from the right edge, above the title art.
        board.setPosition(
                640 - board.getWidth() - 5,
                bigstar.getY() + bigstar.getHeight() + 190);
        stage.addActor(board);

        // Home button
        final PressableImage homeBtn = UiBuilder.createCenteredIcon(
                AtlasCache.getDialogAtlas().findRegion("short_button_blue"),
                AtlasCache.getDialogAtlas().findRegion("home_icon"));
        homeBtn.setPosition(
                panelBg.getX() + 147,
                panelBg.getY() + 132);
        homeBtn.setOrigin(Align.center);
        homeBtn.setScale(0.9f);
        stage.addActor(homeBtn);
        homeBtn.bindAction(
                Actions.run(new Runnable() {
                    public void run() {

                        // Leaving through runTransition first pays any pending star coins, then
                        // dismisses and opens the home screen.
                        runTransition(Actions.run(new Runnable() {
                            public void run() {
                                dismiss();
                                Services.getInstance().showScreen(Services.Screen.HOME);
                            }
                        }));
                    }
                }));

        // Retry button
        final PressableImage retryBtn = UiBuilder.createCenteredIcon(
                AtlasCache.getDialogAtlas().findRegion("short_button_blue"),
                AtlasCache.getDialogAtlas().findRegion("retry_icon"));
        retryBtn.setPosition(
                homeBtn.getX() + 123,
                homeBtn.getY());
        retryBtn.setOrigin(Align.center);
        retryBtn.setScale(0.9f);
        stage.addActor(retryBtn);
        retryBtn.bindAction(
                Actions.run(new Runnable() {
                    public void run() {

                        // Replays the same level: the current level is set back to this one before
                        // initBoard rebuilds the board. onLeaveLevel runs right away, not after
                        // the transition.
                        runTransition(Actions.run(new Runnable() {
                            public void run() {
                                dismiss();

                                Prefs.setCurrentLevel(
                                        LevelLoader.GameMode.toCode(levelLoader.mode),
                                        levelLoader.levelNumber);
                                Prefs.flush();
                                gameScreen.initBoard();
                            }
                        }));

                        Services.getInstance().getPlatform().onLeaveLevel();
                    }
                }));

        // Share button
        final PressableImage shareBtn = UiBuilder.createCenteredIcon(
                AtlasCache.getDialogAtlas().findRegion("short_button_blue"),
                AtlasCache.getDialogAtlas().findRegion("share_icon"));
        shareBtn.setPosition(
                retryBtn.getX() + 123,
                homeBtn.getY());
        shareBtn.setOrigin(Align.center);
        shareBtn.setScale(0.9f);
        stage.addActor(shareBtn);
        shareBtn.bindAction(
                Actions.run(new Runnable() {
                    public void run() {
                        // Shares the score together with the mode code, level number and star
                        // count.
                        Services.getInstance().getPlatform().shareScore(
                                targetScore,
                                LevelLoader.GameMode.toCode(levelLoader.mode),
                                levelLoader.levelNumber,
                                starCount,
                                new ActionListener() {
                                    @Override
                                    public void onAnimationDone() {

                                    }
                                });
                    }
                }));

        // Next button
        final PressableImage nextBtn = UiBuilder.createLongButtonWithIcon(
                AtlasCache.getDialogAtlas().findRegion("next_icon"),
                Localization.getInstance().getText("next"),
                Localization.getInstance().getFontScale("win_next"));
        nextBtn.setPosition(
                panelBg.getX() + (panelBg.getWidth() - nextBtn.getWidth()) / 2,
                panelBg.getY() + 55);
        nextBtn.setOrigin(Align.center);
        nextBtn.setScale(0.9f);
        stage.addActor(nextBtn);
        nextBtn.bindAction(
                Actions.run(new Runnable() {
                    public void run() {
                        // On the mode's last level there is no next one, so a popup is shown
                        // instead, and closing it opens the level screen.
                        if (levelLoader.levelNumber == Prefs.getLevelCount(levelKey)) {
                            final ProblemPopup popup = new ProblemPopup(
                                    Localization.getInstance().getText("problem_game_level"),
                                    160,
                                    nextBtn.getY() + 100);
                            popup.setupSingleButton();
                            popup.setBeforeCloseListener(new ActionListener() {
                                @Override
                                public void onAnimationDone() {
                                    Services.getInstance().showScreen(Services.Screen.LEVEL);
                                }
                            });

                            addActor(popup);
                        } else {

                            runTransition(Actions.run(new Runnable() {
                                public void run() {

                                    dismiss();

                                    // Moves the current level to the next one and sets IsNextLevel
                                    // before initBoard loads it.
                                    Prefs.setCurrentLevel(
                                            LevelLoader.GameMode.toCode(levelLoader.mode),
                                            levelLoader.levelNumber + 1);
                                    Prefs.putBool("IsNextLevel", true);
                                    Prefs.flush();
                                    gameScreen.initBoard();
                                }
                            }));
                            Services.getInstance().getPlatform().onLeaveLevel();
                        }
                    }
                }));

        // Set level max
        Prefs.updateMaxLevel(
                LevelLoader.GameMode.toCode(levelLoader.mode),
                levelLoader.levelNumber);
        // Flushes the max-level progress recorded for this mode and level.
        Prefs.flush();

        final int level = levelLoader.levelNumber;
        // Finish events are logged only for levels 1, 2, 5, 10, 15 and each multiple of 20. The
        // name pads the level to four digits; for example, 40 gives wfinishlevel0040.
        if (level == 1 || level == 2 || level == 5 || level == 15 || level == 10 || (level % 20 == 0)) {
            Services.getInstance().getPlatform().logEvent(
                    "wfinishlevel" + String.format("%04d", level),
                    "mode" + levelKey,
                    "Level_" + levelLoader.levelNumber);
        }

    }

    /**
     * Opens the level screen when the dialog closes, as long as a play screen was given.
     */
    @Override
    protected void onBeforeClose() {
        if (gameScreen != null)
            Services.getInstance().showScreen(Services.Screen.LEVEL);
    }
}
