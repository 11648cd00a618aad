package app.dialog;

import game.grid.GameListener;
import game.grid.Prefs;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.AnimatedImage;
import game.ui.widgets.CoinCountPanel;
import game.ui.widgets.MirroredImage;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PowerupButton;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;

/**
 * Shop screen with three booster rows bought with coins, a coin balance panel and a rewarded-video
 * button. Every activation counts toward an occasional free-coin video offer, and closing the shop
 * restarts the level.
 */
public class ShopDialog extends BaseDialog {
    private PlayScreen screen;

    CoinCountPanel coinPanel;
    int shopLaunches;

    private boolean rewardGranted = false;

    public ShopDialog(PlayScreen playScreen) {
        this.screen = playScreen;
        Services.getInstance().getHandler().logEvent("visit_shop", "shop", "ShopDlg");
    }

    /**
     * Plays ten coins flying to (sourceX, sourceY). coinAmount is credited once, when the last
     * coin lands, not once per coin.
     */
    private void spawnCoinBurst(float sourceX, float sourceY, int coinAmount) {
        final b3.e_2 layer = new b3.e_2();
        F0(layer);

        final b3.b_2 overlay = new TextureImage(AtlasCache.getDialogAtlas().j("blur"));
        overlay.s0(screen.i0(), screen.f0());
        // Nothing but the overlay and the coins may be added to layer. An extra child would keep
        // the count above 1, and the reward would never be credited.
        layer.F0(overlay);

        // Create flying coins
        float centerX = screen.i0() / 2;
        float centerY = screen.f0() / 2;

        for (int i = 0; i < 10; i++) {
            final b3.b_2 coin = new TextureImage(AtlasCache.getDialogAtlas().j("coin"));
            coin.l0(1);
            coin.q0(0.1f);
            coin.n0(centerX + y2.h_2.m(-3, 3) * 50, centerY + y2.h_2.m(-3, 3) * 50);
            layer.F0(coin);

            coin.j(c3.a_2.C(
                    c3.a_2.y(1.2f, 1.2f, 0.5f, y2.g_2.Q),
                    c3.a_2.e(0.5f),
                    c3.a_2.k(sourceX, sourceY, 0.4f),
                    c3.a_2.t(new Runnable() {
                        @Override
                        public void run() {
                            coin.a0();
                            // Only the overlay is left once every coin has landed
                            if (layer.T0().b == 1) {
                                layer.a0();
                                // The balance is written and flushed before the panel reads it
                                // back, so the panel shows the saved value.
                                Prefs.addCoin(coinAmount);
                                Prefs.flush();
                                coinPanel.setCoinCount(Prefs.getCoin());
                            }
                        }
                    })));
        }
    }

    /**
     * Floating "+N" or "-N" coin label at (x, y). When its animation ends, the coin panel is
     * refreshed from Prefs.
     */
    private void showCoinGain(float x, float y, int quantity) {
        final b3.e_2 floatGroup = new b3.e_2();
        floatGroup.n0(x, y);
        floatGroup.g0(1, 1, 1, 0);
        floatGroup.j(c3.a_2.A(
                c3.a_2.m(c3.a_2.c(1, 0.2f), c3.a_2.h(0, 150, 0.8f)),
                c3.a_2.t(new Runnable() {
                    @Override
                    public void run() {
                        floatGroup.a0();
                        coinPanel.setCoinCount(Prefs.getCoin());
                    }
                })));
        stage.F0(floatGroup);

        // A negative quantity already carries its minus sign: -150 shows "-150", while 100 shows
        // "+100".
        String gainText = "+" + quantity;
        if (quantity < 0) {
            gainText = "" + quantity;
        }

        b3.b_2 text = new NumberLabel(gainText, "fntTitleShop");
        floatGroup.F0(text);

        b3.b_2 coin = new TextureActor(AtlasCache.getDialogAtlas().j("coin"));
        coin.n0(text.I() + 10, 0);
        floatGroup.F0(coin);
    }

    /**
     * Does no balance check itself. The caller must make sure the player has at least coinCost
     * coins, or the balance goes negative.
     */
    private void buyBooster(int quantity, int coinCost, String boosterKey, PowerupButton iconActor) {
        int currentCount = Prefs.getInt(boosterKey) + quantity;
        Prefs.putInt(boosterKey, currentCount);
        Prefs.addCoin(-coinCost);
        Prefs.addUseCoin(coinCost);
        Prefs.flush();
        // Re-read from Prefs after the flush, so the icon shows the stored count.
        iconActor.setCount(Prefs.getIntOr(boosterKey, 0));

        Services.getInstance().getHandler().logEvent("my_game", "buy_booster", boosterKey);
    }

    private void flashButton(PressableImage button, int times) {
    }

    /**
     * One shop row: the booster icon with its stored count, "x" plus quantity, and a coin button
     * costing coinCost that adds quantity boosters.
     */
    private void addBoosterRow(float posX, float posY, final int coinCost, final int quantity, final String boosterKey, String iconName) {
        b3.e_2 row = new b3.e_2();
        row.n0(posX, posY);
        stage.F0(row);

        b3.b_2 rowBg = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"), 450, 130);
        rowBg.n0(0, -15);
        row.F0(rowBg);

        PowerupButton iconActor = new PowerupButton(iconName);
        iconActor.lock();
        iconActor.u0(b3.i_2.enabled);
        iconActor.setCount(Prefs.getIntOr(boosterKey, 0));
        iconActor.n0(35, 21);
        row.F0(iconActor);

        b3.b_2 countLabel = new NumberLabel("x" + quantity, "button");
        countLabel.n0(155, 26);
        row.F0(countLabel);

        final PressableImage button = UiBuilder.createCoinButton(coinCost);
        button.n0(280, 14);
        button.bindAction(c3.a_2.t(new Runnable() {
            @Override
            public void run() {
                // An exact balance is enough: 150 coins buy a 150-coin row and leave 0.
                if (Prefs.getCoin() < coinCost) {
                    flashButton(button, 1);
                } else {
                    y2.n_2 buttonWorldPos = button.S(stage, new y2.n_2(0, 0));
                    buyBooster(quantity, coinCost, boosterKey, iconActor);
                    showCoinGain(buttonWorldPos.a, buttonWorldPos.b, -coinCost);
                }
            }
        }));
        row.F0(button);
    }

    private CoinsAdWidget videoRewardButton;

    @Override
    protected void activate() {
        super.activate();

        // watchCount keeps the value from before this visit's increment, and that older value is
        // what the check below uses.
        int watchCount = Prefs.getIntOr("countWatchVideoFor100ShopCoins", 0);
        Prefs.putInt("countWatchVideoFor100ShopCoins", watchCount + 1);
        Prefs.flush();

        Services.getInstance().getHandler().showInterstitial(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                // The offer needs a stored count of at least 5 and a launch_count of 3 or more.
                // When the count is 5, this visit shows the offer and resets the count to 0, so
                // the next offer needs another five visits.
                if (watchCount < 5 || Prefs.getInt("launch_count") < 3) {
                    return;
                }
                rewardGranted = true;
                Prefs.putInt("countWatchVideoFor100ShopCoins", 0);
                Prefs.flush();
                CoinVideoDialog dialog = new CoinVideoDialog(new GameListener.ActionListener() {
                    @Override
                    public void onAnimationDone() {
                        // The 100 coins are granted from onCancel; onConfirm does nothing.
                        Services.getInstance().getHandler().showRewardedInterstitial(new GameListener.ConfirmListener() {
                            @Override
                            public void onCancel() {
                                y2.n_2 coinWorldPos = coinPanel.V(new y2.n_2(0, 0));
                                spawnCoinBurst(coinWorldPos.a, coinWorldPos.b, 100);
                                // The video button may already be gone after the other reward
                                // path, hence the null check.
                                if (videoRewardButton != null) {
                                    UiBuilder.playPopOut(videoRewardButton, c3.a_2.t(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoRewardButton.a0();
                                            videoRewardButton = null;
                                        }
                                    }));
                                }
                            }

                            @Override
                            public void onConfirm() {
                            }
                        });
                    }
                });
                F0(dialog);
            }
        });
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Services.getInstance().getHandler().logScreen("ShopDlg");

        // Counts every time the layout is built and is flushed at once.
        shopLaunches = Prefs.getInt("Shop_Launch") + 1;
        Prefs.putInt("Shop_Launch", shopLaunches);
        Prefs.flush();

        // Background
        b3.b_2 bg = new MirroredImage(AtlasCache.getDialogAtlas().j("buy_bg"));
        bg.n0((640 - bg.I()) / 2, 50);
        stage.F0(bg);

        AnimatedImage flame1 = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flame1.n0(bg.J() + 90, bg.L() + 50);
        stage.F0(flame1);
        flame1.restart();

        AnimatedImage flame2 = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flame2.n0(bg.J() + bg.I() - 140, bg.L() + 50);
        stage.F0(flame2);
        flame2.restart();

        // Title
        NumberLabel lbTitle = new NumberLabel(Localization.getInstance().getString("dlg_title_shop"), "fntTitleShop");
        lbTitle.M0(Localization.getInstance().getScale("buy_booster_title"));
        lbTitle.n0((640 - lbTitle.I()) / 2, bg.L() + bg.y() - 67);
        stage.F0(lbTitle);

        // Title background
        TextureActor titleBg = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        titleBg.w0(lbTitle.d() + 50);
        titleBg.n0(lbTitle.J() - 25, lbTitle.L() - 2);
        stage.I0(lbTitle, titleBg);

        b3.b_2 winProgress = new TextureImage(AtlasCache.getDialogAtlas().j("win_dragon"));
        winProgress.n0(bg.J() - winProgress.I() + 200, bg.L() + bg.y() - winProgress.y() + 30);
        winProgress.u0(b3.i_2.disabled);
        stage.F0(winProgress);

        // Close button
        PressableImage btnClose = new PressableImage(AtlasCache.getDialogAtlas().j("btn_back"));
        btnClose.n0(5, bg.L() + bg.y() + 20);
        stage.F0(btnClose);
        btnClose.bindAction(c3.a_2.t(new Runnable() {
            @Override
            public void run() {
                runTransition(c3.a_2.t(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        // Booster rows
        float baseX = bg.J() + 130;
        float baseY = bg.L() + 330;
        // Every row costs 150 coins. Color gives 2 boosters, Thunder and Boom give 1 each, and the
        // rows are stacked 180 apart.
        addBoosterRow(baseX, baseY, 150, 2, "Color", "color");
        addBoosterRow(baseX, baseY + 180, 150, 1, "Thunder", "thunder");
        addBoosterRow(baseX, baseY + 360, 150, 1, "Boom", "boom");

        // Coin panel
        coinPanel = new CoinCountPanel();
        coinPanel.n0(640 - coinPanel.I() - 5, bg.L() + bg.y() + 20);
        stage.F0(coinPanel);
        coinPanel.D0();

        // Video reward button
        videoRewardButton = new CoinsAdWidget();
        videoRewardButton.n0(bg.J() + 130, bg.L() + 110);
        stage.F0(videoRewardButton);
        videoRewardButton.setCallback(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                Services.getInstance().getHandler().logEvent("my_ads", "video_reward", "win_dlg_100_coin");
                Services.getInstance().getHandler().showRewardedVideo(new GameListener.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        // This resets countWatchVideoFor100Coins, a different key from the shop
                        // counter used in activate().
                        Prefs.putInt("countWatchVideoFor100Coins", 0);
                        y2.n_2 coinWorldPos = coinPanel.V(new y2.n_2(0, 0));
                        spawnCoinBurst(coinWorldPos.a, coinWorldPos.b, 100);
                        if (videoRewardButton != null) {
                            UiBuilder.playPopOut(videoRewardButton, c3.a_2.t(new Runnable() {
                                @Override
                                public void run() {
                                    videoRewardButton.a0();
                                    videoRewardButton = null;
                                }
                            }));
                        }
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        });

        // prepareAudio() hides this banner again.
        Services.getInstance().getHandler().showBanner();
    }

    @Override
    protected void onBeforeClose() {
        // Closing the shop restarts the level whenever a PlayScreen was given.
        if (screen != null) {
            screen.restartLevel();
        }
    }

    @Override
    protected void prepareAudio() {
        Services.getInstance().getHandler().hideBanner();
    }
}
