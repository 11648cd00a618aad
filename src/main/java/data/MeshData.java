package data;

import j2.q_2;

/**
 * uvs, vertices and triangles all start null until assigned.
 */
public class MeshData {
    public String name;
    public float[] uvs;
    public VertexData[] vertices;
    public q_2[] triangles;
}
