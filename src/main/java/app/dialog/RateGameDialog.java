/*
 * Builds and runs a store-rating prompt. Construction stores a timestamp in Prefs, and buildLayout
 * lays out a fixed-width panel with a title, a character image, a message and two buttons.
 * playIntro slides the stage up and calls activate only once the slide ends, and runTransition
 * slides it back down before running the action it is given. Both buttons log an event first and
 * then close through runTransition, so dismiss, and for the rate button the store call, happen
 * only after the slide-out.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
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
public class RateGameDialog extends BaseDialog {
    public RateGameDialog() {
        // Every construction overwrites date_firstlaunch with the current time and flushes at
        // once. The stored value therefore moves forward each time this dialog is created.
        Prefs.putLong("date_firstlaunch", System.currentTimeMillis());
        Prefs.flush();
    }

    @Override
    protected void playIntro() {
        // activate runs only when the slide-in completes, not when playIntro returns.
        UiBuilder.slideUpIn(stage, Actions.run(new Runnable() {
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runTransition(RunnableAction action) {
        // Replaces the base close animation; the action runs when the slide ends, so callers put
        // dismiss inside it rather than after this call.
        UiBuilder.slideOutDown(stage, action);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // The screen name is logged every time the layout is built.
        Services.getInstance().getPlatform().logScreen("RateDlg");

        Actor blur = new TextureActor(AtlasCache.getDialogAtlas().findRegion("blur"));
        blur.setPosition(0, 0);
        // The blur is sized 800 × 1344 and added at position 0, before the stage content.
        blur.setSize(800, 1344);
        addActorAt(0, blur);

        Actor background = new TextureImage(AtlasCache.getDialogAtlas().findRegion("small_bg"));
        // The layout assumes a width of 640. Example: a background getWidth() of 500 is placed at x = 70.
        background.setPosition((640.0f - background.getWidth()) / 2.0f, 180.0f);
        stage.addActor(background);

        Actor titleDivider = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        // The divider's y is 46 below the background's top edge, so the background must be
        // positioned first.
        titleDivider.setPosition((640.0f - titleDivider.getWidth()) / 2.0f, background.getY() + background.getHeight() - 46.0f);
        stage.addActor(titleDivider);

        NumberLabel dialogTitle = new NumberLabel(Localization.getInstance().getText("dlg_title_rate_game"), "fntTitle");
        dialogTitle.setFontScale(Localization.getInstance().getFontScale("title_ask_exit"));
        // The title's y is 42 above the divider's y, and x is centred from the label's getWidth at
        // this point.
        dialogTitle.setPosition((640.0f - dialogTitle.getWidth()) / 2.0f, titleDivider.getY() + 42.0f);
        dialogTitle.setAlignment(Align.center);
        stage.addActor(dialogTitle);

        Actor charImage = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_char"));
        charImage.setPosition(titleDivider.getX() + (titleDivider.getWidth() - charImage.getWidth()) / 2.0f, titleDivider.getY() + titleDivider.getHeight() - 42.0f);
        // addActorBefore draws the character behind the divider; its y is 42 below the divider's
        // top edge, e.g. a divider at y 500 with height 60 gives 518.
        stage.addActorBefore(titleDivider, charImage);

        Actor titleHighlight = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        titleHighlight.setWidth(dialogTitle.getPrefWidth() + 30.0f);
        // The highlight is 30 wider than the title's preferred width and starts 7 left of and 2
        // below it; inserting it before dialogTitle draws it behind the text.
        titleHighlight.setPosition(dialogTitle.getX() - 7, dialogTitle.getY() - 2);
        stage.addActorBefore(dialogTitle, titleHighlight);

        Actor leftStar = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_ball_left"));
        // The left ornament overhangs the background's left edge by 30 and its bottom by 25; the
        // right one does the same with a 20 overhang past the right edge.
        leftStar.setPosition(background.getX() - 30, background.getY() - 25);
        stage.addActor(leftStar);

        Actor rightStar = new TextureImage(AtlasCache.getDialogAtlas().findRegion("rate_ball_right"));
        rightStar.setPosition(background.getX() + background.getWidth() - rightStar.getWidth() + 20, background.getY() - 25);
        stage.addActor(rightStar);

        Actor blurBackground = new TextureImage(AtlasCache.getDialogAtlas().findRegion("win_blur"));
        blurBackground.setSize(370, 184);
        // The box is centred on the background; e.g. a background 500 wide at x 70 puts the
        // 370-wide box at x 135, 220 above the background's bottom.
        blurBackground.setPosition(background.getX() + (background.getWidth() - blurBackground.getWidth()) / 2, background.getY() + 220);
        stage.addActor(blurBackground);

        // rate_us is a format string, and its single argument is the game title.
        NumberLabel messageLabel = new NumberLabel(String.format(Localization.getInstance().getText("rate_us"), "Bubble Dino Prehistoric"), "fntwintext");
        messageLabel.setSize(blurBackground.getWidth() - 20, blurBackground.getHeight());
        // The label is 20 narrower than the box and inset 10 on x; with the box's full height and
        // a 10 raise, it reaches 10 above the box's top.
        messageLabel.setPosition(blurBackground.getX() + 10, blurBackground.getY() + 10);
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        messageLabel.setFontScale(Localization.getInstance().getFontScale("rate_dialog_content"));
        stage.addActor(messageLabel);

        // Primary "Rate Now" button opens the store rating.
        PressableImage surveyButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_green_btn"));
        // The rate button is centred on the background, 140 above its bottom.
        surveyButton.setPosition(background.getX() + (background.getWidth() - surveyButton.getWidth()) / 2, background.getY() + 140);

        NumberLabel buttonLabel = new NumberLabel(Localization.getInstance().getText("rate_now"), "button_green");
        buttonLabel.setFontScale(Localization.getInstance().getFontScale("rate_dialog_rate_now"));
        // Centred with getPrefWidth after the font scale is set, 12 up inside the button.
        buttonLabel.setPosition((surveyButton.getWidth() - buttonLabel.getPrefWidth()) / 2, 12.0f);
        surveyButton.addActor(buttonLabel);
        stage.addActor(surveyButton);
        surveyButton.bindAction(Actions.run(new Runnable() {
            public void run() {
                Services.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "yes");
                // The "yes" event is logged immediately on the tap. The store rating opens only
                // after the slide-out completes and the dialog is dismissed.
                runTransition(Actions.run(new Runnable() {
                    public void run() {
                        dismiss();
                        Services.getInstance().getPlatform().rateApp();
                    }
                }));
            }
        }));

        PressableImage nextButton = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_button"));
        // The later button shares the rate button's x and sits 80 below it.
        nextButton.setPosition(surveyButton.getX(), surveyButton.getY() - 80);

        NumberLabel nextButtonLabel = new NumberLabel(Localization.getInstance().getText("later"), "button");
        // x comes from the rate button's width and from the label's getWidth as read before the
        // next line sets its font scale.
        nextButtonLabel.setPosition((surveyButton.getWidth() - nextButtonLabel.getWidth()) / 2, 12);
        nextButtonLabel.setFontScale(Localization.getInstance().getFontScale("rate_dialog_rate_now"));
        nextButton.addActor(nextButtonLabel);
        stage.addActor(nextButton);
        nextButton.bindAction(Actions.run(new Runnable() {
            public void run() {
                // The "no" event is logged, and then the dialog only slides out and dismisses.
                Services.getInstance().getPlatform().logEvent("my_game", "rate_dialog", "no");
                runTransition(Actions.run(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));
    }
}
