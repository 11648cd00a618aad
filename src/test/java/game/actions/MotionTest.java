/*
 * Steps scene2d actors through the ArcMove and Sparkle actions in fixed time slices. After each
 * slice it checks the actor's position, so each path is pinned at its midpoint and at its end.
 */
package game.actions;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import org.junit.Test;

public class MotionTest {

    @Test
    public void arcMoveHopsToTheTargetX() {
        Actor actor = new Actor();
        actor.setPosition(10, 20);
        actor.addAction(ArcMove.toward(70, 50));
        actor.act(0.25f);
        // The actor starts at (10, 20). Halfway through, x is midway to 70, at 40, and y has risen
        // 50 to 70. At the end x is 70 and y is back at 20.
        assertEquals(40, actor.getX(), 0.01f);
        assertEquals(70, actor.getY(), 0.01f);
        actor.act(0.25f);
        assertEquals(70, actor.getX(), 0.01f);
        assertEquals(20, actor.getY(), 0.01f);
    }

    @Test
    public void sparkleSpiralsIntoTheCentre() {
        Actor actor = new Actor();
        actor.setSize(55.7f, 55.7f);
        // The centre starts one size, 55.7, right of (100, 200). At 0.3 of the 0.6 duration it
        // sits half a size left of the centre, at 72.15. At 0.6 it reaches the centre.
        actor.setPosition(100 + 55.7f, 200, Align.center);
        actor.addAction(Sparkle.burst(100, 200, 55.7f, 1, false, 0.6f));
        actor.act(0.3f);
        assertEquals(100 - 27.85f, actor.getX(Align.center), 0.01f);
        assertEquals(200, actor.getY(Align.center), 0.01f);
        actor.act(0.3f);
        assertEquals(100, actor.getX(Align.center), 0.01f);
        assertEquals(200, actor.getY(Align.center), 0.01f);
    }
}
