/*
 * Plays a strip of atlas frames as an actor. act advances the clock, drifts the actor by its
 * velocity and ends the play once all frames have run playCount times; draw picks the current
 * frame from the clock and draws it with the actor's tint and transform.
 */
package game.effects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import game.grid.GameListener;

/** Plays atlas frames a given number of times, tells its listener and removes itself. */
public class FrameAnimationActor extends Actor {
    private final Array<AtlasRegion> frames;
    private final float frameDuration;
    private final int playCount;
    /**
     * The velocity is added on each act call and is not scaled by delta, so the drift speed
     * depends on the frame rate.
     */
    private float time, velocityX, velocityY;
    private GameListener.ActionListener finishListener;

    public FrameAnimationActor(Array<AtlasRegion> frames, float frameDuration, int playCount) {
        this.frames = frames;
        this.frameDuration = frameDuration;
        this.playCount = playCount;
        // With no frames the size stays 0 and draw shows nothing.
        if (frames.size > 0) setSize(frames.first().getRegionWidth(), frames.first().getRegionHeight());
    }

    public void setFinishListener(GameListener.ActionListener listener) {
        finishListener = listener;
    }

    public void setVelocity(float vx, float vy) {
        velocityX = vx;
        velocityY = vy;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Drift is applied before the end check, so the last act still moves the actor.
        moveBy(velocityX, velocityY);
        time += delta;
        // The play lasts frameDuration × frame count × playCount, e.g. 0.1 × 8 × 2 = 1.6 s; with
        // no frames or playCount 0 the limit is 0, so the actor ends on its first act.
        if (time >= frameDuration * frames.size * playCount) {
            if (finishListener != null) finishListener.onAnimationDone();
            // Removal comes after the listener, so the listener still finds the actor on its
            // parent.
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (frames.size == 0) return;
        // The frame index wraps, e.g. time 0.95 with 0.1 s frames and 8 frames gives 9 % 8 = frame
        // 1; Math.min keeps the index below the frame count.
        int frame = Math.min((int) (time / frameDuration) % frames.size, frames.size - 1);
        // The actor's colour tints the frame, and its alpha is multiplied by the parent's.
        batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        batch.draw(frames.get(frame), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }
}
