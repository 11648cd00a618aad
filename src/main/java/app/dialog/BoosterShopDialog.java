package app.dialog;

import app.sound.Localization;
import app.sound.Services;
import b3.b_2;
import b3.e_2;
import b3.i_2;
import c3.a_2;
import c3.l_2;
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
import y2.g_2;
import y2.h_2;
import y2.n_2;
import java.util.ArrayList;

/**
 * Shop for one booster type. It has three paid rows and, until a free booster has been claimed, a
 * fourth row that grants one for a rewarded video. A separate video button gives 100 coins.
 */
public class BoosterShopDialog extends BaseDialog {

    PressableImage videoButton;
    CoinCountPanel coinCounter;

    private ArrayList<PowerupButton> boosterRows;
    private CoinsAdWidget videoRewardButton;
    /**
     * This is the price of the single pack. The multiplier of 2 for "Color" doubles the counts
     * granted, not the prices.
     */
    int baseAmount = 150;
    int multiplier = 1;
    private int rollValue = 0;
    GameListener.CellTapListener rewardListener;

    String boosterType;
    String itemId;

    public BoosterShopDialog(String itemId, String boosterType, GameListener.CellTapListener listener) {
        this.rewardListener = listener;
        this.boosterType = boosterType;
        this.itemId = itemId;

        // boosterType must not be null, because equals is called on it.
        if (boosterType.equals("Color")) multiplier = 2;
        // A roll of 5 is reset to 0. It is set back to 5 only if at least four hours have passed
        // since LastestVideoRewardedBooster and checkBoosterVideo calls back.
        rollValue = h_2.m(1, 8);
        if (rollValue == 5) {
            rollValue = 0;
            long lastTimeRewarded = Prefs.getLongOr("LastestVideoRewardedBooster", 0L);
            // 4 * 60 * 60 * 1000 = 14,400,000 ms, which fits in an int.
            long fourHours = 4 * 60 * 60 *1000;
            if (System.currentTimeMillis() >= lastTimeRewarded + fourHours) {
                Services.getInstance().getPlatform().checkBoosterVideo(new GameListener.ActionListener() {
                    @Override
                    public void onAnimationDone() {
                        rollValue = 5;
                    }
                });
            }
        }
    }

    /**
     * A price of 0 makes a video row instead of a coin row. Every row's button goes into
     * boosterRows, so buildLayout must create that list before adding any row.
     */
    private void addBoosterRow(float startX, float startY, final int price, final int number, final String typeID, final String iconName) {
        e_2 rowGroup = new e_2();
        rowGroup.n0(startX, startY);
        stage.F0(rowGroup);
        b_2 winBlur = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"), 450.0f, 130.0f);
        winBlur.n0(0f, -15f);
        rowGroup.F0(winBlur);

        PowerupButton pb = new PowerupButton(iconName);
        pb.lock();
        pb.u0(i_2.enabled);
        pb.setCount(Prefs.getIntOr(typeID, 0));
        pb.n0(35, 21);
        rowGroup.F0(pb);
        boosterRows.add(pb);

        NumberLabel countLabel = new NumberLabel("x" + number, "button");
        countLabel.n0(155, 26);
        rowGroup.F0(countLabel);

        if (price == 0) {
            videoButton = UiBuilder.createFreeCoinButton();
            videoButton.n0(310, -2);
            // Only one free row is ever built, so videoButton refers to it.
            videoButton.bindAction(a_2.t(new FreeBoosterRunnable(this, typeID)));
            rowGroup.F0(videoButton);
        } else {
            PressableImage buyButton = UiBuilder.createCoinButton(price);
            buyButton.n0(280, 14);
            buyButton.bindAction(a_2.t(new Runnable() {
                @Override
                public void run() {
                    // With too few coins the tap does nothing.
                    if (Prefs.getCoin() < price) return;

                    NumberLabel flyingMinus = new NumberLabel("-" + price + " " + Localization.getInstance().getText("coins"), "fntTitleShop");
                    flyingMinus.S0(0.8f);
                    n_2 ownerPoint = buyButton.S(stage, new n_2(0, 0));
                    flyingMinus.n0(ownerPoint.a, ownerPoint.b);
                    UiBuilder.playPopIn(flyingMinus, 0.7f, 100.0f);
                    stage.F0(flyingMinus);
                    // applyPurchase runs before the listener, so the stored count and coins are
                    // already updated when it is notified.
                    applyPurchase(number, price, typeID);

                    if (rewardListener != null) {
                        rewardListener.onTileTapped(makeRewardBadge(buyButton));
                    }
                }
            }));
            rowGroup.F0(buyButton);
        }
    }

    /**
     * Ten coins fly toward (coinX, coinY). The amount is credited once, when the last coin's
     * sequence ends.
     */
    private void showCoinRain(float coinX, float coinY, final int amount) {
        final float screenWidth;
        final float screenHeight;
        final e_2 flyingLayer = new e_2();
        F0(flyingLayer);

        if (G() != null) {
            screenWidth = G().i0();
            screenHeight = G().f0();
        } else {
            // Fallback size used when G() is null.
            screenWidth = 640;
            screenHeight = 1280;
        }

        b_2 flyingBack = new TextureImage(AtlasCache.getDialogAtlas().j("blur"));
        flyingBack.s0(screenWidth, screenHeight);
        flyingLayer.F0(flyingBack);

        for (int i = 0; i < 10; i++) {
            final b_2 animatedCoin = new TextureImage(AtlasCache.getDialogAtlas().j("coin"));
            animatedCoin.l0(1);
            animatedCoin.q0(0.1f);
            animatedCoin.n0(screenWidth / 2 + h_2.m(-3, 3) * 50, screenHeight / 2 + h_2.m(-3, 3) * 50);
            flyingLayer.F0(animatedCoin);

            l_2 flowStage1 = a_2.y(1.2f, 1.2f, 0.5f, g_2.Q);
            l_2 flowStage2 = a_2.e(0.5f);
            l_2 flowMove = a_2.k(coinX, coinY, 0.4f);
            l_2 animation = a_2.C(flowStage1, flowStage2, flowMove, a_2.t(new Runnable() {
                @Override
                public void run() {
                    animatedCoin.a0();
                    // The last coin to arrive removes the layer and credits the coins
                    if (flyingLayer.T0().b == 1) {
                        flyingLayer.a0();
                        Prefs.addCoin(amount);
                        Prefs.flush();
                        coinCounter.setCoinCount(Prefs.getCoin());
                    }
                }
            }));
            animatedCoin.j(animation);
        }
    }

    /**
     * Adds the boosters, takes the price, records the coins spent and flushes. With price 0
     * nothing is logged as a purchase and the coin counter is not touched.
     */
    final void applyPurchase(int boostersGot, int price, String typeID) {
        Prefs.putInt(typeID, Prefs.getInt(typeID) + boostersGot);
        Prefs.addCoin(-price);
        Prefs.addUseCoin(price);
        Prefs.flush();

        if (boosterRows != null) {
            for (PowerupButton pb : boosterRows) {
                // Every row in this dialog uses the same booster type, so all rows show one stored
                // count.
                pb.setCount(Prefs.getIntOr(typeID, 0));
            }
        }
        if (price > 0) {
            coinCounter.setCoinCount(Prefs.getCoin());
            Services.getInstance().getPlatform().logEvent("my_game", "buy_booster", typeID);
        }
    }

    /**
     * The icon for itemId is centred on the target's point and added to this dialog. It is
     * returned so the listener can use it.
     */
    final b_2 makeRewardBadge(b_2 targetBackground) {
        e_2 rewardBadge = new e_2();
        n_2 tgCenter = targetBackground.V(new n_2(0, 0));
        b_2 imgBooster = PowerupButton.createIcon(this.itemId);

        rewardBadge.F0(imgBooster);
        rewardBadge.s0(imgBooster.I(), imgBooster.y());
        rewardBadge.n0(tgCenter.a - rewardBadge.I() / 2, tgCenter.b - rewardBadge.y() / 2);

        b_2 effect = new TextureImage(AtlasCache.getMainEffectAtlas().j("win_item2"));
        effect.l0(1);
        effect.j(a_2.o(-1, a_2.p(10f, 0.15f)));
        effect.n0((rewardBadge.I() - effect.I()) / 2, (rewardBadge.y() - effect.y()) / 2 + 9);
        effect.q0(0.8f);
        effect.u0(i_2.disabled);
        rewardBadge.H0(0, effect);

        F0(rewardBadge);

        return rewardBadge;
    }

    @Override
    protected void activate() {
        super.activate();
        // The count read here is the value before this opening, so the sixth opening reads 5 and
        // can qualify.
        final int watchCount = Prefs.getIntOr("countWatchVideoForFreeOnBooster", 0);
        Prefs.putInt("countWatchVideoForFreeOnBooster", watchCount + 1);
        Prefs.flush();

        Services.getInstance().getPlatform().checkVideo(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                // The offer also needs the free row (videoButton) to exist, which happens only
                // while one_booster_free is unset.
                if (watchCount >= 5 && Prefs.getInt("launch_count") >= 3) {
                    if (videoButton != null) {
                        Prefs.putInt("countWatchVideoForFreeOnBooster", 0);
                        Prefs.flush();

                        CountdownDialog cDialog = new CountdownDialog(itemId, new GameListener.ActionListener() {
                            @Override
                            public void onAnimationDone() {
                                Services.getInstance().getPlatform().showBonusVideo(new GameListener.ConfirmListener() {
                                    @Override
                                    public void onCancel() {
                                        if (BoosterShopDialog.this.rewardListener != null) {
                                            BoosterShopDialog.this.rewardListener.onTileTapped(BoosterShopDialog.this.makeRewardBadge(videoButton));
                                        }
                                        if (videoButton != null) {
                                            videoButton.a0();
                                        }

                                        // Once this is set, later openings have no free row and
                                        // use the wider row spacing. The flush inside
                                        // applyPurchase runs after this put.
                                        Prefs.putBool("one_booster_free", true);

                                        BoosterShopDialog.this.applyPurchase(1, 0, boosterType);
                                    }

                                    @Override
                                    public void onConfirm() {

                                    }
                                });
                            }
                        });
                        BoosterShopDialog.this.F0(cDialog);
                    }

                }
            }
        });
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        Services.getInstance().getPlatform().logScreen("BuyOneBoosterTypeDlg");
        b_2 buyBg = new MirroredImage(AtlasCache.getDialogAtlas().j("buy_bg"));
        buyBg.n0((640f - buyBg.I()) / 2f, 50f);
        stage.F0(buyBg);

        AnimatedImage flameLeft = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flameLeft.n0(buyBg.J() + 90, buyBg.L() + 50);
        stage.F0(flameLeft);
        flameLeft.restart();

        AnimatedImage flameRight = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flameRight.n0(buyBg.J() + buyBg.I() - 140, buyBg.L() + 50);
        stage.F0(flameRight);
        flameRight.restart();

        NumberLabel shopText = new NumberLabel(Localization.getInstance().getText("dlg_title_shop"), "fntTitleShop");
        shopText.M0(Localization.getInstance().getStyle("buy_booster_title"));
        shopText.n0((640f - shopText.I()) / 2f, buyBg.L() + buyBg.y() - 67);
        stage.F0(shopText);

        b_2 shopTextBg = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        shopTextBg.w0(shopText.d() + 50f);
        shopTextBg.n0(shopText.J() - 25, shopText.L() - 2);
        stage.I0(shopText, shopTextBg);

        b_2 dragon = new TextureImage(AtlasCache.getDialogAtlas().j("win_dragon"));
        dragon.n0(buyBg.J() - dragon.I() + 200.0f, buyBg.L() + buyBg.y() - dragon.y() + 30.0f);
        dragon.u0(i_2.disabled);
        stage.F0(dragon);

        PressableImage backBtn = new PressableImage(AtlasCache.getDialogAtlas().j("btn_back"));
        backBtn.n0(5, buyBg.L() + buyBg.y() + 20);
        stage.F0(backBtn);
        backBtn.bindAction(a_2.t(new Runnable() {
            @Override
            public void run() {
                BoosterShopDialog.this.runTransition(a_2.t(new Runnable() {
                    @Override
                    public void run() {
                        BoosterShopDialog.this.dismiss();
                    }
                }));
            }
        }));

        // Starts with capacity 3 and grows to hold a fourth row.
        boosterRows = new ArrayList<>(3);
        float startX = buyBg.J() + 130;
        float deltaY = 180.0f;
        // With the free row, rows start at +275 and step 145 (275, 420, 565, 710). Without it,
        // rows start at +330 and step 180 (330, 510, 690).
        float startY = 330 + buyBg.L();
        if (!Prefs.getBool("one_booster_free")) {
            startY = 275 + buyBg.L();
            deltaY = 145.0f;
        }
        // Pack prices are 150 * 4 * 0.8 = 480, 150 * 2 * 0.9 = 270 and 150. For "Color" the counts
        // are 8, 4 and 2.
        addBoosterRow(startX, startY, (int) (baseAmount * 4 * 0.8), 4 * multiplier, boosterType, itemId);
        addBoosterRow(startX, startY + deltaY, (int) (baseAmount * 2 * 0.9), 2 * multiplier, boosterType, itemId);
        addBoosterRow(startX, startY + deltaY * 2, baseAmount, multiplier, boosterType, itemId);
        if (!Prefs.getBool("one_booster_free")) {
            addBoosterRow(startX, startY + deltaY * 3, 0, 1, boosterType, itemId);
        }

        videoRewardButton = new CoinsAdWidget();
        videoRewardButton.n0(buyBg.J() + 130, buyBg.L() + 110);
        stage.F0(videoRewardButton);
        videoRewardButton.setCallback(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "win_dlg_100_coin");
                Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        // coinCounter is created at the end of this method, so it exists by the
                        // time the video callback runs.
                        Prefs.putInt("countWatchVideoFor100Coins", 0);
                        n_2 coinVector = coinCounter.V(new n_2(0, 0));
                        showCoinRain(coinVector.a, coinVector.b, 100);
                        if (videoRewardButton != null)
                            UiBuilder.playPopOut(videoRewardButton, a_2.t(new Runnable() {
                                @Override
                                public void run() {
                                    videoRewardButton.a0();
                                    // Cleared so a repeated callback skips the pop-out.
                                    videoRewardButton = null;
                                }
                            }));
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        });
        coinCounter = new CoinCountPanel();
        coinCounter.n0(640 - coinCounter.I() - 5, buyBg.L() + buyBg.y() + 20);
        stage.F0(coinCounter);
        coinCounter.D0();
    }

    @Override
    protected void prepareAudio() {
        Services.getInstance().getPlatform().stopSounds();
    }
}
