package data;

import y2.k_2;
import y2.o_2;

/**
 * All three lists start null, unlike AnimationGroup.keyframes.
 */
public class TimelineData {
    public String name;
    public f3.b_2<Keyframe<o_2>> scales;
    public f3.b_2<Keyframe<k_2>> rotations;
    public f3.b_2<Keyframe<o_2>> positions;
}
