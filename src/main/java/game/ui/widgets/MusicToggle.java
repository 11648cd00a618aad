/*
 * Pressable button that turns music on or off. After the press animation, the runnable flips the
 * setting, shows the image that matches the new state and updates the music for the play or menu
 * scene. The starting image matches the setting at the moment of creation.
 */
package game.ui.widgets;

import app.play.PlayScreen;
import app.sound.SoundManager;
import app.sound.SoundManager.Scene;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MusicToggle extends PressableImage {
    private TextureRegion onTexture;
    private TextureRegion offTexture;

    public MusicToggle(TextureRegion onTexture, TextureRegion offTexture) {
        super(SoundManager.getInstance().getMusicEnabled() ? onTexture : offTexture);

        this.onTexture = onTexture;
        this.offTexture = offTexture;

        bindToggle();
    }

    private void bindToggle() {
        bindAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().toggleMusic();
                setImage(SoundManager.getInstance().getMusicEnabled() ? onTexture : offTexture);

                // The scene is chosen by the stage's type: a PlayScreen stage means play music,
                // and any other stage means menu music.
                if (getStage() instanceof PlayScreen)
                    SoundManager.getInstance().updateMusic(Scene.Play, SoundManager.getInstance().getMusicEnabled());
                else
                    SoundManager.getInstance().updateMusic(Scene.Menu, SoundManager.getInstance().getMusicEnabled());
            }
        }));
    }
}
