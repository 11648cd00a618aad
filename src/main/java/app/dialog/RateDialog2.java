package app.dialog;

import b3.Actor;
import c3.Actions;
import c3.RunnableAction;
import game.grid.Prefs;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import app.sound.Localization;
import app.sound.Services;

/**
 * Rating prompt dialog asking the user to rate the game on the store.
 */
public class RateDialog2 extends BaseDialog {
    public RateDialog2() {
        // Every construction overwrites date_firstlaunch with the current time and flushes at
        // once. The stored value therefore moves forward each time this dialog is created.
        Prefs.putLong("date_firstlaunch", System.currentTimeMillis());
        Prefs.flush();
    }

    @Override
    protected void playIntro() {
        UiBuilder.slideUpIn(stage, Actions.t(new Runnable() {
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runTransition(RunnableAction action) {
        UiBuilder.slideOutDown(stage, action);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        Services.getInstance().getAnalytics().trackScreen("RateDlg");

        Actor blur = new TextureActor(AtlasCache.getDialogAtlas().j("blur"));
        blur.n0(0, 0);
        // The blur is sized 800 × 1344 and added at position 0, before the stage content.
        blur.s0(800, 1344);
        H0(0, blur);

        Actor background = new TextureImage(AtlasCache.getDialogAtlas().j("small_bg"));
        // The layout assumes a width of 640. Example: a background I() of 500 is placed at x = 70.
        background.n0((640.0f - background.I()) / 2.0f, 180.0f);
        stage.F0(background);

        Actor titleDivider = new TextureActor(AtlasCache.getDialogAtlas().j("title"));
        titleDivider.n0((640.0f - titleDivider.I()) / 2.0f, background.L() + background.y() - 46.0f);
        stage.F0(titleDivider);

        NumberLabel dialogTitle = new NumberLabel(Localization.getInstance().get("dlg_title_rate_game"), "fntTitle");
        dialogTitle.M0(Localization.getInstance().getText("title_ask_exit"));
        dialogTitle.n0((640.0f - dialogTitle.I()) / 2.0f, titleDivider.L() + 42.0f);
        dialogTitle.K0(1);
        stage.F0(dialogTitle);

        Actor charImage = new TextureImage(AtlasCache.getDialogAtlas().j("rate_char"));
        charImage.n0(titleDivider.J() + (titleDivider.I() - charImage.I()) / 2.0f, titleDivider.L() + titleDivider.y() - 42.0f);
        stage.I0(titleDivider, charImage);

        Actor titleHighlight = new TextureActor(AtlasCache.getDialogAtlas().j("title_bg"));
        titleHighlight.w0(dialogTitle.d() + 30.0f);
        titleHighlight.n0(dialogTitle.J() - 7, dialogTitle.L() - 2);
        stage.I0(dialogTitle, titleHighlight);

        Actor leftStar = new TextureImage(AtlasCache.getDialogAtlas().j("rate_ball_left"));
        leftStar.n0(background.J() - 30, background.L() - 25);
        stage.F0(leftStar);

        Actor rightStar = new TextureImage(AtlasCache.getDialogAtlas().j("rate_ball_right"));
        rightStar.n0(background.J() + background.I() - rightStar.I() + 20, background.L() - 25);
        stage.F0(rightStar);

        Actor blurBackground = new TextureImage(AtlasCache.getDialogAtlas().j("win_blur"));
        blurBackground.s0(370, 184);
        blurBackground.n0(background.J() + (background.I() - blurBackground.I()) / 2, background.L() + 220);
        stage.F0(blurBackground);

        // rate_us is a format string, and its single argument is the game title.
        NumberLabel messageLabel = new NumberLabel(String.format(Localization.getInstance().get("rate_us"), "Bubble Dino Prehistoric"), "fntwintext");
        messageLabel.s0(blurBackground.I() - 20, blurBackground.y());
        messageLabel.n0(blurBackground.J() + 10, blurBackground.L() + 10);
        messageLabel.K0(1);
        messageLabel.Q0(true);
        messageLabel.M0(Localization.getInstance().getText("rate_dialog_content"));
        stage.F0(messageLabel);

        // Primary "Rate Now" button opens the store rating.
        PressableImage surveyButton = new PressableImage(AtlasCache.getDialogAtlas().j("long_green_btn"));
        surveyButton.n0(background.J() + (background.I() - surveyButton.I()) / 2, background.L() + 140);

        NumberLabel buttonLabel = new NumberLabel(Localization.getInstance().get("rate_now"), "button_green");
        buttonLabel.M0(Localization.getInstance().getText("rate_dialog_rate_now"));
        buttonLabel.n0((surveyButton.I() - buttonLabel.d()) / 2, 12.0f);
        surveyButton.F0(buttonLabel);
        stage.F0(surveyButton);
        surveyButton.bindAction(Actions.t(new Runnable() {
            public void run() {
                Services.getInstance().getAnalytics().trackEvent("my_game", "rate_dialog", "yes");
                // The "yes" event is logged immediately on the tap. The store rating opens only
                // after the slide-out completes and the dialog is dismissed.
                runTransition(Actions.t(new Runnable() {
                    public void run() {
                        dismiss();
                        Services.getInstance().getAnalytics().openStoreRating();
                    }
                }));
            }
        }));

        PressableImage nextButton = new PressableImage(AtlasCache.getDialogAtlas().j("long_button"));
        nextButton.n0(surveyButton.J(), surveyButton.L() - 80);

        NumberLabel nextButtonLabel = new NumberLabel(Localization.getInstance().get("later"), "button");
        nextButtonLabel.n0((surveyButton.I() - nextButtonLabel.I()) / 2, 12);
        nextButtonLabel.M0(Localization.getInstance().getText("rate_dialog_rate_now"));
        nextButton.F0(nextButtonLabel);
        stage.F0(nextButton);
        nextButton.bindAction(Actions.t(new Runnable() {
            public void run() {
                // The "no" event is logged, and then the dialog only slides out and dismisses.
                Services.getInstance().getAnalytics().trackEvent("my_game", "rate_dialog", "no");
                runTransition(Actions.t(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));
    }
}
