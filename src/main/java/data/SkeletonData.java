/*
 * The five collection fields are final and created empty, so callers fill them in place rather
 * than replace them. counts holds two shorts that start at 0.
 */
package data;

public class SkeletonData {
    public String name;
    public final short[] counts = new short[2];
    public final com.badlogic.gdx.utils.Array<MeshData> bones = new com.badlogic.gdx.utils.Array<MeshData>();
    public final com.badlogic.gdx.utils.Array<SlotData> slots = new com.badlogic.gdx.utils.Array<SlotData>();
    public final com.badlogic.gdx.utils.Array<AttachmentData> skins = new com.badlogic.gdx.utils.Array<AttachmentData>();
    public final com.badlogic.gdx.utils.Array<AnimationGroup> animations = new com.badlogic.gdx.utils.Array<AnimationGroup>();
}
