package data;

/**
 * alpha defaults to 1, while timelines and the j2 fields start null.
 */
public class SlotData {
    public String name;
    public j2.b_2 color, translation, rotation, scale, shear;
    public float length, alpha = 1;
    public f3.b_2<EventData> timelines;
}
