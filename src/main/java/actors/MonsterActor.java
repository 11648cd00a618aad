/*
 * Shows a monster as a looping spine in a 55.7-unit cell. becomeAngry speeds it up, plays two
 * sounds and the angry clip, then the listener restores the default speed and the looping idle
 * clip.
 */
package actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.grid.GameListener;
import game.spine.SpineActor;

public class MonsterActor extends Group {

    SpineActor monsterSpine = null;

    public MonsterActor() {
        monsterSpine = new SpineActor("monster", AtlasCache.loadAtlas("spine/monster.atlas"), 0.28f, "animation", true);
        monsterSpine.setPosition((55.7f-monsterSpine.getWidth())/2,(55.7f-monsterSpine.getHeight())/2);
        monsterSpine.setTimeScale(GameConfig.defaultScale);
        addActor(monsterSpine);

        setSize(55.7f, 55.7f);
    }

    public void becomeAngry(){
        // Runs the angry clip at 1.2x; the listener resets to GameConfig.defaultScale when the
        // clip ends.
        monsterSpine.setTimeScale(1.2f);
        app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.ShowLevelMission);
        app.sound.SoundManager.getInstance().playSound(app.sound.SoundManager.SoundId.FireHome);
        monsterSpine.playAnimation("angry", new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                monsterSpine.setTimeScale(GameConfig.defaultScale);
                // Returns to the idle clip named animation.
                monsterSpine.setAnimation("animation");
            }
        });
    }
}
