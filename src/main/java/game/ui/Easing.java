/*
 * Easing curves that map elapsed time to a value moving from start toward start + diff over
 * duration.
 */
package game.ui;

public class Easing {
    public static float easeInQuad(double time, float start, float diff, double duration) {
        return (float) (diff * (time /= duration) * time + start);
    }

    public static float easeLinear(double time, float start, float diff, double duration) {
        return (float) (diff * time / duration + start);
    }

    public static float easeOutQuad(double time, float start, float diff, double duration) {
        // At half duration this gives start + 0.75 * diff, where easeInQuad gives start + 0.25 *
        // diff.
        return (float) (-diff * (time /= duration) * (time - 2) + start);
    }
}
