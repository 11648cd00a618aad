/*
 * Moves an actor along a spiral from a given radius into the point (cx, cy). burst sets up the
 * action, begin fixes the starting angle from where the actor stands, and each update turns the
 * angle and shrinks the radius in step with the elapsed fraction.
 */
package game.actions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

/** Absorb motion: the actor's centre spirals from the given radius into the point (cx, cy). */
public class Sparkle extends TemporalAction {
    private float centerX, centerY, radius, turns, startAngle;
    private boolean counterClockwise;

    public static Action burst(float cx, float cy, float radius, float turns, boolean counterClockwise, float duration) {
        Sparkle spiral = new Sparkle();
        spiral.centerX = cx;
        spiral.centerY = cy;
        spiral.radius = radius;
        spiral.turns = turns;
        spiral.counterClockwise = counterClockwise;
        spiral.setDuration(duration);
        return spiral;
    }

    @Override
    protected void begin() {
        // Only the angle comes from the actor's position; the spiral starts at the given radius,
        // so an actor at another distance jumps onto it at the first update.
        startAngle = MathUtils.atan2(target.getY(Align.center) - centerY, target.getX(Align.center) - centerX);
    }

    @Override
    protected void update(float percent) {
        // With turns 2 and percent 0.5 the angle has gone one full turn (2π); counterClockwise
        // sets the sign of the turning.
        float angle = startAngle + (counterClockwise ? 1 : -1) * turns * MathUtils.PI2 * percent;
        // The radius shrinks in a straight line, e.g. half the radius at percent 0.5 and zero at
        // the end, which leaves the centre exactly on (cx, cy).
        float r = radius * (1 - percent);
        target.setPosition(centerX + r * MathUtils.cos(angle), centerY + r * MathUtils.sin(angle), Align.center);
    }
}
