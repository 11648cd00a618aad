/*
 * Plays a particle effect, loaded from an internal file with its images taken from an atlas, as an
 * actor that ignores touch. Each act call advances the effect by the frame time, and draw hands
 * the batch straight to the effect.
 */
package game.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/** Actor that plays a particle effect and removes itself once the effect is complete. */
public class AnimatedImage extends Actor {
    ParticleEffect effect;

    public AnimatedImage(String effectPath, TextureAtlas atlas) {
        super ();
        setTouchable(Touchable.disabled);
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal(effectPath), atlas);
    }

    public void restart() {
        effect.reset();
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        effect.update(deltaTime);

        // The actor leaves the stage on the first frame the effect reports complete. An effect
        // whose emitters run continuously never completes, so it stays.
        if (effect.isComplete())
            remove();//done
    }

    @Override
    public void setPosition(float x, float y) {
        // Only the effect moves. The actor's own x and y are not updated here, so its bounds do
        // not follow the effect.
        effect.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

}
