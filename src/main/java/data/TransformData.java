/*
 * Holds a type, a name and Matrix4 values keyed by string, all null until set.
 */
package data;

import com.badlogic.gdx.math.Matrix4;

public class TransformData {
    public String type;
    public String name;
    public com.badlogic.gdx.utils.ArrayMap<String, Matrix4> matrices;
}
