/*
 * Level-select button that shows either a locked tile with the level number, or an unlocked tile
 * with the number and three star slots filled up to the earned count. Both forms end at scale 0.86
 * around the center. A click on an unlocked button plays a sound and a grow-and-fade animation,
 * then runs the bound callback and turns touch back on. showActiveEffect puts a pulsing ring and a
 * spine actor into the parent next to the button, so it needs the button to be in a group already.
 */
package game.ui.widgets;

import app.sound.Fonts;
import app.sound.SoundManager;
import app.sound.SoundManager.SoundId;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.spine.SpineActor;

public class LevelButton extends Group {
    private SoundId clickSound = SoundId.Click;
    private int level;
    /**
     * Set only by the constructor; a locked button also has touch disabled.
     */
    public boolean unlocked;
    private TextureImage background;

    public LevelButton(int level, int stars, boolean unlocked) {
        super();
        this.level = level;
        this.unlocked = unlocked;

        // A locked button gets no touch at all, so a click listener bound to it never fires.
        if (!unlocked) {
            setTouchable(Touchable.disabled);
            TextureRegion bgTextureRegion = AtlasCache.getPlayAtlas().findRegion("level_inactive");
            background = new TextureImage(bgTextureRegion);
            setSize(background.getWidth(), background.getHeight());
            addActor(background);
            NumberLabel levelNumber = new NumberLabel(""+level, Fonts.getInstance().getFont("fntLevelIconWhite"));
            levelNumber.setSize(background.getWidth(), background.getHeight());
            // On the locked tile the number sits 20 units up inside a label box the size of the
            // tile; the unlocked tile uses 25.
            levelNumber.setPosition(0, 20);
            levelNumber.setAlignment(Align.center);
            addActor(levelNumber);
        } else {
            buildStars(stars);
        }
        // Size is already set in both branches, so the 0.86 scale shrinks the button about its
        // real center.
        setOrigin(Align.center);
        setScale(0.86f);
    }

    /**
     * Touch is turned off so repeat taps cannot restart the animation. It returns only after
     * runnableAction has run. clearActions drops an animation already in progress.
     */
    private void animateUnlock(RunnableAction runnableAction) {
        SoundManager.getInstance().playSound(this.clickSound);
        setTouchable(Touchable.disabled);
        clearActions();
        // Alpha falls to 0.2 over 0.4 s alongside Actions.scaleBy, then Actions.scaleTo and
        // Actions.alpha run before runnableAction.
        addAction(Actions.sequence(Actions.parallel(Actions.scaleBy(7, 7, 0.4f), Actions.alpha(0.2f, 0.4f)), Actions.scaleTo(1, 1), Actions.alpha(1), runnableAction,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // By now the button is left at scale 1 and full alpha, not at the 0.86 the
                        // constructor chose.
                        setTouchable(Touchable.enabled);
                    }

                })));
    }

    /**
     * Builds the unlocked look: active background, number label and three stars, each active when
     * stars reaches its place (1, 2, 3). Example: stars = 2 gives two active stars and one
     * inactive; any value above 3 looks like 3, and any value below 1 shows none active.
     */
    private void buildStars(int stars) {
        setTouchable(Touchable.enabled);
        TextureRegion bgTextureRegion = AtlasCache.getPlayAtlas().findRegion("level_active");

        background = new TextureImage(bgTextureRegion);
        setSize(background.getWidth(), background.getHeight());
        setOrigin(Align.center);
        addActor(background);

        NumberLabel levelNumber = new NumberLabel(""+level, Fonts.getInstance().getFont("fntLevelIcon"));
        levelNumber.setSize(background.getWidth(), background.getHeight());

        levelNumber.setPosition(0, 25);
        levelNumber.setAlignment(Align.center);
        addActor(levelNumber);

        Actor star1;
        if (stars >= 1) {
            star1 = new TextureImage(AtlasCache.getPlayAtlas().findRegion("level_star_active"));
        } else {
            star1 = new TextureImage(AtlasCache.getPlayAtlas().findRegion("level_star_inactive"));
        }
        // Stars are centered on fixed points (38, 32), (62, 29) and (87, 32). The outer two shrink
        // to 0.8 and tilt -4 and +4 degrees about their centers, which frames the middle one.
        star1.setPosition(38 - star1.getWidth() / 2, 32 - star1.getHeight() / 2);
        star1.setOrigin(Align.center);
        star1.setScale(0.8f);
        star1.setRotation(-4);
        addActor(star1);

        Actor star2;
        if (stars >= 2) {
            star2 = new TextureImage(AtlasCache.getPlayAtlas().findRegion("level_star_active"));
        } else {
            star2 = new TextureImage(AtlasCache.getPlayAtlas().findRegion("level_star_inactive"));
        }
        star2.setPosition(62 - star2.getWidth() / 2, 29 - star2.getHeight() / 2);
        addActor(star2);

        Actor star3;
        if (stars >= 3) {
            star3 = new TextureImage(AtlasCache.getPlayAtlas().findRegion("level_star_active"));
        } else {
            star3 = new TextureImage(AtlasCache.getPlayAtlas().findRegion("level_star_inactive"));
        }
        star3.setPosition(87 - star3.getWidth() / 2, 32 - star3.getHeight() / 2);
        star3.setOrigin(Align.center);
        star3.setScale(0.8f);
        star3.setRotation(4);
        addActor(star3);
    }

    /**
     * Each call adds another listener. touchDown returns true so that this listener receives the
     * matching touchUp.
     */
    public void bindClick(RunnableAction runnableAction) {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // touchUp arrives wherever the finger is lifted, so only a cancelled event stops
                // the animation.
                if (!event.isCancelled()) {
                    try {
                        // A new RunnableAction carries the bound runnable on every click, because
                        // a single RunnableAction runs only once until it is restarted.
                        RunnableAction a = new RunnableAction();
                        a.setRunnable(runnableAction.getRunnable());

                        animateUnlock(a);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Both decorations go into the parent rather than the button, so the button's scale does not
     * apply to them and they outlive its removal. The ring is centered on the button, 10 units
     * low, and pulses between 0.95 and 0.97 forever. The spine actor sits 100 units above the
     * button's bottom edge. Both use the button's position at the time of the call, and
     * getParent() must be non-null.
     */
    public void showActiveEffect() {
        Actor effect = new TextureImage(AtlasCache.getPlayAtlas().findRegion("active_level_circle"));
        effect.setPosition( getX() + (getWidth() - effect.getWidth()) / 2,
                getY() + (getHeight() - effect.getHeight()) / 2 - 10);
        getParent().addActor(effect);
        effect.setOrigin(Align.center);
        effect.setTouchable(Touchable.disabled);
        effect.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, .5f), Actions.scaleTo(0.97f, 0.97f, .5f))));
        // toFront draws the ring over its siblings, the button included.
        effect.toFront();

        SpineActor spine = new SpineActor("dragonmap", AtlasCache.loadAtlas("spine/dragonmap.atlas"), 0.25f);
        spine.setPosition( getX() + (getWidth() - spine.getWidth()) / 2 - 10,
                getY() + 100);
        spine.setTimeScale(GameConfig.defaultScale);
        spine.setTouchable(Touchable.disabled);
        getParent().addActor(spine);
        spine.toFront();
    }

}
