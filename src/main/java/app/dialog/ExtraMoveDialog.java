/*
 * Shown when the player runs out of moves. Building the layout writes per-level counters to Prefs:
 * the extra-move count always goes up by one, while the fail count (and the challenge fail record
 * in challenge mode) goes up only while that count is still zero. Three buttons end the dialog.
 * The coin button takes 150 coins, floats a "-150" label, then calls resultListener.onProgress
 * with 5 and the button's bottom-centre stage point before the closing transition. The video
 * button reports the same 5 from the rewarded-video callback and lowers video_reward_count. The No
 * button calls onStart, as onBeforeClose also does.
 */
package app.dialog;

import app.sound.Localization;
import app.sound.Services;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.grid.GameListener;
import game.grid.LevelLoader;
import game.grid.Prefs;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.AnimatedImage;
import game.ui.widgets.CoinCountPanel;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import java.util.ArrayList;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

/**
 * Dialog hiện khi hết move, cho người dùng thêm 5 move bằng coin hoặc xem video.
 */
public class ExtraMoveDialog extends BaseDialog {
    /**
     * Supplies levelNumber and mode for every Prefs key built here.
     */
    private LevelLoader level;
    private LevelLoader.ObjectiveType missionType;
    /**
     * Receives onProgress(5, x, y) from either paid path and onStart on decline or close.
     */
    private GameListener.ProgressListener resultListener;
    private boolean ready;
    /**
     * Only gates whether the video button is built.
     */
    private boolean videoEnabled;
    /**
     * Kept as a field so the coin tap handler can show the new balance.
     */
    private CoinCountPanel coinCounter;

    /**
     * targetNames and targetCounts are not stored. ready and videoEnabled always start true, so the
     * video button is always built.
     */
    public ExtraMoveDialog(LevelLoader level, ArrayList<String> targetNames,
                           ArrayList<Integer> targetCounts, LevelLoader.ObjectiveType missionType,
                           GameListener.ProgressListener resultListener) {
        this.level = level;
        this.missionType = missionType;
        this.resultListener = resultListener;
        this.ready = true;
        this.videoEnabled = true;
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Services.getInstance().getPlatform().logScreen("ExtraMoveDlg");

        // Counts the builds of this dialog for one level, using a key such as "extra_move_12" for
        // level 12; it reads 0 on the first time.
        int extraCount = Prefs.getInt("extra_move_" + this.level.levelNumber);
        int modeId = LevelLoader.GameMode.toCode(this.level.mode);

        // Fail bookkeeping runs only when the count is still 0: for mode code 1 and level 12,
        // "1_Fail12" goes from its stored value (0 when absent) up by one.
        if (extraCount == 0) {
            String key = modeId + "_Fail" + this.level.levelNumber;
            int num = Prefs.getIntOr(key, 0);
            num++;
            Prefs.putInt(modeId + "_Fail" + this.level.levelNumber, num);

            if (Prefs.isChallengeMode()) {
                Prefs.recordChallengeFail(this.level.levelNumber);
            }
        }

        // Raised on every build, so later builds for the same level skip the fail bookkeeping
        // while the stored value is non-zero.
        Prefs.putInt("extra_move_" + this.level.levelNumber, extraCount + 1);
        Prefs.flush();

        TextureImage bgImg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("small_bg"));
        // Centred on a 640-wide layout: a 500-wide panel gets x = 70, and its bottom always sits
        // at y = 250.
        bgImg.setPosition((640.0f - bgImg.getWidth()) / 2.0f, 250.0f);
        this.stage.addActor(bgImg);

        TextureActor title = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        // The title strip overlaps the panel, its bottom 46 below the panel's top edge.
        title.setPosition((640.0f - title.getWidth()) / 2.0f, bgImg.getY() + bgImg.getHeight() - 46.0f);
        this.stage.addActor(title);

        NumberLabel outOfMoveLabel = new NumberLabel(Localization.getInstance().getText("dlg_out_of_move"), "fntTitle");
        outOfMoveLabel.setFontScale(Localization.getInstance().getFontScale("more_move_dlg_title"));
        // The label is centred by its own width and raised 42 above the title strip's bottom.
        outOfMoveLabel.setPosition((640.0f - outOfMoveLabel.getWidth()) / 2.0f, title.getY() + 42.0f);
        outOfMoveLabel.setAlignment(Align.center);
        this.stage.addActor(outOfMoveLabel);

        Actor charImg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("char_extra_move"));
        charImg.setPosition(title.getX() + (title.getWidth() - charImg.getWidth()) / 2.0f, title.getY() + title.getHeight() - 35.0f);
        // Added before the title so the character is drawn behind the title strip.
        this.stage.addActorBefore(title, charImg);

        Actor titleBg = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        // The backdrop is 30 wider than the text's preferred width, shifted 7 left and 2 down, and
        // inserted before the label so the text draws on top.
        titleBg.setWidth(outOfMoveLabel.getPrefWidth() + 30.0f);
        titleBg.setPosition(outOfMoveLabel.getX() - 7.0f, outOfMoveLabel.getY() - 2.0f);
        this.stage.addActorBefore(outOfMoveLabel, titleBg);

        Actor fireLeft = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_fire"));
        // The left fire sticks out 140 past the panel's left edge and 60 below it; the right fire
        // mirrors this.
        fireLeft.setPosition(bgImg.getX() - 140.0f, bgImg.getY() - 60.0f);
        this.stage.addActor(fireLeft);

        AnimatedImage flameLeft = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flameLeft.setPosition(bgImg.getX() + 10.0f, bgImg.getY() + 10.0f);
        this.stage.addActor(flameLeft);
        flameLeft.restart();

        // A new TextureRegion is flipped instead of the atlas region, so the left fire, which uses
        // the atlas region, stays unflipped.
        TextureRegion fireRightRegion = new TextureRegion(AtlasCache.getDialogAtlas().findRegion("win_fire"));
        fireRightRegion.flip(true, false);

        Actor fireRight = new TextureImage(fireRightRegion);
        // Its right edge lands 140 past the panel's right edge: x = panelX + panelWidth -
        // fireWidth + 140.
        fireRight.setPosition(bgImg.getX() + bgImg.getWidth() - fireRight.getWidth() + 140.0f, fireLeft.getY());
        this.stage.addActor(fireRight);

        AnimatedImage flameRight = new AnimatedImage("effects/flame.p", AtlasCache.getDialogAtlas());
        flameRight.setPosition(bgImg.getX() + bgImg.getWidth() - 60.0f, bgImg.getY() + 10.0f);
        this.stage.addActor(flameRight);
        flameRight.restart();

        Actor contentBg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        // A fixed 390x250 content area, centred horizontally and starting 180 above the panel
        // bottom.
        contentBg.setSize(390.0f, 250.0f);
        contentBg.setPosition(bgImg.getX() + (bgImg.getWidth() - contentBg.getWidth()) / 2.0f, bgImg.getY() + 180.0f);
        this.stage.addActor(contentBg);

        NumberLabel label = new NumberLabel(Localization.getInstance().getText("ask_extra_move"), "fntwintext");
        // The text is 20 narrower than the area, inset 10 on each side, and wraps inside it.
        label.setSize(contentBg.getWidth() - 20.0f, contentBg.getHeight());
        label.setPosition(contentBg.getX() + 10.0f, contentBg.getY() + 50.0f);
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setFontScale(Localization.getInstance().getFontScale("more_move_dlg_content"));
        this.stage.addActor(label);

        Actor fiveMovesText = new TextureImage(AtlasCache.getDialogAtlas().findRegion("text_5_move"));
        fiveMovesText.setPosition(bgImg.getX() + (bgImg.getWidth() - fiveMovesText.getWidth()) / 2.0f, contentBg.getY() + 7.0f);
        this.stage.addActor(fiveMovesText);

        this.coinCounter = new CoinCountPanel();
        // The 150 passed here matches the amount the tap handler checks and deducts below.
        PressableImage extraMoveBtn = UiBuilder.createCoinCircle(150);
        extraMoveBtn.setOrigin(Align.bottomLeft);
        this.stage.addActor(extraMoveBtn);
        extraMoveBtn.bindAction(Actions.run(new Runnable() {
            public final void run() {
                // With fewer than 150 coins the tap does nothing, and the button stays enabled.
                if (Prefs.getCoin() >= 150) {
                    // One purchase per dialog: a second tap before it closes takes nothing.
                    extraMoveBtn.setTouchable(Touchable.disabled);
                    Services.getInstance().getPlatform().logEvent("my_game", "extra_move", "coin");
                    // The deduction, the spent-coins tally and the flush all happen before the
                    // animation, so the purchase is saved even if the dialog closes during it.
                    Prefs.addCoin(-150);
                    Prefs.addUseCoin(150);
                    Prefs.flush();
                    coinCounter.setCoinCount(Prefs.getCoin());

                    // This local label hides the outer message label inside this handler.
                    final NumberLabel label = new NumberLabel("-150 " + Localization.getInstance().getText("coins"), "fntTitleShop");
                    label.setFontScale(0.9f);
                    label.setPosition(extraMoveBtn.getX(), extraMoveBtn.getY());
                    stage.addActor(label);
                    label.setColor(1.0f, 1.0f, 1.0f, 0.0f);
                    // Starts transparent at the button, fades in over 0.1s while rising 100 over
                    // 0.4s (the pair ends after 0.4s), fades out over 0.1s, then runs the grant,
                    // about 0.5s in all.
                    label.addAction(Actions.sequence(
                        Actions.parallel(Actions.alpha(1.0f, 0.1f), Actions.moveBy(0.0f, 100.0f, 0.4f)),
                        Actions.alpha(0.0f, 0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                label.remove();
                                // The bottom centre of the button in stage coordinates: a 120-wide
                                // button at stage (400, 310) gives (460, 310).
                                Vector2 dest = extraMoveBtn.localToStageCoordinates(new Vector2(extraMoveBtn.getWidth() / 2.0f, 0.0f));
                                resultListener.onProgress(5, dest.x, dest.y);
                                // Dismissal waits until the transition has run.
                                runTransition(Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                }));
                            }
                        })
                    ));
                }
            }
        }));

        // Positioned after binding; the handler reads the position only at tap time, so this order
        // does not matter. The button sits 75 right of the panel centre and 60 above its bottom.
        extraMoveBtn.setPosition(bgImg.getX() + (bgImg.getWidth() / 2.0f) + 75.0f, bgImg.getY() + 60.0f);

        if (this.videoEnabled) {
            final PressableImage vidBtn = new PressableImage(AtlasCache.getDialogAtlas().findRegion("free_circle"));
            // Centring uses the scaled width, so a scale other than 1 still centres the button on
            // the panel.
            vidBtn.setPosition(bgImg.getX() + (bgImg.getWidth() - (vidBtn.getWidth() * vidBtn.getScaleX())) / 2.0f, extraMoveBtn.getY() - 5.0f);
            vidBtn.bindAction(Actions.run(new Runnable() {
                public final void run() {
                    Services.getInstance().getPlatform().logEvent("my_game", "extra_move", "video");
                    Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "extra_move");
                    // The grant is wired to onCancel, while onConfirm does nothing.
                    Services.getInstance().getPlatform().showRewardedVideo(new GameListener.ConfirmListener() {
                        public final void onConfirm() {
                        }

                        public final void onCancel() {
                            // Hidden at once so it cannot be tapped again while the transition
                            // runs.
                            vidBtn.setVisible(false);
                            Vector2 dest = vidBtn.localToStageCoordinates(new Vector2(vidBtn.getWidth() / 2.0f, 0.0f));
                            ExtraMoveDialog.this.resultListener.onProgress(5, dest.x, dest.y);
                            ExtraMoveDialog.this.runTransition(Actions.run(new Runnable() {
                                public final void run() {
                                    // The stored reward count drops by one for each reward used,
                                    // then is flushed before dismissal.
                                    Prefs.putInt("video_reward_count", Prefs.getInt("video_reward_count") - 1);
                                    Prefs.flush();
                                    ExtraMoveDialog.this.dismiss();
                                }
                            }));
                        }
                    });
                }
            }));
            this.stage.addActor(vidBtn);
        }

        PressableImage noBtn = UiBuilder.createWoodButton(AtlasCache.getDialogAtlas().findRegion("btn_blue_circle"),
            Localization.getInstance().getText("no"), "button_blue");
        // Placed 130 right of the panel's left edge, on the same row as the coin button.
        noBtn.setPosition(bgImg.getX() + 130.0f, extraMoveBtn.getY());
        noBtn.bindAction(Actions.run(new Runnable() {
            public final void run() {
                Services.getInstance().getPlatform().logEvent("my_game", "extra_move", "no");
                runTransition(Actions.run(new Runnable() {
                    public final void run() {
                        // onStart is called before dismiss.
                        resultListener.onStart();
                        dismiss();
                    }
                }));
            }
        }));
        this.stage.addActor(noBtn);

        // Right-aligned with a 5-unit margin, 140 above the panel's top edge.
        coinCounter.setPosition(640.0f - coinCounter.getWidth() - 5.0f, bgImg.getY() + bgImg.getHeight() + 140.0f);
        stage.addActor(coinCounter);
    }

    @Override
    protected void onBeforeClose() {
        // The null check matters because construction does not require a listener.
        if (this.resultListener != null) {
            this.resultListener.onStart();
        }
    }
}
