/*
 * Holds a name, a count and a short index array. Nothing here ties count to the length of indices.
 */
package data;

public class VertexData {
    public String name;
    public int count;
    public short[] indices;
}
