/*
 * Builds scene2d UI pieces for the game: timed enter, exit and move animations composed from
 * Actions, and text-asset loading that switches on GameConfig.useBinaryAssets. It also provides
 * factories for pressable buttons whose images come from AtlasCache's dialog and play atlases.
 * Every animation helper except playPopIn appends one action sequence that runs the caller's
 * RunnableAction at its end, so follow-up work is chained through that runnable; playPopIn removes
 * its label instead. Button factories lay out child icons and labels in the button's local
 * coordinates and return the root for the caller to place and wire up.
 */
package game.ui;

import app.sound.Localization;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import util.codec.TextDecoder;


import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import game.ui.widgets.NumberLabel;
import game.ui.widgets.PowerupButton;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;

public class UiBuilder {

    /**
     * Starts fully transparent, then fades in over 0.15 s while rising by offset over duration. It
     * then fades out over 0.15 s and removes itself from its parent. Because fade-in and move run
     * in parallel, the fade-out begins only after the longer of 0.15 s and duration.
     */
    public static void playPopIn(final NumberLabel root, float duration, float offset) {
        root.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        root.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.alpha(1.0F, 0.15F),
                        Actions.moveBy(0.0F, offset, duration)
                ),
                Actions.alpha(0.0F, 0.15F),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        root.remove();
                    }
                })
        ));
    }

    /**
     * When useBinaryAssets is false, reads the .asq twin of the path and decodes it; a decode
     * failure returns null rather than throwing. Otherwise it reads the given path as UTF-8.
     * String.replace swaps every ".xml" in the path, not only the extension.
     */
    public static String loadTextAsset(String path) {
        if (!GameConfig.useBinaryAssets) {
            String asqPath = path.replace(".xml", ".asq");

            String text = Gdx.files.internal(asqPath).readString("UTF-8");

            return decodeText(text);
        } else {
            return Gdx.files.internal(path).readString("UTF-8");
        }
    }

    /**
     * Reads the file as UTF-8 with no renaming or decoding, whatever useBinaryAssets says.
     */
    public static String readRawText(String file) {
        return Gdx.files.internal(file).readString("UTF-8");
    }

    /**
     * Fades to alpha 0.9 in 0.1 s. In parallel, it rises 50 units over 0.9 s with pow2Out easing,
     * then fades out in 0.1 s before the runnable, so the whole effect lasts 1.0 s.
     */
    public static void playEnterAnimation(Actor root, RunnableAction runnable) {
        root.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        root.addAction(
                Actions.parallel(
                        Actions.alpha(0.9F, 0.1F),
                        Actions.sequence(
                                Actions.moveBy(0.0F, 50.0F, 0.9F, Interpolation.pow2Out),
                                Actions.alpha(0.0F, 0.1F), runnable
                        )
                )
        );
    }

    /**
     * Moves root so its center lands on the board's center in stage space, and scales it so its
     * width matches the board's scaled width. Duration is 0.3 s per 100 units of center distance,
     * with a floor of 0.1 s: a 500-unit trip takes 1.5 s, and a 20-unit trip computes 0.06 s and
     * is raised to 0.1 s. The target is in stage coordinates while moveTo works in root's parent
     * coordinates, so the two line up only when that parent shares the stage's space.
     */
    public static void zoomAndMoveToCenter(Actor root, Actor board, RunnableAction runnable) {
        // Target is the board's center, converted to stage coordinates.
        Vector2 targetPoint = board.localToStageCoordinates(
                new Vector2(
                        board.getWidth() / 2.0F,
                        board.getHeight() / 2.0F)
        );

        float distanceX = targetPoint.x - (root.getX() + root.getWidth() / 2.0F);
        float distanceY = targetPoint.y - (root.getY() + root.getHeight() / 2.0F);
        float duration = (float) Math.sqrt(distanceY * distanceY + distanceX * distanceX) * 0.3F / 100.0F;
        if (duration < 0.1F) {
            duration = 0.1F;
        }

        float targetX = targetPoint.x - root.getWidth() / 2.0F;
        float targetY = targetPoint.y - root.getHeight() / 2.0F;
        // Example: a board 400 wide at scale 0.5 and a root 100 wide give scale 2, making root 200
        // wide, the board's drawn width.
        float scale = board.getScaleX() * board.getWidth() / root.getWidth();
        root.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(scale, scale, duration),
                        Actions.moveTo(targetX, targetY, duration)
                ), runnable)
        );
    }

    /**
     * Centers root on (x, y) and scales it so its width becomes size; size 60 over a width of 120
     * gives 0.5. The duration uses the same distance rule and 0.1 s floor as zoomAndMoveToCenter.
     * Only the scale is tweened: moveTo has no duration, so the position jumps at once.
     */
    public static void zoomAndMoveTo(Actor root, float x, float y, float size, float duration, RunnableAction runnable) {
        float distanceX = x - (root.getX() + root.getWidth() / 2.0F);
        float distanceY = y - (root.getY() + root.getHeight() / 2.0F);
        float finalDuration = (float) Math.sqrt(distanceY * distanceY + distanceX * distanceX) * 0.3F / 100.0F;
        if (finalDuration < 0.1F) {
            finalDuration = 0.1F;
        }

        float targetX = x - root.getWidth() / 2.0F;
        float targetY = y - root.getHeight() / 2.0F;
        float scale = size / root.getWidth();
        root.addAction(
                Actions.sequence(
                        Actions.parallel(
                                Actions.scaleTo(scale, scale, finalDuration),
                                Actions.moveTo(targetX, targetY)), runnable));
    }

    /**
     * Like zoomAndMoveToCenter, but the scale first pops to 1.3 in 0.1 s and then tweens to the
     * board-fitted scale, so it runs 0.1 s longer than the computed duration. The move has no
     * duration and happens immediately.
     */
    public static void pulseToCenter(Actor root, Actor board, RunnableAction runnable) {
        Vector2 targetPoint = board.localToStageCoordinates(new Vector2(board.getWidth() / 2.0F, board.getHeight() / 2.0F));
        float distanceX = targetPoint.x - (root.getX() + root.getWidth() / 2.0F);
        float distanceY = targetPoint.y - (root.getY() + root.getHeight() / 2.0F);
        float duration = (float) Math.sqrt(distanceY * distanceY + distanceX * distanceX) * 0.3F / 100.0F;
        if (duration < 0.1F) {
            duration = 0.1F;
        }

        float targetX = targetPoint.x - root.getWidth() / 2.0F;
        float targetY = targetPoint.y - root.getHeight() / 2.0F;
        float scale = board.getScaleX() * board.getWidth() / root.getWidth();
        root.addAction(
                Actions.sequence(
                        Actions.parallel(
                                Actions.sequence(
                                        Actions.scaleTo(1.3F, 1.3F, 0.1F),
                                        Actions.scaleTo(scale, scale, duration)
                                ),
                                Actions.moveTo(targetX, targetY)
                        ), runnable
                ));
    }

    /**
     * Makes root visible at zero alpha and fades it in over 0.4 s; the zero delay adds no time.
     */
    public static void playShowAnimation(Actor root, RunnableAction runnable) {
        root.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        root.setVisible(true);
        root.addAction(
                Actions.sequence(
                        Actions.delay(0.0F),
                        Actions.alpha(1.0F, 0.4F),
                        runnable
                )
        );
    }

    /**
     * Fades out over 0.3 s from root's current alpha. It never calls setVisible(false), so the
     * runnable must hide or remove root if that is needed.
     */
    public static void playHideAnimation(Actor root, RunnableAction runnable) {
        root.addAction(Actions.sequence(Actions.alpha(0.0F, 0.3F), runnable));
    }

    /**
     * Keeps root's current y and slides it horizontally over 0.4 s with linear interpolation, then
     * runs the runnable.
     */
    public static void slideInFromLeft(Actor root, RunnableAction runnable) {
        // Falls back to 800 when root is on no stage.
        float stageWidth = 800.0F;
        if (root.getStage() != null) {
            stageWidth = root.getStage().getWidth();
        }

        // Starts one stage width to the left and ends at (stageWidth - 640) / 2. With 800 it
        // slides from -800 to 80.
        root.setPosition(-stageWidth, root.getY());
        root.setVisible(true);
        root.addAction(
                Actions.sequence(
                        Actions.moveTo((stageWidth - 640.0F) / 2.0F, root.getY(), 0.4F), runnable
                ));
    }

    /**
     * Remembers root's current y as the destination, jumps root to y 1344, then brings it back
     * over 0.4 s with pow2 easing while alpha goes to 1 in 0.1 s. Unlike playShowAnimation it does
     * not reset alpha first, so an actor already at alpha 1 stays opaque all the way.
     */
    public static void slideUpIn(Actor root, RunnableAction runnable) {
        float targetY = root.getY();
        root.setPosition(root.getX(), 1344.0F);
        root.setVisible(true);
        root.addAction(
                Actions.sequence(
                        Actions.delay(0.0F),
                        Actions.parallel(
                                Actions.alpha(1.0F, 0.1F),
                                Actions.moveTo(root.getX(), targetY, 0.4F, Interpolation.pow2)
                        ),
                        runnable
                )
        );
    }

    /**
     * Fades out while moving to y -1344 over 0.4 s, both linear, with x unchanged. Root ends
     * invisible only through alpha; its visible flag is left untouched.
     */
    public static void slideOutDown(Actor root, RunnableAction runnable) {
        root.addAction(
                Actions.sequence(
                        Actions.parallel(
                                Actions.alpha(0.0F, 0.4F),
                                Actions.moveTo(root.getX(), -1344.0F, 0.4F)
                        ), runnable
                )
        );
    }

    /**
     * Shifts root 800 units to the right in 0.3 s without fading, then runs the runnable.
     */
    public static void playPopOut(Actor root, RunnableAction runnable) {
        root.addAction(Actions.sequence(Actions.moveBy(800.0F, 0.0F, 0.3F), runnable));
    }

    /**
     * Checks the path exactly as given, with no .asq renaming.
     */
    public static boolean fileExists(String path) {
        return Gdx.files.internal(path).exists();
    }

    /**
     * Resolves the name the same way loadTextAsset does, so callers test the exact file it will
     * open: the .asq name when useBinaryAssets is false, and the path unchanged otherwise.
     */
    public static boolean assetExists(String path) {
        String resolved;
        if (!GameConfig.useBinaryAssets) {
            resolved = path.replace(".xml", ".asq");
        } else {
            resolved = path;
        }

        return Gdx.files.internal(resolved).exists();
    }

    /**
     * Centers the label horizontally by its preferred width and sets its bottom 30 units up. The
     * font scale comes from the localization entry for wood_button.
     */
    public static PressableImage createWoodButton(TextureRegion region, String text, String style) {
        PressableImage root = new PressableImage(region);
        NumberLabel label = new NumberLabel(text, style);
        label.setFontScale(Localization.getInstance().getFontScale("wood_button"));
        label.setPosition((root.getWidth() - label.getPrefWidth()) / 2.0F, 30.0F);
        root.addActor(label);
        return root;
    }

    /**
     * The coin icon hangs 18 units past the button's left edge and is drawn at 85% scale. The
     * count label starts 4 units before the icon's unscaled right edge, at y 17.
     */
    public static PressableImage createCoinButton(int count) {
        PressableImage root = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_button_rate"));
        root.setOrigin(Align.center);
        Actor icon = new TextureImage(AtlasCache.getDialogAtlas().findRegion("coin_btn"));
        icon.setPosition(-18.0F, 0.0F);
        icon.setOrigin(Align.left);
        icon.setScale(0.85F);
        root.addActor(icon);
        NumberLabel coins = new NumberLabel(count + "", "btnCoin");
        coins.setPosition(icon.getX() + icon.getWidth() - 4.0F, 17.0F);
        coins.setFontScale(0.9F);
        root.addActor(coins);
        return root;
    }

    /**
     * The count is centered across the full button width at y 35, with font scale 0.73.
     */
    public static PressableImage createCoinCircle(int count) {
        PressableImage root = new PressableImage(AtlasCache.getDialogAtlas().findRegion("btn_coin_circle"));
        root.setOrigin(Align.center);
        NumberLabel coins = new NumberLabel(count + "", "btnCoin");
        coins.setPosition(0.0F, 35.0F);
        coins.setWidth(root.getWidth());
        coins.setAlignment(Align.center);
        coins.setFontScale(0.73F);
        root.addActor(coins);
        return root;
    }

    /**
     * Same as a video button with count 1, so the label reads "x1".
     */
    public static PressableImage createGreenButton(String text) {
        return createVideoButton(text, 1);
    }

    /**
     * Lays out left to right: the video icon at x 23, centered vertically; then "x" plus the
     * count, 5 units after the icon at the same y; then the powerup icon named by text at fixed x
     * 130.
     */
    public static PressableImage createVideoButton(String text, int count) {
        PressableImage root = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_green_btn"));
        root.setOrigin(Align.center);
        Actor video = new TextureImage(AtlasCache.getDialogAtlas().findRegion("video_icon"));
        video.setPosition(23.0F, (root.getHeight() - video.getHeight()) / 2.0F);
        root.addActor(video);
        Actor number = new NumberLabel("x" + count, "button");
        number.setPosition(video.getX() + video.getWidth() + 5.0F, video.getY());
        root.addActor(number);
        Actor icon = PowerupButton.createIcon(text);
        icon.setPosition(130.0F, video.getY());
        icon.setOrigin(Align.center);
        root.addActor(icon);
        return root;
    }

    /**
     * The background comes from the play atlas and the video icon from the dialog atlas, so the
     * first call loads both atlases. The powerup icon is named "booster" so callers can look it up
     * by name, and it is drawn at 0.68 scale.
     */
    public static PressableImage createBoosterButton(String text) {
        PressableImage root = new PressableImage(AtlasCache.getPlayAtlas().findRegion("booster_play_bg"));
        root.setOrigin(Align.center);
        Actor video = new TextureImage(AtlasCache.getDialogAtlas().findRegion("video"));
        video.setPosition(6.0F, (root.getHeight() - video.getHeight()) / 2.0F - 3.0F);
        root.addActor(video);
        Actor icon = PowerupButton.createIcon(text);
        icon.setPosition(video.getX() + video.getWidth() + 0.0F, -4.0F);
        icon.setOrigin(Align.center);
        icon.setScale(0.68F);
        icon.setName("booster");
        root.addActor(icon);
        return root;
    }

    /**
     * The video icon pulses forever, alternating between scales 1.1 x 1.15 and 1.15 x 1.1 every
     * 0.4 s for a squash-and-stretch loop. The localized "free" text is centered across the button
     * with 10-unit margins on each side.
     */
    public static PressableImage createFreeCoinButton() {
        PressableImage root = new PressableImage(AtlasCache.getDialogAtlas().findRegion("free_coin_btn"));
        root.setOrigin(Align.center);
        Actor video = new TextureImage(AtlasCache.getDialogAtlas().findRegion("video_icon"));
        video.setPosition((root.getWidth() - video.getWidth()) / 2.0F, 45.0F);
        video.setOrigin(Align.center);
        video.setScale(1.1F);
        video.addAction(Actions.forever(
                Actions.sequence(Actions.scaleTo(1.1F, 1.15F, 0.4F),
                        Actions.scaleTo(1.15F, 1.1F, 0.4F))));
        root.addActor(video);
        NumberLabel number = new NumberLabel(Localization.getInstance().getText("free"), "button_green");
        number.setPosition(10.0F, 7.0F);
        number.setWidth(root.getWidth() - 20.0F);
        number.setAlignment(Align.center);
        number.setFontScale(Localization.getInstance().getFontScale("free_button"));
        root.addActor(number);
        return root;
    }

    /**
     * Same layout as createFreeCoinButton, with the caller's title in place of the localized
     * "free" text.
     */
    public static PressableImage createFreeButtonWithText(String titleText) {
        PressableImage root = new PressableImage(AtlasCache.getDialogAtlas().findRegion("free_coin_btn"));
        root.setOrigin(Align.center);
        Actor video = new TextureImage(AtlasCache.getDialogAtlas().findRegion("video_icon"));
        video.setPosition((root.getWidth() - video.getWidth()) / 2.0F, 45.0F);
        video.setOrigin(Align.center);
        video.setScale(1.1F);
        video.addAction(Actions.forever(
                Actions.sequence(Actions.scaleTo(1.1F, 1.15F, 0.4F),
                        Actions.scaleTo(1.15F, 1.1F, 0.4F))));
        root.addActor(video);
        video.getX();
        video.getWidth();
        NumberLabel title = new NumberLabel(titleText, "button_green");
        title.setPosition(10.0F, 7.0F);
        title.setWidth(root.getWidth() - 20.0F);
        title.setAlignment(Align.center);
        title.setFontScale(Localization.getInstance().getFontScale("free_button"));
        root.addActor(title);
        return root;
    }

    /**
     * The icon and label are grouped, the group is sized to end at the label's right edge, and the
     * group is centered in the button as one unit. This keeps the icon and text centered together
     * for any text length. Example: a 40-wide icon puts the label at x 48, and a label 100 wide
     * makes the group 148 wide.
     */
    public static PressableImage createLongGreenButton(TextureRegion icon, String text, float scale) {
        PressableImage root = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_green_btn2"));
        Group content = new Group();
        Actor iconImage = new TextureImage(icon);
        iconImage.setPosition(0.0F, (root.getHeight() - iconImage.getHeight()) / 2.0F);
        content.addActor(iconImage);
        NumberLabel number = new NumberLabel(text, "button_green");
        number.setPosition(iconImage.getWidth() + 8.0F, 13.0F);
        number.setFontScale(scale);
        content.addActor(number);
        content.setSize(number.getX() + number.getPrefWidth(), root.getHeight());
        content.setPosition((root.getWidth() - content.getWidth()) / 2.0F, 0.0F);
        root.addActor(content);
        return root;
    }

    /**
     * The label spans the whole button width, centered, 13 units above the bottom.
     */
    public static PressableImage createButton(TextureRegion region, String text, float fontScale) {
        PressableImage root = new PressableImage(region);
        NumberLabel label = new NumberLabel(text, "button");
        label.setWidth(root.getWidth());
        label.setAlignment(Align.center);
        label.setPosition(0.0F, 13.0F);
        label.setFontScale(fontScale);
        root.addActor(label);
        return root;
    }

    /**
     * Same grouped layout as createLongGreenButton, but on long_green_btn with the "button" label
     * style.
     */
    public static PressableImage createLongButtonWithIcon(TextureRegion icon, String text, float scale) {
        PressableImage root = new PressableImage(AtlasCache.getDialogAtlas().findRegion("long_green_btn"));
        Group content = new Group();
        Actor iconImage = new TextureImage(icon);
        iconImage.setPosition(0.0F, (root.getHeight() - iconImage.getHeight()) / 2.0F);
        content.addActor(iconImage);
        NumberLabel number = new NumberLabel(text, "button");
        number.setPosition(iconImage.getWidth() + 8.0F, 13.0F);
        number.setFontScale(scale);
        content.addActor(number);
        content.setSize(number.getX() + number.getPrefWidth(), root.getHeight());
        content.setPosition((root.getWidth() - content.getWidth()) / 2.0F, 0.0F);
        root.addActor(content);
        return root;
    }

    /**
     * Centers the icon on both axes using unscaled sizes.
     */
    public static PressableImage createCenteredIcon(TextureRegion region, TextureRegion iconRegion) {
        PressableImage root = new PressableImage(region);
        Actor icon = new TextureImage(iconRegion);
        icon.setPosition((root.getWidth() - icon.getWidth()) / 2.0F, (root.getHeight() - icon.getHeight()) / 2.0F);
        root.addActor(icon);
        return root;
    }

    /**
     * Any exception from TextDecoder becomes null, so callers such as loadTextAsset must handle a
     * null result.
     */
    public static String decodeText(String text) {
        try {
            return TextDecoder.decode(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same null-on-failure rule as decodeText, for the alternate decoder.
     */
    public static String decodeAltText(String text) {
        try {
            return TextDecoder.decodeAlt(text);
        } catch (Exception e) {
            return null;
        }
    }
}
