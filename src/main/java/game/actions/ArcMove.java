package game.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/** Moves the actor sideways to a target x while y hops up by the given height and back. */
public class ArcMove extends TemporalAction {
    private float startX, startY, targetX, height;

    public static Action toward(float targetX, float height) {
        ArcMove move = new ArcMove();
        move.targetX = targetX;
        move.height = height;
        move.setDuration(0.5f);
        return move;
    }

    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();
    }

    @Override
    protected void update(float percent) {
        target.setPosition(startX + (targetX - startX) * percent, startY + 4 * height * percent * (1 - percent));
    }
}
