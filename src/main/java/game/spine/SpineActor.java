/*
 * Shows a Spine skeleton as a scene2d actor. The constructor loads the skeleton, starts an
 * animation and measures its bounds; act moves the animation on, and draw places the skeleton so
 * that the bounds' bottom-left corner sits on the actor's position. A listener on the animation
 * state gives one-shot animations either a completion callback or removal of the actor.
 */
package game.spine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import game.grid.GameListener;
import game.ui.GameConfig;

/** A Spine skeleton drawn as an actor; (x,y) is the bottom-left corner of the skeleton's bounds. */
public class SpineActor extends Actor {
    /**
     * A single renderer is shared by every SpineActor.
     */
    private static final SkeletonRenderer renderer = new SkeletonRenderer();
    private final Skeleton skeleton;
    private final AnimationState state;
    /**
     * Bottom-left of the skeleton's bounds relative to its own origin; fitBounds sets it and draw
     * subtracts it.
     */
    private final Vector2 offset = new Vector2();
    /**
     * One-shot listener; it is cleared before it is called.
     */
    private GameListener.ActionListener completeListener;

    public SpineActor(String name, TextureAtlas atlas, float scale) {
        this(name, atlas, scale, null, true);
    }

    public SpineActor(String name, TextureAtlas atlas, float scale, String animation, boolean loop) {
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);
        // The skeleton is read from GameConfig.spineFolder + name + ".json", scaled by the
        // constructor's scale.
        SkeletonData data = json.readSkeletonData(Gdx.files.internal(GameConfig.spineFolder + name + ".json"));
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Looping entries fire complete at the end of each loop and are ignored here.
                if (entry.getLoop()) return;
                GameListener.ActionListener listener = completeListener;
                if (listener != null) {
                    // Cleared first so that a listener which plays another animation can set a new
                    // listener without it being wiped.
                    completeListener = null;
                    listener.onAnimationDone();
                } else {
                    // A one-shot animation that ends with no listener removes the actor.
                    remove();
                }
            }
        });
        // With no animation named, the skeleton data's first animation is played.
        state.setAnimation(0, animation != null ? animation : data.getAnimations().first().getName(), loop);
        fitBounds();
    }

    private void fitBounds() {
        // The bounds are taken from the pose at the animation's current time, so they do not
        // follow later movement.
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        Vector2 size = new Vector2();
        skeleton.getBounds(offset, size, new FloatArray());
        setSize(size.x, size.y);
    }

    public void setTimeScale(float timeScale) {
        state.setTimeScale(timeScale);
    }

    /**
     * Always loops, so no completion callback or removal follows.
     */
    public void setAnimation(String animation) {
        state.setAnimation(0, animation, true);
    }

    /**
     * Plays once and calls the listener when it ends.
     */
    public void playAnimation(String animation, GameListener.ActionListener listener) {
        completeListener = listener;
        state.setAnimation(0, animation, false);
    }

    public void setCompleteListener(GameListener.ActionListener listener) {
        completeListener = listener;
    }

    /**
     * Changing the scale changes the bounds, so they are measured again.
     */
    public void setSkeletonScale(float scale) {
        skeleton.setScale(scale, scale);
        fitBounds();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
        // Only the pose is applied here; draw updates the world transform after setting the
        // position.
        state.apply(skeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Shifts by the bounds' offset so that (x, y) is the bounds' bottom-left, e.g. an offset
        // of (−40, 0) draws the origin 40 units right of getX().
        skeleton.setPosition(getX() - offset.x, getY() - offset.y);
        skeleton.getColor().set(getColor()).a *= parentAlpha;
        skeleton.updateWorldTransform();
        // The renderer can switch the blend function for slots with other blend modes, so the
        // batch's function is saved and restored.
        int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
        renderer.draw(batch, skeleton);
        batch.setBlendFunction(src, dst);
    }
}
