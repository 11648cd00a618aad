/*
 * A named timeline with separate keyframe arrays for scale, rotation and position. Each array is
 * null until assigned, so readers must check before iterating.
 */
package data;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class TimelineData {
    public String name;
    public com.badlogic.gdx.utils.Array<Keyframe<Vector3>> scales;
    public com.badlogic.gdx.utils.Array<Keyframe<Quaternion>> rotations;
    public com.badlogic.gdx.utils.Array<Keyframe<Vector3>> positions;
}
