package data;

import y2.n_2;

/**
 * intValue defaults to 0, and all reference fields start null.
 */
public class EventData {
    public String name, stringValue;
    public int intValue;
    public n_2 from, to;
}
