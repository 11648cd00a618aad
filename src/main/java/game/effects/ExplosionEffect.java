/*
 * Times a bomb blast with a three-step action sequence: after 0.15 s each listed cell is reported
 * to the position listener, 0.35 s later the done listener is called, and then the actor removes
 * itself. The actions only run while the actor is acted, e.g. while it sits on a stage.
 */
package game.effects;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.grid.GameListener;
import game.grid.Position;
import java.util.List;

/** Bomb blast: reports each cell around the origin once the blast hits, then reports done. */
public class ExplosionEffect extends Actor {

    public ExplosionEffect(Position origin, final List<Position> cells, final GameListener.PositionListener positionListener, final GameListener.ActionListener listener) {
        addAction(Actions.sequence(Actions.delay(0.15f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Cells are reported in list order, all in the same frame.
                for (Position p : cells) positionListener.onPositionPicked(p.col, p.row);
            }
        }), Actions.delay(0.35f), Actions.run(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationDone();
            }
        }), Actions.removeActor()));
    }
}
