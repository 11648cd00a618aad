package app.dialog;

import app.sound.Localization;
import app.sound.Services;
import b3.b_2;
import c3.a_2;
import c3.l_2;
import game.grid.Prefs;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PackageList;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import y2.h_2;
import java.util.ArrayList;

/**
 * Exit dialog that also asks for a rating. "Yes" clears the TurnOffPlusCoin flag and opens the
 * rating flow. "No" only closes the dialog. After more than three launches, up to two promo cards
 * appear below the panel.
 */
public class RateDialog extends BaseDialog {

    /**
     * The same name is used for the image path and the package to open. For example, "x" loads
     * "backgrounds/pr_x.jpg" and opens package "x".
     */
    private void addBackgroundCard(String name, float y) {
        PressableImage card = new PressableImage(AtlasCache.loadSpineSkeleton("backgrounds/pr_" + name + ".jpg"), 550.0f, 210.0f);
        card.n0((640.0f - card.I()) / 2.0f, y);
        card.bindAction(a_2.t(new Runnable() {
            @Override
            public void run() {
                Services.getInstance().getPlatform().openPackage(name);
            }
        }));
        stage.F0(card);
    }

    @Override
    protected void playIntro() {
        // The state stays Init until the slide-up finishes, because only then does activate() set
        // it to Active.
        UiBuilder.slideUpIn(stage, a_2.t(new Runnable() {
            @Override
            public void run() {
                RateDialog.this.activate();
            }
        }));
    }

    @Override
    protected void runTransition(l_2 next) {
        // next runs after the slide-down, so callers put dismiss() and other closing work inside
        // next.
        UiBuilder.slideOutDown(stage, next);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // A missing launch_count counts as 0. With more than three launches the panel sits at 520
        // instead of 200, leaving room for the promo cards at startY - 230 and startY - 460.
        final int launchCount = Prefs.getIntOr("launch_count", 0);
        final int top = launchCount > 3 ? 520 : 200;
        b_2 smallBg = new TextureImage(AtlasCache.getDialogAtlas().j("small_bg"));
        smallBg.n0((640.0f - smallBg.I()) / 2.0f, top);
        stage.F0(smallBg);

        b_2 title = new TextureActor(AtlasCache.getDialogAtlas().j("title"));
        title.n0((640.0f - title.I()) / 2.0f, smallBg.L() + smallBg.y() - 46);
        stage.F0(title);

        NumberLabel exitTitle = new NumberLabel(Localization.getInstance().getText("exit_game_dlg_title"), "fntTitle");
        exitTitle.M0(Localization.getInstance().getStyle("title_ask_exit"));
        exitTitle.n0((640f - exitTitle.I()) / 2, title.L() + 42);
        exitTitle.K0(1);
        stage.F0(exitTitle);

        b_2 titleBg = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        titleBg.w0(exitTitle.d() + 30);
        titleBg.n0(exitTitle.J() - 5 - 2, exitTitle.L() - 2);
        stage.I0(exitTitle, titleBg);

        b_2 ballLeft = new TextureImage(AtlasCache.getDialogAtlas().j("rate_ball_left"));
        ballLeft.n0(smallBg.J() - 30f, smallBg.L() - 25f);
        stage.F0(ballLeft);

        b_2 ballRight = new TextureImage(AtlasCache.getDialogAtlas().j("rate_ball_right"));
        ballRight.n0((smallBg.J() + smallBg.I()) - ballRight.I() + 20f, smallBg.L() - 25f);
        stage.F0(ballRight);

        b_2 winBlur = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"));
        winBlur.s0(370.0f, 184.0f);
        winBlur.n0(smallBg.J() + ((smallBg.I() - winBlur.I()) / 2.0f), smallBg.L() + 220);
        stage.F0(winBlur);

        NumberLabel askExit = new NumberLabel(Localization.getInstance().getText("ask_exit_game"), "fntwintext");
        askExit.s0(winBlur.I() - 20.0f, winBlur.y());
        askExit.n0(winBlur.J() + 10.0f, winBlur.L() + 10.0f);
        askExit.K0(1);
        askExit.Q0(true);
        askExit.M0(Localization.getInstance().getStyle("rate_dialog_content"));
        stage.F0(askExit);

        PressableImage yesButton = new PressableImage(AtlasCache.getDialogAtlas().j("long_button"));
        yesButton.n0(smallBg.J() + ((smallBg.I() - yesButton.I()) / 2.0f), smallBg.L() + 140.0f);
        NumberLabel yesLabel = new NumberLabel(Localization.getInstance().getText("yes"), "button");
        yesLabel.M0(Localization.getInstance().getStyle("rate_dialog_rate_now"));
        yesLabel.n0((yesButton.I() - yesLabel.d()) / 2.0f, 12.0f);
        yesButton.F0(yesLabel);
        stage.F0(yesButton);

        // The event is logged at tap time. The prefs write and rateApp run only after the exit
        // transition ends.
        yesButton.bindAction(a_2.t(new Runnable() {
            @Override
            public void run() {
                Services.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "yes");
                RateDialog.this.runTransition(a_2.t(new Runnable() {
                    @Override
                    public void run() {
                        RateDialog.this.dismiss();
                        Prefs.putBool("TurnOffPlusCoin", false);
                        // The flush comes before rateApp, so the cleared flag is stored before the
                        // platform rating flow starts.
                        Prefs.flush();
                        Services.getInstance().getPlatform().rateApp();
                    }
                }));
            }
        }));
        PressableImage noButton = new PressableImage(AtlasCache.getDialogAtlas().j("long_green_btn"));
        noButton.n0(yesButton.J(), yesButton.L() - 80.0f);
        b_2 noLabel = new NumberLabel(Localization.getInstance().getText("no"), "button_green");
        noLabel.n0((yesButton.I() - noLabel.I()) / 2.0f, 12.0f);
        noButton.F0(noLabel);
        stage.F0(noButton);

        noButton.bindAction(a_2.t(new Runnable() {
            @Override
            public void run() {
                // "No" only logs and dismisses; it leaves TurnOffPlusCoin as it is.
                Services.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "no");
                RateDialog.this.runTransition(a_2.t(new Runnable() {
                    @Override
                    public void run() {
                        // This calls dismiss() directly rather than close(), so onBeforeClose is
                        // not run.
                        RateDialog.this.dismiss();
                    }
                }));
            }
        }));
        // Promo cards stack downward from just under the panel, 230 apart.
        final float startY = smallBg.L() - 20;

        // This uses the same threshold as the panel placement, so cards only appear when the panel
        // has been moved up.
        if (launchCount > 3) {
            // Show up to two distinct random promo cards whose background image exists and whose flag is not set
            j(a_2.A(a_2.e(0.2f), a_2.t(new Runnable() {
                @Override
                public void run() {
                    if (PackageList.getPendingPackages().size() > 0) {
                        ArrayList<String> availableBg = new ArrayList<>(PackageList.getPendingPackages());

                        // The loop walks backwards, so removing index px never shifts entries not
                        // yet visited. The copy and the source list therefore still line up at
                        // every index at or below px, which lets the image path come from the
                        // source while the flag check reads the copy.
                        for (int px = availableBg.size() - 1; px >= 0; px--) {
                            String imagePath = "backgrounds/pr_" + PackageList.getPendingPackages().get(px) + ".jpg";
                            if (!UiBuilder.fileExists(imagePath)) {
                                availableBg.remove(px);
                            } else if (Prefs.getBool(availableBg.get(px))) {
                                availableBg.remove(px);
                            }
                        }
                        // If no package has both an image and an unset flag, no card is shown.
                        if (availableBg.size() == 0) {
                            return;
                        }

                        int randIndex = h_2.m(0, availableBg.size() - 1);
                        addBackgroundCard(availableBg.get(randIndex), startY - 230);

                        // This branch needs at least two candidates, so an index different from
                        // the first can come up and the retry loop ends.
                        if (availableBg.size() > 1) {
                            int randIndex2 = h_2.m(0, availableBg.size() - 1);
                            while (randIndex == randIndex2) {
                                randIndex2 = h_2.m(0, availableBg.size() - 1);
                            }
                            addBackgroundCard(availableBg.get(randIndex2), startY - 230 * 2);
                        }
                    }
                }
            })));
        }
    }
}
