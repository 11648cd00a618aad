/*
 * Shows a shop for one booster type, with coin-priced rows, an optional free row paid for by a
 * rewarded video, a video widget that rains 100 coins into the balance, and a coin counter. Every
 * grant goes through applyPurchase, which writes the booster count and coin balance to Prefs and
 * refreshes the rows and counter. The reward listener is handed a badge actor built by
 * makeRewardBadge over the button that was used. activate() counts how often the shop opens, and
 * after enough openings it offers a separate BoosterVideoDialog that also grants a free booster.
 */
package app.dialog;

import app.sound.Localization;
import app.sound.Services;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Action;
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
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;

public class BoosterShopDialog extends BaseDialog {

    /**
     * Set only when the free row is built; the reward path in activate checks it for null before
     * using it.
     */
    PressableImage videoButton;
    CoinCountPanel coinCounter;

    /**
     * Every row shows the same stored count, because buildLayout builds every row with the same
     * boosterType key.
     */
    private ArrayList<PowerupButton> boosterRows;
    private CoinsAdWidget videoRewardButton;
    /**
     * Price of the single-unit row; buildLayout derives the larger rows' prices from it.
     */
    int baseAmount = 150;
    /**
     * Boosters per unit: 2 for the "Color" type and 1 otherwise, so the rows hold 4, 2 and 1
     * units.
     */
    int multiplier = 1;
    private int rollValue = 0;
    GameListener.CellTapListener rewardListener;

    String boosterType;
    String itemId;

    public BoosterShopDialog(String itemId, String boosterType, GameListener.CellTapListener listener) {
        this.rewardListener = listener;
        this.boosterType = boosterType;
        this.itemId = itemId;

        if (boosterType.equals("Color")) multiplier = 2;
        // Rolls 1 to 8. A 5 is cleared to 0 and is set back only by the checkVideo callback, and
        // that check is made only when at least four hours have passed since the time stored under
        // LastestVideoRewardedBooster. A missing value reads as 0, so that check passes.
        rollValue = MathUtils.random(1, 8);
        if (rollValue == 5) {
            rollValue = 0;
            long lastTimeRewarded = Prefs.getLongOr("LastestVideoRewardedBooster", 0L);
            // 4 * 60 * 60 * 1000 = 14,400,000 ms, which fits in an int before it is widened to
            // long.
            long fourHours = 4 * 60 * 60 *1000;
            if (System.currentTimeMillis() >= lastTimeRewarded + fourHours) {
                Services.getInstance().getPlatform().checkVideo(new GameListener.ActionListener() {
                    @Override
                    public void onAnimationDone() {
                        rollValue = 5;
                    }
                });
            }
        }
    }

    /**
     * Builds one row at (startX, startY) inside the content group: a backdrop, a locked booster
     * icon showing the stored count, a quantity label, and either a free-video button or a coin
     * button. The icon goes into boosterRows so later purchases can refresh it.
     */
    private void addBoosterRow(float startX, float startY, final int price, final int number, final String typeID, final String iconName) {
        Group rowGroup = new Group();
        rowGroup.setPosition(startX, startY);
        stage.addActor(rowGroup);
        Actor winBlur = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"), 450.0f, 130.0f);
        winBlur.setPosition(0f, -15f);
        rowGroup.addActor(winBlur);

        PowerupButton pb = new PowerupButton(iconName);
        pb.lock();
        pb.setTouchable(Touchable.enabled);
        pb.setCount(Prefs.getIntOr(typeID, 0));
        pb.setPosition(35, 21);
        rowGroup.addActor(pb);
        boosterRows.add(pb);

        NumberLabel countLabel = new NumberLabel("x" + number, "button");
        countLabel.setPosition(155, 26);
        rowGroup.addActor(countLabel);

        // A price of 0 marks the free row; its button is kept in videoButton so the reward
        // callbacks can remove it.
        if (price == 0) {
            videoButton = UiBuilder.createFreeCoinButton();
            videoButton.setPosition(310, -2);
            videoButton.bindAction(Actions.run(new FreeBoosterRunnable(this, typeID)));
            rowGroup.addActor(videoButton);
        } else {
            PressableImage buyButton = UiBuilder.createCoinButton(price);
            buyButton.setPosition(280, 14);
            buyButton.bindAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // A tap with too few coins does nothing at all: no label, no purchase and no
                    // listener call.
                    if (Prefs.getCoin() < price) return;

                    NumberLabel flyingMinus = new NumberLabel("-" + price + " " + Localization.getInstance().getText("coins"), "fntTitleShop");
                    flyingMinus.setFontScale(0.8f);
                    // The floating "-price coins" label starts at the button's origin, converted
                    // into the coordinates of the content group it is added to.
                    Vector2 ownerPoint = buyButton.localToAscendantCoordinates(stage, new Vector2(0, 0));
                    flyingMinus.setPosition(ownerPoint.x, ownerPoint.y);
                    UiBuilder.playPopIn(flyingMinus, 0.7f, 100.0f);
                    stage.addActor(flyingMinus);
                    applyPurchase(number, price, typeID);

                    // The listener receives a new badge actor, already added to this dialog and
                    // placed over the tapped button.
                    if (rewardListener != null) {
                        rewardListener.onTileTapped(makeRewardBadge(buyButton));
                    }
                }
            }));
            rowGroup.addActor(buyButton);
        }
    }

    /**
     * Plays a ten-coin animation on a full-screen blur layer and credits amount coins only when
     * the coins have reached (coinX, coinY), a point the caller gives in stage coordinates.
     */
    private void showCoinRain(float coinX, float coinY, final int amount) {
        final float screenWidth;
        final float screenHeight;
        final Group flyingLayer = new Group();
        addActor(flyingLayer);

        if (getStage() != null) {
            screenWidth = getStage().getWidth();
            screenHeight = getStage().getHeight();
        } else {
            // Fallback size used when getStage() is null.
            screenWidth = 640;
            screenHeight = 1280;
        }

        Actor flyingBack = new TextureImage(AtlasCache.getDialogAtlas().findRegion("blur"));
        flyingBack.setSize(screenWidth, screenHeight);
        flyingLayer.addActor(flyingBack);

        for (int i = 0; i < 10; i++) {
            final Actor animatedCoin = new TextureImage(AtlasCache.getDialogAtlas().findRegion("coin"));
            animatedCoin.setOrigin(Align.center);
            animatedCoin.setScale(0.1f);
            // Coins start on a 50-pixel grid around the screen centre, offset by -150 to 150 on
            // each axis; on a 640x1280 screen, x falls between 170 and 470 and y between 490 and
            // 790.
            animatedCoin.setPosition(screenWidth / 2 + MathUtils.random(-3, 3) * 50, screenHeight / 2 + MathUtils.random(-3, 3) * 50);
            flyingLayer.addActor(animatedCoin);

            Action scaleUp = Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.bounceIn);
            Action pause = Actions.delay(0.5f);
            Action flowMove = Actions.moveTo(coinX, coinY, 0.4f);
            Action animation = Actions.sequence(scaleUp, pause, flowMove, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The size is read after this coin is removed. The layer starts with 11
                    // children (10 coins plus the backdrop), and only the backdrop is left after
                    // the final coin lands.
                    animatedCoin.remove();
                    // The last coin to arrive removes the layer and credits the coins
                    if (flyingLayer.getChildren().size == 1) {
                        flyingLayer.remove();
                        Prefs.addCoin(amount);
                        Prefs.flush();
                        coinCounter.setCoinCount(Prefs.getCoin());
                    }
                }
            }));
            animatedCoin.addAction(animation);
        }
    }

    /**
     * Adds boostersGot to the count stored under typeID, subtracts price from the balance and
     * records price as coins used, then saves. For example, the first row with multiplier 1 gives
     * +4 boosters and -480 coins. A free grant passes price 0, which skips the counter refresh and
     * the purchase log.
     */
    final void applyPurchase(int boostersGot, int price, String typeID) {
        Prefs.putInt(typeID, Prefs.getInt(typeID) + boostersGot);
        Prefs.addCoin(-price);
        Prefs.addUseCoin(price);
        Prefs.flush();

        // Null until buildLayout has run.
        if (boosterRows != null) {
            for (PowerupButton pb : boosterRows) {
                pb.setCount(Prefs.getIntOr(typeID, 0));
            }
        }
        if (price > 0) {
            coinCounter.setCoinCount(Prefs.getCoin());
            Services.getInstance().getPlatform().logEvent("my_game", "buy_booster", typeID);
        }
    }

    /**
     * Puts the icon for itemId in a group centred on targetBackground's local origin in stage
     * coordinates. A rotating glow sits behind the icon, and the group is added to this dialog.
     */
    final Actor makeRewardBadge(Actor targetBackground) {
        Group rewardBadge = new Group();
        Vector2 tgCenter = targetBackground.localToStageCoordinates(new Vector2(0, 0));
        Actor imgBooster = PowerupButton.createIcon(this.itemId);

        rewardBadge.addActor(imgBooster);
        rewardBadge.setSize(imgBooster.getWidth(), imgBooster.getHeight());
        rewardBadge.setPosition(tgCenter.x - rewardBadge.getWidth() / 2, tgCenter.y - rewardBadge.getHeight() / 2);

        Actor effect = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion("win_item2"));
        effect.setOrigin(Align.center);
        // Repeats forever (-1) at 10 degrees every 0.15 s, about 67 degrees a second.
        effect.addAction(Actions.repeat(-1, Actions.rotateBy(10f, 0.15f)));
        effect.setPosition((rewardBadge.getWidth() - effect.getWidth()) / 2, (rewardBadge.getHeight() - effect.getHeight()) / 2 + 9);
        effect.setScale(0.8f);
        effect.setTouchable(Touchable.disabled);
        // Index 0 draws the glow behind the icon.
        rewardBadge.addActorAt(0, effect);

        addActor(rewardBadge);

        return rewardBadge;
    }

    @Override
    protected void activate() {
        super.activate();
        // The offer uses the count read before this increment. It needs 5 or more earlier
        // activations, a launch_count of at least 3 and a free row on screen. If all hold, the
        // count is reset to 0 and BoosterVideoDialog opens.
        final int watchCount = Prefs.getIntOr("countWatchVideoForFreeOnBooster", 0);
        Prefs.putInt("countWatchVideoForFreeOnBooster", watchCount + 1);
        Prefs.flush();

        Services.getInstance().getPlatform().checkVideo(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                if (watchCount >= 5 && Prefs.getInt("launch_count") >= 3) {
                    if (videoButton != null) {
                        Prefs.putInt("countWatchVideoForFreeOnBooster", 0);
                        Prefs.flush();

                        BoosterVideoDialog videoDialog = new BoosterVideoDialog(itemId, new GameListener.ActionListener() {
                            @Override
                            public void onAnimationDone() {
                                // The booster is granted in onCancel, which gives one booster of
                                // boosterType at price 0, as the free row's own callback does;
                                // onConfirm does nothing.
                                Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                                    @Override
                                    public void onCancel() {
                                        if (BoosterShopDialog.this.rewardListener != null) {
                                            BoosterShopDialog.this.rewardListener.onTileTapped(BoosterShopDialog.this.makeRewardBadge(videoButton));
                                        }
                                        if (videoButton != null) {
                                            videoButton.remove();
                                        }

                                        // With one_booster_free set, the next buildLayout leaves
                                        // out the free row and uses the wider three-row spacing.
                                        Prefs.putBool("one_booster_free", true);

                                        BoosterShopDialog.this.applyPurchase(1, 0, boosterType);
                                    }

                                    @Override
                                    public void onConfirm() {

                                    }
                                });
                            }
                        });
                        BoosterShopDialog.this.addActor(videoDialog);
                    }

                }
            }
        });
    }

    @Override
    protected void buildLayout() {
        // Must run first, because it creates the content group that every widget below is added
        // to.
        super.buildLayout();
        Services.getInstance().getPlatform().logScreen("BuyOneBoosterTypeDlg");
        Actor buyBg = new MirroredImage(AtlasCache.getDialogAtlas().findRegion("buy_bg"));
        // Positions are in the 640-wide content group, so (640 - width) / 2 centres a widget
        // horizontally.
        buyBg.setPosition((640f - buyBg.getWidth()) / 2f, 50f);
        stage.addActor(buyBg);

        AnimatedImage flameLeft = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flameLeft.setPosition(buyBg.getX() + 90, buyBg.getY() + 50);
        stage.addActor(flameLeft);
        flameLeft.restart();

        AnimatedImage flameRight = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flameRight.setPosition(buyBg.getX() + buyBg.getWidth() - 140, buyBg.getY() + 50);
        stage.addActor(flameRight);
        flameRight.restart();

        NumberLabel shopText = new NumberLabel(Localization.getInstance().getText("dlg_title_shop"), "fntTitleShop");
        shopText.setFontScale(Localization.getInstance().getFontScale("buy_booster_title"));
        shopText.setPosition((640f - shopText.getWidth()) / 2f, buyBg.getY() + buyBg.getHeight() - 67);
        stage.addActor(shopText);

        Actor shopTextBg = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        shopTextBg.setWidth(shopText.getPrefWidth() + 50f);
        shopTextBg.setPosition(shopText.getX() - 25, shopText.getY() - 2);
        stage.addActorBefore(shopText, shopTextBg);

        Actor dragon = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_dragon"));
        dragon.setPosition(buyBg.getX() - dragon.getWidth() + 200.0f, buyBg.getY() + buyBg.getHeight() - dragon.getHeight() + 30.0f);
        dragon.setTouchable(Touchable.disabled);
        stage.addActor(dragon);

        PressableImage backBtn = new PressableImage(AtlasCache.getDialogAtlas().findRegion("btn_back"));
        backBtn.setPosition(5, buyBg.getY() + buyBg.getHeight() + 20);
        stage.addActor(backBtn);
        backBtn.bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Unlike close(), the back button runs the exit transition and then dismiss
                // directly, so onBeforeClose is not called.
                BoosterShopDialog.this.runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        BoosterShopDialog.this.dismiss();
                    }
                }));
            }
        }));

        // The spacing depends on whether the free row is still offered. Without one_booster_free
        // there are four rows at 275, 420, 565 and 710 above the panel bottom. With it set there
        // are three rows at 330, 510 and 690.
        boosterRows = new ArrayList<>(3);
        float startX = buyBg.getX() + 130;
        float deltaY = 180.0f;
        float startY = 330 + buyBg.getY();
        if (!Prefs.getBool("one_booster_free")) {
            startY = 275 + buyBg.getY();
            deltaY = 145.0f;
        }
        // Prices come from baseAmount 150: (int) (600 * 0.8) = 480 for 4 units, (int) (300 * 0.9)
        // = 270 for 2 units, and 150 for 1 unit.
        addBoosterRow(startX, startY, (int) (baseAmount * 4 * 0.8), 4 * multiplier, boosterType, itemId);
        addBoosterRow(startX, startY + deltaY, (int) (baseAmount * 2 * 0.9), 2 * multiplier, boosterType, itemId);
        addBoosterRow(startX, startY + deltaY * 2, baseAmount, multiplier, boosterType, itemId);
        if (!Prefs.getBool("one_booster_free")) {
            addBoosterRow(startX, startY + deltaY * 3, 0, 1, boosterType, itemId);
        }

        videoRewardButton = new CoinsAdWidget();
        videoRewardButton.setPosition(buyBg.getX() + 130, buyBg.getY() + 110);
        stage.addActor(videoRewardButton);
        // In the rewarded video's onCancel, resets countWatchVideoFor100Coins, rains 100 coins
        // toward the counter, then pops the widget out, removes it and clears the field.
        videoRewardButton.setCallback(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "win_dlg_100_coin");
                Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        Prefs.putInt("countWatchVideoFor100Coins", 0);
                        Vector2 coinVector = coinCounter.localToStageCoordinates(new Vector2(0, 0));
                        showCoinRain(coinVector.x, coinVector.y, 100);
                        if (videoRewardButton != null)
                            UiBuilder.playPopOut(videoRewardButton, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    videoRewardButton.remove();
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
        // Assigned last. The buy and video callbacks read coinCounter only at tap time, after the
        // layout is built. toBack draws it behind the earlier children of the content group.
        coinCounter = new CoinCountPanel();
        coinCounter.setPosition(640 - coinCounter.getWidth() - 5, buyBg.getY() + buyBg.getHeight() + 20);
        stage.addActor(coinCounter);
        coinCounter.toBack();
    }

    /**
     * Stops sounds but, unlike BaseDialog.prepareAudio, leaves sound enabled.
     */
    @Override
    protected void prepareAudio() {
        Services.getInstance().getPlatform().stopSounds();
    }
}
