package data;

/**
 * keyframes starts as a new instance, so it is non-null until reassigned.
 */
public class AnimationGroup {
    public String name;
    public f3.b_2<TimelineData> keyframes = new f3.b_2<TimelineData>();
}
