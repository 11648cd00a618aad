/*
 * Runs a shop where boosters are bought with coins and 100 coins can be earned by watching a
 * rewarded video. buildLayout records the visit, then lays out three booster rows, a coin panel
 * and a video reward button, and shows the banner. Each activate() shows an interstitial and may
 * then push a CoinVideoDialog whose countdown opens a rewarded video. Purchases and rewards write
 * to Prefs, and the coin panel is refreshed from Prefs after each animation. Both reward paths
 * share videoRewardButton, so each checks it for null before popping it out. Closing restarts the
 * level on the given screen.
 */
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
import com.badlogic.gdx.utils.Align;

public class ShopDialog extends BaseDialog {
    /**
     * Supplies the screen size for the coin burst and receives restartLevel() on close when
     * non-null.
     */
    private PlayScreen screen;

    /**
     * Created in buildLayout. The animation callbacks and reward handlers read and refresh it.
     */
    CoinCountPanel coinPanel;
    int shopLaunches;

    private boolean videoShown = false;

    public ShopDialog(PlayScreen playScreen) {
        this.screen = playScreen;
        // Logged when the dialog object is constructed, before any layout.
        Services.getInstance().getPlatform().logEvent("visit_shop", "shop", "ShopDlg");
    }

    /**
     * Plays ten coins flying to (targetX, targetY). coinAmount is credited once, when the last
     * coin lands, not once per coin.
     */
    private void spawnCoinBurst(float targetX, float targetY, int coinAmount) {
        // Holds the overlay first, then the ten coins. The landing check counts on this: only the
        // overlay is left after every coin has removed itself.
        final com.badlogic.gdx.scenes.scene2d.Group layer = new com.badlogic.gdx.scenes.scene2d.Group();
        addActor(layer);

        final com.badlogic.gdx.scenes.scene2d.Actor overlay = new TextureImage(AtlasCache.getDialogAtlas().findRegion("blur"));
        // A blur sized to the whole screen covers the shop while the coins fly.
        overlay.setSize(screen.getWidth(), screen.getHeight());
        layer.addActor(overlay);

        // Create flying coins
        float centerX = screen.getWidth() / 2;
        float centerY = screen.getHeight() / 2;

        for (int i = 0; i < 10; i++) {
            final com.badlogic.gdx.scenes.scene2d.Actor coin = new TextureImage(AtlasCache.getDialogAtlas().findRegion("coin"));
            coin.setOrigin(Align.center);
            coin.setScale(0.1f);
            // random(-3, 3) yields an integer, so each axis is offset by a multiple of 50 up to
            // 150. For example, -2 and 3 start a coin at (cx - 100, cy + 150).
            coin.setPosition(centerX + com.badlogic.gdx.math.MathUtils.random(-3, 3) * 50, centerY + com.badlogic.gdx.math.MathUtils.random(-3, 3) * 50);
            layer.addActor(coin);

            // Each coin grows to 1.2 scale in 0.5 s, waits 0.5 s, then flies to the target in 0.4
            // s, landing 1.4 s after it is made.
            coin.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.2f, 1.2f, 0.5f, com.badlogic.gdx.math.Interpolation.bounceIn),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.5f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(targetX, targetY, 0.4f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            coin.remove();
                            // Only the overlay is left once every coin has landed
                            if (layer.getChildren().size == 1) {
                                layer.remove();
                                // The whole amount is credited once and flushed. The panel then
                                // reads the new total back from Prefs.
                                Prefs.addCoin(coinAmount);
                                Prefs.flush();
                                coinPanel.setCoinCount(Prefs.getCoin());
                            }
                        }
                    })));
        }
    }

    private void showCoinGain(float x, float y, int quantity) {
        final com.badlogic.gdx.scenes.scene2d.Group floatGroup = new com.badlogic.gdx.scenes.scene2d.Group();
        floatGroup.setPosition(x, y);
        // The group starts fully transparent, fades in over 0.2 s while rising 150 units over 0.8
        // s, then removes itself and refreshes the coin panel.
        floatGroup.setColor(1, 1, 1, 0);
        floatGroup.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1, 0.2f), com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0, 150, 0.8f)),
                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        floatGroup.remove();
                        coinPanel.setCoinCount(Prefs.getCoin());
                    }
                })));
        stage.addActor(floatGroup);

        String gainText = "+" + quantity;
        // Negative numbers already carry a minus sign. Zero and positive numbers get a plus, so
        // -150 shows "-150" and 0 shows "+0".
        if (quantity < 0) {
            gainText = "" + quantity;
        }

        com.badlogic.gdx.scenes.scene2d.Actor text = new NumberLabel(gainText, "fntTitleShop");
        floatGroup.addActor(text);

        com.badlogic.gdx.scenes.scene2d.Actor coin = new TextureActor(AtlasCache.getDialogAtlas().findRegion("coin"));
        // The coin icon sits 10 units past the end of the text inside the same floating group.
        coin.setPosition(text.getWidth() + 10, 0);
        floatGroup.addActor(coin);
    }

    private void buyBooster(int quantity, int coinCost, String boosterKey, PowerupButton iconActor) {
        // No balance check happens here. The row's button handler checks the balance before
        // calling this method.
        int currentCount = Prefs.getInt(boosterKey) + quantity;
        Prefs.putInt(boosterKey, currentCount);
        Prefs.addCoin(-coinCost);
        // Records the spent coins separately from the balance change.
        Prefs.addUseCoin(coinCost);
        Prefs.flush();
        // The icon shows the count read back from Prefs after the flush.
        iconActor.setCount(Prefs.getIntOr(boosterKey, 0));

        Services.getInstance().getPlatform().logEvent("my_game", "buy_booster", boosterKey);
    }

    private void flashButton(PressableImage button, int times) {
        // Each cycle dims to 30% alpha and back, 0.1 s each way, so one flash takes 0.2 s.
        button.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(times, com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.3f, 0.1f), com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1, 0.1f))));
    }

    private void addBoosterRow(float posX, float posY, final int coinCost, final int quantity, final String boosterKey, String iconName) {
        com.badlogic.gdx.scenes.scene2d.Group row = new com.badlogic.gdx.scenes.scene2d.Group();
        row.setPosition(posX, posY);
        stage.addActor(row);

        // A 450 by 130 panel, 15 units below the row origin. All children use coordinates relative
        // to the row.
        com.badlogic.gdx.scenes.scene2d.Actor rowBg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"), 450, 130);
        rowBg.setPosition(0, -15);
        row.addActor(rowBg);

        PowerupButton iconActor = new PowerupButton(iconName);
        iconActor.lock();
        iconActor.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
        // Shows the stored booster count, or 0 when the key is absent.
        iconActor.setCount(Prefs.getIntOr(boosterKey, 0));
        iconActor.setPosition(35, 21);
        row.addActor(iconActor);

        com.badlogic.gdx.scenes.scene2d.Actor countLabel = new NumberLabel("x" + quantity, "button");
        countLabel.setPosition(155, 26);
        row.addActor(countLabel);

        final PressableImage button = UiBuilder.createCoinButton(coinCost);
        button.setPosition(280, 14);
        button.bindAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                // An exact balance is enough: with 150 coins and a cost of 150, the purchase goes
                // through. A shortfall only flashes the button.
                if (Prefs.getCoin() < coinCost) {
                    flashButton(button, 1);
                } else {
                    // Taken in stage coordinates so the floating "-cost" text appears over the
                    // button once it is added to the stage.
                    com.badlogic.gdx.math.Vector2 buttonWorldPos = button.localToAscendantCoordinates(stage, new com.badlogic.gdx.math.Vector2(0, 0));
                    buyBooster(quantity, coinCost, boosterKey, iconActor);
                    showCoinGain(buttonWorldPos.x, buttonWorldPos.y, -coinCost);
                }
            }
        }));
        row.addActor(button);
    }

    private CoinsAdWidget videoRewardButton;

    @Override
    protected void activate() {
        super.activate();

        // The value is read before the increment and used by the interstitial callback. A stored 4
        // becomes 5 and the callback returns. On the next activation the callback reads 5 and, if
        // launch_count is at least 3, shows the video offer.
        int watchCount = Prefs.getIntOr("countWatchVideoFor100ShopCoins", 0);
        Prefs.putInt("countWatchVideoFor100ShopCoins", watchCount + 1);
        Prefs.flush();

        Services.getInstance().getPlatform().showInterstitial(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                // Both conditions must hold to go on: at least 5 earlier counts and at least 3
                // launches.
                if (watchCount < 5 || Prefs.getInt("launch_count") < 3) {
                    return;
                }
                videoShown = true;
                // Resets the counter so the offer needs a fresh run of activations.
                Prefs.putInt("countWatchVideoFor100ShopCoins", 0);
                Prefs.flush();
                CoinVideoDialog dialog = new CoinVideoDialog(new GameListener.ActionListener() {
                    @Override
                    public void onAnimationDone() {
                        Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                            // The 100-coin burst and the button removal are triggered from
                            // onCancel. onConfirm does nothing.
                            @Override
                            public void onCancel() {
                                // The burst flies to the coin panel's origin, converted to stage
                                // coordinates.
                                com.badlogic.gdx.math.Vector2 coinWorldPos = coinPanel.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(0, 0));
                                spawnCoinBurst(coinWorldPos.x, coinWorldPos.y, 100);
                                // The button may already have been removed by the other reward
                                // path, which leaves the field null.
                                if (videoRewardButton != null) {
                                    UiBuilder.playPopOut(videoRewardButton, com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoRewardButton.remove();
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
                // The offer is a child of this dialog, so it draws above the shop content.
                addActor(dialog);
            }
        });
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Services.getInstance().getPlatform().logScreen("ShopDlg");

        // Incremented and flushed each time the layout is built.
        shopLaunches = Prefs.getInt("Shop_Launch") + 1;
        Prefs.putInt("Shop_Launch", shopLaunches);
        Prefs.flush();

        // Background
        com.badlogic.gdx.scenes.scene2d.Actor bg = new MirroredImage(AtlasCache.getDialogAtlas().findRegion("buy_bg"));
        // Centred horizontally on the 640-wide layout with its bottom 50 units up.
        bg.setPosition((640 - bg.getWidth()) / 2, 50);
        stage.addActor(bg);

        AnimatedImage flame1 = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flame1.setPosition(bg.getX() + 90, bg.getY() + 50);
        stage.addActor(flame1);
        flame1.restart();

        AnimatedImage flame2 = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flame2.setPosition(bg.getX() + bg.getWidth() - 140, bg.getY() + 50);
        stage.addActor(flame2);
        flame2.restart();

        // Title
        NumberLabel lbTitle = new NumberLabel(Localization.getInstance().getText("dlg_title_shop"), "fntTitleShop");
        lbTitle.setFontScale(Localization.getInstance().getFontScale("buy_booster_title"));
        lbTitle.setPosition((640 - lbTitle.getWidth()) / 2, bg.getY() + bg.getHeight() - 67);
        stage.addActor(lbTitle);

        // Title background
        TextureActor titleBg = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        titleBg.setWidth(lbTitle.getPrefWidth() + 50);
        titleBg.setPosition(lbTitle.getX() - 25, lbTitle.getY() - 2);
        stage.addActorBefore(lbTitle, titleBg);

        com.badlogic.gdx.scenes.scene2d.Actor dragon = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_dragon"));
        // The dragon overhangs bg's left and top edges. With touch disabled it does not catch taps
        // meant for controls beneath it.
        dragon.setPosition(bg.getX() - dragon.getWidth() + 200, bg.getY() + bg.getHeight() - dragon.getHeight() + 30);
        dragon.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        stage.addActor(dragon);

        // Close button
        PressableImage btnClose = new PressableImage(AtlasCache.getDialogAtlas().findRegion("btn_back"));
        // The close button sits at the left, 20 units above the top of bg.
        btnClose.setPosition(5, bg.getY() + bg.getHeight() + 20);
        stage.addActor(btnClose);
        btnClose.bindAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        // Booster rows
        float baseX = bg.getX() + 130;
        float baseY = bg.getY() + 330;
        addBoosterRow(baseX, baseY, 150, 2, "Color", "color");
        addBoosterRow(baseX, baseY + 180, 150, 1, "Thunder", "thunder");
        addBoosterRow(baseX, baseY + 360, 150, 1, "Boom", "boom");

        // Coin panel
        coinPanel = new CoinCountPanel();
        coinPanel.setPosition(640 - coinPanel.getWidth() - 5, bg.getY() + bg.getHeight() + 20);
        stage.addActor(coinPanel);
        // toBack moves the panel to the first child slot of the stage, so it is drawn under the
        // actors added before it.
        coinPanel.toBack();

        // Video reward button
        videoRewardButton = new CoinsAdWidget();
        videoRewardButton.setPosition(bg.getX() + 130, bg.getY() + 110);
        stage.addActor(videoRewardButton);
        videoRewardButton.setCallback(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                // Logs the tap, then opens the rewarded video. Its onCancel grants 100 coins and
                // pops the button out.
                Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "win_dlg_100_coin");
                Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        // Resets the counter stored under this key, without a flush here, before
                        // the coin burst starts.
                        Prefs.putInt("countWatchVideoFor100Coins", 0);
                        com.badlogic.gdx.math.Vector2 coinWorldPos = coinPanel.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(0, 0));
                        spawnCoinBurst(coinWorldPos.x, coinWorldPos.y, 100);
                        if (videoRewardButton != null) {
                            UiBuilder.playPopOut(videoRewardButton, com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    videoRewardButton.remove();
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

        // The banner shown here is hidden again in prepareAudio().
        Services.getInstance().getPlatform().showBanner();
    }

    @Override
    protected void onBeforeClose() {
        if (screen != null) {
            // Closing the shop restarts the current level on the screen passed in, if there is
            // one.
            screen.restartLevel();
        }
    }

    @Override
    protected void prepareAudio() {
        // Hides the banner that buildLayout showed.
        Services.getInstance().getPlatform().hideBanner();
    }
}
