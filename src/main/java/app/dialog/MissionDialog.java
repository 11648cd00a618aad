/*
 * Shows the level's goals on a panel before play resumes. buildLayout places the panel and the
 * level title, then one icon with a count for each target, taken from the PlayScreen's parallel
 * targetNames and targetCounts lists, and from level 4 on a free-move widget. After playIntro's
 * slide-up, act() counts time while state is Active and calls dismissAndAdvance when elapsed
 * reaches delay. The free-move widget's callback logs an event, shows a rewarded video and
 * restarts the timer, and both ad outcomes also end in dismissAndAdvance.
 */
package app.dialog;

import java.util.ArrayList;

import actors.BubbleDragonActor;
import actors.EggActor;
import actors.GeckoActor;
import actors.ItemActor;
import actors.NewItemActor;
import actors.RongHangActor;
import actors.SmallDragonEggActor;
import actors.SmallRockActor;
import actors.ThotActor;
import app.play.PlayScreen;
import app.sound.Localization;
import app.sound.Services;
import app.sound.SoundManager;
import app.sound.SoundManager.SoundId;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import game.grid.GameListener.ActionListener;
import game.grid.GameListener.ConfirmListener;
import game.grid.LevelLoader;
import game.grid.LevelLoader.LevelData;
import game.ui.AtlasCache;
import game.ui.UiBuilder;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

/**
 * Level intro dialog showing the mission objectives with an optional rewarded ad free-move
 */
public class MissionDialog extends BaseDialog {
    /**
     * elapsed is seconds counted in act(), and delay is the limit that triggers dismissal. The
     * delay starts at 3.5 and becomes 4 once the free-move ad is requested.
     */
    private float elapsed = 0, delay = 3.5f;

    /**
     * Built fresh on each layoutLevelIcons call, with one actor per target name, in the same order
     * as the names.
     */
    ArrayList<Actor> targetIcons;
    /**
     * This holds the same list object as game.targetCounts, not a copy. Index l pairs with
     * targetIcons index l, so it must be at least as long as the names list.
     */
    ArrayList<Integer> targetCounts;
    /**
     * Set in buildLayout before layoutLevelIcons and offerVideoFreeMove run, because both read its
     * position to place their actors.
     */
    TextureImage missionBackground;

    /**
     * This is the single exit for the timer, ad confirm and ad cancel. The hasParent() check runs after
     * the slide-out, so dismiss and resumeBoard happen only together, or not at all.
     */
    private void dismissAndAdvance() {
        runTransition(Actions.run(new Runnable() {
            public void run() {
                if (!hasParent()) return;
                dismiss();
                game.resumeBoard();
            }
        }));
    }

    /**
     * Create an icon actor representing a single target item (dragon, egg, gecko, etc.).
     */
    public static Actor createLevelIcon(String name) {
        // Recognised names get a preview actor. Any other name is looked up as a region of the
        // same name in the icon atlas. A null name throws at the first equals call.
        if (name.equals("gecko")) return GeckoActor.createPreview();
        else if (name.equals("fixed")) return SmallRockActor.createPreview();
        else if (name.equals("rotate")) return ItemActor.createItemIcon();
        else if (name.equals("center")) return ThotActor.createPreview();
        else if (name.equals("dragon")) return BubbleDragonActor.createPreview();
        else if (name.equals("egg")) return SmallDragonEggActor.createPreview();
        else if (name.equals("egg3")) return EggActor.createPreview();
        else if (name.equals("magic")) return NewItemActor.createNewItemPreview();
        else if (name.equals("flip")) return RongHangActor.createPreview();
        else return new TextureImage(AtlasCache.getIconAtlas().findRegion(name));
    }

    private void offerVideoFreeMove() {
        // Levels 1 to 3 get no free-move offer, so on them only the timer ends the dialog.
        if (game.getLevelData().levelNumber < 4) return;
        final FreeMovesWidget freeMovesWidget = new FreeMovesWidget();
        // The widget is centred under the mission panel, with its top edge 2 units above the
        // panel's bottom edge, so the two overlap slightly.
        freeMovesWidget.setPosition(
                missionBackground.getX() + (missionBackground.getWidth() - freeMovesWidget.getWidth()) / 2,
                missionBackground.getY() - freeMovesWidget.getHeight() + 2);
        stage.addActor(freeMovesWidget);
        // The widget's completion callback, not a direct click handler, starts the ad flow.
        freeMovesWidget.setCallback(new ActionListener() {
            public void onAnimationDone() {
                Services.getInstance().getPlatform().logEvent("my_ads", "video_reward", "mission_dlg_free_move");
                Services.getInstance().getPlatform().showRewardedVideo(new ConfirmListener() {
                    public void onConfirm() {
                        dismissAndAdvance();
                    }

                    public void onCancel() {
                        // (30, 17) is a point in the widget's own coordinates, converted to stage
                        // coordinates so the extra-move text appears over the widget.
                        Vector2 v = freeMovesWidget.localToStageCoordinates(new Vector2(30, 17));
                        game.showExtraMoveText(v.x, v.y);
                        dismissAndAdvance();
                    }
                });
                // These are reset after the ad request is made. While state stays Active, the
                // automatic dismissal then waits 4 seconds from this point instead of the
                // remaining part of 3.5.
                elapsed = 0;
                delay = 4f;
            }
        });
    }

    private void layoutLevelIcons() {
        LevelData levelData = game.getLevelData().levelData;
        // Any hole, small hole, magic or monster count above zero picks the mission sound. A level
        // with none of them gets the other sound.
        if (levelData.holeCount > 0 || levelData.smallHoleCount > 0 || levelData.magicCount > 0 || levelData.monsterCount > 0) {
            SoundManager.getInstance().playSound(SoundId.ShowLevelMission);
        } else {
            SoundManager.getInstance().playSound(SoundId.CavemanSaying);
        }
        ArrayList<String> levelTargets = game.targetNames;
        targetCounts = game.targetCounts;

        targetIcons = new ArrayList<Actor>();
        for (int k = 0; k < levelTargets.size(); k++) {
            Actor icon = createLevelIcon(levelTargets.get(k));
            targetIcons.add(icon);
        }
        float itemSize = 67;
        float gapSize = 90;
        // The row has n icons of 67 with n−1 gaps of 90, halved for the left start. Example: with
        // getStage().getWidth() at 640 and 3 targets, (640 − 201 − 180) / 2 = 129.5. Slots then start at 129.5,
        // 286.5 and 443.5. With no targets the loop below never runs.
        float startX = (getStage().getWidth() - targetIcons.size() * itemSize - (targetIcons.size() - 1) * gapSize) / 2;
        for (int l = 0; l < targetIcons.size(); l++) {
            Actor icon = targetIcons.get(l);
            // The origin is at bottom centre, so the scale below shrinks or grows the icon about
            // its bottom middle. Its visual centre then stays where the unscaled-width centring
            // below puts it.
            icon.setOrigin(icon.getWidth() / 2, 0);
            // This scales each icon so getHeight() becomes 67. For example, a getHeight() of 134 gives 0.5.
            float newScale = itemSize / targetIcons.get(l).getHeight();
            icon.setScale(newScale);

            Actor targetBackground = new TextureImage(AtlasCache.getDialogAtlas().findRegion("target_bg"));
            // Slot l sits l × 157 to the right of startX, at a fixed 83 above the mission panel's
            // bottom.
            targetBackground.setPosition(startX + l * (itemSize + gapSize), missionBackground.getY() + 83);
            stage.addActor(targetBackground);

            // The icon is centred in its slot using its unscaled width and sits 20 above the
            // slot's bottom.
            icon.setPosition(targetBackground.getX() + (targetBackground.getWidth() - icon.getWidth()) / 2, targetBackground.getY() + 20);
            stage.addActor(icon);
            // The count comes from the same index as the icon, so the label sits under the
            // matching target.
            String text = String.valueOf(targetCounts.get(l));

            NumberLabel countLabel = new NumberLabel(text, "fntTitle");
            // The label is as wide as the slot and 45 below it, and centre alignment puts the
            // number under the slot's middle.
            countLabel.setPosition(targetBackground.getX(), targetBackground.getY() - 45f);
            countLabel.setWidth(targetBackground.getWidth());
            countLabel.setAlignment(Align.center);
            stage.addActor(countLabel);
        }
    }

    private PlayScreen game;

    public MissionDialog(PlayScreen game) {
        this.game = game;
    }

    @Override
    protected void playIntro() {
        // activate() is wrapped in the action handed to UiBuilder.slideUpIn, rather than called
        // here directly.
        UiBuilder.slideUpIn(stage, Actions.run(new Runnable() {
            public void run() {
                activate();
            }
        }));
    }

    @Override
    protected void runTransition(RunnableAction action) {
        // State leaves Active before the slide starts. Because act() counts only while Active, the
        // timer cannot trigger a second dismissAndAdvance mid-animation.
        state = State.Out;
        UiBuilder.slideOutDown(stage, action);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // elapsed advances only while Active, since && short-circuits. The hasParent() check comes last.
        if (state == State.Active && (elapsed += delta) >= delay && hasParent()) {
            dismissAndAdvance();
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        Services.getInstance().getPlatform().logScreen("MissionDlg");
        // All horizontal centring in this method uses the PlayScreen's width, not the stage's.
        float dialogWidth = game.getWidth();

        missionBackground = new TextureImage(AtlasCache.getDialogAtlas().findRegion("mission_bg"));
        missionBackground.setPosition((dialogWidth - missionBackground.getWidth()) / 2, 450);
        stage.addActor(missionBackground);

        LevelLoader levelLoader = game.getLevelData();

        Actor titleDivider = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title"));
        // The divider is centred and then moved 10 to the left.
        titleDivider.setPosition((dialogWidth - titleDivider.getWidth()) / 2 - 10, missionBackground.getY() + missionBackground.getHeight() - 50);
        stage.addActor(titleDivider);

        NumberLabel levelLabel = new NumberLabel(Localization.getInstance().getText("alert_level") + " " + levelLoader.levelNumber, "fntTitle");
        levelLabel.setPosition((dialogWidth - levelLabel.getWidth()) / 2, titleDivider.getY() + 42);
        levelLabel.setAlignment(Align.center);
        stage.addActor(levelLabel);

        Actor titleHighlight = new TextureActor(AtlasCache.getDialogAtlas().findRegion("title_bg"));
        titleHighlight.setWidth(levelLabel.getPrefWidth() + 30);
        titleHighlight.setPosition(levelLabel.getX() - 7, levelLabel.getY() - 2);
        stage.addActorBefore(levelLabel, titleHighlight);

        Actor leftLeaf = new TextureImage(AtlasCache.getDialogAtlas().findRegion("leaf_left"));
        leftLeaf.setPosition(titleDivider.getX() - leftLeaf.getWidth() / 3, titleDivider.getY() - 10);
        stage.addActor(leftLeaf);

        // A new region is made so that flip() mirrors only this copy. The atlas region still used
        // by leftLeaf stays unflipped.
        TextureRegion flippedLeaf = new TextureRegion(AtlasCache.getDialogAtlas().findRegion("leaf_left"));
        flippedLeaf.flip(true, false);
        Actor rightLeaf = new TextureImage(flippedLeaf);
        // The right leaf's x is taken from leftLeaf's width, since both come from the same region.
        // It is then shrunk to 0.4 about its centre.
        rightLeaf.setPosition(titleDivider.getX() + titleDivider.getWidth() - leftLeaf.getWidth() / 2 - 20, titleDivider.getY() - 40);
        rightLeaf.setOrigin(Align.center);
        rightLeaf.setScale(0.4f);
        stage.addActor(rightLeaf);

        // This runs after missionBackground is positioned, because the icon row's y is taken from
        // it.
        layoutLevelIcons();
        stage.setPosition(0, 0);
        offerVideoFreeMove();
    }

    /**
     * Closing this dialog resumes the board, the same as the timed and ad-driven exits.
     */
    @Override
    protected void onBeforeClose() {
        game.resumeBoard();
    }
}
