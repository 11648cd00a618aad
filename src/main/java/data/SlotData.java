package data;

/**
 * alpha defaults to 1, while timelines and the Color fields start null.
 */
public class SlotData {
    public String name;
    public com.badlogic.gdx.graphics.Color color, translation, rotation, scale, shear;
    public float length, alpha = 1;
    public com.badlogic.gdx.utils.Array<EventData> timelines;
}
