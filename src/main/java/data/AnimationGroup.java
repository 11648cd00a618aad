/*
 * A named animation whose TimelineData entries are kept in order in keyframes, which starts empty.
 */
package data;

public class AnimationGroup {
    public String name;
    public com.badlogic.gdx.utils.Array<TimelineData> keyframes = new com.badlogic.gdx.utils.Array<TimelineData>();
}
