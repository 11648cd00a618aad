/*
 * Sweeps a thunder bolt along one row. The constructor builds one action sequence with a 0.04 s
 * pause and a report for each in-bounds column from left to right, then a done call and
 * self-removal, so the blast's timing grows with the row's width.
 */
package game.effects;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import game.grid.Board;
import game.grid.GameListener;

/** Horizontal thunder: sweeps the row column by column, reporting each cell, then reports done. */
public class ThunderEffect extends Actor {

    public ThunderEffect(int col, final int row, Board level, final GameListener.PositionListener positionListener, final GameListener.ActionListener listener) {
        SequenceAction sweep = Actions.sequence();
        // Columns run from 0 to width − 1; cells the board puts out of bounds get no pause and no
        // report, e.g. 10 in-bounds columns take 0.4 s in all.
        for (int c = 0; c < level.width; c++) {
            if (!level.inBounds(c, row)) continue;
            // The anonymous Runnable needs a final copy of the loop column.
            final int column = c;
            sweep.addAction(Actions.delay(0.04f));
            sweep.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    positionListener.onPositionPicked(column, row);
                }
            }));
        }
        // Done is called only after every column has been reported.
        sweep.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationDone();
            }
        }));
        sweep.addAction(Actions.removeActor());
        addAction(sweep);
    }
}
