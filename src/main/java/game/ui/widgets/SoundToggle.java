/*
 * Pressable button that flips the sound-effects setting after its press animation, then shows the
 * on or off image for the new state. The starting image matches the setting at the moment of
 * creation.
 */
package game.ui.widgets;

import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SoundToggle extends PressableImage {
    private TextureRegion onTexture;
    private TextureRegion offTexture;

    public SoundToggle(TextureRegion onTexture, TextureRegion offTexture) {
        super(SoundManager.getInstance().getSoundEnabled() ? onTexture : offTexture);

        this.onTexture = onTexture;
        this.offTexture = offTexture;

        bindToggle();
    }

    private void bindToggle() {
        bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().toggleSound();
                setImage(SoundManager.getInstance().getSoundEnabled() ? onTexture : offTexture);
            }
        }));
    }

}
