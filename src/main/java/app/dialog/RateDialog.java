/*
 * Shows a yes/no prompt built from localized texts. Yes logs the choice, slides the dialog out,
 * clears TurnOffPlusCoin and calls the platform's rateApp; No logs the choice and slides out. The
 * intro and exit animations are replaced with a slide up in and a slide down out. After more than
 * three launches the panel sits higher, and 0.2 s after layout up to two promo cards for pending
 * packages are added beneath it; tapping a card opens that package.
 */
package app.dialog;

import app.sound.Localization;
import app.sound.Services;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import game.grid.Prefs;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PackageList;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;

public class RateDialog extends BaseDialog {

    /**
     * Loads backgrounds/pr_<name>.jpg as a 550x210 card centred in the 640-wide group at height y;
     * tapping the card opens the package with that name.
     */
    private void addBackgroundCard(String name, float y) {
        PressableImage card = new PressableImage(AtlasCache.loadTextureRegion("backgrounds/pr_" + name + ".jpg"), 550.0f, 210.0f);
        card.setPosition((640.0f - card.getWidth()) / 2.0f, y);
        card.bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Services.getInstance().getPlatform().openPackage(name);
            }
        }));
        stage.addActor(card);
    }

    @Override
    protected void playIntro() {
        UiBuilder.slideUpIn(stage, Actions.run(new Runnable() {
            @Override
            public void run() {
                RateDialog.this.activate();
            }
        }));
    }

    @Override
    protected void runTransition(RunnableAction next) {
        UiBuilder.slideOutDown(stage, next);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        final int launchCount = Prefs.getIntOr("launch_count", 0);
        // More than three launches lifts the panel from 200 to 520, which leaves room below it for
        // the promo cards.
        final int top = launchCount > 3 ? 520 : 200;
        Actor smallBg = new TextureImage(AtlasCache.getDialogAtlas().findRegion("small_bg"));
        smallBg.setPosition((640.0f - smallBg.getWidth()) / 2.0f, top);
        stage.addActor(smallBg);

        Actor title = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        title.setPosition((640.0f - title.getWidth()) / 2.0f, smallBg.getY() + smallBg.getHeight() - 46);
        stage.addActor(title);

        NumberLabel exitTitle = new NumberLabel(Localization.getInstance().getText("exit_game_dlg_title"), "fntTitle");
        exitTitle.setFontScale(Localization.getInstance().getFontScale("title_ask_exit"));
        exitTitle.setPosition((640f - exitTitle.getWidth()) / 2, title.getY() + 42);
        exitTitle.setAlignment(Align.center);
        stage.addActor(exitTitle);

        Actor titleBg = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        titleBg.setWidth(exitTitle.getPrefWidth() + 30);
        titleBg.setPosition(exitTitle.getX() - 5 - 2, exitTitle.getY() - 2);
        stage.addActorBefore(exitTitle, titleBg);

        Actor ballLeft = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_ball_left"));
        ballLeft.setPosition(smallBg.getX() - 30f, smallBg.getY() - 25f);
        stage.addActor(ballLeft);

        Actor ballRight = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_ball_right"));
        ballRight.setPosition((smallBg.getX() + smallBg.getWidth()) - ballRight.getWidth() + 20f, smallBg.getY() - 25f);
        stage.addActor(ballRight);

        Actor winBlur = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        winBlur.setSize(370.0f, 184.0f);
        // The text area is 370x184, centred on the panel 220 above its bottom; the label inside it
        // is inset 10 on the left and right.
        winBlur.setPosition(smallBg.getX() + ((smallBg.getWidth() - winBlur.getWidth()) / 2.0f), smallBg.getY() + 220);
        stage.addActor(winBlur);

        NumberLabel askExit = new NumberLabel(Localization.getInstance().getText("ask_exit_game"), "fntwintext");
        askExit.setSize(winBlur.getWidth() - 20.0f, winBlur.getHeight());
        askExit.setPosition(winBlur.getX() + 10.0f, winBlur.getY() + 10.0f);
        askExit.setAlignment(Align.center);
        askExit.setWrap(true);
        askExit.setFontScale(Localization.getInstance().getFontScale("rate_dialog_content"));
        stage.addActor(askExit);

        PressableImage yesButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_button"));
        // Yes sits 140 above the panel bottom and No 80 below Yes, both at the same x.
        yesButton.setPosition(smallBg.getX() + ((smallBg.getWidth() - yesButton.getWidth()) / 2.0f), smallBg.getY() + 140.0f);
        NumberLabel yesLabel = new NumberLabel(Localization.getInstance().getText("yes"), "button");
        yesLabel.setFontScale(Localization.getInstance().getFontScale("rate_dialog_rate_now"));
        yesLabel.setPosition((yesButton.getWidth() - yesLabel.getPrefWidth()) / 2.0f, 12.0f);
        yesButton.addActor(yesLabel);
        stage.addActor(yesButton);

        yesButton.bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Services.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "yes");
                RateDialog.this.runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Dismiss runs before the preference write and rateApp, and all three run
                        // only after the slide-out finishes.
                        RateDialog.this.dismiss();
                        Prefs.putBool("TurnOffPlusCoin", false);
                        Prefs.flush();
                        Services.getInstance().getPlatform().rateApp();
                    }
                }));
            }
        }));
        PressableImage noButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_green_btn"));
        noButton.setPosition(yesButton.getX(), yesButton.getY() - 80.0f);
        Actor noLabel = new NumberLabel(Localization.getInstance().getText("no"), "button_green");
        noLabel.setPosition((yesButton.getWidth() - noLabel.getWidth()) / 2.0f, 12.0f);
        noButton.addActor(noLabel);
        stage.addActor(noButton);

        noButton.bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Services.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "no");
                RateDialog.this.runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        RateDialog.this.dismiss();
                    }
                }));
            }
        }));
        // Promo cards go 230 and 460 below this point; with the panel at 520, that puts them at y
        // 270 and 40.
        final float startY = smallBg.getY() - 20;

        if (launchCount > 3) {
            // Show up to two distinct random promo cards whose background image exists and whose flag is not set
            addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Copies the pending list, then drops entries that have no image file and
                    // entries whose Prefs flag is set.
                    if (PackageList.getPendingPackages().size() > 0) {
                        ArrayList<String> availableBg = new ArrayList<>(PackageList.getPendingPackages());

                        // Walking backwards lets entries be removed in place: removing index px
                        // shifts only entries already visited, so the copy and the original list
                        // still match at every lower index.
                        for (int px = availableBg.size() - 1; px >= 0; px--) {
                            String imagePath = "backgrounds/pr_" + PackageList.getPendingPackages().get(px) + ".jpg";
                            if (!UiBuilder.fileExists(imagePath)) {
                                availableBg.remove(px);
                            } else if (Prefs.getBool(availableBg.get(px))) {
                                availableBg.remove(px);
                            }
                        }
                        if (availableBg.size() == 0) {
                            return;
                        }

                        // The first card uses a random index. When there is more than one entry, a
                        // second index is redrawn until it differs from the first, and this ends
                        // because at least two indexes exist.
                        int randIndex = MathUtils.random(0, availableBg.size() - 1);
                        addBackgroundCard(availableBg.get(randIndex), startY - 230);

                        if (availableBg.size() > 1) {
                            int randIndex2 = MathUtils.random(0, availableBg.size() - 1);
                            while (randIndex == randIndex2) {
                                randIndex2 = MathUtils.random(0, availableBg.size() - 1);
                            }
                            addBackgroundCard(availableBg.get(randIndex2), startY - 230 * 2);
                        }
                    }
                }
            })));
        }
    }
}
