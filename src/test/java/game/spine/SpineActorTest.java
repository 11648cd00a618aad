/*
 * Builds SpineActor from the "transparent" skeleton with a single 64x64 atlas region, then checks
 * its size, when a playing animation's listener fires, and that a one-shot animation with no
 * listener removes itself.
 */
package game.spine;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.junit.Test;

public class SpineActorTest {
    private boolean done;

    private SpineActor load(String animation, boolean loop) {
        // Setting HeadlessFiles lets the skeleton file be read without a full application.
        Gdx.files = new HeadlessFiles();
        TextureAtlas atlas = new TextureAtlas();
        atlas.addRegion("transparent_ball", mock(Texture.class), 0, 0, 64, 64);
        return new SpineActor("transparent", atlas, 0.2f, animation, loop);
    }

    @Test
    public void sizesItselfAndReportsAPlayedAnimation() {
        SpineActor actor = load(null, true);
        // At scale 0.2 the actor sizes itself to 50 by 50.
        assertEquals(50, actor.getWidth(), 0.01f);
        assertEquals(50, actor.getHeight(), 0.01f);
        actor.playAnimation("animation", () -> done = true);
        actor.act(1f);
        assertFalse(done);
        // The listener has not fired after 1 s but has fired after 2 s.
        actor.act(1f);
        assertTrue(done);
    }

    @Test
    public void oneShotWithoutListenerRemovesItself() {
        Group parent = new Group();
        SpineActor actor = load("animation", false);
        parent.addActor(actor);
        // When a non-looping animation has no listener, its end detaches the actor, which here
        // happens within 2 s.
        actor.act(2f);
        assertNull(actor.getParent());
    }
}
