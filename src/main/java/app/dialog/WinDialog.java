package app.dialog;

import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;
import app.sound.SoundManager;
import b3.Actor;
import b3.Group;
import c3.Actions;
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
import k2.TextureRegion;
import y2.Vector2;

/**
 * Completion dialog with stars and rewards.
 */
public class WinDialog extends BaseDialog {

    private TextureImage background2;
    private CoinCountPanel board;
    private NumberLabel pointsLabel;
    private TextureImage starBackground;
    private TextureImage chest;
    private CoinsRewardWidget videoButton;

    private int levelKey;
    private LevelLoader levelLoader;
    private PlayScreen gameScreen;
    private boolean initialized = false;
    private boolean videoShown = false;

    private int coins;
    private int pendingCoins;
    private int bestScore;
    private int targetScore;
    private int shownScore;
    private int starCount;
    private State state2;

    public WinDialog(PlayScreen gameScreen) {
        super();
        Services.getInstance().getApp().logEvent(
                "level_process",
                "process",
                "Win");
        this.gameScreen = gameScreen;
    }

    /**
     * The coin flies to just inside the coin board, 5 units in from its corner. Each landing pays
     * 10 only while star bonus is still pending, and then refreshes the board from Prefs.
     */
    private void spawnCoinEffect(final float startX, final float startY) {
        final TextureActor coin = new TextureActor(AtlasCache.getDialogAtlas().j("coin"));
        coin.n0(startX, startY);
        coin.g0(1, 1, 1, 0);
        stage.F0(coin);

        coin.j(
                Actions.C(
                        Actions.c(1, 0.1f),
                        Actions.k(
                                board.J() + 5,
                                board.L() + 5,
                                0.5f),
                        Actions.c(0, 0.1f),
                        Actions.t(new Runnable() {
                            public void run() {
                                // After runTransition has paid out and zeroed pendingCoins, a coin
                                // that lands late adds nothing more.
                                if (pendingCoins > 0) {
                                    Prefs.addCoin(10);
                                    SoundManager.getInstance().playSound(SoundManager.SoundId.Coin);
                                    Prefs.flush();
                                    pendingCoins -= 10;
                                }
                                coin.a0();

                                // The board is refreshed even when nothing was paid, so it always
                                // shows the stored total.
                                board.setCoinCount(Prefs.getCoin());
                            }
                        })));
    }

    private void spawnBlurCoins(final float targetX, final float targetY, final int points) {
        final Group group = new Group();
        F0(group);
        final Actor blur = new TextureImage(AtlasCache.getDialogAtlas().j("blur"));
        blur.s0(
                gameScreen.i0(),
                gameScreen.f0());
        group.F0(blur);

        float startX = gameScreen.i0() / 2;
        float startY = gameScreen.f0() / 2;

        // Ten coins start within ±150 of screen centre, in steps of 50 on each axis.
        for (int i = 0; i < 10; i++) {
            final TextureImage coin = new TextureImage(AtlasCache.getDialogAtlas().j("coin"));
            coin.l0(1);
            coin.q0(0.1f);
            coin.n0(
                    startX + y2.h_2.m(-3, 3) * 50,
                    startY + y2.h_2.m(-3, 3) * 50);
            group.F0(coin);

            coin.j(
                    Actions.C(
                            Actions.y(1.2f, 1.2f, 0.5f, y2.g_2.Q),
                            Actions.e(0.5f), Actions.k(
                                    targetX,
                                    targetY,
                                    0.4f),
                            Actions.t(new Runnable() {
                                public void run() {

                                    coin.a0();

                                    // All coins were consumed
                                    if (group.T0().b == 1) {
                                        group.a0();

                                        Prefs.addCoin(points);
                                        Prefs.flush();
                                        board.setCoinCount(Prefs.getCoin());
                                    }

                                }
                            })));
        }

    }

    /**
     * Any type other than 1 or 2 reuses the star1 region, which is how the third star is drawn.
     */
    private void spawnStar(final float x, final float y, final float delay, final float r, final float skew, final int type) {

        TextureRegion textureStar = null;
        if (type == 1) {
            textureStar = new TextureRegion(AtlasCache.getDialogAtlas().j("star1_active"));
        } else if (type == 2) {
            textureStar = new TextureRegion(AtlasCache.getDialogAtlas().j("star2_active"));
        } else {
            textureStar = new TextureRegion(AtlasCache.getDialogAtlas().j("star1_active"));
            textureStar.a(true, false);
        }
        final TextureImage star = new TextureImage(textureStar);
        star.u0(b3.i_2.disabled);
        star.k0(star.I() / 2, star.y() / 2);
        star.b0(r);
        star.n0(x, y);
        star.g0(1, 1, 1, 0);
        star.r0(12, 12);
        stage.F0(star);
        star.j(
                Actions.B(
                        Actions.e(delay),
                        Actions.m(
                                Actions.c(1, 0.2f),
                                Actions.y(
                                        skew,
                                        skew,
                                        0.4f,
                                        y2.g_2.R)),
                        Actions.t(new Runnable() {
                            public void run() {
                                final AnimatedImage effect = new AnimatedImage(
                                        "effects/staractive_win.xml",
                                        AtlasCache.getPlayAtlas());

                                effect.n0(
                                        x + star.I() / 2,
                                        y + star.y() / 2);
                                stage.I0(star, effect);
                                effect.start();

                                // Only the second and third stars have a delay above zero, so the
                                // first star never spawns a bonus coin. This matches pendingCoins,
                                // which counts one 10-coin payment per star beyond the first.
                                if (delay > 0) {
                                    coins++;

                                    // Spawn coin
                                    spawnCoinEffect(x + 20, y + 20);
                                }
                            }
                        })));
    }

    private void buildScoreLabels(float starRowY) {
        final NumberLabel scoreLabel = new NumberLabel(Localization.getInstance().getText("win_score") + ":", "fntwintext");
        scoreLabel.M0(Localization.getInstance().getColor("win_text"));
        scoreLabel.n0(background2.J() + 230, starRowY + 95);
        scoreLabel.w0(130);
        scoreLabel.K0(16);
        stage.F0(scoreLabel);

        // Score points
        pointsLabel = new NumberLabel("0", "button");
        pointsLabel.n0(
                scoreLabel.J() + scoreLabel.I() + 8,
                scoreLabel.L() - 2);
        stage.F0(pointsLabel);

        final NumberLabel bestLabel = new NumberLabel(Localization.getInstance().getText("best") + ":", "fntwintext");
        bestLabel.n0(scoreLabel.J(), starRowY + 40);
        bestLabel.M0(Localization.getInstance().getColor("win_text"));
        bestLabel.K0(16);
        bestLabel.w0(130);
        stage.F0(bestLabel);

        // Best score points
        final Actor bestPointsLabel = new NumberLabel("" + bestScore, "button");
        bestPointsLabel.n0(
                pointsLabel.J(),
                bestLabel.L() - 2);
        stage.F0(bestPointsLabel);
    }

    private void showRateDialog() {
        BaseDialog rateDialog = new RateDialog2();
        rateDialog.setCloseListener(new ActionListener() {
            @Override
            public void onAnimationDone() {
                // Re-reads the coin total after the rate dialog closes, since that dialog may have
                // changed it.
                coins = Prefs.getCoin();
            }
        });
        F0(rateDialog);
    }

    @Override
    protected void activate() {
        // Until this runs, state2 is null and the per-frame update does no counting. The score
        // count-up therefore starts only after the intro slide has finished.
        state2 = State.IncreasePoint;

        // The counter is read before it is incremented. The offer below uses the old value, so it
        // first appears on the win after 15 counted wins, and only after at least 3 launches.
        final int watchCount = Prefs.getIntOr("countWatchVideoFor100Coins", 0);
        Prefs.putInt("countWatchVideoFor100Coins", watchCount + 1);
        Prefs.flush();

        Services.getInstance().getApp().showInterstitial(new ActionListener() {
            @Override
            public void onAnimationDone() {

                if (watchCount >= 15 && Prefs.getInt("launch_count") >= 3) {
                    // Marking the offer as shown keeps the rate prompt on levels 12, 20, 30 and so
                    // on from stacking on top of it.
                    videoShown = true;
                    Prefs.putInt("countWatchVideoFor100Coins", 0);
                    Prefs.flush();
                    TimerDialog dialog = new TimerDialog(new ActionListener() {
                        @Override
                        public void onAnimationDone() {
                            Services.getInstance().getApp().showOfferedRewardedVideo(new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                    Vector2 target = board.V(new Vector2(0, 0));
                                    spawnBlurCoins(target.a, target.b, 100);
                                    if (videoButton != null)
                                        UiBuilder.playPopOut(videoButton, Actions.t(new Runnable() {
                                            @Override
                                            public void run() {
                                                videoButton.a0();
                                                videoButton = null;
                                            }
                                        }));
                                }
                            });
                        }
                    });
                    F0(dialog);
                }
            }
        });
    }

    @Override
    protected void playIntro() {
        UiBuilder.slideUpIn(stage, Actions.t(new Runnable() {
            @Override
            public void run() {
                // activate is deferred to the end of the slide-in, so the interstitial and the
                // count-up begin only once the dialog is in place.
                activate();
            }
        }));
    }

    @Override
    protected void runTransition(c3.l_2 transition) {
        super.runTransition(transition);
        // Pay out star bonus coins that were not awarded yet.
        if (pendingCoins > 0) {
            Prefs.addCoin(pendingCoins);
            Prefs.flush();
            pendingCoins = 0;
        }
    }

    @Override
    public void i(float delta) {
        super.i(delta);

        if (state2 == State.IncreasePoint) {
            // The score counts up by 17% of the remaining gap, but never by less than 30. For a
            // target of 1000 shown from 0, the steps are 170, then 141, and so on. Once the gap is
            // below about 176, each step is 30.
            int delta2 = (int) ((targetScore - shownScore) * 0.17);
            if (delta2 < 30)
                delta2 = 30;

            // The last step is clamped to the exact target. Stars spawn only on the step that
            // reaches it, because the state leaves IncreasePoint there.
            if ((shownScore + delta2) < targetScore) {
                shownScore += delta2;
            } else {
                shownScore = targetScore;
                state2 = State.Active;

                // Delays of 0, 0.4 and 0.8 seconds make the stars appear one after another, left
                // to right.
                if (starCount >= 1)
                    spawnStar(
                            starBackground.J() + 9,
                            starBackground.L() + 3,
                            0,
                            0,
                            1,
                            1);
                if (starCount >= 2)
                    spawnStar(
                            starBackground.J() + 103,
                            starBackground.L() + 5,
                            0.4f,
                            0,
                            1,
                            2);
                if (starCount >= 3)
                    spawnStar(
                            starBackground.J() + 212,
                            starBackground.L() + 3,
                            0.8f,
                            0,
                            1,
                            3);

                // The rate check waits 2 seconds after the count-up ends, so it comes after the
                // stars have appeared.
                j(
                        Actions.A(
                                Actions.e(2),
                                Actions.t(new Runnable() {
                                    public void run() {
                                        // The rate prompt shows if shouldShowRate is true, or on
                                        // level 12 or on levels 20, 30, 40 and so on. The latter
                                        // case is skipped if "dontshowagain" is set or the
                                        // rewarded-video offer was shown on this win. The
                                        // !videoShown test applies only to this second case.
                                        final boolean show = Prefs.shouldShowRate() || (!Prefs.getBool("dontshowagain") && (levelLoader.levelNumber == 12 || (levelLoader.levelNumber % 10 == 0 && levelLoader.levelNumber > 10)) && !videoShown);
                                        // The prompt is shown at most 20 times over the life of
                                        // the stored prefs.
                                        if (show && Prefs.getIntOr("ShowRateCount", 0) < 20) {
                                            Prefs.putInt("ShowRateCount", Prefs.getIntOr("ShowRateCount", 0) + 1);
                                            Prefs.flush();
                                            showRateDialog();
                                        }
                                    }
                                })));
            }

            pointsLabel.P0("" + shownScore);
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Analytics
        Services.getInstance().getApp().logScreen("WinDlg");

        stage.v0(false);

        // The level loader and mode key must be set before anything below, because every Prefs key
        // and analytics call is built from them.
        levelLoader = gameScreen.getLevelLoader();
        levelKey = LevelLoader.GameMode.toCode(levelLoader.mode);

        gameScreen.f0();
        stage.L();

        coins = Prefs.getCoin();

        // Background
        background2 = new TextureImage(AtlasCache.getDialogAtlas().j("win_bg"));
        // Horizontal centring assumes a layout width of 640. A 500-wide image, for example, sits
        // at x = 70.
        background2.n0((640 - background2.I()) / 2, 50);
        stage.F0(background2);

        final float bodyY = background2.L() + 180;

        final Actor bigstar = new TextureActor(AtlasCache.getDialogAtlas().j("title"));
        bigstar.n0(
                (640 - bigstar.I()) / 2,
                background2.L() + background2.y() - 46);
        stage.F0(bigstar);

        final NumberLabel title = new NumberLabel(Localization.getInstance().getText("dlg_title_win"), "fntTitle");
        title.M0(Localization.getInstance().getColor("pause_title"));
        title.n0(
                (640 - title.I()) / 2,
                bigstar.L() + 42);
        title.K0(1);
        stage.F0(title);

        final Actor titlebg = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        titlebg.w0(title.d() + 30);
        titlebg.n0(
                title.J() - 7,
                title.L() - 2);
        stage.I0(title, titlebg);

        final Actor leftLeaf = new TextureImage(AtlasCache.getDialogAtlas().j("leaf_left"));
        leftLeaf.n0(
                bigstar.J() - leftLeaf.I() / 2,
                bigstar.L() - leftLeaf.y() / 2 + 20);
        stage.F0(leftLeaf);

        // Spine
        final SpineActor spine1 = new SpineActor(
                "char",
                AtlasCache.loadAtlas("spine/char.atlas"),
                0.33f,
                "win",
                true);
        spine1.n0(
                background2.J() + 117,
                bigstar.L() + bigstar.y() - 86);
        spine1.u0(b3.i_2.disabled);
        stage.I0(bigstar, spine1);

        final SpineActor spine2 = new SpineActor(
                "dragon",
                AtlasCache.loadAtlas("spine/dragon.atlas"),
                0.27f,
                "win",
                true);
        spine2.n0(
                spine1.J() + spine1.I(),
                spine1.L() + 30);
        spine2.u0(b3.i_2.disabled);
        stage.I0(bigstar, spine2);

        // Fire
        final Actor fire1 = new TextureImage(AtlasCache.getDialogAtlas().j("win_fire"));
        fire1.n0(
                background2.J() - 140,
                background2.L() - 60);
        stage.F0(fire1);

        final AnimatedImage effect1 = new AnimatedImage(
                "effects/flame.p",
                AtlasCache.getDialogAtlas());
        effect1.n0(
                background2.J() + 10,
                background2.L() + 10);
        stage.F0(effect1);
        effect1.start();

        final TextureRegion fireRegion2 = new TextureRegion(AtlasCache.getDialogAtlas().j("win_fire"));
        fireRegion2.a(true, false);
        final Actor fire2 = new TextureImage(fireRegion2);
        fire2.n0(background2.J() + background2.I() - fire2.I() + 140, fire1.L());
        stage.F0(fire2);

        final AnimatedImage effect2 = new AnimatedImage(
                "effects/flame.p",
                AtlasCache.getDialogAtlas());
        effect2.n0(
                background2.J() + background2.I() - 60,
                background2.L() + 10);
        stage.F0(effect2);
        effect2.start();

        // Star background
        starBackground = new TextureImage(AtlasCache.getDialogAtlas().j("star_bg"));
        starBackground.n0(
                background2.J() + (background2.I() - starBackground.I()) / 2,
                bodyY + 320);
        stage.F0(starBackground);

        // Blur background
        final Actor blur = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"));
        blur.n0(
                background2.J() + (background2.I() - blur.I()) / 2,
                bodyY + 190);
        stage.F0(blur);

        // Chest
        chest = new TextureImage(AtlasCache.getDialogAtlas().j("ruong"));
        chest.n0(
                blur.J() - 2,
                blur.L() + 1);
        chest.u0(b3.i_2.disabled);
        stage.F0(chest);

        // Video button
        videoButton = new CoinsRewardWidget();
        videoButton.n0(
                blur.J(),
                blur.L() - 143);
        stage.F0(videoButton);
        videoButton.setClickListener(new ActionListener() {
            @Override
            public void onAnimationDone() {
                Services.getInstance().getApp().logEvent(
                        "my_ads",
                        "video_reward",
                        ("win_dlg_100_coin"));

                Services.getInstance().getApp().showRewardedVideo(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        Prefs.putInt("countWatchVideoFor100Coins", 0);

                        Vector2 target = board.V(new Vector2(0, 0));
                        spawnBlurCoins(target.a, target.b, 100);
                        if (videoButton != null)
                            UiBuilder.playPopOut(videoButton, Actions.t(new Runnable() {
                                @Override
                                public void run() {
                                    videoButton.a0();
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

        // In collect mode the best score is stored per level. Otherwise it is stored once per mode
        // key.
        if (!Prefs.isCollectMode(levelKey)) {
            bestScore = Prefs.getScore(levelKey);
        } else {
            bestScore = Prefs.getScoreAt(
                    levelKey,
                    levelLoader.levelNumber);
        }

        // bestScore keeps the previous best even when this score replaces it in Prefs, so the
        // "best" label shows the old record.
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
            starCount = 1;
        }

        // Unlock new level
        if (!Prefs.getBool(levelKey + "_Active" + (levelLoader.levelNumber + 1))) {
            Prefs.putBool(
                    levelKey + "_Active" + (levelLoader.levelNumber + 1),
                    true);

            Services.getInstance().getApp().logLevelUnlocked(
                    "Level_" + levelKey,
                    "" + (levelLoader.levelNumber + 1));
        }

        // Set star
        if (Prefs.getStarAt(
                levelKey,
                levelLoader.levelNumber) < starCount) {
            Prefs.setStar(
                    levelKey,
                    levelLoader.levelNumber,
                    starCount);
        }

        // Star bonus still to pay: 1 star gives 0, 2 stars give 10, 3 stars give 20. Each coin
        // flight from the second and third star takes 10 off this, and runTransition pays whatever
        // is left, so the bonus is paid once whether or not the animations finish.
        pendingCoins = (starCount - 1) * 10;

        // Retry count
        final int retryCount = Prefs.getIntOr(
                levelKey + "_Fail" + levelLoader.levelNumber,
                0);

        Prefs.putInt(
                levelKey + "_Fail" + levelLoader.levelNumber,
                0);
        Prefs.putInt("extra_move_" + levelLoader.levelNumber, 0);

        Prefs.resetChallengeFail(levelLoader.levelNumber);
        Prefs.flush();

        if (Prefs.isCollectMode(levelKey)) {
            // Collect-mode completions are logged only once the loader's cursor is at least 4.
            if (levelLoader.cursor >= 4) {
                Services.getInstance().getApp().logCollectLevelCompleted(
                        levelKey,
                        levelLoader.levelNumber,
                        targetScore,
                        starCount,
                        retryCount,
                        levelLoader.cursor);
            }
        } else {
            Services.getInstance().getApp().logLevelCompleted(
                    levelLoader.levelNumber,
                    levelKey,
                    targetScore,
                    retryCount);
        }

        // Report the total number of stars in this mode
        int sumStar = 0;
        final int maxLevel = Prefs.getLayoutFor(levelKey);
        // Levels are numbered from 1, and the loop includes the last layout level.
        for (int i = 1; i <= maxLevel; i++) {
            sumStar += Prefs.getStarAt(levelKey, i);
        }
        Services.getInstance().getApp().logTotalStars(sumStar, levelKey);

        // Level and score
        buildScoreLabels(chest.L() - 20);

        // Coins
        board = new CoinCountPanel();
        board.n0(
                640 - board.I() - 5,
                bigstar.L() + bigstar.y() + 190);
        stage.F0(board);

        // Home button
        final PressableImage homeBtn = UiBuilder.createCenteredIcon(
                AtlasCache.getDialogAtlas().j("short_button_blue"),
                AtlasCache.getDialogAtlas().j("home_icon"));
        homeBtn.n0(
                background2.J() + 147,
                background2.L() + 132);
        homeBtn.l0(1);
        homeBtn.q0(0.9f);
        stage.F0(homeBtn);
        homeBtn.setClickAction(
                Actions.t(new Runnable() {
                    public void run() {

                        // The dialog is dismissed inside the transition callback, so the
                        // star-bonus payout in runTransition happens before the home screen opens.
                        runTransition(Actions.t(new Runnable() {
                            public void run() {
                                dismiss();
                                Services.getInstance().showScreen(Services.Screen.HOME);
                            }
                        }));
                    }
                }));

        // Retry button
        final PressableImage retryBtn = UiBuilder.createCenteredIcon(
                AtlasCache.getDialogAtlas().j("short_button_blue"),
                AtlasCache.getDialogAtlas().j("retry_icon"));
        retryBtn.n0(
                homeBtn.J() + 123,
                homeBtn.L());
        retryBtn.l0(1);
        retryBtn.q0(0.9f);
        stage.F0(retryBtn);
        retryBtn.setClickAction(
                Actions.t(new Runnable() {
                    public void run() {

                        runTransition(Actions.t(new Runnable() {
                            public void run() {
                                dismiss();

                                // Retry stores the same level as current before the board is
                                // rebuilt.
                                Prefs.setCurrentLevel(
                                        LevelLoader.GameMode.toCode(levelLoader.mode),
                                        levelLoader.levelNumber);
                                Prefs.flush();
                                gameScreen.initBoard();
                            }
                        }));

                        Services.getInstance().getApp().onLeaveLevel();
                    }
                }));

        // Share button
        final PressableImage shareBtn = UiBuilder.createCenteredIcon(
                AtlasCache.getDialogAtlas().j("short_button_blue"),
                AtlasCache.getDialogAtlas().j("share_icon"));
        shareBtn.n0(
                retryBtn.J() + 123,
                homeBtn.L());
        shareBtn.l0(1);
        shareBtn.q0(0.9f);
        stage.F0(shareBtn);
        shareBtn.setClickAction(
                Actions.t(new Runnable() {
                    public void run() {
                        Services.getInstance().getApp().shareScore(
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
                AtlasCache.getDialogAtlas().j("next_icon"),
                Localization.getInstance().getText("next"),
                Localization.getInstance().getColor("win_next"));
        nextBtn.n0(
                background2.J() + (background2.I() - nextBtn.I()) / 2,
                background2.L() + 55);
        nextBtn.l0(1);
        nextBtn.q0(0.9f);
        stage.F0(nextBtn);
        nextBtn.setClickAction(
                Actions.t(new Runnable() {
                    public void run() {
                        // The last level of the mode shows a notice and goes to the level screen
                        // instead of storing a level beyond the layout count.
                        if (levelLoader.levelNumber == Prefs.getLayoutFor(levelKey)) {
                            final ProblemPopup popup = new ProblemPopup(
                                    Localization.getInstance().getText("problem_game_level"),
                                    160,
                                    nextBtn.L() + 100);
                            popup.setupSingleButton();
                            popup.setOkListener(new ActionListener() {
                                @Override
                                public void onAnimationDone() {
                                    Services.getInstance().showScreen(Services.Screen.LEVEL);
                                }
                            });

                            F0(popup);
                        } else {

                            runTransition(Actions.t(new Runnable() {
                                public void run() {

                                    dismiss();

                                    Prefs.setCurrentLevel(
                                            LevelLoader.GameMode.toCode(levelLoader.mode),
                                            levelLoader.levelNumber + 1);
                                    // The level number and flag are written before initBoard so
                                    // the rebuilt board loads the next level.
                                    Prefs.putBool("IsNextLevel", true);
                                    Prefs.flush();
                                    gameScreen.initBoard();
                                }
                            }));
                            // onLeaveLevel runs as soon as the transition is scheduled, before the
                            // board is rebuilt.
                            Services.getInstance().getApp().onLeaveLevel();
                        }
                    }
                }));

        // Set level max
        Prefs.updateMaxLevel(
                LevelLoader.GameMode.toCode(levelLoader.mode),
                levelLoader.levelNumber);
        Prefs.flush();

        final int level = levelLoader.levelNumber;
        // The finish event is logged only for levels 1, 2, 5, 10, 15 and multiples of 20. The name
        // is zero-padded to four digits, so level 40 gives "wfinishlevel0040".
        if (level == 1 || level == 2 || level == 5 || level == 15 || level == 10 || (level % 20 == 0)) {
            Services.getInstance().getApp().logEvent(
                    "wfinishlevel" + String.format("%04d", level),
                    "mode" + levelKey,
                    "Level_" + levelLoader.levelNumber);
        }

    }

    @Override
    protected void onBeforeClose() {
        // Closing sends the player to the level screen only when the dialog was built with a play
        // screen.
        if (gameScreen != null)
            Services.getInstance().showScreen(Services.Screen.LEVEL);
    }
}
