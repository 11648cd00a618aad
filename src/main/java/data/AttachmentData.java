/*
 * Plain holder for an attachment: names, a Quaternion, two Vector3 values, and arrays of
 * TransformData and nested AttachmentData, all null until set.
 */
package data;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class AttachmentData {
    public String name, path;
    public Quaternion region;
    public Vector3 normal, texture;
    public TransformData[] children;
    public AttachmentData[] links;
}
