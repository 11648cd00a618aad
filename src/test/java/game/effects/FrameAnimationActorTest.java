/*
 * Checks that a FrameAnimationActor takes its size from its first frame, moves by its set
 * velocity, and plays its frames once. After the last frame it calls its finish listener and
 * removes itself from its parent.
 */
package game.effects;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import org.junit.Test;

public class FrameAnimationActorTest {
    private int finished;

    @Test
    public void playsOnceThenReportsAndRemovesItself() {
        Texture texture = mock(Texture.class);
        // Two 10x20 regions shown for 0.1 s each make a 0.2 s run. The actor's size is read from
        // those regions.
        FrameAnimationActor actor = new FrameAnimationActor(Array.with(new AtlasRegion(texture, 0, 0, 10, 20), new AtlasRegion(texture, 10, 0, 10, 20)), 0.1f, 1);
        assertEquals(10, actor.getWidth(), 0);
        assertEquals(20, actor.getHeight(), 0);
        actor.setFinishListener(() -> finished++);
        actor.setVelocity(0, 0.1f);
        Group parent = new Group();
        parent.addActor(actor);
        actor.act(0.15f);
        assertEquals(0, finished);
        // After one act of 0.15 s, y equals the full vertical velocity of 0.1 rather than 0.1 ×
        // 0.15. The listener has not fired yet, because 0.15 s is still inside the second frame.
        assertEquals(0.1f, actor.getY(), 0.001f);
        // The total reaches 0.25 s, past the 0.2 s run. So the listener fires once, and the actor
        // detaches.
        actor.act(0.1f);
        assertEquals(1, finished);
        assertNull(actor.getParent());
    }
}
