/*
 * Builds both intro scenes in one container at construction time. The sleeping layer, outerGroup,
 * holds intro_bg2, the sleep spine and the hidden dream image. introGroup, holding intro_bg1 and
 * intro1, is added after it so it draws on top, but it starts fully transparent. A single action
 * chain on dream_bg drives the timing: it fades the dream in, adds intro1 and fades introGroup in,
 * zooms the dream out, and finally removes outerGroup. The screen takes its size from intro_bg2.
 */
package actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.widgets.TextureImage;
import game.spine.SpineActor;

/**
 * Two-stage intro: a sleeping scene with a fading dream image, then the intro1 spine scene. The
 * screen calls remove() on itself when intro1 completes.
 */
public class IntroScreen extends Group {
    protected State state = State.None;
    enum State {
        None,
        Init,
        Active,
        IncreasePoint,
        Out
    }

    public IntroScreen() {
        buildIntro();
    }

    private void buildIntro() {
        Group container = new Group();
        addActor(container);

        Group outerGroup = new Group();
        container.addActor(outerGroup);

        Actor background = new TextureImage(AtlasCache.loadTextureRegion("backgrounds/intro_bg2.jpg"));
        outerGroup.addActor(background);

        setSize(background.getWidth(), background.getHeight());

        Actor blur = new TextureImage(AtlasCache.getDialogAtlas().findRegion("blur"));
        // The 800x1344 blur is centred on the screen's size, so it can reach past its edges;
        // toBack puts it behind the container.
        blur.setSize(800, 1344);
        blur.setPosition((getWidth() - blur.getWidth()) / 2, (getHeight() - blur.getHeight()) / 2);
        addActor(blur);
        blur.toBack();

        container.setSize(background.getWidth(), background.getHeight());
        outerGroup.setSize(container.getWidth(), container.getHeight());

        SpineActor sleep = new SpineActor("sleep", AtlasCache.loadAtlas(GameConfig.spineFolder + "sleep.atlas"), 0.29f);
        sleep.setPosition(0, 0);
        sleep.setTouchable(Touchable.disabled);
        outerGroup.addActor(sleep);

        Actor dream_bg = new TextureImage(AtlasCache.loadTextureRegion("backgrounds/dream_bg.png"));
        dream_bg.setPosition(100, 450);
        dream_bg.setOrigin(Align.center);
        dream_bg.setScale(0.65f);
        // The dream image starts at zero alpha and only appears when the action chain fades it in.
        dream_bg.setColor(1, 1, 1, 0);
        outerGroup.addActor(dream_bg);

        Group introGroup = new Group();
        introGroup.setSize(container.getWidth(), container.getHeight());
        container.addActor(introGroup);

        Actor introBg = new TextureImage(AtlasCache.loadTextureRegion("backgrounds/intro_bg1.jpg"));
        introGroup.addActor(introBg);

        SpineActor intro1 = new SpineActor("intro1", AtlasCache.loadAtlas(GameConfig.spineFolder + "intro1.atlas"), 0.258f, "animation", false);
        intro1.setTimeScale(0.8f);
        // Placed 70 units left of and 250 above introGroup's origin; touch is disabled so it does
        // not take input.
        intro1.setPosition(-70, 250);
        intro1.setTouchable(Touchable.disabled);
        // Plays ShowLevelMission, then calls remove() on this screen, then plays EggActorSmallDragon.
        // The second sound is still issued after remove().
        intro1.setCompleteListener(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.ShowLevelMission);
                remove();
                app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.EggActorSmallDragon);
            }
        });

        // Hidden until the chain fades it in, so the sleeping scene beneath shows first.
        introGroup.setColor(1, 1, 1, 0);

        // Dream fades in, then the intro scene appears and the sleeping layer is zoomed out and removed
        dream_bg.addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.CavemanSleeping);
            }
        }), Actions.delay(2.2f),
                Actions.alpha(1, 0.4f),
                Actions.delay(1.7f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        introGroup.addActor(intro1);
                        introGroup.addAction(Actions.alpha(1, 0.8f));
                        // The sound cues run on IntroScreen itself, not on dream_bg, so they keep
                        // going after remove() is called on outerGroup, which holds dream_bg.
                        IntroScreen.this.addAction(Actions.sequence(Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.FireHome);
                                    }
                                }), Actions.delay(1.4f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.FlyingEvilDinosour);
                                    }
                                }), Actions.delay(2.3f),
                                Actions.alpha(0.4f, 0.4f)));
                    }
                }),
                Actions.parallel(Actions.scaleTo(3, 3, 0.5f), Actions.alpha(0.3f, 0.5f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        outerGroup.remove();
                    }
                })));
    }
}
