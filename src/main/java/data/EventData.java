/*
 * Plain holder of two strings, an int and two Vector2 points, all set from outside.
 */
package data;

import com.badlogic.gdx.math.Vector2;

public class EventData {
    public String name, stringValue;
    public int intValue;
    public Vector2 from, to;
}
