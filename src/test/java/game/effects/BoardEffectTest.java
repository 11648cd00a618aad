/*
 * Runs board effects inside a parent group until they remove themselves. Each effect reports every
 * cell it picks through a (col, row) callback, which this test records as "col,row" strings. It
 * must also call its done callback exactly once.
 */
package game.effects;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.grid.Board;
import game.grid.Position;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class BoardEffectTest {
    private final List<String> picked = new ArrayList<>();
    private int done;

    /**
     * Fifty ticks of 0.05 s give each effect 2.5 s to finish. The assertNull then requires the
     * effect to have detached itself from the group.
     */
    private void run(Actor effect) {
        Group parent = new Group();
        parent.addActor(effect);
        for (int i = 0; i < 50; i++) parent.act(0.05f);
        assertNull(effect.getParent());
    }

    @Test
    public void explosionReportsEachCellColumnFirstThenDone() {
        run(new ExplosionEffect(new Position(1, 1), Arrays.asList(new Position(0, 1), new Position(2, 0)),
                (col, row) -> picked.add(col + "," + row), () -> done++));
        // The two listed cells come back in the order they were given, and each is reported once.
        assertEquals(Arrays.asList("0,1", "2,0"), picked);
        assertEquals(1, done);
    }

    @Test
    public void thunderSweepsTheWholeRow() {
        Board board = new Board();
        // Only width and height are set on the board. Row 1 of a 3-wide board yields its three
        // cells from left to right.
        board.width = 3;
        board.height = 2;
        run(new ThunderEffect(1, 1, board, (col, row) -> picked.add(col + "," + row), () -> done++));
        assertEquals(Arrays.asList("0,1", "1,1", "2,1"), picked);
        assertEquals(1, done);
    }
}
