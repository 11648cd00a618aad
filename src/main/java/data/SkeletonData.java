package data;

/**
 * All lists are final and built here, so never null. counts always has two entries.
 */
public class SkeletonData {
    public String name;
    public final short[] counts = new short[2];
    public final f3.b_2<MeshData> bones = new f3.b_2<MeshData>();
    public final f3.b_2<SlotData> slots = new f3.b_2<SlotData>();
    public final f3.b_2<AttachmentData> skins = new f3.b_2<AttachmentData>();
    public final f3.b_2<AnimationGroup> animations = new f3.b_2<AnimationGroup>();
}
