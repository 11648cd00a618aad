/*
 * Holds one integer resource id, set once in a static initializer.
 */
package app.ids;

public final class ResourceIds {
    public final static int resourceId;

    static {
        resourceId = 2131362366;
    }
}
