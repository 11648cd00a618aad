/*
 * Plain holder of a name, UVs, VertexData entries and a VertexAttribute array, all null at the
 * start.
 */
package data;

import com.badlogic.gdx.graphics.VertexAttribute;

public class MeshData {
    public String name;
    public float[] uvs;
    public VertexData[] vertices;
    public VertexAttribute[] triangles;
}
