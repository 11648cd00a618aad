/*
 * Builds a one-scene intro: intro_bg1 plus the intro1 spine inside outerGroup, which sits in a
 * container. A sound chain on the container plays two cues and then partly fades the container.
 * The screen takes its size from the background image.
 */
package actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.grid.GameListener;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.widgets.TextureImage;
import game.spine.SpineActor;

/**
 * Shorter intro using only intro_bg1 and intro1; it calls remove() on itself when intro1 completes.
 */
public class SimpleIntroScreen extends Group {
    protected State state = State.None;
    enum State {
        None,
        Init,
        Active,
        IncreasePoint,
        Out
    }

    public SimpleIntroScreen() {
        buildIntro();
    }

    private void buildIntro() {
        Group container = new Group();
        addActor(container);

        Group outerGroup = new Group();

        Actor background = new TextureImage(AtlasCache.loadTextureRegion("backgrounds/intro_bg1.jpg"));
        outerGroup.addActor(background);

        // The screen size comes from intro_bg1; container is never given a size in this method.
        setSize(background.getWidth(), background.getHeight());



        outerGroup.setSize(container.getWidth(), container.getHeight());

        container.addActor(outerGroup);

        // Runs at 0.8x, 70 units left and 250 up, with touch disabled so it takes no input.
        SpineActor intro1 = new SpineActor("intro1", AtlasCache.loadAtlas(GameConfig.spineFolder + "intro1.atlas"), 0.258f, "animation", false);
        intro1.setTimeScale(0.8f);
        intro1.setPosition(-70, 250);
        intro1.setTouchable(Touchable.disabled);
        intro1.setCompleteListener(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.ShowLevelMission);
                // EggActorSmallDragon is still requested after remove() has been called.
                remove();
                app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.EggActorSmallDragon);
            }
        });



        // Timeline: FireHome at 0 s, FlyingEvilDinosour at 1.6 s, then from 4.0 s the container
        // and everything in it fade to 0.6 alpha over 0.6 s.
        container.addAction(Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.FireHome);
                    }
                }), Actions.delay(1.6f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.FlyingEvilDinosour);
                    }
                }), Actions.delay(2.4f),
                Actions.alpha(0.6f, 0.6f)));

        // Added last, so it draws over the background.
        outerGroup.addActor(intro1);
}
}
