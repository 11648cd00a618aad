package data;

import y2.k_2;
import y2.o_2;

/**
 * Every field starts null, and children and links carry no length rules.
 */
public class AttachmentData {
    public String name, path;
    public k_2 region;
    public o_2 normal, texture;
    public TransformData[] children;
    public AttachmentData[] links;
}
